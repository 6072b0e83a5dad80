package com.belnonex.login.authentication;

/**
 * The username and password checked against the portal's sign-in form.
 */
public class Credential {

	private final String username;
	private final String password;

	/**
	 * Values are kept as given; null and empty strings are not rejected here.
	 */
	public Credential(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

}
