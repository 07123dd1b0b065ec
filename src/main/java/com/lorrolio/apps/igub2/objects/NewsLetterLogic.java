package com.lorrolio.apps.igub2.objects;

import io.paperdb.Paper;

/**
 * Remembers the newsletter dialog: when it was shown and, when the user postpones it, the time
 * before which it should not come back.
 */
public class NewsLetterLogic {

    private static final String BOOK = "newsletter";
    private static final long DELAY = 7L * 24 * 60 * 60 * 1000;

    private static NewsLetterLogic instance;

    private NewsLetterLogic() {
    }

    public static synchronized NewsLetterLogic getInstance() {
        if (instance == null) {
            instance = new NewsLetterLogic();
        }
        return instance;
    }

    public void setShown() {
        Paper.book(BOOK).write("shown_at", System.currentTimeMillis());
    }

    public void renewDelay() {
        Paper.book(BOOK).write("next_at", System.currentTimeMillis() + DELAY);
    }
}
