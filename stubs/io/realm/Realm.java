// Stand-in for Realm (io.realm): an in-memory store; the real library is not served and its native engine can't load on the JVM.
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.internal.ColumnInfo;
import io.realm.internal.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each configuration name has one store: class, then primary key (or a fresh key for classes
 * without one), then the stored row. Rows are copies, so callers only ever see detached objects.
 */
public class Realm {

    static final Map<String, Map<Class<?>, Map<Object, RealmObject>>> STORES = new HashMap<>();
    private static final Map<String, Integer> OPEN_COUNTS = new HashMap<>();

    private final RealmConfiguration configuration;
    private boolean closed;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (STORES) {
            String name = configuration.getPath();
            Integer count = OPEN_COUNTS.get(name);
            OPEN_COUNTS.put(name, count == null ? 1 : count + 1);
            return new Realm(configuration);
        }
    }

    public static boolean deleteRealm(RealmConfiguration configuration) {
        synchronized (STORES) {
            String name = configuration.getPath();
            Integer count = OPEN_COUNTS.get(name);
            if (count != null && count > 0) {
                throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm. Remember to close() all the instances of the Realm before deleting its file.");
            }
            return STORES.remove(name) != null;
        }
    }

    public void close() {
        synchronized (STORES) {
            if (!closed) {
                closed = true;
                String name = configuration.getPath();
                OPEN_COUNTS.put(name, OPEN_COUNTS.get(name) - 1);
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public String getPath() {
        return configuration.getPath();
    }

    public void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    void checkIfInTransaction() {
        checkIfValid();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    public void beginTransaction() {
        checkIfValid();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkIfInTransaction();
        inTransaction = false;
    }

    /**
     * Runs the transaction on this thread and then reports to the callback. The store keeps no
     * undo log, so writes made before a failure stay.
     */
    public void executeTransaction(Transaction transaction, Transaction.Callback callback) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Exception e) {
            inTransaction = false;
            callback.onError(e);
            return;
        }
        callback.onSuccess();
    }

    /**
     * Stores a copy of the object; an object with the same primary key is overwritten. Linked
     * objects go into their own tables the same way.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkIfInTransaction();
        if (primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        synchronized (STORES) {
            copy(object, true);
        }
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    /** The rows of one class, in insertion order. */
    Map<Object, RealmObject> table(Class<?> clazz) {
        Map<Class<?>, Map<Object, RealmObject>> store = STORES.get(getPath());
        if (store == null) {
            store = new HashMap<>();
            STORES.put(getPath(), store);
        }
        Map<Object, RealmObject> table = store.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            store.put(clazz, table);
        }
        return table;
    }

    /**
     * A field-by-field copy. When storing, the copy and each linked object go into their class's
     * table, over the row with the same primary key; otherwise the copy is detached.
     */
    RealmObject copy(RealmObject object, boolean store) {
        Class<?> clazz = object.getClass();
        try {
            RealmObject copy = null;
            Map<Object, RealmObject> table = store ? table(clazz) : null;
            Field key = primaryKey(clazz);
            Object id = key == null ? new Object() : key.get(object);
            if (store) {
                copy = table.get(id);
            }
            if (copy == null) {
                Constructor<?> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                copy = (RealmObject) constructor.newInstance();
                if (store) {
                    table.put(id, copy);
                }
            }
            for (Field field : fields(clazz)) {
                Object value = field.get(object);
                if (value instanceof RealmObject) {
                    value = copy((RealmObject) value, store);
                } else if (value instanceof RealmList) {
                    RealmList<RealmObject> list = new RealmList<>();
                    for (Object item : (RealmList<?>) value) {
                        list.add(copy((RealmObject) item, store));
                    }
                    value = list;
                }
                field.set(copy, value);
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("A RealmObject needs a no-argument constructor: " + clazz, e);
        }
    }

    /** The stored fields of a model class: everything below RealmObject but statics. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    // Declared for the generated proxy classes, which are never used with the in-memory store.
    public Table getTable(Class<? extends RealmObject> clazz) {
        throw new UnsupportedOperationException("The in-memory Realm has no tables");
    }

    public ColumnInfo getColumnInfo(Class<? extends RealmObject> clazz) {
        throw new UnsupportedOperationException("The in-memory Realm has no tables");
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        throw new UnsupportedOperationException("The in-memory Realm has no tables");
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        throw new UnsupportedOperationException("The in-memory Realm has no tables");
    }

    public interface Transaction {

        void execute(Realm realm);

        class Callback {

            public void onSuccess() {
            }

            public void onError(Exception e) {
            }
        }
    }
}
