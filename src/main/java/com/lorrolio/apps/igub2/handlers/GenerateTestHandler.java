package com.lorrolio.apps.igub2.handlers;

/**
 * Parses a generated (or repeated) test, which has the same layout as a stored test without the
 * answers given: test > questions > question > answers > answer.
 */
public class GenerateTestHandler extends GetTestHandler {
}
