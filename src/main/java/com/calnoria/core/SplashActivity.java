/*
 * Shows the splash layout, fades in its icons and, on every resume, subscribes to the
 * configuration service. A successful response is handed to CoreApplication. The activity then
 * either shows a forced-update dialog, or starts the offline background service and MainActivity
 * and finishes itself. A failure swaps the progress bar for an error panel whose texts depend on
 * the exception type, and whose refresh button repeats the fade and the request. The
 * configSubscription field is shared by the subscriber, which unsubscribes after its first value,
 * and by onPause, which drops a pending request so that onResume can start a fresh one.
 */
package com.calnoria.core;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calnoria.core.common.utils.TabletUtils;
import com.calnoria.core.update.UpdateManager;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.implementations.OfflineBackgroundService;
import com.calnoria.services.implementations.exceptions.NetworkException;
import com.calnoria.services.implementations.exceptions.ServerException;
import com.calnoria.services.implementations.exceptions.ServiceException;
import com.calnoria.services.implementations.exceptions.TimeoutException;
import com.calnoria.services.implementations.responses.ConfigurationResponse;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

/**
 * The SplashActivity shows the application's splash image.
 * It makes a service call to the backend to load the application's configuration data.
 * If loading fails, the SplashActivity will initialize the errorView widget to show the error message to the app user.
 * If loading succeeds, the SplashActivity will start the MainActivity, unless a forced update is required.
 */
public class SplashActivity extends Activity
{
    /**
     * Length of each alpha fade started in fadeInIcons, in milliseconds.
     */
    private static final int FADE_IN_DURATION_MS = 700;
    private View loadingView;
    private View progressBar;
    private View errorView;
    private TextView errorHeaderView;
    private TextView errorDescriptionView;
    private View refreshButton;
    /**
     * Handle of the current configuration request. It is overwritten on each loadConfiguration
     * call and ended in onPause or after the first response.
     */
    private Subscription configSubscription;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Tablets are kept in landscape orientation.
        if (TabletUtils.shouldUseTabletFeatures(this))
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        this.setContentView(R.layout.activity_splash);

        // The views are looked up once here and reused by the subscriber callbacks, the refresh
        // handler and fadeInIcons, so the content view must be set before these lookups.
        errorView = this.findViewById(R.id.error_layout);
        loadingView = this.findViewById(R.id.activity_splash_loadingimage);
        progressBar = this.findViewById(R.id.activity_splash_progress_bar);
        errorHeaderView = (TextView)this.findViewById(R.id.error_layout_header);
        errorDescriptionView = (TextView)this.findViewById(R.id.error_layout_description);
        refreshButton = this.findViewById(R.id.error_layout_refresh_button);

        fadeInIcons();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Loading here rather than in onCreate repeats the request each time the activity returns
        // to the foreground, which pairs with the unsubscribe in onPause.
        loadConfiguration();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    private void loadConfiguration()
    {
        // Each call builds a new observable and replaces configSubscription without keeping the
        // old handle, so the previous request must already have ended through onPause or onNext.
        Observable<ConfigurationResponse> configObservable = ServiceFactory.getConfigService().getConfiguration();
        configSubscription = configObservable.subscribe(this.getConfigSubscriber());
    }

