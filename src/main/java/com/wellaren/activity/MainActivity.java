/*
 * Opens the app on the account screen of the first forum module in the settings, and reloads that
 * screen after a successful sign-in. onCreate adds a ForumAccountFragment for that module only on
 * a fresh start. refreshNavigation reaches the fragment by sending it a result with request code
 * 111, which the fragment reloads on. onActivityResult calls it after the sign-in screen, opened
 * with request code 3, returns RESULT_OK.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The start: the account screen of the first forum module of the settings.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after a restore the fragment manager brings the fragment back,
        // and adding another would stack two.
        if (savedInstanceState == null) {
            ApplicationContext appContext = (ApplicationContext) getApplicationContext();
            Bundle arguments = new Bundle();
            // The first key of the LinkedHashMap is the first forum in the settings file. With no
            // forums, next() throws NoSuchElementException.
            arguments.putLong("ARG_MODULE_ID", appContext.configManager.forumUrls.keySet().iterator().next());
            ForumAccountFragment fragment = new ForumAccountFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /** Refreshes what shows the sign-in state: the account cards, and with them the options menu. */
    public void refreshNavigation() {
        // The tests show the fragment reloads only for 111; any other code, such as 112, leaves it
        // as it was.
        getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, RESULT_OK, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3: the sign-in screen
        if (requestCode == 3 && resultCode == RESULT_OK) {
            refreshNavigation();
        }
    }
}
