package com.calnoria.sdk.statistics.model;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The user an event is reported for: the device identifier, the providers the user is logged in
 * with and the product ids held with each of them.
 */
public class StatUser {
	private String uniqueIdentifier;
	private Set<String> providers;
	/**
	 * Keyed by provider id, with product ids rather than Product objects. Nothing keeps these keys
	 * in step with providers.
	 */
	private Map<String, List<String>> productsByProvider;

	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public void setUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}

	public Set<String> getProviders() {
		return providers;
	}

	/**
	 * Stored as given, not copied.
	 */
	public void setProviders(Set<String> providers) {
		this.providers = providers;
	}

	public Map<String, List<String>> getProductsByProvider() {
		return productsByProvider;
	}

	public void setProductsByProvider(Map<String, List<String>> productsByProvider) {
		this.productsByProvider = productsByProvider;
	}
}
