package com.lorrolio.apps.igub2.handlers;

import com.lorrolio.apps.igub2.objects.Topic;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a topics response: topics/topic elements into Topic objects.
 */
public class GetTopicsHandler extends DefaultHandler {

	private String message;
	private String timeout;
	private ArrayList<Topic> items;
	private Topic item;

	private StringBuilder content = new StringBuilder();
	private boolean error = false;

	public ArrayList<Topic> getData() {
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
		// getData() stays null unless a topics element appears.
		if (localName.equalsIgnoreCase("topics")) {
			items = new ArrayList<Topic>();
		} else if (localName.equalsIgnoreCase("topic")) {
			item = new Topic();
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
		} else if (localName.equalsIgnoreCase("description")) {
			item.description = v;
		} else if (localName.equalsIgnoreCase("new_questions")) {
			item.new_questions = v;
		} else if (localName.equalsIgnoreCase("simulation")) {
			item.simulation = v;
		} else if (localName.equalsIgnoreCase("exam")) {
			item.exam = v;
		} else if (localName.equalsIgnoreCase("topic")) {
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
