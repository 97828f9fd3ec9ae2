/*
 * Registers a push token with the backend: the token and the OS name "android" are put into the
 * configured "pushreg" endpoint, and the request goes through the operation queue; success and
 * failure are only logged.
 */
package com.calnoria.services.implementations;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.implementations.requests.RegisterPushRequest;
import com.calnoria.services.interfaces.PushService;
import com.calnoria.services.model.PushRegistrationStatus;
import com.calnoria.services.model.config.Configuration;

import org.json.JSONObject;

/**
 * Implementation of {@link com.calnoria.services.interfaces.PushService}.
 */
public class PushServiceImpl extends BaseServiceImpl implements PushService{

    @Override
    public void registerPushToken(String token) {

        // The request body is an empty JSON object, because the token travels in the URL.
        JSONObject json = new JSONObject();

        String url = getURL(token);
        // A null URL means no configuration is cached, and then no request is sent.
        if (url == null) {
            Log.e("PushServiceImpl", "Cannot build URL. Request not sent.");
        }
        else {
            RegisterPushRequest request = new RegisterPushRequest(url, json,
                    new Response.Listener<PushRegistrationStatus>() {
                        @Override
                        public void onResponse(PushRegistrationStatus pushRegistrationStatus) {
                            Log.i("PushServiceImpl", "Push token registration succeeded");
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.i("PushServiceImpl", "Push token registration failed: " + error.getMessage());
                        }
                    });

            ServiceFactory.getOperationQueue().submitNoCacheRequest(request);
        }
    }

    /**
     * Fills both placeholders, so a template containing {{os}} and {{token}} with token "t1" gets
     * "android" and "t1" in their places.
     */
    public String getURL(String token) {
        final Configuration configuration = ServiceFactory.getConfigService().getCachedConfiguration();
        return (configuration != null) ? configuration.getEndpoints().get("pushreg")
                .replace("{{os}}", "android")
                .replace("{{token}}",token)
                : null;
    }


}
