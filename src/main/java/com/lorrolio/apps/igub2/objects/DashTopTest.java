/*
 * Serializable holder of four public strings: id, alias, avatar and points_this_week.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

public class DashTopTest implements Serializable {
    public String id;
    public String alias;
    public String avatar;
    public String points_this_week;
}
