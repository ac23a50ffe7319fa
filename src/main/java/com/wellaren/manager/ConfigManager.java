/*
 * Parses the settings file once, in the constructor and on the calling thread. The whole resource
 * is read as one string, then the theme's two strings and every forum's id and address are copied
 * out. A missing key or malformed JSON becomes an IllegalStateException, so startup fails instead
 * of running on partial settings. The theme fields stay public and mutable, and the tests change
 * them before launching a screen.
 */
package com.wellaren.manager;

import android.content.Context;

import com.ao.project.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Reads the app's settings file (res/raw/settings.json): the theme, and each forum module's id
 * and forum address.
 */
public final class ConfigManager {

    public final Theme theme = new Theme();
    /** Each forum module's address by its id, in the order of the settings file. */
    public final Map<Long, String> forumUrls = new LinkedHashMap<Long, String>();

    public ConfigManager(Context context) {
        // try-with-resources closes the Scanner, and with it the resource stream, even when
        // parsing throws.
        try (Scanner in = new Scanner(context.getResources().openRawResource(R.raw.settings), "UTF-8")) {
            // The \A delimiter matches only the start of input, so next() returns the whole file
            // as one token.
            JSONObject settings = new JSONObject(in.useDelimiter("\\A").next());
            JSONObject themeSettings = settings.getJSONObject("theme");
            theme.PrimaryBgColor = themeSettings.getString("PrimaryBgColor");
            theme.ActionBarBgColor = themeSettings.getString("ActionBarBgColor");
            JSONArray forums = settings.getJSONArray("forums");
            for (int i = 0; i < forums.length(); i++) {
                // A repeated id keeps its first position in the map but takes the later address.
                forumUrls.put(forums.getJSONObject(i).getLong("id"), forums.getJSONObject(i).getString("url"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("The settings file is not valid", e);
        }
    }

    public static final class Theme {
        /** "DARK" for the dark layouts; any other value gives the light ones. */
        public String PrimaryBgColor;
        /** The action bar's colour, as Color.parseColor reads it. */
        public String ActionBarBgColor;
    }
}
