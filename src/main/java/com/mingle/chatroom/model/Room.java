package com.mingle.chatroom.model;

/**
 * A chat room of the room list. A local room is one for the user's area.
 */
public class Room {
    private int id;
    private String name;
    private boolean is_local;
    private int online_users_count;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean is_local() {
        return is_local;
    }

    public int getOnline_users_count() {
        return online_users_count;
    }
}
