/*
 * Persists a user's photo record in Realm and converts a stored row back into a plain UserPhoto
 * through createNormalObject. That method copies every field through a matching getter and setter,
 * so a field added here must also be added there or it is lost when reading back. The fields keep
 * underscore names, and the is_primary flag is read through is_primary() rather than a bean-style
 * getter.
 */
package com.mingle.justsayhi.models.realm;

import com.mingle.justsayhi.models.UserPhoto;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted copy of a UserPhoto, kept in RUser.photos.
 */
public class RUserPhoto extends RealmObject {

    /**
     * As primary key, at most one row can exist per photo id.
     */
    @PrimaryKey
    private int id;
    private boolean is_primary;
    private String response_note;
    private String photo_status;
    private String name;
    private String location;
    private int user_id;
    private int flag_count;
    /**
     * created_at and updated_at are plain strings; nothing here parses or validates them as dates.
     */
    private String created_at;
    private String updated_at;
    private int like_count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean is_primary() {
        return is_primary;
    }

    public void setIs_primary(boolean is_primary) {
        this.is_primary = is_primary;
    }

    public String getResponse_note() {
        return response_note;
    }

    public void setResponse_note(String response_note) {
        this.response_note = response_note;
    }

    public String getPhoto_status() {
        return photo_status;
    }

    public void setPhoto_status(String photo_status) {
        this.photo_status = photo_status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getFlag_count() {
        return flag_count;
    }

    public void setFlag_count(int flag_count) {
        this.flag_count = flag_count;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    /**
     * Builds a new UserPhoto field by field; all eleven fields are copied, so the result mirrors
     * the row as it is at the moment of the call. A null row throws NullPointerException at the
     * first getter.
     */
    public static UserPhoto createNormalObject(RUserPhoto r) {
        UserPhoto m = new UserPhoto();
        m.setId(r.getId());
        m.setIs_primary(r.is_primary());
        m.setResponse_note(r.getResponse_note());
        m.setPhoto_status(r.getPhoto_status());
        m.setName(r.getName());
        m.setLocation(r.getLocation());
        m.setUser_id(r.getUser_id());
        m.setFlag_count(r.getFlag_count());
        m.setCreated_at(r.getCreated_at());
        m.setUpdated_at(r.getUpdated_at());
        m.setLike_count(r.getLike_count());
        return m;
    }
}
