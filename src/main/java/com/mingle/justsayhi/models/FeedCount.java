package com.mingle.justsayhi.models;

/**
 * Answer of getFeedCounts; the same names as the count fields of User.
 */
public class FeedCount {
    private int like_users_count;
    private int fans_count;
    private int friends_count;

    public int getLike_users_count() {
        return like_users_count;
    }

    public int getFans_count() {
        return fans_count;
    }

    public int getFriends_count() {
        return friends_count;
    }
}
