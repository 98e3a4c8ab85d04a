/*
 * Sets up several analytics services (Amplitude, Chartbeat, MobileAppTracker, Upsight, Flurry) and
 * sends events to them. The init methods create the shared SDK state that the senders later reach
 * through static entry points such as Amplitude.getInstance(), MobileAppTracker.getInstance() and
 * FlurryAgent. Most senders read the app's stored user and report to Amplitude, Flurry or
 * MobileAppTracker only when that user's channel settings enable the service, so with no user or
 * no settings nothing goes to those services. Upsight custom events are recorded without that
 * check. Most Amplitude senders also forward the same event to Flurry, which applies its own flag.
 */
package com.mingle.justsayhi.utils;

import android.app.Application;
import android.content.Context;

import com.amplitude.api.Amplitude;
import com.chartbeat.androidsdk.Tracker;
import com.flurry.android.FlurryAgent;
import com.mingle.global.utils.DateUtil;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.models.AmplitudeUserProperties;
import com.mingle.justsayhi.models.FlurryUserProperties;
import com.mingle.justsayhi.models.User;
import com.mobileapptracker.MATGender;
import com.mobileapptracker.MobileAppTracker;
import com.upsight.android.Upsight;
import com.upsight.android.UpsightContext;
import com.upsight.android.analytics.event.UpsightCustomEvent;
import com.upsight.android.analytics.provider.UpsightUserAttributes;
import com.upsight.android.logger.UpsightLogger;

import java.util.EnumSet;

public class EventsTrackingUtil {

    /**
     * Initializes the shared Amplitude instance that every Amplitude sender below logs through,
     * and enables foreground tracking on the given application.
     */
    public static void initAmplitude(Context context, String apiKey, Application mainApplication) {
        Amplitude.getInstance().initialize(context, apiKey).enableForegroundTracking(mainApplication);
    }

    /**
     * Starts Chartbeat tracking for the account id and domain; no other method here uses Chartbeat
     * afterwards.
     */
    public static void initChartBeat(String appId, String domain, Context context) {
        Tracker.startTrackerWithAccountId(appId, domain, context);
    }

    /**
     * The MAT senders below fetch this tracker back with MobileAppTracker.getInstance() and skip
     * their MAT work while it is null, so MAT events go out only after this has run.
     */
    public static MobileAppTracker initMAT(Context context, String advertiserId, String conversionKey) {
        // mat instance
        MobileAppTracker mobileAppTracker = MobileAppTracker.init(context, advertiserId, conversionKey);
        return mobileAppTracker;
    }

    public static void initUpsight(Context mainApplication) {
        UpsightContext upsight = Upsight.createContext(mainApplication);
        // Enables every Upsight log level for the Upsight tag. The context is not kept; later
        // methods call Upsight.createContext again each time.
        upsight.getLogger().setLogLevel("Upsight",
                EnumSet.allOf(UpsightLogger.Level.class));
    }

    /**
     * Flurry logging is set before init. The Flurry senders below log through FlurryAgent
     * statically, so no instance is kept here.
     */
    public static void initFlurry(Context context, boolean isLogEnabledInProductionMode, String apiKey) {
        // Configure Flurry.
        FlurryAgent.setLogEnabled(isLogEnabledInProductionMode);
        FlurryAgent.init(context, apiKey);
    }

    /**
     * Pushes profile attributes of the given user to Upsight; a null user sends nothing.
     */
    public static void setUpsightUserAttributes(Context context, User currentUser) {

        if (currentUser != null) {
            UpsightContext upsight = Upsight.createContext(context);

            // Age is the current year minus the birth year by calendar year only; for example, a
            // birth year 30 years back gives 30.
            int currentAge = DateUtil.currentYear() - currentUser.getYear_of_birth();

            // Defaults to straight, and the checks run in order. Male seeking male gives gay and
            // female seeking female gives les before the BOTH test is reached. Any other
            // combination, including a null gender or looking_for, stays straight.
            String sexual_orientation = "straight";
            if (User.MALE.equalsIgnoreCase(currentUser.getGender()) && User.MALE.equalsIgnoreCase(currentUser.getLooking_for())) {
                sexual_orientation = "gay";
            } else if (User.FEMALE.equalsIgnoreCase(currentUser.getGender()) && User.FEMALE.equalsIgnoreCase(currentUser.getLooking_for())) {
                sexual_orientation = "les";
            } else if (User.BOTH.equalsIgnoreCase(currentUser.getLooking_for())) {
                sexual_orientation = "both";
            }

            // Buckets are inclusive ranges: age 24 gives 18-24, 25 gives 25-30 and 51 gives >50.
            // Anything under 18, including a zero or negative age from an odd birth year, stays
            // <18.
            String age_bucket = "<18";

            if (currentAge >= 18 && currentAge <= 24) {
                age_bucket = "18-24";
            } else if (currentAge >= 25 && currentAge <= 30) {
                age_bucket = "25-30";
            } else if (currentAge >= 31 && currentAge <= 40) {
                age_bucket = "31-40";
            } else if (currentAge >= 41 && currentAge <= 50) {
                age_bucket = "41-50";
            } else if (currentAge > 50) {
                age_bucket = ">50";
            }

            // Both the numeric age and its bucket are stored, next to the raw gender and score.
            UpsightUserAttributes.put(upsight, "sexual_orientation", sexual_orientation);
            UpsightUserAttributes.put(upsight, "age", currentAge);
            UpsightUserAttributes.put(upsight, "gender", currentUser.getGender());
            UpsightUserAttributes.put(upsight, "score", currentUser.getScore());
            UpsightUserAttributes.put(upsight, "age_bucket", age_bucket);
        }
    }

