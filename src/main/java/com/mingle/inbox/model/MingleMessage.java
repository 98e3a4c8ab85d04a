/*
 * Carries one message between the network layer, the UI and the Realm store. Plain fields hold
 * what the server sends, and the transient fields are skipped by serializers that honour Java's
 * transient keyword. getSummaryMessage reduces a message to one line of notification text.
 * createRealmProject copies it into an RMingleMessage, splitting each attachment into name and
 * duration columns, and RMingleMessage.createNormalObject does the reverse.
 */
package com.mingle.inbox.model;

import android.content.Context;

import com.mingle.global.model.realm.MingleRealmHelperObject;
import com.mingle.justsayhi.R;
import com.mingle.inbox.model.realm.RMingleMessage;

import java.util.ArrayList;

/**
 * One inbox message as the inbox server and Pusher send it. photoPaths, videoPath, audioPath,
 * local and videoProcess are client-only state of a message still being sent (id -1).
 */
public class MingleMessage extends MingleRealmHelperObject {
    int id;
    int conversation_id;
    String content;
    MingleBasicUser user;
    String created_at;
    ArrayList<String> attached_photos;
    MingleMediaInfo attached_video;
    MingleMediaInfo attached_audio;

    transient ArrayList<String> photoPaths;
    transient String videoPath;
    transient String audioPath;
    transient boolean local;
    transient boolean videoProcess;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(int conversation_id) {
        this.conversation_id = conversation_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public MingleBasicUser getUser() {
        return user;
    }

    public void setUser(MingleBasicUser user) {
        this.user = user;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public ArrayList<String> getAttached_photos() {
        return attached_photos;
    }

    public void setAttached_photos(ArrayList<String> attached_photos) {
        this.attached_photos = attached_photos;
    }

    public MingleMediaInfo getAttached_video() {
        return attached_video;
    }

    public void setAttached_video(MingleMediaInfo attached_video) {
        this.attached_video = attached_video;
    }

    public MingleMediaInfo getAttached_audio() {
        return attached_audio;
    }

    public void setAttached_audio(MingleMediaInfo attached_audio) {
        this.attached_audio = attached_audio;
    }

    public ArrayList<String> getPhotoPaths() {
        return photoPaths;
    }

    public void setPhotoPaths(ArrayList<String> photoPaths) {
        this.photoPaths = photoPaths;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isVideoProcess() {
        return videoProcess;
    }

    public void setVideoProcess(boolean videoProcess) {
        this.videoProcess = videoProcess;
    }

    /**
     * Text of the push notification the receiver gets: "sender: content", or the attachment
     * label the inbox list shows for a received message. "" when there is nothing to tell.
     */
    public static String getSummaryMessage(Context context, MingleBasicUser sender, MingleMessage message) {
        // Starts empty, so a message with no text and no recognised attachment yields "" and skips
        // the sender prefix below.
        String text = "";
        // Text wins over attachments, then photos come before audio and audio before video; a
        // message with both text and photos is summarised by its text alone.
        if (message.getContent() != null && !message.getContent().equals("")) {
            text = message.getContent();
        } else if (message.getAttached_photos() != null && message.getAttached_photos().size() != 0) {
            text = context.getString(R.string.inbox_conversation_message_photos_attached_received);
        } else if (message.getAttached_audio() != null && message.getAttached_audio().getName() != null) {
            text = context.getString(R.string.inbox_conversation_message_audio_attached_received);
        } else if (message.getAttached_video() != null && message.getAttached_video().getName() != null) {
            text = context.getString(R.string.inbox_conversation_message_video_attached_received);
        }
        // The prefix needs both a text and a non-empty sender name: sender "A" with content "hi"
        // gives "A: hi", while a null sender gives just "hi".
        if (text.isEmpty() || sender == null || sender.getName() == null || sender.getName().isEmpty()) {
            return text;
        }
        return sender.getName() + ": " + text;
    }

    @Override
    public RMingleMessage createRealmProject() {
        // Builds a detached Realm object; the transient client-only fields are not copied, so a
        // stored message loses its local paths and sending flags.
        RMingleMessage message = new RMingleMessage();
        message.setId(id);
        message.setConversation_id(conversation_id);
        message.setContent(content);
        // A missing user stays null instead of being converted.
        message.setUser(user == null ? null : user.createRealmProject());
        message.setCreated_at(created_at);
        // toRealmStrings keeps null as null, so a message without photos stores no list at all.
        message.setAttached_photos(RMingleMessage.toRealmStrings(attached_photos));
        // Without a video object both video columns stay null, which mediaInfo on the way back
        // reads as no video.
        if (attached_video != null) {
            message.setAttached_video_name(attached_video.getName());
            message.setAttached_video_duration(attached_video.getDuration());
        }
        if (attached_audio != null) {
            message.setAttached_audio_name(attached_audio.getName());
            message.setAttached_audio_duration(attached_audio.getDuration());
        }
        return message;
    }
}
