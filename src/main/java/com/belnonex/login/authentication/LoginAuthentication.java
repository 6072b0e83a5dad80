/*
 * Checks a credential by logging in, looking for a sign-out link in the returned page, then
 * logging out. Any exception along the way makes the check report false.
 */
package com.belnonex.login.authentication;

import com.belnonex.login.authentication.exception.LoginAuthenticationException;
import com.belnonex.login.authentication.util.LoginAuthenticationMessages;

/**
 * <b>This is the main class having initiator to login service</b><br/>
 *
 */
public class LoginAuthentication{

	private HttpAccess httpAccess = new HttpAccess();

	public boolean isValidCredential(Credential credential) {	
		try {			
			login(credential);
			return true;
		}
		catch(Exception e) {			
			e.printStackTrace();
			return false;
		}
	}

	private void login(Credential credential) {

		final String htmlResponse = httpAccess.doLogin(credential);

		// The page is lowercased so markup such as "Sign Out" still matches the all-lowercase
		// search text.
		if (!htmlResponse.toLowerCase().contains("<a href=\"/portal/logout\">sign out</a>")) {

			throw new LoginAuthenticationException(LoginAuthenticationMessages.ERR001);
		}
		else {
	
		// Logout runs only after the link is found. If logout throws, isValidCredential returns
		// false even though login succeeded.
		httpAccess.doLogout();
		}		
	}
	
}
