package com.lorrolio.apps.igub2.handlers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the answer to a news view. getData() is the news item's view count, 0 when not sent.
 */
public class AddViewHandler extends DefaultHandler {

	private String message;
	private String timeout;
	private int views = 0;

	private StringBuilder content = new StringBuilder();
	private boolean error = false;

	public int getData() {
		return views;
	}
	public String getMessage() {
		return message;
	}
	public String getTimeout() {
		return timeout;
	}
	public boolean getError() {
		return error;
	}

	@Override
	public void startDocument() throws SAXException {
		content = new StringBuilder();
		error = false;
		views = 0;
	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing to do
	}

	/**
	 * This gets called every time a start tag is found
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
	}

	/**
	 * This gets called every time an end tag is found
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		String v = content.toString().trim();

		// error is true only when result_id is exactly "0".
		if (localName.equalsIgnoreCase("result_id")) {
			error = "0".equals(v);
		} else if (localName.equalsIgnoreCase("result_text")) {
			message = v;
		} else if (localName.equalsIgnoreCase("timeout")) {
			timeout = v;
		} else if (localName.equalsIgnoreCase("views")) {
			views = parseInt(v);
		}

		content.setLength(0);
	}

	/**
	 * This gets called when the inside of a tag is reached
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		content.append(ch, start, length);
	}

	/**
	 * Empty or non-numeric text gives 0 instead of ending the parse.
	 */
	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
