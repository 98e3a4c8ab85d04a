/*
 * Stores one user's profile as a Realm database record and converts it into the plain User model.
 * The private fields are persisted columns, reached only through the paired getters and setters.
 * The static createNormalObject reads every field back into a new User. It unwraps the RealmString
 * and RealmInt lists into Java strings and ints, and hands each photo, video and the channel
 * settings to the matching converter in RUserPhoto, RUserVideo and RChannelSettings. Because id is
 * the primary key, saving through RealmHelper.copyToRealmOrUpdate replaces the stored row with the
 * same id rather than adding a second one.
 */
package com.mingle.justsayhi.models.realm;

import com.mingle.global.model.realm.RealmInt;
import com.mingle.global.model.realm.RealmString;
import com.mingle.justsayhi.models.ChannelSettings;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.models.UserPhoto;
import com.mingle.justsayhi.models.UserVideo;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;

/**
 * Lists of text and numbers are held as RealmList of RealmString or RealmInt wrapper objects
 * rather than plain values. Each wrapper is read back through getVal() when converting. Nested
 * photos, videos and channel settings are separate Realm model types linked from this record.
 */
public class RUser extends RealmObject {

    // ANDROID PUSH TOKEN
    private String android_push_token;

    // AUTH TOKEN
    private String auth_token;

    // BLACKLIST WORDS
    private RealmList<RealmString> blacklist_words;

    // CHANNEL SETTINGS
    private RChannelSettings channel_setting;

    // CONFIRMATION CODE
    private String confirmation_code;

    // CREATED AT
    private String created_at;

    // DEVICE ID
    private String device_id;

    // FANS COUNT
    private int fans_count;

    // FANS FEATURE ENABLED
    private boolean fans_feature_enabled;

    // FRIENDS COUNT
    private int friends_count;

    // GENDER
    private String gender;

    // USER ID
    @PrimaryKey
    private int id;

    // INBOX USER ID
    private int inbox_user_id;

    // USER KICK INTERVAL
    private long kick_interval;

    // USER KICK MESSAGE
    private String kick_message;

    // USER KICKED AT
    private String kicked_at;

    // LATITUDE
    private double latitude;

    // LEVEL
    private String level;

    // LIKED USER
    private RealmList<RealmInt> liked_user_ids;

    // LIKED COUNT
    private int like_users_count;

    // LONGITUDE
    private double longitude;

    // LOOKING FOR
    private String looking_for;

    // NAME
    private String name;

    // PHONE NUMBER
    private String phone_number;

    // USER PHOTOS
    private RealmList<RUserPhoto> photos;

    // USER PRIMARY PHOTO ID
    private int primary_photo_id;

    // USER PRIMARY VIDEO ID
    private int primary_video_id;

    // ROOM USER ID
    private int room_user_id;

    // UPDATED AT
    private String updated_at;

    // UNLOCKED AT
    private String unlocked_fans_at;

    // UNLOCKED TILL
    private String unlocked_fans_until;

    // UNLOCKED BY REVIEW
    private boolean unlocked_fans_by_review;

    // UNLOCKED BY VIDEO
    private boolean unlocked_fans_by_video;

    // UNLOCKED FANS
    private boolean unlocked_fans;

    // UNLOCKED WITH RECURRING
    private boolean unlocked_fans_with_recurring;

    // USER STATUS
    private String user_status;

    // USER VIDEOS
    private RealmList<RUserVideo> videos;

    // YEAR OF BIRTH
    private int year_of_birth;

    // IS PAID USER
    private boolean is_paid_user;

    // USER SCORE
    private float score;

    // BRANCH IO URL
    private String branchio_url;

    // RELIGION
    private String religion;

    // LOOKING FOR RELIGIONS
    private RealmList<RealmString> looking_for_religions;

    /**
     * GETTERS && SETTERS
     */
    public boolean isUnlocked_fans_with_recurring() {
        // One of several unlocked-fans flags. createNormalObject copies them independently, and
        // nothing here checks that they agree with one another.
        return unlocked_fans_with_recurring;
    }

    public void setUnlocked_fans_with_recurring(boolean unlocked_fans_with_recurring) {
        this.unlocked_fans_with_recurring = unlocked_fans_with_recurring;
    }

