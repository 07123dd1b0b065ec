/*
 * Builds a UserFriendInfo from a SAX parse of a friend-history response. startElement opens new
 * lists and records, characters collects text, and endElement copies the trimmed text into a field
 * chosen by the closing tag and the current section. The two flags inUsers and inTests carry state
 * between these callbacks. They let tags that share a name, such as alias or friendship_at, land
 * on the friend record inside users and on the top-level info elsewhere. Status values come from
 * result_id, result_text and timeout, and are read through the getters after parsing.
 */
package com.lorrolio.apps.igub2.handlers;

import com.lorrolio.apps.igub2.objects.Test;
import com.lorrolio.apps.igub2.objects.UserFriend;
import com.lorrolio.apps.igub2.objects.UserFriendInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetFriendHistoricalHandler extends DefaultHandler {

	private String message;
	private String timeout;
	/**
	 * Created once in the constructor and not replaced by startDocument. If one handler parses a
	 * second document, top-level values from the first stay unless that document overwrites them.
	 */
	private UserFriendInfo userFriendInfo;
	/**
	 * Friend record being filled; replaced at each user start tag and appended to the friends list
	 * at the matching end tag.
	 */
	private UserFriend friend;
	/**
	 * Test record being filled; replaced at each test start tag and appended to the tests list at
	 * the matching end tag.
	 */
	private Test test;
	/**
	 * The users and tests start tags set their own flag and clear the other one. The matching end
	 * tag clears the flag again.
	 */
	private boolean inUsers=false;
	private boolean inTests=false;
	 
	StringBuffer buffer = null;
	Boolean buffering = false;
	
	/**
	 * Text of the current element, gathered across characters calls and emptied after every end
	 * tag.
	 */
	private StringBuilder content = new StringBuilder(); 
	/**
	 * True only when the last result_id read was "0".
	 */
	private boolean error = false;
	
	public UserFriendInfo getData() {
		return userFriendInfo;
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
	
	public GetFriendHistoricalHandler() {
		userFriendInfo = new UserFriendInfo();
	}

	@Override
	public void startDocument() throws SAXException {
		// A fresh buffer keeps text left over from an interrupted earlier parse from being
		// prefixed to the first element.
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
		// Starting users creates a new friends list, so a second users block replaces earlier
		// entries instead of adding to them.
		if (localName.equalsIgnoreCase("users") ) {
			userFriendInfo.friends = new ArrayList<UserFriend>();
			inUsers=true;
			inTests=false;
		} else if (localName.equalsIgnoreCase("user") ) {
			friend = new UserFriend();
		}
	 else if (localName.equalsIgnoreCase("tests") ) {
		userFriendInfo.tests = new ArrayList<Test>();
			inUsers=false;
			inTests=true;
		} else if (localName.equalsIgnoreCase("test") ) {
			test = new Test();
		}
		
		
	}

	/**
	 * This gets called every time an end tag is found
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		if (localName.equalsIgnoreCase("result_id")){
			// Example: <result_id>0</result_id> sets error to true, while "1" or an empty element
			// sets it to false.
			if ( "0".equals(content.toString().trim())){
				error=true;
			} else {
				error=false;
			}
		}else if (localName.equalsIgnoreCase("result_text")) {
			message = content.toString().trim();
		}else if (localName.equalsIgnoreCase("timeout")) {
			timeout = content.toString().trim();
		}else if (localName.equalsIgnoreCase("alias") && !inUsers) {
			userFriendInfo.alias = content.toString().trim();
		}else if (localName.equalsIgnoreCase("avatar") && !inUsers) {
			userFriendInfo.avatar = content.toString().trim();
		}else if (localName.equalsIgnoreCase("average_score") && !inUsers) {
			userFriendInfo.average_score = content.toString().trim();
		}else if (localName.equalsIgnoreCase("points") && !inUsers) {
			userFriendInfo.points = content.toString().trim();
		}else if (localName.equalsIgnoreCase("number_of_tests") && !inUsers) {
			userFriendInfo.number_of_tests = content.toString().trim();
		}else if (localName.equalsIgnoreCase("friendship_at") && !inUsers) {
			userFriendInfo.friendship_at = content.toString().trim();
		}else if (localName.equalsIgnoreCase("last_connected_at") && !inUsers) {
			userFriendInfo.last_connected_at = content.toString().trim();
		}
		//Tests de dentro
		else if (localName.equalsIgnoreCase("created_at") && inTests) {
			test.created_at = content.toString().trim();
		}else if (localName.equalsIgnoreCase("play_mode") && inTests) {
			test.playmode_text = content.toString().trim();
		}else if (localName.equalsIgnoreCase("play_mode_id") && inTests) {
			test.playmode_id = content.toString().trim();
		}else if (localName.equalsIgnoreCase("play_mode_icon") && inTests) {
			test.playmode_icon = content.toString().trim();
		}else if (localName.equalsIgnoreCase("number_of_questions") && inTests) {
			test.number_of_questions = content.toString().trim();
		}else if (localName.equalsIgnoreCase("grade") && inTests) {
			test.grade = content.toString().trim();
		}else if (localName.equalsIgnoreCase("total_time") && inTests) {
			test.total_time = content.toString().trim();
		}else if (localName.equalsIgnoreCase("used_time") && inTests) {
			test.used_time = content.toString().trim();
		}else if (localName.equalsIgnoreCase("topic_id") && inTests) {
			test.topic_id = content.toString().trim();
		}else if (localName.equalsIgnoreCase("topic") && inTests) {
			test.topic_title = content.toString().trim();
		}else if (localName.equalsIgnoreCase("topic_description") && inTests) {
			test.topic_description = content.toString().trim();
		}else if (localName.equalsIgnoreCase("module_id") && inTests) {
			test.module_id = content.toString().trim();
		}else if (localName.equalsIgnoreCase("module") && inTests) {
			test.module_title = content.toString().trim();
		}else if (localName.equalsIgnoreCase("module_image") && inTests) {
			test.module_image = content.toString().trim();
		}else if (localName.equalsIgnoreCase("enabled") && inTests) {
			test.enabled = content.toString().trim();
		}	
		
		else if (localName.equalsIgnoreCase("id") && inUsers) {
			friend.id = content.toString().trim();
		}else if (localName.equalsIgnoreCase("request_id") && inUsers) {
			friend.request_id = content.toString().trim();
		}else if (localName.equalsIgnoreCase("friendship_at") && inUsers) {
			friend.friendship_at = content.toString().trim();
		}else if (localName.equalsIgnoreCase("last_connected_at") && inUsers) {
			friend.last_connected_at = content.toString().trim();
		}else if (localName.equalsIgnoreCase("alias") && inUsers) {
			friend.alias = content.toString().trim();
		}else if (localName.equalsIgnoreCase("avatar") && inUsers) {
			friend.avatar = content.toString().trim();
		}else if (localName.equalsIgnoreCase("live") && inUsers) {
			friend.live = content.toString().trim();
		}else if (localName.equalsIgnoreCase("test") ) {
			userFriendInfo.tests.add(test);
		}else if (localName.equalsIgnoreCase("user") ) {
			userFriendInfo.friends.add(friend);
			//end user
		}else if (localName.equalsIgnoreCase("users") ) {
			inUsers=false;
		}else if (localName.equalsIgnoreCase("tests") ) {
			inTests=false;
		}
	
		// Because the buffer is cleared after each end tag, a parent element holds only the text
		// that follows its last child. Only leaf elements therefore yield useful values.
		content.setLength(0);
	}

	/**
	 * This gets called when the inside of a tag is reached
	 */


	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split one text node over several calls, so chunks are appended rather than
		// assigned.
		content.append(ch, start, length);
	}

}
