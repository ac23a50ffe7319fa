package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** The screen of the forum search for ARG_SEARCH_QUERY, a part of the app that this part only opens. */
public class ForumSearchActivity extends AppCompatActivity {
}
