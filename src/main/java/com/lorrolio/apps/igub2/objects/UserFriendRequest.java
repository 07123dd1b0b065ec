/*
 * Serializable record of request_id, id, alias, avatar and requested_at, all public strings.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

public class UserFriendRequest implements Serializable {
    public String
            request_id,
            id,
            alias,
            avatar,
            requested_at;

}
