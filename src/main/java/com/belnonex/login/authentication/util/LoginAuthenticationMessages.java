package com.belnonex.login.authentication.util;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * Message keys of the library, whose texts stand in login_authentication_messages_en.properties.
 */
@BaseName("login_authentication_messages")
@LocaleData({ @Locale("en") })
public enum LoginAuthenticationMessages {
	// Constants are looked up by name in the bundle, so renaming one needs the same key there.
	START, END, ERROR, ERR000, ERR001, ERR003, ERR004, ERR005, ERR008
}
