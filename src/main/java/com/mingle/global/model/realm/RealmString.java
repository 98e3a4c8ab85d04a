package com.mingle.global.model.realm;

import io.realm.RealmObject;

/**
 * Wraps one String so that a list of them can be stored in a RealmList.
 */
public class RealmString extends RealmObject {
    private String val;

    public RealmString() {
    }

    public RealmString(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
