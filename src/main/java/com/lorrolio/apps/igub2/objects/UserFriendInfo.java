/*
 * Profile summary strings plus a list of Test objects and a list of UserFriend entries; both lists
 * are null until assigned.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class UserFriendInfo implements Serializable {
    public String
            alias,
            avatar,
            average_score,
            number_of_tests,
            points,
            last_connected_at,
            friendship_at;

    public ArrayList<Test> tests;
    public ArrayList<UserFriend> friends;
}
