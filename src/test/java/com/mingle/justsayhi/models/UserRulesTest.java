/*
 * Checks the rules of User that the app relies on, using users parsed from JSON with the same Gson
 * naming policy the app uses. Some of them are first passed through stored, which converts them to
 * their Realm copy and back. The tests cover field mapping, confirmation, kick timing, media
 * counting, profile validity and the fans unlock. They also check the JSON names of three response
 * classes. Under LOWER_CASE_WITH_UNDERSCORES, a camelCase field such as abcDef reads the key
 * abc_def, and names that already contain underscores stay as they are.
 */
package com.mingle.justsayhi.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mingle.global.utils.DateUtil;
import com.mingle.justsayhi.models.realm.RUser;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/**
 * The rules of User that the screens rest on, on users read from a server answer the way
 * ReTroFitConnector's Gson reads them, and kept through their Realm copy.
 */
public class UserRulesTest {
    // Same naming policy as ReTroFitConnector.initialize.
    private final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    private User parse(String json) {
        return gson.fromJson(json, User.class);
    }

    /**
     * Every assertion made on the result proves the value survived both conversions, User to RUser
     * and RUser back to User.
     */
    private User stored(User user) {
        RUser rUser = user.createRealmProject();
        return RUser.createNormalObject(rUser);
    }

