/*
 * Runs the app outside a test suite: main puts the data file path from args[0] in the forum.data
 * property, runs show through JUnitCore, prints each failure's trace and exits 0 only on success.
 * show starts ForumServer on that file, launches the app and prints the activity, both cards and
 * the menu.
 */
package com.wellaren;

import android.app.Activity;

import com.ao.project.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app as a user would: the forum stand-in with the data file given, then the
 * manifest's launcher activity under Robolectric; prints what the account screen shows.
 */
public class Start extends ForumScreens {

    public static void main(String[] args) {
        // args[0] throws when no path is given; the property carries the path into show, which
        // JUnit calls with no arguments.
        System.setProperty("forum.data", args[0]);
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() throws Exception {
        startForum(System.getProperty("forum.data"));
        Activity activity = launch();
        System.out.println(activity.getClass().getSimpleName() + ": " + activity.getTitle());
        System.out.println("Account card: " + card(activity, R.id.card_account));
        System.out.println("Forum card:   " + card(activity, R.id.card_forum));
        System.out.println("Menu:         " + menu(activity));
    }
}
