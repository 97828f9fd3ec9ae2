/*
 * Contract for an image that can yield a concrete URL and size near a requested width, and judge
 * whether a found width suffices.
 */
package com.calnoria.services.model.image;

import android.content.Context;

public interface Image {
    FixedImage getClosestImageByWidth(Context ctx, int width);
    String getIdentifier();
    boolean isCloseEnoughByWidth(int widthRequired, int widthFound);

    public interface FixedImage {
        ImageDimensions getImageDimensions();
        String getUrl();
    }
}
