/*
 * Sends form-encoded POSTs to a module's address followed by a request name (config, signin,
 * statistics or signout) and parses each JSON answer into that module's ForumAccountState. The
 * constructor fills the module map once from the settings, so each id has one state object for
 * every screen. loadSession signs in with the userName and password fields and, on success, keeps
 * the forum's token, which statistics and signout send back. Connection failures, HTTP errors and
 * non-JSON answers throw to the caller, except in signOut, which logs and returns false.
 */
package com.wellaren.manager;

import com.wellaren.entity.forum.ForumAccountState;
import com.wellaren.entity.forum.ForumConfig;
import com.wellaren.entity.forum.ForumSession;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.helper.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Talks to each forum module's forum over HTTP, and keeps what it answers in one
 * ForumAccountState per module. The user name and password set here are the ones loadSession
 * signs in with. Called from the background thread.
 */
public final class ForumManager {

    /**
     * One pair for all modules: whatever setCredentials set last is what the next loadSession
     * sends.
     */
    public String userName;
    public String password;

    private final Map<Long, ForumAccountState> modules = new HashMap<Long, ForumAccountState>();
    /** The forum's token for each signed-in module; signOut ends it. */
    private final Map<Long, String> tokens = new HashMap<Long, String>();

    public ForumManager(ConfigManager configManager) {
        for (Map.Entry<Long, String> forum : configManager.forumUrls.entrySet()) {
            modules.put(forum.getKey(), new ForumAccountState(forum.getKey(), forum.getValue()));
        }
    }

    /** The module's state, or null for a module the settings don't name. */
    public ForumAccountState getForumModule(long moduleId) {
        return modules.get(moduleId);
    }

    public boolean hasCredentials() {
        // Both must be non-null; setCredentials(null, null) turns the next loadSession into a
        // guest load.
        return userName != null && password != null;
    }

    public void setCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /** Reads the forum's configuration. */
    public void loadConfig(long moduleId) throws IOException, JSONException {
        ForumAccountState state = modules.get(moduleId);
        // The config request sends an empty body without a token.
        state.config = new ForumConfig(request(state, "config", ""));
    }

    /** Signs in with the credentials; with none, the user stays a guest. */
    public ServiceResult<ForumSession> loadSession(long moduleId) throws IOException, JSONException {
        // An id the settings don't name gives a null state here and a NullPointerException on the
        // next line.
        ForumAccountState state = modules.get(moduleId);
        // This is cleared before anything else. A guest load, a refusal and a thrown request all
        // leave the module signed out.
        state.session = null;
        // Without both credentials no request is made. The guest load counts as success, with null
        // data.
        if (!hasCredentials()) {
            ServiceResult<ForumSession> guest = new ServiceResult<ForumSession>();
            guest.success = true;
            return guest;
        }
        JSONObject answer = request(state, "signin",
                "user=" + URLEncoder.encode(userName, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
        ServiceResult<ForumSession> result = result(answer);
        if (result.success) {
            // If a successful answer has no token, getString throws: the session stays null and
            // the exception reaches the caller.
            tokens.put(moduleId, answer.getString("token"));
            state.session = result.data = new ForumSession(answer);
        }
        return result;
    }

    /** The forum's statistics, also kept on the module's state; a refusal carries its message. */
    public ServiceResult<ForumStatistics> fetchForumStatistics(long moduleId) throws IOException, JSONException {
        ForumAccountState state = modules.get(moduleId);
        // Without a stored token the body is empty, so the request carries no token.
        JSONObject answer = request(state, "statistics", tokenParameter(moduleId));
        ServiceResult<ForumStatistics> result = result(answer);
        if (result.success) {
            // This is stored only on success; a refusal keeps the last statistics on the state.
            state.statistics = result.data = new ForumStatistics(answer);
        }
        return result;
    }

    /** Ends the module's session on the forum; true when the forum ended one. */
    public boolean signOut(long moduleId) {
        try {
            // The parameter is read before the token is removed, because the request below still
            // needs it.
            String parameter = tokenParameter(moduleId);
            // The token is removed before the request, so it is dropped locally even when the
            // forum can't be reached or refuses.
            tokens.remove(moduleId);
            // An empty parameter means there was no token: no request goes out and the result is
            // false. An answer without "success" makes getBoolean throw, and the catch turns that
            // into false.
            return !parameter.isEmpty() && request(modules.get(moduleId), "signout", parameter).getBoolean("success");
        } catch (Exception e) {
            ErrorLogger.log(e);
            return false;
        }
    }

    private String tokenParameter(long moduleId) throws IOException {
        String token = tokens.get(moduleId);
        // A missing token gives "" rather than "token=null".
        return token == null ? "" : "token=" + URLEncoder.encode(token, "UTF-8");
    }

    private static <T> ServiceResult<T> result(JSONObject answer) {
        ServiceResult<T> result = new ServiceResult<T>();
        // optBoolean gives false when "success" is missing, so a malformed answer counts as a
        // refusal.
        result.success = answer.optBoolean("success");
        // Null, not empty, when absent; callers test it with TextUtils.isEmpty.
        result.message = answer.optString("message", null);
        return result;
    }

    /** Posts the form parameters to the forum's request and reads its JSON answer. */
    private static JSONObject request(ForumAccountState state, String name, String parameters)
            throws IOException, JSONException {
        // The name is appended directly to the module's address, so any separator must already be
        // part of the address.
        HttpURLConnection connection = (HttpURLConnection) new URL(state.url + name).openConnection();
        try {
            // setDoOutput turns the request into a POST, and the parameters go in the body even
            // when they are empty.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body is written and closed before any reading, because getInputStream sends the
            // request.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(parameters.getBytes("UTF-8"));
            }
            // getInputStream throws IOException for an HTTP error status, so an error page never
            // reaches the JSON parser.
            try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                return new JSONObject(in.useDelimiter("\\A").next());
            }
        } finally {
            // Runs on every path, including a throw, so no connection is left open.
            connection.disconnect();
        }
    }

    /** What a forum request gave: success, the forum's message, and the data. */
    public static final class ServiceResult<T> {
        public boolean success;
        public String message;
        public T data;
    }
}
