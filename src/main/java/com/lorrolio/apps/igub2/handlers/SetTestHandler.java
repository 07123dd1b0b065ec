package com.lorrolio.apps.igub2.handlers;

import com.lorrolio.apps.igub2.objects.Results;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the grading of a sent test: the results element into Results. getData() stays null
 * unless a results element appears.
 */
public class SetTestHandler extends DefaultHandler {

	private String message;
	private String timeout;
	private Results results;

	private StringBuilder content = new StringBuilder();
	private boolean error = false;

	public Results getData() {
		return results;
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
		if (localName.equalsIgnoreCase("results")) {
			results = new Results();
		}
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
		} else if (localName.equalsIgnoreCase("id")) {
			results.id = v;
		} else if (localName.equalsIgnoreCase("grade")) {
			results.grade = v;
		} else if (localName.equalsIgnoreCase("points")) {
			results.points = v;
		} else if (localName.equalsIgnoreCase("corrects")) {
			results.corrects = v;
		} else if (localName.equalsIgnoreCase("wrongs")) {
			results.wrongs = v;
		} else if (localName.equalsIgnoreCase("blanks")) {
			results.blanks = v;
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
