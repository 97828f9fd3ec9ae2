/*
 * Pairs the HomeScreens model with its hash and a flag telling whether it was read from local
 * storage.
 */
package com.calnoria.services.implementations.responses;

import com.calnoria.services.model.config.HomeScreens;

public class HomeScreenResponse {
	private final HomeScreens homeScreens;

	private final String hash;

	private final boolean fromLocal;

	/**
	 * Accepts any values, including null, without checking them.
	 */
	public HomeScreenResponse(HomeScreens homeScreens, String hash, boolean fromLocal) {
		this.homeScreens = homeScreens;
		this.hash = hash;
		this.fromLocal = fromLocal;
	}

	public HomeScreens getHomeScreens() {
		return homeScreens;
	}

	public boolean isFromLocal() {
		return fromLocal;
	}

	public String getHash() {
		return hash;
	}
}
