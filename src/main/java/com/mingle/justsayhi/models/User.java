/*
 * Account data of the signed-in user as parsed from the server, plus the rules the app derives
 * from it: confirmation, live media, fan unlock, gender choice, chat-room kicks and profile
 * completeness. Most checks read only fields; the fan-unlock and kick checks also compare with the
 * current time. createRealmProject copies every field except the transient needUpdateUser into a
 * new RUser for storage. It wraps arrays and lists in Realm lists and skips the null array, media
 * lists and settings.
 */
package com.mingle.justsayhi.models;

import com.mingle.global.model.realm.MingleRealmHelperObject;
import com.mingle.global.model.realm.RealmInt;
import com.mingle.global.model.realm.RealmString;
import com.mingle.global.utils.DateUtil;
import com.mingle.justsayhi.models.realm.RUser;
import com.mingle.justsayhi.models.realm.RUserPhoto;
import com.mingle.justsayhi.models.realm.RUserVideo;
import com.mingle.justsayhi.utils.DateTimeUtils;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Date;

/**
 * The signed-in user as the server sends it; the field names are the JSON keys. RUser is its
 * stored copy: a field added here needs a line in createRealmProject and in
 * RUser.createNormalObject.
 */
public class User extends MingleRealmHelperObject {
    // Values of gender and looking_for, compared ignoring case.
    public static final String MALE = "male";
    public static final String FEMALE = "female";
    public static final String BOTH = "both";

    // A valid age lies strictly between these two.
    public static final int MIN_AGE = 17;
    public static final int MAX_AGE = 100;

    // user_status of an account whose phone number is confirmed.
    private static final String CONFIRMED = "confirmed";

    private int id;
    private String name;
    private String gender;
    private String religion;
    private String looking_for;
    private ArrayList<String> looking_for_religions;
    private double longitude;
    private double latitude;
    private String phone_number;
    /**
     * Ids of the primary photo and video. A value of 0 or below means none, because
     * isMediaAvailable and profileMediaPath test for > 0.
     */
    private int primary_photo_id;
    private int primary_video_id;
    private String created_at;
    private String updated_at;
    /**
     * Fields such as level and updated_at have only setters here; createRealmProject still carries
     * them into RUser.
     */
    private String level;
    private String confirmation_code;
    private String device_id;
    private String auth_token;
    /**
     * 0 means not entered, and isValidData rejects it.
     */
    private int year_of_birth;
    private int inbox_user_id;
    /**
     * Kept as a plain int array; createRealmProject wraps each id in a RealmInt.
     */
    private int[] liked_user_ids;
    /**
     * Only isConfirmed reads it, comparing with CONFIRMED and ignoring case; there is no getter.
     */
    private String user_status;
    private int room_user_id;
    private String kick_message;
    /**
     * kicked_at is text in DateUtil.kickedTimeFormat, and kick_interval is a number of seconds
     * added to it; together they give the end of the kick.
     */
    private String kicked_at;
    private long kick_interval;
    private ArrayList<String> blacklist_words;
    /**
     * photos and videos may be null, and every method here checks for that before iterating.
     */
    private ArrayList<UserPhoto> photos;
    private ArrayList<UserVideo> videos;
    private String android_push_token;
    /**
     * May be null, in which case isAllowSettingGenderLookingFor returns false.
     */
    private ChannelSettings channel_setting;
    private boolean unlocked_fans_with_recurring;
    /**
     * These counters share their names with those of FeedCount, so a feed-count answer maps onto
     * them through the setters.
     */
    private int friends_count;
    private int fans_count;
    private int like_users_count;
    /**
     * When true, the fans feature is open whatever the unlock fields say.
     */
    private boolean fans_feature_enabled;
    private boolean unlocked_fans;
    private String unlocked_fans_at;
    /**
     * Read through DateTimeUtils.getDate and compared with System.currentTimeMillis. It takes
     * effect only while unlocked_fans is true.
     */
    private String unlocked_fans_until;
    private boolean unlocked_fans_by_video;
    private boolean unlocked_fans_by_review;
    /**
     * The only value isMemberShip reads.
     */
    private boolean is_paid_user;
    private float score;
    /**
     * Invite link; InviteFriendsDialogFragment uses it when it is non-empty.
     */
    private String branchio_url;

