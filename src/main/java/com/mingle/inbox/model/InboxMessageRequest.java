/*
 * Mutable request holder for a user id, a conversation id, a MessageRequestObj payload and a list
 * of user id strings. The int ids default to 0 and the object fields to null until set.
 */
package com.mingle.inbox.model;

import java.util.ArrayList;

public class InboxMessageRequest {

    private int user_id;
    private int conversation_id;
    private MessageRequestObj message;
    private ArrayList<String> user_ids;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public MessageRequestObj getMessage() {
        return message;
    }

    public void setMessage(MessageRequestObj message) {
        this.message = message;
    }

    public int getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(int conversation_id) {
        this.conversation_id = conversation_id;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this request.
     */
    public ArrayList<String> getUser_ids() {
        return user_ids;
    }

    public void setUser_ids(ArrayList<String> user_ids) {
        this.user_ids = user_ids;
    }
}
