/*
 * Serves the app's services and storages as lazily created, process-wide instances held in static
 * fields. Each getter builds its object on first call and returns the same one until clear() drops
 * it. updateApplication must run first, because most constructors get their Context through
 * getApplicationContext, which throws when no application is set. ConfigServiceImpl,
 * UserServiceImpl, StatisticsServiceImpl and DeviceInfo receive the stored Application directly
 * instead, so they are built even when it is null. clear() empties the favourite and offline
 * storages and resets every cached instance but keeps the application, so later getters rebuild
 * against it.
 */
package com.calnoria.services.factories;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.android.volley.Network;
import com.calnoria.services.implementations.ArticleServiceImpl;
import com.calnoria.services.implementations.CachePurgeServiceImpl;
import com.calnoria.services.implementations.ConfigServiceImpl;
import com.calnoria.services.implementations.FavoriteServiceImpl;
import com.calnoria.services.implementations.HomeScreenServiceImpl;
import com.calnoria.services.implementations.ImageServiceImpl;
import com.calnoria.services.implementations.IssueServiceImpl;
import com.calnoria.services.implementations.OfflineServiceImpl;
import com.calnoria.services.implementations.PublicationServiceImpl;
import com.calnoria.services.implementations.PushServiceImpl;
import com.calnoria.services.implementations.ResourceServiceImpl;
import com.calnoria.services.implementations.StatisticsServiceImpl;
import com.calnoria.services.implementations.UserServiceImpl;
import com.calnoria.services.interfaces.ArticleService;
import com.calnoria.services.interfaces.CachePurgeService;
import com.calnoria.services.interfaces.ConfigService;
import com.calnoria.services.interfaces.CustomApplication;
import com.calnoria.services.interfaces.FavoriteService;
import com.calnoria.services.interfaces.HomeScreenService;
import com.calnoria.services.interfaces.ImageService;
import com.calnoria.services.interfaces.IssueService;
import com.calnoria.services.interfaces.OfflineService;
import com.calnoria.services.interfaces.PublicationService;
import com.calnoria.services.interfaces.PushService;
import com.calnoria.services.interfaces.ResourceService;
import com.calnoria.services.interfaces.StatisticsService;
import com.calnoria.services.interfaces.UserService;
import com.calnoria.services.model.config.Configuration;
import com.calnoria.services.storage.CacheStorage;
import com.calnoria.services.storage.ConfigStorage;
import com.calnoria.services.storage.FavoriteStorage;
import com.calnoria.services.storage.HomescreenStorage;
import com.calnoria.services.storage.ImageStorage;
import com.calnoria.services.storage.IssueStorage;
import com.calnoria.services.storage.OfflineStorage;
import com.calnoria.services.storage.PersistentStorage;
import com.calnoria.services.storage.PublicationStorage;
import com.calnoria.services.utils.DeviceInfo;
import com.calnoria.services.utils.OperationQueue;

/**
 * Factory for services. Access class for UI.
 * 
 */
public class ServiceFactory {

	/**
	 * Set only by updateApplication; clear() leaves it in place, so services can be rebuilt after
	 * a reset.
	 */
	private static Application customApplication = null;

	private static ConfigService configService = null;
	private static PublicationService publicationService = null;
	private static OfflineService offlineService = null;
	private static IssueService issueService = null;
	private static ArticleService articleService = null;
	private static ImageServiceImpl imageService = null;
	private static HomeScreenService homeScreenService = null;
	private static UserService userService = null;
	private static PushService pushService = null;
	private static StatisticsService statisticsService = null;
	private static FavoriteService favouriteService = null;
	private static OperationQueue operationQueue = null;
	private static DeviceInfo deviceInfo = null;

	private static CacheStorage cacheStorage = null;
	private static PersistentStorage persistentStorage = null;
	private static ConfigStorage configStorage = null;
	private static HomescreenStorage homescreenStorage = null;
	private static PublicationStorage publicationStorage = null;
	/**
	 * Two IssueStorage instances exist, one per IssueStorage.TYPE (OFFLINE and TEMP); the two
	 * image storages below pair up the same way with ImageStorage.TYPE.
	 */
	private static IssueStorage issueOfflineStorage = null;
	private static IssueStorage issueTempStorage = null;
	private static ImageStorage imageOfflineStorage = null;
	private static ImageStorage imageTempStorage = null;
	private static FavoriteStorage favouriteStorage = null;
	private static OfflineStorage offlineStorage = null;

