/*
 * Shared base for user photos and videos: an id, a primary flag, a response note and string status
 * constants. createRealmProject returns null here. UserPhoto and UserVideo override it to build
 * their own Realm copies.
 */
package com.mingle.justsayhi.models;

import com.mingle.global.model.realm.MingleRealmHelperObject;

import io.realm.RealmObject;

public class UserMedia extends MingleRealmHelperObject {
    /**
     * Status values. The subclasses store photo_status and video_status as plain strings and never
     * check them against these.
     */
    public static String APPROVED = "approved";
    public static String UNAPPROVED = "unapproved";
    public static String DELETED = "deleted";
    public static String BANNED = "banned";
    public static String UNAVAILABLE = "unavailable";

    protected int id;
    protected boolean is_primary;
    protected String response_note;

    public boolean is_primary() {
        return is_primary;
    }

    public void setIs_primary(boolean is_primary) {
        this.is_primary = is_primary;
    }

    public String getResponse_note() {
        return response_note;
    }

    public void setResponse_note(String response_note) {
        this.response_note = response_note;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public RealmObject createRealmProject() {
        return null;
    }
}
