package com.calnoria.services.interfaces;

import com.calnoria.services.model.config.Configuration;

/**
 * Hooks that the app implements to plug customer-specific endpoints, crash reporting, user
 * services and statistics services into the SDK.
 */
public interface CustomApplication {

	/**
	 * Receives the loaded Configuration, the same object later passed to the register methods.
	 */
	void onConfigurationLoaded(Configuration response);

	/**
	 * Return your customer specific config endpoint.
	 * @return customer specific config endpoint
	 */
	String getCustomerConfigEndpoint();

	/**
	 * Use this method to initialize the crash manager with your crash endpoint.
	 */
	void initializeCrashManager();

	/**
	 * Use this method to register customer specific user services. Look at the {@link UserServiceImpl} on how to
	 * register user services.
	 * @param configuration configuration of the publication
	 * @param userService user service provided by the sdk
	 */
	void registerUserServiceModules(Configuration configuration, UserService userService);

	/**
	 * Use this method to register customer specific statistics services. Just implement the provided interface and
	 * register them in this method.
	 * @param configuration configuration of the publication
	 * @param statisticsService statistics service provided by the sdk
	 */
	void registerStatisticsServiceModules(Configuration configuration, StatisticsService statisticsService);
}
