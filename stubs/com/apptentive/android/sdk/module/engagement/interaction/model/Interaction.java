// Stand-in for Apptentive's interaction (not served): made from JSON text, none if the text is not JSON.
package com.apptentive.android.sdk.module.engagement.interaction.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Interaction {

    public static class Factory {
        public static Interaction parseInteraction(String json) {
            try {
                new JSONObject(json);
                return new Interaction();
            } catch (JSONException e) {
                return null;
            }
        }
    }
}
