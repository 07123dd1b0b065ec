package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

public class Payment implements Serializable {
    /**
     * A payment for a module. created_at and expired_at are in epoch seconds.
     */
    public String
            id,
            module_title,
            amount,
            created_at,
            expired_at;
}
