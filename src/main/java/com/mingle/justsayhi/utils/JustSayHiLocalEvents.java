/*
 * Action strings for in-app local broadcasts. PusherManagement sends the kicked-out-room,
 * update-user-info and refresh-channel actions as Intents through LocalBroadcastManager.
 */
package com.mingle.justsayhi.utils;

public class JustSayHiLocalEvents {
    public static final String NOTIFY_SHOULD_UPDATE_USER_INFO = "NOTIFY_SHOULD_UPDATE_USER_INFO";
    public static final String NOTIFY_NEW_USER_INFO_READY = "NOTIFY_NEW_USER_INFO_READY";
    public static final String NOTIFY_USER_KICKED_OUT_ROOM = "NOTIFY_USER_KICKED_OUT_ROOM";
    public static final String NOTIFY_CROUTON_MESSAGE = "NOTIFY_CROUTON_MESSAGE";
    public static final String NOTIFY_USER_KICKED_OUT_SINGLE_ROOM = "NOTIFY_USER_KICKED_OUT_SINGLE_ROOM";
    public static final String NOTIFY_SHOULD_REMOVE_ASK_UPLOAD_FEED = "NOTIFY_SHOULD_REMOVE_ASK_UPLOAD_FEED";
    public static final String NOTIFY_REFRESH_CHANNEL = "NOTIFY_REFRESH_CHANNEL";
    public static final String NOTIFY_CITY_COUNTRY_UPDATED = "NOTIFY_CITY_COUNTRY_UPDATED";
}