    /**
     * The string uses the app's kickedTimeFormat in the JVM's default time zone. For example, 10
     * minutes gives the current time minus 600000 ms. The long literal keeps the product from
     * overflowing int past 35791 minutes.
     */
    private static String minutesAgo(int minutes) {
        return new SimpleDateFormat(DateUtil.kickedTimeFormat)
                .format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    @Test
    public void serverAnswerKeepsItsFieldsThroughTheStoredCopy() {
        User user = stored(parse("{\"id\":7,\"auth_token\":\"tok\",\"device_id\":\"dev\",\"inbox_user_id\":70,"
                + "\"liked_user_ids\":[3,5],\"is_paid_user\":true,\"year_of_birth\":1990,"
                + "\"channel_setting\":{\"available_gender\":[\"male\",\"female\"],\"media_preview_allowance\":4},"
                + "\"photos\":[{\"id\":9,\"user_id\":7,\"name\":\"a.jpg\",\"photo_status\":\"approved\"}],"
                + "\"primary_photo_id\":9}"));

        assertEquals(7, user.getId());
        assertEquals("tok", user.getAuth_token());
        assertEquals(70, user.getInbox_user_id());
        assertEquals(5, user.getLiked_user_ids()[1]);
        // is_paid_user true must make the user a member.
        assertTrue(user.isMemberShip());
        assertEquals(4, user.getChannel_setting().getMedia_preview_allowance());
        // With both genders in available_gender, the looking-for gender setting must be open.
        assertTrue(user.isAllowSettingGenderLookingFor());
        // The path is built from the user id and the primary photo's name, so id 7 and a.jpg give
        // /user_7/a.jpg.
        assertEquals("/user_7/a.jpg", user.profileMediaPath());
        user.setNeedUpdateUser(true);
        // needUpdateUser is local state only: once set, no key containing "need" may appear in the
        // serialized user.
        assertFalse(gson.toJson(user).contains("need"));
    }

    @Test
    public void confirmationFollowsTheServerAndUpdateConfirmedAndIsStored() {
        User user = parse("{\"id\":1,\"user_status\":\"unconfirmed\"}");
        assertFalse(user.isConfirmed());
        // updateConfirmed changes the status locally without a server answer, and the Realm copy
        // must keep that change.
        user.updateConfirmed();
        assertTrue(stored(user).isConfirmed());
        assertTrue(parse("{\"user_status\":\"confirmed\"}").isConfirmed());
    }

    @Test
    public void kickLastsItsIntervalFromKickedAt() {
        // An interval of 3600 s from a kick 10 minutes ago leaves 50 minutes. 49 is also accepted,
        // because the clock can cross a minute boundary between building the string and reading
        // it.
        User kicked = parse("{\"kick_interval\":3600,\"kicked_at\":\"" + minutesAgo(10) + "\"}");
        assertTrue(kicked.isKickedOutRoom());
        String remain = kicked.kickTimeRemain();
        assertTrue(remain, remain.equals("49 min(s)") || remain.equals("50 min(s)"));

        // 300 s is 5 minutes, so a kick 10 minutes ago has run out, and the remaining time reads
        // "a few seconds".
        assertFalse(User.isKickedOutRoom(300, "", minutesAgo(10)));
        assertEquals("a few seconds", User.kickTimeRemain(300, "", minutesAgo(10)));
        // A missing or unparseable kicked_at never counts as a kick, while a kicked_at in the
        // future always does.
        assertFalse(User.isKickedOutRoom(3600, "", null));
        assertFalse(User.isKickedOutRoom(3600, "", "yesterday"));
        assertTrue(User.isKickedOutRoom(3600, "", "2099-01-01T00:00:00Z"));
    }

    @Test
    public void deletedOrBannedMediaDoNotCountAsMedia() {
        User user = parse("{\"photos\":[{\"id\":1,\"photo_status\":\"deleted\"}],"
                + "\"videos\":[{\"id\":2,\"video_status\":\"banned\"}]}");
        // A deleted photo and a banned video count only for hasMediaIncludeDeleted. With no usable
        // video, previews are limited and no media is available.
        assertTrue(user.hasMediaIncludeDeleted());
        assertFalse(user.hasMedia());
        assertTrue(user.isLimitPreviewVideo());
        assertFalse(user.isMediaAvailable());

        // An unapproved video and a photo without a status both count as media.
        User withVideo = stored(parse("{\"videos\":[{\"id\":2,\"user_id\":4,\"name\":\"v.mp4\",\"video_status\":\"unapproved\"}],"
                + "\"photos\":[{\"id\":1,\"user_id\":4,\"name\":\"p.jpg\"}],\"primary_video_id\":2,\"primary_photo_id\":1}"));
        assertTrue(withVideo.hasMedia());
        assertFalse(withVideo.isLimitPreviewVideo());
        assertTrue(withVideo.isMediaAvailable());
        // When both primary ids are set, the path follows the video, and its name v.mp4 becomes
        // v.jpg.
        assertEquals("/user_4/v.jpg", withVideo.profileMediaPath());
        // A user with no media gives an empty path, not null.
        assertEquals("", new User().profileMediaPath());
    }

    @Test
    public void validDataNeedsNameGenderLookingForAndAnAgeStrictlyInRange() {
        // An age of 30 is valid. Ages equal to MIN_AGE or MAX_AGE fail, so both bounds are
        // exclusive. A year of 0, a missing gender or a null user also fail.
        int year = DateUtil.currentYear();
        String profile = "{\"name\":\"Ann\",\"gender\":\"female\",\"looking_for\":\"male\",\"year_of_birth\":";
        assertTrue(User.isValidData(parse(profile + (year - 30) + "}")));
        assertFalse(User.isValidData(parse(profile + (year - User.MIN_AGE) + "}")));
        assertFalse(User.isValidData(parse(profile + (year - User.MAX_AGE) + "}")));
        assertFalse(User.isValidData(parse(profile + "0}")));
        assertFalse(User.isValidData(parse("{\"name\":\"Ann\",\"looking_for\":\"male\",\"year_of_birth\":1990}")));
        assertFalse(User.isValidData(null));
    }

    @Test
    public void fansAreOpenWhenEnabledOrWhileTheUnlockRuns() {
        // The fans feature is open when enabled outright, or when unlocked with an
        // unlocked_fans_until still in the future. An unlock that has expired or is false does not
        // open it.
        assertTrue(parse("{\"fans_feature_enabled\":true}").isUnlockedFansFeature());
        assertTrue(parse("{\"unlocked_fans\":true,\"unlocked_fans_until\":\"2099-01-01T00:00:00Z\"}").isUnlockedFansFeature());
        assertFalse(parse("{\"unlocked_fans\":true,\"unlocked_fans_until\":\"2001-01-01T00:00:00Z\"}").isUnlockedFansFeature());
        assertFalse(parse("{\"unlocked_fans\":false}").isUnlockedFansFeature());
    }

    @Test
    public void answersOfTheCallsReadTheirJsonNames() {
        // These classes are parsed without the User type, so each field's JSON name is checked
        // directly.
        assertTrue(gson.fromJson("{\"confirmed\":true}", ConfirmResponse.class).getConfirmed());
        VoteReponse vote = gson.fromJson("{\"matched\":true,\"inbox_user_id\":12}", VoteReponse.class);
        assertTrue(vote.isMatched());
        assertEquals(12, vote.getInbox_user_id());
        FeedCount count = gson.fromJson("{\"like_users_count\":1,\"fans_count\":2,\"friends_count\":3}", FeedCount.class);
        assertEquals(1, count.getLike_users_count());
        assertEquals(2, count.getFans_count());
        assertEquals(3, count.getFriends_count());
    }
}
