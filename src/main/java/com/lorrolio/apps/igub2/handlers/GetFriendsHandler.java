/*
 * Parses a friends-list response with SAX into an ArrayList of UserFriend. Each user start tag
 * creates a record, endElement stores each child's trimmed text on it by tag name, and the closing
 * user tag adds the record to the list created at users. The result_id, result_text and timeout
 * values are exposed through the getters once parsing ends.
 */
package com.lorrolio.apps.igub2.handlers;

import com.lorrolio.apps.igub2.objects.UserFriend;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetFriendsHandler extends DefaultHandler {

	private String message;
	private String timeout;
	/**
	 * Null until a users start tag is seen, so getData returns null for a response without one.
	 */
	private ArrayList<UserFriend> userFriends;
	private UserFriend userFriend;
	
	 
	StringBuffer buffer = null;
	Boolean buffering = false;
	
	private StringBuilder content = new StringBuilder(); 
	private boolean error = false;
	
	public ArrayList<UserFriend> getData() {
		return userFriends;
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
		if (localName.equalsIgnoreCase("users") ) {
			userFriends = new ArrayList<UserFriend>();
		} else if (localName.equalsIgnoreCase("user") ) {
			userFriend = new UserFriend();
		}
		
	}

	/**
	 * This gets called every time an end tag is found
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		
		if (localName.equalsIgnoreCase("result_id")){
			// Only the exact text "0" after trimming counts as an error.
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
			userFriend.id = content.toString().trim();
		} else if (localName.equalsIgnoreCase("request_id")) {
			userFriend.request_id = content.toString().trim();
		} else if (localName.equalsIgnoreCase("friendship_at")) {
			userFriend.friendship_at = content.toString().trim();
		} else if (localName.equalsIgnoreCase("last_connected_at")) {
			userFriend.last_connected_at = content.toString().trim();
		} else if (localName.equalsIgnoreCase("alias")) {
			userFriend.alias = content.toString().trim();
		} else if (localName.equalsIgnoreCase("avatar")) {
			userFriend.avatar = content.toString().trim();
		} else if (localName.equalsIgnoreCase("live")) {
			userFriend.live = content.toString().trim();
		}
		else if (localName.equalsIgnoreCase("user") ) {
			userFriends.add(userFriend);
			//end user
		}
	
		// Reset after every end tag so each field reads only its own text.
		content.setLength(0);
	}

	/**
	 * This gets called when the inside of a tag is reached
	 */


	@Override
	public void characters(char[] ch, int start, int length) {
		// Text may arrive in several chunks per element, so the chunks are appended.
		content.append(ch, start, length);
	}

}
