/*
 * Serializable friend entry: id, request_id, alias, avatar, both timestamps and live, all strings.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

public class UserFriend implements Serializable {
    public String
            id,
            request_id,
            alias,
            avatar,
            last_connected_at,
            friendship_at,
            live;
}
