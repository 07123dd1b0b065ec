package com.lorrolio.apps.igub2.handlers;

import com.lorrolio.apps.igub2.objects.Push;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a notifications response: pushs/push elements into Push objects.
 */
public class GetPushsHandler extends DefaultHandler {

	private String message;
	private String timeout;
	private ArrayList<Push> items;
	private Push item;

	private StringBuilder content = new StringBuilder();
	private boolean error = false;

	public ArrayList<Push> getData() {
		return items;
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
		// getData() stays null unless a pushs element appears.
		if (localName.equalsIgnoreCase("pushs")) {
			items = new ArrayList<Push>();
		} else if (localName.equalsIgnoreCase("push")) {
			item = new Push();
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
			item.id = v;
		} else if (localName.equalsIgnoreCase("title")) {
			item.title = v;
		} else if (localName.equalsIgnoreCase("message")) {
			item.message = v;
		} else if (localName.equalsIgnoreCase("url")) {
			item.url = v;
		} else if (localName.equalsIgnoreCase("created_at")) {
			item.created_at = v;
		} else if (localName.equalsIgnoreCase("push")) {
			items.add(item);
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
