package com.mingle.justsayhi.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mingle.justsayhi.models.realm.RLocalData;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalDataRealmTest {

    @Test
    public void flaggedUsersSavedAgainForTheSameUserReplaceTheStoredRow() {
        RealmConfiguration config = new RealmConfiguration.Builder(RuntimeEnvironment.getApplication())
                .name("local_data_test")
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .build();
        LocalData localData = new LocalData();
        localData.setUserId(5);
        localData.getFlagged_user_ids().add(3);
        saveLocalSync(Realm.getInstance(config), localData.createRealmProject());
        localData.getFlagged_user_ids().add(9);
        saveLocalSync(Realm.getInstance(config), localData.createRealmProject());

        Realm realm = Realm.getInstance(config);
        RealmResults<RLocalData> rows = realm.where(RLocalData.class).equalTo("userId", 5).findAll();
        assertEquals(1, rows.size());
        LocalData stored = RLocalData.createNormalObject(rows.get(0));
        assertFalse(realm.where(RLocalData.class).equalTo("userId", 6).findAll().iterator().hasNext());
        realm.close();
        assertEquals(Arrays.asList(3, 9), stored.getFlagged_user_ids());
        assertTrue(stored.isFlaggedUser(9));
        Realm.deleteRealm(config);
    }

    // The write of RealmHelper.saveLocalSync, which needs JustSayHiApplication to compile.
    private static void saveLocalSync(Realm realm, RealmObject realmModel) {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(realmModel);
        realm.commitTransaction();
        realm.close();
    }
}
