/*
 * Carries a loaded Configuration together with its hash and a flag telling whether it was read
 * from local storage instead of fetched.
 */
package com.calnoria.services.implementations.responses;

import com.calnoria.services.model.config.Configuration;

/**
 * Wrapper class for the Config that adds more information to it.
 */
public class ConfigurationResponse {
	private final Configuration configuration;

	private final String hash;

	private final boolean fromLocal;

	/**
	 * Stores all three values as given, with no null check; there is no separate failure form as
	 * ArticleResponse has.
	 */
	public ConfigurationResponse(
		Configuration configuration,
		String hash,
		boolean fromLocal
	) {
		this.configuration = configuration;
		this.hash = hash;
		this.fromLocal = fromLocal;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public boolean isFromLocal() {
		return fromLocal;
	}

	public String getHash() {
		return hash;
	}
}
