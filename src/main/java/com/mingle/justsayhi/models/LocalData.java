/*
 * Keeps a user id and the ids of users that were flagged, answers whether a given id is among
 * them, and converts itself into an RLocalData Realm object for storage.
 */
package com.mingle.justsayhi.models;

import com.mingle.global.model.realm.MingleRealmHelperObject;
import com.mingle.global.model.realm.RealmInt;
import com.mingle.justsayhi.models.realm.RLocalData;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;

public class LocalData extends MingleRealmHelperObject{
    private int userId;
    private ArrayList<Integer> flagged_user_ids;

    /**
     * Starts with an empty list so that isFlaggedUser and createRealmProject work on a new
     * instance. Both would throw if the setter were given null.
     */
    public LocalData(){
        flagged_user_ids = new ArrayList<>();
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public ArrayList<Integer> getFlagged_user_ids() {
        return flagged_user_ids;
    }

    public void setFlagged_user_ids(ArrayList<Integer> flagged_user_ids) {
        this.flagged_user_ids = flagged_user_ids;
    }

    /**
     * Linear scan over the list. Each Integer is unboxed before ==, so ids are compared by numeric
     * value.
     */
    public boolean isFlaggedUser(int userId){
        for (int i = 0 ; i < flagged_user_ids.size(); i++){
            if (flagged_user_ids.get(i) == userId) return true;
        }
        return false;
    }


    @Override
    public RealmObject createRealmProject() {
        RLocalData localData = new RLocalData();
        localData.setUserId(userId);
        RealmList<RealmInt> myFlagList = new RealmList<>();

        // Wraps each id in a RealmInt, keeping list order and any duplicates.
        for (int i = 0 ; i < flagged_user_ids.size(); i++){
            RealmInt temp = new RealmInt(flagged_user_ids.get(i));
            myFlagList.add(temp);
        }
        
        localData.setFlagged_user_ids(myFlagList);
        return localData;
    }
}
