/*
 * Serializable record with public id, alias, avatar and points_this_week fields, all strings.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

public class DashTopUser implements Serializable {
    public String id;
    public String alias;
    public String avatar;
    public String points_this_week;
}
