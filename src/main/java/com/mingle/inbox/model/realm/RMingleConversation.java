/*
 * Persists conversations with their users and messages in Realm and turns them back into plain
 * MingleConversation objects. createNormalObject converts the conversation, and through
 * RMingleBasicUser and RMingleMessage each of its users and messages, into detached copies.
 * getAllMingleConversation applies this to every stored row and then sorts the list with
 * InboxUtils.
 */
package com.mingle.inbox.model.realm;

import com.mingle.inbox.model.MingleBasicUser;
import com.mingle.inbox.model.MingleConversation;
import com.mingle.inbox.model.MingleMessage;
import com.mingle.inbox.utils.InboxUtils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;

/**
 * Realm-persisted MingleConversation with its users and messages.
 */
public class RMingleConversation extends RealmObject {
    /**
     * The conversation id is the primary key, so there is one row per conversation.
     */
    @PrimaryKey
    private int id;
    private String name;
    private String type;
    private String status;
    private String last_message_created_at;
    private RealmList<RMingleBasicUser> users;
    private RealmList<RMingleMessage> messages;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLast_message_created_at() {
        return last_message_created_at;
    }

    public void setLast_message_created_at(String last_message_created_at) {
        this.last_message_created_at = last_message_created_at;
    }

    public RealmList<RMingleBasicUser> getUsers() {
        return users;
    }

    public void setUsers(RealmList<RMingleBasicUser> users) {
        this.users = users;
    }

    public RealmList<RMingleMessage> getMessages() {
        return messages;
    }

    public void setMessages(RealmList<RMingleMessage> messages) {
        this.messages = messages;
    }

    /**
     * Scalar columns are copied first; the users and messages lists are converted only when
     * present, so for a null list the setter is never called.
     */
    public static MingleConversation createNormalObject(RMingleConversation r) {
        MingleConversation conversation = new MingleConversation();
        conversation.setId(r.getId());
        conversation.setName(r.getName());
        conversation.setType(r.getType());
        conversation.setStatus(r.getStatus());
        conversation.setLast_message_created_at(r.getLast_message_created_at());
        if (r.getUsers() != null) {
            ArrayList<MingleBasicUser> users = new ArrayList<MingleBasicUser>();
            // Users keep their stored order, index by index.
            for (int i = 0; i < r.getUsers().size(); i++) {
                users.add(RMingleBasicUser.createNormalObject(r.getUsers().get(i)));
            }
            conversation.setUsers(users);
        }
        if (r.getMessages() != null) {
            ArrayList<MingleMessage> messages = new ArrayList<MingleMessage>();
            // Messages keep their stored list order; nothing here sorts them by time.
            for (int i = 0; i < r.getMessages().size(); i++) {
                messages.add(RMingleMessage.createNormalObject(r.getMessages().get(i)));
            }
            conversation.setMessages(messages);
        }
        return conversation;
    }

    /**
     * Every stored conversation, newest first.
     */
    public static ArrayList<MingleConversation> getAllMingleConversation(Realm realm) {
        // The query has no sort order, so ordering rests entirely on the sort call after
        // conversion.
        RealmResults<RMingleConversation> results = realm.where(RMingleConversation.class).findAll();
        ArrayList<MingleConversation> conversations = new ArrayList<MingleConversation>();
        // Each row is copied out, so the returned list stays usable after the Realm instance is
        // closed.
        for (int i = 0; i < results.size(); i++) {
            conversations.add(createNormalObject(results.get(i)));
        }
        InboxUtils.sortInboxConversationsByTime(conversations);
        return conversations;
    }
}
