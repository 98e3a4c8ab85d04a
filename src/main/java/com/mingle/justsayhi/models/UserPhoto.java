/*
 * Photo record of a user, with a status, a storage name, counts and timestamps. Static helpers
 * build its relative path and full URL from the owner id and the name, and find a photo by id in a
 * list. createRealmProject copies the stored fields into an RUserPhoto.
 */
package com.mingle.justsayhi.models;

import com.mingle.justsayhi.models.realm.RUserPhoto;

import java.util.List;

public class UserPhoto extends UserMedia {
    public static int MAX_DOWNLOAD_RETRY = 3;
    private String photo_status;
    private String name;
    private String location;
    private int user_id;
    private int flag_count;
    private String created_at;
    private String updated_at;
    private int like_count;

    /**
     * Retry counter kept in memory only. createRealmProject does not copy it.
     */
    private int numRetry = 0;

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
     * Prepends a fixed host to fullPhotoPath. For a null photo the result is the host alone.
     */
    public static String fullPhotoUrl(UserPhoto userPhoto) {
        return "http://media-staging.example" + fullPhotoPath(userPhoto);
    }

    /**
     * Example: user_id 42 and name a.jpg give /user_42/a.jpg. A null photo gives an empty string.
     */
    public static String fullPhotoPath(UserPhoto userPhoto) {
        return userPhoto == null ? "" : "/user_" + userPhoto.getUser_id() + "/" + userPhoto.getName();
    }

    /**
     * Returns the first photo with a matching id, or null when none matches. The list itself must
     * not be null.
     */
    public static UserPhoto findUserPhotoById(List<UserPhoto> userPhotos, int id) {
        for (UserPhoto userPhoto : userPhotos) {
            if (userPhoto.getId() == id) {
                return userPhoto;
            }
        }
        return null;
    }


    @Override
    public RUserPhoto createRealmProject() {
        RUserPhoto userPhoto = new RUserPhoto();
        userPhoto.setId(id);
        userPhoto.setIs_primary(is_primary);
        userPhoto.setResponse_note(response_note);
        userPhoto.setPhoto_status(photo_status);
        userPhoto.setName(name);
        userPhoto.setLocation(location);
        userPhoto.setUser_id(user_id);
        userPhoto.setFlag_count(flag_count);
        userPhoto.setCreated_at(created_at);
        userPhoto.setUpdated_at(updated_at);
        userPhoto.setLike_count(like_count);
        return userPhoto;
    }

    public int getNumRetry() {
        return numRetry;
    }

    public void setNumRetry(int numRetry) {
        this.numRetry = numRetry;
    }
}
