// Stand-in for Apptentive's interaction launcher (not served): no feedback screen opens.
package com.apptentive.android.sdk.module.engagement;

import android.app.Activity;

import com.apptentive.android.sdk.module.engagement.interaction.model.Interaction;

public final class EngagementModule {

    public static boolean launchInteraction(Activity activity, Interaction interaction) {
        return false;
    }
}
