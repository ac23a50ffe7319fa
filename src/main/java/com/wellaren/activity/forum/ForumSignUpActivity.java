package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** The forum's sign-up screen, a part of the app that this part only opens. */
public class ForumSignUpActivity extends AppCompatActivity {
}
