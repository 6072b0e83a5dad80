/*
 * Logs in by fetching the configured login page, reading its hidden authenticity_token and
 * _pickaxe inputs, and posting them with the username and password as a URL-encoded form. Logout
 * is a single GET. All requests go through the client of one HttpPool, so that client's default
 * cookie handling carries cookies set by the GET into the POST and into a later logout. Failures
 * are logged and rethrown: LoginAuthenticationException unchanged, anything else wrapped in
 * RuntimeException.
 */
package com.belnonex.login.authentication;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.belnonex.login.authentication.exception.LoginAuthenticationException;
import com.belnonex.login.authentication.util.ConfigurationManager;
import com.belnonex.login.authentication.util.LoginAuthenticationMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class HttpAccess {

	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory llFactory = new LocLoggerFactory(messageConveyor);
	private static LocLogger logger = llFactory.getLocLogger(HttpAccess.class);
	/**
	 * Each HttpAccess builds its own pool unless setHttpPool replaces it, and the same client
	 * serves both login and logout.
	 */
	private HttpPool httpPool = new HttpPool();

	public String doLogin(Credential credential) {

		logger.info(LoginAuthenticationMessages.START, "doLogin()");

		HttpResponse newResponse = null;
		CloseableHttpResponse response = null;

		try {
			String loginUrl = ConfigurationManager.getURL();

			logger.debug("Sending 'GET' request to URL : " + loginUrl);

			HttpGet getRequest = new HttpGet(loginUrl);
			response = httpPool.getHttpClient().execute(getRequest);
			newResponse = new HttpResponse(response);

			// The token and pickaxe read from the GET page must be sent back with the POST. If
			// either input is missing, the parser yields an empty string and the POST still goes
			// out with that field empty.
			String token = getAuthenticityToken(newResponse.getBody());
			String pickaxe = getPickAxe(newResponse.getBody());

			String sessionUrl = ConfigurationManager.getLoginURL();

			logger.debug("Sending 'POST' request to URL : " + sessionUrl);

			HttpPost postRequest = new HttpPost(sessionUrl);

			List<NameValuePair> paramList = new ArrayList<>();
			paramList.add(new BasicNameValuePair("end_user[username]", credential.getUsername()));
			paramList.add(new BasicNameValuePair("end_user[password]", credential.getPassword()));
			paramList.add(new BasicNameValuePair("_pickaxe", pickaxe));
			paramList.add(new BasicNameValuePair("authenticity_token", token));

			// The pairs are sent as an application/x-www-form-urlencoded body.
			postRequest.setEntity(new UrlEncodedFormEntity(paramList));
			response = httpPool.getHttpClient().execute(postRequest);

			// The client's redirect strategy has already followed redirects by this point, so a
			// 302 after the post is judged by the status of the page it leads to.
			verifyResponseCode(response);

			// The body of the post-login page is what LoginAuthentication searches for its
			// sign-out link.
			newResponse = new HttpResponse(response);

		} catch (LoginAuthenticationException e) {
			logger.error(LoginAuthenticationMessages.ERROR, e);
			throw e;

		} catch (Exception e) {
			logger.error(LoginAuthenticationMessages.ERROR, e);
			throw new RuntimeException(e);

		} finally {
			close(response);
		}

		logger.info(LoginAuthenticationMessages.END, "doLogin()");
		// newResponse is non-null here, because any failure before it was set has already thrown.
		return newResponse.getBody();
	}

	public void doLogout() {

		logger.info(LoginAuthenticationMessages.START, "doLogout()");

		CloseableHttpResponse response = null;

		try {
			String logoutUrl = ConfigurationManager.getLogoutURL();

			logger.debug("Sending 'GET' request to URL : " + logoutUrl);

			HttpGet getRequest = new HttpGet(logoutUrl);
			// The logout response is only executed and closed; its status and body are not
			// checked.
			response = httpPool.getHttpClient().execute(getRequest);

		} catch (LoginAuthenticationException e) {
			logger.error(LoginAuthenticationMessages.ERROR, e);
			throw e;

		} catch (Exception e) {
			logger.error(LoginAuthenticationMessages.ERROR, e);
			throw new RuntimeException(e);

		} finally {
			close(response);
		}

		logger.info(LoginAuthenticationMessages.END, "doLogout()");
	}

	/**
	 * Maps failure statuses to message keys: 404, 401 and 403 each have their own key. Any other
	 * non-200 status goes to ERR005 with its code and reason, so a 500 is reported as "500
	 * Internal Server Error". A 200 returns normally.
	 */
	private void verifyResponseCode(org.apache.http.HttpResponse response) {

		int responseCode = response.getStatusLine().getStatusCode();

		if (responseCode == HttpStatus.SC_NOT_FOUND) {
			throw new LoginAuthenticationException(LoginAuthenticationMessages.ERR003);

		} else if (responseCode == HttpStatus.SC_UNAUTHORIZED) {
			throw new LoginAuthenticationException(LoginAuthenticationMessages.ERR004);

		} else if (responseCode == HttpStatus.SC_FORBIDDEN) {
			throw new LoginAuthenticationException(LoginAuthenticationMessages.ERR008);

		} else if (responseCode != HttpStatus.SC_OK) {
			String requestResponse = response.getStatusLine().getStatusCode() + " "
					+ response.getStatusLine().getReasonPhrase();
			throw new LoginAuthenticationException(LoginAuthenticationMessages.ERR005, requestResponse);
		}
	}

	/**
	 * An IOException from closing is rethrown as LoginAuthenticationException. Because this runs
	 * from finally blocks, that exception replaces any exception already propagating.
	 */
	private void close(CloseableHttpResponse response) {
		try {
			if (null != response) {
				response.close();
			}
		} catch (IOException e) {
			throw new LoginAuthenticationException(LoginAuthenticationMessages.ERR000, e);
		}
	}

	public String getAuthenticityToken(String htmlPage) {

		logger.debug("getAuthenticityToken() start");
		final String token = HtmlPageParser.getElementAttributeValueByName(htmlPage, "input", "authenticity_token");
		// Logs only whether a token was found, not the token itself.
		logger.info("token found : [" + !token.isEmpty() + "]");
		logger.debug("getAuthenticityToken() end");
		return token;
	}

	public String getPickAxe(String htmlPage) {

		logger.debug("getPickAxe() start");
		final String pickAxe = HtmlPageParser.getElementAttributeValueByName(htmlPage, "input", "_pickaxe");
		logger.info("pickAxe : [" + pickAxe + "]");
		logger.debug("getPickAxe() end");
		return pickAxe;
	}

	public HttpPool getHttpPool() {
		return httpPool;
	}

	public void setHttpPool(HttpPool httpPool) {
		this.httpPool = httpPool;
	}

}