	/**
	 * Held as implementation types, while their getters return them as the service interfaces.
	 */
	private static ResourceServiceImpl resourceService = null;
	private static CachePurgeServiceImpl cachePurgeService = null;

	/* Sets the application used as context by the services */
	public static void updateApplication(Application customApplication) {
		// Stored before the check, so a plain Application is still used as context; the mismatch
		// below is only logged.
		ServiceFactory.customApplication = customApplication;
		if (!(customApplication instanceof CustomApplication)) {
			Log.e("ServiceFactory", "Application does not extend CustomApplication, this should only happen in test");
		}
	}

	private static Context getApplicationContext() {
		// Both the application and its context must be non-null. Otherwise every context-based
		// getter fails here before constructing anything, which leaves its field null so a later
		// call retries.
		if (customApplication != null && customApplication.getApplicationContext() != null) {
			return customApplication.getApplicationContext();
		} else {
			throw new RuntimeException("Context not set in ServiceFactory");
		}
	}

	public static ConfigService getConfigService() {
		if (configService == null) {
			// Passes the raw application, which is null if updateApplication was never called;
			// nothing throws at this point.
			configService = new ConfigServiceImpl(customApplication);
		}
		return configService;
	}

	/**
	 * Replaces the cached config service, for example with a substitute. clear() discards it
	 * again, and the next getConfigService then builds a ConfigServiceImpl.
	 */
	public static void setConfigService(ConfigService configService) {
		ServiceFactory.configService = configService;
	}

	public static PublicationService getPublicationService() {
		if (publicationService == null) {
			publicationService = new PublicationServiceImpl();
		}
		return publicationService;
	}

	public static OfflineService getOfflineService() {
		if (offlineService == null) {
			offlineService = new OfflineServiceImpl(getApplicationContext());
		}
		return offlineService;
	}

	public static IssueService getIssueService() {
		if (issueService == null) {
			issueService = new IssueServiceImpl();
		}
		return issueService;
	}

	public static ArticleService getArticleService() {
		if (articleService == null) {
			articleService = new ArticleServiceImpl();
		}
		return articleService;
	}

	public static ResourceService getResourceService() {
		if (resourceService == null) {
			resourceService = new ResourceServiceImpl(getApplicationContext());
		}
		return resourceService;
	}

	public static ImageService getImageService() {
		if (imageService == null) {
			imageService = new ImageServiceImpl(getApplicationContext());
		}
		return imageService;
	}

	public static HomeScreenService getHomeScreenService() {
		if (homeScreenService == null) {
			homeScreenService = new HomeScreenServiceImpl();
		}
		return homeScreenService;
	}

	public static UserService getUserService() {
		// Get the configuration for the user service.
		Configuration configuration = getConfigService().getCachedConfiguration();

		if (userService == null) {
			userService = new UserServiceImpl(configuration, customApplication);
		}
		return userService;
	}

	public static PushService getPushService() {
		if (pushService == null) {
			pushService = new PushServiceImpl();
		}
		return pushService;
	}

	public static StatisticsService getStatisticsService() {
		// Get the configuration for the statistics service.
		Configuration configuration = getConfigService().getCachedConfiguration();

		if (statisticsService == null) {
			statisticsService = new StatisticsServiceImpl(configuration, customApplication);
		}
		return statisticsService;
	}

	public static FavoriteService getFavouriteService() {
		if (favouriteService == null) {
			favouriteService = new FavoriteServiceImpl(getApplicationContext());
		}
		return favouriteService;
	}

	public static OperationQueue getOperationQueue() {
		if (operationQueue == null) {
			// Built with a null Network; the overload below is the only path that supplies one.
			operationQueue = new OperationQueue(getApplicationContext(), null);
		}
		return operationQueue;
	}

	public static OperationQueue getOperationQueue(Network network) {
		// Always builds a new queue and overwrites the cached one, so later calls to
		// getOperationQueue() return this network-bound queue instead of creating a default one.
		operationQueue = new OperationQueue(getApplicationContext(), network);
		return operationQueue;
	}

