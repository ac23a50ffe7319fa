/*
 * Checks the account screen against the forum described in src/test/resources/forum-test.json. It
 * covers which rows each card shows for guests and signed-in users, which screen and request code
 * each row opens, sign-out with its confirmation, search and refresh in the options menu, and the
 * theme's title colours and icons. Tests change the forum's flags or the stored credentials before
 * launching. They replace app.forumManager when a module must load its config and session again,
 * because ForumManager keeps one state per module across launches.
 */
package com.wellaren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ao.project.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.entity.forum.ForumAccountState;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.manager.ForumManager;
import com.wellaren.util.BackgroundTask;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

public class AccountScreenTest extends ForumScreens {

    @Before
    public void start() throws Exception {
        startForum("src/test/resources/forum-test.json");
    }

    private void flag(String name, String value) throws Exception {
        // Edits the forum's "flags" object in place; only config loaded after the edit can reflect
        // it.
        server.forum.getJSONObject("flags").put(name, value);
    }

    private ForumAccountState storeCredentials(String userName, String password) {
        // Module 1 is the module the tests launch. The credentials go to the CredentialStore, not
        // to ForumManager, so they count only when the account screen next loads.
        ForumAccountState state = app.forumManager.getForumModule(1);
        app.credentialStore.setUserName(state, userName);
        app.credentialStore.setPassword(state, password);
        return state;
    }

    private Intent nextStarted(Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Every row must pass module 1 on to the screen it opens.
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }

