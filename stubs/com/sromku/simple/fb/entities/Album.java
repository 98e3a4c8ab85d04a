// Stand-in for Simple Facebook's album, read from the graph host's JSON.
package com.sromku.simple.fb.entities;

import org.json.JSONObject;

public class Album {
    private final String id;
    private final String name;

    public Album(JSONObject json) {
        id = json.optString("id", null);
        name = json.optString("name", null);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
