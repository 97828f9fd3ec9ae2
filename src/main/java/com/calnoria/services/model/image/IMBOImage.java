/*
 * Builds signed thumbnail URLs for an image held by an image service, given its original size,
 * base URL and identifier. getClosestImageByWidth scales the height by the original aspect ratio
 * and builds the URL with buildUrl. It then signs that URL with an HMAC-SHA256 token keyed by a
 * string resource and returns both as a FixedImage.
 */
package com.calnoria.services.model.image;

import android.content.Context;

import com.calnoria.services.R;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class IMBOImage implements Image {
    private ImageDimensions originalDimensions;
    private String baseUrl;
    private String identifier;
    private String originalUrl;

    private static final String ALGORITM = "HmacSHA256";

    public IMBOImage() {
    }

    public IMBOImage(int width, int height) {
        originalDimensions = new ImageDimensions(width, height);
    }

    public ImageDimensions getOriginalDimensions() {
        return originalDimensions;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public FixedImage getClosestImageByWidth(Context context, int width) {
        // Height keeps the original aspect ratio and is truncated: a 1600x900 original asked for
        // width 800 gives a ratio of 0.5625 and a height of 450. The no-argument constructor
        // leaves originalDimensions null, so this needs the sizing constructor.
        float ratio = (float)getOriginalDimensions().getHeight() / (float)getOriginalDimensions().getWidth();
        final int finalWidth = width;
        final int finalHeight = (int)(ratio * finalWidth);
        String urlToBuild = buildUrl(finalWidth, finalHeight);
        // The token is computed over the URL without the accessToken parameter, so the parameter
        // is appended only after signing.
        final String finalUrl = urlToBuild + "&accessToken=" + createAccessToken(context, urlToBuild);
        return new FixedImage() {
            @Override
            public ImageDimensions getImageDimensions() {
                return new ImageDimensions(finalWidth, finalHeight);
            }

            @Override
            public String getUrl() {
                return finalUrl;
            }
        };
    }

    @Override
    public boolean isCloseEnoughByWidth(int widthRequired, int widthFound) {
        // Accepts a width of at least 90% of the request: for 1000, 900 passes and 899 fails.
        return widthFound >= widthRequired * 0.9f;
    }

    private String buildUrl(int width, int height) {
        return getBaseUrl() + getIdentifier() + ".jpg?t[]=thumbnail:width=" + width + ",height=" + height + ",fit=outbound";
    }

    private static String createAccessToken(Context ctx, String url) {
        SecretKeySpec signingKey = new SecretKeySpec(ctx.getResources().getString(R.string.imbo_private_key).getBytes(), ALGORITM);
        Mac mac;
        try {
            mac = Mac.getInstance(ALGORITM);
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(url.getBytes());
            return bin2hex(rawHmac);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        // Reached only when the algorithm or key is rejected; the stack trace is printed and the
        // token is empty.
        return "";
    }

    private static String bin2hex(byte[] data) {
        // BigInteger(1, data) reads the bytes as unsigned, and the width of twice the length keeps
        // leading zeros: {0x0A, 0xFF} gives "0aff", not "aff".
        return String.format("%0" + (data.length * 2) + "X", new BigInteger(1, data)).toLowerCase();
    }
}