    /**
     * The push token is stored exactly as set; a null value is kept and passed on to User
     * unchanged.
     */
    public String getAndroid_push_token() {
        return android_push_token;
    }

    public void setAndroid_push_token(String android_push_token) {
        this.android_push_token = android_push_token;
    }

    /**
     * The auth token is kept as a plain string column and copied verbatim into User by
     * createNormalObject.
     */
    public String getAuth_token() {
        return auth_token;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }

    /**
     * Returns the field's own list rather than a copy, so adding or removing wrappers through it
     * changes this record's list directly. If the object is managed, those changes must happen
     * inside a write transaction.
     */
    public RealmList<RealmString> getBlacklist_words() {
        return blacklist_words;
    }

    public void setBlacklist_words(RealmList<RealmString> blacklist_words) {
        this.blacklist_words = blacklist_words;
    }

    /**
     * May be null. createNormalObject then leaves the User's channel setting unset instead of
     * converting it.
     */
    public RChannelSettings getChannel_setting() {
        return channel_setting;
    }

    public void setChannel_setting(RChannelSettings channel_setting) {
        this.channel_setting = channel_setting;
    }

    public String getConfirmation_code() {
        return confirmation_code;
    }

    public void setConfirmation_code(String confirmation_code) {
        this.confirmation_code = confirmation_code;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public int getFans_count() {
        return fans_count;
    }

    public void setFans_count(int fans_count) {
        this.fans_count = fans_count;
    }

    public boolean isFans_feature_enabled() {
        return fans_feature_enabled;
    }

    public void setFans_feature_enabled(boolean fans_feature_enabled) {
        this.fans_feature_enabled = fans_feature_enabled;
    }

    public int getFriends_count() {
        return friends_count;
    }

    public void setFriends_count(int friends_count) {
        this.friends_count = friends_count;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * The primary-key value. Two RUser objects saved with the same id end up as one row, because
     * copyToRealmOrUpdate overwrites the existing row.
     */
    public int getId() {
        return id;
    }

    /**
     * Changing the id before saving makes copyToRealmOrUpdate write a different row; the row under
     * the old id is left as it was.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getInbox_user_id() {
        return inbox_user_id;
    }

    public void setInbox_user_id(int inbox_user_id) {
        this.inbox_user_id = inbox_user_id;
    }

    /**
     * The only long column. It is copied as a long with no unit conversion.
     */
    public long getKick_interval() {
        return kick_interval;
    }

    public void setKick_interval(long kick_interval) {
        this.kick_interval = kick_interval;
    }

    public String getKick_message() {
        return kick_message;
    }

    public void setKick_message(String kick_message) {
        this.kick_message = kick_message;
    }

    /**
     * The kick time is stored as text; no parsing or validation happens in this class.
     */
    public String getKicked_at() {
        return kicked_at;
    }

    public void setKicked_at(String kicked_at) {
        this.kicked_at = kicked_at;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * Stored separately from liked_user_ids, so it is never recomputed from that list's size and
     * the two can differ.
     */
    public int getLike_users_count() {
        return like_users_count;
    }

    public void setLike_users_count(int like_users_count) {
        this.like_users_count = like_users_count;
    }

    /**
     * Each element is a RealmInt; createNormalObject flattens them into an int array in the same
     * order.
     */
    public RealmList<RealmInt> getLiked_user_ids() {
        return liked_user_ids;
    }

    public void setLiked_user_ids(RealmList<RealmInt> liked_user_ids) {
        this.liked_user_ids = liked_user_ids;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLooking_for() {
        return looking_for;
    }

    public void setLooking_for(String looking_for) {
        this.looking_for = looking_for;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    /**
     * The photo list and primary_photo_id are independent columns; nothing here checks that the
     * primary id appears in the list.
     */
    public RealmList<RUserPhoto> getPhotos() {
        return photos;
    }

    public void setPhotos(RealmList<RUserPhoto> photos) {
        this.photos = photos;
    }

    public int getPrimary_photo_id() {
        return primary_photo_id;
    }

    public void setPrimary_photo_id(int primary_photo_id) {
        this.primary_photo_id = primary_photo_id;
    }

    public int getPrimary_video_id() {
        return primary_video_id;
    }

    public void setPrimary_video_id(int primary_video_id) {
        this.primary_video_id = primary_video_id;
    }

    public int getRoom_user_id() {
        return room_user_id;
    }

    public void setRoom_user_id(int room_user_id) {
        this.room_user_id = room_user_id;
    }

    public boolean isUnlocked_fans() {
        return unlocked_fans;
    }

    public void setUnlocked_fans(boolean unlocked_fans) {
        this.unlocked_fans = unlocked_fans;
    }

    /**
     * The unlock start and end values are strings. Any comparison between them has to happen
     * wherever they are parsed.
     */
    public String getUnlocked_fans_at() {
        return unlocked_fans_at;
    }

    public void setUnlocked_fans_at(String unlocked_fans_at) {
        this.unlocked_fans_at = unlocked_fans_at;
    }

    public boolean isUnlocked_fans_by_review() {
        return unlocked_fans_by_review;
    }

    public void setUnlocked_fans_by_review(boolean unlocked_fans_by_review) {
        this.unlocked_fans_by_review = unlocked_fans_by_review;
    }

    public boolean isUnlocked_fans_by_video() {
        return unlocked_fans_by_video;
    }

    public void setUnlocked_fans_by_video(boolean unlocked_fans_by_video) {
        this.unlocked_fans_by_video = unlocked_fans_by_video;
    }

    public String getUnlocked_fans_until() {
        return unlocked_fans_until;
    }

    public void setUnlocked_fans_until(String unlocked_fans_until) {
        this.unlocked_fans_until = unlocked_fans_until;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getUser_status() {
        return user_status;
    }

    public void setUser_status(String user_status) {
        this.user_status = user_status;
    }

    public RealmList<RUserVideo> getVideos() {
        return videos;
    }

    public void setVideos(RealmList<RUserVideo> videos) {
        this.videos = videos;
    }

    public int getYear_of_birth() {
        return year_of_birth;
    }

    public void setYear_of_birth(int year_of_birth) {
        this.year_of_birth = year_of_birth;
    }

    /**
     * The getter for is_paid_user. createNormalObject passes its value to User.setIs_paid_user.
     */
    public boolean is_paid_user() {
        return is_paid_user;
    }

    public void setIs_paid_user(boolean is_paid_user) {
        this.is_paid_user = is_paid_user;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getBranchio_url() {
        return branchio_url;
    }

    public void setBranchio_url(String branchio_url) {
        this.branchio_url = branchio_url;
    }

    /**
     * Each religion is wrapped in a RealmString; conversion unwraps each wrapper with getVal().
     */
    public RealmList<RealmString> getLooking_for_religions() {
        return looking_for_religions;
    }

    public void setLooking_for_religions(RealmList<RealmString> looking_for_religions) {
        this.looking_for_religions = looking_for_religions;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    /**
     * CONVERT TO NORMAL OBJECT
     */
    public static User createNormalObject(RUser rUser) {

        // rUser must not be null, since the first getter call dereferences it. Every persisted
        // field is copied onto this fresh User, whose own setters receive the values.
        User user = new User();

        user.setId(rUser.getId());
        user.setName(rUser.getName());
        user.setGender(rUser.getGender());
        user.setReligion(rUser.getReligion());
        user.setLooking_for(rUser.getLooking_for());
        // A null list gives the User a null list, while an empty RealmList gives an empty
        // ArrayList. Callers can therefore tell "never set" from "none".
        if (rUser.getLooking_for_religions() != null) {
            ArrayList<String> looking_religions = new ArrayList<String>();

            for (int i = 0; i < rUser.getLooking_for_religions().size(); i++) {
                // Each RealmString is unwrapped with getVal(). The list order is kept, so
                // ["A","B"] becomes an ArrayList of "A" then "B".
                looking_religions.add(rUser.getLooking_for_religions().get(i).getVal());
            }

            user.setLooking_for_religions(looking_religions);
        } else {
            user.setLooking_for_religions(null);
        }

        user.setLongitude(rUser.getLongitude());
        user.setLatitude(rUser.getLatitude());
        user.setPhone_number(rUser.getPhone_number());
        user.setPrimary_photo_id(rUser.getPrimary_photo_id());
        user.setPrimary_video_id(rUser.getPrimary_video_id());
        user.setCreated_at(rUser.getCreated_at());
        user.setUpdated_at(rUser.getUpdated_at());
        user.setLevel(rUser.getLevel());
        user.setConfirmation_code(rUser.getConfirmation_code());
        user.setDevice_id(rUser.getDevice_id());
        user.setAuth_token(rUser.getAuth_token());
        user.setYear_of_birth(rUser.getYear_of_birth());
        user.setInbox_user_id(rUser.getInbox_user_id());
        // Unlike the string lists, there is no else branch here. When the list is null,
        // setLiked_user_ids is never called, so the User keeps whatever value its constructor
        // gave.
        if (rUser.getLiked_user_ids() != null) {

            // The array is sized once from the list's current size. For example, wrappers holding
            // 5 and 9 become int[]{5, 9}.
            int[] ids = new int[rUser.getLiked_user_ids().size()];
            for (int i = 0; i < rUser.getLiked_user_ids().size(); i++) {
                ids[i] = rUser.getLiked_user_ids().get(i).getVal();
            }
            user.setLiked_user_ids(ids);
        }
        user.setUser_status(rUser.getUser_status());
        user.setRoom_user_id(rUser.getRoom_user_id());
        user.setKick_message(rUser.getKick_message());
        user.setKicked_at(rUser.getKicked_at());
        user.setKick_interval(rUser.getKick_interval());
        // Same null-versus-empty handling as the religions list: a null list gives a null field on
        // User, and an empty list gives an empty ArrayList.
        if (rUser.getBlacklist_words() != null) {
            ArrayList<String> blacklist_words = new ArrayList<String>();

            for (int i = 0; i < rUser.getBlacklist_words().size(); i++) {
                blacklist_words.add(rUser.getBlacklist_words().get(i).getVal());
            }

            user.setBlacklist_words(blacklist_words);
        } else {
            user.setBlacklist_words(null);
        }

        // Each photo is converted by RUserPhoto.createNormalObject and added in the same index
        // order. A null list sets null photos on the User.
        if (rUser.getPhotos() != null) {
            ArrayList<UserPhoto> photos = new ArrayList<UserPhoto>();

            for (int i = 0; i < rUser.getPhotos().size(); i++) {
                UserPhoto photo = RUserPhoto.createNormalObject(rUser.getPhotos().get(i));
                photos.add(photo);
            }

            user.setPhotos(photos);
        } else {
            user.setPhotos(null);
        }

        // Videos follow the same pattern through RUserVideo.createNormalObject, and a null list
        // sets null videos.
        if (rUser.getVideos() != null) {
            ArrayList<UserVideo> videos = new ArrayList<UserVideo>();

            for (int i = 0; i < rUser.getVideos().size(); i++) {
                UserVideo video = RUserVideo.createNormalObject(rUser.getVideos().get(i));
                videos.add(video);
            }

            user.setVideos(videos);
        } else {
            user.setVideos(null);
        }

        user.setAndroid_push_token(rUser.getAndroid_push_token());
        // Channel settings are converted only when present. With no else branch, a missing setting
        // leaves the User's field untouched rather than set explicitly.
        if (rUser.getChannel_setting() != null) {
            ChannelSettings channelSettings = RChannelSettings.createNormalObject(rUser.getChannel_setting());
            user.setChannel_setting(channelSettings);
        }

        // The remaining flags and counters are primitives. If they were never set on this record,
        // they carry their defaults, false or 0, into the User.
        user.setUnlocked_fans_with_recurring(rUser.isUnlocked_fans_with_recurring());
        user.setFriends_count(rUser.getFriends_count());
        user.setFans_count(rUser.getFans_count());
        user.setLike_users_count(rUser.getLike_users_count());
        user.setFans_feature_enabled(rUser.isFans_feature_enabled());
        user.setUnlocked_fans(rUser.isUnlocked_fans());
        user.setUnlocked_fans_at(rUser.getUnlocked_fans_at());
        user.setUnlocked_fans_until(rUser.getUnlocked_fans_until());
        user.setUnlocked_fans_by_video(rUser.isUnlocked_fans_by_video());
        user.setUnlocked_fans_by_review(rUser.isUnlocked_fans_by_review());
        user.setIs_paid_user(rUser.is_paid_user());
        // The score is copied as a float with no rounding.
        user.setScore(rUser.getScore());
        user.setBranchio_url(rUser.getBranchio_url());
        // The returned User holds newly built ArrayLists and arrays, so adding to or removing from
        // them does not change this record's RealmLists.
        return user;
    }
}
