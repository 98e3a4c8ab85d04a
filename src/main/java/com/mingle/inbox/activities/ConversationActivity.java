/*
 * Shows one inbox conversation: onCreate looks up the conversation from the "conversation_id"
 * extra, finds the other participant, and hosts a ConversationFragment that renders the messages.
 * A profile fetch by the friend's id fills friendFeedUser, and only then are the hi and flag
 * buttons shown, with images that reflect the flagged and can-chat state held by the application.
 * The hi button either unvotes and leaves the conversation or votes and may open a matched
 * conversation, and both paths broadcast a conversation-status change so other screens can
 * refresh. The flag button reports the user after a confirm popup. Each network action shows a
 * loading indicator first, and a missing signed-in user sends the app back to the splash screen.
 */
package com.mingle.inbox.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.chartbeat.androidsdk.Tracker;
import com.mingle.global.base.BaseFragmentActivity;
import com.mingle.global.utils.ArrayUtil;
import com.mingle.global.widgets.LetterImageView;
import com.mingle.inbox.fragments.ConversationFragment;
import com.mingle.inbox.model.MingleBasicUser;
import com.mingle.inbox.model.MingleConversation;
import com.mingle.inbox.utils.InboxUtils;
import com.mingle.inbox.utils.MingleImageUtils;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.activities.UserPublicProfileActivity;
import com.mingle.justsayhi.models.FeedUser;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.models.VoteReponse;
import com.mingle.justsayhi.net.ReTroFitConnector;
import com.mingle.justsayhi.net.retrofitWrapper.ApiUtils;
import com.mingle.justsayhi.utils.DateTimeUtils;
import com.mingle.justsayhi.utils.EventsTrackingUtil;
import com.mingle.justsayhi.utils.FeedUtil;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.xone.annotations.DisableTips;

import java.util.ArrayList;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This activity will show a conversation's user names as title, and back button to close this activity.
 * Also, this activity hosts the ConversationFragment which will show the conversation detail.
 *
 */
@DisableTips
public class ConversationActivity extends BaseFragmentActivity implements OnClickListener {

    /**
     * Title view; setActivitySubject fills it with the other participant's name.
     */
    TextView conversationName;
    ImageView backButton;
    /**
     * Arguments bundle handed to the ConversationFragment, carrying only the conversation id.
     */
    Bundle data;
    FragmentManager fragmentManager;
    /**
     * Looked up in onCreate; when it stays null the activity finishes before any other setup.
     */
    private MingleConversation thisConversation;
    int conversationId = 0;
    /**
     * Stays empty when no other participant is found, which leaves the title blank.
     */
    String subject = "";

    /**
     * Exposes the title view so other code can change the shown name.
     */
    public TextView getConversationName() {
        return conversationName;
    }

    /**
     * Acts as block when chatting is already allowed and as like otherwise; see onClick.
     */
    ImageView btnHi;
    View layoutFlag;
    ImageView imgCircle;
    ImageView imgFlag;
    LetterImageView imgProfilePhoto;
    /**
     * Null until getUserProfileByIds succeeds; block, flag and like all send this object.
     */
    FeedUser  friendFeedUser;
    /**
     * Set in onCreate to the last non-self participant found by the loop there.
     */
    MingleBasicUser friendUser;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        increasePageView();

        setContentView(R.layout.conversation_layout);

