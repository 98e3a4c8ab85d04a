package com.mingle.inbox.model;

/**
 * Answer of createInboxUser: the new inbox user.
 */
public class CreateInboxUserResponse {
    int id;
    String user_identity;
    String name;
}
