package com.calnoria.services.interfaces;

import android.content.Context;

import rx.Observable;

/**
 * The cleanup is driven by memory level events, so the Observable may emit more than once over the
 * app's lifetime.
 */
public interface CachePurgeService {
	/**
	 * Creates a rx Observable subscribed to memory level events that will do a cleanup of the given caches in the case
	 * of low memory. The Observable produces a bool value that reflects a successful cleanup operation.
	 *
	 * @param context
	 *            The Android Context
	 * @return A rx Observable that produces true when cleanup was successful, false otherwise
	 */
	Observable<Boolean> createMonitorAndCleanupCacheObservable(Context context);
}
