/*
 * Turns the parameter object of each paywall page event into a typed event value. Keys are read
 * with the throwing JSONObject getters, so a missing or mistyped key raises JSONException to the
 * caller. Every event except the loaded one carries a provider plus a done and a fail callback,
 * and each callback is built by the shared callback mapper from its own nested object.
 */
package com.calnoria.core.paywall;

import com.calnoria.core.paywall.events.CallbackEvent;
import com.calnoria.core.paywall.events.DisplayTerms;
import com.calnoria.core.paywall.events.GetUserInfo;
import com.calnoria.core.paywall.events.Login;
import com.calnoria.core.paywall.events.Logout;
import com.calnoria.core.paywall.events.PaywallLoaded;

import org.json.JSONException;
import org.json.JSONObject;

class PaywallMapper {

    public static PaywallLoaded mapPaywallLoaded(JSONObject object) throws JSONException {

        // Only the height is read. A missing or non-integer height throws JSONException.
        return new PaywallLoaded(object.getInt("height"));
    }

    public static GetUserInfo mapGetUserInfo(JSONObject object) throws JSONException {
        return new GetUserInfo(
                object.getString("provider"),
                mapCallbackEvent(object.getJSONObject("doneEvent")),
                mapCallbackEvent(object.getJSONObject("failEvent"))
        );
    }

    public static DisplayTerms mapDisplayTerms(JSONObject object) throws JSONException {
        return new DisplayTerms(
                object.getString("provider"),
                mapCallbackEvent(object.getJSONObject("doneEvent")),
                mapCallbackEvent(object.getJSONObject("failEvent"))
        );
    }

    public static Login mapLogin(JSONObject object) throws JSONException {
        return new Login(
                object.getString("provider"),
                object.getString("username"),
                object.getString("password"),
                mapCallbackEvent(object.getJSONObject("doneEvent")),
                mapCallbackEvent(object.getJSONObject("failEvent"))
        );
    }

    public static Logout mapLogout(JSONObject object) throws JSONException {
        return new Logout(
                object.getString("provider"),
                mapCallbackEvent(object.getJSONObject("doneEvent")),
                mapCallbackEvent(object.getJSONObject("failEvent"))
        );
    }

    /**
     * Each callback pairs the JavaScript function name with the event name. PaywallView.sendEvent
     * later passes that event name as the first argument of the call.
     */
    private static CallbackEvent mapCallbackEvent(JSONObject object) throws JSONException {
        return new CallbackEvent(
                object.getString("function"),
                object.getString("event")
        );
    }
}
