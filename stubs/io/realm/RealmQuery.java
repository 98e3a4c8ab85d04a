// Stand-in for Realm's RealmQuery (io.realm): equality filters over one class of the in-memory store.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Matches each stored object's fields by reflection and equals, and returns a snapshot of copies,
 * unlike Realm, whose query results are backed by the database itself.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, int value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, boolean value) {
        return filter(fieldName, value);
    }

    private RealmQuery<E> filter(String fieldName, Object value) {
        fields.add(Realm.field(clazz, fieldName));
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        realm.checkIfValid();
        List<Object> keys = new ArrayList<>();
        List<E> rows = new ArrayList<>();
        synchronized (Realm.STORES) {
            for (Map.Entry<Object, RealmObject> entry : realm.table(clazz).entrySet()) {
                if (matches(entry.getValue())) {
                    keys.add(entry.getKey());
                    rows.add(clazz.cast(realm.copy(entry.getValue(), false)));
                }
            }
        }
        return new RealmResults<>(realm, clazz, keys, rows);
    }

    /** The first match, or null when nothing matches. */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private boolean matches(RealmObject row) {
        try {
            for (int i = 0; i < fields.size(); i++) {
                if (!values.get(i).equals(fields.get(i).get(row))) {
                    return false;
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
