/*
 * Holds a user's identity string, name and photo URL, plus three numeric ids. createRealmProject
 * copies these fields into a new RMingleBasicUser. MingleConversation calls it for each
 * participant when building its own RMingleConversation.
 */
package com.mingle.inbox.model;

import com.mingle.global.model.realm.MingleRealmHelperObject;
import com.mingle.inbox.model.realm.RMingleBasicUser;

public class MingleBasicUser extends MingleRealmHelperObject{
    String user_identity;
    int id;
    String name;

    int inbox_user_id;
    String profile_photo_url;
    int room_user_id;

    public String getProfile_photo_url() {
        return profile_photo_url;
    }

    public void setProfile_photo_url(String profile_photo_url) {
        this.profile_photo_url = profile_photo_url;
    }

    public int getInbox_user_id() {
        return inbox_user_id;
    }

    public void setInbox_user_id(int inbox_user_id) {
        this.inbox_user_id = inbox_user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_identity() {
        return user_identity;
    }

    public void setUser_identity(String user_identity) {
        this.user_identity = user_identity;
    }

    public int getRoom_user_id() {
        return room_user_id;
    }

    public void setRoom_user_id(int room_user_id) {
        this.room_user_id = room_user_id;
    }

    @Override
    public RMingleBasicUser createRealmProject() {
        RMingleBasicUser mingleBasicUser = new RMingleBasicUser();
        mingleBasicUser.setId(this.id);
        mingleBasicUser.setName(this.name);
        mingleBasicUser.setUser_identity(this.user_identity);
        mingleBasicUser.setInbox_user_id(this.inbox_user_id);
        mingleBasicUser.setProfile_photo_url(this.profile_photo_url);
        mingleBasicUser.setRoom_user_id(this.room_user_id);
        return mingleBasicUser;
    }
}
