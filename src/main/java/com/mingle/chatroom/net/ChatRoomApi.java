/*
 * Wraps a Retrofit interface to the chat room server and routes each asynchronous answer to one
 * UIActionHandler. The room user id and the joined room live in shared preferences, not in fields.
 * Registration and joining store them in their success callbacks, and later calls read them back.
 * So registerRoomAccount must succeed before calls that send the room user id, and newJoinRoom
 * before those that use the stored room. One Retrofit client is built lazily and shared by all
 * instances.
 */
package com.mingle.chatroom.net;

import android.location.Location;

import com.google.gson.JsonObject;
import com.mingle.chatroom.model.ChatPost;
import com.mingle.chatroom.model.Room;
import com.mingle.global.utils.PreferenceUtil;
import com.mingle.inbox.model.MingleErrorMessage;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.net.retrofitWrapper.UIActionHandler;
import com.mingle.justsayhi.utils.RetroFitUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

/**
 * Chat room server calls. Each answer goes to the handler with a code: 1 posts loaded, 2 post
 * sent, 3 room account registered or updated, 4 room permissions, 6 room joined, 7 room list.
 * The room user id and the joined room are kept in the ROOM_USER_ID_KEY, ROOM_ID_KEY and
 * ROOM_IS_LOCAL preferences, which the requests and the Pusher channels read.
 */
public class ChatRoomApi {
    /**
     * Codes handed to the handler with a successful answer; calls made with code 0 report only
     * failures.
     */
    public static final int LOAD_POSTS = 1;
    public static final int SUBMIT_POST = 2;
    public static final int ROOM_ACCOUNT = 3;
    public static final int ROOM_PERMISSIONS = 4;
    public static final int JOIN_ROOM = 6;
    public static final int ROOM_LIST = 7;

    private static final String ROOM_USER_ID_KEY = "com.mingle.chatroom.ROOM_USER_ID_KEY";
    private static final String ROOM_ID_KEY = "com.mingle.chatroom.ROOM_ID_KEY";
    private static final String ROOM_IS_LOCAL = "com.mingle.chatroom.ROOM_IS_LOCAL";

    private static ChatApi chatApi;

    private UIActionHandler handler;

    public ChatRoomApi(UIActionHandler handler) {
        this.handler = handler;
    }

    /**
     * Synchronized so that two first calls at once cannot build two clients.
     */
    private static synchronized ChatApi api() {
        if (chatApi == null) {
            chatApi = new RestAdapter.Builder()
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setClient(new OkClient())

                    .setEndpoint("https://chat.example")

                    .build().create(ChatApi.class);
        }
        return chatApi;
    }

    private static int roomUserId() {
        // Written by RoomAccountCallback; before a registration has succeeded this is whatever
        // PreferenceUtil returns for a missing key.
        return PreferenceUtil.getIntSharePreferenceForKey(ROOM_USER_ID_KEY);
    }

    private static int roomId() {
        // Written by newJoinRoom's callback; enter, leave, loading and sending posts read it.
        return PreferenceUtil.getIntSharePreferenceForKey(ROOM_ID_KEY);
    }

    public void registerRoomAccount(String deviceToken, int age, Location location) {
        // A non-null location adds latitude and longitude first, then the token and age go into
        // the same body.
        JsonObject body = locationBody(location);
        body.addProperty("device_token", deviceToken);
        body.addProperty("age", age);
        // RoomAccountCallback stores the new room user id before the handler gets code 3.
        api().registerRoomUser(body, new RoomAccountCallback());
    }

    public void updateRoomUserAccount(Location location) {
        // Targets the stored room user id, so it reaches the right account only after a
        // registration has stored one.
        api().updateRoomUser(roomUserId(), locationBody(location), new RoomAccountCallback());
    }

    /**
     * Age-only update to the same endpoint; its answer also passes through RoomAccountCallback,
     * which rewrites the stored id when the answer has one.
     */
    public void updateAdulthood(int age) {
        JsonObject body = new JsonObject();
        body.addProperty("age", age);
        api().updateRoomUser(roomUserId(), body, new RoomAccountCallback());
    }

