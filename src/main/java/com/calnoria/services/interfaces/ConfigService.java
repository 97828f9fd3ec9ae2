/*
 * Defines configuration access: getConfiguration emits a ConfigurationResponse through an rx
 * Observable, while the two cache methods answer synchronously.
 */
package com.calnoria.services.interfaces;

import com.calnoria.services.implementations.responses.ConfigurationResponse;
import com.calnoria.services.model.config.Configuration;

import rx.Observable;

public interface ConfigService {

	Observable<ConfigurationResponse> getConfiguration();

	boolean hasCachedConfiguration();

	Configuration getCachedConfiguration();

	/**
	 * Sets the configuration endpoint.
	 * @param configEndpoint configuration endpoint
	 */
	void setConfigEndpoint(String configEndpoint);
}
