/*
 * One ranking row, every value a public string; RVA_Classification parses points as an integer and
 * compares me and stealth with "1".
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

public class UserClassification implements Serializable {

    public String
            id,
            position,
            alias,
            average_score,
            number_of_tests,
            points,
            avatar,
            stealth,
            me
    ;
}
