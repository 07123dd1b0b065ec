package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

public class ExtraWeight implements Serializable {
    /**
     * Read with Gson from a JSON object {"T": ..., "D": ...}: T is the entry, D its text.
     */
    public String
            T,
            D;
}
