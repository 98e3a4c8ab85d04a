/*
 * Realm row of a muted or unmuted room user, keyed by user_id, mirroring MutedUser field for
 * field, with muted stored as is_muted. createNormalObject rebuilds the plain MutedUser, and
 * MutedUser.createRealmProject turns one back into a row.
 */
package com.mingle.chatroom.model.realm;

import com.mingle.chatroom.model.MutedUser;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted MutedUser, one row per room user. RMutedUserRealmProxy overrides the accessors.
 */
public class RMutedUser extends RealmObject {
    @PrimaryKey
    private int user_id;
    private String user_name;
    private String user_profile_media_path;
    private long muted_time;
    private boolean is_muted;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_profile_media_path() {
        return user_profile_media_path;
    }

    public void setUser_profile_media_path(String user_profile_media_path) {
        this.user_profile_media_path = user_profile_media_path;
    }

    public long getMuted_time() {
        return muted_time;
    }

    public void setMuted_time(long muted_time) {
        this.muted_time = muted_time;
    }

    public boolean is_muted() {
        return is_muted;
    }

    public void setIs_muted(boolean is_muted) {
        this.is_muted = is_muted;
    }

    public static MutedUser createNormalObject(RMutedUser r) {
        MutedUser mutedUser = new MutedUser(r.getUser_id(), r.getUser_name(), r.getUser_profile_media_path(), r.is_muted());
        // The MutedUser constructor stamps the current time, so the stored time has to be set
        // after it; otherwise every loaded record would look freshly muted.
        mutedUser.setMuted_time(r.getMuted_time());
        return mutedUser;
    }
}
