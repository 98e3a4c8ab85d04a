/*
 * Shows one inbox conversation as a scrolling list of messages with a compose box, and sends,
 * marks read and pages in that conversation's messages. onCreateView finds the views, wires the
 * listeners and calls loadData, which takes the conversation object from the app's inbox
 * management and hands its message list to the adapter, so that list is the state every path
 * changes before it notifies the adapter. sendMessage posts the message to the server and at once
 * appends a local copy with id -1. On success it fills in the server id, uploads any attached
 * photos, video or audio, and then asks the server to broadcast the message or pushes a
 * notification to the friend directly. A local broadcast receiver, registered in onResume and
 * removed in onPause, refreshes the list when messages or conversation status change, and pulling
 * down at the top loads earlier pages.
 */
package com.mingle.inbox.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.mingle.global.base.BaseFragment;
import com.mingle.inbox.InboxReTroFitConnector;
import com.mingle.inbox.adapters.MingleMessageAdapter;
import com.mingle.inbox.interfaces.IOnAudioRecordFinishedListener;
import com.mingle.inbox.model.ConversationStatus;
import com.mingle.inbox.model.InboxMessageRequest;
import com.mingle.inbox.model.MessageRequestObj;
import com.mingle.inbox.model.MingleBasicUser;
import com.mingle.inbox.model.MingleConversation;
import com.mingle.inbox.model.MingleMediaInfo;
import com.mingle.inbox.model.MingleMessage;
import com.mingle.inbox.model.realm.RMingleConversation;
import com.mingle.global.net.AmazonS3Connector;
import com.mingle.inbox.net.GetDataFromServer;
import com.mingle.inbox.net.InboxMediaUploadAsynTask;
import com.mingle.inbox.net.PhotoUploadAsynTask;
import com.mingle.inbox.utils.InboxDateTimeUtils;
import com.mingle.inbox.utils.InboxParseUtils;
import com.mingle.inbox.utils.InboxUtils;
import com.mingle.global.utils.KeyboardUtil;
import com.mingle.inbox.utils.MingleImageUtils;
import com.mingle.inbox.utils.RetroFitUtils;
import com.mingle.inbox.widgets.InboxPostMessageBoxView;
import com.mingle.inbox.widgets.StreamingMediaAllowOnePlayer;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.models.PushNotificationRequest;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.net.ReTroFitConnector;
import com.mingle.justsayhi.net.retrofitWrapper.ApiUtils;
import com.mingle.justsayhi.utils.DateTimeUtils;
import com.mingle.justsayhi.utils.EventsTrackingUtil;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The fragment is its own listener for the copy popup menu, long presses on rows, list scrolling
 * and taps on the new-content banner, so one instance receives all of these callbacks.
 */
