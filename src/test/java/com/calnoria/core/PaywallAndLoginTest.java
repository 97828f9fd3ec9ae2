package com.calnoria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.calnoria.AppTest;
import com.calnoria.core.dialog.ConfirmationDialogFragment;
import com.calnoria.core.dialog.LoginDialogFragment;
import com.calnoria.core.home.HomeFragment;
import com.calnoria.core.toc.singleissue.grid.ArticleGroupActivity;
import com.calnoria.sdk.security.model.ErrorType;
import com.calnoria.sdk.security.model.User;
import com.calnoria.sdk.security.model.UserLoginResponse;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.interfaces.UserService;
import com.calnoria.services.model.config.Action;
import com.calnoria.webviewpager.articleviewpager.view.ArticleViewPager;
import com.schibsted.android.sdk.SPiDClient;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The paywall over a locked article, the subscription screen, login and logout. */
public class PaywallAndLoginTest extends AppTest {

    /**
     * An access map as hasUserAccess takes it: a provider key mapped to its list of product ids.
     */
    private static final Map<String, List<String>> PLUS =
            Collections.singletonMap("spid", Collections.singletonList("calnoria-plus"));

    @Test
    public void lockedArticleShowsPaywallUntilAUserWithTheProductLogsIn() throws Exception {
        ArticleGroupActivity activity = openArticle("a201");
        WebView paywall = activity.findViewById(R.id.paywallWebView);
        waitFor("paywall", () -> paywall.getVisibility() == View.VISIBLE);
        File page = new File(activity.getFilesDir(), "offline/config/paywall/index.html");
        assertTrue(page.exists());
        assertEquals("file://" + page.getAbsolutePath(), shadowOf(paywall).getLastLoadedUrl());
        assertArticleLocked(activity, true);

        // Reporting "paywallLoaded" with a height must leave the error layout hidden.
        event(paywall, "paywallLoaded", new JSONObject().put("height", 300));
        assertEquals(View.GONE, activity.findViewById(R.id.error_layout).getVisibility());
        event(paywall, "getUserInfo", callbacks("userInfo").put("provider", "spid"));
        // Before any login, a user-info request must fail with the NO_USER code.
        assertTrue(shadowOf(paywall).getLastLoadedUrl().startsWith("javascript:app.event.trigger('userInfoFailed', {'error':{ 'code':'NO_USER'"));

        // Signed in without the product: the paywall stays.
        event(paywall, "login", login(SPiDClient.TEST_PASSWORD));
        waitFor("logged in", () -> shadowOf(paywall).getLastLoadedUrl().contains("'loggedIn'"));
        // Advances the main looper by a second, so delayed steps such as the paywall's animation
        // run before the lock is checked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a paywall animation ends
        assertArticleLocked(activity, true);
        event(paywall, "getUserInfo", callbacks("userInfo").put("provider", "spid"));
        assertEquals("javascript:app.event.trigger('userInfoDone', {'userInfo': {'displayName': \"Test Reader\",'email': \"reader@example.com\"}})",
                shadowOf(paywall).getLastLoadedUrl());
        event(paywall, "logout", callbacks("logout").put("provider", "spid"));
        // After logout the same account is used again with a wrong password. The failure event
        // must carry BAD_CREDENTIALS, and nobody may stay signed in.
        waitFor("logged out", () -> shadowOf(paywall).getLastLoadedUrl().contains("'loggedOut'"));

        // A wrong password keeps the user out, with the reason for the page.
        event(paywall, "login", login("wrong"));
        waitFor("login failed", () -> shadowOf(paywall).getLastLoadedUrl().contains("'loginFailed'"));
        assertTrue(shadowOf(paywall).getLastLoadedUrl().contains("BAD_CREDENTIALS"));
        assertFalse(ServiceFactory.getUserService().isLoggedIn());

        // Once the service grants the product, logging in lifts the paywall.
        SPiDClient.grantProduct(SPiDClient.TEST_USER_ID, "calnoria-plus");
        // After the grant, the same login as before now lifts the paywall, which shows that access
        // is read at login.
        event(paywall, "login", login(SPiDClient.TEST_PASSWORD));
        waitFor("paywall gone", () -> paywall.getVisibility() != View.VISIBLE);
        assertArticleLocked(activity, false);
    }

