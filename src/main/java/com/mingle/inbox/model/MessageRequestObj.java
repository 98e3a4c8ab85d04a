/*
 * Setter-only holder for an outgoing message's text, sender id and attachments. It has no getters,
 * so its values can only be read from the private fields, whose snake_case names are the keys.
 */
package com.mingle.inbox.model;

import java.util.ArrayList;

/**
 * The "message" object of an InboxMessageRequest.
 */
public class MessageRequestObj {
    private String content;
    private int user_id;
    /**
     * Photos are plain name strings, while video and audio each carry a name and a duration in a
     * MingleMediaInfo.
     */
    private ArrayList<String> attached_photos;
    private MingleMediaInfo attached_video;
    private MingleMediaInfo attached_audio;

    public void setContent(String content) {
        this.content = content;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setAttached_photos(ArrayList<String> attached_photos) {
        this.attached_photos = attached_photos;
    }

    public void setAttached_video(MingleMediaInfo attached_video) {
        this.attached_video = attached_video;
    }

    public void setAttached_audio(MingleMediaInfo attached_audio) {
        this.attached_audio = attached_audio;
    }
}
