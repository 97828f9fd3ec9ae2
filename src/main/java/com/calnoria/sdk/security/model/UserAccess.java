package com.calnoria.sdk.security.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The products a user has access to with one access provider; empty when nothing is granted.
 */
public class UserAccess {
	private List<Product> products = new ArrayList<Product>();

	public UserAccess() {
	}

	public List<Product> getProducts() {
		// Returns the list itself, so changes made through it change this access.
		return products;
	}

	public void addProduct(Product product) {
		products.add(product);
	}
}
