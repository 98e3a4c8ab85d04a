/*
 * Holds a conversation's id, name, status, type, last-message time, participants and messages. It
 * also defines Bundle keys, broadcast action names and two status strings. createRealmProject
 * turns it into an RMingleConversation by copying the scalar fields directly and converting each
 * non-null user and message through its own createRealmProject into new RealmLists.
 */
package com.mingle.inbox.model;

import com.mingle.global.model.realm.MingleRealmHelperObject;
import com.mingle.inbox.model.realm.RMingleBasicUser;
import com.mingle.inbox.model.realm.RMingleConversation;
import com.mingle.inbox.model.realm.RMingleMessage;

import io.realm.RealmList;

import java.util.ArrayList;

public class MingleConversation extends MingleRealmHelperObject{

    /**
     * Has the same value as BUNDLE_BROADCAST_CONVERSATION_ID, so a Bundle written under one key
     * can be read with the other.
     */
    public static final String BUNDLE_MINGLE_CONVERSATION_ID = "conversation_id";

    public static final String BUNDLE_BROADCAST_NAME = "broadcast_name";
    public static final String BUNDLE_BROADCAST_CONVERSATION_ID = "conversation_id";

    public static final String BROADCAST_ACTION_CONVERSATION_NEW_MESSAGE = "com.mingle.inbox.broadcast.update_message";
    public static final String BROADCAST_ACTION_CONVERSATION_READ_MESSAGE = "com.mingle.inbox.broadcast.read_message";

    public static final String BROADCAST_ACTION_CONVERSATION_STATUS_CHANGED = "com.mingle.inbox.broadcast.BROADCAST_ACTION_CONVERSATION_STATUS_CHANGED";

    public static final String CONVERSATION_STATUS_UNREAD = "unread";
    public static final String CONVERSATION_STATUS_READ = "read";

    int id;
    String name;
    ArrayList<MingleBasicUser> users;
    ArrayList<MingleMessage> messages;

    String status;
    String type;

    String last_message_created_at;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLast_message_created_at() {
        return last_message_created_at;
    }

    public void setLast_message_created_at(String last_message_created_at) {
        this.last_message_created_at = last_message_created_at;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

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

    public ArrayList<MingleBasicUser> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<MingleBasicUser> users) {
        this.users = users;
    }

    public ArrayList<MingleMessage> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<MingleMessage> messages) {
        this.messages = messages;
    }

    @Override
    public RMingleConversation createRealmProject() {
        RMingleConversation mingleConversation = new RMingleConversation();
        mingleConversation.setId(this.id);
        mingleConversation.setName(this.name);

        mingleConversation.setType(this.type);
        mingleConversation.setStatus(this.status);
        mingleConversation.setLast_message_created_at(this.last_message_created_at);

        // For example, users [a, null, b] gives a RealmList of two RMingleBasicUser objects,
        // converted from a and b in that order.
        if (this.users!=null){
            mingleConversation.setUsers(new RealmList<RMingleBasicUser>());
            for (int i=0;i<this.users.size();i++){
                if (this.users.get(i)!=null){
                    RMingleBasicUser mingleBasicUser =this.users.get(i).createRealmProject();
                    mingleConversation.getUsers().add(mingleBasicUser);
                }
            }
        } else {
            // Setting null here, instead of an empty list, keeps a missing user list distinct from
            // an empty one in the converted object.
            mingleConversation.setUsers(null);
        }

        // Messages follow the same rule as users; each MingleMessage produces its RMingleMessage
        // through its own createRealmProject.
        if (this.messages!=null){
            mingleConversation.setMessages(new RealmList<RMingleMessage>());
            for (int i=0;i<this.messages.size();i++){
                if (this.messages.get(i)!=null){
                    RMingleMessage mingleMessage = this.messages.get(i).createRealmProject();
                    mingleConversation.getMessages().add(mingleMessage);
                }
            }
        } else {
            mingleConversation.setMessages(null);
        }

        return mingleConversation;
    }
}
