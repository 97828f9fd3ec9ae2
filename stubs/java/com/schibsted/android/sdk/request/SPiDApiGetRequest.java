/*
 * Stand-in for com.schibsted.android.sdk.request.SPiDApiGetRequest of the SPiD sign-in SDK, which
 * cannot be had. The stand-in service (see SPiDClient) answers these paths:
 *   /me                          -> {"data":{"userId","email","name":{"givenName","familyName","formatted"}}}
 *   /terms/?client_id=..         -> {"data":{"terms":"<html>"}}
 *   /user/<id>/product/<pid>?..  -> {"data":{"result":bool}}, true only for a product a test granted
 * /me and the product check need a signed-in user (the product check for that user's own id),
 * otherwise "access_denied"; any other path is "invalid_request".
 */
package com.schibsted.android.sdk.request;

import android.os.Handler;
import android.os.Looper;

import com.schibsted.android.sdk.SPiDAccessToken;
import com.schibsted.android.sdk.SPiDClient;
import com.schibsted.android.sdk.exceptions.SPiDException;
import com.schibsted.android.sdk.listener.SPiDRequestListener;
import com.schibsted.android.sdk.reponse.SPiDResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SPiDApiGetRequest {

    private final String path;
    private final SPiDRequestListener listener;

    public SPiDApiGetRequest(String path, SPiDRequestListener listener) {
        this.path = path;
        this.listener = listener;
    }

    public void executeAuthorizedRequest() {
        // Answers on the main looper without any network, so onIOException is never called; the
        // SDK's request goes over the network and can fail with it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    answer();
                } catch (JSONException e) {
                    listener.onException(e);
                }
            }
        });
    }

    private void answer() throws JSONException {
        String endpoint = path;
        if (endpoint.indexOf('?') >= 0) {
            endpoint = endpoint.substring(0, endpoint.indexOf('?'));
        }
        if (endpoint.endsWith("/")) {
            endpoint = endpoint.substring(0, endpoint.length() - 1);
        }
        String[] parts = endpoint.split("/");
        SPiDAccessToken token = SPiDClient.getInstance().getAccessToken();
        String userId = token != null ? token.getUserID() : null;

        JSONObject data = new JSONObject();
        if (endpoint.equals("/terms")) {
            data.put("terms", SPiDClient.TERMS_HTML);
        } else if (endpoint.equals("/me")) {
            if (userId == null) {
                listener.onSPiDException(new SPiDException("access_denied", "No user is signed in"));
                return;
            }
            JSONObject name = new JSONObject();
            name.put("givenName", SPiDClient.TEST_GIVEN_NAME);
            name.put("familyName", SPiDClient.TEST_FAMILY_NAME);
            name.put("formatted", SPiDClient.TEST_GIVEN_NAME + " " + SPiDClient.TEST_FAMILY_NAME);
            data.put("userId", userId);
            data.put("email", SPiDClient.TEST_EMAIL);
            data.put("name", name);
        } else if (parts.length == 5 && parts[1].equals("user") && parts[3].equals("product")) {
            if (userId == null || !userId.equals(parts[2])) {
                listener.onSPiDException(new SPiDException("access_denied", "Access denied"));
                return;
            }
            data.put("result", SPiDClient.hasProduct(userId, parts[4]));
        } else {
            listener.onSPiDException(new SPiDException("invalid_request", "Unknown endpoint " + path));
            return;
        }
        listener.onComplete(new SPiDResponse(new JSONObject().put("data", data)));
    }
}
