package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

public class Push implements Serializable {
    /**
     * A push (campaign) sent to the user. id is the campaign id; created_at is in epoch seconds.
     */
    public String
            id,
            title,
            message,
            url,
            created_at;
}
