/*
 * Hosts the paywall web page in an off-screen web view and slides the whole layout down or up to
 * hide or show it. That choice depends on whether the current article's access requirements are
 * met by the logged-in user. Every constructor inflates the layout, but only init sets up the web
 * view, so init must run before sendEvent, showPaywall or hidePaywall touch it. Replies to the
 * page are sent as javascript: URLs, and the PaywallAdapter supplies access data and receives
 * open, close and browser requests. The page URL comes from the cached configuration, which can
 * point to an offline copy.
 */
package com.calnoria.core.paywall;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.calnoria.core.R;
import com.calnoria.core.common.utils.QuintIn;
import com.calnoria.core.common.utils.QuintInOut;
import com.calnoria.core.common.views.OffscreenWebView;
import com.calnoria.core.paywall.events.CallbackEvent;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.implementations.UserServiceImpl;
import com.calnoria.services.interfaces.ConfigService;
import com.calnoria.services.model.config.Configuration;

import java.util.List;
import java.util.Map;

public class PaywallView extends RelativeLayout {

    private boolean paused = false;
    private OffscreenWebView paywallWebView;
    /**
     * Set at the end of initWebView, so later init calls skip web view setup and do not reload the
     * page.
     */
    private boolean isInitialized;

    private PaywallAdapter paywallAdapter;
    private String paywallUrl;
    /**
     * Holds the latest slide animation. updatePaywall checks it so that it never starts a new show
     * or hide while a slide is still running.
     */
    private ObjectAnimator openClosePaywallAnim;

    public PaywallView(Context context) {
        super(context);
        inflateLayout();
    }

    public PaywallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public PaywallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    /**
     * Builds a call of the form function('event', params). For example, function
     * app.event.trigger, event loggedIn and params {'provider':'x'} give
     * javascript:app.event.trigger('loggedIn', {'provider':'x'}). params is inserted as is, so it
     * must already be a JavaScript object literal.
     */
    void sendEvent(CallbackEvent event, String params) {
        String url = String.format("javascript:%s('%s', %s)",
                event.getFunction(), event.getEvent(), params);
        Log.d("PaywallView", url);
        paywallWebView.loadUrl(url);
    }

    public String getPaywallUrl() {
        return paywallUrl;
    }

    /**
     * Shows the error overlay with its refresh button. The web client calls this when loading the
     * paywall URL itself fails.
     */
    public void setErrorState() {
        findViewById(R.id.error_layout).setVisibility(VISIBLE);
    }

    /**
     * Hides the overlay again once the page reports paywallLoaded.
     */
    public void setLoadedState() {
        findViewById(R.id.error_layout).setVisibility(GONE);
    }

    public void destroy() {
        paywallWebView.destroy();
    }

    /**
     * Login and logout from anywhere in the app are forwarded to the page as loggedIn or loggedOut
     * events naming the provider.
     */
    public void init() {
        ServiceFactory.getUserService().addLoginStateChangeListener(new UserServiceImpl.OnLoginStateChanged() {
            @Override
            public void onLogin(String provider) {
                PaywallView.this.sendEvent(new CallbackEvent("app.event.trigger", "loggedIn"), "{'provider':'" + provider + "'}");
            }
            @Override
            public void onLogout(String provider) {
                PaywallView.this.sendEvent(new CallbackEvent("app.event.trigger", "loggedOut"), "{'provider':'" + provider + "'}");
            }
        });
        if (!isInitialized) {
            initWebView();
        }
    }

