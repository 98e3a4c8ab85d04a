/*
 * Stores inbox users in Realm and converts them back to plain MingleBasicUser objects. The primary
 * key is inbox_user_id, not id, so rows are identified by the inbox user id. createNormalObject
 * copies each column into a new detached object, and getMingleBasicUser combines a query on that
 * key with this copy.
 */
package com.mingle.inbox.model.realm;

import com.mingle.inbox.model.MingleBasicUser;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted MingleBasicUser, one row per inbox user.
 */
public class RMingleBasicUser extends RealmObject {
    private String user_identity;
    private int id;
    private String name;
    /**
     * Being the primary key, inbox_user_id is unique per row; two users with the same inbox user
     * id map to one row even if their id differs.
     */
    @PrimaryKey
    private int inbox_user_id;
    private String profile_photo_url;
    private int room_user_id;

    public String getUser_identity() {
        return user_identity;
    }

    public void setUser_identity(String user_identity) {
        this.user_identity = user_identity;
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

    public int getInbox_user_id() {
        return inbox_user_id;
    }

    public void setInbox_user_id(int inbox_user_id) {
        this.inbox_user_id = inbox_user_id;
    }

    public String getProfile_photo_url() {
        return profile_photo_url;
    }

    public void setProfile_photo_url(String profile_photo_url) {
        this.profile_photo_url = profile_photo_url;
    }

    public int getRoom_user_id() {
        return room_user_id;
    }

    public void setRoom_user_id(int room_user_id) {
        this.room_user_id = room_user_id;
    }

    /**
     * Copies all six columns into a new MingleBasicUser, so the result does not depend on the open
     * Realm; r must not be null.
     */
    public static MingleBasicUser createNormalObject(RMingleBasicUser r) {
        MingleBasicUser user = new MingleBasicUser();
        user.setUser_identity(r.getUser_identity());
        user.setId(r.getId());
        user.setName(r.getName());
        user.setInbox_user_id(r.getInbox_user_id());
        user.setProfile_photo_url(r.getProfile_photo_url());
        user.setRoom_user_id(r.getRoom_user_id());
        return user;
    }

    /**
     * The stored profile of an inbox user, or null.
     */
    public static MingleBasicUser getMingleBasicUser(Realm realm, int inboxUserId) {
        // findFirst gives null when no row matches, and that null is passed on rather than an
        // empty user.
        RMingleBasicUser user = realm.where(RMingleBasicUser.class).equalTo("inbox_user_id", inboxUserId).findFirst();
        return user == null ? null : createNormalObject(user);
    }
}
