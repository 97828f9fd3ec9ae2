/*
 * Connects the SPiD client to the app's login and product-access interfaces. The constructor reads
 * the account URL and product list from a config map, loads an HTML header and footer from assets,
 * and only then configures the shared SPiDClient singleton. login gets a user-credential token,
 * then fetches the current user and builds a User from its JSON. getLegalNotes wraps the server's
 * terms in the loaded header and footer. updateUserAccess sends one request per configured
 * product, gathers the answers in a map shared by the callbacks, and reports once that map has an
 * entry for every product.
 */
package com.calnoria.plugins.spid;

import android.content.Context;
import android.util.Log;

import com.calnoria.sdk.security.UserAccessProvider;
import com.calnoria.sdk.security.UserAuthenticationProvider;
import com.calnoria.sdk.security.model.ErrorType;
import com.calnoria.sdk.security.model.LegalNotesResponse;
import com.calnoria.sdk.security.model.Product;
import com.calnoria.sdk.security.model.User;
import com.calnoria.sdk.security.model.UserAccess;
import com.calnoria.sdk.security.model.UserAccessResponse;
import com.calnoria.sdk.security.model.UserLoginResponse;
import com.calnoria.sdk.security.model.UserLogoutResponse;
import com.schibsted.android.sdk.SPiDClient;
import com.schibsted.android.sdk.configuration.SPiDConfiguration;
import com.schibsted.android.sdk.exceptions.SPiDException;
import com.schibsted.android.sdk.listener.SPiDAuthorizationListener;
import com.schibsted.android.sdk.listener.SPiDRequestListener;
import com.schibsted.android.sdk.reponse.SPiDResponse;
import com.schibsted.android.sdk.request.SPiDApiGetRequest;
import com.schibsted.android.sdk.request.SPiDUserCredentialTokenRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class SPiDProvider implements UserAuthenticationProvider, UserAccessProvider {

    /**
     * Configured products keyed by id, filled once in the constructor; updateUserAccess uses it
     * both for how many answers to wait for and for product titles.
     */
    private Map<String, Product> availableProducts;
    /**
     * Kept after construction so getLegalNotes can read the client id.
     */
    private SPiDConfiguration sPiDConfiguration;
    /**
     * Stays null unless the config holds a String under "account_url".
     */
    private String accountLinkUrl;
    /**
     * Defaults that stay in place only if the matching asset file cannot be read.
     */
    private String termsHtmlHeader = "<HTML><HEAD><TITLE>Brukervilk&aring;r</TITLE></HEAD><BODY>";
    private String termsHtmlFooter = "</BODY></HTML>";

    /**
     * Config must be non-null, since its keys are queried directly; debug mode is set before
     * configure so that call receives it.
     */
    public SPiDProvider(Context context, SPiDConfiguration sPiDConfiguration, Map<String, ?> config) {
        this.availableProducts = new HashMap<String, Product>();

        this.sPiDConfiguration = sPiDConfiguration;

        getAccountUrlFromConfig(config);
        createAvailableProductsHash(config);

        readTermsHeaderFromDisk(context);
        readTermsFooterFromDisk(context);

        sPiDConfiguration.setDebugMode(true);
        SPiDClient.getInstance().configure(sPiDConfiguration);
    }

    /**
     * readLine drops line terminators, so lines are joined with nothing between them: "<HTML>"
     * then "<BODY>" gives "<HTML><BODY>". The field is assigned only after the whole file is read,
     * so any IOException keeps the default.
     */
    private void readTermsHeaderFromDisk(Context context) {
        try {
            StringBuilder buf = new StringBuilder();
            InputStream json = context.getAssets().open("terms_html_header.txt");
            BufferedReader in =
                new BufferedReader(new InputStreamReader(json));
            String str;

            while ((str = in.readLine()) != null) {
                buf.append(str);
            }

            termsHtmlHeader = buf.toString();

            in.close();
        } catch (IOException e) {
        }
    }

    /**
     * Same reading as the header, for the footer asset; on IOException the default footer stays.
     */
    private void readTermsFooterFromDisk(Context context) {
        try {
            StringBuilder buf = new StringBuilder();
            InputStream json = context.getAssets().open("terms_html_footer.txt");
            BufferedReader in =
                new BufferedReader(new InputStreamReader(json));
            String str;

            while ((str = in.readLine()) != null) {
                buf.append(str);
            }

            termsHtmlFooter = buf.toString();

            in.close();
        } catch (IOException e) {
        }
    }

    /**
     * A value of any other type under "account_url" is ignored.
     */
    private void getAccountUrlFromConfig(Map<String, ?> config) {
        if (config.containsKey("account_url") && (config.get("account_url") instanceof String)) {
            accountLinkUrl = (String) config.get("account_url");
        }
    }

    /**
     * Expects "products" to be a List of Maps with "id" and "title" keys. A repeated id replaces
     * the earlier entry, so each id is counted once.
     */
    @SuppressWarnings("unchecked")
    private void createAvailableProductsHash(Map<String, ?> config) {
        if (config.containsKey("products")) {
            List<Map<String, String>> products = ((List<Map<String, String>>) config.get("products"));

            for (Map<String, String> product : products) {
                availableProducts.put(product.get("id"), new Product(product.get("id"), product.get("title")));
            }
        }
    }

    @Override
    public String getId() {
        // Fixed identifier for this provider.
        return "spid";
    }

    @Override
    public String getAccountLinkUrl() {
        return accountLinkUrl;
    }

    @Override
    public String getAccountLinkTitle() {
        return "Gå til din SPiD-konto";
    }

    /**
     * Runs in two steps: a credential token request, then a current-user request once it
     * completes. Errors from either step go to onLoginFailed, with SPiD error codes mapped by
     * mapToErrorType.
     */
    @Override
    public void login(String username, String password, final UserLoginResponse response) {
        SPiDUserCredentialTokenRequest tokenRequest = new SPiDUserCredentialTokenRequest(username, password, new SPiDAuthorizationListener() {

            @Override
            public void onComplete() {
                SPiDClient.getInstance().getCurrentUser(new SPiDRequestListener() {

                    @Override
                    public void onComplete(SPiDResponse result) {
                        try {
                            // The user fields are read from the "data" object of the response.
                            JSONObject userInfo = result.getJsonObject().getJSONObject("data");
                            User user = createUser(userInfo);

                            response.onLoginSuccess(user);
                        } catch (JSONException e) {
                            Log.e("SPiDProvider", "JSONException: Error parsing user info:"+e.getMessage());
                            // A user-info parse failure still reports success, but with a null
                            // user.
                            response.onLoginSuccess(null);
                        }
                    }

                    @Override
                    public void onSPiDException(SPiDException e) {
                        Log.e("SPiDProvider", "SPiDException: Error getting user info:"+e.getError()+","+e.getMessage());
                        response.onLoginFailed(mapToErrorType(e), e.getMessage());
                    }

                    @Override
                    public void onIOException(IOException e) {
                        Log.e("SPiDProvider", "IOException: Error getting user info:"+e.getMessage());
                        response.onLoginFailed(ErrorType.NETWORK, e.getMessage());
                    }

                    @Override
                    public void onException(Exception e) {
                        Log.e("SPiDProvider", "Exception: Error getting user info:"+e.getMessage());
                        response.onLoginFailed(ErrorType.UNKNOWN, e.getMessage());
                    }

                });
            }

            @Override
            public void onSPiDException(SPiDException e) {
                Log.e("SPiDProvider", "SPiDException: Error logging in: "+e.getError()+","+e.getDescriptions());
                response.onLoginFailed(mapToErrorType(e), e.getMessage());
            }

            @Override
            public void onIOException(IOException e) {
                Log.e("SPiDProvider", "IOException: Error logging in: "+e.getMessage());
                response.onLoginFailed(ErrorType.NETWORK, e.getMessage());
            }

            @Override
            public void onException(Exception e) {
                Log.e("SPiDProvider", "Exception: Error logging in: "+e.getMessage());
                response.onLoginFailed(ErrorType.UNKNOWN, e.getMessage());
            }

        });

        // Nothing is sent until execute; the listener callbacks come later.
        tokenRequest.execute();
    }

    /**
     * Each of the four outcomes is reported as success, so the local token is cleared whatever the
     * server returns.
     */
    @Override
    public void logout(final UserLogoutResponse response) {
        SPiDClient.getInstance().apiLogout(new SPiDAuthorizationListener() {

            @Override
            public void onComplete() {
                respondeSuccess(response);
            }

            @Override
            public void onSPiDException(SPiDException e) {
                respondeSuccess(response);
            }

            @Override
            public void onIOException(IOException e) {
                respondeSuccess(response);
            }

            @Override
            public void onException(Exception e) {
                respondeSuccess(response);
            }

        });
    }

    private void respondeSuccess(UserLogoutResponse response) {
        // The token is cleared before the callback runs, so isLoggedIn is already false when
        // onLogoutSuccess is called.
        SPiDClient.getInstance().clearAccessToken();
        response.onLogoutSuccess();
    }

    /**
     * Each field is optional and stays null when absent; a null userInfo gives a User with every
     * field null. If "name" is present but not an object, the JSONException leaves user null and
     * null is returned.
     */
    public User createUser(JSONObject userInfo) {

        String userId = null;
        String firstName = null;
        String lastName = null;
        String fullName = null;
        String email = null;
        User user = null;

        try {
            if (userInfo != null) {

                if (userInfo.has("userId")) {
                    userId = userInfo.getString("userId");
                }

                if (userInfo.has("email")) {
                    email = userInfo.getString("email");
                }

                if (userInfo.has("name")) {
                    JSONObject name = userInfo.getJSONObject("name");
                    if (name.has("givenName")) {
                        firstName = name.getString("givenName");
                    }
                    if (name.has("familyName")) {
                        lastName = name.getString("familyName");
                    }
                    if (name.has("formatted")) {
                        fullName = name.getString("formatted");
                    }
                }
            }

            user = new User(userId, firstName, lastName, fullName, email);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return user;
    }

    @Override
    public boolean isLoggedIn() {
        // Logged in means authorized with a user token, not a client token. The non-short-circuit
        // & calls both methods, but the boolean result is the same as with &&.
        return (SPiDClient.getInstance().isAuthorized() & ! SPiDClient.getInstance().isClientToken());
    }

    @Override
    public int getSubscriptionPageIconResource() {
        return R.drawable.icon_spid_subscriptionpage;
    }

    /**
     * Every SPiD error maps to UNKNOWN here, unlike login, and only IOException maps to NETWORK.
     */
    @Override
    public void getLegalNotes(final LegalNotesResponse legalNotesResponse) {
        SPiDApiGetRequest req = new SPiDApiGetRequest("/terms/?client_id="+sPiDConfiguration.getClientID(), new SPiDRequestListener() {

            @Override
            public void onComplete(SPiDResponse result) {
                try {
                    JSONObject data = (JSONObject) result.getJsonObject().get("data");
                    // The three parts are joined with single spaces: header H, terms T and footer
                    // F give "H T F".
                    String termsHtml = String.format("%s %s %s", termsHtmlHeader, data.get("terms"),  termsHtmlFooter);
                    // The server URL from the client config is passed along with the HTML.
                    legalNotesResponse.onLegalNotesSuccess(termsHtml, SPiDClient.getInstance().getConfig().getServerURL());

                } catch (JSONException e) {
                    legalNotesResponse.onLegalNotesFailed(ErrorType.UNKNOWN, e.getMessage());
                }
            }

            @Override
            public void onSPiDException(SPiDException exception) {
                legalNotesResponse.onLegalNotesFailed(ErrorType.UNKNOWN, exception.getMessage());
            }

            @Override
            public void onIOException(IOException exception) {
                legalNotesResponse.onLegalNotesFailed(ErrorType.NETWORK, exception.getMessage());
            }

            @Override
            public void onException(Exception exception) {
                legalNotesResponse.onLegalNotesFailed(ErrorType.UNKNOWN, exception.getMessage());
            }

        });

        req.executeAuthorizedRequest();
    }

    /**
     * The user id in each path comes from the client's current access token. With no configured
     * products, no request is made and the response is never called.
     */
    @Override
    public void updateUserAccess(User user, String accessToken, final UserAccessResponse response) {

        Log.d("SPiDProvider", "updateUserAccess: "+availableProducts.toString());

        // Keyed by product id. True or false is the server's answer and null marks a failed check.
        // The map is shared by all the product callbacks below.
        final Map<String, Boolean> checkedProducts = new HashMap<String, Boolean>();

        for (Product availableProduct : availableProducts.values()) {

            final String productId = availableProduct.getId();
            Log.d("SPiDProvider", "updateUserAccess: "+productId);
            SPiDApiGetRequest req = new SPiDApiGetRequest("/user/"+SPiDClient.getInstance().getAccessToken().getUserID()+"/product/"+productId+"?filters=merchant", new SPiDRequestListener() {

                @Override
                public void onComplete(SPiDResponse result) {
                    Log.d("SPiDProvider", "onComplete");
                    try {
                        // Access is the boolean "result" inside the response's "data" object.
                        checkedProducts.put(productId, result.getJsonObject().getJSONObject("data").getBoolean("result"));
                    } catch (JSONException e) {
                        // Null makes the final step report the whole update as failed.
                        checkedProducts.put(productId, null);
                        e.printStackTrace();
                    }

                    if (isDoneCheckingAllproducts(checkedProducts)) {
                        handleDoneCheckingAllproducts(checkedProducts, response);
                    }
                }

                @Override
                public void onSPiDException(SPiDException e) {
                    // An expired token is reported at once as EXPIRED_TOKEN. The product is still
                    // recorded as false so the count can reach completion; any other SPiD error
                    // counts as no access rather than failure.
                    if (e.getError().equals("expired_token")) {
                        abortExpiredTokenWhenCheckingProducts(response);
                    }
                    checkedProducts.put(productId, false);
                    Log.d("SPiDProvider", "SPiDException: "+e.getDescriptions());

                    if (isDoneCheckingAllproducts(checkedProducts)) {
                        handleDoneCheckingAllproducts(checkedProducts, response);
                    }
                }

                @Override
                public void onIOException(IOException e) {
                    // A network error records null, which turns the final result into a NETWORK
                    // failure.
                    checkedProducts.put(productId, null);
                    Log.e("SPiDProvider", "IOException: "+e.getMessage());

                    if (isDoneCheckingAllproducts(checkedProducts)) {
                        handleDoneCheckingAllproducts(checkedProducts, response);
                    }
                }

                @Override
                public void onException(Exception e) {
                    // Other exceptions are also stored as null, so they too end as a NETWORK
                    // failure.
                    checkedProducts.put(productId, null);
                    Log.e("SPiDProvider", "Exception: "+e.getMessage());
                    if (isDoneCheckingAllproducts(checkedProducts)) {
                        handleDoneCheckingAllproducts(checkedProducts, response);
                    }
                }

            });

            req.executeAuthorizedRequest();
        }
    }

    /**
     * Counts keys, null values included; each product sends one request, so with distinct ids the
     * sizes match once every callback has run.
     */
    private boolean isDoneCheckingAllproducts(Map<String, Boolean> checkedProducts) {
        return availableProducts.size() == checkedProducts.size();
    }

    private void abortExpiredTokenWhenCheckingProducts(final UserAccessResponse response) {
        response.onUserAccessUpdateFailed(ErrorType.EXPIRED_TOKEN, "Token expired");
    }

    /**
     * Any null answer fails the whole update with NETWORK. Otherwise only true entries become
     * Products, titled from availableProducts. For example, {a:true, b:false} grants access to a
     * only, while {a:true, b:null} fails.
     */
    private void handleDoneCheckingAllproducts(Map<String, Boolean> checkedProducts, final UserAccessResponse response) {
        Log.d("SPiDProvider", "checkedProducts: "+checkedProducts.toString());
        UserAccess userAccess = new UserAccess();

        for (Entry<String, Boolean> productAccess : checkedProducts.entrySet()) {
            if (productAccess.getValue() == null) {
                userAccess = null;
                break;
            }

            if (productAccess.getValue()) {
                userAccess.addProduct(new Product(productAccess.getKey(), availableProducts.get(productAccess.getKey()).getTitle()));
            }
        }

        if (userAccess != null) {
            response.onUserAccessUpdateSuccess(userAccess);
        } else {
            response.onUserAccessUpdateFailed(ErrorType.NETWORK, "Network");
        }
    }

    /**
     * SPiD error codes map to ErrorType; both user-related codes count as CREDENTIALS, and any
     * code not listed gives UNKNOWN.
     */
    private ErrorType mapToErrorType(SPiDException e) {
        if (e.getError().equals("unknown_user") || e.getError().equals("invalid_user_credentials")) {
            return ErrorType.CREDENTIALS;
        } else if (e.getError().equals("expired_token")) {
            return ErrorType.EXPIRED_TOKEN;
        } else if (e.getError().equals("access_denied")) {
            return ErrorType.ACCESS;
        }

        return ErrorType.UNKNOWN;
    }

}
