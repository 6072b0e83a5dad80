/*
 * Checks that the HTML helpers find elements by tag and by a name or id compared without regard to
 * case, search only the body, and give an empty string when nothing matches; HttpAccess reads its
 * two hidden fields through them.
 */
package com.belnonex.login.authentication;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HtmlPageParserTest {

	private static final String PAGE = "<html><head><meta name=\"token\" value=\"in-head\"></head><body>"
			+ "<input type=\"hidden\" name=\"Authenticity_Token\" value=\"t0k\">"
			+ "<input type=\"hidden\" name=\"_pickaxe\" value=\"axe\">"
			+ "<textarea name=\"Comment\">hello</textarea>"
			+ "<p id=\"Note\">one</p><p id=\"note\">two</p>"
			+ "<div id=\"box\"><span>first</span><span>second</span></div></body></html>";

	@Test
	public void helpersMatchBodyElementsIgnoringCase() {
		assertEquals("t0k", HtmlPageParser.getElementAttributeValueByName(PAGE, "input", "authenticity_token"));
		// The meta element sits in the head, so an empty result is expected even though name and
		// tag match.
		assertEquals("", HtmlPageParser.getElementAttributeValueByName(PAGE, "meta", "token"));
		assertEquals("hello", HtmlPageParser.getElementTextByAttrName(PAGE, "textarea", "COMMENT"));
		assertEquals("one", HtmlPageParser.getElementTextByAttrId(PAGE, "p", "NOTE"));
		assertEquals("", HtmlPageParser.getElementTextByAttrId(PAGE, "p", "missing"));
		String sep = System.lineSeparator();
		// Both paragraphs match despite differing case, and each text, the last included, is
		// followed by the line separator.
		assertEquals("one" + sep + "two" + sep, HtmlPageParser.getAllSameElementTextByAttrId(PAGE, "p", "note"));
		assertEquals("first", HtmlPageParser.getNextChildElementTextByAttrId(PAGE, "div", "box"));

		HttpAccess access = new HttpAccess();
		assertEquals("t0k", access.getAuthenticityToken(PAGE));
		assertEquals("axe", access.getPickAxe(PAGE));
	}

}
