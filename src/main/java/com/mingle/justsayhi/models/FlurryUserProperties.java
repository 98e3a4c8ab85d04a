/*
 * Collects analytics properties for a user as a map from property name to string value. The
 * addUserProperty overloads convert booleans, ints and floats with String.valueOf and return this,
 * so calls can be chained. Putting the same name twice keeps the last value. The static factory
 * derives the properties from a User: age, days on the app, an orientation label, a count of
 * profile media and whether a primary photo and video are set. It also records the device's
 * location-enabled state, which is the only thing it reads from the Context.
 */
package com.mingle.justsayhi.models;

import android.content.Context;

import com.mingle.global.utils.DateUtil;
import com.mingle.global.utils.LocationUtil;
import com.mingle.justsayhi.utils.DateTimeUtils;

import java.util.HashMap;
import java.util.Map;

public class FlurryUserProperties {

    /**
     * Property names used as map keys. GAY, LES, BOTH and STRAIGHT are the possible ORIENTATION
     * values, not keys.
     */
    public static final String FIRST_TIME_ON_APP = "first_time_on_app";
    public static final String PAID_USER = "Paid_user";
    public static final String SCORE = "Score";
    public static final String LIFETIME_MATCHES = "Lifetime_matches";
    public static final String LIFETIME_LIKES_GIVEN = "Lifetime_likes_given";
    public static final String LIFETIME_LIKES_RECEIVED = "Lifetime_likes_received";
    public static final String AGE = "Age";
    public static final String GENDER = "Gender";
    public static final String LOCATION_ENABLE = "Location_enable";
    public static final String ORIENTATION = "Orientation";
    public static final String GAY = "gay";
    public static final String LES = "les";
    public static final String BOTH = "both";
    public static final String STRAIGHT = "straight";
    public static final String PROFILE_MEDIA = "Profile_media";
    public static final String PROFILE_PHOTO = "Profile_photo";
    public static final String PROFILE_VIDEO = "Profile_video";
    public static final String DAYS_ON_APP = "Days_on_app";


    /**Property for event
     */
    public static final String CHATROOM_NAME = "chatroom_name";
    /**
     * Event property names. Nothing in this class reads them.
     */
    public static final String DURATION = "duration";
    public static final String PAYMENT_AMOUNT = "payment_amount";



    /**
     * Package-private and replaced as a whole by setUserProperties. Every add call writes into
     * whichever map is current at that moment.
     */
    Map<String, String> userProperties;

    public FlurryUserProperties() {
        userProperties = new HashMap<>();
    }


    public FlurryUserProperties addUserProperty(String propertyName, String propertyValue) {
        userProperties.put(propertyName, propertyValue);
        return this;

    }

    public FlurryUserProperties addUserProperty(String propertyName, boolean propertyValue) {
        // Booleans are stored as "true" or "false".
        userProperties.put(propertyName, String.valueOf(propertyValue));
        return this;
    }

    public FlurryUserProperties addUserProperty(String propertyName, int propertyValue) {
        userProperties.put(propertyName, String.valueOf(propertyValue));
        return this;
    }

    /**
     * Uses Float's string form, so 2.5f is stored as "2.5".
     */
    public FlurryUserProperties addUserProperty(String propertyName, float propertyValue) {
        userProperties.put(propertyName, String.valueOf(propertyValue));
        return this;
    }


    /**
     * Returns the map itself, not a copy, so changes made through it show up in this object.
     */
    public Map<String, String> getUserProperties() {
        return userProperties;
    }

    public void setUserProperties(Map<String, String> userProperties) {
        this.userProperties = userProperties;
    }


    public static FlurryUserProperties createAmplitudeUserProperties(Context context, User user) {

        // Age is computed from years alone: the birth year is subtracted from the current year,
        // without looking at month or day.
        int age = DateUtil.currentYear() - user.getYear_of_birth();
        int daysOnApp = DateTimeUtils.getDayOnApp(user.getCreated_at());


        // The branches are tried in order and the first match wins. Male seeking male gives gay,
        // female seeking female gives les, and any gender seeking both gives both. Everything else
        // gives straight, including a null gender or looking_for, because equalsIgnoreCase is
        // called on the constants and so does not throw on null. Example: gender female with
        // looking_for both skips the first two branches and yields both.
        String orientation;
        if (User.MALE.equalsIgnoreCase(user.getGender()) && User.MALE.equalsIgnoreCase(user.getLooking_for())) {
            orientation = FlurryUserProperties.GAY;
        } else if (User.FEMALE.equalsIgnoreCase(user.getGender()) && User.FEMALE.equalsIgnoreCase(user.getLooking_for())) {
            orientation = FlurryUserProperties.LES;
        } else if (User.BOTH.equalsIgnoreCase(user.getLooking_for())) {
            orientation = FlurryUserProperties.BOTH;
        } else {
            orientation = FlurryUserProperties.STRAIGHT;
        }


        /**
         * count total profile media
         */
        int profileMediaQuantity = 0;
        // A null list counts as zero, so 3 photos and a null video list give 3.
        if (user.getPhotos() != null) {
            profileMediaQuantity += user.getPhotos().size();
        }

        if (user.getVideos() != null) {
            profileMediaQuantity += user.getVideos().size();
        }


        // PROFILE_VIDEO and PROFILE_PHOTO are true only when the primary id is positive, so the
        // default 0 reads as false.
        FlurryUserProperties amplitudeUserProperties = new FlurryUserProperties()
                .addUserProperty(GENDER, user.getGender())
                .addUserProperty(ORIENTATION, orientation)
                .addUserProperty(LOCATION_ENABLE, LocationUtil.isLocationEnabled(context))
                .addUserProperty(AGE, age)
                .addUserProperty(PAID_USER, user.is_paid_user())
                .addUserProperty(SCORE, user.getScore())
                .addUserProperty(LIFETIME_MATCHES, user.getFriends_count())
                .addUserProperty(LIFETIME_LIKES_GIVEN, user.getLike_users_count())
                .addUserProperty(LIFETIME_LIKES_RECEIVED, user.getFans_count())
                .addUserProperty(PROFILE_MEDIA, profileMediaQuantity)
                .addUserProperty(PROFILE_VIDEO, user.getPrimary_video_id() > 0)
                .addUserProperty(PROFILE_PHOTO, user.getPrimary_photo_id() > 0)
                .addUserProperty(DAYS_ON_APP, daysOnApp);
        return amplitudeUserProperties;
    }


}
