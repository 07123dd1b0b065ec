/*
 * Holds one test: summary values kept as strings, a list of Question objects in the order added, a
 * position index and a millisecond count that callers store and read back. Callers add questions
 * with addQuestion and record a choice on each Question, then call checkAnswers, which writes each
 * question's result and returns all answers joined into one string. toString dumps the summary and
 * every question, one per line, for logging.
 */
package com.lorrolio.apps.igub2.objects;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class Test implements Serializable {

    public boolean nou = true, wantToRepeat = false;

    public static class MODE {
        public static final int NORMAL      = 1;
        public static final int TRAINING    = 2;
        public static final int DEATH       = 3;
        public static final int DIFFICULT   = 4;
        public static final int SIMULACRE   = 5;
        public static final int RECENTS     = 6;
        public static final int LESS_VIEW   = 7;
        public static final int CRIPTO      = 8;
        public static final int NO_TIME     = 9;
    }

    public String
            id,
            created_at,
            number_of_questions,
            points,
            corrects, //responses
            blanks, //responses
            wrongs, //responses

            total_time,
            used_time,
            grade, //result
            playmode_text,
            playmode_icon,
            playmode_id,
            topic_id,
            topic_description,
            topic_title,
            module_id,
            module_image,
            module_title,
            purged,
            enabled
    ;

    /**
     * Starts empty rather than null, and getQuestions returns this same list, so changes made
     * through that list change the test.
     */
    private ArrayList<Question> questions = new ArrayList<>();
    private int position = 0;
    private long millisUntilFinished = 0;

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public long getMillisUntilFinished() {
        return millisUntilFinished;
    }

    public void setMillisUntilFinished(long millisUntilFinished) {
        this.millisUntilFinished = millisUntilFinished;
    }

    public void addQuestion(Question question) {
        this.questions.add(question);
    }

    public ArrayList<Question> getQuestions() {
        return questions;
    }

    /**
     * A selection of 0 counts as blank and is tested first; any other choice is compared with
     * getCorrectAnswer. Each question then adds id,0,selected,order and a #, and the last # is cut
     * off: ids 5 and 7, selecting 2 and nothing, orders 1 and 2, give "5,0,2,1#7,0,0,2". Returns
     * null when there are no questions.
     */
    public String checkAnswers() {

        StringBuilder resp = new StringBuilder();

        if (questions != null && questions.size() > 0 ) {
            for (Question q : questions) {
                if (q.getSelected() == 0) {
                    q.result = "blank";

                } else if (q.getSelected() == q.getCorrectAnswer()) {
                    q.result = "correct";

                } else {
                    q.result = "wrong";
                }

                // Every question and each of its answers goes to the error log on every call.
                if (q.getSelected() == 0) {
                    Log.e("Pregunta", q.title + ", correcta:" + q.getCorrectAnswer() +") " + q.result);

                } else {
                    Log.e("Pregunta", q.title + " (" + q.getSelected() + " - " + q.getCorrectAnswer() + ") " + q.result);
                }

                for (int i = 0; i < q.getAnswersSize(); i++) {
                    Log.e("q" + (i + 1), q.getAnswer(i).toString());
                }

                resp.append(q.id).append(",").append("0").append(",")
                        .append(q.getSelected()).append(",").append(q.getOrder()).append("#");
            }

            return resp.substring(0, resp.length()-1);
        }

        return null;
    }

    private String showQuestions() {
        StringBuilder builder = new StringBuilder();
        for (Question q : questions) {
            builder.append(q.toString()).append("\n");
        }
        return builder.toString();
    }

    /**
     * topic_title and module_title appear under the labels topic_text and module_text.
     */
    @Override
    public String toString() {
        return "Test{" +
                "nou=" + nou +
                ", id='" + id + '\'' +
                ", created_at='" + created_at + '\'' +
                ", number_of_questions='" + number_of_questions + '\'' +
                ", points='" + points + '\'' +
                ", corrects='" + corrects + '\'' +
                ", blanks='" + blanks + '\'' +
                ", wrongs='" + wrongs + '\'' +
                ", total_time='" + total_time + '\'' +
                ", used_time='" + used_time + '\'' +
                ", grade='" + grade + '\'' +
                ", playmode_text='" + playmode_text + '\'' +
                ", topic_text='" + topic_title + '\'' +
                ", module_text='" + module_title + '\'' +
                ", purged='" + purged + '\'' +
                ", questions=" + showQuestions() +
                '}';
    }
}
