/*
 * Coordinates chat rooms: it registers the user's room account, fetches the room list, joins
 * rooms, subscribes to Pusher channels for the joined room, and turns API responses and Pusher
 * events into in-memory state and local broadcasts. ChatRoomApi reports back through
 * apiResponseSuccess/apiResponseFailed with a status code that picks the branch to run. A
 * ROOM_ACCOUNT success leads to requestRoomList, and a JOIN_ROOM success leads to subscribeRoom.
 * State is held in a lazily built singleton plus preference keys for room id, room user id and the
 * local flag, which the subscribe and unsubscribe code reads to build channel names. A two-thread
 * scheduler re-runs the room list request and the permission reload as self-rescheduling one-shot
 * tasks.
 */
package com.mingle.chatroom;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mingle.chatroom.fragments.ChatRoomFragment;
import com.mingle.chatroom.fragments.ChatroomConditionsFragment;
import com.mingle.chatroom.model.AdminMessage;
import com.mingle.chatroom.model.ChatPost;
import com.mingle.chatroom.model.Room;
import com.mingle.chatroom.model.realm.RAdminMessage;
import com.mingle.chatroom.net.ChatRoomApi;
import com.mingle.justsayhi.net.retrofitWrapper.UIActionHandler;
import com.mingle.chatroom.utils.PusherHelper;
import com.mingle.global.utils.ArrayUtil;
import com.mingle.global.utils.ContextUtil;
import com.mingle.global.utils.DateUtil;
import com.mingle.global.utils.LocationUtil;
import com.mingle.global.utils.NetworkUtil;
import com.mingle.global.utils.PreferenceUtil;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.fragments.homeOverlay.ChooseLanguageDialogFragment;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.models.realm.RUser;
import com.mingle.justsayhi.models.realm.RealmHelper;
import com.mingle.justsayhi.net.ReTroFitConnector;
import com.mingle.justsayhi.net.retrofitWrapper.ApiUtils;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.pusher.client.Pusher;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the UIActionHandler given to its own ChatRoomApi and as the Pusher listener bound to
 * room channels, so both network paths end up in this one object.
 */
public class ChatRoomManagement implements UIActionHandler, ChannelEventListener {

    /**
     * Together with FLOOD_LIMIT_TIME: sending is blocked when the fifth most recent send happened
     * no more than 8000 ms ago.
     */
    private static final int FLOOD_LIMIT_COUNT = 5;
    private static final long FLOOD_LIMIT_TIME = 8000; // 8 seconds
    /**
     * Shared instance built and filled in by getInstance.
     */
    private static ChatRoomManagement chatRoomManagement;

    private ChatRoomApi chatRoomApi;
    private List<ChatPost> chatPosts;
    private ChatRoomFragment chatRoomFragment;
    /**
     * Boolean flags read by the isRequire* methods. It is replaced on ROOM_PERMISSIONS, on status
     * code 5 and on JOIN_ROOM; it starts as an empty object, which requires nothing.
     */
    private JsonObject roomPermissions;
    private ChatroomConditionsFragment chatroomConditionsFragment;
    private ArrayList<Room> roomList;
    /**
     * Guard against overlapping room list requests. It is set before getRoomList and cleared on a
     * ROOM_LIST success or on any API failure.
     */
    boolean isRequestingRoomList = false;
    /**
     * Send times in milliseconds, oldest first, trimmed by addSentFloodMessageAt to at most
     * FLOOD_LIMIT_COUNT + 1 entries.
     */
    private List<Long> floodMessageAts = new ArrayList<>();
    /**
     * Callback from the latest joinChatRoomNew call, used when the JOIN_ROOM response arrives; a
     * later join replaces it.
     */
    private ChatRoomManagementUICallback uiCallback;
    /**
     * Kept so a pending refresh can be cancelled before another is scheduled and by stopAllWorker.
     */
    private Future<?> refreshRoomListFuture;
    private Future<?> reloadRoomPermissionsFuture;

    private RealmConfiguration realmChatRoomConfiguration;

