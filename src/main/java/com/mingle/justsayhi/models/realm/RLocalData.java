/*
 * Stores one user's list of flagged user ids as a Realm row keyed by userId, and converts it into
 * a plain LocalData whose ids are an ArrayList<Integer> unwrapped from the RealmInt elements.
 */
package com.mingle.justsayhi.models.realm;

import com.mingle.global.model.realm.RealmInt;
import com.mingle.justsayhi.models.LocalData;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;

public class RLocalData extends RealmObject {

    /**
     * An object made with new starts with an empty list, so converting it gives an empty
     * ArrayList.
     */
    private RealmList<RealmInt> flagged_user_ids = new RealmList<>();

    @PrimaryKey
    private int userId;

    public RealmList<RealmInt> getFlagged_user_ids() {
        return flagged_user_ids;
    }

    public void setFlagged_user_ids(RealmList<RealmInt> flagged_user_ids) {
        this.flagged_user_ids = flagged_user_ids;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public static LocalData createNormalObject(RLocalData localData) {
        LocalData proxy = new LocalData();
        proxy.setUserId(localData.getUserId());
        ArrayList<Integer> flaggedIds = new ArrayList<>();
        // Requires a non-null list; each RealmInt is unwrapped with getVal, in order.
        for (int i = 0; i < localData.getFlagged_user_ids().size(); i++) {
            flaggedIds.add(localData.getFlagged_user_ids().get(i).getVal());
        }
        proxy.setFlagged_user_ids(flaggedIds);
        return proxy;
    }
}
