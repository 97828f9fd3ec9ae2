package com.calnoria.core.paywall;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnoria.core.R;
import com.calnoria.core.paywall.events.DisplayTerms;
import com.calnoria.core.paywall.events.GetUserInfo;
import com.calnoria.core.paywall.events.Login;
import com.calnoria.core.paywall.events.Logout;
import com.calnoria.sdk.security.model.ErrorType;
import com.calnoria.sdk.security.model.LegalNotesResponse;
import com.calnoria.sdk.security.model.User;
import com.calnoria.sdk.security.model.UserLoginResponse;
import com.calnoria.sdk.security.model.UserLogoutResponse;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.implementations.responses.ResourceResponse;
import com.calnoria.utils.LogUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PaywallWebClient extends WebViewClient {

    /**
     * Removed with replace, so every occurrence in the decoded URL is dropped, not only the
     * leading one.
     */
    private static final String EVENT_SCHEME = "event://";
    private final PaywallView paywallView;

    public PaywallWebClient(PaywallView paywallView) {
        this.paywallView = paywallView;
    }

    /**
     * Each is* check parses the URL again. An ordinary URL fails all event checks and reaches the
     * http test, and any other scheme is ignored.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.debug("PaywallWebClient", "shouldOverrideUrlLoading: " + decode(url));

        if (isPaywallLoaded(url)) {
            handlePaywallLoaded(view, url);
        } else if (isGetUserInfo(url)) {
            handleGetUserInfo(url);
        } else if (isDisplayUserTerms(url)) {
            handleDisplayUserTerms(url);
        } else if (isForgotPassword(url)) {
            handleForgotPassword(url);
        } else if (isLogin(url)) {
            handleLogin(url);
        } else if (isLogout(url)) {
            handleLogout(url);
        } else if (isExternalBrowser(url)) {
            handleExternalBrowser(url);
        } else if (isHttpScheme(url)) {
            paywallView.notifyOnOpenClosedBrowser(null, url);
        }
        // The paywall web view never navigates by itself
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = null;
        if (!url.startsWith("file://")) {

            // Serve bundled fonts
            if (url.endsWith(".otf")) {
                InputStream inputStream = ServiceFactory.getResourceService().getBundledFontIfExist(url);
                // cache hit
                if (inputStream != null) {
                    // No encoding is given because font data is binary.
                    response = new WebResourceResponse("application/octet-stream", null, inputStream);
                }
            }

            if (response == null) {
                ResourceResponse resourceResponse = ServiceFactory.getResourceService().getUnzippedResourceByUrl(url);
                // cache hit
                if (resourceResponse != null) {
                    response = new WebResourceResponse(resourceResponse.getBaseType(), resourceResponse.getEncoding(), resourceResponse.getResourceInputStream());
                }
            }

            if (response != null) {
                // The header is added only to responses served from local storage, never to the
                // default handler's result.
                setDefaultHeaders(response);
            }

            if (response == null) {
                response = super.shouldInterceptRequest(view, url);
            }
        }
        return response;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setDefaultHeaders(WebResourceResponse response) {
        // setResponseHeaders exists only from Lollipop onward, so older devices get the response
        // without the header. The wildcard origin lets the page read these locally served
        // resources from any origin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Map<String, String> responseHeaders = new HashMap<>();
            responseHeaders.put("Access-Control-Allow-Origin", "*");
            response.setResponseHeaders(responseHeaders);
        }
    }

    private boolean isDisplayUserTerms(String url) {
        return getJavaScriptEventType(url).equals("displayUserTerms");
    }

    /**
     * On success the page gets its done event and the terms HTML opens in the in-app browser with
     * its base URL. On failure the page gets a coded error. If the parameters cannot be parsed,
     * this is only logged and the page gets no reply.
     */
    private void handleDisplayUserTerms(String url) {
        try {
            final DisplayTerms displayTerms = PaywallMapper.mapDisplayTerms(getJavaScriptEventParams(url));
            LogUtil.debug("PaywallWebClient", "handleDisplayUserTerms provider: " + displayTerms.getProvider());
            ServiceFactory.getUserService().getLegalTerms(displayTerms.getProvider(), new LegalNotesResponse() {
                @Override
                public void onLegalNotesSuccess(String html, String baseUrl) {
                    paywallView.sendEvent(displayTerms.getDoneEvent(), "{}");
                    paywallView.notifyOnOpenClosedBrowser(html, baseUrl);
                    LogUtil.debug("PaywallWebClient", "onLegalNotesSuccess: " + displayTerms.getProvider());
                }

                @Override
                public void onLegalNotesFailed(ErrorType errorType, String errotDescription) {
                    LogUtil.debug("PaywallWebClient", "onLegalNotesFailed: " + displayTerms.getProvider() + " - " + errotDescription);
                    String errorReply;
                    // Service error types map to reply codes: CREDENTIALS becomes BAD_CREDENTIALS,
                    // NETWORK stays NETWORK, and anything else becomes OTHER. Each reply carries a
                    // localized description.
                    if (errorType == ErrorType.CREDENTIALS) {
                        errorReply = "{'error':" +
                                "{ 'code':'BAD_CREDENTIALS', " +
                                "'description':'" + paywallView.getContext().getString(R.string.paywall_login_failed_credentials) + "'}}";
                    } else if (errorType == ErrorType.NETWORK){
                        errorReply = "{'error':" +
                                "{ 'code':'NETWORK', " +
                                "'description':'" + paywallView.getContext().getString(R.string.paywall_login_failed_network) + "'}}";
                    } else {
                        errorReply = "{'error':" +
                                "{ 'code':'OTHER', " +
                                "'description':'" + paywallView.getContext().getString(R.string.paywall_login_failed_technical) + "'}}";
                    }
                    paywallView.sendEvent(displayTerms.getFailEvent(), errorReply);
                }
            });
        } catch (JSONException e) {
            Log.e("PaywallWebClient", "handleDisplayUserTerms: Parsing error");
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogUtil.error("PaywallWebClient", "onReceivedError: " + decode(failingUrl));

        // Only a failure of the exact stored paywall URL switches to the error state. Failures of
        // sub-resources or other pages are only logged.
        if (failingUrl.equals(paywallView.getPaywallUrl())) {
            handlePaywallFailed(view);
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    private boolean isPaywallLoaded(String url) {
        return getJavaScriptEventType(url).equals("paywallLoaded");
    }

    private void handlePaywallLoaded(WebView view, String url) {
        // Clears the error overlay, including after a refresh from the error state succeeds.
        paywallView.setLoadedState();
    }

    private void handlePaywallFailed(WebView view) {
        LogUtil.error("PaywallWebClient", "handlePaywallFailed height: ");

        paywallView.setErrorState();
    }


    private boolean isGetUserInfo(String url) {
        return getJavaScriptEventType(url).equals("getUserInfo");
    }

    /**
     * The user for the provider is looked up synchronously. The name and email are escaped with
     * JSONObject.quote, which wraps them in double quotes, so the name Ann gives 'displayName':
     * "Ann". When no user is stored, the fail event carries code NO_USER.
     */
    private void handleGetUserInfo(String url) {
        try {
            final GetUserInfo getUserInfo = PaywallMapper.mapGetUserInfo(getJavaScriptEventParams(url));
            LogUtil.debug("PaywallWebClient", "handleGetUserInfo provider: " + getUserInfo.getProvider());
            User user = ServiceFactory.getUserService().getUser(getUserInfo.getProvider());
            if (user != null) {
                String displayName = user.getFullName();
                String email = user.getEmail();
                paywallView.sendEvent(getUserInfo.getDoneEvent(), "{'userInfo': {'displayName': " + JSONObject.quote(displayName) + ",'email': " + JSONObject.quote(email) + "}}");
            } else {
                String reply = "{'error':" +
                        "{ 'code':'NO_USER', " +
                        "'reason':''}}";
                paywallView.sendEvent(getUserInfo.getFailEvent(), reply);
            }
        } catch (JSONException e) {
            Log.e("PaywallWebClient", "handleGetUserInfo: Parsing error");
            e.printStackTrace();
        }
    }

    private boolean isLogin(String url) {
        return getJavaScriptEventType(url).equals("login");

    }

    /**
     * On success the page gets its done event before updatePaywall checks access again, so the
     * page learns of the login even if the paywall then slides away. Failures use the same code
     * mapping as the terms handler.
     */
    private void handleLogin(String url) {
        try {
            final Login login = PaywallMapper.mapLogin(getJavaScriptEventParams(url));
            LogUtil.debug("PaywallWebClient", "handleLogin provider: " + login.getProvider());

            ServiceFactory.getUserService().login("spid", login.getUsername(), login.getPassword(), new UserLoginResponse() {
                @Override
                public void onLoginSuccess(User user) {
                    Log.i("PaywallWebClient", "User logged inn successfully");
                    paywallView.sendEvent(login.getDoneEvent(), "{}");
                    // update paywall
                    paywallView.updatePaywall();
                }

                @Override
                public void onLoginFailed(ErrorType errorType, String errorMessage) {
                    Log.w("PaywallWebClient", "User login failed");
                    String errorReply;
                    if (errorType == ErrorType.CREDENTIALS) {
                        errorReply = "{'error':" +
                                "{ 'code':'BAD_CREDENTIALS', " +
                                "'description':'" + paywallView.getContext().getString(R.string.paywall_login_failed_credentials) + "'}}";
                    } else if (errorType == ErrorType.NETWORK){
                        errorReply = "{'error':" +
                                "{ 'code':'NETWORK', " +
                                "'description':'" + paywallView.getContext().getString(R.string.paywall_login_failed_network) + "'}}";
                    } else {
                        errorReply = "{'error':" +
                                "{ 'code':'OTHER', " +
                                "'description':'" + paywallView.getContext().getString(R.string.paywall_login_failed_technical) + "'}}";
                    }

                    paywallView.sendEvent(login.getFailEvent(), errorReply);
                }

            });

        } catch (JSONException e) {
            Log.e("PaywallWebClient", "handleLogin: Parsing error");
            e.printStackTrace();
        }
    }


    private boolean isLogout(String url) {
        return getJavaScriptEventType(url).equals("logout");

    }

    /**
     * Works like login: on success it sends the done event and then calls updatePaywall. The
     * failure mapping has no credentials case, so only NETWORK and OTHER are sent.
     */
    private void handleLogout(String url) {
        try {
            final Logout logout = PaywallMapper.mapLogout(getJavaScriptEventParams(url));
            LogUtil.debug("PaywallWebClient", "handleLogout provider: " + logout.getProvider());

            ServiceFactory.getUserService().logout(logout.getProvider(), new UserLogoutResponse() {
                @Override
                public void onLogoutSuccess() {
                    Log.i("PaywallWebClient", "User logged out successfully");
                    paywallView.sendEvent(logout.getDoneEvent(), "{}");
                    // update paywall
                    paywallView.updatePaywall();
                }

                @Override
                public void onLogoutFailed(ErrorType errorType, String errorMessage) {
                    Log.w("PaywallWebClient", "User logout failed");
                    String errorReply;
                    if (errorType == ErrorType.NETWORK){
                        errorReply = "{'error':" +
                                "{ 'code':'NETWORK', " +
                                "'description':'" + paywallView.getContext().getString(R.string.paywall_login_failed_network) + "'}}";
                    } else {
                        errorReply = "{'error':" +
                                "{ 'code':'OTHER', " +
                                "'description':'" + paywallView.getContext().getString(R.string.paywall_login_failed_technical) + "'}}";
                    }

                    paywallView.sendEvent(logout.getFailEvent(), errorReply);
                }

            });

        } catch (JSONException e) {
            Log.e("PaywallWebClient", "handleLogout: Parsing error");
            e.printStackTrace();
        }
    }

    private boolean isForgotPassword(String url) {
        return getJavaScriptEventType(url).equals("forgotPassword");
    }

    /**
     * Parses the second array element directly rather than through PaywallMapper. getString throws
     * if provider or username is missing, and the exception is caught and printed.
     */
    private void handleForgotPassword(String url) {
        try {
            JSONObject params = new JSONArray(URLDecoder.decode(url).replace(EVENT_SCHEME, "")).getJSONObject(1);
            String provider = params.getString("provider");
            params.getString("username");

            LogUtil.debug("PaywallWebClient", "handleForgotPassword provider: " + provider);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean isHttpScheme(String url) {
        // Uri.parse yields a null scheme for a URL without one, which the null check turns into
        // false. The comparison is case-sensitive.
        Uri uri = Uri.parse(url);
        return uri.getScheme() != null && (uri.getScheme().equals("http") || uri.getScheme().equals("https"));
    }

    private boolean isExternalBrowser(String url) {
        return getJavaScriptEventType(url).equals("externalBrowser");
    }

    /**
     * Reads the url key of the parameter object and hands it to the host to open in an external
     * browser. If the key is missing, the exception is only printed.
     */
    private void handleExternalBrowser(String url) {
        try {
            String webviewUrl = new JSONArray(URLDecoder.decode(url).replace(EVENT_SCHEME, "")).getJSONObject(1).getString("url");
            LogUtil.debug("PaywallWebClient", "notifyOnOpenExternalBrowser url: " + webviewUrl);

            paywallView.notifyOnOpenExternalBrowser(webviewUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first array element. When the decoded rest is not a JSON array or lacks that
     * element, the initial empty command is returned, and it matches no event name.
     */
    private String getJavaScriptEventType(String url) {
        String command = "";
        try {
            command = new JSONArray(URLDecoder.decode(url).replace(EVENT_SCHEME, "")).getString(0);
        } catch (JSONException e) {
            // Not a JS event.
        }
        return command;
    }

    /**
     * Falls back to an empty object, so the mapper's getter for the first required key throws
     * JSONException and the caller's catch handles it.
     */
    private JSONObject getJavaScriptEventParams(String url) {
        JSONObject params;
        try {
            params = new JSONArray(URLDecoder.decode(url).replace(EVENT_SCHEME, "")).getJSONObject(1);
        } catch (JSONException e) {
            params  = new JSONObject();
        }
        return params;
    }

    /**
     * Used only for log messages. The exception cannot occur for UTF-8, which every Java platform
     * must support, so the raw URL is returned only in theory.
     */
    private String decode(String url) {
        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        return url;
    }
}
