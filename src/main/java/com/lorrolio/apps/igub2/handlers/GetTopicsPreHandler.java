package com.lorrolio.apps.igub2.handlers;

/**
 * Parses a topics preview response, which has the same layout as the topics list.
 */
public class GetTopicsPreHandler extends GetTopicsHandler {
}
