// Stand-in for Simple Facebook's profile of the signed-in account, read from the graph host's JSON.
package com.sromku.simple.fb.entities;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Profile {
    private final String name;

    public Profile(JSONObject json) {
        name = json.optString("name", null);
    }

    public String getName() {
        return name;
    }

    /** The profile fields to read. */
    public static class Properties {
        private final List<String> fields;

        Properties(List<String> fields) {
            this.fields = fields;
        }

        public String fields() {
            return TextUtils.join(",", fields);
        }

        public static class Builder {
            private final List<String> fields = new ArrayList<String>();

            public Builder add(String field) {
                fields.add(field);
                return this;
            }

            public Properties build() {
                return new Properties(new ArrayList<String>(fields));
            }
        }
    }
}
