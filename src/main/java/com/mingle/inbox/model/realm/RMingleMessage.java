/*
 * Stores messages in Realm and restores them as plain MingleMessage objects. Photos are kept as a
 * RealmList of RealmString wrappers, and each attachment as separate name and duration columns.
 * createNormalObject and mediaInfo rebuild the plain form from these columns. toRealmStrings
 * serves MingleMessage.createRealmProject, the writing side.
 */
package com.mingle.inbox.model.realm;

import com.mingle.global.model.realm.RealmString;
import com.mingle.inbox.model.MingleMediaInfo;
import com.mingle.inbox.model.MingleMessage;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;

/**
 * Realm-persisted MingleMessage. The attached video and audio are kept as name and duration
 * columns.
 */
public class RMingleMessage extends RealmObject {
    /**
     * The message id is the primary key, so a message stored with an id already present refers to
     * that same row.
     */
    @PrimaryKey
    private int id;
    private int conversation_id;
    private String content;
    /**
     * A link to a user row, keyed in RMingleBasicUser by inbox_user_id.
     */
    private RMingleBasicUser user;
    private String created_at;
    private RealmList<RealmString> attached_photos;
    private String attached_video_name;
    private String attached_video_duration;
    private String attached_audio_name;
    private String attached_audio_duration;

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

    public RMingleBasicUser getUser() {
        return user;
    }

    public void setUser(RMingleBasicUser user) {
        this.user = user;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public RealmList<RealmString> getAttached_photos() {
        return attached_photos;
    }

    public void setAttached_photos(RealmList<RealmString> attached_photos) {
        this.attached_photos = attached_photos;
    }

    public String getAttached_video_name() {
        return attached_video_name;
    }

    public void setAttached_video_name(String attached_video_name) {
        this.attached_video_name = attached_video_name;
    }

    public String getAttached_video_duration() {
        return attached_video_duration;
    }

    public void setAttached_video_duration(String attached_video_duration) {
        this.attached_video_duration = attached_video_duration;
    }

    public String getAttached_audio_name() {
        return attached_audio_name;
    }

    public void setAttached_audio_name(String attached_audio_name) {
        this.attached_audio_name = attached_audio_name;
    }

    public String getAttached_audio_duration() {
        return attached_audio_duration;
    }

    public void setAttached_audio_duration(String attached_audio_duration) {
        this.attached_audio_duration = attached_audio_duration;
    }

    /**
     * Copies every column into a new MingleMessage; the transient local-state fields of the result
     * keep their defaults.
     */
    public static MingleMessage createNormalObject(RMingleMessage r) {
        MingleMessage message = new MingleMessage();
        message.setId(r.getId());
        message.setConversation_id(r.getConversation_id());
        message.setContent(r.getContent());
        // A message without a stored user gets a null user.
        message.setUser(r.getUser() == null ? null : RMingleBasicUser.createNormalObject(r.getUser()));
        message.setCreated_at(r.getCreated_at());
        // A null photo list stays null, while an empty RealmList gives an empty ArrayList, so both
        // forms of no photos survive the round trip.
        if (r.getAttached_photos() != null) {
            ArrayList<String> photos = new ArrayList<String>();
            for (int i = 0; i < r.getAttached_photos().size(); i++) {
                photos.add(r.getAttached_photos().get(i).getVal());
            }
            message.setAttached_photos(photos);
        }
        // Each attachment is rebuilt from its two columns, and mediaInfo decides its presence by
        // the name alone.
        message.setAttached_video(mediaInfo(r.getAttached_video_name(), r.getAttached_video_duration()));
        message.setAttached_audio(mediaInfo(r.getAttached_audio_name(), r.getAttached_audio_duration()));
        return message;
    }

    private static MingleMediaInfo mediaInfo(String name, String duration) {
        // A null name means no attachment even if a duration was stored; name "a.mp4" with a null
        // duration still yields an object whose duration is null.
        if (name == null) return null;
        MingleMediaInfo info = new MingleMediaInfo();
        info.setName(name);
        info.setDuration(duration);
        return info;
    }

    /**
     * Wraps each string in a RealmString in the same order; null input gives null and an empty
     * list gives an empty RealmList.
     */
    public static RealmList<RealmString> toRealmStrings(ArrayList<String> strings) {
        if (strings == null) return null;
        RealmList<RealmString> list = new RealmList<RealmString>();
        for (int i = 0; i < strings.size(); i++) {
            list.add(new RealmString(strings.get(i)));
        }
        return list;
    }
}
