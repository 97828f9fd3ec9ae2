package com.calnoria.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.interfaces.CustomApplication;
import com.calnoria.services.model.config.Configuration;

import rx.schedulers.Schedulers;

/**
 * The app's base Application: it hands itself to the ServiceFactory and starts the crash manager
 * on creation. Once the splash has loaded a configuration, the cache purge monitor starts and the
 * app's launch, active and inactive events reach statistics. The app counts as running only once
 * the main screen is created, past the forced-update check.
 */
public abstract class CoreApplication extends Application implements CustomApplication {

	/**
	 * Null until onCreate has run.
	 */
	private static Context appContext;
	private static boolean appRunning;

	private int startedActivities = 0;
	private boolean configurationLoaded;

	public static boolean isAppRunning() {
		return appRunning;
	}

	public static Context getAppContext() {
		return appContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		appRunning = false;
		ServiceFactory.updateApplication(this);
		initializeCrashManager();
		registerActivityLifecycleCallbacks(new VisibilityCallbacks());
	}

	@Override
	public void onConfigurationLoaded(Configuration configuration) {
		// Repeat calls are ignored, so the purge monitor and the launch event happen once per
		// process.
		if (configurationLoaded) {
			return;
		}
		configurationLoaded = true;
		ServiceFactory.getCachePurgeService().createMonitorAndCleanupCacheObservable(this)
				.subscribeOn(Schedulers.io())
				.subscribe(purged -> Log.d("CoreApplication", "Cache checked, purged: " + purged),
						error -> Log.e("CoreApplication", "Cache purge failed", error));
		ServiceFactory.getStatisticsService().appDidLaunch();
		// The first activation is reported here because onActivityStarted reports nothing until
		// the configuration is loaded.
		ServiceFactory.getStatisticsService().appDidBecomeActive();
	}

	/**
	 * The app becomes active when its first activity starts and inactive when its last one stops.
	 */
	private class VisibilityCallbacks implements ActivityLifecycleCallbacks {

		@Override
		public void onActivityStarted(Activity activity) {
			// The post-increment compares the old count, so only the step from 0 to 1 reports.
			if (startedActivities++ == 0 && configurationLoaded) {
				ServiceFactory.getStatisticsService().appDidBecomeActive();
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			// The pre-decrement compares the new count, so only the step from 1 to 0 reports.
			if (--startedActivities == 0 && configurationLoaded) {
				ServiceFactory.getStatisticsService().appDidBecomeInactive();
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			// With |= the flag stays true once a MainActivity is created, even after that activity
			// is destroyed.
			appRunning |= activity instanceof MainActivity;
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
