package com.mingle.justsayhi.models.realm;

import com.mingle.justsayhi.JustSayHiApplication;

import io.realm.Realm;
import io.realm.RealmObject;

/**
 * The type Realm helper.
 */
public class RealmHelper {

    /**
     * Delete user realm.
     *
     * @param application the application
     */
    public static void deleteUserRealm(JustSayHiApplication application) {
        if (application == null || application.getRealmUserConfiguration() == null) {
            return;
        }

        // Realm will not delete files while an instance for this configuration is still open, so
        // close them first. Clearing the configuration afterwards turns repeat calls into no-ops.
        Realm.deleteRealm(application.getRealmUserConfiguration());
        application.setRealmUserConfiguration(null);
    }

    /**
     * Save local.
     *
     * @param realm      the realm
     * @param realmModel the realm model
     */
    public static void saveLocal(final Realm realm, final RealmObject realmModel){
        if(realmModel == null){
            return;
        }
        // Runs asynchronously and returns before the write lands. Failures are only printed.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(realmModel);
            }
        }, new Realm.Transaction.Callback(){

            @Override
            public void onError(Exception e) {
                super.onError(e);
                e.printStackTrace();
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
            }
        });
    }

    /**
     * Save local sync.
     *
     * @param realm      the realm
     * @param realmModel the realm model
     */
    public static void saveLocalSync(final Realm realm, final RealmObject realmModel){
        // Closes the passed realm on both paths, so callers must not reuse it afterwards.
        if(realmModel == null){
            realm.close();
        }else{
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(realmModel);
            realm.commitTransaction();
            realm.close();
        }
    }
}
