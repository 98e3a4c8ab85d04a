// Stand-in for Realm's RealmMigrationNeededException (io.realm.exceptions).
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String path, String detailMessage) {
        // The path goes into the message, unlike Realm, which keeps it apart.
        super(detailMessage + " (" + path + ")");
    }
}
