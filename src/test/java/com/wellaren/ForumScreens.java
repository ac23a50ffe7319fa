/*
 * Gives the app's Robolectric tests a shared base. startForum takes the Robolectric application
 * and opens a ForumServer at the first address in app.configManager.forumUrls, and stopForum
 * closes it after each test. launch, like the tests' own screen openings, calls settle, which
 * alternates waiting on BackgroundTask.EXECUTOR with idling the main looper, so screens have
 * loaded before card, tap, menu and iconOf read them. card and tap find a card's rows by the
 * shared ids card_header_title, row_label and row_value, while menu and iconOf read the shadow's
 * options menu. startForum must run before launch, since launch reads app.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ao.project.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forumserver.ForumServer;
import com.wellaren.util.BackgroundTask;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs the app under Robolectric against the forum stand-in, and reads what its screens show. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumScreens {

    /**
     * Set only by startForum, so it is null in any test that has not called it, and launch would
     * then fail.
     */
    protected ApplicationContext app;
    /**
     * Null before startForum, and a test that stops the server itself may set it back to null,
     * which stopForum allows for.
     */
    protected ForumServer server;

    /** Starts the forum stand-in with the data file, at the address of the settings' first module. */
    protected void startForum(String dataFile) throws Exception {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Only the first value forumUrls yields gets a server, so other modules' addresses answer
        // nothing, and next() throws NoSuchElementException when there are no values.
        server = new ForumServer(new File(dataFile), app.configManager.forumUrls.values().iterator().next());
    }

    /**
     * Runs after every test, so each test's server gives up its port before the next test opens
     * one at the same address.
     */
    @After
    public void stopForum() {
        if (server != null) {
            server.stop();
        }
    }

    /** Waits for the background work, then runs what it handed to the main thread, until none is left. */
    protected static void settle() throws Exception {
        // Three rounds let work that the main thread runs start more background work whose result
        // is run in turn; for example, a load whose result starts a second load needs two rounds,
        // and a chain longer than three is left unsettled.
        for (int round = 0; round < 3; round++) {
            // get returns once the executor has run this empty task, or throws TimeoutException
            // after 30 seconds, which fails the test.
            BackgroundTask.EXECUTOR.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get(30, TimeUnit.SECONDS);
            // Runs the messages queued on the main thread so far, including results that
            // background work handed over.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the manifest's launcher activity and waits for its first load. */
    protected Activity launch() throws Exception {
        // Null when the manifest names no launcher activity, which would make the next line throw
        // NullPointerException.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // first load is already started when settle waits for it.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        settle();
        return activity;
    }

    /** What a card shows: its title, then each row's label and, where it has one, its value. */
    protected static List<String> card(Activity activity, int cardId) {
        ViewGroup card = (ViewGroup) activity.findViewById(cardId);
        List<String> texts = new ArrayList<String>();
        // A card that is GONE or INVISIBLE gives an empty list, which is how tests see a hidden
        // card.
        if (card.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < card.getChildCount(); i++) {
                // Each child is searched for the three ids in this order, so a row adds its label
                // before its value; for example, a Threads row showing 1 adds "Threads" then "1".
                for (int id : new int[] {R.id.card_header_title, R.id.row_label, R.id.row_value}) {
                    TextView text = (TextView) card.getChildAt(i).findViewById(id);
                    // Empty texts are skipped, so a row without a value adds only its label.
                    if (text != null && text.length() > 0) {
                        texts.add(text.getText().toString());
                    }
                }
            }
        }
        return texts;
    }

    /** Taps the card's row that has the label. */
    protected static void tap(Activity activity, int cardId, String label) {
        ViewGroup card = (ViewGroup) activity.findViewById(cardId);
        for (int i = 0; i < card.getChildCount(); i++) {
            TextView row = (TextView) card.getChildAt(i).findViewById(R.id.row_label);
            // Only the first row whose label matches exactly is clicked; contentEquals compares
            // with the CharSequence as it stands.
            if (row != null && label.contentEquals(row.getText())) {
                card.getChildAt(i).performClick();
                return;
            }
        }
        // The message carries what card reads from the same card, so a failure shows which rows
        // were there.
        throw new AssertionError("No row " + label + " in " + card(activity, cardId));
    }

    /** The drawable resource that an options menu item shows. */
    protected static int iconOf(Activity activity, int itemId) {
        // getCreatedFromResId gives the resource id the icon was loaded from, so tests can compare
        // it with an R.drawable id; an unknown itemId gives a null item and a
        // NullPointerException.
        return shadowOf(shadowOf(activity).getOptionsMenu().findItem(itemId).getIcon()).getCreatedFromResId();
    }

    /** The titles of the options menu's visible items. */
    protected static List<String> menu(Activity activity) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.size(); i++) {
            // Hidden items are left out, so tests see only what a user could pick, such as no
            // search item for a guest while guest search is off.
            if (menu.getItem(i).isVisible()) {
                titles.add(menu.getItem(i).getTitle().toString());
            }
        }
        return titles;
    }
}