    void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.paywall, this, true);
        // Refresh reloads the stored paywall URL, so it relies on initWebView having already set
        // both the web view and the URL.
        findViewById(R.id.error_layout_refresh_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                paywallWebView.loadUrl(paywallUrl);
            }
        });
    }

    /**
     * The adapter is stored first because updatePaywall reads it when the access refresh
     * completes. When no user is logged in, nothing is refreshed or updated here.
     */
    public void setPaywallAdapter(PaywallAdapter listener) {
        this.paywallAdapter = listener;
        // Refresh the user's access when logged in
        if (ServiceFactory.getUserService().isLoggedIn()) {
            ServiceFactory.getUserService().updateUserAccess(new UserServiceImpl.OnUserAccessUpdatedResponse() {
                @Override
                public void onUserAccessUpdated() {
                    updatePaywall();
                }
            });
        }
    }

    private void initWebView() {
        paywallWebView = (OffscreenWebView) findViewById(R.id.paywallWebView);

        paywallWebView.getSettings().setJavaScriptEnabled(true);
        paywallWebView.getSettings().setAppCacheEnabled(true);
        paywallWebView.getSettings().setUseWideViewPort(true);
        paywallWebView.setWebViewClient(new PaywallWebClient(this));

        String path = getContext().getApplicationContext().getCacheDir().getAbsolutePath();
        paywallWebView.getSettings().setAppCachePath(path);
        // The application cache lives in the app cache directory and is capped at 100 * 1024 *
        // 1024 = 104857600 bytes.
        paywallWebView.getSettings().setAppCacheMaxSize(100 * 1024 * 1024);

        paywallUrl = getPaywallUrlFromConfig();
        paywallWebView.loadUrl(paywallUrl);

        isInitialized = true;
    }

    private String getPaywallUrlFromConfig() {
        ConfigService configService = ServiceFactory.getConfigService();
        Configuration configuration = configService.getCachedConfiguration();
        String configUrl;
        // If the configuration's zip resources contain a paywall entry, the unzipped offline
        // index.html under the files directory is used. Otherwise the configured paywall endpoint
        // is used.
        if (configuration.getZipResources().has("paywall")) {
            configUrl = "file://" + getContext().getFilesDir().getAbsolutePath() + "/offline/config/paywall/index.html";
        } else {
            configUrl = configuration.getEndpoints().get("paywall");
        }
        return configUrl;
    }

    public void updatePaywall() {
        // While a slide runs, the decision is postponed until it ends. That way it is judged
        // against the final web view visibility, which show and hide use to decide whether to
        // animate.
        if (openClosePaywallAnim != null && openClosePaywallAnim.isRunning()) {
            openClosePaywallAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    updatePaywall();
                }
            });
        } else {
            Map<String, List<String>> paywallMap = null;
            if (paywallAdapter != null) {
                paywallMap = paywallAdapter.getArticleAccessRequirements();
            }
            // The paywall is shown only when the article has requirements, the adapter reports no
            // error, and the user is logged out or lacks access. A null or empty map, or an error
            // state, hides it. For example, a logged-in user whose access satisfies a non-empty
            // map gets hidePaywall.
            if (paywallMap != null && paywallMap.size() > 0 && !paywallAdapter.isErrorState()) {
                if (ServiceFactory.getUserService().isLoggedIn()) {
                    if (ServiceFactory.getUserService().hasUserAccess(paywallMap)) {
                        hidePaywall();
                    } else {
                        showPaywall();
                    }
                } else {
                    showPaywall();
                }
            } else {
                hidePaywall();
            }
        }
    }

    /**
     * The adapter is told the paywall opened on every call, even when it is already visible and no
     * animation starts.
     */
    void showPaywall() {
        if (paywallAdapter != null) {
            paywallAdapter.onPaywallOpened();
        }

        if (paywallWebView.getVisibility() != VISIBLE) {
            // Slides the layout from its current offset back to 0. The web view becomes visible at
            // animation start, so it can be seen while sliding in.
            openClosePaywallAnim = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, getTranslationY(), 0);
            openClosePaywallAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                    paywallWebView.setVisibility(VISIBLE);
                }
            });
            openClosePaywallAnim.setDuration(500);
            openClosePaywallAnim.setInterpolator(new QuintIn());
            openClosePaywallAnim.start();
        }
    }

    void hidePaywall() {
        if (paywallAdapter != null) {
            paywallAdapter.onPaywallClosed();
        }

        if (paywallWebView.getVisibility() == VISIBLE) {
            // Slides the layout down by the web view's height to move it out of view. The web view
            // is hidden only when the slide ends, so its visibility stays VISIBLE until then.
            openClosePaywallAnim = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, getTranslationY(), getWebViewHeight());
            openClosePaywallAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    paywallWebView.setVisibility(INVISIBLE);
                }
            });
            openClosePaywallAnim.setDuration(500);
            openClosePaywallAnim.setInterpolator(new QuintInOut());
            openClosePaywallAnim.start();
        }
        // Runs on every hide, so a keyboard opened in the page's form does not stay up.
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(paywallWebView.getWindowToken(), 0);
    }

    public void notifyOnOpenClosedBrowser(final String html, final String url) {
        if (paywallAdapter != null) {
            paywallAdapter.onOpenClosedBrowser(html, url);
        }
    }

    public void notifyOnOpenExternalBrowser(final String url) {
        if (paywallAdapter != null) {
            paywallAdapter.onOpenExternalBrowser(url);
        }
    }

    /**
     * Returned as float because hidePaywall uses it as the translation target.
     */
    public float getWebViewHeight() {
        return paywallWebView.getHeight();
    }

    /**
     * The host side supplies the article's access map and error flag used by updatePaywall. It is
     * also told when the paywall opens or closes, and asked to open URLs in an in-app or external
     * browser.
     */
    public interface PaywallAdapter {
        Map<String, List<String>> getArticleAccessRequirements();
        boolean isErrorState();
        void onPaywallOpened();
        void onPaywallClosed();
        void onOpenClosedBrowser(String html, String baseuri);
        void onOpenExternalBrowser(String url);
    }

}
