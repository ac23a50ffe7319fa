package com.wellaren.forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the forum's server, which this part of the app only talks to; not part of the
 * app. It answers ForumManager's requests (config, signin, statistics, signout: form parameters
 * in, JSON out) from a forum data file: "flags" (the forum's config; "guestStatistics" "0" keeps
 * statistics from guests), "members" (id, name, password, avatarUrl), "threads" (each with its
 * "posts", each post with its "author"), "signedIn" (member names) and "guests" (guests
 * browsing). A part the file leaves out gives no figure.
 */
public final class ForumServer {

    /** The forum, as read from the data file and changed by sign-ins and sign-outs. */
    public final JSONObject forum;
    /** The names of the requests answered, in order. */
    public final List<String> requests = new ArrayList<String>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final HttpServer server;

    /** Reads the data file and listens at address, a loopback http address. */
    public ForumServer(File dataFile, String address) throws IOException, JSONException {
        forum = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        final URI uri = URI.create(address);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring(uri.getPath().length());
                byte[] body;
                try {
                    body = answer(name, form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)))
                            .toString().getBytes(StandardCharsets.UTF_8);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.getResponseHeaders().set("Connection", "close");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized JSONObject answer(String name, Map<String, String> form) throws JSONException {
        requests.add(name);
        String member = sessions.get(form.get("token"));
        if (name.equals("config")) {
            return forum.getJSONObject("flags");
        } else if (name.equals("signin")) {
            return signIn(form.get("user"), form.get("password"));
        } else if (name.equals("statistics")) {
            if (member == null && "0".equals(forum.getJSONObject("flags").optString("guestStatistics"))) {
                return refusal("Sign in to see the statistics.");
            }
            return statistics();
        } else if (name.equals("signout") && member != null) {
            sessions.remove(form.get("token"));
            JSONArray signedIn = forum.getJSONArray("signedIn");
            for (int i = signedIn.length() - 1; i >= 0; i--) {
                if (signedIn.getString(i).equals(member)) {
                    signedIn.remove(i);
                }
            }
            return new JSONObject().put("success", true);
        }
        return refusal("Not a request of this forum: " + name);
    }

    private JSONObject signIn(String user, String password) throws JSONException {
        JSONArray members = forum.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            if (member.getString("name").equals(user) && member.getString("password").equals(password)) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, user);
                if (!forum.has("signedIn")) {
                    forum.put("signedIn", new JSONArray());
                }
                forum.getJSONArray("signedIn").put(user);
                return new JSONObject().put("success", true).put("token", token).put("userId", member.getLong("id"))
                        .put("userName", user).put("avatarUrl", member.optString("avatarUrl"));
            }
        }
        return refusal("Wrong user name or password.");
    }

    private JSONObject statistics() throws JSONException {
        JSONObject statistics = new JSONObject().put("success", true);
        JSONArray threads = forum.optJSONArray("threads");
        Set<String> authors = new HashSet<String>();
        if (threads != null) {
            long posts = 0;
            for (int i = 0; i < threads.length(); i++) {
                JSONArray threadPosts = threads.getJSONObject(i).getJSONArray("posts");
                posts += threadPosts.length();
                for (int j = 0; j < threadPosts.length(); j++) {
                    authors.add(threadPosts.getJSONObject(j).getString("author"));
                }
            }
            statistics.put("totalThreads", threads.length()).put("totalPosts", posts);
        }
        if (forum.has("members")) {
            statistics.put("totalMembers", forum.getJSONArray("members").length());
            statistics.put("activeMembers", authors.size());
        }
        if (forum.has("signedIn")) {
            Set<String> online = new HashSet<String>();
            for (int i = 0; i < forum.getJSONArray("signedIn").length(); i++) {
                online.add(forum.getJSONArray("signedIn").getString(i));
            }
            statistics.put("totalOnline", online.size() + forum.optLong("guests"));
        }
        if (forum.has("guests")) {
            statistics.put("guestOnline", forum.getLong("guests"));
        }
        return statistics;
    }

    private static JSONObject refusal(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
