package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

public class New implements Serializable {
    /**
     * A news item. link is the page opened on tap; created_at is in epoch seconds.
     */
    public String
            id,
            title,
            description,
            image,
            link,
            created_at;
}
