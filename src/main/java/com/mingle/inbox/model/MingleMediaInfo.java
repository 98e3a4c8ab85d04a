package com.mingle.inbox.model;

/**
 * An attached video or audio: its file name and duration ("m:ss").
 */
public class MingleMediaInfo {
    String name;
    String duration;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
