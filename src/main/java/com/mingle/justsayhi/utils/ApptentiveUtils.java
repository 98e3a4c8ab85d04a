/*
 * Opens the Apptentive message center for the current user, first tagging the person with name,
 * user id and phone number. The interaction is read from a JSON asset whose text is a format
 * string; its title and body are filled with localized strings, chosen by whether the screen is
 * shown on account deletion.
 */
package com.mingle.justsayhi.utils;

import android.app.Activity;
import android.content.Context;

import com.apptentive.android.sdk.Apptentive;
import com.apptentive.android.sdk.module.engagement.EngagementModule;
import com.apptentive.android.sdk.module.engagement.interaction.model.Interaction;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.models.User;

import java.util.HashMap;

public class ApptentiveUtils {
    /**
     * With no current user nothing is shown; the app resets to the splash screen.
     */
    public static void showMessageCenter(Activity context, boolean isShowWhenDeleteAccount) {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            Apptentive.setPersonName(context, user.getName());
            HashMap<String, String> customPersonData = new HashMap<String, String>();
            customPersonData.put("user_id", "" + user.getId());
            // The phone number is included only when set, so the custom data may hold just
            // user_id.
            if (user.getPhone_number() != null) {
                customPersonData.put("phone_number", user.getPhone_number());
            }
            Apptentive.setCustomPersonData(context, customPersonData);

            Interaction interaction = loadInteractionFromAsset(context, "Message Center.json", isShowWhenDeleteAccount);
            // A null parse result skips the launch silently.
            if (interaction != null) {
                EngagementModule.launchInteraction(context, interaction);
            }
        }
    }

    private static Interaction loadInteractionFromAsset(Context context, String fileName, boolean isShowWhenDeleteAccount) {
        String json = FileUtils.loadTextAssetAsString(context, fileName);
        String newJson = localizedAssets(context, json, isShowWhenDeleteAccount);
        return Interaction.Factory.parseInteraction(newJson);
    }

    /**
     * The asset is a String.format pattern: the first two specifiers get title and body, a third
     * gets an empty string, and any literal percent sign in the asset must be written as %%.
     */
    private static String localizedAssets(Context context, String json, boolean isShowWhenDeleteAccount) {
        if (isShowWhenDeleteAccount) {
            String titleString = context.getString(R.string.apptentive_message_center_delete_account_feedback_title);
            String bodyString = context.getString(R.string.apptentive_message_center_delete_account_feedback_body);
            return String.format(json, titleString, bodyString, "");
        } else {
            String titleString = context.getString(R.string.apptentive_message_center_feedback_title);
            String bodyString = context.getString(R.string.apptentive_message_center_feedback_body);
            return String.format(json, titleString, bodyString, "");
        }
    }

}