    @Test
    public void guestSeesBothCardsAndTheSpinnerFadesOut() throws Exception {
        Activity activity = launch();
        assertEquals(asList("Account", "Sign in", "Sign up"), card(activity, R.id.card_account));
        assertEquals(asList("Forum", "Statistics"), card(activity, R.id.card_forum));
        ImageView avatar = (ImageView) activity.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
        assertEquals(R.drawable.default_avatar_light, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // Moves the main looper a second ahead, long enough for the spinner's fade to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void signedInUserSeesTheEnabledRowsUnderTheirName() throws Exception {
        storeCredentials("alice", "secret");
        // With conversations off, Conversations is missing from the signed-in rows, between
        // Messages and Profile.
        flag("conversationEnabled", "0");
        Activity activity = launch();
        assertEquals(asList("alice", "Messages", "Profile", "Sign out"), card(activity, R.id.card_account));
        // Signed in, People shows though the forum keeps it from guests.
        assertEquals(asList("Forum", "People", "Statistics"), card(activity, R.id.card_forum));

        flag("conversationEnabled", "1");
        flag("messageEnabled", "0");
        // A fresh ForumManager drops the config loaded with the old flags, so the next launch
        // loads the new ones.
        app.forumManager = new ForumManager(app.configManager);
        assertEquals(asList("alice", "Conversations", "Profile", "Sign out"), card(launch(), R.id.card_account));
    }

    @Test
    public void guestsGetSignUpAndPeopleOnlyWhenTheForumOffersThem() throws Exception {
        // With sign-up off and people on, a guest loses Sign up and gains People.
        flag("signUpEnabled", "0");
        flag("peopleEnabled", "1");
        Activity activity = launch();
        assertEquals(asList("Account", "Sign in"), card(activity, R.id.card_account));
        assertEquals(asList("Forum", "People", "Statistics"), card(activity, R.id.card_forum));
    }

    @Test
    public void aRestrictedOrUnreachableForumListsNoPeople() throws Exception {
        storeCredentials("alice", "secret");
        // A restricted forum hides People even from a signed-in user.
        flag("restricted", "1");
        assertEquals(asList("Forum", "Statistics"), card(launch(), R.id.card_forum));

        // With the server stopped every request fails. The cards then look like a guest's with no
        // flag on: no Sign up, no People and no signed-in name.
        server.stop();
        server = null;
        app.forumManager = new ForumManager(app.configManager);
        Activity activity = launch();
        assertEquals(asList("Account", "Sign in"), card(activity, R.id.card_account));
        assertEquals(asList("Forum", "Statistics"), card(activity, R.id.card_forum));
    }

    @Test
    public void guestRowsOpenTheirScreens() throws Exception {
        Activity activity = launch();
        // Statistics opens with a plain start. Sign in and Sign up open for a result, with request
        // codes 3 and 7; MainActivity refreshes the account when code 3 returns RESULT_OK.
        tap(activity, R.id.card_forum, "Statistics");
        nextStarted(ForumStatisticsActivity.class);
        tap(activity, R.id.card_account, "Sign in");
        IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(3, signIn.requestCode);
        tap(activity, R.id.card_account, "Sign up");
        IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
        assertEquals(7, signUp.requestCode);
        assertEquals(1L, signUp.intent.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void signedInRowsOpenTheirScreens() throws Exception {
        storeCredentials("alice", "secret");
        Activity activity = launch();
        tap(activity, R.id.card_account, "Messages");
        nextStarted(ForumMessageActivity.class);
        tap(activity, R.id.card_account, "Conversations");
        nextStarted(ForumConversationActivity.class);
        tap(activity, R.id.card_forum, "People");
        nextStarted(ForumPeopleActivity.class);
        tap(activity, R.id.card_account, "Profile");
        Intent profile = nextStarted(ForumProfileActivity.class);
        // The profile gets the signed-in name and the user id from the session the forum returned
        // for alice.
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals(7L, profile.getLongExtra("ARG_USER_ID", 0));
    }

    @Test
    public void signOutAsksThenClearsTheSessionEverywhere() throws Exception {
        ForumAccountState state = storeCredentials("alice", "secret");
        Activity activity = launch();
        tap(activity, R.id.card_account, "Sign out");
        // Cancelling with the negative button keeps the session and the card unchanged.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals("alice", card(activity, R.id.card_account).get(0));

        tap(activity, R.id.card_account, "Sign out");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sign out of this forum?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming removes the stored credentials and ends alice's session on the forum, which
        // then lists only bob as signed in.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(asList("Account", "Sign in", "Sign up"), card(activity, R.id.card_account));
        assertNull(app.credentialStore.getUserName(state));
        assertNull(app.credentialStore.getPassword(state));
        assertEquals("[\"bob\"]", server.forum.getJSONArray("signedIn").toString());
    }

    @Test
    public void signOutInAnotherHostReloadsTheAccountThere() throws Exception {
        storeCredentials("alice", "secret");
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", 1);
        ForumAccountFragment account = new ForumAccountFragment();
        account.setArguments(arguments);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist before the queued work
        // settles.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, account).commitNow();
        settle();
        tap(host, R.id.card_account, "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(asList("Account", "Sign in", "Sign up"), card(host, R.id.card_account));
    }

    @Test
    public void searchShowsOnceTheForumAllowsItAndOpensTheSearchScreen() throws Exception {
        // The latch blocks the single background thread, so every task the screen queues waits.
        // Until countDown no config has loaded and only Refresh shows; search appears once the
        // config arrives.
        final CountDownLatch forumAnswers = new CountDownLatch(1);
        BackgroundTask.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    forumAnswers.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs only the main looper's pending work; the blocked executor stays held.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("Refresh"), menu(activity));
        forumAnswers.countDown();
        settle();
        assertEquals(asList("Search the forum", "Refresh"), menu(activity));

        MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("rules", true);
        assertEquals("rules", nextStarted(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Test
    public void guestsSearchOnlyWhenTheForumAllowsItMembersAlways() throws Exception {
        // With guest search off, a guest sees no search item, but a signed-in member sees it
        // whatever the flag says.
        flag("guestSearchEnabled", "0");
        assertEquals(asList("Refresh"), menu(launch()));
        storeCredentials("alice", "secret");
        // A fresh ForumManager makes the next launch sign in with the stored credentials.
        app.forumManager = new ForumManager(app.configManager);
        assertEquals(asList("Search the forum", "Refresh"), menu(launch()));
    }

    @Test
    public void refreshReloadsTheAccount() throws Exception {
        Activity activity = launch();
        // Credentials stored after launch show only once the refresh item reloads the account.
        storeCredentials("alice", "secret");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        settle();
        assertEquals("alice", card(activity, R.id.card_account).get(0));
    }

    @Test
    public void onlyRequestCode111ReloadsTheAccount() throws Exception {
        Activity activity = launch();
        storeCredentials("alice", "secret");
        android.support.v4.app.Fragment account =
                ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Any code other than 111, here 112, leaves the account as it was loaded.
        account.onActivityResult(112, Activity.RESULT_OK, null);
        settle();
        assertEquals("Account", card(activity, R.id.card_account).get(0));
        account.onActivityResult(111, Activity.RESULT_OK, null);
        settle();
        assertEquals("alice", card(activity, R.id.card_account).get(0));
    }

    @Test
    public void darkThemeAndALightActionBarPickDarkLayoutsAndBlackIcons() throws Exception {
        // "DARK" gives the dark title colour to headers and rows. #FAFAFA is light, so the menu
        // uses black icons.
        app.configManager.theme.PrimaryBgColor = "DARK";
        app.configManager.theme.ActionBarBgColor = "#FAFAFA";
        Activity activity = launch();
        TextView title = (TextView) activity.findViewById(R.id.card_account).findViewById(R.id.card_header_title);
        assertEquals(app.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        TextView row = (TextView) activity.findViewById(R.id.card_account).findViewById(R.id.row_label);
        assertEquals(app.getResources().getColor(R.color.theme_dark_title), row.getCurrentTextColor());
        assertEquals(R.drawable.ic_refresh_black_24dp, iconOf(activity, R.id.menu_refresh));
        assertEquals(R.drawable.ic_search_black_24dp, iconOf(activity, R.id.menu_search));
    }

    @Test
    public void otherThemeValuesAreLightAndAMalformedColourLeavesTheIcons() throws Exception {
        // Only the exact "DARK" counts, so "dark" gives the light layouts. An action bar colour
        // that can't be parsed leaves the white icons, and both menu items still show.
        app.configManager.theme.PrimaryBgColor = "dark";
        app.configManager.theme.ActionBarBgColor = "not a colour";
        Activity activity = launch();
        TextView title = (TextView) activity.findViewById(R.id.card_account).findViewById(R.id.card_header_title);
        assertEquals(app.getResources().getColor(R.color.theme_light_title), title.getCurrentTextColor());
        assertEquals(asList("Search the forum", "Refresh"), menu(activity));
        assertEquals(R.drawable.ic_refresh_white_24dp, iconOf(activity, R.id.menu_refresh));
    }
}
