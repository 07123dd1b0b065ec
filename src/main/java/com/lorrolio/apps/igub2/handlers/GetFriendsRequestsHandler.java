/*
 * Parses a pending-friend-requests response with SAX into an ArrayList of UserFriendRequest. The
 * users tag creates the list and each user tag creates a record. The record's child end tags fill
 * id, request_id, requested_at, alias and avatar, and the user end tag appends it. getError,
 * getMessage and getTimeout report the result_id, result_text and timeout values.
 */
package com.lorrolio.apps.igub2.handlers;

import com.lorrolio.apps.igub2.objects.UserFriendRequest;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetFriendsRequestsHandler extends DefaultHandler {

	private String message;
	private String timeout;
	/**
	 * Stays null when the response has no users element.
	 */
	private ArrayList<UserFriendRequest> friends;
	private UserFriendRequest friend;
	
	 
	StringBuffer buffer = null;
	Boolean buffering = false;
	
	private StringBuilder content = new StringBuilder(); 
	private boolean error = false;
	
	public ArrayList<UserFriendRequest> getData() {
		return friends;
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
			friends = new ArrayList<UserFriendRequest>();
		} else if (localName.equalsIgnoreCase("user") ) {
			friend = new UserFriendRequest();
		}
	}

	/**
	 * This gets called every time an end tag is found
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equalsIgnoreCase("result_id")){
			// Example: " 0 " trims to "0" and sets error; any other value clears it.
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
			friend.id = content.toString().trim();
		} else if (localName.equalsIgnoreCase("request_id")) {
			friend.request_id = content.toString().trim();
		} else if (localName.equalsIgnoreCase("requested_at")) {
			friend.requested_at = content.toString().trim();
		} else if (localName.equalsIgnoreCase("alias")) {
			friend.alias = content.toString().trim();
		} else if (localName.equalsIgnoreCase("avatar")) {
			friend.avatar = content.toString().trim();
		}
		else if (localName.equalsIgnoreCase("user") ) {
			// Appends the object the user start tag created. Each user gets a new instance, so the
			// list entries are distinct.
			friends.add(friend);
			//end user
		}
	
		// Emptied after each closing tag so the next element starts with no text.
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
