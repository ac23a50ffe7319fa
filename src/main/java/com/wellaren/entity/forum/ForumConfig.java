/*
 * Copies six flag strings out of the forum's config answer. With a null fallback, a missing key
 * stays null rather than becoming an empty string, so missing and "0" both count as off.
 * ForumAccountState has checks for four of the flags; signUpEnabled and peopleEnabled are read
 * elsewhere.
 */
package com.wellaren.entity.forum;

import org.json.JSONObject;

/** The forum's configuration flags, "1" for on and "0" for off; null when the forum sent none. */
public final class ForumConfig {

    public final String signUpEnabled;
    public final String peopleEnabled;
    public final String guestSearchEnabled;
    public final String messageEnabled;
    public final String conversationEnabled;
    public final String restricted;

    public ForumConfig(JSONObject config) {
        signUpEnabled = config.optString("signUpEnabled", null);
        peopleEnabled = config.optString("peopleEnabled", null);
        guestSearchEnabled = config.optString("guestSearchEnabled", null);
        messageEnabled = config.optString("messageEnabled", null);
        conversationEnabled = config.optString("conversationEnabled", null);
        restricted = config.optString("restricted", null);
    }
}
