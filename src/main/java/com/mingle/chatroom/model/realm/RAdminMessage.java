/*
 * Realm row for a room's admin message, keyed by room_id, so each room holds at most one.
 * createNormalObject copies it into a plain AdminMessage.
 */
package com.mingle.chatroom.model.realm;

import com.mingle.chatroom.model.AdminMessage;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted AdminMessage, one row per room.
 */
public class RAdminMessage extends RealmObject {
    @PrimaryKey
    private int room_id;
    private String admin_message;

    public int getRoom_id() {
        return room_id;
    }

    public void setRoom_id(int room_id) {
        this.room_id = room_id;
    }

    public String getAdmin_message() {
        return admin_message;
    }

    public void setAdmin_message(String admin_message) {
        this.admin_message = admin_message;
    }

    /**
     * Returns a plain Java object built from the row's two values.
     */
    public static AdminMessage createNormalObject(RAdminMessage r) {
        return new AdminMessage(r.getRoom_id(), r.getAdmin_message());
    }
}
