/*
 * Holds one unliked user per id in Realm and turns a stored row back into a plain UnLikedUser
 * through createNormalObject.
 */
package com.mingle.justsayhi.models.realm;

import com.mingle.justsayhi.models.UnLikedUser;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted UnLikedUser, one row per unliked user id.
 */
public class RUnLikedUser extends RealmObject {

    /**
     * As primary key, at most one row can exist for a given id.
     */
    @PrimaryKey
    private int id;
    private long timeStamp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Copies both fields into a new UnLikedUser; a null row throws NullPointerException at the
     * first getter.
     */
    public static UnLikedUser createNormalObject(RUnLikedUser r) {
        UnLikedUser m = new UnLikedUser();
        m.setId(r.getId());
        m.setTimeStamp(r.getTimeStamp());
        return m;
    }
}
