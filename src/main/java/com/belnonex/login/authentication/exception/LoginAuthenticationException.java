package com.belnonex.login.authentication.exception;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.belnonex.login.authentication.util.LoginAuthenticationMessages;

import java.util.Locale;

/**
 * Unchecked failure of the login whose message is the text of its key in the message bundle.
 */
public class LoginAuthenticationException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	/**
	 * The locale is read once, when the class loads, so later changes to the default locale don't
	 * change messages.
	 */
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

	public LoginAuthenticationException(LoginAuthenticationMessages key, Object... args) {
		// The key's text is formatted with args, as for ERR005 with the status line.
		super(messageConveyor.getMessage(key, args));
	}

	public LoginAuthenticationException(LoginAuthenticationMessages key, Throwable cause) {
		super(messageConveyor.getMessage(key), cause);
	}

}