public class ConversationFragment extends BaseFragment
        implements PopupMenu.OnMenuItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener, View.OnClickListener {

    // Declare here
    Activity mContext;
    LayoutInflater mInflater;

    // Layout
    SwipyRefreshLayout mPullToRefreshLayout;
    /**
     * Banner shown when an update arrives while the list is not scrolled to its last row; tapping
     * it or scrolling to the end hides it again.
     */
    TextView tvNewContent;

    ListView messageListView;
    InboxPostMessageBoxView postMessageBoxView;

    /**
     * Shown alongside the disabled compose box when chatting with the friend is not allowed, and
     * hidden when chat is enabled.
     */
    TextView disableView;
    /**
     * The conversation object found in the inbox management's list by getConversationById. Its
     * message list is the adapter's data, so appending, removing or re-sorting here and then
     * notifying the adapter is how rows change.
     */
    MingleConversation thisConversation;
    /**
     * Replaced by the conversation's user list in initMemberListView.
     */
    ArrayList<MingleBasicUser> memberArrayList = new ArrayList<>();

    MingleMessageAdapter messageAdapter;

    /**
     * Read from the "conversation_id" argument, defaulting to 0. Broadcast extras are compared
     * with it so that only events for this conversation are handled.
     */
    int conversationId;
    /**
     * The conversation member whose inbox user id differs from the current user's. If several
     * members differ, the last one in the list wins. While it is null, several methods finish the
     * activity.
     */
    MingleBasicUser friendUser;
    /**
     * Set by a long press and read by onMenuItemClick to decide what to copy.
     */
    MingleMessage currentSelectedMessage;
    IOnAudioRecordFinishedListener onAudioRecordFinishedListener;

    /**
     * A subclass can assign a different layout before onCreateView inflates it.
     */
    protected int layoutId = R.layout.conversation_fragment_layout;
    /**
     * When false, loadData, listenForBroadcast and sendReadMessage return at once, so the list
     * gets no adapter, no receiver and no read request.
     */
    protected boolean allowLoadData = true;
    /**
     * Text of the send whose response is still pending. Both callbacks reset it to "", so the same
     * text can be sent again once the server has answered.
     */
    String lastMessageContent = "";

    /**
     * Resolves the conversation, finds the friend and builds the adapter. If the conversation id
     * is not found, nothing is set up and messageAdapter stays null.
     */
    protected void loadData(int conversationId) {
        if (!allowLoadData) return;
        this.conversationId = conversationId;
        thisConversation = getConversationById(conversationId);

        if (thisConversation != null) {
            User userInfo = JustSayHiApplication.getApplication().getUser_2();
            if (userInfo != null) {
                // Scans every member and keeps the last one whose inbox user id is not the current
                // user's.
                for (int i = 0; i < thisConversation.getUsers().size(); i++) {
                    if (thisConversation.getUsers() != null && thisConversation.getUsers().get(i) != null) {
                        if (((MingleBasicUser) thisConversation.getUsers().get(i)).getInbox_user_id() != userInfo.getInbox_user_id()) {
                            friendUser = (MingleBasicUser) thisConversation.getUsers().get(i);
                        }
                    }
                }

                // A conversation with no other member cannot be shown, so the hosting activity is
                // closed.
                if (friendUser == null) {
                    getActivity().finish();
                    return;
                }

                // The adapter gets the conversation's own message list, not a copy, so later list
                // changes appear after a notify.
                messageAdapter = new MingleMessageAdapter(mContext, thisConversation.getMessages(), userInfo,
                        thisConversation, postMessageBoxView);
                messageListView.setAdapter(messageAdapter);
                // With normal transcript mode the list follows new rows only when it is already at
                // the bottom. setSelection then opens the list at the newest message, and on an
                // empty list the position is -1.
                messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                messageListView.setSelection(messageAdapter.getCount() - 1);
                messageListView.setCacheColorHint(Color.TRANSPARENT);

                initMemberListView();
            } else {
                // No logged-in user: the app is reset and the splash screen opened.
                JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            }
        }
    }

    /**
     * Handles the three actions registered in listenForBroadcast. The status-change action is
     * matched by its intent action, and the other two are told apart by the "broadcast_name"
     * extra.
     */
    protected BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String broadcastName = intent.getStringExtra("broadcast_name");

            if (intent.getAction().equals("com.mingle.inbox.broadcast.BROADCAST_ACTION_CONVERSATION_STATUS_CHANGED")) {
                renderConversationStatus();

            } else if (broadcastName.equals("com.mingle.inbox.broadcast.read_message")) {
                // A missing extra reads as 0. Only events whose id equals this fragment's
                // conversationId are acted on.
                int conversation_id = intent.getIntExtra("conversation_id", 0);
                if (conversation_id == conversationId) {
                    // The read state is re-rendered only when the last row is on screen, so a user
                    // who has scrolled up keeps their place.
                    if (messageListView.getLastVisiblePosition() >= messageAdapter.getCount() - 1) {
                        notifyDataSetChanged();
                    }
                }

            } else if (broadcastName.equals("com.mingle.inbox.broadcast.update_message")) {
                int conversation_id = intent.getIntExtra("conversation_id", 0);
                if (conversation_id == conversationId) {
                    // A new message for this conversation marks it read on the server. The banner
                    // is shown only if the user has scrolled away from the last row.
                    sendReadMessage();
                    if (messageListView.getLastVisiblePosition() >= messageAdapter.getCount() - 1)
                        tvNewContent.setVisibility(View.GONE);
                    else
                        tvNewContent.setVisibility(View.VISIBLE);

                    notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Pull-to-refresh is limited to the top edge, because that gesture loads earlier messages.
     */
    protected void findViews(View rootView) {
        mPullToRefreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.mPullToRefreshLayout);
        mPullToRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        postMessageBoxView = (InboxPostMessageBoxView) rootView.findViewById(R.id.post_message_layout);
        tvNewContent = (TextView) rootView.findViewById(R.id.tvNewContent);
        messageListView = (ListView) rootView.findViewById(R.id.list_messages);
        disableView = (TextView) rootView.findViewById(R.id.disableView);
    }

    /**
     * Enables or disables the message box depending on whether chatting with the friend is allowed.
     */
    private void renderConversationStatus() {
        // Without a friend there is no user to check chat permission against, so the activity is
        // closed.
        if (friendUser == null) {
            getActivity().finish();
            return;
        }

        // The inbox management decides by the friend's user id. When chat is refused, the compose
        // box is disabled with the disliked-user hint and the overlay is shown.
        if (!JustSayHiApplication.getApplication().getInboxManagement().canChatToUserId(friendUser.getId())) {
            postMessageBoxView.disableChat(getString(R.string.inbox_conversation_text_hint_you_disliked_this_user));
            disableView.setVisibility(View.VISIBLE);
        } else {
            postMessageBoxView.enableChat();
            disableView.setVisibility(View.GONE);
        }
    }

    /**
     * Both the send button and the end of an audio recording call sendMessage, which finds a
     * recorded clip through the box's audio file name.
     */
    protected void listenControlOnViews() {
        tvNewContent.setOnClickListener(this);
        postMessageBoxView.setOnPostClick(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                sendMessage();
            }
        });

        onAudioRecordFinishedListener = new IOnAudioRecordFinishedListener() {
            @Override
            public void onRecordFinished() {
                sendMessage();
            }
        };
        postMessageBoxView.setOnAudioRecordFinishedListener(onAudioRecordFinishedListener);

        postMessageBoxView.setFragment(this);

        mPullToRefreshLayout
                .setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh(SwipyRefreshLayoutDirection direction) {
                        // Any audio that is playing is stopped before the list is reloaded with
                        // earlier messages.
                        if (StreamingMediaAllowOnePlayer.currentViewIsPlaying != null)
                            StreamingMediaAllowOnePlayer.currentViewIsPlaying
                                    .stopAudio();
                        // Earlier messages are requested only when at least one message exists,
                        // because the first message's id is sent as the paging anchor. Otherwise
                        // the spinner the gesture started is cleared.
                        if (thisConversation != null
                                && thisConversation.getMessages().size() > 0) {
                            mPullToRefreshLayout.setRefreshing(true);
                            getMoreMessage();
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    mPullToRefreshLayout.setRefreshing(false);
                                }
                            });
                        }
                    }
                });
        messageListView.setOnItemLongClickListener(this);
    }

    /**
     * The order matters: views are found before listeners are attached and data is loaded, and
     * loadData runs before renderConversationStatus because it sets friendUser, which that method
     * needs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(layoutId, container, false);
        mContext = getActivity();
        mInflater = inflater;
        conversationId = getArguments().getInt("conversation_id", 0);
        findViews(rootView);
        listenControlOnViews();
        loadData(conversationId);
        // The scroll listener is attached after loadData, so onScroll checks messageAdapter for
        // null, which it is when the conversation was not found.
        messageListView.setOnScrollListener(this);
        renderConversationStatus();
        return rootView;
    }

    /**
     * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView,
     * int)
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView,
     * int, int, int)
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Stops the playing clip once its row is more than one row outside the visible window.
        // Example: with firstVisibleItem 10 and visibleItemCount 5, index 8 (below 9) stops, index
        // 9 keeps playing, and index 17 (above 16) stops.
        if (StreamingMediaAllowOnePlayer.currentPlayIndex != -1
                && (StreamingMediaAllowOnePlayer.currentPlayIndex < firstVisibleItem - 1 || StreamingMediaAllowOnePlayer.currentPlayIndex > firstVisibleItem
                + visibleItemCount + 1)) {
            if (StreamingMediaAllowOnePlayer.currentViewIsPlaying != null) {
                StreamingMediaAllowOnePlayer.currentViewIsPlaying.stopAudio();
            }
        }
        // Once the last adapter row is within the visible range, the new-content banner is no
        // longer needed.
        if (messageAdapter != null && firstVisibleItem + visibleItemCount >= messageAdapter.getCount()) {
            tvNewContent.setVisibility(View.GONE);
        }
    }

    /**
     * Counts the rows on screen, inclusive at both ends. Example: first 3 and last 7 give 5.
     */
    public int getListVisibleCount() {
        int getLastVisible = messageListView.getLastVisiblePosition();
        int getFirstVisible = messageListView.getFirstVisiblePosition();
        return getLastVisible - getFirstVisible + 1;

    }

    /**
     * A tap on a row hides the keyboard and toggles that row's time label for view types 0, 1 and
     * 2. Rows of any other type are left unchanged.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KeyboardUtil.hideKeyboard(getActivity(), view.getWindowToken());
                TextView timeDescription;
                if (messageAdapter.getItemViewType(position) == 0) {
                    timeDescription = (TextView) view.findViewById(R.id.message_time);
                    if (timeDescription.getVisibility() == View.VISIBLE) {
                        timeDescription.setVisibility(View.GONE);
                    } else {
                        timeDescription.setVisibility(View.VISIBLE);
                    }
                } else if (messageAdapter.getItemViewType(position) == 2) {
                    timeDescription = (TextView) view.findViewById(R.id.message_time);
                    if (timeDescription.getVisibility() == View.VISIBLE) {
                        timeDescription.setVisibility(View.GONE);
                    } else {
                        timeDescription.setVisibility(View.VISIBLE);
                    }
                } else if (messageAdapter.getItemViewType(position) == 1) {
                    timeDescription = (TextView) view.findViewById(R.id.message_time);
                    if (timeDescription.getVisibility() == View.VISIBLE) {
                        timeDescription.setVisibility(View.GONE);
                    } else {
                        timeDescription.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        if (!allowLoadData) {
            return;
        }
    }

    /**
     * The receiver is registered on every resume, matching the unregistration in onPause. The read
     * request and the status check run again because either may have changed while the fragment
     * was paused, and any playing audio is stopped.
     */
    @Override
    public void onResume() {
        super.onResume();
        listenForBroadcast();
        sendReadMessage();

        renderConversationStatus();
        if (StreamingMediaAllowOnePlayer.currentViewIsPlaying != null) {
            StreamingMediaAllowOnePlayer.currentViewIsPlaying.stopAudio();
        }
    }

    /**
     * Any exception from unregistering is swallowed, so the pause always reaches super.onPause().
     */
    @Override
    public void onPause() {
        try {
            if (receiver != null) {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
            }
        } catch (Exception e) {
        }
        super.onPause();
    }

    /**
     * Clears the shared player state so that a later screen does not see this fragment's playing
     * view or row index.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        StreamingMediaAllowOnePlayer.currentViewIsPlaying = null;
        StreamingMediaAllowOnePlayer.currentPlayIndex = -1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (messageAdapter != null) {
            for (int i = 0; i < messageAdapter.getCount(); i++) {
                MingleMessage message = messageAdapter.getItem(i);
                // remove images from cache memory
                String localUri = "";
                if (message.isLocal() && message.getPhotoPaths() != null) {
                    for (String photoPath : message.getPhotoPaths()) {
                        localUri = "file://" + photoPath;
                        MemoryCacheUtils.removeFromCache(localUri, ImageLoader.getInstance().getMemoryCache());
                    }
                } else if (message.getAttached_photos() != null) {
                    String url = "";
                    for (String photoName : message.getAttached_photos()) {
                        url = "http://media-storage.example/conversation_" + message.getConversation_id()
                                + "/user_" + message.getUser().getId()
                                + "/" + photoName;
                        MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
                    }
                }
            }
        }
    }

    /**
     * Points the member list at the conversation's own user list.
     */
    public void initMemberListView() {
        memberArrayList = thisConversation.getUsers();
    }

    /**
     * Sends optimistically: it fires the request, then appends a local copy with id -1 and clears
     * the compose box. The success callback later matches that copy, gives it the server id and
     * starts any media uploads.
     */
    public void sendMessage() {
        // The send button is re-enabled here, again when the local copy is added and again on
        // success.
        postMessageBoxView.getPostMessage().setEnabled(true);
        // Text is taken after InboxUtils.spaceRemove, so the empty check below is made on that
        // result.
        String content = InboxUtils.spaceRemove(postMessageBoxView.getMessageEditText().getText().toString());
        // A send is ignored when it carries no attachment and its text is empty or equal to the
        // text of a send still awaiting its response. For example, tapping send twice on "hi" posts one message.
        if ((content.length() == 0
                && postMessageBoxView.getThumbnailsLayout().getChildCount() == 0
                && postMessageBoxView.getAudioRandomFileName() == null)
                ||
                (content.equals(lastMessageContent)
                        && postMessageBoxView.getThumbnailsLayout().getChildCount() == 0
                        && postMessageBoxView.getAudioRandomFileName() == null
                )) return;

        // Without a user nothing is sent and lastMessageContent keeps its earlier value.
        final User userInfo = JustSayHiApplication.getApplication().getUser_2();
        if (userInfo == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return;
        }

        // Stored before the request, so a repeat tap with the same text and no attachment is
        // dropped until a callback resets it.
        lastMessageContent = content;

        // One random ".jpg" name is generated per selected photo and appended to the box's name
        // list. Names and photos share indexes, which uploadPhotoFiles later relies on to pair
        // each path with its name.
        for (int i = 0; i < postMessageBoxView.getPhotos().size(); i++) {
            String randomPhotoName = InboxUtils.generateRandomName() + ".jpg";
            postMessageBoxView.getRandomPhotoNames().add(randomPhotoName);
        }

        ArrayList<String> listPhotoName = null;
        MessageRequestObj messageData = new MessageRequestObj();
        messageData.setContent(content);
        messageData.setUser_id(userInfo.getInbox_user_id());
        // The names are copied into a new list, so clearing the box's list after the send leaves
        // the request's and the local message's list intact.
        if (postMessageBoxView.getRandomPhotoNames() != null) {
            listPhotoName = new ArrayList<>();
            listPhotoName.addAll(postMessageBoxView.getRandomPhotoNames());
        }
        messageData.setAttached_photos(listPhotoName);
        MingleMediaInfo videoInfo;
        MingleMediaInfo audioInfo;
        // Video takes precedence over audio, and only one of them is attached. The random video
        // name set here is read back when the local copy is built.
        if (!postMessageBoxView.getVideoPath().equals("")) {
            postMessageBoxView.setRandomVideoName(InboxUtils.generateRandomName());
            videoInfo = new MingleMediaInfo();
            videoInfo.setName(postMessageBoxView.getRandomVideoName());
            messageData.setAttached_video(videoInfo);
        } else if (postMessageBoxView.getAudioRandomFileName() != null) {
            audioInfo = new MingleMediaInfo();
            // The duration is derived from the recording's length in seconds, and the stored name
            // gets the ".m4a" extension.
            audioInfo.setDuration(InboxUtils.getAudioDuration(postMessageBoxView.getAudioFileLengthInSecond()));
            audioInfo.setName(postMessageBoxView.getAudioRandomFileName() + ".m4a");
            messageData.setAttached_audio(audioInfo);
        }

        InboxMessageRequest newMessageRequest = new InboxMessageRequest();
        newMessageRequest.setUser_id(userInfo.getInbox_user_id());
        newMessageRequest.setConversation_id(thisConversation.getId());
        newMessageRequest.setMessage(messageData);

        // Both callbacks touch thisConversation and the views. sendMessage appends the local copy
        // right after starting the request, before it returns.
        Callback<MingleMessage> newMessageCallback = new Callback<MingleMessage>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                // Cleared on failure so the same text can be retried.
                lastMessageContent = "";
                try {
                    // Shows the server's error message parsed from the response body. If reading
                    // or parsing throws anything, a generic send-error string is shown instead.
                    String response = RetroFitUtils.getBodyString(retrofitError.getResponse());
                    Toast.makeText(mContext, InboxParseUtils.getErrorMessage(response).getMessage(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, mContext.getString(R.string.inbox_conversation_message_send_message_error), Toast.LENGTH_SHORT).show();
                }

                // Drops the last message in the list, which is where sendMessage appended its
                // local copy.
                thisConversation.getMessages().remove(thisConversation.getMessages().size() - 1);
                notifyDataSetChanged();
            }

            @Override
            public void success(MingleMessage apiResponse, Response response) {
                lastMessageContent = "";
                // If the fragment is no longer attached, nothing else happens, although
                // lastMessageContent has already been reset.
                if (getActivity() == null || !isAdded() ) return;
                if (apiResponse != null) {
                    EventsTrackingUtil.sendAmplitudeEvent(getString(R.string.amplitude_event_message_sent), "Days_on_app",
                            DateTimeUtils.getDayOnApp(JustSayHiApplication.getApplication().getUser_2().getCreated_at()));
                    postMessageBoxView.getPostMessage().setEnabled(true);
                    postMessageBoxView.getMessageEditText().setText("");
                    MingleMessage lastMessage = null;
                    ArrayList<MingleMessage> list = thisConversation.getMessages();
                    // Finds the first pending copy (id -1) sent by the current user and gives it
                    // the server id and timestamp. Example: with pending sends A then B, the first
                    // success updates A.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getId() == -1
                                && list.get(i).getUser().getInbox_user_id() == userInfo.getInbox_user_id()) {
                            lastMessage = list.get(i);
                            lastMessage.setId(apiResponse.getId());
                            lastMessage.setCreated_at(apiResponse.getCreated_at());
                            break;
                        }
                    }

                    // Without a pending copy, no uploads, broadcast or saving take place.
                    if (lastMessage == null) {
                        return;
                    }
                    thisConversation.setLast_message_created_at(apiResponse.getCreated_at());
                    notifyDataSetChanged();
                    // Picks at most one media path: photos first, then video, then audio, and
                    // otherwise the message is broadcast right away. Photo uploads broadcast after
                    // the last photo. Video and audio uploads push a notification directly
                    // instead.
                    if (lastMessage.getPhotoPaths().size() != 0) {
                        // upload photo
                        uploadPhotoFiles(apiResponse.getId(), lastMessage.getPhotoPaths(),
                                lastMessage.getAttached_photos());
                    } else {
                        if (lastMessage.getVideoPath() != null
                                && !lastMessage.getVideoPath().equals("")) {
                            // upload video
                            uploadVideo(apiResponse.getId(), lastMessage.getVideoPath(),
                                    lastMessage.getAttached_video().getName());
                        } else {
                            if (lastMessage.getAudioPath() != null
                                    && lastMessage.getAudioPath().length() != 0) {
                                uploadAudioFile(apiResponse.getId(),
                                        lastMessage.getAudioPath(), lastMessage.getAttached_audio().getName());
                            } else {
                                broadcastTaskForMessage(apiResponse.getId());
                            }
                        }
                    }

                    // save local
                    RMingleConversation realmConversation = thisConversation.createRealmProject();
                    // Persists the conversation, now holding the server id and timestamp, to the
                    // inbox Realm.
                    JustSayHiApplication.getApplication().getInboxManagement().saveLocal(Realm.getInstance(JustSayHiApplication.getApplication().getInboxManagement().realmInboxConfiguration), realmConversation);
                }
            }
        };

        // The request is started before the local copy is built.
        InboxReTroFitConnector.inboxApi.sendConversationMessageWithConversationId(
                RetroFitUtils.defaultParams(), newMessageRequest, newMessageCallback);

        // The id -1 marks this copy as pending so the success callback can find it. The sender is
        // rebuilt from the current user's id, inbox id and name.
        MingleMessage message = new MingleMessage();
        message.setContent(content);
        MingleBasicUser user = new MingleBasicUser();
        user.setId(userInfo.getId());
        user.setInbox_user_id(userInfo.getInbox_user_id());
        user.setName(userInfo.getName());
        message.setUser(user);
        message.setId(-1);
        // Local formatted time, shown until the server's created_at replaces it on success.
        message.setCreated_at(InboxDateTimeUtils.getCurrentFormattedTime());
        message.setAttached_photos(listPhotoName);
        ArrayList<String> filePaths = new ArrayList<>();
        // Photo paths are copied into the message before the box's photo and name lists are
        // cleared, so the next send starts empty.
        if (postMessageBoxView.getPhotos() != null) {
            for (int i = 0; i < postMessageBoxView.getPhotos().size(); i++) {
                filePaths.add(postMessageBoxView.getPhotos().get(i));
            }
            postMessageBoxView.getPhotos().clear();
            postMessageBoxView.getRandomPhotoNames().clear();
        }
        message.setPhotoPaths(filePaths);
        // The message keeps the local video path for the upload and the box's path is reset.
        // videoProcess stays true until uploadVideo's processData clears it.
        if (!postMessageBoxView.getVideoPath().equals("")) {
            videoInfo = new MingleMediaInfo();
            videoInfo.setName(postMessageBoxView.getRandomVideoName());
            message.setAttached_video(videoInfo);
            message.setVideoPath(postMessageBoxView.getVideoPath());
            postMessageBoxView.setVideoPath("");
            message.setVideoProcess(true);
        } else if (postMessageBoxView.getAudioRandomFileName() != null) {
            audioInfo = new MingleMediaInfo();
            audioInfo.setDuration(InboxUtils.getAudioDuration(postMessageBoxView.getAudioFileLengthInSecond()));
            audioInfo.setName(postMessageBoxView.getAudioRandomFileName() + ".m4a");
            message.setAttached_audio(audioInfo);
            message.setAudioPath(postMessageBoxView.getAudioFilePath());
            // Clearing the audio name makes the next send's empty check see no audio. videoProcess
            // is set for audio too, and the audio path shown never clears it.
            postMessageBoxView.setAudioRandomFileName(null);
            message.setVideoProcess(true);
        }

        // Conversation holds only its opening system message:
        // track event start conversation
        ArrayList<MingleMessage> lstMessages = thisConversation.getMessages();
        if (lstMessages.size() == 1) {
            if (lstMessages.get(0).getUser() == null) {
                EventsTrackingUtil.sendUpsightEvent(getContext(), getString(R.string.event_start_conversation));
            }
        } else if (lstMessages.size() >= 2) {
            // Track a reply if the current user has not written in this conversation yet
            if (lstMessages.get(0).getUser() == null) {
                // Looks for any earlier message, after the first, from the current user. Example:
                // [system, friend] sends the reply event, and [system, friend, own] sends nothing.
                boolean isHasReply = false;
                for (int i = 1; i < lstMessages.size(); i++) {
                    if (lstMessages.get(i) != null && lstMessages.get(i).getUser() != null
                            && lstMessages.get(i).getUser().getInbox_user_id() == userInfo.getInbox_user_id()) {
                        isHasReply = true;
                        break;
                    }
                }
                if (isHasReply) {
                    // do nothing
                } else {
                    EventsTrackingUtil.sendUpsightEvent(getContext(), getString(R.string.event_reply_conversation));
                }
            }
        }

        // Appended only after the event checks, so those checks see the list without the new
        // message.
        thisConversation.getMessages().add(message);
        thisConversation.setLast_message_created_at(message.getCreated_at());
        // Refreshes and jumps to the new last row, since the user just sent it.
        notifyDataSetAndScrollToBottom();
        postMessageBoxView.getPostMessage().setEnabled(true);
        postMessageBoxView.getThumbnailsLayout().removeAllViews();
        postMessageBoxView.getMessageEditText().setText("");
        message.setLocal(true);
    }

    /**
     * Asks the server to broadcast the given message id. A failure is ignored, and a success
     * pushes a notification for whatever message is last in the list at that moment.
     */
    public void broadcastTaskForMessage(final int messageId) {
        User userInfo = JustSayHiApplication.getApplication().getUser_2();
        if (userInfo == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return;
        }
        // The default request parameters plus the current user's inbox id.
        Map<String, String> param = RetroFitUtils.defaultParams();
        param.put("user_id", "" + userInfo.getInbox_user_id());

        Callback<Void> callback = new Callback<Void>() {
            @Override
            public void failure(RetrofitError arg0) {

            }

            @Override
            public void success(Void apiResponse, Response arg1) {
                int[] arrUserId = null;
                if (thisConversation != null) {
                    arrUserId = new int[thisConversation.getUsers().size()];
                    for (int i = 0; i < thisConversation.getUsers().size(); i++) {
                        arrUserId[i] = ((MingleBasicUser) thisConversation.getUsers().get(i))
                                .getId();
                    }
                    MingleMessage lastMessage = null;
                    // Takes the last entry in the list, not necessarily the message with
                    // messageId. Nothing is pushed when the list is empty.
                    if (thisConversation.getMessages().size() > 0) {
                        lastMessage = (MingleMessage) thisConversation.getMessages().get(
                                thisConversation.getMessages().size() - 1);
                        if (lastMessage != null) {
                            pushNotification(lastMessage);
                        }
                    }
                }
            }
        };

        InboxReTroFitConnector.inboxApi.requestBroadcastNewMessage(messageId, param, callback);
    }

    /**
     * Sends a push naming only the friend's inbox user id, with the message summary as its text.
     * It stops if the fragment is detached, removing or finishing, if the message is null, or if
     * the summary is null or empty. Both results of the push are ignored.
     */
    public void pushNotification(MingleMessage message) {

        if (this == null || !isAdded() || isRemoving() || isDetached() || getActivity() == null || getActivity().isFinishing() || message == null) {
            return;
        }
        String messageAlert = MingleMessage.getSummaryMessage(getActivity(), message.getUser(), message);
        if (messageAlert == null || messageAlert.isEmpty()) {
            return;
        }

        if (friendUser == null) {
            getActivity().finish();
            return;
        }

        PushNotificationRequest dataRequest = new PushNotificationRequest();
        dataRequest.setConversation_id(conversationId);
        ArrayList<Integer> listIdUsers = new ArrayList<>();
        listIdUsers.add(friendUser.getInbox_user_id());
        dataRequest.setInbox_user_ids(listIdUsers);
        dataRequest.setMessage(messageAlert);
        ReTroFitConnector.justSayHiApi.pushNotications(ApiUtils.defaultParams(), dataRequest, new Callback<Void>() {
            @Override
            public void success(Void apiResponse, Response response) {
            }

            @Override
            public void failure(RetrofitError retrofitError) {
            }
        });
    }

    /**
     * Activity results are passed to the compose box as well.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        postMessageBoxView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs only for an unread conversation, as judged by InboxUtils.isUnreadConversation. It sends
     * the status "read" for the current user.
     */
    public void sendReadMessage() {
        if (!allowLoadData || !InboxUtils.isUnreadConversation(thisConversation)) {
            return;
        }

        User userInfo = JustSayHiApplication.getApplication().getUser_2();
        if (userInfo == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return;
        }

        ConversationStatus newStatus = new ConversationStatus();
        newStatus.setStatus("read");
        Map<String, String> params = RetroFitUtils.defaultParams();
        params.put("user_id", String.valueOf(userInfo.getInbox_user_id()));

        Callback<Void> callback = new Callback<Void>() {
            @Override
            public void failure(RetrofitError retrofitError) { }

            @Override
            public void success(Void apiResponse, Response response) {
                if (getActivity() == null || !isAdded() ) return;
                notifyDataSetChanged();
                // Only a status of exactly "unread" is changed locally. The app's unread count
                // then drops by one, a read_message broadcast goes out for this conversation,
                // which this fragment's own receiver also gets, and the conversation is saved to
                // Realm.
                if ((thisConversation.getStatus()).equals("unread")) {
                    thisConversation.setStatus("read");
                    int numberOfUnreadConversations = JustSayHiApplication.getApplication().getInboxManagement().getNumberOfUnreadConversations();
                    JustSayHiApplication.getApplication().getInboxManagement().setNumberOfUnreadConversations(numberOfUnreadConversations - 1);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mingle.inbox.broadcast.read_message");
                    broadcastIntent.putExtra("broadcast_name", "com.mingle.inbox.broadcast.read_message");
                    broadcastIntent.putExtra("conversation_id", conversationId);
                    if (getActivity() != null && !getActivity().isFinishing())
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastIntent);

                    // save local
                    RMingleConversation realmConversation = thisConversation.createRealmProject();
                    JustSayHiApplication.getApplication().getInboxManagement().saveLocal(Realm.getInstance(JustSayHiApplication.getApplication().getInboxManagement().realmInboxConfiguration), realmConversation);
                }
            }
        };
        InboxReTroFitConnector.inboxApi.updateConversationStatus(newStatus, thisConversation.getId(), params, callback);
    }

    /**
     * Starts one upload task per photo, pairing paths and names by index, so the names list must
     * be at least as long as the paths. Only the last index is flagged to broadcast. Example: with
     * 3 photos, indexes 0 and 1 pass false and index 2 passes true.
     */
    public void uploadPhotoFiles(final int messageId, final ArrayList<String> photoFilePaths, final ArrayList<String> photoFileNames) {
        for (int i = 0; i < photoFilePaths.size(); i++) {
            boolean isNeedBroadcastMessage = false;
            if (i == photoFilePaths.size() - 1) {
                isNeedBroadcastMessage = true;
                uploadPhotoFile(messageId, photoFilePaths.get(i), photoFileNames.get(i), isNeedBroadcastMessage);
            } else {
                uploadPhotoFile(messageId, photoFilePaths.get(i), photoFileNames.get(i), isNeedBroadcastMessage);
            }
        }
    }

    /**
     * Uploads one photo to S3 under "conversation_<conversationId>/user_<inbox user id>". The user
     * is read when this object is created. When there is none, the app is reset and an empty
     * result returned. processData broadcasts only for the flagged photo.
     */
    public void uploadPhotoFile(final int messageId, final String photoFilePath,
                                final String photoFileName, final  boolean isBroadcast) {
        GetDataFromServer getData = new GetDataFromServer() {
            User userInfo = JustSayHiApplication
                    .getApplication().getUser_2();

            @Override
            public String getJsonStringFromServer(String... params) {
                if (userInfo != null) {
                    String uploadAdress = "conversation_" + conversationId
                            + "/user_" + userInfo.getInbox_user_id();
                    return MingleImageUtils.uploadPhotoToS3(photoFilePath, photoFileName, uploadAdress, AmazonS3Connector.getS3Client());
                } else {
                    JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
                    return "";
                }
            }

            @Override
            public void processData(String result) {
                if(isBroadcast) broadcastTaskForMessage(messageId);
            }
        };

        PhotoUploadAsynTask uploadPhotoToS3 = new PhotoUploadAsynTask(mContext, false);
        uploadPhotoToS3.setGetDataFromServer(getData);
        uploadPhotoToS3.execute();
    }

    /**
     * Uploads a mini-kind thumbnail as the video name plus ".jpg", then the video as the name plus
     * ".mp4", both to the same S3 folder. Only the video upload's result is returned. Afterwards
     * the last message's processing flag is cleared, the list refreshed and a notification pushed.
     */
    public void uploadVideo(final int messageId, final String videoFilepath,
                            final String videoName) {
        GetDataFromServer getData = new GetDataFromServer() {
            User userInfo = JustSayHiApplication
                    .getApplication().getUser_2();

            @Override
            public String getJsonStringFromServer(String... params) {
                if (userInfo != null) {
                    String uploadAdress = "conversation_" + conversationId
                            + "/user_" + userInfo.getInbox_user_id();
                    @SuppressLint("InlinedApi")
                    Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoFilepath, MediaStore.Images.Thumbnails.MINI_KIND);

                    MingleImageUtils.uploadPhotoToS3(
                            thumb,
                            videoName + ".jpg",
                            uploadAdress, AmazonS3Connector.getS3Client());
                    return MingleImageUtils.uploadVideoToS3(mContext, videoFilepath, videoName + ".mp4", uploadAdress, AmazonS3Connector.getS3Client());
                } else {
                    JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
                    return "";
                }
            }

            @Override
            public void processData(String result) {
                MingleMessage lastMessage = null;
                if (thisConversation.getMessages().size() > 0) {
                    lastMessage = (MingleMessage) thisConversation.getMessages().get(
                            thisConversation.getMessages().size() - 1);
                    if (lastMessage != null) {
                        lastMessage.setVideoProcess(false);
                        messageAdapter.notifyDataSetChanged();
                        pushNotification(lastMessage);

                    }
                }
            }
        };

        // The user check comes after the upload callbacks are built but before the task is
        // configured and started.
        User userInfo = JustSayHiApplication.getApplication().getUser_2();
        if (userInfo == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return;
        }

        // The task gets the application context plus the message id and the user's inbox id.
        InboxMediaUploadAsynTask uploadVideoToS3 = new InboxMediaUploadAsynTask(getActivity().getApplicationContext());
        uploadVideoToS3.setMessage_id(messageId);
        uploadVideoToS3.setUser_id(userInfo.getInbox_user_id());
        uploadVideoToS3.setGetDataFromServer(getData);
        uploadVideoToS3.execute();
    }

    /**
     * Uploads the recorded clip, whose name already carries ".m4a", to the same per-conversation
     * S3 folder. When it finishes, the last message in the list is pushed as a notification,
     * without a server broadcast call.
     */
    public void uploadAudioFile(final int messageId, final String audioFilepath, final String audioFileName) {
        GetDataFromServer getData = new GetDataFromServer() {
            User userInfo = JustSayHiApplication.getApplication().getUser_2();

            @Override
            public String getJsonStringFromServer(String... params) {
                if (userInfo != null) {
                    String uploadAdress = "conversation_" + conversationId
                            + "/user_" + userInfo.getInbox_user_id();
                    return MingleImageUtils.uploadAudioToS3(audioFilepath, audioFileName, uploadAdress, AmazonS3Connector.getS3Client());
                } else {
                    JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
                    return "";
                }
            }

            @Override
            public void processData(String result) {
                MingleMessage lastMessage = null;
                if (thisConversation.getMessages().size() > 0) {
                    lastMessage = (MingleMessage) thisConversation.getMessages().get(thisConversation.getMessages().size() - 1);
                    if (lastMessage != null) {
                        pushNotification(lastMessage);
                    }
                }
            }
        };

        User userInfo = JustSayHiApplication.getApplication().getUser_2();
        if (userInfo == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return;
        }

        InboxMediaUploadAsynTask uploadAudioToS3 = new InboxMediaUploadAsynTask(getActivity().getApplicationContext());
        uploadAudioToS3.setMessage_id(messageId);
        uploadAudioToS3.setUser_id(userInfo.getInbox_user_id());
        uploadAudioToS3.setGetDataFromServer(getData);
        uploadAudioToS3.execute();
    }

    /**
     * Refreshes the adapter and selects the last row inside a lock on the adapter. sendMessage
     * calls it after appending.
     */
    public void notifyDataSetAndScrollToBottom() {
        synchronized (messageAdapter) {
            messageAdapter.notifyDataSetChanged();
            messageListView.setSelection(messageAdapter.getCount() - 1);
        }
    }

    /**
     * Same lock as notifyDataSetAndScrollToBottom, without moving the selection.
     */
    public void notifyDataSetChanged() {
        synchronized (messageAdapter) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Changes the status only in memory: no server request, broadcast or Realm save.
     */
    private void updateConversationReadStatus() {
        if (InboxUtils.isUnreadConversation(thisConversation)) {
            thisConversation.setStatus("read");
        }
    }

    /**
     * Registers for exactly the three actions the receiver branches on. onPause removes the
     * registration.
     */
    public void listenForBroadcast() {
        if (!allowLoadData) return;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mingle.inbox.broadcast.update_message");
        intentFilter.addAction("com.mingle.inbox.broadcast.read_message");
        intentFilter.addAction("com.mingle.inbox.broadcast.BROADCAST_ACTION_CONVERSATION_STATUS_CHANGED");
        // Register the receiver
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, intentFilter);
    }

    /**
     * Sends the id of the message at index 0 as last_message_id together with the user and
     * conversation ids. The pull-to-refresh spinner is cleared in either callback, unless the
     * fragment is detached or a user or friend check returns first.
     */
    private void getMoreMessage() {
        if (thisConversation.getMessages().size() == 0) return;

        User userInfo = JustSayHiApplication.getApplication().getUser_2();
        if (userInfo == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return;
        }
        {
            Map<String, String> param = RetroFitUtils.defaultParams();
            param.put("user_id", "" + userInfo.getInbox_user_id());
            param.put("last_message_id", String.valueOf(((MingleMessage) thisConversation.getMessages().get(0)).getId()));
            param.put("conversation_id", String.valueOf(conversationId));

            Callback<ArrayList<MingleMessage>> getMoreMessageCallback = new Callback<ArrayList<MingleMessage>>() {
                // The user is read when the callback is created. A null user at success time
                // resets the app.
                User userInfo = JustSayHiApplication
                        .getApplication().getUser_2();

                @Override
                public void failure(RetrofitError arg0) {
                    if (getActivity() == null || !isAdded() ) return;
                    mPullToRefreshLayout.setRefreshing(false);
                }

                @Override
                public void success(ArrayList<MingleMessage> messageArray, Response arg1) {
                    if (getActivity() == null || !isAdded() ) return;
                    if (userInfo == null) {
                        JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
                        return;
                    }

                    if (friendUser == null) {
                        getActivity().finish();
                        return;
                    }

                    mPullToRefreshLayout.setRefreshing(false);
                    // Each returned sender whose id equals the friend's inbox id is replaced with
                    // friendUser. Any other sender is overwritten with the current user's id,
                    // inbox id and name. Each message is inserted at index 0, the list re-sorted
                    // by id and the adapter notified. The selection then moves to
                    // messageArray.size() + 1, so 20 returned messages select row 21.
                    if (messageArray != null) {
                        for (MingleMessage message: messageArray) {
                            if (message != null) {
                                if (message.getUser() != null) {
                                    if (message.getUser().getId() == friendUser.getInbox_user_id()) {
                                        message.setUser(friendUser);
                                    } else {
                                        message.getUser().setId(userInfo.getId());
                                        message.getUser().setInbox_user_id(userInfo.getInbox_user_id());
                                        message.getUser().setName(userInfo.getName());
                                    }
                                }

                                thisConversation.getMessages().add(0, message);
                                InboxUtils.sortMessagesById(thisConversation.getMessages());
                                notifyDataSetChanged();
                                messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                                messageListView.setSelection(messageArray.size() + 1);
                            }
                        }

                        // save local
                        RMingleConversation realmConversation = thisConversation.createRealmProject();
                        // Saved to Realm only when the server returned a list, even if it was
                        // empty.
                        JustSayHiApplication.getApplication().getInboxManagement().saveLocal(Realm.getInstance(JustSayHiApplication.getApplication().getInboxManagement().realmInboxConfiguration), realmConversation);
                    }
                }
            };
            InboxReTroFitConnector.inboxApi.getMoreMessageOfConversation(param, getMoreMessageCallback);
        }
    }

    /**
     * Linear search of the inbox management's conversations by id. Returns null when the
     * management is missing or no id matches.
     */
    public MingleConversation getConversationById(int id) {
        if (JustSayHiApplication.getApplication().getInboxManagement() != null) {
            ArrayList<MingleConversation> listConversation = JustSayHiApplication.getApplication().getInboxManagement().getConversationInfos();
            for (MingleConversation conversation : listConversation) {
                if (conversation.getId() == id) {
                    return conversation;
                }
            }
        }
        return null;
    }

    /**
     * Opens the copy menu anchored to the given view. Its clicks come back to onMenuItemClick.
     */
    public void showMenu(View v) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.setOnMenuItemClickListener(this);
        MenuInflater menuInflater = new MenuInflater(getActivity());
        menuInflater.inflate(R.menu.copy, popup.getMenu());
        popup.show();
    }

    /**
     * Puts the text on the system clipboard as plain text with the label "Copied Text".
     */
    public void copyToClipboard(String stringYouExtracted) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", stringYouExtracted);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Positions past the end of the message list are not consumed. The menu is anchored to the
     * text view, else the system-message view, else the whole row.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= thisConversation.getMessages().size()) return false;

        currentSelectedMessage = (MingleMessage) thisConversation.getMessages().get(position);

        if (view.findViewById(R.id.message_text_content) != null) {
            showMenu(view.findViewById(R.id.message_text_content));
        } else if (view.findViewById(R.id.system_message_content) != null) {
            showMenu(view.findViewById(R.id.system_message_content));
        } else {
            showMenu(view);
        }
        return true;
    }

    /**
     * Type 0 covers messages with no user, type 2 a sender id that differs from the current user's
     * inbox id, and type 1 all others. Type 0 copies the content as it is. Other types copy
     * non-empty text, else a placeholder for photos, then audio, then video. With none of these
     * nothing is copied, but the click still counts as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (getActivity() == null || getActivity().isFinishing()) return false;
        if (currentSelectedMessage == null) return false;

        User userInfo = JustSayHiApplication.getApplication().getUser_2();
        if (userInfo == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return false;
        }

        switch (item.getItemId()) {
            case R.id.menu_copy:
                int itemType;
                if (currentSelectedMessage.getUser() == null) {
                    // system message
                    itemType = 0;
                } else if (currentSelectedMessage.getUser().getId() != userInfo.getInbox_user_id()) {
                    // partner
                    itemType = 2;
                } else {
                    // me
                    itemType = 1;
                }

                if (itemType == 0) {
                    copyToClipboard(currentSelectedMessage.getContent());
                } else if (currentSelectedMessage.getContent() != null
                        && !currentSelectedMessage.getContent().equals("")) {
                    copyToClipboard(currentSelectedMessage.getContent());
                } else if (currentSelectedMessage.getAttached_photos() != null &&
                        currentSelectedMessage.getAttached_photos().size() != 0) {
                    copyToClipboard(getActivity().getResources().getString(
                            R.string.inbox_conversation_message_photos_attached_sent));
                } else if (currentSelectedMessage.getAttached_audio() != null
                        && currentSelectedMessage.getAttached_audio().getName() != null) {
                    copyToClipboard(getActivity().getResources().getString(
                            R.string.inbox_conversation_message_audio_attached_sent));
                } else if (currentSelectedMessage.getAttached_video() != null
                        && currentSelectedMessage.getAttached_video().getName() != null) {
                    copyToClipboard(getActivity().getResources().getString(
                            R.string.inbox_conversation_message_video_attached_sent));
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * A tap on the banner hides it and jumps to the newest row.
     */
    @Override
    public void onClick(View view) {
        if (view == tvNewContent) {
            tvNewContent.setVisibility(View.GONE);
            messageListView.setSelection(messageAdapter.getCount() - 1);
        }
    }
}
