/*
 * Lists the current user's conversations, with the adapter built on the conversation list held by
 * the application's inbox management. A pull from the bottom of the list asks the server for older
 * conversations, using the timestamp of the last item, then appends the results, re-sorts the list
 * and recounts unread conversations. Tapping a row opens ConversationActivity; if the conversation
 * is unread, it also reports it as read, and only after the server confirms does it lower the
 * global unread counter. A local broadcast receiver, registered in onResume and removed in
 * onPause, calls updateUI when messages change. When no current user is available, it resets to
 * the splash screen instead.
 */
package com.mingle.inbox.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mingle.global.base.BaseFragment;
import com.mingle.global.utils.ScreenUtil;
import com.mingle.inbox.InboxReTroFitConnector;
import com.mingle.inbox.activities.ConversationActivity;
import com.mingle.inbox.adapters.InboxAdapter;
import com.mingle.inbox.model.ConversationStatus;
import com.mingle.inbox.model.MingleBasicUser;
import com.mingle.inbox.model.MingleConversation;
import com.mingle.inbox.utils.InboxUtils;
import com.mingle.inbox.utils.RetroFitUtils;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * List all conversation between two users
 */
public class InboxFragment extends BaseFragment implements AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {

    ListView inBoxListView;
    InboxAdapter inboxAdapter;
    /**
     * Set to the host activity in onCreateView and used for the broadcast manager, the adapter and
     * inflating the footer.
     */
    Context mContext;
    SwipyRefreshLayout mPullToRefreshLayout;
    /**
     * This is the list shared by the inbox management and the adapter. refreshConversations
     * appends to it in place, and updateUI re-filters the adapter to show the new items.
     */
    ArrayList<MingleConversation> conversationInfos;
    private TextView tvEmptyMessage;
    private View topPadding;
    private View bottomPadding;

    /**
     * BroadcastReceiver that refreshes the list when messages are updated
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast is expected to carry a broadcast_name extra; only the update_message
            // value causes a refresh.
            String broadcast_name = intent.getStringExtra("broadcast_name");
            if (broadcast_name.equals("com.mingle.inbox.broadcast.update_message")) {
                updateUI();
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing before registering picks up changes made while the receiver was unregistered
        // during the pause.
        updateUI();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mingle.inbox.broadcast.update_message");

        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, intentFilter);
        // playVideo only sets the user-visible hint to true.
        playVideo();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.inbox_fragment, container, false);
        findViews(rootView);
        mContext = getActivity();
        User currentUser = JustSayHiApplication.getApplication().getUser_2();
        // Without a user no adapter is created, so inboxAdapter stays null, and updateUI and
        // onItemClick depend on that case being handled.
        if (currentUser == null)
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        else {
            mPullToRefreshLayout.setOnRefreshListener(this);

            conversationInfos = JustSayHiApplication.getApplication().getInboxManagement().getConversationInfos();

            // The adapter receives the same list reference that refreshConversations later appends
            // to.
            inboxAdapter = new InboxAdapter(mContext, conversationInfos, currentUser);
            inBoxListView.setAdapter(inboxAdapter);

            // The footer is added only if conversations exist when the view is built; otherwise
            // the empty message is shown.
            if (conversationInfos.size() > 0)
                addFooterView();
            else
                showNoContent();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updatePadding();
    }

    @Override
    protected void updatePadding() {
        topPadding = getView().findViewById(R.id.padding_top);
        bottomPadding = getView().findViewById(R.id.padding_bottom);
        if (topPadding != null) {
            ViewGroup.LayoutParams layoutParams = topPadding.getLayoutParams();
            layoutParams.height = ScreenUtil.getStatusBarHeight();
            topPadding.setLayoutParams(layoutParams);
        }
        if (bottomPadding != null) {
            ViewGroup.LayoutParams layoutParams = bottomPadding.getLayoutParams();
            layoutParams.height = ScreenUtil.getNavigationBarHeight();
            bottomPadding.setLayoutParams(layoutParams);
        }
    }

    private void  findViews(View view){
        tvEmptyMessage= (TextView) view.findViewById(R.id.tvEmptyMesage);
        mPullToRefreshLayout= (SwipyRefreshLayout) view.findViewById(R.id.mPullToRefreshLayout);
        // Bottom direction makes the refresh gesture load older items at the end of the list.
        mPullToRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        inBoxListView = (ListView) view.findViewById(R.id.list_view);

    }

    /**
     * Display empty message when no conversation to display
     */
    private void showNoContent() {
        tvEmptyMessage.setVisibility(View.VISIBLE);
        tvEmptyMessage.setText(R.string.inbox_conversation_empty);
    }

    public void playVideo() {
        setUserVisibleHint(true);
    }
    /**
     * Add a footerView to the list view
     */

    private void addFooterView() {
        View footerView;
        // Inflated with no parent, so the footer's layout params are assigned when the list
        // attaches it.
        footerView = LayoutInflater.from(mContext).inflate(R.layout.footer_list_view, null);
        inBoxListView.addFooterView(footerView);
    }

