/*
 * Holds the profile fields an authentication provider reports for a logged-in user; of these, only
 * the full name and the email can be read back.
 */
package com.calnoria.sdk.security.model;

/**
 * A user logged in with an authentication provider.
 */
public class User {
	private String userId;
	private String firstName;
	private String lastName;
	private String fullName;
	private String email;

	public User() {
	}

	public User(String userId, String firstName, String lastName, String fullName, String email) {
		this.userId = userId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.fullName = fullName;
		this.email = email;
	}

	public String getFullName() {
		return fullName;
	}

	public String getEmail() {
		return email;
	}
}
