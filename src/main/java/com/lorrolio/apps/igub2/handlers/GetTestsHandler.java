package com.lorrolio.apps.igub2.handlers;

import com.lorrolio.apps.igub2.objects.Test;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the user's test history: tests/test elements into Test objects (no questions).
 */
public class GetTestsHandler extends DefaultHandler {

	private String message;
	private String timeout;
	private ArrayList<Test> tests;
	private Test test;

	private StringBuilder content = new StringBuilder();
	private boolean error = false;

	public ArrayList<Test> getData() {
		return tests;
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

	/**
	 * Writes one test-level element into the test, with the tag names GetFriendHistoricalHandler
	 * uses (module, topic and play_mode carry the titles). Returns false for any other tag.
	 */
	static boolean setTestField(Test test, String tag, String v) {
		if (tag.equalsIgnoreCase("id")) {
			test.id = v;
		} else if (tag.equalsIgnoreCase("created_at")) {
			test.created_at = v;
		} else if (tag.equalsIgnoreCase("grade")) {
			test.grade = v;
		} else if (tag.equalsIgnoreCase("points")) {
			test.points = v;
		} else if (tag.equalsIgnoreCase("corrects")) {
			test.corrects = v;
		} else if (tag.equalsIgnoreCase("wrongs")) {
			test.wrongs = v;
		} else if (tag.equalsIgnoreCase("blanks")) {
			test.blanks = v;
		} else if (tag.equalsIgnoreCase("number_of_questions")) {
			test.number_of_questions = v;
		} else if (tag.equalsIgnoreCase("total_time")) {
			test.total_time = v;
		} else if (tag.equalsIgnoreCase("used_time")) {
			test.used_time = v;
		} else if (tag.equalsIgnoreCase("purged")) {
			test.purged = v;
		} else if (tag.equalsIgnoreCase("enabled")) {
			test.enabled = v;
		} else if (tag.equalsIgnoreCase("module_id")) {
			test.module_id = v;
		} else if (tag.equalsIgnoreCase("module")) {
			test.module_title = v;
		} else if (tag.equalsIgnoreCase("module_image")) {
			test.module_image = v;
		} else if (tag.equalsIgnoreCase("topic_id")) {
			test.topic_id = v;
		} else if (tag.equalsIgnoreCase("topic")) {
			test.topic_title = v;
		} else if (tag.equalsIgnoreCase("topic_description")) {
			test.topic_description = v;
		} else if (tag.equalsIgnoreCase("play_mode_id")) {
			test.playmode_id = v;
		} else if (tag.equalsIgnoreCase("play_mode")) {
			test.playmode_text = v;
		} else if (tag.equalsIgnoreCase("play_mode_icon")) {
			test.playmode_icon = v;
		} else {
			return false;
		}
		return true;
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
		// getData() stays null unless a tests element appears.
		if (localName.equalsIgnoreCase("tests")) {
			tests = new ArrayList<Test>();
		} else if (localName.equalsIgnoreCase("test")) {
			test = new Test();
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
		} else if (localName.equalsIgnoreCase("test")) {
			tests.add(test);
		} else if (test != null) {
			setTestField(test, localName, v);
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
