/*
 * Stand-in for com.schibsted.android.sdk.reponse.SPiDResponse of the SPiD sign-in SDK (package
 * spelled as the SDK and the app spell it), which cannot be had: the JSON body of an API answer.
 */
package com.schibsted.android.sdk.reponse;

import org.json.JSONObject;

public class SPiDResponse {

    private final JSONObject jsonObject;

    public SPiDResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
