/*
 * Holds one course's text fields as public Strings, each null until a caller sets it.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

public class Course implements Serializable {
    public String
            title,
            type,
            url,
            price,
            price_promo,
            image,
            desc;
}