    /**
     * Short replies exempt from the duplicate check in shouldIgnore; they are matched against
     * lowercased, untrimmed text.
     */
    private static String[] chatWhiteList = {"yes", "yup", "no", "nope", "yea", "yeah"};
    /**
     * Static, so updateBlacklist replaces it for every caller of containsBlackListItem.
     */
    private static String[] chatBlackList = {"fuck", "dick", "cock", "pussy", "breasts", "boobs", "slut", "whore"};

    /**
     * Schedules the periodic room list refresh and room permission reload.
     */
    private static final ScheduledExecutorService worker =
            Executors.newScheduledThreadPool(2);

    /**
     * Implemented by the screen that joins a room; only the JOIN_ROOM success branch calls it.
     */
    public interface ChatRoomManagementUICallback {
        public void callJoinRoomSuccess(long kickInterval, String kickMessage, String kickedAt);

        public void callJoinRoomFail();
    }


    public RealmConfiguration getRealmChatRoomConfiguration() {
        return realmChatRoomConfiguration;
    }

    public void setRealmChatRoomConfiguration(RealmConfiguration realmChatRoomConfiguration) {
        this.realmChatRoomConfiguration = realmChatRoomConfiguration;
    }

    /**
     * Null guard for callers that reach this before getInstance has filled in the list.
     */
    public void clearOldChatPosts() {
        if (chatPosts != null)
            chatPosts.clear();
    }

    public List<ChatPost> getChatPosts() {
        return chatPosts;
    }

    public ChatRoomFragment getChatRoomFragment() {
        return chatRoomFragment;
    }

    public ChatroomConditionsFragment getChatroomConditionsFragment() {
        return chatroomConditionsFragment;
    }

    /**
     * Synchronized so concurrent first calls build only one instance. initRealm runs before the
     * API is created, so the chat room Realm configuration exists before any response that writes
     * admin messages. The API gets this instance as its handler.
     */
    public static synchronized ChatRoomManagement getInstance() {
        if (chatRoomManagement == null) {
            chatRoomManagement = new ChatRoomManagement();
            chatRoomManagement.initRealm();
            chatRoomManagement.chatRoomApi = new ChatRoomApi(chatRoomManagement);
            chatRoomManagement.chatPosts = new ArrayList<>();
            chatRoomManagement.chatRoomFragment = new ChatRoomFragment();
            chatRoomManagement.roomPermissions = new JsonObject();
            chatRoomManagement.chatroomConditionsFragment = new ChatroomConditionsFragment();
            chatRoomManagement.roomList = new ArrayList<>();
            chatRoomManagement.isRequestingRoomList = false;
            return chatRoomManagement;
        }
        return chatRoomManagement;
    }

