// Stand-in for Simple Facebook's image of a photo (one size), read from the graph host's JSON.
package com.sromku.simple.fb.entities;

import org.json.JSONObject;

public class Image {
    private final String source;

    public Image(JSONObject json) {
        source = json.optString("source", null);
    }

    public String getSource() {
        return source;
    }
}
