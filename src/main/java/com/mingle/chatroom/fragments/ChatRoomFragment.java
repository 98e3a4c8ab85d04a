/*
 * Shows the chat room: a message list, an input bar and a "new content" banner, backed by posts
 * held in the ChatRoomManagement singleton. Attaching registers a local broadcast receiver and
 * enters and loads the room, and detaching undoes both. Broadcasts copy the manager's posts into
 * chatPostList, the list the ChatAdapter displays. Outgoing text runs through a chain of checks in
 * inputBarViewSendMessage and is then added to the list before ChatRoomApi submits it; a failed
 * submit removes it again. The scroll listener records whether the user sits at the bottom, which
 * decides whether new content auto-scrolls or shows the banner.
 */
package com.mingle.chatroom.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.chartbeat.androidsdk.Tracker;
import com.google.gson.JsonObject;
import com.mingle.chatroom.ChatRoomManagement;
import com.mingle.chatroom.adapters.ChatAdapter;
import com.mingle.chatroom.adapters.ChatRoomMutedUsersAdapter;
import com.mingle.chatroom.model.ChatPost;
import com.mingle.chatroom.model.MutedUser;
import com.mingle.chatroom.model.realm.RMutedUser;
import com.mingle.chatroom.net.ChatRoomApi;
import com.mingle.justsayhi.net.retrofitWrapper.UIActionHandler;
import com.mingle.global.utils.PreferenceUtil;
import com.mingle.inputbar.InputBarView;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.activities.HomeActivity;
import com.mingle.justsayhi.ads.AdsFragment;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.utils.JustSayHiUtil;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own API result handler, input bar listener, click listener for the banner and scroll
 * listener for the list, so all of these callbacks meet in one instance and share its fields.
 */
public class ChatRoomFragment extends AdsFragment implements UIActionHandler, InputBarView.InputBarViewListener, View.OnClickListener, AbsListView.OnScrollListener {
    private View rootView;
    private ListView listView;
    private InputBarView inputBarView;

    /**
     * Same list instance handed to ChatAdapter; it is changed in place (add, remove, clear plus
     * addAll) and each change must be followed by notifyDataSetChanged, which updateUI does.
     */
    private List<ChatPost> chatPostList = new ArrayList<>();
    private ChatAdapter chatAdapter;
    private ChatRoomMutedUsersAdapter.ChatRoomMutedUsersAdapterCallback chatRoomMutedUsersAdapterCallback;
    private ChatAdapter.ChatAdapterCallback chatAdapterCallback;
    private ChatRoomFragmentCallback chatRoomFragmentCallback;
    private ChatRoomApi chatRoomApi;
    /**
     * Last post created locally; passed to shouldIgnore for comparison with the next message, and
     * removed from the list again if the submit fails.
     */
    private ChatPost currentPost;
    /**
     * Read once from Realm in initMaterials and shared with the adapter and the unmute dialog.
     */
    private ArrayList<MutedUser> mutedUsers;
    /**
     * Held until the view exists, then shown once in onCreateView.
     */
    private String adminMessage;
    /**
     * Starts true so the first refresh jumps to the newest post; it is changed only when scrolling
     * comes to rest.
     */
    private boolean isScrollToBottom = true;

    /**
     * Banner telling the user that posts arrived below the visible area.
     */
    TextView tvNewContent;

    public void setAdminMessage(String adminMessage) {
        this.adminMessage = adminMessage;
    }

    public void setChatAdapterCallback(ChatAdapter.ChatAdapterCallback chatAdapterCallback) {
        this.chatAdapterCallback = chatAdapterCallback;
    }

    public void setChatRoomFragmentCallback(ChatRoomFragmentCallback chatRoomFragmentCallback) {
        this.chatRoomFragmentCallback = chatRoomFragmentCallback;
    }

    public void setChatRoomMutedUsersAdapterCallback(ChatRoomMutedUsersAdapter.ChatRoomMutedUsersAdapterCallback chatRoomMutedUsersAdapterCallback) {
        this.chatRoomMutedUsersAdapterCallback = chatRoomMutedUsersAdapterCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.chatroom_fragment, container, false);
        // Views must be found first, because initMaterials and initEvents both use listView,
        // inputBarView and tvNewContent.
        findViews();
        initMaterials();
        initEvents();

        if (!TextUtils.isEmpty(adminMessage)) {
            showAdminMessage(adminMessage);
            // Cleared so that a later recreation of the view does not show the same popup again.
            adminMessage = null;
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs before onCreateView, so the room is entered and its data requested before the list
        // exists.
        subscribeLocalEvent();
        ChatRoomManagement.getInstance().enterRoom();
        ChatRoomManagement.getInstance().loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the adapter and either scrolls to the end or shows the banner, depending on
        // the last known scroll position.
        updateUI();
        Tracker.trackView(getString(R.string.chartbeats_chat_room_id), getString(R.string.chartbeats_chat_room));

        // Re-enables the home screen's chat room button one second later; the runnable checks the
        // activity again because the fragment may have been left in the meantime.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((getActivity() == null) || (!(getActivity() instanceof HomeActivity))||(getActivity().isFinishing())) {
                    return;
                }

