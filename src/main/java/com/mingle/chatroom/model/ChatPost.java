/*
 * Mutable post bean whose equality uses only the sender id and the text. Two deliveries of one
 * post therefore compare equal, and the name and photo path are ignored.
 */
package com.mingle.chatroom.model;

/**
 * One chat room post, as the chat server and Pusher send it.
 */
public class ChatPost {
    private String content;
    private int user_id;
    private String user_name;
    private String user_profile_media_path;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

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

    /**
     * The same post delivered twice: same sender and same text.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChatPost)) return false;
        ChatPost other = (ChatPost) o;
        // Two null contents count as equal. A repeat whose sender name or photo changed still
        // matches.
        return user_id == other.user_id && (content == null ? other.content == null : content.equals(other.content));
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal posts hash alike; for example, user 2 with
        // null content hashes to 31 * 2 + 0 = 62.
        return 31 * user_id + (content == null ? 0 : content.hashCode());
    }
}
