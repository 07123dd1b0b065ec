/*
 * Plain record of one play mode, with no logic.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

public class PlayMode implements Serializable {
    public String
            id,
            title,
            description,
            icon;
}
