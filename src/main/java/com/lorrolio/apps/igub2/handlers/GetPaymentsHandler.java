package com.lorrolio.apps.igub2.handlers;

import com.lorrolio.apps.igub2.objects.Payment;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a payments response: payments/payment elements into Payment objects.
 */
public class GetPaymentsHandler extends DefaultHandler {

	private String message;
	private String timeout;
	private ArrayList<Payment> items;
	private Payment item;

	private StringBuilder content = new StringBuilder();
	private boolean error = false;

	public ArrayList<Payment> getData() {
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
		// getData() stays null unless a payments element appears.
		if (localName.equalsIgnoreCase("payments")) {
			items = new ArrayList<Payment>();
		} else if (localName.equalsIgnoreCase("payment")) {
			item = new Payment();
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
		} else if (localName.equalsIgnoreCase("module_title")) {
			item.module_title = v;
		} else if (localName.equalsIgnoreCase("amount")) {
			item.amount = v;
		} else if (localName.equalsIgnoreCase("created_at")) {
			item.created_at = v;
		} else if (localName.equalsIgnoreCase("expired_at")) {
			item.expired_at = v;
		} else if (localName.equalsIgnoreCase("payment")) {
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