    // Client-only: HomeActivity sends the user to the server when set. Not part of the JSON.
    private transient boolean needUpdateUser;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public String getLooking_for() {
        return looking_for;
    }

    public void setLooking_for(String looking_for) {
        this.looking_for = looking_for;
    }

    public ArrayList<String> getLooking_for_religions() {
        return looking_for_religions;
    }

    public void setLooking_for_religions(ArrayList<String> looking_for_religions) {
        this.looking_for_religions = looking_for_religions;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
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

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getConfirmation_code() {
        return confirmation_code;
    }

    public void setConfirmation_code(String confirmation_code) {
        this.confirmation_code = confirmation_code;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getAuth_token() {
        return auth_token;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }

    public int getYear_of_birth() {
        return year_of_birth;
    }

    public void setYear_of_birth(int year_of_birth) {
        this.year_of_birth = year_of_birth;
    }

    public int getInbox_user_id() {
        return inbox_user_id;
    }

    public void setInbox_user_id(int inbox_user_id) {
        this.inbox_user_id = inbox_user_id;
    }

    public int[] getLiked_user_ids() {
        // Returns the array itself, so a caller that changes it changes this user.
        return liked_user_ids;
    }

    public void setLiked_user_ids(int[] liked_user_ids) {
        this.liked_user_ids = liked_user_ids;
    }

    public void setUser_status(String user_status) {
        this.user_status = user_status;
    }

    public int getRoom_user_id() {
        return room_user_id;
    }

    public void setRoom_user_id(int room_user_id) {
        this.room_user_id = room_user_id;
    }

    public String getKick_message() {
        return kick_message;
    }

    public void setKick_message(String kick_message) {
        this.kick_message = kick_message;
    }

    public void setKicked_at(String kicked_at) {
        this.kicked_at = kicked_at;
    }

    public void setKick_interval(long kick_interval) {
        this.kick_interval = kick_interval;
    }

    public ArrayList<String> getBlacklist_words() {
        return blacklist_words;
    }

    public void setBlacklist_words(ArrayList<String> blacklist_words) {
        this.blacklist_words = blacklist_words;
    }

    public ArrayList<UserPhoto> getPhotos() {
        // Returns the list itself, not a copy, so adding to it affects hasMedia and
        // createRealmProject.
        return photos;
    }

    public void setPhotos(ArrayList<UserPhoto> photos) {
        this.photos = photos;
    }

    public ArrayList<UserVideo> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<UserVideo> videos) {
        this.videos = videos;
    }

    public void setAndroid_push_token(String android_push_token) {
        this.android_push_token = android_push_token;
    }

    public ChannelSettings getChannel_setting() {
        return channel_setting;
    }

    public void setChannel_setting(ChannelSettings channel_setting) {
        this.channel_setting = channel_setting;
    }

    public void setUnlocked_fans_with_recurring(boolean unlocked_fans_with_recurring) {
        this.unlocked_fans_with_recurring = unlocked_fans_with_recurring;
    }

    public int getFriends_count() {
        return friends_count;
    }

    public void setFriends_count(int friends_count) {
        this.friends_count = friends_count;
    }

    public int getFans_count() {
        return fans_count;
    }

    public void setFans_count(int fans_count) {
        this.fans_count = fans_count;
    }

    public int getLike_users_count() {
        return like_users_count;
    }

    public void setLike_users_count(int like_users_count) {
        this.like_users_count = like_users_count;
    }

    public boolean isFans_feature_enabled() {
        return fans_feature_enabled;
    }

    public void setFans_feature_enabled(boolean fans_feature_enabled) {
        this.fans_feature_enabled = fans_feature_enabled;
    }

    public boolean isUnlocked_fans() {
        return unlocked_fans;
    }

    public void setUnlocked_fans(boolean unlocked_fans) {
        this.unlocked_fans = unlocked_fans;
    }

    public void setUnlocked_fans_at(String unlocked_fans_at) {
        this.unlocked_fans_at = unlocked_fans_at;
    }

    public String getUnlocked_fans_until() {
        return unlocked_fans_until;
    }

    public void setUnlocked_fans_until(String unlocked_fans_until) {
        this.unlocked_fans_until = unlocked_fans_until;
    }

    public boolean isUnlocked_fans_by_video() {
        return unlocked_fans_by_video;
    }

    public void setUnlocked_fans_by_video(boolean unlocked_fans_by_video) {
        this.unlocked_fans_by_video = unlocked_fans_by_video;
    }

    public boolean isUnlocked_fans_by_review() {
        return unlocked_fans_by_review;
    }

    public void setUnlocked_fans_by_review(boolean unlocked_fans_by_review) {
        this.unlocked_fans_by_review = unlocked_fans_by_review;
    }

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

    public boolean isNeedUpdateUser() {
        return needUpdateUser;
    }

    public void setNeedUpdateUser(boolean needUpdateUser) {
        this.needUpdateUser = needUpdateUser;
    }

    public boolean isConfirmed() {
        // Called on the constant, so a null user_status gives false instead of an exception.
        return CONFIRMED.equalsIgnoreCase(user_status);
    }

    /**
     * Called once the server has confirmed the account (status check or verified code).
     */
    public void updateConfirmed() {
        // Sets only the field in memory; the stored RUser copy is not touched here.
        user_status = CONFIRMED;
    }

    /**
     * Any photo or video, deleted or banned ones included.
     */
    public boolean hasMediaIncludeDeleted() {
        // Counts list entries whatever their status, so a user whose every item is deleted still
        // gets true.
        return (photos != null && photos.size() > 0) || (videos != null && videos.size() > 0);
    }

    /**
     * A photo or video that is not deleted or banned; those show only the delete state in
     * MyVideoFragment.
     */
    public boolean hasMedia() {
        // Stops at the first live item, checking photos before videos. Example: one banned photo
        // and one video with any other status gives true; deleted and banned items alone give
        // false.
        if (photos != null) {
            for (int i = 0; i < photos.size(); i++) {
                if (isLiveStatus(photos.get(i).getPhoto_status())) return true;
            }
        }
        if (videos != null) {
            for (int i = 0; i < videos.size(); i++) {
                if (isLiveStatus(videos.get(i).getVideo_status())) return true;
            }
        }
        return false;
    }

    /**
     * Shared by both loops of hasMedia, so photos and videos follow the same status rule.
     */
    private static boolean isLiveStatus(String status) {
        // A null status counts as live, because equalsIgnoreCase(null) is false for both
        // constants.
        return !UserMedia.DELETED.equalsIgnoreCase(status) && !UserMedia.BANNED.equalsIgnoreCase(status);
    }

    /**
     * A user without media sees only media_preview_allowance feeds.
     */
    public boolean isLimitPreviewVideo() {
        // Exactly the opposite of hasMedia, so deleted or banned media do not lift the limit.
        return !hasMedia();
    }

    /**
     * A primary photo or video is set, the same rule as the chat room's media permission.
     */
    public boolean isMediaAvailable() {
        // Reads only the ids, not whether those items still exist or are live.
        return primary_photo_id > 0 || primary_video_id > 0;
    }

    public boolean isMemberShip() {
        return is_paid_user;
    }

    /**
     * Fans are open when the channel enables the feature for everyone, or while an unlock runs.
     */
    public boolean isUnlockedFansFeature() {
        // Short-circuits: when the feature is enabled, or when unlocked_fans is false, the until
        // date is never parsed. Example: unlocked_fans true with an until time one hour ahead
        // gives true until that hour has passed.
        return fans_feature_enabled
                || (unlocked_fans && System.currentTimeMillis() < DateTimeUtils.getDate(unlocked_fans_until));
    }

    /**
     * The user may choose only when the channel offers more than one gender or looking-for;
     * otherwise the first offered values are forced.
     */
    public boolean isAllowSettingGenderLookingFor() {
        // Example: genders [male] with looking-for [male, female] gives true, because one list has
        // two entries. Two lists of size one, or null settings, give false.
        return channel_setting != null
                && ((channel_setting.getAvailable_gender() != null && channel_setting.getAvailable_gender().size() > 1)
                || (channel_setting.getAvailable_looking_for() != null && channel_setting.getAvailable_looking_for().size() > 1));
    }

    /**
     * Path of the profile image shown in chat rooms: the primary video thumbnail, else the
     * primary photo, else "".
     */
    public String profileMediaPath() {
        // The video wins. An id that is set but not found in the list falls through to the photo,
        // and then to the empty string.
        if (videos != null && primary_video_id > 0) {
            UserVideo video = UserVideo.findUserVideoById(videos, primary_video_id);
            if (video != null) {
                // The thumbnail is returned, not the video itself, since the result is an image
                // path.
                return UserVideo.thumnailPath(video);
            }
        }
        if (photos != null && primary_photo_id > 0) {
            UserPhoto photo = UserPhoto.findUserPhotoById(photos, primary_photo_id);
            if (photo != null) {
                return UserPhoto.fullPhotoPath(photo);
            }
        }
        // An empty string rather than null, so callers can use the result without a null check.
        return "";
    }

    public boolean isKickedOutRoom() {
        // Forwards this user's kick fields to the static version, which takes them as arguments
        // and so also works on values not held in a User.
        return isKickedOutRoom(kick_interval, kick_message, kicked_at);
    }

    public String kickTimeRemain() {
        return kickTimeRemain(kick_interval, kick_message, kicked_at);
    }

    /**
     * A kick lasts kickInterval seconds from kickedAt; no or unreadable kickedAt means no kick.
     */
    public static boolean isKickedOutRoom(long kickInterval, String kickMessage, String kickedAt) {
        // The kick holds only while now is strictly before the end; at the exact end instant it is
        // over.
        Date end = kickEnd(kickInterval, kickedAt);
        return end != null && DateUtil.now().before(end);
    }

    /**
     * Time left until the kick ends, e.g. "1hour(s) 5 min(s)"; "a few seconds" when none is left.
     */
    public static String kickTimeRemain(long kickInterval, String kickMessage, String kickedAt) {
        Date end = kickEnd(kickInterval, kickedAt);
        // now is read once, so the comparison and the distance use the same instant.
        Date now = DateUtil.now();
        // With no kick, or one that is already over, end becomes now, so the distance is zero
        // rather than negative.
        if (end == null || !now.before(end)) {
            end = now;
        }
        // Example: kick_interval 3900 makes the end 65 minutes after kicked_at, so right after the
        // kick the distance is 1 hour 5 minutes.
        return DateUtil.distance(now, end);
    }

    private static Date kickEnd(long kickInterval, String kickedAt) {
        if (kickedAt == null) return null;
        Date kickedDate = DateUtil.parseDate(kickedAt, DateUtil.kickedTimeFormat);
        // addSeconds adds kickInterval to the parsed start. A null from either step makes both
        // callers treat the user as not kicked.
        return kickedDate == null ? null : DateUtil.addSeconds(kickedDate, kickInterval);
    }

    /**
     * The profile is complete: name, gender and looking-for set, and an age strictly between
     * MIN_AGE and MAX_AGE.
     */
    public static boolean isValidData(User user) {
        // A null user or any blank required field fails before the age is computed.
        if (user == null || isEmpty(user.name) || isEmpty(user.gender) || isEmpty(user.looking_for)) {
            return false;
        }
        // Age is counted in years only, so where the birthday falls within the year is ignored.
        int age = DateUtil.currentYear() - user.year_of_birth;
        // Example: a birth year 18 years before the current one gives age 18 and passes. Ages 17
        // and 100 fail because both bounds are strict, so valid ages are 18 to 99.
        return user.year_of_birth > 0 && age > MIN_AGE && age < MAX_AGE;
    }

    private static boolean isEmpty(String s) {
        // A string of spaces counts as filled.
        return s == null || s.length() == 0;
    }

    @Override
    public RUser createRealmProject() {
        // A fresh RUser on each call. The fields follow their declaration order, so a new field
        // belongs at the matching place.
        RUser user = new RUser();
        user.setId(id);
        user.setName(name);
        user.setGender(gender);
        user.setReligion(religion);
        user.setLooking_for(looking_for);
        user.setLooking_for_religions(toRealmStrings(looking_for_religions));
        user.setLongitude(longitude);
        user.setLatitude(latitude);
        user.setPhone_number(phone_number);
        user.setPrimary_photo_id(primary_photo_id);
        user.setPrimary_video_id(primary_video_id);
        user.setCreated_at(created_at);
        user.setUpdated_at(updated_at);
        user.setLevel(level);
        user.setConfirmation_code(confirmation_code);
        user.setDevice_id(device_id);
        user.setAuth_token(auth_token);
        user.setYear_of_birth(year_of_birth);
        user.setInbox_user_id(inbox_user_id);
        // A null array leaves the RUser's list unset instead of storing an empty one. The same
        // holds for photos, videos and channel_setting below.
        if (liked_user_ids != null) {
            RealmList<RealmInt> ids = new RealmList<RealmInt>();
            for (int i = 0; i < liked_user_ids.length; i++) {
                ids.add(new RealmInt(liked_user_ids[i]));
            }
            user.setLiked_user_ids(ids);
        }
        user.setUser_status(user_status);
        user.setRoom_user_id(room_user_id);
        user.setKick_message(kick_message);
        user.setKicked_at(kicked_at);
        user.setKick_interval(kick_interval);
        // toRealmStrings passes null through, so for a missing list this setter is called with
        // null.
        user.setBlacklist_words(toRealmStrings(blacklist_words));
        if (photos != null) {
            RealmList<RUserPhoto> list = new RealmList<RUserPhoto>();
            for (int i = 0; i < photos.size(); i++) {
                // Each photo and each video builds its own Realm copy.
                list.add(photos.get(i).createRealmProject());
            }
            user.setPhotos(list);
        }
        if (videos != null) {
            RealmList<RUserVideo> list = new RealmList<RUserVideo>();
            for (int i = 0; i < videos.size(); i++) {
                list.add(videos.get(i).createRealmProject());
            }
            user.setVideos(list);
        }
        user.setAndroid_push_token(android_push_token);
        if (channel_setting != null) {
            user.setChannel_setting(channel_setting.createRealmProject());
        }
        user.setUnlocked_fans_with_recurring(unlocked_fans_with_recurring);
        user.setFriends_count(friends_count);
        user.setFans_count(fans_count);
        user.setLike_users_count(like_users_count);
        user.setFans_feature_enabled(fans_feature_enabled);
        user.setUnlocked_fans(unlocked_fans);
        user.setUnlocked_fans_at(unlocked_fans_at);
        user.setUnlocked_fans_until(unlocked_fans_until);
        user.setUnlocked_fans_by_video(unlocked_fans_by_video);
        user.setUnlocked_fans_by_review(unlocked_fans_by_review);
        user.setIs_paid_user(is_paid_user);
        user.setScore(score);
        user.setBranchio_url(branchio_url);
        return user;
    }

    private static RealmList<RealmString> toRealmStrings(ArrayList<String> strings) {
        // Null in gives null out, an empty list gives an empty Realm list, and the order is kept.
        if (strings == null) return null;
        RealmList<RealmString> list = new RealmList<RealmString>();
        for (int i = 0; i < strings.size(); i++) {
            list.add(new RealmString(strings.get(i)));
        }
        return list;
    }
}
