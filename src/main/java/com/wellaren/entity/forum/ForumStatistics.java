/*
 * Reads six counts from the forum's statistics answer. A count the answer lacks is kept as null,
 * so "not sent" stays distinct from zero.
 */
package com.wellaren.entity.forum;

import org.json.JSONObject;

/** The forum's figures; one the forum did not send stays null. */
public final class ForumStatistics {

    public final Long totalThreads;
    public final Long totalPosts;
    public final Long totalMembers;
    public final Long activeMembers;
    public final Long totalOnline;
    public final Long guestOnline;

    public ForumStatistics(JSONObject statistics) {
        totalThreads = count(statistics, "totalThreads");
        totalPosts = count(statistics, "totalPosts");
        totalMembers = count(statistics, "totalMembers");
        activeMembers = count(statistics, "activeMembers");
        totalOnline = count(statistics, "totalOnline");
        guestOnline = count(statistics, "guestOnline");
    }

    private static Long count(JSONObject statistics, String name) {
        // has() is checked first because optLong alone would turn a missing key into 0. A present
        // but non-numeric value still becomes 0.
        return statistics.has(name) ? statistics.optLong(name) : null;
    }
}
