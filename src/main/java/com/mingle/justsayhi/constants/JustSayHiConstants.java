/*
 * Holds the app's fixed values: a distance cap with its mile-to-meter factor, string keys for
 * stored preferences and properties, a list of religion labels, a help-wizard item count, a media
 * base URL and two page-count thresholds. The class has no state of its own. Every member is
 * public static final, and all except the array are compile-time constants, so Java copies their
 * values into each class that reads them; after changing one, rebuild every caller.
 */
package com.mingle.justsayhi.constants;

public class JustSayHiConstants {
    /**
     * Worked value: 50 miles × 1609.34 gives 80467 meters when the two constants are multiplied.
     */
    public static final int MAX_DISTANCE_IN_MILE = 50;
    public static final double MILE_TO_METERS = 1609.34;
    /**
     * These two keys have no package prefix, unlike the PREFERENCE_ keys below. Lookups match the
     * exact text, so keep each string as it is.
     */
    public static final String USER_INBOX_ID = "USER_INBOX_ID";
    public static final String PROFILE_ID = "PROFILE_ID";
    /**
     * Some keys end in a lowercase suffix and others repeat the constant's name in capitals. Each
     * is matched as an exact string, so changing one means values saved under the old text are not
     * found under the new one.
     */
    public static final String PREFERENCE_LANGUAGE_CODE = "com.mingle.justsayhi.PREFERENCE_LANGUAGE_CODE";
    public static final String PREFERENCE_LOCATION_NAME = "com.mingle.justsayhi.location_name";
    public static final String PREFERENCE_COUNTRY_NAME = "com.mingle.justsayhi.country_name";
    public static final String PREFERENCE_COUNTRY_CODE = "com.mingle.justsayhi.country_code";
    public static final String PREFERENCE_AUTH_TOKEN = "com.mingle.justsayhi.auth_token";
    public static final String PREFERENCE_DEVICE_ID = "com.mingle.justsayhi.device_id";
    public static final String PREFERENCE_FIRST_INSTALL = "com.mingle.justsayhi.PREFERENCE_FIRST_INSTALL";
    public static final String PREFERENCE_COUNT_VIDEO_VIEWED = "com.mingle.justsayhi.PREFERENCE_COUNT_VIDEO_VIEWED";
    public static final String PREFERENCE_VENDOR_SHOW = "com.mingle.justsayhi.PREFERENCE_VENDOR_SHOW";

    /**
     * Plain property names with no package prefix. They are separate from the PREFERENCE_ keys
     * above.
     */
    public static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String GCM_TAG = "[JustSayHi] [GCM]";
    /**
     * The final modifier fixes only the array reference; its elements can still be assigned. The
     * last entry is the catch-all label, and the entries are read by position, so inserting or
     * reordering labels changes which label each index refers to.
     */
    public static final String[] RELIGION = new String[]{
        "African Traditional & Diasporic",
        "Agnostic",
        "Atheist",
        "Buddhist",
        "Bábí",
        "Catholic",
        "Cao Dai",
        "Christian",
        "Chinese traditional religion",
        "Hindu",
        "Jain",
        "Jew",
        "Juche",
        "Muslim",
        "Neo-Paganism",
        "Nonreligious",
        "Primal-indigenous",
        "Rastafarian",
        "Scientologist",
        "Secular",
        "Sikh",
        "Shinto",
        "Spritist",
        "Taoist",
        "Tenrikyo",
        "Unitarian-Universalism",
        "Zoroastrians",
        "Any Religion / Not Stated"

    };

    /**
     * The help wizard's item count.
     */
    public static final int WIZARD_HELP_NUM_OF_ITEM = 4;

    public static final String PREFERENCE_NUM_FEED_SWIPED = "com.mingle.justsayhi.PREFERENCE_NUM_FEED_SWIPED";
    public static final String PREFERENCE_IS_SHOWED_WIZARD = "com.mingle.justsayhi.PREFERENCE_IS_SHOWED_WIZARD";

    public static final String PREFERENCE_IS_SHOW_LIKE_HELP = "com.mingle.justsayhi.PREFERENCE_IS_SHOW_LIKE_HELP";
    public static final String PREFERENCE_IS_SHOW_CHATROOM_HELP = "com.mingle.justsayhi.PREFERENCE_IS_SHOW_CHATROOM_HELP";
    public static final String PREFERENCE_IS_SHOW_FANS_AND_FRIENDS_HELP = "com.mingle.justsayhi.PREFERENCE_IS_SHOW_FANS_AND_FRIENDS_HELP";

    public static final String PREFERENCE_JUMPED_MIDDLE_MENU_ICON = "com.mingle.justsayhi.PREFERENCE_JUMPED_MIDDLE_MENU_ICON";
    public static final String PREFERENCE_SHOWED_NO_MORE_PEOPLE_AROUND = "com.mingle.justsayhi.PREFERENCE_SHOWED_NO_MORE_PEOPLE_AROUND";
    public static final String PREFERENCE_SHOWED_LEFT_ARROW_MUTI_MEDIA = "com.mingle.justsayhi.PREFERENCE_SHOWED_LEFT_ARROW_MUTI_MEDIA";
    public static final String PREFERENCE_SHOWED_FORCED_OPEN_MIDDLE_MENU = "com.mingle.justsayhi.PREFERENCE_SHOWED_FORCED_OPEN_MIDDLE_MENU";

    /**
     * The base address for media, ending in a slash so relative paths can be appended directly.
     */
    public static final String OUR_NETWORK_URL = "http://media-cdn.example/";
    /**
     * Two separate page-count thresholds, 10 and 12. They are independent of each other.
     */
    public static final int NUM_PAGE_FORCE_OPEN_MIDDLE_MENU = 10;
    public static final int NUM_PAGE_SHOW_ASK_FOR_PHOTO = 12;

}
