package com.belnonex.login.authentication.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Portal addresses from configuration.properties; a system property of the same name overrides
 * each.
 */
public class ConfigurationManager {

	private static final Properties properties = new Properties();

	static {
		// A missing resource gives a null stream, which Properties.load rejects with
		// NullPointerException.
		try (InputStream in = ConfigurationManager.class.getResourceAsStream("/configuration.properties")) {
			properties.load(in);
		} catch (IOException e) {
			// Thrown from the static block, so first use fails with ExceptionInInitializerError.
			throw new UncheckedIOException(e);
		}
	}

	private ConfigurationManager() {}

	private static String get(String key) {
		// Read on every call, so a system property set later still wins; a key set in neither
		// gives null.
		return System.getProperty(key, properties.getProperty(key));
	}

	/**
	 * The login page, fetched for its hidden form fields.
	 */
	public static String getURL() {
		return get("portal.url");
	}

	/**
	 * Where the login form is posted.
	 */
	public static String getLoginURL() {
		return get("portal.login.url");
	}

	public static String getLogoutURL() {
		return get("portal.logout.url");
	}

}