	public static DeviceInfo getDeviceInfo() {
		if (deviceInfo == null) {
			deviceInfo = new DeviceInfo(customApplication);
		}
		return deviceInfo;
	}

	public static CacheStorage getCacheStorage() {
		if (cacheStorage == null) {
			cacheStorage = new CacheStorage(getApplicationContext());
		}
		return cacheStorage;
	}

	public static PersistentStorage getPersistentStorage() {
		if (persistentStorage == null) {
			persistentStorage = new PersistentStorage(getApplicationContext());
		}
		return persistentStorage;
	}

	public static ConfigStorage getConfigStorage() {
		if (configStorage == null) {
			configStorage = new ConfigStorage(getApplicationContext());
		}
		return configStorage;
	}

	public static HomescreenStorage getHomescreenStorage() {
		if (homescreenStorage == null) {
			homescreenStorage = new HomescreenStorage(getApplicationContext());
		}
		return homescreenStorage;
	}

	public static PublicationStorage getPublicationStorage() {
		if (publicationStorage == null) {
			publicationStorage = new PublicationStorage(getApplicationContext());
		}
		return publicationStorage;
	}

	public static IssueStorage getIssueOfflineStorage() {
		if (issueOfflineStorage == null) {
			// Same class as the temp storage; only the TYPE argument keeps the two instances
			// apart.
			issueOfflineStorage = new IssueStorage(getApplicationContext(), IssueStorage.TYPE.OFFLINE);
		}
		return issueOfflineStorage;
	}

	public static IssueStorage getIssueTempStorage() {
		if (issueTempStorage == null) {
			issueTempStorage = new IssueStorage(getApplicationContext(), IssueStorage.TYPE.TEMP);
		}
		return issueTempStorage;
	}

	public static ImageStorage getImageOfflineStorage() {
		if (imageOfflineStorage == null) {
			imageOfflineStorage = new ImageStorage(getApplicationContext(), ImageStorage.TYPE.OFFLINE);
		}
		return imageOfflineStorage;
	}

	public static ImageStorage getImageTempStorage() {
		if (imageTempStorage == null) {
			imageTempStorage = new ImageStorage(getApplicationContext(), ImageStorage.TYPE.TEMP);
		}
		return imageTempStorage;
	}

	/**
	 * Synchronized on ServiceFactory.class, unlike the other getters, so two threads calling it at
	 * once end up sharing a single FavoriteStorage.
	 */
	public static synchronized FavoriteStorage getFavouriteStorage() {
		if (favouriteStorage == null) {
			favouriteStorage = new FavoriteStorage(getApplicationContext());
		}
		return favouriteStorage;
	}

	public static OfflineStorage getOfflineStorage() {
		if (offlineStorage == null) {
			offlineStorage = new OfflineStorage(getApplicationContext());
		}
		return offlineStorage;
	}

	public static CachePurgeService getCachePurgeService() {
		if (cachePurgeService == null) {
			cachePurgeService = new CachePurgeServiceImpl();
		}
		return cachePurgeService;
	}

	public static void clear() {
		// Only these two storages get clear() called before being dropped; every other instance
		// below is simply released and rebuilt on its next use.
		if (favouriteStorage != null) {
			favouriteStorage.clear();
			favouriteStorage = null;
		}

		if (offlineStorage != null) {
			offlineStorage.clear();
			offlineStorage = null;
		}

		// Also discards any service injected through setConfigService.
		configService = null;
		publicationService = null;
		homeScreenService = null;
		favouriteService = null;
		offlineService = null;
		issueService = null;
		articleService = null;
		imageService = null;
		userService = null;
		pushService = null;
		statisticsService = null;
		// Drops the queue whether or not it was built with a Network, so getOperationQueue()
		// afterwards creates one with a null Network.
		operationQueue = null;
		deviceInfo = null;

		cacheStorage = null;
		persistentStorage = null;
		configStorage = null;
		homescreenStorage = null;
		publicationStorage = null;
		issueOfflineStorage = null;
		issueTempStorage = null;
		imageOfflineStorage = null;
		imageTempStorage = null;
		resourceService = null;
		cachePurgeService = null;
	}
}
