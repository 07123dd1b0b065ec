package com.lorrolio.apps.igub2.handlers;

import com.lorrolio.apps.igub2.objects.Answer;
import com.lorrolio.apps.igub2.objects.Question;
import com.lorrolio.apps.igub2.objects.Test;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses one test with its questions and answers: test > questions > question > answers >
 * answer. id, title and created_at appear at several levels, so inQuestion and inAnswer decide
 * which object a tag is written to. Answers are numbered by their order inside the question.
 * A question that comes without result gets it from selected and correct_answer, as
 * Test.checkAnswers does.
 */
public class GetTestHandler extends DefaultHandler {

	private String message;
	private String timeout;
	private Test test;
	private Question question;
	private String answerTitle;
	private boolean inQuestion = false;
	private boolean inAnswer = false;

	private StringBuilder content = new StringBuilder();
	private boolean error = false;

	/**
	 * Null unless a test element appears.
	 */
	public Test getData() {
		return test;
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
		inQuestion = false;
		inAnswer = false;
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
		if (localName.equalsIgnoreCase("test")) {
			test = new Test();
		} else if (localName.equalsIgnoreCase("question")) {
			question = new Question();
			inQuestion = true;
		} else if (localName.equalsIgnoreCase("answer")) {
			answerTitle = "";
			inAnswer = true;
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
		} else if (inAnswer) {
			if (localName.equalsIgnoreCase("title")) {
				answerTitle = v;
			} else if (localName.equalsIgnoreCase("answer")) {
				question.addAnswer(new Answer(answerTitle));
				inAnswer = false;
			}
		} else if (inQuestion) {
			if (localName.equalsIgnoreCase("id")) {
				question.id = v;
			} else if (localName.equalsIgnoreCase("order")) {
				question.order = parseInt(v);
			} else if (localName.equalsIgnoreCase("type")) {
				question.type = v;
			} else if (localName.equalsIgnoreCase("title")) {
				question.title = v;
			} else if (localName.equalsIgnoreCase("image0")) {
				question.image0 = v;
			} else if (localName.equalsIgnoreCase("image1")) {
				question.image1 = v;
			} else if (localName.equalsIgnoreCase("image2")) {
				question.image2 = v;
			} else if (localName.equalsIgnoreCase("image3")) {
				question.image3 = v;
			} else if (localName.equalsIgnoreCase("image4")) {
				question.image4 = v;
			} else if (localName.equalsIgnoreCase("correct_answer")) {
				question.correct_answer = v;
			} else if (localName.equalsIgnoreCase("selected")) {
				question.setSelected(parseInt(v));
			} else if (localName.equalsIgnoreCase("result")) {
				question.result = v;
			} else if (localName.equalsIgnoreCase("justification")) {
				question.justification = v;
			} else if (localName.equalsIgnoreCase("created_at")) {
				question.created_at = v;
			} else if (localName.equalsIgnoreCase("updated_at")) {
				question.updated_at = v;
			} else if (localName.equalsIgnoreCase("question")) {
				if (question.result == null || question.result.isEmpty()) {
					if (question.getSelected() == 0) {
						question.result = "blank";
					} else if (question.getSelected() == question.getCorrectAnswer()) {
						question.result = "correct";
					} else {
						question.result = "wrong";
					}
				}
				test.addQuestion(question);
				inQuestion = false;
			}
		} else if (test != null) {
			GetTestsHandler.setTestField(test, localName, v);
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

}
