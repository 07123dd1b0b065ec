package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

public class Answer implements Serializable {

    /**
     * myId is the answer's 1-based position in its question, the same numbering as
     * Question.getCorrectAnswer(). It stays 0 until Question.addAnswer numbers it.
     */
    private String title;
    private int myId = 0;

    public Answer(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getMyId() {
        return myId;
    }

    void setMyId(int myId) {
        this.myId = myId;
    }

    @Override
    public String toString() {
        return "Answer{" +
                "myId=" + myId +
                ", title='" + title + '\'' +
                '}';
    }
}
