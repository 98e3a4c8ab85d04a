// Stand-in for Simple Facebook's photo with its image sizes, read from the graph host's JSON.
package com.sromku.simple.fb.entities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Photo {
    private List<Image> images;

    public Photo(JSONObject json) throws JSONException {
        JSONArray array = json.optJSONArray("images");
        if (array != null) {
            images = new ArrayList<Image>();
            for (int i = 0; i < array.length(); i++) {
                images.add(new Image(array.getJSONObject(i)));
            }
        }
    }

    public List<Image> getImages() {
        return images;
    }
}
