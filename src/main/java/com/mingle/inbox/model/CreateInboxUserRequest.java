/*
 * Mutable holder for a user identity string and a display name, with getters and setters named
 * after the snake_case fields.
 */
package com.mingle.inbox.model;

public class CreateInboxUserRequest {

    private String user_identity;
    private String name;

    public String getUser_identity() {
        return user_identity;
    }

    public void setUser_identity(String user_identity) {
        this.user_identity = user_identity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
