package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** The forum's people screen, a part of the app that this part only opens. */
public class ForumPeopleActivity extends AppCompatActivity {
}
