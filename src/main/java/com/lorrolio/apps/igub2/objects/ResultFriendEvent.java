/*
 * Serializable event carrying a result code, a user id and that user's alias and avatar; all four
 * are private, set only by the constructor and read back through getters.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

public class ResultFriendEvent implements Serializable {

    /**
     * Codes 1 to 6 for the result field; the constructor does not check result against them, so
     * any int is stored.
     */
    public static final int CONNECT = 1;
    public static final int CANCEL = 2;
    public static final int ACCEPT = 3;
    public static final int DECLINE = 4;
    public static final int DELETE = 5;
    public static final int HISTORY = 6;

    private int result, user_id;
    private String user_alias, user_avatar;

    public ResultFriendEvent(int result, int user_id, String user_alias, String user_avatar) {
        this.result = result;
        this.user_id = user_id;
        this.user_alias = user_alias;
        this.user_avatar = user_avatar;
    }

    public int getResult() {
        return result;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUser_alias() {
        return user_alias;
    }

    public String getUser_avatar() {
        return user_avatar;
    }
}
