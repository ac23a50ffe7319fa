/*
 * Keeps each module's credentials in the private "credentials" preferences file. Each key is a
 * prefix plus the module id, for example "userName1" and "password1" for module 1, so modules
 * never overwrite each other.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumAccountState;

/**
 * Keeps the user name and password of each forum module, so that they outlast a restart. A
 * null value removes the one stored.
 */
public final class CredentialStore {

    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumAccountState state) {
        // Null when nothing is stored for this module.
        return preferences.getString("userName" + state.moduleId, null);
    }

    public String getPassword(ForumAccountState state) {
        return preferences.getString("password" + state.moduleId, null);
    }

    public void setUserName(ForumAccountState state, String userName) {
        // apply() writes to disk in the background, but the in-memory value changes at once, so a
        // read right after sees it.
        preferences.edit().putString("userName" + state.moduleId, userName).apply();
    }

    public void setPassword(ForumAccountState state, String password) {
        preferences.edit().putString("password" + state.moduleId, password).apply();
    }
}
