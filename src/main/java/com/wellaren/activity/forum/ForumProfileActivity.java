package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** The profile screen of the forum member ARG_USER_ID, a part of the app that this part only opens. */
public class ForumProfileActivity extends AppCompatActivity {
}
