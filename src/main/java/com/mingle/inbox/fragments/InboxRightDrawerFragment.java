/*
 * Shows the signed-in user's inbox conversations in a swipe-menu list, with a search box that
 * filters the rows, a pull from the bottom that loads older conversations, and swipe actions for
 * block or like and for delete. loadData wraps the conversation list from the application's inbox
 * management in a new InboxAdapter. refreshConversations appends fetched conversations to that
 * same list object, saves them to Realm and re-sorts it. updateUI then re-applies the current
 * search text and the empty or help message. findViews must run before loadData, because loadData
 * uses the list view and the refresh layout. A local update broadcast, received only between
 * onResume and onPause, rebuilds the adapter.
 */
package com.mingle.inbox.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.mingle.global.base.BaseFragment;
import com.mingle.global.utils.ArrayUtil;
import com.mingle.inbox.InboxReTroFitConnector;
import com.mingle.inbox.activities.ConversationActivity;
import com.mingle.inbox.adapters.InboxAdapter;
import com.mingle.inbox.model.ConversationStatus;
import com.mingle.inbox.model.MingleBasicUser;
import com.mingle.inbox.model.MingleConversation;
import com.mingle.inbox.model.realm.RMingleConversation;
import com.mingle.inbox.utils.InboxUtils;
import com.mingle.inbox.utils.RetroFitUtils;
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
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The fragment is its own row click listener, bottom pull listener and search text watcher; these
 * are wired in onActivityCreated, loadData and findViews.
 */
