/*
 * Parses a ranking response with SAX into an ArrayList of UserClassification. The classifications
 * tag creates the list, and each classification tag creates a record. Child end tags fill the
 * record's fields from trimmed text, and the classification end tag appends it. Result status
 * comes from result_id, result_text and timeout through the getters, and every tag and text chunk
 * is logged at error level.
 */
package com.lorrolio.apps.igub2.handlers;

import android.util.Log;

import com.lorrolio.apps.igub2.objects.UserClassification;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetRankHandler extends DefaultHandler {

	private String message;
	private String timeout;
	/**
	 * Null until a classifications start tag is seen.
	 */
	private ArrayList<UserClassification> ranks;
	private UserClassification rank;
	
	 
	StringBuffer buffer = null;
	Boolean buffering = false;
	
	private StringBuilder content = new StringBuilder(); 
	private boolean error = false;
	
	public ArrayList<UserClassification> getData() {
		return ranks;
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
		
		Log.e("startElement", localName);

		if (localName.equalsIgnoreCase("classifications") ) {
			ranks = new ArrayList<UserClassification>();
		} else if (localName.equalsIgnoreCase("classification") ) {
			rank = new UserClassification();
		}
		
	}

	/**
	 * This gets called every time an end tag is found
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		Log.e("endElement", localName);
		
		if (localName.equalsIgnoreCase("result_id")){
			if ( "0".equals(content.toString().trim())){
				error=true;
			} else {
				error=false;
			}
		} else if (localName.equalsIgnoreCase("result_text")) {
			message = content.toString().trim();
		} else if (localName.equalsIgnoreCase("timeout")) {
			timeout = content.toString().trim();
		} else if (localName.equalsIgnoreCase("id")) {
			// Child tags are matched by name alone, so they must sit inside a classification;
			// before the first classification, rank is null.
			rank.id = content.toString().trim();
		} else if (localName.equalsIgnoreCase("alias")) {
			rank.alias = content.toString().trim();
		} else if (localName.equalsIgnoreCase("position")) {
			rank.position = content.toString().trim();
		} else if (localName.equalsIgnoreCase("avatar")) {
			rank.avatar = content.toString().trim();
		} else if (localName.equalsIgnoreCase("average_score")) {
			rank.average_score = content.toString().trim();
		} else if (localName.equalsIgnoreCase("points")) {
			rank.points = content.toString().trim();
		} else if (localName.equalsIgnoreCase("tests")) {
			rank.number_of_tests = content.toString().trim();
		} else if (localName.equalsIgnoreCase("me")) {
			// me and stealth are kept as raw trimmed strings with no conversion.
			rank.me = content.toString().trim();
		} else if (localName.equalsIgnoreCase("stealth")) {
			rank.stealth = content.toString().trim();
		}
		
		else if (localName.equalsIgnoreCase("classification") ) {
			// Adds the completed rank. A new instance is created at the next classification start,
			// so earlier entries are not overwritten.
			ranks.add(rank);
		}
	
		// Cleared after every end tag so sibling values do not run together.
		content.setLength(0);
	}

	/**
	 * This gets called when the inside of a tag is reached
	 */


	@Override
	public void characters(char[] ch, int start, int length) {
		content.append(ch, start, length);
		// Logs the buffer collected so far on each chunk, not just the new text.
		Log.e("characters", content.toString());
	}

}
