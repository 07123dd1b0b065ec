package com.lorrolio.apps.igub2.handlers;

/**
 * Parses the answer to a mailing mode change: the same envelope as an alias change, so getData() is
 * true when result_id is "1".
 */
public class SetMailingHandler extends SetAliasHandler {
}