    /**
     * Registers the static connectionEventListener for every state, so each state change can start
     * a reconnect; exceptions are printed and swallowed.
     */
    public static void connectPusher() {
        try {
            final Pusher pusher = PusherHelper.getInstance();
            pusher.connect(connectionEventListener, ConnectionState.ALL);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The listener calls this on every state that is neither CONNECTED nor CONNECTING. The
     * network, foreground and state checks keep it from reconnecting while offline, in the
     * background, or while a connection attempt is already running.
     */
    public static void reconnectPusher() {
        try {
            if (NetworkUtil.isConnected(JustSayHiApplication.getAppContext()) && ContextUtil.isAppOnForeground(JustSayHiApplication.getAppContext())) {
                final Pusher pusher = PusherHelper.getInstance();
                if (pusher.getConnection().getState() != ConnectionState.CONNECTED && pusher.getConnection().getState() != ConnectionState.CONNECTING) {
                    PusherHelper.getInstance().connect(connectionEventListener);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null list keeps the current blacklist; otherwise its entries become the static array.
     */
    public void updateBlacklist(List<String> blacklist) {
        if (blacklist == null) return;

        chatBlackList = blacklist.toArray(new String[blacklist.size()]);
    }

    /**
     * Needs a logged-in user; without one the app is reset to the splash screen and nothing is
     * registered.
     */
    public void initChatRoom() {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return;
        }

        String deviceToken = user.getDevice_id();
        Location currentLocation = JustSayHiApplication.getApplication().getLocation();
        int birthYear = user.getYear_of_birth();
        // Age is the current year minus the birth year, so birthdays are ignored: someone born 30
        // years before the current year counts as 30 all year.
        int age = DateUtil.currentYear() - birthYear;

        //Initialize one ChatRoomFragment singleton for one Chat group
        chatRoomFragment = new ChatRoomFragment();
        chatroomConditionsFragment = new ChatroomConditionsFragment();

        // The registration response comes back as ROOM_ACCOUNT in apiResponseSuccess, which then
        // requests the room list.
        chatRoomApi.registerRoomAccount(deviceToken, age, currentLocation);

        // Schedule room permissions to reload every 10 minutes
        this.stopReloadRoomPermissionsWorker();
        this.startReloadRoomPermissionsWorker();

    }

    /**
     * The server's answer arrives as JOIN_ROOM, which subscribes to the room channels and reports
     * to the stored callback.
     */
    public void joinChatRoomNew(int roomId, ChatRoomManagementUICallback uiCallback) {
        chatRoomApi.newJoinRoom(roomId);
        this.uiCallback = uiCallback;
    }

    public void muteUser(int roomId, int userId, int currentUserId) {
        chatRoomApi.muteUserWithId(roomId, userId, currentUserId);
    }

    /**
     * Order matters: leaveRoom and unsubscribeRoom use the stored room id and user id, which are
     * reset to 0 and false only afterwards.
     */
    public void releaseChatRoom() {
        leaveRoom();
        unsubscribeRoom();
        chatPosts.clear();

        // Clear stored room state
        PreferenceUtil.saveToPreference(JustSayHiApplication.getAppContext(), "com.mingle.chatroom.ROOM_USER_ID_KEY", 0);
        PreferenceUtil.saveToPreference(JustSayHiApplication.getAppContext(), "com.mingle.chatroom.ROOM_ID_KEY", 0);
        PreferenceUtil.saveToPreference(JustSayHiApplication.getAppContext(), "com.mingle.chatroom.ROOM_IS_LOCAL", false);
    }

    public void updateUserAccount() {
        Location currentLocation = JustSayHiApplication.getApplication().getLocation();
        chatRoomApi.updateRoomUserAccount(currentLocation);
    }

    /**
     * Unsubscribing first, while the preferences still hold the ids, avoids duplicate bindings
     * when called twice. In a non-local room the room-wide channel carries posts and content, and
     * the per-user channel carries mutes and kicks. For room 12 and room user 7 these are
     * "room_12" and "room_12_user_7".
     */
    public void subscribeRoom() {
        unsubscribeRoom();

        boolean isLocal = PreferenceUtil.getBoolSharePreferenceForKey("com.mingle.chatroom.ROOM_IS_LOCAL");
        if (!isLocal) {
            Channel channel = PusherHelper.getInstance().subscribe("room_" + PreferenceUtil.getIntSharePreferenceForKey("com.mingle.chatroom.ROOM_ID_KEY"));
            Log.e(PusherHelper.TAG, "subscribe " + channel.getName());
            channel.bind("room_new_content", this);
            channel.bind("room_post_created", this);

            Channel userInRoomChannel = PusherHelper.getInstance().subscribe("room_" + PreferenceUtil.getIntSharePreferenceForKey("com.mingle.chatroom.ROOM_ID_KEY") + "_user_" + PreferenceUtil.getIntSharePreferenceForKey("com.mingle.chatroom.ROOM_USER_ID_KEY"));
            Log.e(PusherHelper.TAG, "subscribe " + userInRoomChannel.getName());
            userInRoomChannel.bind("room_user_muted", this);
            userInRoomChannel.bind("single_room_user_kicked", this);
        } else {
            Channel userInRoomChannel = PusherHelper.getInstance().subscribe("room_" + PreferenceUtil.getIntSharePreferenceForKey("com.mingle.chatroom.ROOM_ID_KEY") + "_user_" + PreferenceUtil.getIntSharePreferenceForKey("com.mingle.chatroom.ROOM_USER_ID_KEY"));
            Log.e(PusherHelper.TAG, "subscribe " + userInRoomChannel.getName());
            userInRoomChannel.bind("room_new_content", this);
            userInRoomChannel.bind("room_post_created", this);
            userInRoomChannel.bind("room_user_muted", this);
            userInRoomChannel.bind("single_room_user_kicked", this);
        }

    }

    /**
     * Builds the same channel names as subscribeRoom from the current preferences, so it must run
     * before those keys change. The per-user channel is dropped in both modes.
     */
    public void unsubscribeRoom() {
        boolean isLocal = PreferenceUtil.getBoolSharePreferenceForKey("com.mingle.chatroom.ROOM_IS_LOCAL");
        if (!isLocal) {
            PusherHelper.getInstance().unsubscribe("room_" + PreferenceUtil.getIntSharePreferenceForKey("com.mingle.chatroom.ROOM_ID_KEY"));
            Log.e(PusherHelper.TAG, "unsubscribe room_" + PreferenceUtil.getIntSharePreferenceForKey("com.mingle.chatroom.ROOM_ID_KEY"));
        }

        PusherHelper.getInstance().unsubscribe("room_" + PreferenceUtil.getIntSharePreferenceForKey("com.mingle.chatroom.ROOM_ID_KEY") + "_user_" + PreferenceUtil.getIntSharePreferenceForKey("com.mingle.chatroom.ROOM_USER_ID_KEY"));
        Log.e(PusherHelper.TAG, "unsubscribe room_" + PreferenceUtil.getIntSharePreferenceForKey("com.mingle.chatroom.ROOM_ID_KEY") + "_user_" + PreferenceUtil.getIntSharePreferenceForKey("com.mingle.chatroom.ROOM_USER_ID_KEY"));
    }

    public void enterRoom() {
        chatRoomApi.requestEnterRoom();
    }

    public void leaveRoom() {
        chatRoomApi.requestLeaveRoom();
    }

    public void loadData() {
        chatRoomApi.loadChatPosts();
    }

    /**
     * Needs a logged-in user, like initChatRoom; age is worked out the same way.
     */
    public void updateAdult() {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return;
        }

        int birthYear = user.getYear_of_birth();
        int age = DateUtil.currentYear() - birthYear;
        //Unsubscribe current room before update adulthood to other
        unsubscribeRoom();
        chatRoomApi.updateAdulthood(age);
    }


    /**
     * Returns true only for a repeat of the previous post: both strings are trimmed and compared
     * case-sensitively. Null input gives false. The whitelist check lowercases without trimming,
     * so "Yes" equal to the last post passes, but " yes" equal to it is ignored.
     */
    public boolean shouldIgnore(ChatPost checkedChatPost, String newChatPostContent) {
        if (checkedChatPost == null || checkedChatPost.getContent() == null || newChatPostContent == null) {
            return false;
        }
        if (ArrayUtil.arrayContains(chatWhiteList, newChatPostContent.toLowerCase())) {
            return false;
        }
        return checkedChatPost.getContent().trim().equals(newChatPostContent.trim());
    }

    public boolean containsBlackListItem(String text) {
        if (text == null) {
            return false;
        }
        // Strips spaces, dots, underscores, hyphens and asterisks before lowercasing, so
        // separators placed between the letters of a listed word don't keep it from matching.
        String clearText = text.replace(" ", "").replace(".", "").replace("_", "").replace("-", "").replace("*", "");
        return ArrayUtil.stringContainsAnyItem(chatBlackList, clearText.toLowerCase());
    }

    /**
     * The synchronized method and the flag allow only one outstanding request. An early return
     * here also skips rescheduling, so the periodic chain ends if a request is still pending when
     * the timer fires.
     */
    public synchronized void requestRoomList() {
        if (isRequestingRoomList) return;

        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return;
        }

        int birthYear = user.getYear_of_birth();
        int age = DateUtil.currentYear() - birthYear;
        String countryCode = PreferenceUtil.getStringSharePreferenceForKey("com.mingle.justsayhi.country_code");
        String language = PreferenceUtil.getStringSharePreferenceForKey("com.mingle.justsayhi.PREFERENCE_LANGUAGE_CODE");

        isRequestingRoomList = true;
        // The stored language code is mapped to the server's language name before sending.
        chatRoomApi.getRoomList(age, countryCode, user.getGender(), user.getLooking_for(), ChooseLanguageDialogFragment.getNameLanguageForServer(language));

        //Refresh room list every 5 minutes
        startRefreshRoomListWorker();
    }

    /**
     * The status code decides what object holds: a JsonObject for permissions and join, a
     * List<ChatPost> for posts, an ArrayList<Room> for the room list.
     */
    @Override
    public void apiResponseSuccess(Object object, int statusCode) {
        if (statusCode == ChatRoomApi.ROOM_ACCOUNT) {
            User user = JustSayHiApplication.getApplication().getUser_2();
            if (user == null) {
                JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
                return;
            }

            //Update room_user_id to User
            int roomUserId = PreferenceUtil.getIntSharePreferenceForKey("com.mingle.chatroom.ROOM_USER_ID_KEY");
            if (user.getRoom_user_id() != roomUserId) {
                user.setRoom_user_id(roomUserId);
                ReTroFitConnector.justSayHiApi.updateUser(ApiUtils.defaultParams(), user.getId(), user, new Callback<User>() {
                    @Override
                    public void success(User user, Response response) {
                        // Save to realm
                        if (user != null) {
                            RUser rUser = user.createRealmProject();
                            RealmHelper.saveLocalSync(Realm.getInstance(JustSayHiApplication.getApplication().getRealmUserConfiguration()), rUser);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            }

            // Runs whether or not the user update above was needed or succeeded.
            requestRoomList();
        } else if (statusCode == ChatRoomApi.LOAD_POSTS) {
            // Each loaded post is inserted at index 0, reversing the order: a loaded [A, B, C]
            // becomes [C, B, A]. Listeners are then told through a local broadcast.
            chatPosts.clear();
            List<ChatPost> loadedList = (List<ChatPost>) object;
            for (ChatPost chatPost : loadedList) {
                chatPosts.add(0, chatPost);
            }
            LocalBroadcastManager.getInstance(JustSayHiApplication.getAppContext()).sendBroadcast(new Intent("notify_room_post_loaded"));
        } else if (statusCode == ChatRoomApi.ROOM_PERMISSIONS) {
            JsonObject jsonObject = (JsonObject) object;
            // This response wraps the flags under "room_permissions", unlike status code 5, whose
            // object is used as the flags directly.
            roomPermissions = jsonObject.get("room_permissions").getAsJsonObject();
        } else if (statusCode == 5) {
            roomPermissions = (JsonObject) object;
        } else if (statusCode == ChatRoomApi.JOIN_ROOM) {
            //Binding Room channel to sent ChatPost to all user in room
            subscribeRoom();
            JsonObject jsonObject = (JsonObject) object;
            JsonObject untouchedJsonObject = (JsonObject) object;//Dirty work around, try to don't touch any object
            // The join payload must carry a "room_permissions" object; getAsJsonObject throws
            // otherwise.
            roomPermissions = untouchedJsonObject.get("room_permissions").getAsJsonObject();
            if (jsonObject.has("room_id")) {
                int roomId = jsonObject.get("room_id").getAsInt();
                // Defaults when fields are missing: kick interval 0, empty kick message, and a
                // null kicked_at, also used when the field is JSON null.
                long kickIntervalLocal = 0;
                if (jsonObject.has("kick_interval")) {
                    kickIntervalLocal = jsonObject.get("kick_interval").getAsLong();
                }
                String kickMessage = "";
                if (jsonObject.has("kick_message")) {
                    kickMessage = jsonObject.get("kick_message").getAsString();
                }
                String kickAtTimeString = null;
                if (jsonObject.has("kicked_at") && !jsonObject.get("kicked_at").isJsonNull()) {
                    kickAtTimeString = jsonObject.get("kicked_at").getAsString();
                }
                if (uiCallback != null) {
                    uiCallback.callJoinRoomSuccess(kickIntervalLocal, kickMessage, kickAtTimeString);
                }


                // The cached message is read and converted to a plain object before the Realm is
                // closed, then compared without regard to case. It is saved and shown only when
                // none is cached for this room or the text changed, so an unchanged message isn't
                // shown again.
                String admin_message = jsonObject.get("admin_message").getAsString();
                Realm realm = Realm.getInstance(getRealmChatRoomConfiguration());
                AdminMessage adminMessageObReal = getAdminMessageInRealm(realm, roomId); //Realm database
                realm.close();
                if (adminMessageObReal == null || !admin_message.equalsIgnoreCase(adminMessageObReal.getAdmin_message())) {
                    RAdminMessage adminMessage = new AdminMessage(roomId, admin_message).createRealmProject();
                    RealmHelper.saveLocalSync(Realm.getInstance(getRealmChatRoomConfiguration()), adminMessage);
                    if (chatRoomFragment != null) {
                        chatRoomFragment.setAdminMessage(admin_message);
                    }
                }
            }
        } else if (statusCode == ChatRoomApi.ROOM_LIST) {
            // Replaces the list and clears the guard flag so the next refresh can run.
            roomList = (ArrayList<Room>) object;
            isRequestingRoomList = false;
        }
    }

    @Override
    public void apiResponseFailed(String msg, JsonObject response) {
        // Any failed request clears the flag, not just the room list request, so a pending list
        // request can then be sent again.
        isRequestingRoomList = false;
    }

    @Override
    public void onSubscriptionSucceeded(String channelName) {

    }

    /**
     * Handles the four events bound in subscribeRoom; events with null data are dropped before
     * parsing.
     */
    @Override
    public void onEvent(String channel, String event, String data) {
        Log.e(PusherHelper.TAG, "Pusher name: " + event + "\n" +
                "Pusher data: " + data + "\n" +
                "Pusher Channel: " + channel);
        if (data == null) {
            return;
        }

        if ("room_post_created".equals(event)) {
            Gson gson = new Gson();
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = jsonParser.parse(data).getAsJsonObject();
            ChatPost chatPost = null;
            // The post may arrive wrapped under "post" or as the top-level object; both are parsed
            // into ChatPost.
            if (jsonObject.has("post")) {
                chatPost = gson.fromJson(jsonObject.get("post").getAsJsonObject().toString(), ChatPost.class);
            } else {
                chatPost = gson.fromJson(jsonObject.getAsJsonObject().toString(),
                        ChatPost.class);
            }
            // Posts by the current room user are skipped. Duplicates are checked only against the
            // last entry, using ChatPost.equals, so an older repeat still gets added.
            if (chatPost != null && chatPost.getUser_id() != PreferenceUtil.getIntSharePreferenceForKey("com.mingle.chatroom.ROOM_USER_ID_KEY")) {
                //Add the post from another user and notify the UI
                if (chatPosts.size() == 0) {
                    chatPosts.add(chatPost);
                } else {
                    //Only add if it isn't already the last post in the list
                    if (!chatPosts.get(chatPosts.size() - 1).equals(chatPost)) {
                        chatPosts.add(chatPost);
                    }
                }

                LocalBroadcastManager.getInstance(JustSayHiApplication.getAppContext()).sendBroadcast(new Intent("notify_room_post_created"));
            }

        } else if ("room_new_content".equals(event)) {
            // Carries no data; listeners are only told that new content exists.
            LocalBroadcastManager.getInstance(JustSayHiApplication.getAppContext()).sendBroadcast(new Intent("notify_room_new_content"));
        } else if ("room_user_muted".equalsIgnoreCase(event)) {
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = jsonParser.parse(data).getAsJsonObject();
            // Each id defaults to -1 when missing, and all three are passed on in the broadcast
            // bundle.
            int mutedByUserId = -1;
            if (jsonObject.has("muted_by_user_id")) {
                mutedByUserId = jsonObject.get("muted_by_user_id").getAsInt();
            }

            int mutedUserId = -1;
            if (jsonObject.has("muted_user_id")) {
                mutedUserId = jsonObject.get("muted_user_id").getAsInt();
            }

            int roomId = -1;
            if (jsonObject.has("room_id")) {
                roomId = jsonObject.get("room_id").getAsInt();
            }
            Intent intent = new Intent("notify_room_user_muted");
            Bundle bundle = new Bundle();
            bundle.putInt("muted_by_user_id", mutedByUserId);
            bundle.putInt("muted_user_id", mutedUserId);
            bundle.putInt("room_id", roomId);
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(JustSayHiApplication.getApplication().getApplicationContext()).sendBroadcast(intent);
        } else if ("single_room_user_kicked".equalsIgnoreCase(event)) {
            // A kick is only broadcast when a user is logged in and the payload has "room_id"; the
            // other fields use the same defaults as the JOIN_ROOM branch.
            User user = JustSayHiApplication.getApplication().getUser_2();
            if (user == null) {
                JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
                return;
            }

            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = jsonParser.parse(data).getAsJsonObject();
            if (jsonObject.has("room_id")) {
                int roomId = jsonObject.get("room_id").getAsInt();
                long kickIntervalLocal = 0;
                if (jsonObject.has("kick_interval")) {
                    kickIntervalLocal = jsonObject.get("kick_interval").getAsLong();
                }

                String kickMessage = "";
                if (jsonObject.has("kick_message")) {
                    kickMessage = jsonObject.get("kick_message").getAsString();
                }

                String kickAtTimeString = null;
                if (jsonObject.has("kicked_at") && !jsonObject.get("kicked_at").isJsonNull()) {
                    kickAtTimeString = jsonObject.get("kicked_at").getAsString();
                }
                Intent intent = new Intent("NOTIFY_USER_KICKED_OUT_SINGLE_ROOM");
                intent.putExtra("room_id", roomId);
                intent.putExtra("kick_message", kickMessage);
                intent.putExtra("kick_interval", kickIntervalLocal);
                intent.putExtra("kicked_at", kickAtTimeString);
                LocalBroadcastManager.getInstance(JustSayHiApplication.getAppContext()).sendBroadcast(intent);
            }

        }

    }

    /**
     * One static listener shared by connectPusher and reconnectPusher. Any state other than
     * CONNECTED or CONNECTING, such as DISCONNECTED, and any error starts a guarded reconnect.
     */
    private static ConnectionEventListener connectionEventListener = new ConnectionEventListener() {
        @Override
        public void onConnectionStateChange(ConnectionStateChange change) {
            Log.e(PusherHelper.TAG, "State changed to " + change.getCurrentState() + " from " + change.getPreviousState());
            //Reconnect closed socket
            if (change.getCurrentState() != ConnectionState.CONNECTED && change.getCurrentState() != ConnectionState.CONNECTING) {
                reconnectPusher();
            }
        }

        @Override
        public void onError(String message, String code, Exception e) {
            Log.e(PusherHelper.TAG, "There was a problem connecting!");
            reconnectPusher(); // Trying re-connect pusher
        }
    };

    /**
     * With n stored times and n >= 5, this compares now against entry n - 5, the fifth most recent
     * send. Sends at 0, 1000, 2000, 3000 and 4000 ms block a send at 7000 ms (7000 <= 8000) but
     * allow one at 8001 ms. Fewer than five sends never block.
     */
    public boolean shouldPreventFloodNow() {
        int floodListSize = floodMessageAts.size();
        if (floodListSize >= FLOOD_LIMIT_COUNT) {
            return DateUtil.now().getTime() - floodMessageAts.get(floodListSize - FLOOD_LIMIT_COUNT) <= FLOOD_LIMIT_TIME;
        }
        return false;
    }

    /**
     * Callers record each send here so shouldPreventFloodNow has timestamps to check.
     */
    public void addSentFloodMessageAt() {
        floodMessageAts.add(DateUtil.now().getTime());
        //Keep this array no larger than FLOOD_LIMIT_COUNT + 1
        if (floodMessageAts.size() > FLOOD_LIMIT_COUNT + 1) {
            floodMessageAts.remove(0);
        }
    }

    /**
     * Finds the first cached entry for the room and copies it into a plain AdminMessage, which
     * stays usable after the caller closes the Realm.
     */
    private AdminMessage getAdminMessageInRealm(Realm realm, int room_id) {
        RAdminMessage rAdminMessage = realm.where(RAdminMessage.class).equalTo("room_id", room_id).findFirst();
        if (rAdminMessage == null) return null;
        return RAdminMessage.createNormalObject(rAdminMessage);
    }


    /**
     * Every requirement must be either off or met. Missing or false flags count as off, so the
     * initial empty permissions allow sending. With only primary_media on, a user with a video but
     * no photo may send.
     */
    public boolean canSendMessage() {
        return (!isRequireLocation() || isLocationAvailable())
                && (!isRequireConfirmed() || isConfirmed())
                && (!isRequirePhoto() || isPhotoAvailable())
                && (!isRequireVideo() || isVideoAvailable())
                && (!isRequireMedia() || isMediaAvailable());
    }

    /**
     * A missing key means not required; a present key must hold a JSON boolean for getAsBoolean.
     */
    public boolean isRequireLocation() {
        return roomPermissions.has("location")
                && roomPermissions.get("location").getAsBoolean();
    }

    public boolean isRequireConfirmed() {
        return roomPermissions.has("confirmed")
                && roomPermissions.get("confirmed").getAsBoolean();
    }

    public boolean isRequirePhoto() {
        return roomPermissions.has("primary_photo")
                && roomPermissions.get("primary_photo").getAsBoolean();
    }

    public boolean isRequireVideo() {
        return roomPermissions.has("primary_video")
                && roomPermissions.get("primary_video").getAsBoolean();
    }

    public boolean isRequireMedia() {
        return roomPermissions.has("primary_media")
                && roomPermissions.get("primary_media").getAsBoolean();
    }

    public boolean isLocationAvailable() {
        return LocationUtil.isLocationEnabled(JustSayHiApplication.getAppContext());
    }

    /**
     * This and the photo and video checks reset to the splash screen and return false when no user
     * is logged in.
     */
    public boolean isConfirmed() {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return false;
        }

        return user.isConfirmed();
    }

    public boolean isPhotoAvailable() {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return false;
        }

        // An id above zero counts as having a primary photo; 0 or a negative id does not.
        return user.getPrimary_photo_id() > 0;
    }

    public boolean isVideoAvailable() {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return false;
        }

        return user.getPrimary_video_id() > 0;
    }

    public boolean isMediaAvailable() {
        return isPhotoAvailable() || isVideoAvailable();
    }

    /**
     * Sends the reload, whose answer arrives as ROOM_PERMISSIONS, and schedules the next one,
     * forming a 10-minute chain until it is cancelled.
     */
    private void reloadRoomPermissions() {
        chatRoomApi.reloadRoomPermissions();
        startReloadRoomPermissionsWorker();
    }

    private void startReloadRoomPermissionsWorker() {
        final Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                reloadRoomPermissions();

            }
        };

        // A one-shot task; the future is kept so stopReloadRoomPermissionsWorker can cancel it.
        reloadRoomPermissionsFuture = worker.schedule(refreshTask, 10, TimeUnit.MINUTES);
    }

    private void stopReloadRoomPermissionsWorker() {
        // cancel(true) also interrupts the task if it is already running on the executor.
        if (reloadRoomPermissionsFuture != null)
            reloadRoomPermissionsFuture.cancel(true);
    }


    private void startRefreshRoomListWorker() {
        // Cancel the pending refresh first so only one room list refresh is queued at a time.
        stopRefreshRoomListWorker();

        final Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                requestRoomList();
            }
        };

        // requestRoomList calls back here, which keeps a 5-minute chain going while requests
        // proceed.
        refreshRoomListFuture = worker.schedule(refreshTask, 5, TimeUnit.MINUTES);
    }

    private void stopRefreshRoomListWorker() {
        if (refreshRoomListFuture != null)
            refreshRoomListFuture.cancel(true);
    }

    /**
     * Cancels both chains; the shared static executor itself is not shut down here.
     */
    public void stopAllWorker() {
        stopReloadRoomPermissionsWorker();
        stopRefreshRoomListWorker();
    }

    public ArrayList<Room> getRoomList() {
        return roomList;
    }

    public void setRoomList(ArrayList<Room> roomList) {
        this.roomList = roomList;
    }

    /**
     * The chat room Realm lives in its own "chat_room" file at schema version 1. Because migration
     * is replaced by deletion, cached admin messages are lost when the schema changes.
     */
    public void initRealm() {
        realmChatRoomConfiguration = new RealmConfiguration.Builder(JustSayHiApplication.getApplication().getApplicationContext())
                .name("chat_room")
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .build(); // Chat room realm
    }


    /**
     * Deletes the chat room Realm file, which is possible only after initRealm has set the
     * configuration.
     */
    public void deleteChatRoomRealm() {
        if (realmChatRoomConfiguration != null)
            Realm.deleteRealm(realmChatRoomConfiguration);
    }


}