    /**
     * Load older conversation from server side (pull to refresh)
     */
    public void refreshConversations() {
        Callback<ArrayList<MingleConversation>> callback = new Callback<ArrayList<MingleConversation>>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                // Both callbacks check that the fragment is still attached, because the response
                // can arrive after the screen is gone.
                if (getActivity() != null && isAdded()) {
                    mPullToRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void success(final ArrayList<MingleConversation> conversationInfos, Response response) {
                if (getActivity() != null && isAdded()) {
                    // The parameter hides the field of the same name; this loop copies each user's
                    // id into inbox_user_id for every user in every returned conversation.
                    for (int i = 0; conversationInfos != null && i < conversationInfos.size(); i++) {
                        for (int j = 0; j < conversationInfos.get(i).getUsers().size(); j++) {
                            final MingleBasicUser userInConversation = conversationInfos.get(i).getUsers().get(j);
                            userInConversation.setInbox_user_id(userInConversation.getId());
                        }
                    }
                    mPullToRefreshLayout.setRefreshing(false);
                    // An empty page shows the empty message only if the shared list is empty too.
                    if (conversationInfos == null || conversationInfos.size() == 0) {
                        if (InboxFragment.this.conversationInfos.size() == 0) {
                            showNoContent();
                        }
                    } else {
                        tvEmptyMessage.setVisibility(View.GONE);
                        if (conversationInfos != null && conversationInfos.size() > 0) {

                            for (MingleConversation conversationInfo : conversationInfos) {
                                // Conversations with a single user are not appended; a page of 5
                                // where one has one user adds 4.
                                if (conversationInfo.getUsers().size() > 1)//ignore conversation who has only one user
                                    InboxFragment.this.conversationInfos.add(conversationInfo);
                            }
                            // After appending, the shared list is re-sorted, the unread count is
                            // recomputed and the adapter is re-filtered.
                            InboxUtils.sortInboxConversationsByTime(InboxFragment.this.conversationInfos);
                            JustSayHiApplication.getApplication().getInboxManagement().countNumberOfUnreadConversation();
                            updateUI();
                        }
                    }
                }
            }
        };
        User currentUser = JustSayHiApplication.getApplication().getUser_2();
        if (currentUser == null) JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        else {
            Map<String, String> params = RetroFitUtils.defaultParams();
            params.put("user_id", String.valueOf(currentUser.getId()));
            // The last conversation's timestamp marks where to page from; the list must be
            // non-empty, which onRefresh checks before calling this method. With 20 items the
            // timestamp of element 19 is sent.
            params.put("last_message_created_at", conversationInfos.get(conversationInfos.size() - 1).getLast_message_created_at());
            InboxReTroFitConnector.inboxApi.loadOlderConversation(params, callback);

        }
    }

    public void updateUI() {
        // Returns early while no adapter exists; otherwise filter("") is applied before
        // notifyDataSetChanged.
        if (inboxAdapter == null) return;
        synchronized (inboxAdapter) {
            inboxAdapter.filter("");
            inboxAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inBoxListView.setOnItemClickListener(this);
    }

    /**
     * Send read status to inbox server
     *
     * @param conversationInfo read conversation
     */
    public void sendReadMessage(final MingleConversation conversationInfo) {
        ConversationStatus conversationStatus = new ConversationStatus();
        // The request body carries the status "read" for the given conversation id.
        conversationStatus.setStatus("read");
        User currentUser = JustSayHiApplication.getApplication().getUser_2();
        if (currentUser == null) JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        else {
            Map<String, String> params = RetroFitUtils.defaultParams();
            // This request uses the user's inbox_user_id, while refreshConversations sends
            // getId().
            params.put("user_id", String.valueOf(currentUser.getInbox_user_id()));
            InboxReTroFitConnector.inboxApi.updateConversationStatus(conversationStatus, conversationInfo.getId(), params, new Callback<Void>() {
                @Override
                public void failure(RetrofitError error) {
                }

                @Override
                public void success(Void result, Response response) {
                    if (getActivity() != null && isAdded()) {
                        // The counter is lowered only while the local status is still "unread", so
                        // one conversation lowers it once; for example 3 becomes 2, then the
                        // change is broadcast.
                        if (conversationInfo.getStatus().equals("unread")) {
                            conversationInfo.setStatus("read");
                            int unreadConversations = JustSayHiApplication.getApplication().getInboxManagement().getNumberOfUnreadConversations();
                            JustSayHiApplication.getApplication().getInboxManagement().setNumberOfUnreadConversations(unreadConversations - 1);
                            JustSayHiApplication.getApplication().getInboxManagement().sendBroadCastUnreadMessageChanged();
                        }
                        updateUI();
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer row's position equals the adapter count, so clicks on it are ignored; other
        // positions index the shared list directly.
        if (position < inboxAdapter.getCount()) {
            final MingleConversation conversationInfo = conversationInfos.get(position);
            if (InboxUtils.isUnreadConversation(conversationInfo)) {
                // The read report is sent without waiting for a reply, so the conversation screen
                // opens at once.
                sendReadMessage(conversationInfo);
            }
            gotoConversationDetail(conversationInfo.getId());
        }
    }

    /**
     * Goto conversation detail when user click to conversation member
     * @param conversationId id of the clicked conversation
     */
    public void gotoConversationDetail(int conversationId) {
        Intent intent=new Intent(mContext,ConversationActivity.class);
        intent.putExtra("conversation_id", conversationId);
        startActivity(intent);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // With an empty list there is no timestamp to page from, so the spinner is turned off
        // straight away on the UI thread.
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
}
