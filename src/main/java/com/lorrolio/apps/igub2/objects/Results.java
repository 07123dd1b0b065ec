package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

public class Results implements Serializable {
    /**
     * The server's grading of a sent test. grade is a decimal, points an int.
     */
    public String
            id,
            grade,
            blanks,
            corrects,
            wrongs,
            points;
}
