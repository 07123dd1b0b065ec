/*
 * Plain record of one topic; its flag fields are kept as strings and never parsed here.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

public class Topic implements Serializable {
    /**
     * new_questions, simulation and exam are "1" or "0".
     */
    public String
            id,
            title,
            description,
            new_questions,
            simulation,
            exam;
}
