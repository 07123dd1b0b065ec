/*
 * Holds three public int fields, is_friend, is_requested_by_me and is_requested_to_me, with a
 * toString that prints each value wrapped in single quotes.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

public class FriendshipStatus implements Serializable {

    public int is_friend, is_requested_by_me, is_requested_to_me;

    @Override
    public String toString() {
        return "FriendshipStatus{" +
                "is_friend='" + is_friend + '\'' +
                ", is_requested_by_me='" + is_requested_by_me + '\'' +
                ", is_requested_to_me='" + is_requested_to_me + '\'' +
                '}';
    }
}