        // Removes the window background so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(null);
        updatePadding();
        //Find views
        conversationName = (TextView) findViewById(R.id.conversation_name);
        backButton = (ImageView) findViewById(R.id.back_button);
        btnHi = (ImageView) findViewById(R.id.btnHi);
        layoutFlag = findViewById(R.id.layoutFlag);
        imgCircle = (ImageView) findViewById(R.id.imgCircle);
        imgFlag = (ImageView) findViewById(R.id.imgFlag);
        imgProfilePhoto = (LetterImageView) findViewById(R.id.imgProfilePhoto);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the soft keyboard before finishing so it does not stay open over the
                // previous screen.
                InputMethodManager imm = (InputMethodManager) ConversationActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                ConversationActivity.this.finish();
            }
        });

        btnHi.setOnClickListener(this);
        layoutFlag.setOnClickListener(this);

        //Get extra data
        conversationId = getIntent().getIntExtra("conversation_id", 0);

        //Finish this activity if we can not find conversation data
        if (JustSayHiApplication.getApplication().getInboxManagement() != null) {
            thisConversation = JustSayHiApplication.getApplication().getInboxManagement().getConversationById(conversationId);
        }
        if (thisConversation == null) {
            // Returning right after finish keeps the rest of onCreate from touching a null
            // conversation.
            finish();
            return;
        }

        //Update user name title of activity
        User userInfo = JustSayHiApplication.getApplication().getUser_2();
        if (userInfo == null){
            // Without a signed-in user there is no own id to tell participants apart, so the app
            // restarts at the splash screen.
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return;
        }

        friendUser = null;
        // The loop has no break, so with several other participants friendUser ends as the last
        // one, e.g. users [me, A, B] gives B.
        for (int i = 0; i < thisConversation.getUsers().size(); i++)
        {
            if (thisConversation.getUsers() != null && thisConversation.getUsers().get(i)!= null &&  thisConversation.getUsers().get(i).getInbox_user_id() != userInfo.getInbox_user_id())
            {
                friendUser = thisConversation.getUsers().get(i);
            }
        }

        if (friendUser != null){
            // Hides the hi and flag buttons until the profile request reveals them.
            getFeedUser();
            InboxUtils.setImageForAvatar(friendUser.getName(), imgProfilePhoto);
            // With a photo URL the avatar shows the image; otherwise it stays in letter mode, set
            // up from the name above.
            if (friendUser.getProfile_photo_url() != null) {
                imgProfilePhoto.setMode(LetterImageView.MODE_IMAGE);
                imgProfilePhoto.setImageUrl(friendUser.getProfile_photo_url());
            }
            else {
                imgProfilePhoto.setMode(LetterImageView.MODE_LETTER);
            }

            imgProfilePhoto.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ConversationActivity.this, UserPublicProfileActivity.class);
                    // The friend's id is sent under the USER_INBOX_ID key.
                    intent.putExtra("USER_INBOX_ID", friendUser.getId());
                    startActivity(intent);
                }
            });
        }


        // Sets the title and adds the message fragment; it runs only once the conversation and
        // user checks above have passed.
        setActivitySubject();

    }

    @Override
    protected void onResume() {
        // Analytics and the ad check run on every resume, not only when the activity is first
        // created.
        super.onResume();
        //tracking event through Upsight
        EventsTrackingUtil.sendUpsightEvent(getApplicationContext(), getString(R.string.event_go_to_conversation));

        //Tracking event on Amplitude Analytics
        EventsTrackingUtil.sendAmplitudeEvent(getString(R.string.amplitude_event_go_to_conversation));

        Tracker.trackView(getString(R.string.chartbeats_conversation_id), getString(R.string.chartbeats_conversation));

        checkToShowAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Set name(s) of user(s) as title for conversation activity.
     */
    public void setActivitySubject() {
        // Guards against a null conversation, since this method is public and can be called again.
        if (thisConversation != null) {

            User userInfo = JustSayHiApplication.getApplication().getUser_2();
            if (userInfo == null) {
                JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
                return;
            }

            // Collects every participant whose inbox id differs from the signed-in user's.
            ArrayList<MingleBasicUser> usersList = new ArrayList<MingleBasicUser>();
            for (MingleBasicUser user : thisConversation.getUsers()) {
                if (user.getInbox_user_id() != userInfo.getInbox_user_id()) {
                    usersList.add(user);
                }
            }
            // The title is the first such participant's name, e.g. users [me, A, B] gives A,
            // unlike friendUser in onCreate which gives B.
            for (MingleBasicUser user : usersList) {
                if (user.getInbox_user_id() != userInfo.getInbox_user_id()) {
                    subject = user.getName();
                    break;
                }
            }
            conversationName.setText(subject);

            // replace rather than add means a repeated call swaps in a fresh fragment instead of
            // stacking a second one.
            fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();

            ConversationFragment conversationFragment = new ConversationFragment();

            data = new Bundle();
            data.putInt("conversation_id", conversationId);
            conversationFragment.setArguments(data);
            ft.replace(R.id.conversation_content_frame, conversationFragment);

            ft.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Remembers the view the context menu was opened on, so the selected item can later read its
     * bitmap.
     */
    View contextMenuView = null;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only popup_photo views get a menu; the item id is set to that view id, so the switch in
        // onContextItemSelected matches it.
        if (v.getId() == R.id.popup_photo) {
            menu.add(0, v.getId(), 0, getString(R.string.inbox_dialog_button_save_photo));
            contextMenuView = v;
            OnMenuItemClickListener listener = new OnMenuItemClickListener(){

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    ConversationActivity.this.onContextItemSelected(item);
                    return true;
                }};

            // Routes the click straight to onContextItemSelected and returns true to consume it.
            menu.getItem(0).setOnMenuItemClickListener(listener);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (contextMenuView != null) {
            switch (item.getItemId()) {
                case R.id.popup_photo: {
                    // The casts assume the view is an ImageView holding a BitmapDrawable.
                    ImageView imageView = (ImageView)contextMenuView;
                    BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                    Bitmap bitmap = drawable.getBitmap();
                    MingleImageUtils.saveBitmapToSDCard(this, bitmap);
                    break;
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // canChatToUserId true means the two can already chat, so the hi button offers to block
        // after a confirm; false sends a like instead.
        if (v == btnHi) {
            if (JustSayHiApplication.getApplication().getInboxManagement().canChatToUserId(friendUser.getId()))
            {
                JustSayHiUtil.showSimpleConfirmPopupWithCustomView(this, "", getString(R.string.inbox_message_conversation_block_confirm),
                        getString(R.string.button_ok),
                        getString(R.string.dialog_button_cancel), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                blockConversation();
                            }},
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }});
            }
            else {
                likeFriendFeedUser();
            }
        }
        else if (v == layoutFlag) {

            // The flag action runs only after the user confirms; cancel does nothing.
            JustSayHiUtil.showSimpleConfirmPopupWithCustomView(this, "", getString(R.string.feed_message_confirm_flag),
                    getString(R.string.button_ok),
                    getString(R.string.dialog_button_cancel), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag button is disabled before the request starts, so a second
                            // tap cannot send another flag.
                            layoutFlag.setEnabled(false);
                            flagUser();
                        }},
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }});
        }
    }

    /**
     * Returns the first non-self participant, or null when there is none or no signed-in user; in
     * the latter case it also triggers the splash-screen reset.
     */
    private MingleBasicUser getFriendUserFromConversation(MingleConversation thisConversation){
        User userInfo = JustSayHiApplication.getApplication().getUser_2();
        if (userInfo == null){
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return null;
        }

        MingleBasicUser friendUser = null;
        for (int i = 0; i < thisConversation.getUsers().size(); i++)
        {
            if (thisConversation.getUsers() != null && thisConversation.getUsers().get(i)!= null &&  thisConversation.getUsers().get(i).getInbox_user_id() != userInfo.getInbox_user_id())
            {
                friendUser = thisConversation.getUsers().get(i);
                return friendUser;
            }
        }
        return friendUser;
    }

    /**
     * Fetches the friend's profile; the buttons reappear only on a non-empty response, and on
     * failure they stay hidden.
     */
    private void getFeedUser(){
        btnHi.setVisibility(View.GONE);
        layoutFlag.setVisibility(View.GONE);
        MingleBasicUser friendUser = getFriendUserFromConversation(thisConversation);
        if (friendUser == null) return;
        Map<String, Object> options = ApiUtils.defaultParamsWithObjectValue();
        options.put("ids", friendUser.getId());
        ReTroFitConnector.justSayHiApi.getUserProfileByIds(options,new retrofit.Callback<ArrayList<FeedUser>>() {
            @Override
            public void success(ArrayList<FeedUser> userReponses, retrofit.client.Response response) {
                if (userReponses != null && userReponses.size() > 0){
                    // The first profile in the response is taken as the friend.
                    friendFeedUser = userReponses.get(0);
                    btnHi.setVisibility(View.VISIBLE);
                    layoutFlag.setVisibility(View.VISIBLE);

                    //Show image for flag button
                    if (JustSayHiApplication.getApplication().isFlagged(friendFeedUser.getId())) {
                        imgCircle.setImageResource(R.drawable.hi_circle_badge);
                        imgFlag.setImageResource(R.drawable.hi_flag_selected);
                        layoutFlag.setEnabled(false);
                    }
                    else {
                        imgCircle.setImageResource(R.drawable.hi_circle_icon);
                        imgFlag.setImageResource(R.drawable.hi_flag);
                        layoutFlag.setEnabled(true);
                    }

                    //Show image for hi button depending on whether chatting is allowed
                    if (JustSayHiApplication.getApplication().getInboxManagement().canChatToUserId(friendFeedUser.getId())) {
                        btnHi.setImageResource(R.drawable.hi_button_selected);
                    }
                    else {
                        btnHi.setImageResource(R.drawable.hi_button_selector);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Unvotes first; only on success does it leave the conversation, drop the local liked id and
     * conversation, reset the hi image and broadcast the change.
     */
    private void blockConversation(){
        MingleBasicUser friendUser = getFriendUserFromConversation(thisConversation);
        if (friendUser == null) return;
        showLoading();

        retrofit.Callback<VoteReponse>  unvoteReponseCallback = new retrofit.Callback<VoteReponse>() {

            @Override
            public void success(VoteReponse newVoteReponse, Response response)
            {
                User userInfo = JustSayHiApplication.getApplication().getUser_2();
                // This return skips hideLoading, so the indicator is only dismissed by the other
                // paths.
                if (userInfo == null){
                    JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
                    return ;
                }
                // hideLoading is called from the leave callbacks, so the indicator stays up until
                // the leave request ends.
                JustSayHiApplication.getApplication().getInboxManagement().leaveConversationWithUserInboxId(friendFeedUser.getInbox_user_id(), new retrofit.Callback<Void>() {
                    @Override
                    public void success(Void aVoid, Response response) {
                        hideLoading();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        hideLoading();
                    }
                });
                // Keeps the local liked list in step with the server unvote.
                userInfo.setLiked_user_ids(ArrayUtil.removeArrayItem(userInfo.getLiked_user_ids(), friendFeedUser.getId()));
                // Removes the conversation locally by the id this screen opened with.
                JustSayHiApplication.getApplication().getInboxManagement().removeConversationById(conversationId);
                btnHi.setImageResource(R.drawable.hi_button_selector);

                // Listeners registered for this action can refresh their conversation state.
                Intent broadcastIntent = new Intent("com.mingle.inbox.broadcast.BROADCAST_ACTION_CONVERSATION_STATUS_CHANGED");
                LocalBroadcastManager.getInstance(JustSayHiApplication.getAppContext()).sendBroadcast(broadcastIntent);
            }

            @Override
            public void failure(RetrofitError error)
            {
                hideLoading();
            }
        };
        // Sends the unvote for the fetched profile, whose id and inbox id are used above.
        FeedUtil.unvoteUser(this, friendFeedUser, unvoteReponseCallback);
    }


    /**
     * On success the friend's id is recorded as flagged, so a later profile fetch shows the
     * flagged images and disables the button.
     */
    private void flagUser(){
        MingleBasicUser friendUser = getFriendUserFromConversation(thisConversation);
        if (friendUser == null) return;
        showLoading();

        FeedUtil.flagUser(this, friendFeedUser, new retrofit.Callback<Void>() {
            @Override
            public void success(Void aVoid, Response response) {
                MingleBasicUser friendUser = getFriendUserFromConversation(thisConversation);
                if (friendUser!=null){
                    JustSayHiApplication.getApplication().addMoreFlaggedUser(friendUser.getId());
                }

                imgCircle.setImageResource(R.drawable.hi_circle_badge);
                imgFlag.setImageResource(R.drawable.hi_flag_selected);
                hideLoading();
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoading();
            }
        });
    }

    private void likeFriendFeedUser(){
        MingleBasicUser friendUser = getFriendUserFromConversation(thisConversation);
        // Needs the fetched profile, since the vote and the callback both read friendFeedUser.
        if (friendUser == null || friendFeedUser == null) return;
        showLoading();

        retrofit.Callback<VoteReponse>  voteReponseCallback = new retrofit.Callback<VoteReponse>() {

            @Override
            public void success(VoteReponse newVoteReponse, Response response)
            {
                User userInfo = JustSayHiApplication.getApplication().getUser_2();
                // Adds the friend's id to the local liked list once the vote succeeds.
                userInfo.setLiked_user_ids(ArrayUtil.addArrayItem(userInfo.getLiked_user_ids(), friendFeedUser.getId()));

                // Only a matched vote touches the inbox; otherwise the indicator is simply hidden.
                if (newVoteReponse != null && newVoteReponse.isMatched()){
                    // True starts a new conversation with the matched message; false joins the
                    // existing conversation with that inbox user.
                    boolean canChange = JustSayHiApplication.getApplication().getInboxManagement().shouldCreateMatchedMessageWithUserInboxId(newVoteReponse.getInbox_user_id());
                    if (canChange){

                        //tracking event through Upsight here
                        EventsTrackingUtil.sendUpsightEvent(getApplicationContext(), getString(R.string.event_matches_made));

                        //tracking event on amplitude
                        EventsTrackingUtil.sendAmplitudeEvent(getString(R.string.amplitude_event_matches_made), "Days_on_app", DateTimeUtils.getDayOnApp(JustSayHiApplication.getApplication().getUser_2().getCreated_at()));

                        // The new conversation is requested between the friend's inbox id from the
                        // response and the signed-in user's inbox id.
                        JustSayHiApplication.getApplication().getInboxManagement().requestNewConversation(ConversationActivity.this, JustSayHiApplication.getAppContext().getString(R.string.inbox_message_you_two_have_been_matched), newVoteReponse.getInbox_user_id(), userInfo.getInbox_user_id());
                        hideLoading();
                    }
                    else {
                        JustSayHiApplication.getApplication().getInboxManagement().joinConversationWithUserInboxId(newVoteReponse.getInbox_user_id(), new retrofit.Callback<Void>() {
                            @Override
                            public void success(Void aVoid, Response response) {
                                hideLoading();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                hideLoading();
                            }
                        });
                    }
                }
                else {
                    hideLoading();
                }

                // The hi button shows the selected image after any successful vote, matched or
                // not.
                btnHi.setImageResource(R.drawable.hi_button_selected);

                Intent broadcastIntent = new Intent("com.mingle.inbox.broadcast.BROADCAST_ACTION_CONVERSATION_STATUS_CHANGED");
                LocalBroadcastManager.getInstance(JustSayHiApplication.getAppContext()).sendBroadcast(broadcastIntent);
            }

            @Override
            public void failure(RetrofitError error)
            {
                hideLoading();
            }
        };
        // Sends the vote for the fetched profile; the callback above handles the success and
        // failure paths.
        FeedUtil.voteUser(ConversationActivity.this, friendFeedUser, progressDialog, voteReponseCallback);

    }
}
