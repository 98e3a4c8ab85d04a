/*
 * Keeps one lazily created Pusher client for the whole app; the synchronized getter builds it on
 * the first call, so concurrent callers all receive the same instance.
 */
package com.mingle.inbox.utils;

import com.pusher.client.Pusher;

public class PusherHelper {

    public static String TAG = "Inbox::Pusher";

    /*
    * Pusher Events Name
    * */
    public static final String PUSHER_EVENT_USER_INBOX_MESSAGE_CREATED = "inbox_message_created";

    private static Pusher pusher;

    public static synchronized Pusher getInstance() {
        if (pusher == null) {
            pusher = new Pusher("YOUR_PUSHER_APP_KEY");
        }
        return pusher;
    }


}
