package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

public class MyMedia implements Serializable {
    /**
     * type is "audio" or "video". duration is in seconds.
     */
    public String
            id,
            type,
            title,
            url,
            image,
            duration;
}
