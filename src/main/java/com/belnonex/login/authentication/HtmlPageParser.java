/*
 * Static helpers that parse an HTML string with jsoup and pull a value or text from elements of
 * one tag whose name or id matches a given value, ignoring case. Every helper reparses the whole
 * page, searches only the body, and returns an empty string when nothing matches. HttpAccess uses
 * the name-to-value lookup to read hidden inputs from the login page.
 */
package com.belnonex.login.authentication;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * HTML element parser using jsoup library
 */
public class HtmlPageParser {

	/**
	 * The private constructor leaves only the static helpers usable.
	 */
	private HtmlPageParser() {}

	/**
	 * Returns the value attribute of the first matching element. jsoup's attr gives an empty
	 * string for an absent attribute, so the result can be empty even when an element matched.
	 */
	public static String getElementAttributeValueByName(String htmlPage, String elementTag, String attributeNameValue) {
		
		String attributeValue = "";
		Document doc = Jsoup.parse(htmlPage);
		Element content = doc.body();
		Elements inputs = content.getElementsByTag(elementTag);

		for (Element input : inputs) {
			String inputAttrName = input.attr("name");

			// The comparison ignores case, so searching for "authenticity_token" also matches
			// name="Authenticity_Token". The break keeps only the first match.
			if (inputAttrName.equalsIgnoreCase(attributeNameValue)) {
				attributeValue = input.attr("value");
				break;
			}
		}
		return attributeValue;
	}

	public static String getElementTextByAttrName(String htmlPage, String elementTag, String attributeNameValue) {
		
		String elementText = "";
		Document doc = Jsoup.parse(htmlPage);
		Element content = doc.body();
		Elements inputs = content.getElementsByTag(elementTag);

		for (Element input : inputs) {
			String inputAttrName = input.attr("name");
			if (inputAttrName.equalsIgnoreCase(attributeNameValue)) {
				elementText = input.text();
				break;
			}
		}
		return elementText;
	}

	public static String getElementTextByAttrId(String htmlPage, String elementTag, String attributeIdValue) {
		
		String elementText = "";
		Document doc = Jsoup.parse(htmlPage);
		Element content = doc.body();
		Elements inputs = content.getElementsByTag(elementTag);

		for (Element input : inputs) {
			String inputAttrId = input.attr("id");
			if (inputAttrId.equalsIgnoreCase(attributeIdValue)) {
				elementText = input.text();
				break;
			}
		}
		return elementText;
	}

	/**
	 * Unlike the single-match helpers, this collects every match and appends a line separator
	 * after each. Two matches with texts "a" and "b" yield "a", separator, "b", separator, and no
	 * match yields "".
	 */
	public static String getAllSameElementTextByAttrId(String htmlPage, String elementTag, String attributeIdValue) {
		
		String elementText = "";
		Document doc = Jsoup.parse(htmlPage);
		Element content = doc.body();
		Elements inputs = content.getElementsByTag(elementTag);

		for (Element input : inputs) {
			String inputAttrId = input.attr("id");
			if (inputAttrId.equalsIgnoreCase(attributeIdValue)) {
				elementText += input.text();
				elementText += System.lineSeparator();
			}
		}
		return elementText;
	}

	/**
	 * Returns the text of the first child element of the first parent element
	 * (of the given tag) whose id matches the given value.
	 */
	public static String getNextChildElementTextByAttrId(String htmlPage, String parentElementTag,
			String attributeIdValue) {

		String elementText = "";
		Document doc = Jsoup.parse(htmlPage);
		Element content = doc.body();
		Elements inputs = content.getElementsByTag(parentElementTag);

		for (Element input : inputs) {
			String inputAttrId = input.attr("id");
			if (inputAttrId.equalsIgnoreCase(attributeIdValue)) {
				// child(0) takes the first element child of the matched parent, not its first text
				// node.
				Element childElement = input.child(0);
				elementText = childElement.text();
				break;
			}
		}
		return elementText;
	}
}