    @Test
    public void signedInUserGrantedTheProductLaterReadsWithoutPaywall() {
        server();
        ServiceFactory.getConfigService().getConfiguration().timeout(20, TimeUnit.SECONDS).toBlocking().first();
        // logIn runs before the grant, so the stored access lacks the product.
        logIn();
        assertFalse(ServiceFactory.getUserService().hasUserAccess(PLUS));

        // Opening the article asks the service again for the user's access.
        SPiDClient.grantProduct(SPiDClient.TEST_USER_ID, "calnoria-plus");
        ArticleGroupActivity activity = openArticle("a201");
        // Share is enabled only on an unlocked article, so the wait doubles as the signal that the
        // article has opened.
        waitFor("article open", () -> activity.findViewById(R.id.share).isEnabled());
        // A second of idle time lets any delayed lock run before the final check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // nothing locks it again
        assertArticleLocked(activity, false);
    }

    @Test
    public void paywallPageLinksOpenBrowsersAndTerms() throws Exception {
        ArticleGroupActivity activity = openArticle("a201");
        WebView paywall = activity.findViewById(R.id.paywallWebView);
        waitFor("paywall", () -> paywall.getVisibility() == View.VISIBLE);

        event(paywall, "displayUserTerms", callbacks("terms").put("provider", "spid"));
        waitFor("terms", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // A terms request must answer the page with termsDone and open InternalBrowserActivity
        // with the terms HTML. The base URL comes from the spid plugin's server_url in the cached
        // configuration.
        assertEquals("javascript:app.event.trigger('termsDone', {})", shadowOf(paywall).getLastLoadedUrl());
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(InternalBrowserActivity.class.getName(), terms.getComponent().getClassName());
        assertTrue(terms.getStringExtra(InternalBrowserActivity.HTML).contains(SPiDClient.TERMS_HTML));
        assertEquals(ServiceFactory.getConfigService().getCachedConfiguration().getPlugin("spid").get("server_url"),
                terms.getStringExtra(InternalBrowserActivity.BASEURL));

        // "externalBrowser" must hand the URL to the system with ACTION_VIEW, not to the in-app
        // browser.
        event(paywall, "externalBrowser", new JSONObject().put("url", "http://calnoria.example/plus"));
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(Uri.parse("http://calnoria.example/plus"), external.getData());

        // A plain https link followed inside the paywall is not loaded there but opened in
        // InternalBrowserActivity.
        shadowOf(paywall).getWebViewClient().shouldOverrideUrlLoading(paywall, "https://calnoria.example/help");
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(InternalBrowserActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://calnoria.example/help", link.getStringExtra(InternalBrowserActivity.URL_TO_LOAD));
    }

    @Test
    public void articleWithoutAccessMapHasNoPaywall() {
        // Article a202, in the same issue, must open with no lock.
        ArticleGroupActivity activity = openArticle("a202");
        waitFor("article open", () -> activity.findViewById(R.id.share).isEnabled());
        assertArticleLocked(activity, false);
    }

    @Test
    public void subscriptionScreenLogsInShowsProductsAndLogsOut() {
        SPiDClient.grantProduct(SPiDClient.TEST_USER_ID, "calnoria-plus");
        MainActivity main = openSubscription();
        ViewGroup list = main.findViewById(R.id.fragment_subscription_subscriptionlist);
        // While logged out, the provider header shows the provider's account label.
        assertEquals("spid account", ((TextView) list.findViewById(R.id.provider_header_name)).getText().toString());

        // A wrong password, then an empty one sent from the keyboard: the error shows, nobody is signed in.
        LoginDialogFragment dialog = openLoginDialog(main);
        submit(dialog, SPiDClient.TEST_EMAIL, "wrong", false);
        // A failed login shows a new dialog instance with the error text visible, and the typed
        // user name is kept.
        LoginDialogFragment failed = waitForLoginDialog(main, dialog);
        TextView error = failed.getView().findViewById(R.id.login_sub_error);
        assertEquals(main.getString(R.string.paywall_login_failed_credentials), error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(SPiDClient.TEST_EMAIL, ((EditText) failed.getView().findViewById(R.id.username_field)).getText().toString());
        // fromKeyboard submits the empty password through the keyboard's Done action instead of
        // the button. The dialog must come back again, and no user may be stored.
        submit(failed, SPiDClient.TEST_EMAIL, "", true);
        waitForLoginDialog(main, failed);
        assertFalse(ServiceFactory.getUserService().isLoggedIn());
        assertNull(ServiceFactory.getUserService().getUser("spid"));

        // The account of the stand-in service.
        submit(openLoginDialog(main), SPiDClient.TEST_EMAIL, SPiDClient.TEST_PASSWORD, false);
        // After a good login, the header switches to the user's display name, the granted product
        // is listed, and the user is stored under "user_spid".
        waitFor("user's name", () -> "Test Reader".equals(((TextView) list.findViewById(R.id.provider_header_name)).getText().toString()));
        assertEquals("Calnoria Plus", ((TextView) list.findViewById(R.id.subscription_product_text)).getText().toString());
        assertNotNull(ServiceFactory.getPersistentStorage().get("user_spid"));
        ((View) list.findViewById(R.id.subscription_account_text).getParent()).performClick();
        Intent account = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, account.getAction());
        // The account row opens an ACTION_VIEW intent whose URL ends with the account page path.
        assertTrue(account.getDataString().endsWith("/assets/account.html"));

        // Logout asks first; on OK the stored user and access are gone.
        ((View) list.findViewById(R.id.subscription_logout_text).getParent()).performClick();
        idleFrame();
        ConfirmationDialogFragment confirm = (ConfirmationDialogFragment) main.getSupportFragmentManager().findFragmentByTag("confirmation");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("logged out", () -> list.findViewById(R.id.provider_login_text) != null);
        UserService users = ServiceFactory.getUserService();
        assertNull(users.getUser("spid"));
        assertTrue(users.getUserAccess("spid").isEmpty());
        assertNull(ServiceFactory.getPersistentStorage().get("user_spid"));
        assertNull(ServiceFactory.getPersistentStorage().get("useraccess_spid"));
        assertFalse(users.isLoggedIn());
    }

    @Test
    public void loginAnsweredAfterTheSubscriptionScreenIsLeftIsDropped() {
        MainActivity main = openSubscription();
        LoginDialogFragment dialog = openLoginDialog(main);
        ((EditText) dialog.getView().findViewById(R.id.username_field)).setText(SPiDClient.TEST_EMAIL);
        ((EditText) dialog.getView().findViewById(R.id.password_field)).setText("wrong");
        // The login is sent with a wrong password, and back is pressed before the answer arrives.
        dialog.getView().findViewById(R.id.login_button).performClick();
        main.onBackPressed();

        // The refusal must not bring the login dialog back over the home screen that back returned
        // to.
        idleFrame(); // the refusal comes now
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof HomeFragment);
        assertNull(main.getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.fragmentTag));
    }

