package com.belnonex.login.authentication;

import java.io.IOException;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Holds the body of a response, read in full at construction so it stays readable after the
 * response is closed; reading it also hands the pooled connection back.
 */
public class HttpResponse {

	private final String body;

	public HttpResponse(CloseableHttpResponse response) throws IOException {
		// A null entity makes EntityUtils.toString throw IllegalArgumentException; closing the
		// response stays with the caller.
		body = EntityUtils.toString(response.getEntity());
	}

	public String getBody() {
		return body;
	}

}
