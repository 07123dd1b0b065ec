package com.lorrolio.apps.igub2.handlers;

/**
 * Parses the answer to a avatar change: the same envelope as an alias change, so getData() is
 * true when result_id is "1".
 */
public class SetAvatarHandler extends SetAliasHandler {
}