    /**
     * Always records the photo-upload event in Upsight. It also records it in MobileAppTracker
     * when the app's stored user has MAT enabled, using the same string-resource name for both.
     */
    public static void sendEventPhotoUploaded(Context context) {

        UpsightContext upsight = Upsight.createContext(context);
        UpsightCustomEvent.createBuilder(context.getString(R.string.event_photo_uploaded)).record(upsight);

        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user != null && user.getChannel_setting() != null && user.getChannel_setting().isMat_enabled()) {
            MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();

            // With no tracker (initMAT never ran), only the Upsight event is recorded.
            if (mobileAppTracker != null)
                mobileAppTracker.measureEvent(context.getString(R.string.event_photo_uploaded));
        }
    }

    /**
     * Same flow as sendEventPhotoUploaded, with the video-upload event name.
     */
    public static void sendEventVideoUploaded(Context context) {

        UpsightContext upsight = Upsight.createContext(context);
        UpsightCustomEvent.createBuilder(context.getString(R.string.event_video_uploaded)).record(upsight);

        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user != null && user.getChannel_setting() != null && user.getChannel_setting().isMat_enabled()) {
            MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();

            if (mobileAppTracker != null)
                mobileAppTracker.measureEvent(context.getString(R.string.event_video_uploaded));
        }
    }

    /**
     * Reports registration to MobileAppTracker only. The gate uses the passed user's channel
     * settings, not the app's stored user as the other senders do.
     */
    public static void sendEventRegistration(Context context, User currentUser) {
        if (currentUser != null && currentUser.getChannel_setting() != null && currentUser.getChannel_setting().isMat_enabled()) {
            MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();

            if (mobileAppTracker != null) {

                String user_name = currentUser.getName();
                mobileAppTracker.setUserName(user_name);

                // Gender is set only for male or female values; any other value leaves the
                // tracker's gender as it was.
                if (User.MALE.equalsIgnoreCase(currentUser.getGender())) {
                    mobileAppTracker.setGender(MATGender.MALE);
                } else if (User.FEMALE.equalsIgnoreCase(currentUser.getGender())) {
                    mobileAppTracker.setGender(MATGender.FEMALE);
                }

                int age = DateUtil.currentYear() - currentUser.getYear_of_birth();
                mobileAppTracker.setAge(age);

                // The numeric id becomes a string by concatenation with an empty string.
                mobileAppTracker.setUserId(currentUser.getId() + "");

                mobileAppTracker.setLatitude(currentUser.getLatitude());
                mobileAppTracker.setLongitude(currentUser.getLongitude());

                // Name, gender, age, id and location are all set on the tracker before the
                // registration event is measured.
                mobileAppTracker.measureEvent(context.getString(R.string.event_registration));
            }
        }

    }

    /**
     * Records any Upsight event name with no user or channel check.
     */
    public static void sendUpsightEvent(Context context, String eventName) {
        UpsightContext upsight = Upsight.createContext(context);
        UpsightCustomEvent.createBuilder(eventName).record(upsight);
    }

    /**
     * Logs to Amplitude when the user has it enabled.
     */
    public static void sendAmplitudeEvent(String eventName) {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user != null && user.getChannel_setting() != null && user.getChannel_setting().isAmplitude_enabled()
                && Amplitude.getInstance() != null) {
            Amplitude.getInstance().logEvent(eventName);
        }

        // Called whether or not Amplitude was used, so with Amplitude off the event can still
        // reach Flurry under its own flag.
        sendFlurryEvent(eventName);
    }

    /**
     * Unlike the other Amplitude overloads, this one does not forward to Flurry. The properties
     * object is dereferenced only when Amplitude is enabled.
     */
    public static void sendAmplitudeEvent(String eventName, AmplitudeUserProperties amplitudeUserProperties) {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user != null && user.getChannel_setting() != null && user.getChannel_setting().isAmplitude_enabled()
                && Amplitude.getInstance() != null) {
            Amplitude.getInstance().logEvent(eventName, amplitudeUserProperties.getUserProperties());
        }
    }

    public static void sendAmplitudeEvent(String eventName, String key, int value) {

        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user != null && user.getChannel_setting() != null && user.getChannel_setting().isAmplitude_enabled()) {
            // Wraps the single key and value in a new one-entry property set before logging.
            AmplitudeUserProperties properties = new AmplitudeUserProperties().addUserProperty(key, value);
            Amplitude.getInstance().logEvent(eventName, properties.getUserProperties());
        }
        // The same key and value go to Flurry, which applies its own enable check.
        sendFlurryEvent(eventName, key, value);
    }

    /**
     * Same flow as the int overload, for a boolean value.
     */
    public static void sendAmplitudeEvent(String eventName, String key, boolean value) {

        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user != null && user.getChannel_setting() != null && user.getChannel_setting().isAmplitude_enabled()
                && Amplitude.getInstance() != null) {
            AmplitudeUserProperties properties = new AmplitudeUserProperties().addUserProperty(key, value);
            Amplitude.getInstance().logEvent(eventName, properties.getUserProperties());
        }
        sendFlurryEvent(eventName, key, value);
    }

    /**
     * Same flow as the int overload, for a float value.
     */
    public static void sendAmplitudeEvent(String eventName, String key, float value) {

        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user != null && user.getChannel_setting() != null && user.getChannel_setting().isAmplitude_enabled()
                && Amplitude.getInstance() != null) {
            AmplitudeUserProperties properties = new AmplitudeUserProperties().addUserProperty(key, value);
            Amplitude.getInstance().logEvent(eventName, properties.getUserProperties());
        }
        sendFlurryEvent(eventName, key, value);
    }

    /**
     * Same flow as the int overload, for a String value.
     */
    public static void sendAmplitudeEvent(String eventName, String key, String value) {

        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user != null && user.getChannel_setting() != null && user.getChannel_setting().isAmplitude_enabled()
                && Amplitude.getInstance() != null) {
            AmplitudeUserProperties properties = new AmplitudeUserProperties().addUserProperty(key, value);
            Amplitude.getInstance().logEvent(eventName, properties.getUserProperties());
        }

        sendFlurryEvent(eventName, key, value);
    }

    /**
     * Each Flurry sender reads the app's stored user and logs only when its channel settings
     * enable Flurry; a missing user or missing settings sends nothing.
     */
    public static void sendFlurryEvent(String eventName) {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user != null && user.getChannel_setting() != null && user.getChannel_setting().isFlurry_enabled()) {
            FlurryAgent.logEvent(eventName);
        }
    }

    /**
     * The properties object is dereferenced only when Flurry is enabled.
     */
    public static void sendFlurryEvent(String eventName, FlurryUserProperties flurryUserProperties) {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user != null && user.getChannel_setting() != null && user.getChannel_setting().isFlurry_enabled()) {
            FlurryAgent.logEvent(eventName, flurryUserProperties.getUserProperties());
        }
    }

    /**
     * Builds a one-entry property set from the key and value; the boolean, float and String
     * overloads below do the same for their types.
     */
    public static void sendFlurryEvent(String eventName, String key, int value) {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user != null && user.getChannel_setting() != null && user.getChannel_setting().isFlurry_enabled()) {
            FlurryUserProperties properties = new FlurryUserProperties().addUserProperty(key, value);
            FlurryAgent.logEvent(eventName, properties.getUserProperties());
        }
    }

    public static void sendFlurryEvent(String eventName, String key, boolean value) {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user != null && user.getChannel_setting() != null && user.getChannel_setting().isFlurry_enabled()) {
            FlurryUserProperties properties = new FlurryUserProperties().addUserProperty(key, value);
            FlurryAgent.logEvent(eventName, properties.getUserProperties());
        }
    }

    public static void sendFlurryEvent(String eventName, String key, float value) {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user != null && user.getChannel_setting() != null && user.getChannel_setting().isFlurry_enabled()) {
            FlurryUserProperties properties = new FlurryUserProperties().addUserProperty(key, value);
            FlurryAgent.logEvent(eventName, properties.getUserProperties());
        }
    }

    public static void sendFlurryEvent(String eventName, String key, String value) {

        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user != null && user.getChannel_setting() != null && user.getChannel_setting().isFlurry_enabled()) {
            FlurryUserProperties properties = new FlurryUserProperties().addUserProperty(key, value);
            FlurryAgent.logEvent(eventName, properties.getUserProperties());
        }
    }
}