    @Test
    public void storedAccessCountsOnlyWhileTheProviderIsLoggedIn() {
        server();
        ServiceFactory.getConfigService().getConfiguration().timeout(20, TimeUnit.SECONDS).toBlocking().first();
        SPiDClient.grantProduct(SPiDClient.TEST_USER_ID, "calnoria-plus");
        logIn();

        // The access is read back from storage by a new service; any one listed product grants it.
        ServiceFactory.clear();
        UserService users = ServiceFactory.getUserService();
        // One listed product the user has is enough, a list without it is not, and a provider with
        // nothing stored grants nothing.
        assertTrue(users.hasUserAccess(Collections.singletonMap("spid", Arrays.asList("other", "calnoria-plus"))));
        assertFalse(users.hasUserAccess(Collections.singletonMap("spid", Collections.singletonList("other"))));
        assertFalse(users.hasUserAccess(Collections.singletonMap("unknown", Collections.singletonList("calnoria-plus"))));

        // Once the provider's session is gone, isLoggedIn drops the stored user and access.
        assertTrue(users.isLoggedIn());
        // Clearing the token ends the provider session. The next isLoggedIn must then drop the
        // user, the access and the stored access entry.
        SPiDClient.getInstance().clearAccessToken();
        assertFalse(users.isLoggedIn());
        assertNull(users.getUser("spid"));
        assertFalse(users.hasUserAccess(PLUS));
        assertNull(ServiceFactory.getPersistentStorage().get("useraccess_spid"));
    }

    private static void logIn() {
        // A one-element array holds the flag, because the anonymous callback can only capture
        // effectively final locals. A failed login never sets it, so the wait does not succeed.
        boolean[] done = new boolean[1];
        ServiceFactory.getUserService().login("spid", SPiDClient.TEST_EMAIL, SPiDClient.TEST_PASSWORD, new UserLoginResponse() {
            @Override public void onLoginSuccess(User user) { done[0] = true; }
            @Override public void onLoginFailed(ErrorType errorType, String message) { }
        });
        waitFor("login", () -> done[0]);
    }

