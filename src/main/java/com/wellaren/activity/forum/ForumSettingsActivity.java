package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** The forum's settings screen, a part of the app that this part only opens. */
public class ForumSettingsActivity extends AppCompatActivity {
}
