package com.lorrolio.apps.igub2.handlers;

import com.lorrolio.apps.igub2.objects.InfoApp;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the app info: each bg element (inside bgs) adds a background image URL to InfoApp.
 */
public class GetAppHandler extends DefaultHandler {

	private String message;
	private String timeout;
	private InfoApp infoApp;

	private StringBuilder content = new StringBuilder();
	private boolean error = false;

	public InfoApp getData() {
		return infoApp;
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
		// A new InfoApp per parse, so getData() is never null.
		infoApp = new InfoApp();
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
		} else if (localName.equalsIgnoreCase("bg")) {
			infoApp.getBgs().add(v);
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
}