    private Subscriber<ConfigurationResponse> getConfigSubscriber()
    {
        return new Subscriber<ConfigurationResponse>()
        {
            @Override
            public void onCompleted()
            {
                // Ignore: we trust onError() and onNext() to be thorough
            }

            @Override
            public void onError(final Throwable e)
            {
                // View changes are posted with runOnUiThread, so the error panel is updated on the
                // UI thread whichever thread delivers the error.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        errorView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);

                        initErrorView(e);
                    }
                });
            }

            @Override
            public void onNext(final ConfigurationResponse configurationResponse)
            {
                ((CoreApplication)getApplication()).onConfigurationLoaded(configurationResponse.getConfiguration());
                // Check if mandatory update is needed
                if (UpdateManager.shouldShowForceUpdateDialog(SplashActivity.this, configurationResponse.getConfiguration()))
                {
                    // Only the dialog is shown on this path; neither the background service nor
                    // MainActivity is started, so the splash screen stays behind the dialog.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            UpdateManager.showForceUpdateDialog(SplashActivity.this, configurationResponse.getConfiguration());
                        }
                    });
                }
                else
                {
                    // The background service and MainActivity are started only when no forced
                    // update is needed, after the configuration has been passed to the application
                    // object.
                    startOfflineBackgroundService();
                    startMainActivity();
                }
                // One response is all the screen needs, so the subscription is ended after the
                // first value on either path.
                configSubscription.unsubscribe();
            }
        };
    }

    private void startOfflineBackgroundService()
    {
        final Intent startIntent = new Intent(this, OfflineBackgroundService.class);
        startService(startIntent);
    }

    @Override
    protected void onPause()
    {
        // Ending the subscription here stops a response from acting on a paused activity; onResume
        // then issues a new request.
        configSubscription.unsubscribe();
        super.onPause();
    }

    private void initErrorView(final Throwable throwable)
    {
        // Texts are chosen by exception type. Network, timeout and server subtypes each have their
        // own strings, any other ServiceException leaves the header and description unchanged, and
        // a throwable that is not a ServiceException gets the general strings.
        if (throwable instanceof ServiceException)
        {
            ServiceException serviceException = (ServiceException)throwable;

            if (serviceException instanceof NetworkException)
            {
                errorHeaderView.setText(getResources().getString(R.string.error_view_network_main));
                errorDescriptionView.setText(getResources().getString(R.string.error_view_network_sub));
            }
            else if (serviceException instanceof TimeoutException)
            {
                errorHeaderView.setText(getResources().getString(R.string.error_view_timeout_main));
                errorDescriptionView.setText(getResources().getString(R.string.error_view_timeout_sub));
            }
            else if (serviceException instanceof ServerException)
            {
                errorHeaderView.setText(getResources().getString(R.string.error_view_server_main));
                errorDescriptionView.setText(getResources().getString(R.string.error_view_server_sub));
            }
        }
        else
        {
            errorHeaderView.setText(getResources().getString(R.string.error_view_main_general));
            errorDescriptionView.setText(getResources().getString(R.string.error_view_sub_general));
        }

        // The listener is set again each time an error is shown, replacing the previous one, so
        // repeated failures do not stack handlers.
        refreshButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Retrying restores the loading state, replays the fade and starts a new request
                // that goes through the same subscriber path.
                errorView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                fadeInIcons();
                loadConfiguration();
            }
        });
    }

    private void startMainActivity()
    {
        final Intent intent = new Intent(this, MainActivity.class);
        //If the getIntent().getData() == null it is just set to Null, and no harm will be done
        intent.setData(this.getIntent().getData());
        // finish removes the splash from the back stack, and the overridePendingTransition call
        // after it applies the two scale animations to this switch.
        this.startActivity(intent);
        this.finish();
        overridePendingTransition(R.anim.scale_down_from_large_size, R.anim.scale_up_from_reg_size);
    }

    private void fadeInIcons()
    {
        // Each view is animated from fully transparent to opaque over FADE_IN_DURATION_MS.
        ObjectAnimator.ofFloat(loadingView, View.ALPHA, 0.0f, 1.0f).setDuration(FADE_IN_DURATION_MS).start();
        ObjectAnimator.ofFloat(progressBar, View.ALPHA, 0.0f, 1.0f).setDuration(FADE_IN_DURATION_MS).start();
        ObjectAnimator.ofFloat(errorHeaderView, View.ALPHA, 0.0f, 1.0f).setDuration(FADE_IN_DURATION_MS).start();
        ObjectAnimator.ofFloat(refreshButton, View.ALPHA, 0.0f, 1.0f).setDuration(FADE_IN_DURATION_MS).start();
    }
}
