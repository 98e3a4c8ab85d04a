// Stand-in for Realm's RealmObject (io.realm): base of the stored model classes.
package io.realm;

import io.realm.internal.Row;

public abstract class RealmObject {

    // Only set on generated proxies; the in-memory store hands out plain copies instead.
    protected Realm realm;
    protected Row row;

    public boolean isValid() {
        return row != null && !realm.isClosed();
    }
}