                HomeActivity homeActivity = (HomeActivity) getActivity();
                homeActivity.enableBtnChatRoom(true);
            }
        }, 1000);
        checkToShowAds();
    }

    @Override
    public void onDetach() {
        // Reverses onAttach: the receiver is removed and the room is left and unsubscribed.
        unSubscribeLocalEvent();
        ChatRoomManagement.getInstance().leaveRoom();
        ChatRoomManagement.getInstance().unsubscribeRoom();
        super.onDetach();
    }

    protected void subscribeLocalEvent() {
        // These three actions are the only ones localEventReceiver reacts to; it is registered on
        // the application context, so the registration does not depend on the hosting activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("notify_room_post_created");
        intentFilter.addAction("notify_room_post_loaded");
        intentFilter.addAction("notify_room_user_muted");

        LocalBroadcastManager.getInstance(JustSayHiApplication.getAppContext()).registerReceiver(localEventReceiver, intentFilter);
    }

    protected void unSubscribeLocalEvent() {
        try {
            // Any exception while unregistering is only printed, so onDetach still goes on to
            // leave the room and call super.
            LocalBroadcastManager.getInstance(JustSayHiApplication.getAppContext()).unregisterReceiver(localEventReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideKeyboard() {
        if (inputBarView != null) {
            inputBarView.hideKeyboard();
        }
    }

    private void initMaterials() {
        // Old posts are pruned in the manager before they are copied, so the list starts from the
        // reduced set.
        ChatRoomManagement.getInstance().clearOldChatPosts();
        chatPostList.clear();
        chatPostList.addAll(ChatRoomManagement.getInstance().getChatPosts());

        Realm realm = Realm.getInstance(ChatRoomManagement.getInstance().getRealmChatRoomConfiguration());
        // The Realm results are turned into MutedUser objects before realm.close() runs.
        mutedUsers = getMutedUsersInRealm(realm);
        realm.close();

        // The adapter receives the room id stored in preferences together with the muted users.
        chatAdapter = new ChatAdapter(getActivity(), chatPostList, PreferenceUtil.getIntSharePreferenceForKey("com.mingle.chatroom.ROOM_ID_KEY"), mutedUsers);
        chatRoomApi = new ChatRoomApi(this);
        // The callback must be set through setChatAdapterCallback before the view is created, or
        // the adapter receives whatever value the field holds at that moment.
        chatAdapter.setChatAdapterCallback(chatAdapterCallback);
        listView.setAdapter(chatAdapter);
        inputBarView.setInputBarViewListener(this);

        Handler handler = new Handler();
        // A second refresh one second after setup.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                chatAdapter.notifyDataSetChanged();
            }
        }, 1000);
    }

    private void findViews() {
        listView = (ListView) rootView.findViewById(R.id.list_messages);
        inputBarView = (InputBarView) rootView.findViewById(R.id.input_bar);
        tvNewContent = (TextView) rootView.findViewById(R.id.tvNewContent);
    }

    /**
     * Used after every change to chatPostList; when the user has scrolled up, new content only
     * shows the banner instead of moving the list.
     */
    private void updateUI() {
        chatAdapter.notifyDataSetChanged();
        if (isScrollToBottom) {
            scrollToBottom();
            tvNewContent.setVisibility(View.GONE);
        } else {
            tvNewContent.setVisibility(View.VISIBLE);
        }
    }


    /**
     * For callers outside the fragment; the null check covers calls made before onCreateView has
     * built the adapter.
     */
    public void notifyMutedUsersDataSetChanged() {
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
            if (isScrollToBottom) {
                scrollToBottom();
            }
        }
    }


    private void initEvents() {
        tvNewContent.setOnClickListener(this);
        listView.setOnScrollListener(this);
    }

    private void scrollToBottom() {
        // Selects the last row; for example, 12 posts select position 11.
        listView.setSelection(chatAdapter.getCount() - 1);
    }

    /**
     * Builds an outgoing post from the loaded app user and the room user id stored in preferences;
     * returns null when no user is loaded.
     */
    private ChatPost createChatMessage(String message) {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            // With no loaded user the app is reset to the splash screen, and null is returned so
            // no post is added or submitted.
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return null;
        }
        // The id comes from the same preference key that the receiver compares against to skip
        // echoes of the user's own posts.
        int currentUserId = PreferenceUtil.getIntSharePreferenceForKey("com.mingle.chatroom.ROOM_USER_ID_KEY");

        ChatPost chatPost = new ChatPost();
        chatPost.setContent(message);
        chatPost.setUser_id(currentUserId);
        chatPost.setUser_name(user.getName());
        chatPost.setUser_profile_media_path(user.profileMediaPath());

        return chatPost;
    }

    /**
     * The post is shown before the server answers; apiResponseFailed removes it again by way of
     * currentPost.
     */
    private void sendMessage(String message) {
        ChatPost chatPost = createChatMessage(message);
        if (chatPost == null) {
            return;
        }
        currentPost = chatPost;
        addNewChatPost(currentPost);
        chatRoomApi.submitChatPost(currentPost);
    }

    private void addNewChatPost(ChatPost newChatPost) {
        chatPostList.add(newChatPost);
        updateUI();
    }

    private void showAdminMessage(String adminMessage) {
        if ((getActivity() == null) || (getActivity().isFinishing())) {
            return;
        }
        JustSayHiUtil.showSimplePopupWithCustomView(getContext(), adminMessage, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private ArrayList<MutedUser> getMutedUsersInRealm(Realm realm) {

        // Only rows flagged is_muted true are read.
        RealmResults<RMutedUser> rMutedUsers = realm.where(RMutedUser.class).equalTo("is_muted", true).findAll();
        if (rMutedUsers == null) {
            return null;
        }

        ArrayList<MutedUser> mutedUsers = new ArrayList<>();
        for (int i = 0; i < rMutedUsers.size(); i++) {
            mutedUsers.add(RMutedUser.createNormalObject(rMutedUsers.get(i)));
        }

        return mutedUsers;
    }


    //region Listener Handler
    @Override
    public void inputBarViewSendMessage(String message) {
        // Messages longer than 200 characters are refused with a popup; the input is left in place
        // so the user can shorten it. A 201-character message stops here.
        if (message != null && message.length() > 200) {
            JustSayHiUtil.showSimplePopupWithCustomView(getActivity(), getString(R.string.your_message_too_long), getString(R.string.dialog_title_error), null);
            return;
        }


        // Typing the unmute command, trimmed and compared without case, opens the muted users
        // dialog, or a popup when the list is empty; in both cases the input is cleared and
        // nothing is sent.
        if (message.trim().equalsIgnoreCase(getString(R.string.chatroom_unmute))) {
            if (mutedUsers.size() > 0) {
                ChatRoomMutedUsersDialogFragment chatRoomMutedUsersDialogFragment = ChatRoomMutedUsersDialogFragment.createNewInstance(mutedUsers);
                chatRoomMutedUsersDialogFragment.show(getActivity().getFragmentManager(), ChatRoomMutedUsersDialogFragment.class.getSimpleName());
                chatRoomMutedUsersDialogFragment.setChatRoomMutedUsersAdapterCallback(chatRoomMutedUsersAdapterCallback);
            } else {
                JustSayHiUtil.showSimplePopupWithCustomView(getActivity(), getString(R.string.chatroom_muted_users_empty), "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }


            inputBarView.resetInput();
            return;
        }

        //We need to check flood prevention first
        if (ChatRoomManagement.getInstance().shouldPreventFloodNow()) {
            JustSayHiUtil.showSimplePopupWithCustomView(getActivity(), getString(R.string.please_slow_down_chatting), getString(R.string.dialog_title_error), null);

            if (chatRoomFragmentCallback != null) {
                //Flag flood user
                User user = JustSayHiApplication.getApplication().getUser_2();
                if (user == null) {
                    JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
                    return;
                }

                chatRoomFragmentCallback.chatRoomFragmentFlagUser(user, "flood");
            }
            return;
        }

        // When the manager says to ignore the message, it is only added to the local list and
        // becomes currentPost; it is not submitted, yet the input is cleared as if it had been
        // sent.
        if (ChatRoomManagement.getInstance().shouldIgnore(currentPost, message)) {
            ChatPost chatPost = createChatMessage(message);
            if (chatPost == null) {
                return;
            }
            currentPost = chatPost;
            addNewChatPost(currentPost);
            inputBarView.resetInput();
            return;
        }

        //If the message contains bad words, don't send it, just show the popup and flag user
        if (ChatRoomManagement.getInstance().containsBlackListItem(message)) {
            if (chatRoomFragmentCallback != null) {
                //Flag user vì phát ngôn bậy bạ
                User user = JustSayHiApplication.getApplication().getUser_2();
                if (user == null) {
                    JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
                    return;
                }
                chatRoomFragmentCallback.chatRoomFragmentFlagUser(user, "blacklist");
            }
            JustSayHiUtil.showSimplePopupWithCustomView(getActivity(), getString(R.string.your_message_contains_bad_words), getString(R.string.dialog_title_error), null);
        } else if (ChatRoomManagement.getInstance().canSendMessage()) {

            // The send time is recorded for flood tracking before the post is submitted.
            ChatRoomManagement.getInstance().addSentFloodMessageAt();
            sendMessage(message);
        } else {
            // A user who does not meet the room's conditions is sent to the missing info dialog
            // instead.
            hideKeyboard();

            if (chatRoomFragmentCallback != null) {
                chatRoomFragmentCallback.chatRoomFragmentShowMissingInfoDialog();
            }

        }
    }

    @Override
    public void inputBarStartTyping() {

        // Typing is blocked as soon as it starts when sending is not allowed, so the user sees the
        // missing info dialog before writing anything.
        if (!ChatRoomManagement.getInstance().canSendMessage()) {
            hideKeyboard();
            inputBarView.clearFocus();

            if (chatRoomFragmentCallback != null) {
                chatRoomFragmentCallback.chatRoomFragmentShowMissingInfoDialog();
            }
        }
    }

    @Override
    public void apiResponseSuccess(Object responseObject, int requestCode) {
        // The input is cleared only after a successful submit, so a failed send leaves the text
        // for a retry.
        if (requestCode == ChatRoomApi.SUBMIT_POST) {
            if ((getActivity() == null) || (getActivity().isFinishing())) {
                return;
            }
            inputBarView.resetInput();
        }
    }

    @Override
    public void apiResponseFailed(String responseErrorMsg, JsonObject errorObject) {
        if ((getActivity() == null) || (getActivity().isFinishing())) {
            return;
        }
        // The post added before the server answered is taken out again, if it is still in the
        // list, so the list matches what was actually posted.
        if (currentPost != null && chatPostList.remove(currentPost)) {
            updateUI();
        }
        JustSayHiUtil.showSimplePopupWithCustomView(getActivity(), responseErrorMsg, getString(R.string.dialog_title_error), null);
    }

    @Override
    public void onClick(View v) {
        // Tapping the banner hides it and jumps to the newest post.
        if (v == tvNewContent) {
            tvNewContent.setVisibility(View.GONE);
            listView.setSelection(chatAdapter.getCount() - 1);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the idle state updates the flag; with 10 posts, a last visible position of 9 counts
        // as at the bottom, and 7 does not.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (listView.getLastVisiblePosition() >= chatAdapter.getCount() - 1) {
                isScrollToBottom = true;
            } else {
                isScrollToBottom = false;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Hides the banner as soon as the last row is on screen; for example, first 6 plus 4
        // visible equals 10 for 10 posts.
        if ((firstVisibleItem + visibleItemCount) >= chatAdapter.getCount()) {
            tvNewContent.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the three room actions registered in subscribeLocalEvent; each branch returns early
     * when the activity is gone or finishing.
     */
    private BroadcastReceiver localEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("notify_room_post_created")) {
                if ((getActivity() == null) || (getActivity().isFinishing())) {
                    return;
                }

                // Nothing to add when the manager holds no posts.
                if (ChatRoomManagement.getInstance().getChatPosts() == null || ChatRoomManagement.getInstance().getChatPosts().size() <= 0) {
                    return;
                }

                // Only the newest post in the manager's list is taken for each created event.
                ChatPost receivedChatPost = ChatRoomManagement.getInstance().getChatPosts().get(ChatRoomManagement.getInstance().getChatPosts().size() - 1);
                // The user's own posts were already added locally in sendMessage; adding them
                // again would show them twice.
                if (receivedChatPost.getUser_id() == PreferenceUtil.getIntSharePreferenceForKey("com.mingle.chatroom.ROOM_USER_ID_KEY")) {
                    //This message received was sent by current user so it was added when user sent it, no need to add it twice
                    return;
                }
                addNewChatPost(receivedChatPost);

            } else if (intent.getAction().equalsIgnoreCase("notify_room_post_loaded")) {
                if ((getActivity() == null) || (getActivity().isFinishing())) {
                    return;
                }
                // A full load replaces the local list with the manager's posts.
                chatPostList.clear();
                chatPostList.addAll(ChatRoomManagement.getInstance().getChatPosts());
                updateUI();
            } else if (intent.getAction().equalsIgnoreCase("notify_room_user_muted")) {
                if ((getActivity() == null) || (getActivity().isFinishing())) {
                    return;
                }
                // Tells the current user that they have been muted; the popup's click handler does
                // nothing.
                JustSayHiUtil.showSimplePopupWithCustomView(getContext(), "You're muted by someone, please impolite and don't use bad word to chat.", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }
    };
    //endregion

    public interface ChatRoomFragmentCallback {
        /**
         * Called with reason "flood" or "blacklist" from inputBarViewSendMessage.
         */
        void chatRoomFragmentFlagUser(User user, String flagReason);

        /**
         * Called whenever canSendMessage returns false, either on send or when typing starts.
         */
        void chatRoomFragmentShowMissingInfoDialog();
    }
}
