// Stand-in for Apptentive's interaction (not served): a message center's greeting, read from the
// interaction's JSON; none if the text is not such JSON.
package com.apptentive.android.sdk.module.engagement.interaction.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Interaction {
    public final String title;
    public final String body;

    private Interaction(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public static class Factory {
        public static Interaction parseInteraction(String json) {
            try {
                JSONObject greeting = new JSONObject(json).getJSONObject("configuration").getJSONObject("greeting");
                return new Interaction(greeting.optString("title"), greeting.optString("body"));
            } catch (JSONException e) {
                return null;
            }
        }
    }
}
