package com.calnoria.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.WebView;

import com.calnoria.core.paywall.events.CallbackEvent;
import com.calnoria.core.paywall.events.ErrorEvent;
import com.calnoria.services.factories.ServiceFactory;

import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WebViewEventManager {
    /**
     * Each storage name gets its own preferences file: storage "prefs" maps to
     * "webview_bridge_storage_prefs".
     */
    private static final String SHARED_PREFERENCE_PREFIX = "webview_bridge_storage";
    private static final String BRIDGE_URL_PREFIX = "event://";

    private static final String EVENT_GET_REFERER_INFO = "getRefererInfo";
    private static final String EVENT_GET_DEVICE_INFO = "getDeviceInfo";
    private static final String EVENT_STORAGE_GET = "storageGet";
    private static final String EVENT_STORAGE_PUT = "storagePut";
    private static final String EVENT_STORAGE_DEL = "storageDel";

    /**
     * Every type check re-parses the URL. An unparseable URL yields an empty type that matches no
     * branch, so nothing is sent back.
     */
    public static void handleEventUrl(WebViewContext webViewContext, WebView view, String url) {
        if(isStorageGet(url)) {
             handleStorageGet(view, url);
        } else if(isStoragePut(url)) {
            handleStoragePut(view, url);
        } else if(isStorageDel(url)) {
            handleStorageDel(view, url);
        }  else if (isGetRefererInfo(url)){
             handleGetRefererInfo(webViewContext,view,url);
        } else if (isGetDeviceInfo(url)){
             handleGetDeviceInfo(view,url);
        }
    }

    private static boolean isStorageGet(String url) {
        return getJavaScriptEventType(url).equals(EVENT_STORAGE_GET);
    }

    private static void handleStorageGet(WebView view, String url) {
        Context ctx = view.getContext();
        try {
            JSONObject params = getJavaScriptEventParams(url);
            String storage = params.getString("storage");
            SharedPreferences sp = ctx.getSharedPreferences(SHARED_PREFERENCE_PREFIX + "_" + storage, Context.MODE_PRIVATE);

            String key = params.getString("key");
            CallbackEvent doneEventCallback = mapCallbackEvent(params.getJSONObject("doneEvent"));
            CallbackEvent failEventCallback = mapCallbackEvent(params.getJSONObject("failEvent"));
            try {
                String value = sp.getString(key, null);
                if(value != null) {
                    // Values beginning with { or [ are parsed and embedded as JSON; anything else
                    // becomes a quoted string. A stored "[1,2]" returns {'value':[1,2]}, while a
                    // stored 5 comes back as the string "5", because storagePut saves
                    // value.toString().
                    if(value.startsWith("{") || value.startsWith("[")){
                        sendEvent(view, doneEventCallback, "{'value':" + new JSONTokener(value).nextValue() + "}");
                    } else {
                        // quoted so that stored text cannot break out of the string literal
                        sendEvent(view, doneEventCallback, "{'value':" + JSONObject.quote(value) + "}");
                    }
                } else {
                    // A missing key is reported through failEvent rather than as a null value.
                    sendEvent(view, failEventCallback, new ErrorEvent("Key does not exist").toJson());
                }
            } catch (Exception ex) {
                sendEvent(view, failEventCallback, new ErrorEvent(ex.getMessage()).toJson());
            }
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            view.loadUrl("javascript:console.log('Invalid request: " + url + " Details: " + e.getMessage() + "') ");
        }
    }

    private static boolean isStoragePut(String url) {
        return getJavaScriptEventType(url).equals(EVENT_STORAGE_PUT);
    }

    private static void handleStoragePut(WebView view, String url) {
        Context ctx = view.getContext();
        try {
            JSONObject params = getJavaScriptEventParams(url);
            String storage = params.getString("storage");
            SharedPreferences sp = ctx.getSharedPreferences(SHARED_PREFERENCE_PREFIX + "_" + storage, Context.MODE_PRIVATE);

            String key = params.getString("key");
            Object value = params.get("value");
            CallbackEvent doneEventCallback = mapCallbackEvent(params.getJSONObject("doneEvent"));
            CallbackEvent failEventCallback = mapCallbackEvent(params.getJSONObject("failEvent"));
            try {
                // commit writes synchronously, so doneEvent fires only after the write call
                // returns.
                sp.edit().putString(key, value.toString()).commit();
                sendEvent(view, doneEventCallback, "{}");
            } catch (Exception ex) {
                sendEvent(view, failEventCallback, new ErrorEvent(ex.getMessage()).toJson());
            }
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            view.loadUrl("javascript:console.log('Invalid request: " + url + " Details: " + e.getMessage() + "') ");
        }
    }


    private static boolean isStorageDel(String url) {
        return getJavaScriptEventType(url).equals(EVENT_STORAGE_DEL);
    }

    private static void handleStorageDel(WebView view, String url) {
        Context ctx = view.getContext();
        try {
            JSONObject params = getJavaScriptEventParams(url);
            String storage = params.getString("storage");
            SharedPreferences sp = ctx.getSharedPreferences(SHARED_PREFERENCE_PREFIX + "_" + storage, Context.MODE_PRIVATE);
            String key = params.getString("key");
            CallbackEvent doneEventCallback = mapCallbackEvent(params.getJSONObject("doneEvent"));
            CallbackEvent failEventCallback = mapCallbackEvent(params.getJSONObject("failEvent"));
            try {
                // Removing a key that does not exist still reports doneEvent.
                sp.edit().remove(key).commit();
                sendEvent(view, doneEventCallback, "{}");
            } catch (Exception ex) {
                sendEvent(view, failEventCallback, new ErrorEvent(ex.getMessage()).toJson());
            }
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            view.loadUrl("javascript:console.log('Invalid request: " + url + " Details: " + e.getMessage() + "') ");
        }
    }

    private static boolean isGetRefererInfo(String url){
        return getJavaScriptEventType(url).equals(EVENT_GET_REFERER_INFO);
    }

    private static void handleGetRefererInfo(WebViewContext webViewContext, WebView view, String url){
        try {
            JSONObject params = getJavaScriptEventParams(url);
            CallbackEvent doneEventCallback = mapCallbackEvent(params.getJSONObject("doneEvent"));
            CallbackEvent failEventCallback = mapCallbackEvent(params.getJSONObject("failEvent"));
            try {
                // The map from the WebViewContext is serialized as a flat JSON object and passed
                // as the callback's second argument.
                sendEvent(view, doneEventCallback,new JSONObject(webViewContext.getRefererInfo()).toString());
            } catch (Exception ex) {
                sendEvent(view, failEventCallback, new ErrorEvent(ex.getMessage()).toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            view.loadUrl("javascript:console.log('Invalid request: " + url + " Details: " + e.getMessage() + "') ");
        }
    }

    private static boolean isGetDeviceInfo(String url){
        return getJavaScriptEventType(url).equals(EVENT_GET_DEVICE_INFO);
    }

    private static void handleGetDeviceInfo(WebView view, String url){
        try {
            JSONObject params = getJavaScriptEventParams(url);
            CallbackEvent doneEventCallback = mapCallbackEvent(params.getJSONObject("doneEvent"));
            CallbackEvent failEventCallback = mapCallbackEvent(params.getJSONObject("failEvent"));
            try {
                // Reuses the same device-info map that WebPageFragment sends as a request header.
                sendEvent(view, doneEventCallback,new JSONObject(ServiceFactory.getDeviceInfo().getMap()).toString());
            } catch (Exception ex) {
                sendEvent(view, failEventCallback, new ErrorEvent(ex.getMessage()).toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            view.loadUrl("javascript:console.log('Invalid request: " + url + " Details: " + e.getMessage() + "') ");
        }
    }

    private static String getJavaScriptEventType(String url) {
        try {
            return new JSONArray(URLDecoder.decode(url).replace(BRIDGE_URL_PREFIX, "")).getString(0);
        } catch (JSONException e) {
            return "";
        }
    }

    private static JSONObject getJavaScriptEventParams(String url) throws JSONException {
        // The parameters must be a JSON object at index 1, or a JSONException is thrown to the
        // handler.
        return new JSONArray(URLDecoder.decode(url).replace(BRIDGE_URL_PREFIX, "")).getJSONObject(1);
    }

    private static CallbackEvent mapCallbackEvent(JSONObject callbackEventObject) throws JSONException {
        // Both "function" and "event" are required; a missing one throws JSONException and counts
        // as an invalid request.
        return new CallbackEvent(callbackEventObject.getString("function"), callbackEventObject.getString("event"));
    }

    private static void sendEvent(WebView view, CallbackEvent event, String params){
        // Produces a call such as javascript:cb('done', {}), with params spliced in as raw
        // JavaScript and the event name single-quoted.
        String url = String.format("javascript:%s('%s', %s)", event.getFunction(), event.getEvent(), params);
        Log.d("WebViewEventManager", "sendEvent: " + url);
        // Escaping % as %25 lets literal percent signs in the payload survive the WebView's
        // percent-decoding of javascript: URLs.
        view.loadUrl(url.replace("%", "%25"));
    }

    /**
     * Supplies the referer map for getRefererInfo requests; WebPageFragment passes itself as this
     * context.
     */
    public interface WebViewContext {
        Map<String,String> getRefererInfo();
    }
}
