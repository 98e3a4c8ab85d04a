/*
 * Collects analytics user traits into one flat JSON object, either key by key through chained
 * addUserProperty calls or all at once from a User through createAmplitudeUserProperties. Every
 * add overload writes into the same JSONObject and returns this, so calls chain. A JSONException
 * is printed and swallowed, which leaves that key out while the rest of the chain goes on.
 */
package com.mingle.justsayhi.models;

import android.content.Context;

import com.mingle.global.utils.DateUtil;
import com.mingle.global.utils.LocationUtil;
import com.mingle.justsayhi.utils.DateTimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AmplitudeUserProperties {
	public static final String GENDER = "Gender";
	public static final String PAID_USER = "Paid_user";
	public static final String ORIENTATION = "Orientation";
	public static final String LOCATION_ENABLE = "Location_enable";
	public static final String AGE = "Age";
	public static final String SCORE = "Score";
	public static final String LIFETIME_MATCHES = "Lifetime_matches";
	public static final String LIFETIME_LIKES_GIVEN = "Lifetime_likes_given";
	public static final String LIFETIME_LIKES_RECEIVED = "Lifetime_likes_received";
	public static final String PROFILE_VIDEO = "Profile_video";
	public static final String PROFILE_PHOTO = "Profile_photo";
	public static final String FIRST_TIME_ON_APP = "first_time_on_app";
	public static final String PROFILE_MEDIA = "Profile_media";
	public static final String DAYS_ON_APP = "Days_on_app";

	/**
	 * The four values the factory below may store under ORIENTATION.
	 */
	public static final String GAY = "gay";
	public static final String LES = "les";
	public static final String BOTH = "both";
	public static final String STRAIGHT = "straight";
	
	/**
	 * The factory below does not set these keys; a caller adds them itself with addUserProperty.
	 */
	public static final String PAYMENT_AMOUNT = "payment_amount";
	public static final String DURATION = "duration";
	public static final String CHATROOM_NAME = "chatroom_name";

	/**
	 * The one map that every add call writes into; adding an existing key again replaces its
	 * earlier value, because JSONObject.put overwrites.
	 */
	private JSONObject userProperties = new JSONObject();

	/**
	 * With a null value, JSONObject.put removes the key instead of storing null.
	 */
	public AmplitudeUserProperties addUserProperty(String key, String value) {
		try {
			userProperties.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	public AmplitudeUserProperties addUserProperty(String key, boolean value) {
		try {
			userProperties.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	public AmplitudeUserProperties addUserProperty(String key, int value) {
		try {
			userProperties.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
	
	/**
	 * The float is widened to double by JSONObject.put; NaN or an infinite value makes put throw
	 * JSONException, which is caught here, so the key is simply not added.
	 */
	public AmplitudeUserProperties addUserProperty(String key, float value) {
		try {
			userProperties.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * Returns the live object, not a copy, so later add calls change what a caller already holds.
	 */
	public JSONObject getUserProperties() {
		return userProperties;
	}

	/**
	 * Replaces the map wholesale, and later add calls write into the supplied object; after
	 * setting null, the next add throws NullPointerException, which the catch does not handle.
	 */
	public void setUserProperties(JSONObject userProperties) {
		this.userProperties = userProperties;
	}
	
	/**
	 * Age is the current year minus the birth year, ignoring whether the birthday has passed; a
	 * birth year 25 below the current year gives Age 25.
	 */
	public static AmplitudeUserProperties createAmplitudeUserProperties(Context context, User user) {
		int age = DateUtil.currentYear() - user.getYear_of_birth();
		int day_on_app = DateTimeUtils.getDayOnApp(user.getCreated_at());
		
		// Checked in order and case-insensitively: male seeking male gives gay, female seeking
		// female gives les, then looking_for "both" gives both, and anything else, null included,
		// gives straight. So a female with looking_for "both" gets both, but the same-sex checks
		// win first.
		String orientation;
		if (User.MALE.equalsIgnoreCase(user.getGender()) && User.MALE.equalsIgnoreCase(user.getLooking_for())) {
			orientation = AmplitudeUserProperties.GAY;
		} 
		else if (User.FEMALE.equalsIgnoreCase(user.getGender()) && User.FEMALE.equalsIgnoreCase(user.getLooking_for())) {
			orientation = AmplitudeUserProperties.LES;
		} 
		else if (User.BOTH.equalsIgnoreCase(user.getLooking_for())) {
			orientation = AmplitudeUserProperties.BOTH;
		}
		else {
			orientation = AmplitudeUserProperties.STRAIGHT;
		}
		
		// Profile_media adds the photo and video counts, with a null list counting as zero, so 3
		// photos and null videos gives 3. Profile_video and Profile_photo are true only for a
		// primary id above zero. FIRST_TIME_ON_APP is not set here.
		AmplitudeUserProperties userProperty = new AmplitudeUserProperties()
		.addUserProperty(AmplitudeUserProperties.GENDER, user.getGender())
		.addUserProperty(AmplitudeUserProperties.ORIENTATION, orientation)
		.addUserProperty(AmplitudeUserProperties.LOCATION_ENABLE, LocationUtil.isLocationEnabled(context))
		.addUserProperty(AmplitudeUserProperties.AGE, age)
		.addUserProperty(AmplitudeUserProperties.PAID_USER, user.is_paid_user())
		.addUserProperty(AmplitudeUserProperties.SCORE, user.getScore())
		.addUserProperty(AmplitudeUserProperties.LIFETIME_MATCHES, user.getFriends_count())
		.addUserProperty(AmplitudeUserProperties.LIFETIME_LIKES_GIVEN, user.getLike_users_count())
		.addUserProperty(AmplitudeUserProperties.LIFETIME_LIKES_RECEIVED, user.getFans_count())
		.addUserProperty(AmplitudeUserProperties.PROFILE_MEDIA, ((user.getPhotos() != null) ? user.getPhotos().size() : 0) + ((user.getVideos() != null) ? user.getVideos().size() : 0))
		.addUserProperty(AmplitudeUserProperties.PROFILE_VIDEO, (user.getPrimary_video_id() > 0))
		.addUserProperty(AmplitudeUserProperties.PROFILE_PHOTO, (user.getPrimary_photo_id() > 0))
		.addUserProperty(AmplitudeUserProperties.DAYS_ON_APP, day_on_app);
		return userProperty;
	}
	
}
