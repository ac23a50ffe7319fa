/*
 * Shows a forum module's account screen as two cards, one with account actions and one with forum
 * links, and offers forum search from the action bar. On activity creation the fragment looks up
 * the module state for the module id in its arguments, hides both cards and starts a
 * LoadAccountTask. That task loads config and session off the UI thread, then rebuilds both cards
 * from the module state and re-creates the options menu. Each list item carries an action string
 * that its click listener turns into a screen launch with the module id. Sign-out clears the
 * session and stored credentials at once, runs SignOutTask for the server call, and reloads either
 * the host's navigation or this screen.
 */
package com.wellaren.forum.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ao.project.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumAccountState;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.util.BackgroundTask;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment hosting both cards; it is also its own search view listener, so query submission and
 * close both come back here.
 */
@SuppressLint("Recycle")
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener,
        SearchView.OnQueryTextListener {

    /**
     * Application object, cast in onCreate; it carries the theme config, the forum manager and the
     * credential store that the other methods read, so none of them may run before onCreate.
     */
    protected ApplicationContext appContext;

    /**
     * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it, and that callback
     * is only reached after the menu has set this fragment as the search view's listener.
     */
    protected MenuItem searchMenuItem = null;
    /**
     * Read from the ARG_MODULE_ID argument in onActivityCreated and passed on under the same key
     * to every screen launched from here and to the forum manager calls.
     */
    protected long moduleId;
    /**
     * Module state got from the forum manager for moduleId; the cards, the menu and both tasks
     * read it, and the sign-out dialog sets its session to null, so cards built afterwards show
     * the signed-out items.
     */
    private ForumAccountState moduleState;
    /**
     * Both card views start hidden and are only shown by LoadAccountTask.onPostExecute once a card
     * has been built for them.
     */
    private CardViewNative accountCardView;
    private CardViewNative forumCardView;
    /**
     * Latest load started; the refresh item checks its status so that a second press while a load
     * runs doesn't start another.
     */
    private LoadAccountTask loadTask;
    private SearchView searchView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @SuppressWarnings("deprecation")
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
            // The theme string picks the dark or light layout; any value other than exactly DARK,
            // including a different case, gets the light one.
            return inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_account_light, null);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get module
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        // Must follow reading moduleId; the returned state is kept in moduleState and read by
        // every card, the menu and both tasks.
        moduleState = appContext.forumManager.getForumModule(moduleId);
        // Get card view
        accountCardView = (CardViewNative) getActivity().findViewById(R.id.card_account);
        // The card views are looked up through the activity, so the fragment's view must already
        // be attached; they are hidden so that no empty card shows while the first load runs.
        accountCardView.setVisibility(View.GONE);

        // Get card view
        forumCardView = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCardView.setVisibility(View.GONE);

        // Load Account
        loadTask = new LoadAccountTask();
        // First load; its onPostExecute fills and shows both cards.
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        // The outer catch logs any exception and leaves the menu as it was inflated from XML, so a
        // failure here never stops the menu from showing.
        try {
            MenuItem menu_refresh = menu.findItem(R.id.menu_refresh);
            searchMenuItem = menu.findItem(R.id.menu_search);
            // Search is offered only inside MainActivity, and there only to signed-in users or to
            // guests when guest search is on; for example, a signed-out user with guest search off
            // gets the item hidden. LoadAccountTask invalidates the menu after each load, so this
            // test runs again against the loaded state.
            if ((moduleState.isGuestSearchEnabled() || moduleState.isSignedIn())
                    && (getActivity() instanceof MainActivity)) {
                searchMenuItem.setVisible(true);

                searchView = (SearchView) searchMenuItem.getActionView();
                // Errors in setting up the search view are logged here on their own, so the icon
                // colouring below still runs.
                try {
                searchView.setIconifiedByDefault(true);
                searchView.setQueryHint(getString(R.string.search_hint));

                SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                // Without a search service the searchable info is skipped; submission still
                // reaches onQueryTextSubmit through the listener set below.
                if (null != searchManager) {
                    SearchableInfo si = searchManager.getSearchableInfo(getActivity().getComponentName());
                    searchView.setSearchableInfo(si);
                }

                searchView.setOnQueryTextListener(this);
                searchView.setOnCloseListener(this);                
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

                // The action bar colour from the theme is parsed and a contrast colour is worked
                // out from it. If that colour is white, the white refresh and search icons are
                // used, and any other colour gives the black ones. A colour string that
                // Color.parseColor cannot read throws, and the outer catch logs it before any icon
                // is set.
                int color = ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.theme.ActionBarBgColor));
                if (color == Color.WHITE) {
                    menu_refresh.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    menu_refresh.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            } else {
                // When search is hidden, the refresh icon keeps whatever the menu XML gives it.
                searchMenuItem.setVisible(false);
            }
            

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) { // Handle presses on the action bar items
            case R.id.menu_refresh:
                // Only starts a new load when none has run yet or the last one has finished; a
                // press while a load is pending is ignored.
                if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
                    loadTask = new LoadAccountTask();
                    loadTask.execute();
                }
                break;
        }
        // The press is not consumed here; super's result is returned for every item, refresh
        // included.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 is acted on. The sign-out dialog calls this method directly with
        // it; any other code is ignored, and resultCode and data are never read.
        switch (requestCode) {
        case 111:
            // Reload account
            loadTask = new LoadAccountTask();
            loadTask.execute();
            break;
        }
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Open forum search
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        // The search screen gets the module id and the raw query text; it is started from the
        // application context, not the activity.
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);

        appContext.startActivity(intent);
        // Collapsing the item closes the search view once the query has been handed off; returning
        // true tells the search view that the submit was handled.
        searchMenuItem.collapseActionView();
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the search view's default handling; nothing is
        // done per keystroke.
        return false;
    }

    @Override
    public final boolean onClose() {
        // Returning false lets the search view clear and iconify itself as usual.
        return false;
    }

    /**
     * Card listing account actions. Its header and items are built from moduleState at the moment
     * the card is initialised, so each load builds a new card instead of updating this one.
     */
    @SuppressLint("ViewConstructor")
    public final class AccountCard extends CardWithList {

        private List<CardWithList.ListObject> items;

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            // Create the header
            AccountHeaderCard header = new AccountHeaderCard(getContext());
            // The user name becomes the title only when signed in with a non-empty name. Otherwise
            // the generic Account title is used and avatarUrl stays null, so the header falls back
            // to the default avatar.
            if (moduleState.isSignedIn() && !TextUtils.isEmpty(moduleState.session.userName)) {
                header.setTitle(moduleState.session.userName);
                header.avatarUrl = moduleState.session.avatarUrl;
            } else {
                header.setTitle(getString(R.string.account));
            }
            return header;
        }

        @Override
        protected final void initCard() {
            // The card itself takes no clicks; each list item has its own listener.
            setClickable(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            // A fresh list is built on each call. Signed out, the items are Sign in and, when
            // config has signUpEnabled equal to "1", Sign up. Signed in, they are Messages and
            // Conversations when each is enabled, then Profile and Sign out; for example, signed
            // in with messages on and conversations off gives Messages, Profile and Sign out.
            items = new ArrayList<CardWithList.ListObject>();

            // log in item
            if (!moduleState.isSignedIn()) {
                AccountActionItem action_login = new AccountActionItem(this);
                action_login.label = getString(R.string.sign_in);
                action_login.action = "SIGNIN";
                action_login.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(action_login);
            }

            // sign up item
            if (!moduleState.isSignedIn() && moduleState.config != null && moduleState.config.signUpEnabled != null
                    && moduleState.config.signUpEnabled.equals("1")) {
                AccountActionItem action_signup = new AccountActionItem(this);
                action_signup.label = getString(R.string.sign_up);
                action_signup.action = "SIGNUP";
                action_signup.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(action_signup);
            }

            // Message
            if (moduleState.isSignedIn() && moduleState.isMessageEnabled()) {
                AccountActionItem action_message = new AccountActionItem(this);
                action_message.label = getString(R.string.messages);
                action_message.action = "MESSAGE";
                action_message.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(action_message);
            }

            // Conversation
            if (moduleState.isSignedIn() && moduleState.isConversationEnabled()) {
                AccountActionItem action_conversation = new AccountActionItem(this);
                action_conversation.label = getString(R.string.conversations);
                action_conversation.action = "CONVERSATION";
                action_conversation.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(action_conversation);
            }

            // profile item
                if (moduleState.isSignedIn()) {
                AccountActionItem action_profile = new AccountActionItem(this);
                action_profile.label = getString(R.string.profile);
                action_profile.action = "PROFILE";
                action_profile.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(action_profile);
            }

            // log out item
            if (moduleState.isSignedIn()) {
                AccountActionItem action_logout = new AccountActionItem(this);
                action_logout.label = getString(R.string.sign_out);
                action_logout.action = "SIGNOUT";
                action_logout.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(action_logout);
            }

            return items;
        }

        @Override
        public final View setupChildView(CardWithList.ListObject item, View convertView) {
            // convertView is the row inflated from getChildLayoutId; each row shows the item's
            // label, value and icon.
            TextView label = (TextView) convertView.findViewById(R.id.row_label);
            TextView value = (TextView) convertView.findViewById(R.id.row_value);
            ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);

            AccountActionItem info = (AccountActionItem) item;
            label.setText(info.label);
            value.setText(info.value);
            iconView.setImageResource(info.iconRes);
            // The icon gets a fixed tint with alpha 200 of 255, about 78% opaque, whatever the
            // theme.
            iconView.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        @Override
        public final int getChildLayoutId() {
            // Rows follow the same DARK test as the fragment layout.
            if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        @SuppressWarnings("unused")
        public final class AccountActionItem extends CardWithList.DefaultListObject {
            public String label;
            public String value;
            public int iconRes;
            public String action;

            public AccountActionItem(Card parentCard) {
                super(parentCard);
                // The listener is attached in the constructor, so every item gets it as soon as
                // initChildren creates it.
                init();
            }

            private void init() {
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public final void onItemClick(CardWithList.ListObject actionItem) {
                        // The cast holds because initChildren adds only AccountActionItem rows to
                        // this card.
                        AccountActionItem part = (AccountActionItem) actionItem;

                        // Each matched action opens its screen with the module id; an action
                        // string that matches no branch does nothing.
                        if (part.action.equals("MESSAGE")) {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (part.action.equals("CONVERSATION")) {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (part.action.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (part.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (part.action.equals("PROFILE")) {
                            // Signed-in state is checked again at click time because the session's
                            // user name and id are read here, and the session is null after
                            // sign-out.
                            if (moduleState.isSignedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", moduleState.session.userName);
                                intent.putExtra("ARG_USER_ID", moduleState.session.userId);
                                appContext.startActivity(intent);
                            }
                        } else if (part.action.equals("SIGNIN")) {
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign in and sign up start through the host activity with request
                            // codes 3 and 7; this fragment's onActivityResult reacts only to 111.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (part.action.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (part.action.equals("SIGNOUT")) {

                            // Sign-out runs only on the positive button; the negative button has
                            // no listener and just closes the dialog.
                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                            alert.setIcon(android.R.drawable.ic_dialog_alert).setMessage(
                                    getString(R.string.sign_out_prompt));

                            alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The local session and the stored user name and password are
                                    // cleared before the server sign-out starts, so the account
                                    // state reads as signed out whatever that task returns. The
                                    // navigation is refreshed straight after, without waiting for
                                    // the task; in another host, only this screen's account
                                    // is reloaded.
                                    moduleState.session = null;
                                    appContext.credentialStore.setUserName(moduleState, null);
                                    appContext.credentialStore.setPassword(moduleState, null);
                                    new SignOutTask().execute();
                                    if (getActivity() instanceof MainActivity) {
                                        ((MainActivity) getActivity()).refreshNavigation();
                                    } else {
                                        // Calls this fragment's own result handler with 111 to
                                        // reuse its reload branch; the result code and the null
                                        // data are not read there.
                                        onActivityResult(111, Activity.RESULT_OK, null);
                                    }
                                }
                            }).setNegativeButton(getString(R.string.no), null).show();
                        }
                    }
                });
            }
        }

        /**
         * Header for the account card showing an avatar and the title; initCardHeader sets
         * avatarUrl only for a signed-in user with a name.
         */
        @SuppressLint("InflateParams")
        public final class AccountHeaderCard extends CardHeader {
            public String avatarUrl;

            public AccountHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @SuppressWarnings("deprecation")
            @Override
            @SuppressLint("NewApi")
            public final void setupInnerViewElements(View view) {
                // With a null view there is nothing to bind.
                if (view == null)
                    return;

                // Retrieve vision elements
                SimpleDraweeView drawee = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (null != drawee) {
                    try {
                        // With no avatar URL, a bundled default avatar matching the theme is
                        // loaded as a resource URI; otherwise the URL is parsed and fetched.
                        // Passing the old controller lets Fresco reuse it, and with tap-to-retry
                        // off a failed load stays as it is.
                        if (TextUtils.isEmpty(avatarUrl)) {
                            if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
                                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_dark))
                                        .build());
                                controllerBuilder.setTapToRetryEnabled(false);
                                drawee.setController(controllerBuilder
                                        .setOldController(drawee.getController()).build());
                            } else {
                                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_light))
                                        .build());
                                controllerBuilder.setTapToRetryEnabled(false);
                                drawee.setController(controllerBuilder
                                        .setOldController(drawee.getController()).build());
                            }
                        } else {
                            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build());
                            controllerBuilder.setTapToRetryEnabled(false);
                            drawee.setController(controllerBuilder
                                    .setOldController(drawee.getController()).build());
                        }
                    } catch (Exception e) {
                        // A failed image setup is logged, and the title is still bound below.
                        ErrorLogger.log(e);
                    }
                }

                TextView mTitle = (TextView) view.findViewById(R.id.card_header_title);

                if (mTitle != null) {
                    // The title is whatever initCardHeader set, coloured by the same DARK test
                    // that chooses the layouts.
                    mTitle.setText(getTitle());

                    if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
                        mTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        mTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }

                }
            }
        }

    }

    /**
     * Card with forum-wide links; like AccountCard, it is rebuilt after each load from the
     * moduleState of that moment.
     */
    @SuppressLint("ViewConstructor")
    public final class ForumLinksCard extends CardWithList {

        private List<CardWithList.ListObject> items;

        public ForumLinksCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            // Create a ForumHeaderCard and add Header
            ForumHeaderCard header = new ForumHeaderCard(getContext());
            header.setTitle(getString(R.string.forum));
            return header;
        }

        @Override
        protected final void initCard() {
            this.setClickable(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            items = new ArrayList<CardWithList.ListObject>();

            // People appears only when config is loaded and the module is not restricted, and then
            // only if peopleEnabled is "1" or the user is signed in. For example, a guest with
            // peopleEnabled "0" sees only Statistics, and so does anyone while config is null.
            if (moduleState.config != null && !moduleState.isRestricted()
                    && ((moduleState.config.peopleEnabled != null && moduleState.config.peopleEnabled.equals("1"))
                            || moduleState.isSignedIn())) {
                ForumLinkItem action_people = new ForumLinkItem(this);
                action_people.label = getString(R.string.people);
                action_people.action = "PEOPLE";
                action_people.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(action_people);
            }

            // Statistics is added in every case, so this list is never empty.
            ForumLinkItem action_statistics = new ForumLinkItem(this);
            action_statistics.label = getString(R.string.statistics);
            action_statistics.action = "STATISTICS";
            action_statistics.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(action_statistics);

            return items;
        }

        @Override
        public final View setupChildView(CardWithList.ListObject item, View convertView) {
            TextView label = (TextView) convertView.findViewById(R.id.row_label);
            TextView value = (TextView) convertView.findViewById(R.id.row_value);
            ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);

            ForumLinkItem info = (ForumLinkItem) item;
            label.setText(info.label);
            value.setText(info.value);
            iconView.setImageResource(info.iconRes);
            // Same row binding and tint as the account card's rows.
            iconView.setColorFilter(Color.argb(200, 60, 178, 239));
            return convertView;
        }

        @Override
        public final int getChildLayoutId() {
            if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        @SuppressWarnings("unused")
        public final class ForumLinkItem extends CardWithList.DefaultListObject {
            public String label;
            public String value;
            public int iconRes;
            public String action;

            public ForumLinkItem(Card parentCard) {
                super(parentCard);
                init();
            }

            private void init() {
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public final void onItemClick(CardWithList.ListObject actionItem) {
                        ForumLinkItem part = (ForumLinkItem) actionItem;

                        // Only STATISTICS and PEOPLE are handled; any other action string does
                        // nothing.
                        if (part.action.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);

                        } else if (part.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                    }
                });
            }
        }

        @SuppressLint("InflateParams")
        public final class ForumHeaderCard extends CardHeader {

            @SuppressWarnings("unused")
            public String imageUrl;

            public ForumHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                if (view == null)
                    return;

                // Retrieve vision elements
                SimpleDraweeView drawee = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (null != drawee) {
                    // An empty imageUrl hides the icon view entirely; otherwise the URL is loaded
                    // the same way as the avatar.
                    if (TextUtils.isEmpty(imageUrl)) {
                        drawee.setVisibility(View.GONE);
                    } else {
                        try {
                            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build());
                            controllerBuilder.setTapToRetryEnabled(false);
                            drawee.setController(controllerBuilder
                                    .setOldController(drawee.getController()).build());
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }
                }

                TextView mTitle = (TextView) view.findViewById(R.id.card_header_title);

                if (mTitle != null) {
                    // Title text and colour are bound as in the account header.
                    mTitle.setText(getTitle());

                    if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
                        mTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        mTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }
    }

    @SuppressWarnings("unused")
    private final class LoadAccountTask extends BackgroundTask {

        @Override
        protected final Object doInBackground() {
            // Only wraps loadAccount; its Boolean comes back as the task's Object result.
            return loadAccount();
        }

        // Load forum config and session
        private Boolean loadAccount() {
            // Config is loaded only while missing, and a session only while none is held, so a
            // refresh with both present makes no forum manager calls. Returns true when every call
            // returned, or false after logging the first exception, which skips the remaining
            // steps.
            try {
                // Load config if needed
                if (moduleState.config == null) {
                    appContext.forumManager.loadConfig(moduleId);
                }

                // Get session
                if (moduleState.session == null) {
                    // Set credentials if missing
                    if (!appContext.forumManager.hasCredentials()) {
                        // Stored credentials are copied into the forum manager only when it
                        // reports none, so credentials the manager already holds are kept.
                        String username = appContext.credentialStore.getUserName(moduleState);
                        String password = appContext.credentialStore.getPassword(moduleState);
                        appContext.forumManager.setCredentials(username, password);
                    }

                    // Get session
                    appContext.forumManager.loadSession(moduleId);
                }

                return true;

            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }

        }

        @Override
        protected final void onPreExecute() {
            // Show progress
            try {
                // If getView returns null, the exception is caught and logged, and the load still
                // runs.
                ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
                progress.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        protected final void onPostExecute(Object result) {
            // If the fragment was detached in the meantime, nothing is touched, since getString
            // and getActivity need an attached fragment.
            if (!isAdded()) {
                return;
            }

            // update account card
            AccountCard card = new AccountCard(appContext);
            // Set card in the cardView
            card.init();

            // The first card is set and later ones replace it, so a refresh swaps the content
            // inside the same view.
            if (accountCardView.getCard() == null) {
                accountCardView.setCard(card);
            } else {
                accountCardView.replaceCard(card);
            }

            accountCardView.setVisibility(View.VISIBLE);

            // update forum card
            ForumLinksCard forumCard = new ForumLinksCard(appContext);
            // Set card in the cardView
            forumCard.init();

            if (forumCardView.getCard() == null) {
                forumCardView.setCard(forumCard);
            } else {
                forumCardView.replaceCard(forumCard);
            }

            forumCardView.setVisibility(View.VISIBLE);
            // The search item follows the loaded config and session.
            getActivity().supportInvalidateOptionsMenu();

            try {
                // The progress bar fades out and ProgressHideListener hides it when the animation
                // ends; an animation does not change visibility, so without the listener the bar
                // would show again afterwards.
                if (getView() != null) {
                    ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);

                    // hide progress

                    Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    a.setAnimationListener(new ProgressHideListener(progress));
                    progress.startAnimation(a);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        /**
         * Cancellation needs no clean-up; the cards keep their last state.
         */
        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Signs out on the server in the background; the sign-out dialog starts it after the local
     * session and stored credentials have already been cleared.
     */
    private final class SignOutTask extends BackgroundTask {
        private boolean signedOut;

        @Override
        protected final void onPostExecute(Object result) {
            boolean added;
            try {
                // isAdded is checked inside its own try; an exception there is logged and ends the
                // method.
                added = isAdded();
            } catch (Exception e) {
                ErrorLogger.log(e);
                return;
            }
            if (!added) {
                return;
            }
        }

        @Override
        protected final Object doInBackground() {
            // Besides the server call, the manager's own user name and password are cleared. If
            // the manager then reports no credentials, the next LoadAccountTask copies them from
            // the credential store, which the dialog has already set to null.
            signedOut = appContext.forumManager.signOut(moduleId);
            appContext.forumManager.userName = null;
            appContext.forumManager.password = null;
            // No result is passed on; onPostExecute does nothing beyond the attach check.
            return null;
        }

        @Override
        protected final void onPreExecute() {

        }

        @Override
        protected final void onCancelled() {

        }
    }

    /**
     * Animation listener that hides a progress bar when its fade ends; only onAnimationEnd does
     * anything.
     */
    final class ProgressHideListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            // GONE also frees the bar's layout space, so the content below it is no longer pushed
            // down.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
            // not used
        }

        @Override
        public final void onAnimationStart(Animation animation) {
            // not used
        }
    }
}
