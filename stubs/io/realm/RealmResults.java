// Stand-in for Realm's RealmResults (io.realm): the rows a query found; removing one deletes it from the store.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Object> keys;
    private final List<E> rows;

    RealmResults(Realm realm, Class<E> clazz, List<Object> keys, List<E> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.keys = keys;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** Deletes the row from the store. clear() comes through here too. */
    @Override
    public E remove(int location) {
        realm.checkIfInTransaction();
        synchronized (Realm.STORES) {
            realm.table(clazz).remove(keys.remove(location));
        }
        return rows.remove(location);
    }

    public void removeLast() {
        if (!rows.isEmpty()) {
            remove(rows.size() - 1);
        }
    }
}
