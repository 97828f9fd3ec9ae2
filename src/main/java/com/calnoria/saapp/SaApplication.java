package com.calnoria.saapp;

import com.calnoria.core.CoreApplication;
import com.calnoria.plugins.spid.SPiDProvider;
import com.calnoria.services.interfaces.StatisticsService;
import com.calnoria.services.interfaces.UserService;
import com.calnoria.services.model.config.Configuration;
import com.calnoria.stubs.analytics.AnalyticsProvider;
import com.schibsted.android.sdk.configuration.SPiDConfiguration;

import java.util.Map;

import net.hockeyapp.android.CrashManager;

/**
 * The app's Application: the customer's config endpoint, crash reporting, the SPiD sign-in
 * provider and the statistics provider.
 */
public class SaApplication extends CoreApplication {

	/** The id PaywallWebClient logs in with; authentication and access share it. */
	public static final String SPID_PROVIDER_ID = "spid";
	public static final String ANALYTICS_PROVIDER_ID = "analytics";

	@Override
	public String getCustomerConfigEndpoint() {
		return getString(R.string.config_endpoint);
	}

	@Override
	public void initializeCrashManager() {
		CrashManager.register(this, getString(R.string.hockeyapp_app_id), null);
	}

	/**
	 * The SPiD client's id and server come with the plugin's settings in the configuration.
	 */
	@Override
	public void registerUserServiceModules(Configuration configuration, UserService userService) {
		// The configuration must hold this plugin. Its client_id and server_url entries are read
		// as strings.
		Map<String, ?> plugin = configuration.getPlugin(SPID_PROVIDER_ID);
		SPiDConfiguration spidConfiguration = new SPiDConfiguration((String) plugin.get("client_id"),
				(String) plugin.get("server_url"));
		// One provider object fills both roles under the same id, and it gets the whole plugin
		// map.
		SPiDProvider provider = new SPiDProvider(this, spidConfiguration, plugin);
		userService.addAuthenticationProvider(SPID_PROVIDER_ID, provider);
		userService.addAccessProvider(SPID_PROVIDER_ID, provider);
	}

	@Override
	public void registerStatisticsServiceModules(Configuration configuration, StatisticsService statisticsService) {
		// A new provider is made each time the statistics modules are registered.
		statisticsService.addStatisticsProvider(ANALYTICS_PROVIDER_ID, new AnalyticsProvider());
	}
}
