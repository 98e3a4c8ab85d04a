/*
 * Holds one lazily created Pusher client shared by all callers, plus the log tag and the
 * event-name strings used with it.
 */
package com.mingle.chatroom.utils;

import com.pusher.client.Pusher;

public class PusherHelper {
    private static Pusher pusher;
    public static String TAG = "ChatRoom::Pusher";
    public static final String PUSHER_ROOM_USER_MUTED = "room_user_muted";
    public static final String PUSHER_ROOM_NEW_CONTENT = "room_new_content";
    public static final String PUSHER_ROOM_POST_CREATED = "room_post_created";
    public static final String PUSHER_SINGLE_ROOM_USER_KICKED = "single_room_user_kicked";

    /**
     * Synchronized so two threads making the first call cannot each build a client; every later
     * call gets the same instance.
     */
    public synchronized static Pusher getInstance() {
        if (pusher == null) {
            pusher = new Pusher("YOUR_PUSHER_APP_KEY");
        }
        return pusher;
    }
}
