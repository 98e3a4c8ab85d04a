package com.mingle.justsayhi.models;

/**
 * Answer of a vote or unvote: matched is true when the like is mutual, and inbox_user_id is the
 * liked user's inbox id, used to open the conversation.
 */
public class VoteReponse {
    private boolean matched;
    private int inbox_user_id;

    public boolean isMatched() {
        return matched;
    }

    public int getInbox_user_id() {
        return inbox_user_id;
    }
}