    public void getRoomList(int age, String countryCode, String gender, String lookingFor, String languageName) {
        Map<String, String> options = new HashMap<String, String>();
        // QueryMap values are strings, so the ints are sent as text.
        options.put("room_user_id", String.valueOf(roomUserId()));
        options.put("age", String.valueOf(age));
        options.put("country_code", countryCode);
        options.put("gender", gender);
        options.put("looking_for", lookingFor);
        options.put("language", languageName);
        api().getRooms(options, new HandlerCallback<ArrayList<Room>>(ROOM_LIST));
    }

    /**
     * Keeps the joined room in the preferences before the handler subscribes to its channels.
     */
    public void newJoinRoom(final int roomId) {
        api().joinRoom(roomId, userBody(), new HandlerCallback<JsonObject>(JOIN_ROOM) {
            @Override
            public void success(JsonObject result, Response response) {
                // The server's room_id wins over the requested one; asking for room 5 with an
                // answer holding 9 stores 9, and without the key 5 is stored.
                int joinedRoomId = result.has("room_id") ? result.get("room_id").getAsInt() : roomId;
                // A missing is_local counts as false.
                boolean isLocal = result.has("is_local") && result.get("is_local").getAsBoolean();
                // Both preferences are written before super.success, so a handler that subscribes
                // to channels on code 6 reads the new room.
                PreferenceUtil.saveToPreference(JustSayHiApplication.getAppContext(), ROOM_ID_KEY, joinedRoomId);
                PreferenceUtil.saveToPreference(JustSayHiApplication.getAppContext(), ROOM_IS_LOCAL, isLocal);
                super.success(result, response);
            }
        });
    }

    public void reloadRoomPermissions() {
        // The permissions object arrives with code 4.
        api().getPermissions(roomUserId(), new HandlerCallback<JsonObject>(ROOM_PERMISSIONS));
    }

    public void requestEnterRoom() {
        // Code 0 means success is silent, but a failure still reaches the handler.
        api().enterRoom(roomId(), userBody(), new HandlerCallback<Response>(0));
    }

    public void requestLeaveRoom() {
        api().leaveRoom(roomId(), userBody(), new HandlerCallback<Response>(0));
    }

    public void loadChatPosts() {
        // Both the room and the requesting user come from the preferences.
        api().getPosts(roomId(), roomUserId(), new HandlerCallback<ArrayList<ChatPost>>(LOAD_POSTS));
    }

    /**
     * Unlike the other calls, the room and the acting user come from the arguments, not the
     * preferences.
     */
    public void muteUserWithId(int roomId, int userId, int currentRoomUserId) {
        JsonObject body = new JsonObject();
        body.addProperty("room_user_id", currentRoomUserId);
        body.addProperty("muted_user_id", userId);
        api().muteUser(roomId, body, new HandlerCallback<Response>(0));
    }

    public void submitChatPost(ChatPost chatPost) {
        // Sent to the stored room; the server's stored copy arrives with code 2.
        api().createPost(roomId(), chatPost, new HandlerCallback<ChatPost>(SUBMIT_POST));
    }

    private static JsonObject userBody() {
        JsonObject body = new JsonObject();
        body.addProperty("room_user_id", roomUserId());
        return body;
    }

    private static JsonObject locationBody(Location location) {
        JsonObject body = new JsonObject();
        // A null location leaves the body empty, so updateRoomUserAccount(null) sends {}.
        if (location != null) {
            body.addProperty("latitude", location.getLatitude());
            body.addProperty("longitude", location.getLongitude());
        }
        return body;
    }

    /**
     * Hands the answer to the handler with its code (0: nobody waits for it). A failure passes
     * the server's message.
     */
    private class HandlerCallback<T> implements Callback<T> {
        private int code;

        HandlerCallback(int code) {
            this.code = code;
        }

