package com.calnoria.sdk.security.model;

/**
 * A product a user can have access to, e.g. a subscription, by its provider-specific id.
 */
public class Product {
	private String id;
	private String title;

	/**
	 * Leaves the id and title null until filled in.
	 */
	public Product() {
	}

	public Product(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
