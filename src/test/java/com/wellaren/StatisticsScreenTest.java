/*
 * Tests ForumStatisticsActivity against ForumServer loaded from forum-test.json. ForumServer
 * computes statistics from server.forum on every request, so a test can edit that object before
 * opening the screen or before a refresh. open builds the activity for module 1 and settles, card
 * reads the statistics card's titles and values, and showsEmpty checks that the empty view has
 * replaced the card. The tests cover formatting, left-out figures, refusals and failed
 * connections, cut values, refresh timing and theme choices.
 */
package com.wellaren;

import static java.util.Arrays.asList;
import static java.util.Collections.frequency;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.ao.project.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StatisticsScreenTest extends ForumScreens {

    @Before
    public void start() throws Exception {
        startForum("src/test/resources/forum-test.json");
    }

    private Activity open() throws Exception {
        Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
        Activity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static boolean showsEmpty(Activity activity) {
        return activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.card_statistics_stats).getVisibility() == View.GONE;
    }

    @Test
    public void showsEachFigureTheForumSendsFormatted() throws Exception {
        // ForumServer counts Online as distinct signedIn names plus guests, so 1,234 guests and
        // one signed-in name give 1,235; values are grouped in thousands with commas.
        assertEquals(asList("Statistics", "Threads", "1", "Posts", "2", "Members", "2", "Active members", "1",
                "Online", "1,235", "Guests online", "1,234"), card(open(), R.id.card_statistics_stats));
    }

    @Test
    public void figuresLeftOutGetNoRowAndNoFiguresShowTheEmptyView() throws Exception {
        // Without guests and threads, ForumServer sends no guestOnline, totalThreads or
        // totalPosts. Active members falls to 0 because authors are collected only from threads,
        // and Online falls to 1 because optLong gives 0 for the missing guests.
        server.forum.remove("guests");
        server.forum.remove("threads");
        Activity activity = open();
        assertEquals(asList("Statistics", "Members", "2", "Active members", "0", "Online", "1"),
                card(activity, R.id.card_statistics_stats));
        // With members and signedIn also gone, the answer holds only success, so the refresh
        // brings no figure and the empty view replaces the card.
        server.forum.remove("members");
        server.forum.remove("signedIn");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        settle();
        assertEquals(true, showsEmpty(activity));
    }

    @Test
    public void aRefusalShowsTheEmptyViewAndTheForumsMessageAFailureTheEmptyViewAlone() throws Exception {
        // When guestStatistics is "0", ForumServer refuses statistics to any request whose token
        // names no session, and its message becomes the toast.
        server.forum.getJSONObject("flags").put("guestStatistics", "0");
        assertEquals(true, showsEmpty(open()));
        assertEquals("Sign in to see the statistics.", ShadowToast.getTextOfLatestToast());

        // Cleared so the assertNull below can see only toasts from the second open.
        ShadowToast.reset();
        server.stop();
        // Once the server is stopped, the next load cannot connect; the null keeps stopForum from
        // stopping it a second time.
        server = null;
        assertEquals(true, showsEmpty(open()));
        // A failed connection brings no message, so no toast appears, unlike the refusal above.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void longValuesAreCutAndATapToastsTheWholeValue() throws Exception {
        // Grouped, this value is the 25 characters "9,000,000,000,000,000,000"; the row keeps the
        // first 19 and adds "...".
        server.forum.put("guests", 9000000000000000000L);
        Activity activity = open();
        // Index 0 is the title and the six label-value pairs fill 1 to 12, so subList(11, 13) is
        // the last row, Guests online.
        assertEquals(asList("Guests online", "9,000,000,000,000,0..."),
                card(activity, R.id.card_statistics_stats).subList(11, 13));
        tap(activity, R.id.card_statistics_stats, "Guests online");
        assertEquals("9,000,000,000,000,000,000", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshReloadsButNotWhileALoadRunsAndCode111AlwaysReloads() throws Exception {
        Activity activity = open();
        // Changed after the first load, so the screen can show 5 only if a refresh fetched the
        // statistics again.
        server.forum.put("guests", 5);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // Nothing settles between the two clicks, so the second comes while the first refresh is
        // still loading and adds no request; with the first open that makes two statistics
        // requests.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        settle();
        assertEquals(2, frequency(server.requests, "statistics"));
        // Index 12 is the Guests online value.
        assertEquals("5", card(activity, R.id.card_statistics_stats).get(12));

        ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content)
                .onActivityResult(111, Activity.RESULT_OK, null);
        // Request code 111 sent straight to the content fragment triggers a reload even though
        // nothing else changed, as the count going from 2 to 3 shows.
        settle();
        assertEquals(3, frequency(server.requests, "statistics"));
    }

    @Test
    public void darkThemeAndALightActionBarPickDarkLayoutsAndABlackIcon() throws Exception {
        // Set before open, so the screen reads them when it builds its views: a dark theme with a
        // light action bar.
        app.configManager.theme.PrimaryBgColor = "DARK";
        app.configManager.theme.ActionBarBgColor = "#FAFAFA";
        Activity activity = open();
        // The first row_label in the card belongs to the first statistics row, since the header
        // uses card_header_title instead.
        TextView row = (TextView) activity.findViewById(R.id.card_statistics_stats).findViewById(R.id.row_label);
        assertEquals(app.getResources().getColor(R.color.theme_dark_title), row.getCurrentTextColor());
        assertEquals(R.drawable.ic_refresh_black_24dp, iconOf(activity, R.id.menu_refresh));
    }
}