        @Override
        public void success(T result, Response response) {
            // Code 0 suppresses success delivery, and a null handler drops every answer.
            if (handler != null && code != 0) {
                handler.apiResponseSuccess(result, code);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // Fallback kept when the error body is missing, unreadable or has no message.
            String message = "Server error";
            // Any exception while reading or parsing the body, such as a failure with no response,
            // leaves the fallback.
            try {
                MingleErrorMessage errorMessage = RetroFitUtils.getMessageInfo(RetroFitUtils.getBodyString(error.getResponse()));
                if (errorMessage != null && errorMessage.getMessage() != null) {
                    message = errorMessage.getMessage();
                }
            } catch (Exception e) {}
            // Failures reach the handler whatever the code, with null as the second argument, so
            // the handler is not told which request failed.
            if (handler != null) {
                handler.apiResponseFailed(message, null);
            }
        }
    }

    /**
     * The registration answers the room user: {"id": 12, ...}; its id is kept.
     */
    private class RoomAccountCallback extends HandlerCallback<JsonObject> {
        RoomAccountCallback() {
            // Registration and both updates report as code 3.
            super(ROOM_ACCOUNT);
        }

        @Override
        public void success(JsonObject result, Response response) {
            // An answer without id leaves the stored id unchanged, but the handler still gets code
            // 3.
            if (result != null && result.has("id")) {
                PreferenceUtil.saveToPreference(JustSayHiApplication.getAppContext(), ROOM_USER_ID_KEY, result.get("id").getAsInt());
            }
            super.success(result, response);
        }
    }

    /**
     * REST interface of the chat room server; bodies and answers are JSON.
     */
    public interface ChatApi {
        // body: device_token, age, latitude, longitude; answers the room user {id, ...}
        @POST("/room_users")
        void registerRoomUser(@Body JsonObject body, Callback<JsonObject> callback);

        // body: latitude and longitude, or age; answers the room user {id, ...}
        @PUT("/room_users/{room_user_id}")
        void updateRoomUser(@Path("room_user_id") int roomUserId, @Body JsonObject body, Callback<JsonObject> callback);

        // answers {"room_permissions": {location, confirmed, primary_photo, primary_video, primary_media}}
        @GET("/room_users/{room_user_id}/permissions")
        void getPermissions(@Path("room_user_id") int roomUserId, Callback<JsonObject> callback);

        // options: room_user_id, age, country_code, gender, looking_for, language; answers [Room]
        @GET("/rooms")
        void getRooms(@QueryMap Map<String, String> options, Callback<ArrayList<Room>> callback);

        // body: room_user_id; answers {room_id, is_local, room_permissions, admin_message,
        // kick_interval, kick_message, kicked_at}
        @POST("/rooms/{room_id}/join")
        void joinRoom(@Path("room_id") int roomId, @Body JsonObject body, Callback<JsonObject> callback);

        /**
         * The body is room_user_id; the raw Response is not read, since enter and leave use code
         * 0.
         */
        @POST("/rooms/{room_id}/enter")
        void enterRoom(@Path("room_id") int roomId, @Body JsonObject body, Callback<Response> callback);

        @POST("/rooms/{room_id}/leave")
        void leaveRoom(@Path("room_id") int roomId, @Body JsonObject body, Callback<Response> callback);

        // body: room_user_id, muted_user_id
        @POST("/rooms/{room_id}/mutes")
        void muteUser(@Path("room_id") int roomId, @Body JsonObject body, Callback<Response> callback);

        // answers [ChatPost], newest first
        @GET("/rooms/{room_id}/posts")
        void getPosts(@Path("room_id") int roomId, @Query("room_user_id") int roomUserId, Callback<ArrayList<ChatPost>> callback);

        // body: the ChatPost, user_id being the room user id; answers the stored ChatPost
        @POST("/rooms/{room_id}/posts")
        void createPost(@Path("room_id") int roomId, @Body ChatPost post, Callback<ChatPost> callback);
    }
}
