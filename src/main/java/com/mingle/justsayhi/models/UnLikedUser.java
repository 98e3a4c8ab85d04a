package com.mingle.justsayhi.models;

import com.mingle.global.model.realm.MingleRealmHelperObject;
import com.mingle.justsayhi.models.realm.RUnLikedUser;

/**
 * A user this user unliked, and when (milliseconds); FeedUtil blocks liking them again for a
 * while.
 */
public class UnLikedUser extends MingleRealmHelperObject {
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

    @Override
    public RUnLikedUser createRealmProject() {
        RUnLikedUser unLikedUser = new RUnLikedUser();
        unLikedUser.setId(id);
        unLikedUser.setTimeStamp(timeStamp);
        return unLikedUser;
    }
}
