package com.mingle.global.model.realm;

import io.realm.RealmObject;

/**
 * Wraps one int so that a list of them can be stored in a RealmList.
 */
public class RealmInt extends RealmObject {
    private int val;

    public RealmInt() {
    }

    public RealmInt(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }
}