    private static ArticleGroupActivity openArticle(String articleId) {
        server();
        ServiceFactory.getConfigService().getConfiguration().timeout(20, TimeUnit.SECONDS).toBlocking().first();
        // Opens issue-2 of "daily" at the given article, after the configuration has been fetched
        // from the server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleGroupActivity.class)
                .putExtra("pubId", "daily").putExtra("issueId", "issue-2").putExtra("articleId", articleId);
        return Robolectric.buildActivity(ArticleGroupActivity.class, intent).setup().get();
    }

    private static void assertArticleLocked(ArticleGroupActivity activity, boolean locked) {
        // Three signs must agree: the paywall is visible, Share is disabled, and the pager's
        // private enableWebViewTouch flag is false. When unlocked, all three flip.
        assertEquals(locked, activity.findViewById(R.id.paywallWebView).getVisibility() == View.VISIBLE);
        assertEquals(!locked, activity.findViewById(R.id.share).isEnabled());
        // If no ArticleViewPager is found, findPager returns null and the field read fails the
        // test.
        ArticleViewPager pager = findPager(activity.getWindow().getDecorView());
        assertEquals(!locked, (boolean) ReflectionHelpers.getField(pager, "enableWebViewTouch"));
    }

    /**
     * Searches depth-first and returns the first ArticleViewPager it reaches, or null if there is
     * none.
     */
    private static ArticleViewPager findPager(View view) {
        if (view instanceof ArticleViewPager) {
            return (ArticleViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ArticleViewPager pager = findPager(((ViewGroup) view).getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }

    /** The page's request, as the paywall page sends it: event://[name, params]. */
    private static void event(WebView paywall, String name, JSONObject params) {
        String url = "event://" + Uri.encode(new JSONArray().put(name).put(params).toString());
        assertTrue(shadowOf(paywall).getWebViewClient().shouldOverrideUrlLoading(paywall, url));
        idleFrame();
    }

    private static JSONObject callbacks(String prefix) throws Exception {
        // Builds the done and fail callbacks, both calling app.event.trigger. For example, prefix
        // "userInfo" gives userInfoDone and userInfoFailed, the events the tests read back.
        return new JSONObject()
                .put("doneEvent", new JSONObject().put("function", "app.event.trigger").put("event", prefix + "Done"))
                .put("failEvent", new JSONObject().put("function", "app.event.trigger").put("event", prefix + "Failed"));
    }

    private static JSONObject login(String password) throws Exception {
        // A login request for the spid provider with the test account's email and the given
        // password.
        return callbacks("login").put("provider", "spid").put("username", SPiDClient.TEST_EMAIL).put("password", password);
    }

    private MainActivity openSubscription() {
        server();
        ServiceFactory.getConfigService().getConfiguration().timeout(20, TimeUnit.SECONDS).toBlocking().first();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the subscription screen by handling its menu action directly, with "Subscription"
        // as the header text.
        ActionManager.handleAction(main, new Action("subscription", Collections.singletonMap("headerText", "Subscription")), 4);
        waitFor("subscription screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof SubscriptionFragment);
        return main;
    }

    private static LoginDialogFragment openLoginDialog(MainActivity main) {
        ViewGroup list = main.findViewById(R.id.fragment_subscription_subscriptionlist);
        ((View) list.findViewById(R.id.provider_login_text).getParent()).performClick();
        idleFrame();
        return (LoginDialogFragment) main.getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.fragmentTag);
    }

    private static LoginDialogFragment waitForLoginDialog(MainActivity main, LoginDialogFragment previous) {
        // Compares by identity, because a failed login shows a new dialog under the same tag.
        // Waiting only for the tag would accept the old instance.
        waitFor("login dialog again", () -> {
            Object shown = main.getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.fragmentTag);
            return shown != null && shown != previous;
        });
        return (LoginDialogFragment) main.getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.fragmentTag);
    }

    private static void submit(LoginDialogFragment dialog, String user, String password, boolean fromKeyboard) {
        ((EditText) dialog.getView().findViewById(R.id.username_field)).setText(user);
        EditText passwordField = dialog.getView().findViewById(R.id.password_field);
        passwordField.setText(password);
        if (fromKeyboard) {
            // onEditorAction with IME_ACTION_DONE acts like the keyboard's Done key, so the
            // field's editor-action handling must submit the form.
            passwordField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        } else {
            dialog.getView().findViewById(R.id.login_button).performClick();
        }
        idleFrame();
    }
}
