/*
 * Checks sign-in end to end against ForumServer. The account card's Sign in row starts
 * ForumSignInActivity for a result. That screen rejects a blank password without asking the server
 * and a wrong one with the server's message, and the right password finishes it with RESULT_OK.
 * Handing that result to the main screen then makes the account card list the member's rows and
 * adds search to the menu. A new ForumManager over the same config still shows the member after
 * another launch.
 */
package com.wellaren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.ao.project.R;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.manager.ForumManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends ForumScreens {

    /**
     * Fills both fields, taps the button and settles, so the toast or finish the tap caused is in
     * place for the next assertion.
     */
    private static void signIn(Activity screen, String userName, String password) throws Exception {
        ((TextView) screen.findViewById(R.id.user_name)).setText(userName);
        ((TextView) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.sign_in_button).performClick();
        settle();
    }

    @Test
    public void aGuestSignsInAndStaysSignedInAfterARestart() throws Exception {
        startForum("src/test/resources/forum-test.json");
        // Changed before launch, so the config that ForumServer returns on the first load already
        // withholds search from guests; only Refresh shows until sign-in makes search appear.
        server.forum.getJSONObject("flags").put("guestSearchEnabled", "0");
        Activity main = launch();
        assertEquals(asList("Refresh"), menu(main));
        tap(main, R.id.card_account, "Sign in");
        // The same intent is later passed to receiveResult, which uses it to find this request's
        // code.
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ForumSignInActivity.class.getName(), request.intent.getComponent().getClassName());
        // Built by hand, since Robolectric records the requested activity but does not start it.
        Activity screen = Robolectric.buildActivity(ForumSignInActivity.class, request.intent).setup().get();

        // A blank password must be caught on the device: ForumServer records every request name in
        // requests, and no signin appears there.
        signIn(screen, "alice", "");
        assertEquals("Enter your user name and password", ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests.contains("signin"));
        // The toast is ForumServer's refusal message, and the screen stays open with no
        // credentials held.
        signIn(screen, "alice", "wrong");
        assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(app.forumManager.hasCredentials());
        signIn(screen, "alice", "secret");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Hands main the result that the sign-in screen set, as the framework would when that
        // screen closes.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        settle();
        assertEquals(asList("alice", "Messages", "Conversations", "Profile", "Sign out"), card(main, R.id.card_account));
        assertEquals(asList("Search the forum", "Refresh"), menu(main));

        // A fresh ForumManager starts without this run's in-memory state, so the relaunched card
        // can show alice only from what sign-in left outside the old manager.
        app.forumManager = new ForumManager(app.configManager);
        assertEquals("alice", card(launch(), R.id.card_account).get(0));
    }
}
