/*
 * Collects what ForumManager loads for one module: config from loadConfig, session from
 * loadSession and statistics from fetchForumStatistics. Each flag check answers false while config
 * is null, so every feature counts as off until the config has loaded.
 */
package com.wellaren.entity.forum;

/**
 * What the app knows of one forum module: its forum's config, the signed-in session (null for a
 * guest) and the last statistics.
 */
public final class ForumAccountState {

    public final long moduleId;
    /** The forum's address, which its request names follow. */
    public final String url;
    public ForumConfig config;
    /**
     * loadSession sets this to null before it signs in, so a refused or failed sign-in leaves the
     * user a guest.
     */
    public ForumSession session;
    public ForumStatistics statistics;

    public ForumAccountState(long moduleId, String url) {
        this.moduleId = moduleId;
        this.url = url;
    }

    public boolean isSignedIn() {
        return session != null;
    }

    public boolean isGuestSearchEnabled() {
        // Only the exact string "1" turns a flag on; "0", null or any other value means off.
        return config != null && "1".equals(config.guestSearchEnabled);
    }

    public boolean isMessageEnabled() {
        return config != null && "1".equals(config.messageEnabled);
    }

    public boolean isConversationEnabled() {
        return config != null && "1".equals(config.conversationEnabled);
    }

    public boolean isRestricted() {
        return config != null && "1".equals(config.restricted);
    }
}
