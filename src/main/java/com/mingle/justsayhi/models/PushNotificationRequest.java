/*
 * Request payload for a push notification. It holds the inbox user ids of the receivers, the
 * message text and the id of the conversation it belongs to, each read and set through plain
 * accessors with no checks.
 */
package com.mingle.justsayhi.models;

import java.util.ArrayList;

public class PushNotificationRequest {
    private ArrayList<Integer> inbox_user_ids;//list of receiver
    private String message;
    private int conversation_id;


    public ArrayList<Integer> getInbox_user_ids() {
        return inbox_user_ids;
    }

    public void setInbox_user_ids(ArrayList<Integer> inbox_user_ids) {
        this.inbox_user_ids = inbox_user_ids;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(int conversation_id) {
        this.conversation_id = conversation_id;
    }
}
