/*
 * Builds and holds one Apache HttpClient whose redirect strategy also follows 301 and 302
 * responses that the default strategy declines. The constructor does the setup once. Callers then
 * share the client through getHttpClient and release it with close.
 */
package com.belnonex.login.authentication;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.belnonex.login.authentication.exception.LoginAuthenticationException;
import com.belnonex.login.authentication.util.LoginAuthenticationMessages;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpRequest;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.RedirectStrategy;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultRedirectStrategy;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class HttpPool {
	
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory llFactory = new LocLoggerFactory(messageConveyor);
	private static LocLogger logger = llFactory.getLocLogger(HttpPool.class);
	private CloseableHttpClient httpClient;
	private PoolingHttpClientConnectionManager cm;
	private RedirectStrategy redirectStrategy;
	private SSLConnectionSocketFactory sslsf;
	private CredentialsProvider credentialProvider;
	private org.apache.http.HttpHost proxy;

	/**
	 * initRedirectStrategy must run first, because initHttpClient hands the redirectStrategy field
	 * to the builder. Reversing the calls would pass null and leave the builder's default strategy
	 * in place.
	 */
	public HttpPool() {
		logger.info(LoginAuthenticationMessages.START, "Constructor()");

		/* Create redirection response strategy */
		initRedirectStrategy();

		/* Initialize http client object */
		initHttpClient();

		logger.info(LoginAuthenticationMessages.END, "Constructor()");
	}

	private void initHttpClient() {
		HttpClientBuilder clientBuilder = HttpClients.custom().setConnectionManager(cm);
		clientBuilder.setRedirectStrategy(redirectStrategy);
		clientBuilder.setSSLSocketFactory(sslsf);

		/* Code for setting up proxy credentials */
		clientBuilder.setDefaultCredentialsProvider(credentialProvider);

		clientBuilder.setProxy(proxy);

		httpClient = clientBuilder.build();
	}

	private void initRedirectStrategy() {
		// DefaultRedirectStrategy declines 301 and 302 for methods other than GET and HEAD. This
		// override follows them anyway, so the login POST follows the server's redirect.
		redirectStrategy = new DefaultRedirectStrategy() {
			@Override
			public boolean isRedirected(HttpRequest request, org.apache.http.HttpResponse response, HttpContext context) {

				boolean isRedirect = false;

				try {
					isRedirect = super.isRedirected(request, response, context);

				} catch (ProtocolException e) {
					// The override cannot throw the parent's checked ProtocolException, so it
					// wraps it in the unchecked LoginAuthenticationException.
					throw new LoginAuthenticationException(LoginAuthenticationMessages.ERR000, e);
				}

				if (!isRedirect) {
					int responseCode = response.getStatusLine().getStatusCode();

					if (responseCode == HttpStatus.SC_MOVED_PERMANENTLY
							|| responseCode == HttpStatus.SC_MOVED_TEMPORARILY) {
						return true;
					}
				}

				return isRedirect;
			}
		};
	}

	public CloseableHttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * After close, the shared client can no longer execute requests for any HttpAccess that uses
	 * this pool.
	 */
	public void close() {

		try {
			httpClient.close();

		} catch (IOException e) {
			throw new LoginAuthenticationException(LoginAuthenticationMessages.ERR000, e);
		}
	}

}
