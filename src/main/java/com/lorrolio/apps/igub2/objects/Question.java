package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class Question implements Serializable {

    /**
     * correct_answer is the 1-based position of the right answer ("1" to "4"). result is
     * "correct", "wrong" or "blank". type is "images" for image questions, anything else for
     * text. n is the question's number in its test, set by the screen that lists it.
     */
    public String
            id,
            title,
            type = "",
            image0,
            image1,
            image2,
            image3,
            image4,
            correct_answer,
            result,
            justification,
            created_at,
            updated_at;

    public int n;
    public int order;

    /**
     * 0 means no answer selected, 1 to 4 the selected position.
     */
    private int selected = 0;
    private ArrayList<Answer> answers = new ArrayList<>();

    public String getType() {
        return type;
    }

    public String getImage0() {
        return image0;
    }

    public String getImage1() {
        return image1;
    }

    public String getImage2() {
        return image2;
    }

    public String getImage3() {
        return image3;
    }

    public String getImage4() {
        return image4;
    }

    public Answer getAnswer(int index) {
        return answers.get(index);
    }

    public int getAnswersSize() {
        return answers.size();
    }

    /**
     * An answer without a position gets the next one, so positions follow the order of adding.
     */
    public void addAnswer(Answer answer) {
        if (answer.getMyId() == 0) {
            answer.setMyId(answers.size() + 1);
        }
        answers.add(answer);
    }

    public int getCorrectAnswer() {
        try {
            return Integer.parseInt(correct_answer.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getOrder() {
        return order;
    }

    @Override
    public String toString() {
        return "Question{" +
                "id='" + id + '\'' +
                ", order=" + order +
                ", type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", correct_answer='" + correct_answer + '\'' +
                ", selected=" + selected +
                ", result='" + result + '\'' +
                ", answers=" + answers +
                '}';
    }
}
