package com.lorrolio.apps.igub2.objects;

import com.lorrolio.apps.igub2.utils.Utils;

import java.util.UUID;

import io.paperdb.Paper;

/**
 * A finished test waiting to be sent. It is kept in the "pending_setTest" book under its own key
 * until it is sent (destroy) or has failed Utils.MAX_INTENTS_SETTEST times.
 */
public class PENDING_SETTEST {

    private static final String BOOK = "pending_setTest";

    private String key;
    private Test test;
    private int intents = 0;

    private PENDING_SETTEST() {
    }

    public PENDING_SETTEST(Test test) {
        this.key = UUID.randomUUID().toString();
        this.test = test;
        Paper.book(BOOK).write(key, this);
    }

    public Test getTest() {
        return test;
    }

    public void destroy() {
        Paper.book(BOOK).delete(key);
    }

    public void incrementIntents() {
        intents++;
        if (intents >= Utils.MAX_INTENTS_SETTEST) {
            destroy();
        } else {
            Paper.book(BOOK).write(key, this);
        }
    }
}
