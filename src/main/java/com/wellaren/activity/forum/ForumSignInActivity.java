/*
 * Reads a user name and password and signs in to one module on BackgroundTask's single thread. The
 * task puts the credentials on the shared ForumManager before calling loadSession, because
 * loadSession signs in with whatever is set there. It clears them again when the sign-in is
 * refused or throws. Only on success, back on the main thread, are they written to the
 * CredentialStore. The activity then finishes with RESULT_OK.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ao.project.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumAccountState;
import com.wellaren.entity.forum.ForumSession;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.manager.ForumManager;
import com.wellaren.manager.ForumManager.ServiceResult;
import com.wellaren.util.BackgroundTask;

/**
 * Signs the user in to the forum module named by ARG_MODULE_ID. Signed in, it stores the user
 * name and password for that module and finishes with RESULT_OK; refused, it shows the forum's
 * message.
 */
public class ForumSignInActivity extends AppCompatActivity {

    protected ApplicationContext appContext;
    protected long moduleId;
    private EditText userNameView;
    private EditText passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        appContext = (ApplicationContext) getApplicationContext();
        // Defaults to 0 when the extra is missing; getForumModule returns null for an id the
        // settings don't name.
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        userNameView = (EditText) findViewById(R.id.user_name);
        passwordView = (EditText) findViewById(R.id.password);

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userName = userNameView.getText().toString();
                String password = passwordView.getText().toString();
                // Empty fields stop here, so no request goes out until both are filled.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                    Toast.makeText(ForumSignInActivity.this, R.string.enter_credentials, Toast.LENGTH_SHORT).show();
                } else {
                    // The task waits behind any task already queued on the one background thread.
                    new SignInTask(userName, password).execute();
                }
            }
        });
    }

    /**
     * Passes its result as Object from doInBackground to onPostExecute, so the cast below must
     * match what doInBackground returns.
     */
    private final class SignInTask extends BackgroundTask {
        private final String userName;
        private final String password;

        SignInTask(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        @Override
        protected Object doInBackground() {
            ForumManager forumManager = appContext.forumManager;
            // This must come before loadSession, which takes no credentials as arguments. The
            // fields are shared, so this replaces whatever was set before.
            forumManager.setCredentials(userName, password);
            // Stays null when loadSession throws, for instance when the forum can't be reached or
            // its answer isn't JSON.
            ServiceResult<ForumSession> result = null;
            try {
                result = forumManager.loadSession(moduleId);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            // Refused credentials are not kept for the next load.
            if (result == null || !result.success) {
                forumManager.setCredentials(null, null);
            }
            // This is null after an exception; otherwise it is the forum's answer, whether
            // accepted or refused.
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object resultObj) {
            // The cast holds because doInBackground only returns a ServiceResult<ForumSession> or
            // null.
            ServiceResult<ForumSession> result = (ServiceResult<ForumSession>) resultObj;
            if (result != null && result.success) {
                // The CredentialStore keys its values by this state's module id. That is how the
                // account screen finds them on its next load.
                ForumAccountState state = appContext.forumManager.getForumModule(moduleId);
                appContext.credentialStore.setUserName(state, userName);
                appContext.credentialStore.setPassword(state, password);
                // MainActivity refreshes only when this result comes back for request code 3.
                setResult(RESULT_OK);
                finish();
            } else if (result != null && !TextUtils.isEmpty(result.message)) {
                Toast.makeText(ForumSignInActivity.this, result.message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
