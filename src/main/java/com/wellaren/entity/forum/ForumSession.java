/*
 * Built from the sign-in answer, the same JSON object from which ForumManager takes the token it
 * keeps separately.
 */
package com.wellaren.entity.forum;

import org.json.JSONObject;

/** The signed-in user, as the forum sent it. */
public final class ForumSession {

    public final long userId;
    public final String userName;
    /** Empty or null when the user has no avatar. */
    public final String avatarUrl;

    public ForumSession(JSONObject session) {
        // optLong gives 0 when userId is missing or not a number.
        userId = session.optLong("userId");
        userName = session.optString("userName", null);
        avatarUrl = session.optString("avatarUrl", null);
    }
}
