package com.lorrolio.apps.igub2.handlers;

import com.lorrolio.apps.igub2.objects.Module;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a modules response: modules/module elements into Module objects. Numbers are read
 * leniently (0 when empty); expired_at is in milliseconds.
 */
public class GetModulesHandler extends DefaultHandler {

	private String message;
	private String timeout;
	private ArrayList<Module> items;
	private Module item;

	private StringBuilder content = new StringBuilder();
	private boolean error = false;

	public ArrayList<Module> getData() {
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
		// getData() stays null unless a modules element appears.
		if (localName.equalsIgnoreCase("modules")) {
			items = new ArrayList<Module>();
		} else if (localName.equalsIgnoreCase("module")) {
			item = new Module();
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
			item.id = parseInt(v);
		} else if (localName.equalsIgnoreCase("identifier")) {
			item.identifier = v;
		} else if (localName.equalsIgnoreCase("title")) {
			item.title = v;
		} else if (localName.equalsIgnoreCase("image")) {
			item.image = v;
		} else if (localName.equalsIgnoreCase("content")) {
			item.content = v;
		} else if (localName.equalsIgnoreCase("type")) {
			item.type = parseInt(v);
		} else if (localName.equalsIgnoreCase("enabled")) {
			item.enabled = parseInt(v);
		} else if (localName.equalsIgnoreCase("beta")) {
			item.beta = parseInt(v);
		} else if (localName.equalsIgnoreCase("offer")) {
			item.offer = parseInt(v);
		} else if (localName.equalsIgnoreCase("offer_title")) {
			item.offer_title = v;
		} else if (localName.equalsIgnoreCase("expired_at")) {
			item.expired_at = parseLong(v);
		} else if (localName.equalsIgnoreCase("book")) {
			item.book = parseInt(v);
		} else if (localName.equalsIgnoreCase("audiobook")) {
			item.audiobook = parseInt(v);
		} else if (localName.equalsIgnoreCase("module")) {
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

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

}
