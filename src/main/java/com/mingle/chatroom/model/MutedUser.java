/*
 * Plain mute record for one room user, converted to the Realm row RMutedUser by createRealmProject
 * and back by RMutedUser.createNormalObject. muted may be false, so the same record can describe
 * an unmute together with its time.
 */
package com.mingle.chatroom.model;

import com.mingle.chatroom.model.realm.RMutedUser;
import com.mingle.global.model.realm.MingleRealmHelperObject;

/**
 * A room user this user muted or unmuted, and when (milliseconds).
 */
public class MutedUser extends MingleRealmHelperObject {
    private int user_id;
    private String user_name;
    private String user_profile_media_path;
    private long muted_time;
    private boolean muted;

    /**
     * muted_time is now.
     */
    public MutedUser(int user_id, String user_name, String user_profile_media_path, boolean muted) {
        this.user_id = user_id;
        this.user_name = user_name;
        this.user_profile_media_path = user_profile_media_path;
        this.muted = muted;
        // Stamped at construction; a record loaded from Realm gets its stored time set afterwards
        // through setMuted_time.
        this.muted_time = System.currentTimeMillis();
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_profile_media_path() {
        return user_profile_media_path;
    }

    public long getMuted_time() {
        return muted_time;
    }

    public void setMuted_time(long muted_time) {
        this.muted_time = muted_time;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public RMutedUser createRealmProject() {
        RMutedUser mutedUser = new RMutedUser();
        mutedUser.setUser_id(user_id);
        mutedUser.setUser_name(user_name);
        mutedUser.setUser_profile_media_path(user_profile_media_path);
        mutedUser.setMuted_time(muted_time);
        // The Realm field is named is_muted. user_id becomes the row's primary key, so there is
        // one row per room user.
        mutedUser.setIs_muted(muted);
        return mutedUser;
    }
}
