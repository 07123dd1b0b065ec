/*
 * Parses a friendship-status response with SAX into one FriendshipStatus whose three flags are
 * stored as ints. startDocument creates the result object and characters collects text. endElement
 * parses the trimmed text of is_friend, is_requested_by_me and is_requested_to_me into those
 * flags. Every start tag, end tag and text chunk is also written to the Android log at error
 * level.
 */
package com.lorrolio.apps.igub2.handlers;

import android.util.Log;

import com.lorrolio.apps.igub2.objects.FriendshipStatus;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetFriendshipStatusHandler extends DefaultHandler {

	private FriendshipStatus friendshipStatus;
	private String message;
	private String timeout;
	private static final String TAG = "GetUserIsFriendHandler";
	
	 
	StringBuffer buffer = null;
	Boolean buffering = false;
	
	private StringBuilder content = new StringBuilder(); 
	private boolean error = false;
	
	public FriendshipStatus getData() {
		return friendshipStatus;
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
		// Created for each document, so each parse yields a new object; getData returns null
		// before any parse starts.
		friendshipStatus = new FriendshipStatus();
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
		
		Log.e(TAG, localName);
	}

	/**
	 * This gets called every time an end tag is found
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		Log.e(TAG, localName);
		// Status here comes from an element named result rather than result_id; the text "0" sets
		// error.
		if (localName.equalsIgnoreCase("result")){
			if ( "0".equals(content.toString().trim())){
				error=true;
			} else {
				error=false;
			}
		} else if (localName.equalsIgnoreCase("result_text")) {
			message = content.toString().trim();
		} else if (localName.equalsIgnoreCase("timeout")) {
			timeout = content.toString().trim();
		} else if (localName.equalsIgnoreCase("is_friend")) {
			// Example: "1" gives 1. Empty or non-numeric text makes Integer.parseInt throw
			// NumberFormatException, which propagates out of endElement.
			friendshipStatus.is_friend = Integer.parseInt(content.toString().trim());
		} else if (localName.equalsIgnoreCase("is_requested_by_me")) {
			friendshipStatus.is_requested_by_me = Integer.parseInt(content.toString().trim());
		} else if (localName.equalsIgnoreCase("is_requested_to_me")) {
			friendshipStatus.is_requested_to_me = Integer.parseInt(content.toString().trim());
		}
	
		content.setLength(0);
	}

	/**
	 * This gets called when the inside of a tag is reached
	 */


	@Override
	public void characters(char[] ch, int start, int length) {
		content.append(ch, start, length);
		// Logs the whole collected buffer, not just the new chunk.
		Log.e(TAG, content.toString());
	}

}
