package com.lorrolio.apps.igub2.handlers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the signed-in user's settings: stealth, mailing_accept, plus and all ("1"/"0"),
 * face_mask and points.
 */
public class GetUserHandler extends DefaultHandler {

	private String message;
	private String timeout;
	private String stealth, mailing_accept, plus, all, face_mask, points;

	private StringBuilder content = new StringBuilder();
	private boolean error = false;

	public String getStealth() {
		return stealth;
	}
	public String getMailing_accept() {
		return mailing_accept;
	}
	public String getPlus() {
		return plus;
	}
	public String getAll() {
		return all;
	}
	public String getFace_mask() {
		return face_mask;
	}
	public String getPoints() {
		return points;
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
		} else if (localName.equalsIgnoreCase("stealth")) {
			stealth = v;
		} else if (localName.equalsIgnoreCase("mailing_accept")) {
			mailing_accept = v;
		} else if (localName.equalsIgnoreCase("plus")) {
			plus = v;
		} else if (localName.equalsIgnoreCase("all")) {
			all = v;
		} else if (localName.equalsIgnoreCase("face_mask")) {
			face_mask = v;
		} else if (localName.equalsIgnoreCase("points")) {
			points = v;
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
