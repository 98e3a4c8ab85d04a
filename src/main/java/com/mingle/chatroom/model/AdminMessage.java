/*
 * Plain admin message of one room, turned into its Realm row by createRealmProject;
 * RAdminMessage.createNormalObject does the reverse.
 */
package com.mingle.chatroom.model;

import com.mingle.chatroom.model.realm.RAdminMessage;
import com.mingle.global.model.realm.MingleRealmHelperObject;

/**
 * The admin message a room shows on top, kept per room.
 */
public class AdminMessage extends MingleRealmHelperObject {
    private int room_id;
    private String admin_message;

    public AdminMessage(int room_id, String admin_message) {
        this.room_id = room_id;
        this.admin_message = admin_message;
    }

    public String getAdmin_message() {
        return admin_message;
    }

    @Override
    public RAdminMessage createRealmProject() {
        // Both fields are copied, so the row's primary key is this message's room_id.
        RAdminMessage adminMessage = new RAdminMessage();
        adminMessage.setRoom_id(room_id);
        adminMessage.setAdmin_message(admin_message);
        return adminMessage;
    }
}