public class InboxRightDrawerFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        SwipyRefreshLayout.OnRefreshListener, TextWatcher {
    SwipyRefreshLayout mPullToRefreshLayout;
    /**
     * The list object handed to the adapter. refreshConversations adds to this same reference, and
     * showHelpText and getConversationById read it unfiltered, whatever the search text is.
     */
    ArrayList<MingleConversation> conversationInfos;
    SwipeMenuListView inBoxListView;
    InboxAdapter inboxAdapter;
    /**
     * The host activity, set in onCreateView just before loadData; the adapter, intents and
     * LocalBroadcastManager calls all use it.
     */
    Context mContext;
    View layoutSearch;
    EditText edSearchText;
    private TextView tvEmptyMessage;
    /**
     * Dispatch goes by the broadcast_name extra, so senders must include it. loadData builds a
     * fresh adapter, and updateUI must follow it so the current search text is applied to that new
     * adapter.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String brName = intent.getStringExtra("broadcast_name");
            if (brName.equals("com.mingle.inbox.broadcast.update_message")) {
                loadData();
                updateUI();
            }
        }
    };
    /**
     * The position indexes the adapter's current rows, which may be filtered. The profile screen
     * gets the id of the conversation's other participant, found by getFriendUserFromConversation.
     */
    private InboxAdapter.OnSenderAvatarClickListener onSenderAvatarClickListener = new InboxAdapter.OnSenderAvatarClickListener() {
        @Override
        public void onClick(int position) {
            Intent intent = new Intent(mContext, UserPublicProfileActivity.class);
            MingleBasicUser user = getFriendUserFromConversation(inboxAdapter.getItem(position));
            intent.putExtra("USER_INBOX_ID", user.getId());
            startActivity(intent);
        }
    };
    /**
     * Builds two 60dp items for every row: index 0 is block or like, chosen by the row's view
     * type, and index 1 is delete. onMenuItemClick's switch depends on this order.
     */
    SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            // create block/like item
            SwipeMenuItem blockItem = new SwipeMenuItem(getContext());
            // set item width
            blockItem.setWidth(JustSayHiUtil.dp2px(getContext(), 60));
            // icon depends on the row's view type
            if (menu.getViewType() == 0) {
                blockItem.setIcon(R.drawable.hi_menu_button_selected);
            } else if (menu.getViewType() == 1) {
                blockItem.setIcon(R.drawable.hi_menu_button_selector);
            }
            menu.addMenuItem(blockItem);
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
            // set item width
            deleteItem.setWidth(JustSayHiUtil.dp2px(getContext(), 60));
            // set an icon
            deleteItem.setIcon(R.drawable.hi_delete_btn);
            // add to menu
            menu.addMenuItem(deleteItem);

        }
    };

    /**
     * Refreshes the filtered list and help text, then starts listening. onPause unregisters, so
     * update broadcasts sent while paused are not seen by this fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Local Broadcast
        updateUI();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mingle.inbox.broadcast.update_message");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);

    }

    /**
     * With no signed-in user it only resets to the splash screen. Otherwise each call replaces the
     * adapter, which drops any filter applied to the old one until updateUI runs again.
     */
    public void loadData() {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            // The pull listener is attached only once a user exists, so pulling does nothing on
            // the signed-out path.
            mPullToRefreshLayout.setOnRefreshListener(this);
            conversationInfos = JustSayHiApplication.getApplication().getInboxManagement().getConversationInfos();
            inboxAdapter = new InboxAdapter(mContext, conversationInfos, user);
            inboxAdapter.setOnSenderAvatarClickListener(onSenderAvatarClickListener);
            inBoxListView.setAdapter(inboxAdapter);
            showHelpText();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.inbox_right_drawer_fragment, container, false);
        // Must precede loadData, which calls setOnRefreshListener and setAdapter on the views
        // found here.
        findViews(view);

        mContext = this.getActivity();
        loadData();
        return view;
    }

    //region Private Method
    private void findViews(View view) {

        tvEmptyMessage = (TextView) view.findViewById(R.id.tvEmptyMesage);
        mPullToRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.mPullToRefreshLayout);
        // Only a pull from the bottom edge triggers onRefresh, which fetches conversations older
        // than the last one loaded.
        mPullToRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);

        inBoxListView = (SwipeMenuListView) view.findViewById(R.id.list_view);
        inBoxListView.setMenuCreator(creator);

        layoutSearch = view.findViewById(R.id.layoutSearch);
        edSearchText = (EditText) view.findViewById(R.id.edSearchText);
        // Every edit reaches afterTextChanged, which re-filters the adapter.
        edSearchText.addTextChangedListener(this);

        // set MenuListener
        inBoxListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // view type 0: block, view type 1: like
                        if (menu.getViewType() == 0) {
                            // Blocking needs confirmation; liking, on the view type 1 branch
                            // below, runs at once without a dialog.
                            JustSayHiUtil.showSimpleConfirmPopupWithCustomView(getActivity(), "",
                                    getString(R.string.inbox_message_conversation_block_confirm),
                                    getString(R.string.button_ok),
                                    getString(R.string.dialog_button_cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Passes the id rather than the row, and blockConversation
                                    // looks it up again in the unfiltered conversationInfos.
                                    blockConversation(inboxAdapter.getItem(position).getId());
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                        } else if (menu.getViewType() == 1) {
                            likeUserByConversationId(inboxAdapter.getItem(position).getId());
                        }
                        break;
                    case 1:
                        // delete
                        JustSayHiUtil.showSimpleConfirmPopupWithCustomView(getActivity(), "",
                                getString(R.string.inbox_message_conversation_delete_confirm),
                                getString(R.string.button_ok),
                                getString(R.string.dialog_button_cancel), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The conversation id goes through the same id lookup as
                                        // blocking, so the filtered row position is resolved to
                                        // the full-list entry.
                                        deleteConversation(inboxAdapter.getItem(position).getId());
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Keyed on the unfiltered list size: 0 hides search and shows the empty text; 1 shows search
     * plus the help text; 2 or more shows search and hides the message. A search matching nothing
     * still takes the 2-or-more branch.
     */
    private void showHelpText() {
        if (conversationInfos.size() == 0) {
            showNoContent();
        } else if (conversationInfos.size() < 2) {
            layoutSearch.setVisibility(View.VISIBLE);
            showContentWhenLessConversations();
        } else {
            layoutSearch.setVisibility(View.VISIBLE);
            tvEmptyMessage.setVisibility(View.GONE);
        }
    }

    private void showNoContent() {
        layoutSearch.setVisibility(View.GONE);
        tvEmptyMessage.setVisibility(View.VISIBLE);
        tvEmptyMessage.setText(R.string.inbox_conversation_empty);
    }

    private void showContentWhenLessConversations() {
        tvEmptyMessage.setVisibility(View.VISIBLE);
        tvEmptyMessage.setText(R.string.inbox_conversation_help_text);
    }
    //endregion

    public void refreshConversations() {

        Callback<ArrayList<MingleConversation>> callback = new Callback<ArrayList<MingleConversation>>() {
            @Override
            public void failure(RetrofitError error) {
                // The response can arrive after the fragment is detached, so the views are left
                // untouched in that case.
                if (getActivity() == null || !isAdded())
                    return;
                mPullToRefreshLayout.setRefreshing(false);
            }

            @Override
            public void success(ArrayList<MingleConversation> mingleConversations, Response response) {
                if (getActivity() == null || !isAdded())
                    return;
                // Copies each participant's id into inbox_user_id, the field
                // getFriendUserFromConversation compares against the current user, so freshly
                // fetched users can be told apart from that user.
                for (int i = 0; mingleConversations != null && i<mingleConversations.size();i++){
                    for (int j=0;j<mingleConversations.get(i).getUsers().size();j++){
                        MingleBasicUser mingleBasicUser = mingleConversations.get(i).getUsers().get(j);
                        mingleBasicUser.setInbox_user_id(mingleBasicUser.getId());
                    }
                }


                mPullToRefreshLayout.setRefreshing(false);
                // An empty page stops the spinner and keeps the rows already loaded. The empty
                // state is shown only when nothing at all has been loaded.
                if (mingleConversations == null || mingleConversations.size() == 0) {
                    if (conversationInfos.size() == 0) {
                        showNoContent();
                    }
                    return;
                } else {
                    tvEmptyMessage.setVisibility(View.GONE);
                    layoutSearch.setVisibility(View.VISIBLE);
                }
                if (mingleConversations != null && mingleConversations.size() > 0) {
                    for (MingleConversation mConversation : mingleConversations) {
                        // Only conversations with at least two participants are kept. For example,
                        // one holding just a single user is neither listed nor saved. Ids are not
                        // checked against rows already present.
                        if (mConversation.getUsers().size() > 1)
                        {
                            conversationInfos.add(mConversation);
                            // Save to Realm here
                            RMingleConversation rMingleConversation = mConversation.createRealmProject();
                            // Each kept conversation is written through a Realm instance opened
                            // from the inbox configuration.
                            JustSayHiApplication.getApplication().
                                    getInboxManagement().saveLocal(Realm.getInstance(JustSayHiApplication.getApplication().
                                            getInboxManagement().realmInboxConfiguration), rMingleConversation);
                        }
                    }
                    // Appended pages are re-sorted by time, which keeps the last element
                    // meaningful for the next older-page request.
                    InboxUtils.sortInboxConversationsByTime(conversationInfos);
                    //how many unread conversation
                    JustSayHiApplication.getApplication().getInboxManagement().countNumberOfUnreadConversation();
                    //display Data
                    updateUI();

                }
            }
        };

        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            Map<String, String> option = RetroFitUtils.defaultParams();
            // pass user id and the last message date of the oldest loaded conversation
            option.put("user_id",
                    String.valueOf(user.getInbox_user_id()));
            // The last entry's last message time marks where the older page should start.
            MingleConversation oldestConversation = conversationInfos.get(conversationInfos.size() - 1);
            option.put("last_message_created_at", oldestConversation.getLast_message_created_at());
            InboxReTroFitConnector.inboxApi.loadOlderConversation(option, callback);
        }
    }

    /**
     * Closes any open swipe menu so it is not left over a row whose data may have changed.
     * Filtering and the help text run under the adapter's lock, and nothing happens until loadData
     * has built an adapter.
     */
    public void updateUI() {

        if (inBoxListView != null) {
            inBoxListView.smoothCloseMenu();
        }
        if (inboxAdapter != null) {
            synchronized (inboxAdapter){
                filter(edSearchText.getText().toString());
                showHelpText();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Row taps are attached here, after the activity exists, rather than in findViews.
        inBoxListView.setOnItemClickListener(this);
    }

    /**
     * The local status changes only after the server succeeds, and only while it still reads
     * unread. A second success therefore finds read and does not lower the counter again; for
     * example, 3 unread becomes 2 once. On failure the conversation stays unread locally.
     */
    public void sendReadMessage(final MingleConversation conversationInfo) {
        // mark conversation as read
        ConversationStatus conversationStatus = new ConversationStatus();
        conversationStatus.setStatus("read");
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            Map<String, String> params = RetroFitUtils.defaultParams();
            params.put("user_id",
                    String.valueOf(user.getInbox_user_id()));
            InboxReTroFitConnector.inboxApi.
                    updateConversationStatus(conversationStatus, conversationInfo.getId(), params, new Callback<Void>() {
                        @Override
                        public void failure(RetrofitError error) {
                        }

                        @Override
                        public void success(Void aVoid, Response response) {
                            if (getActivity() == null || !isAdded())
                                return;
                            if (conversationInfo.getStatus().
                                    equals("unread")) {
                                // The counter is lowered, a broadcast announces the new count, and
                                // the conversation is re-saved to Realm so it stays read after a
                                // reload.
                                conversationInfo.setStatus("read"); // change status to read
                                //decrease number of unread conversations and notify listeners
                                int number;
                                number = JustSayHiApplication.getApplication().
                                        getInboxManagement().getNumberOfUnreadConversations();
                                JustSayHiApplication.getApplication().
                                        getInboxManagement().setNumberOfUnreadConversations(number - 1);
                                JustSayHiApplication.getApplication().
                                        getInboxManagement().sendBroadCastUnreadMessageChanged();
                                // update to local
                                RMingleConversation rMingleConversation = conversationInfo.createRealmProject();
                                JustSayHiApplication.getApplication().
                                        getInboxManagement().saveLocal(Realm.getInstance(JustSayHiApplication.getApplication().
                                                getInboxManagement().realmInboxConfiguration), rMingleConversation);
                            }
                            // Runs on every success, even when the status was already read, so the
                            // row redraws.
                            updateUI();
                        }
                    });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the adapter's count are ignored. The detail screen opens straight
        // away without waiting for the read request.
        if (position < inboxAdapter.getCount()) {
            MingleConversation conversationInfo = inboxAdapter.getItem(position);
            //only unread conversations are marked as read
            if (InboxUtils.isUnreadConversation(conversationInfo)) {
                sendReadMessage(conversationInfo);
            }
            gotoConversationDetail(conversationInfo.getId());
        }
    }

    public void gotoConversationDetail(int conversationId) {
        Intent intent = new Intent(mContext, ConversationActivity.class);
        intent.putExtra("conversation_id", conversationId);
        startActivity(intent);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
        // An empty list has no last conversation to page from, so the spinner is just stopped on
        // the UI thread.
        if (conversationInfos.size() > 0) {
            mPullToRefreshLayout.setRefreshing(true);
            refreshConversations();
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * The loading indicator appears first. The server request is sent, and then the local copy is
     * emptied and saved without waiting for the response; the response only hides the indicator.
     */
    private void deleteConversation(int conversationID) {
        showLoading();
        MingleConversation deletedConversation = getConversationById(conversationID);
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return;
        }
        if (deletedConversation != null) {
            Map<String, String> option = RetroFitUtils.defaultParams();
            // Only a conversation with messages is deleted. The id sent is that of the last
            // message in its list: for messages with ids 10, 11 and 12 the value is "12".
            if (deletedConversation.getMessages().size() > 0) {
                option.put("last_deleted_message_id", String.valueOf(deletedConversation.getMessages().get(deletedConversation.getMessages().size() - 1).getId()));
                option.put("user_id",
                        String.valueOf(user.getInbox_user_id()));
                InboxReTroFitConnector.inboxApi.deleteConversation(option, deletedConversation.getId(),
                        new Callback<Void>() {
                            @Override
                            public void success(Void aVoid, Response response) {
                                hideLoading();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                hideLoading();
                            }
                        });
            // The conversation stays in conversationInfos with no messages. It is written back to
            // Realm in its own transaction, and the instance is closed afterwards.
            deletedConversation.getMessages().clear();
            Realm realm = Realm.getInstance(JustSayHiApplication.getApplication().getInboxManagement().realmInboxConfiguration);
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(deletedConversation.createRealmProject());
            realm.commitTransaction();
            realm.close();
            updateUI();
            } else {
                hideLoading();
            }
        }
    }

    /**
     * Returns the first participant whose inbox_user_id differs from the current user's. For
     * example, with users [5, 9] and current inbox id 5 it returns user 9. It returns null if no
     * participant differs, or after a signed-out reset.
     */
    private MingleBasicUser getFriendUserFromConversation(MingleConversation thisConversation) {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user != null) {
            MingleBasicUser friendInForCurrentInboxUser = null;

            for (int i = 0; i < thisConversation.getUsers().size(); i++) {
                if (thisConversation.getUsers() != null &&
                        thisConversation.getUsers().get(i) != null &&
                        thisConversation.getUsers().get(i).getInbox_user_id() !=
                                user.getInbox_user_id()) {
                    friendInForCurrentInboxUser = thisConversation.getUsers().get(i);
                    return friendInForCurrentInboxUser;
                }
            }
            return friendInForCurrentInboxUser;
        } else {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return null;
        }

    }

    /**
     * Chain: fetch the other user's feed profile, unvote them, then leave the conversation. The
     * loading indicator is hidden on whichever step ends the chain.
     */
    private void blockConversation(int conversationId) {
        MingleConversation selectedConversation = getConversationById(conversationId);
        final MingleBasicUser friendUser = getFriendUserFromConversation(selectedConversation);
        if (friendUser != null) {
            //block here
            showLoading();
            Map<String, Object> mParams = ApiUtils.defaultParamsWithObjectValue();
            // Asks for a single id and uses only the first profile returned; an empty result just
            // hides the loading indicator.
            mParams.put("ids", friendUser.getId());
            ReTroFitConnector.justSayHiApi.getUserProfileByIds(mParams, new Callback<ArrayList<FeedUser>>() {
                @Override
                public void success(ArrayList<FeedUser> feedUsers, Response response) {
                    if ((feedUsers != null) && (feedUsers.size() > 0)) {
                        final FeedUser blockedUser = feedUsers.get(0);
                        //call unvote user
                        Callback<VoteReponse> unvoteReponseCallback = new Callback<VoteReponse>() {
                            @Override
                            public void success(VoteReponse voteReponse, Response response) {

                                User user = JustSayHiApplication.getApplication().getUser_2();
                                if (user == null) {
                                    JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
                                } else {
                                    // The leave request runs asynchronously, and only its result
                                    // hides the loading indicator. The liked-id removal, UI
                                    // refresh and broadcast below go ahead without waiting for it.
                                    JustSayHiApplication.getApplication().getInboxManagement()
                                            .leaveConversationWithUserInboxId(blockedUser.getInbox_user_id(), new Callback<Void>() {
                                                @Override
                                                public void success(Void aVoid, Response response) {
                                                    hideLoading();
                                                }

                                                @Override
                                                public void failure(RetrofitError error) {
                                                    hideLoading();
                                                }
                                            });
                                    //remove blocked user from liked user ids
                                    user.setLiked_user_ids(ArrayUtil.removeArrayItem(user.getLiked_user_ids(), blockedUser.getId()));
                                    updateUI();

                                    //send broadcast that conversation status changed
                                    Intent intent = new Intent("com.mingle.inbox.broadcast.BROADCAST_ACTION_CONVERSATION_STATUS_CHANGED");
                                    LocalBroadcastManager.getInstance(JustSayHiApplication.getAppContext()).
                                            sendBroadcast(intent);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                hideLoading();
                            }
                        };
                        FeedUtil.unvoteUser(getActivity(), blockedUser, unvoteReponseCallback);
                    } else {
                        hideLoading();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    hideLoading();
                    updateUI();
                }
            });
        }
    }

    /**
     * Chain: fetch the other user's feed profile, then vote for them. On success the id is added
     * to the liked ids. A match either opens a new conversation with the match message or rejoins
     * the existing one, as inbox management decides. A vote without a match just hides the loading
     * indicator.
     */
    private void likeUserByConversationId(int conversationId) {
        MingleConversation selectedConversation = getConversationById(conversationId);
        final MingleBasicUser friendUser = getFriendUserFromConversation(selectedConversation);
        if (friendUser != null) {
            showLoading();
            Map<String, Object> mParams = ApiUtils.
                    defaultParamsWithObjectValue();
            mParams.put("ids", friendUser.getId());
            ReTroFitConnector.justSayHiApi.getUserProfileByIds(mParams, new Callback<ArrayList<FeedUser>>() {
                @Override
                public void success(ArrayList<FeedUser> feedUsers, Response response) {
                    if ((feedUsers != null) && (feedUsers.size() > 0)) {
                        final FeedUser feedUser = feedUsers.get(0);
                        Callback<VoteReponse> voteCallBack = new Callback<VoteReponse>() {
                            @Override
                            public void success(VoteReponse voteReponse, Response response) {
                                User user = JustSayHiApplication.getApplication().getUser_2();
                                if (user == null) {
                                    hideLoading();
                                    JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
                                    return;
                                }
                                user.setLiked_user_ids(ArrayUtil.addArrayItem(user.getLiked_user_ids(), feedUser.getId()));
                                if ((voteReponse != null) && voteReponse.isMatched()) {

                                    // When a new conversation is needed, match events are tracked
                                    // and the conversation is requested with the localized match
                                    // message. The loading indicator is hidden straight away,
                                    // without waiting for that request.
                                    if (JustSayHiApplication.getApplication().
                                            getInboxManagement().shouldCreateMatchedMessageWithUserInboxId(voteReponse.getInbox_user_id())) {
                                        EventsTrackingUtil.sendUpsightEvent(getActivity().getApplicationContext(),
                                                getActivity().getString(R.string.event_matches_made));
                                        // ** Amplitude
                                        EventsTrackingUtil.sendAmplitudeEvent(getActivity().getString(R.string.amplitude_event_matches_made), "Days_on_app", DateTimeUtils.
                                                getDayOnApp(JustSayHiApplication.getApplication().getUser_2().
                                                        getCreated_at()));

                                        String message = JustSayHiApplication.getAppContext().
                                                getString(R.string.inbox_message_you_two_have_been_matched);
                                        JustSayHiApplication.getApplication().getInboxManagement()
                                                .requestNewConversation(getActivity(), message,
                                                        voteReponse.getInbox_user_id(),
                                                        user.getInbox_user_id());
                                        hideLoading();
                                    } else {
                                        // The other branch rejoins the existing conversation with
                                        // that inbox user, and the indicator is hidden only when
                                        // the join completes.
                                        JustSayHiApplication.getApplication().getInboxManagement()
                                                .joinConversationWithUserInboxId(voteReponse.getInbox_user_id(), new Callback<Void>() {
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
                                } else {
                                    hideLoading();
                                }
                                // send broadcast that conversation status changed
                                Intent intent = new Intent("com.mingle.inbox.broadcast.BROADCAST_ACTION_CONVERSATION_STATUS_CHANGED");
                                LocalBroadcastManager.getInstance(JustSayHiApplication.
                                        getAppContext()).sendBroadcast(intent);
                                updateUI();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                hideLoading();
                            }
                        };
                        FeedUtil.voteUser(getActivity(), feedUser, progressDialog, voteCallBack);
                    } else {
                        hideLoading();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    hideLoading();
                }
            });
        }
}

    /**
     * Required by TextWatcher; filtering happens only in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {


    }

    @Override
    public void afterTextChanged(Editable editable) {

        // Filters on every change, so clearing the box restores all rows the adapter's filter
        // allows.
        filter(editable.toString());

    }

    /**
     * Synchronized on the fragment. It does nothing before an adapter exists, and it notifies the
     * adapter after filtering so the rows redraw.
     */
    private synchronized void filter(String s) {

        if (inboxAdapter != null) {
            inboxAdapter.filter(s);
            inboxAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Linear search over the unfiltered list that returns the first matching id, so ids taken from
     * filtered rows still resolve. It returns null when the list is null or empty or the id is
     * absent.
     */
    private MingleConversation getConversationById(int conversationID) {
        if (conversationInfos != null && conversationInfos.size() > 0) {
            for (MingleConversation conversation : conversationInfos) {
                if (conversation.getId() == conversationID) {
                    return conversation;
                }
            }
        }
        return null;
    }
}
