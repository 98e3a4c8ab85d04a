/*
 * Maps the five fields of RMutedUser onto the columns of one Realm table row, so each getter and
 * setter reads or writes the stored row instead of a Java field. validateTable checks an existing
 * table's layout and returns the column indices, and the constructor receives them. The inherited
 * realm and row must be assigned before any accessor runs. initTable builds the table with user_id
 * as an indexed primary key. The static helpers turn a JSONObject, a JsonReader stream or an
 * unmanaged instance into a managed object, and copyOrUpdate chooses between overwriting the row
 * that has the same user_id and inserting a new one.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.mingle.chatroom.model.realm.RMutedUser;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RMutedUserRealmProxy extends RMutedUser implements RealmObjectProxy {

    /**
     * Resolves each field's column index by name once per table, so the accessors never depend on
     * where a column sits in the file.
     */
    static final class RMutedUserColumnInfo extends ColumnInfo {

        public final long user_idIndex;
        public final long user_nameIndex;
        public final long user_profile_media_pathIndex;
        public final long muted_timeIndex;
        public final long is_mutedIndex;

        RMutedUserColumnInfo(String path, Table table) {
            // Sized for the five fields. The same name-to-index pairs are handed to setIndicesMap,
            // so indices can also be looked up by field name through the ColumnInfo base.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(5);
            this.user_idIndex = getValidColumnIndex(path, table, "RMutedUser", "user_id");
            indicesMap.put("user_id", this.user_idIndex);

            this.user_nameIndex = getValidColumnIndex(path, table, "RMutedUser", "user_name");
            indicesMap.put("user_name", this.user_nameIndex);

            this.user_profile_media_pathIndex = getValidColumnIndex(path, table, "RMutedUser", "user_profile_media_path");
            indicesMap.put("user_profile_media_path", this.user_profile_media_pathIndex);

            this.muted_timeIndex = getValidColumnIndex(path, table, "RMutedUser", "muted_time");
            indicesMap.put("muted_time", this.muted_timeIndex);

            this.is_mutedIndex = getValidColumnIndex(path, table, "RMutedUser", "is_muted");
            indicesMap.put("is_muted", this.is_mutedIndex);

            setIndicesMap(indicesMap);
        }

    }

    /**
     * Comes from the constructor's cast, so passing a ColumnInfo of any other subclass fails there
     * with ClassCastException rather than later in an accessor.
     */
    private final RMutedUserColumnInfo columnInfo;

    /**
     * Lists the field names in the same order that initTable adds the columns. It is wrapped
     * unmodifiable because getFieldNames returns this shared instance directly.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("user_id");
        fieldNames.add("user_name");
        fieldNames.add("user_profile_media_path");
        fieldNames.add("muted_time");
        fieldNames.add("is_muted");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The proxy is not usable after construction alone. Within this file, callers set realm and
     * row on it immediately after creating it, as in createOrUpdateUsingJsonObject and
     * copyOrUpdate.
     */
    RMutedUserRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (RMutedUserColumnInfo) columnInfo;
    }

    @Override
    @SuppressWarnings("cast")
    public int getUser_id() {
        // Every accessor calls checkIfValid before touching the row.
        realm.checkIfValid();
        // user_id is stored in a 64-bit INTEGER column, and the narrowing cast keeps only the low
        // 32 bits of any larger stored value.
        return (int) row.getLong(columnInfo.user_idIndex);
    }

    @Override
    public void setUser_id(int value) {
        realm.checkIfValid();
        // Widening int to long is lossless, so any int written here reads back unchanged through
        // getUser_id.
        row.setLong(columnInfo.user_idIndex, (long) value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getUser_name() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.user_nameIndex);
    }

    @Override
    public void setUser_name(String value) {
        realm.checkIfValid();
        // A null name is written as a column null, which the column accepts because initTable
        // created it nullable.
        if (value == null) {
            row.setNull(columnInfo.user_nameIndex);
            return;
        }
        row.setString(columnInfo.user_nameIndex, (String) value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getUser_profile_media_path() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.user_profile_media_pathIndex);
    }

    @Override
    public void setUser_profile_media_path(String value) {
        realm.checkIfValid();
        // Same null handling as setUser_name, relying on the nullable STRING column from
        // initTable.
        if (value == null) {
            row.setNull(columnInfo.user_profile_media_pathIndex);
            return;
        }
        row.setString(columnInfo.user_profile_media_pathIndex, (String) value);
    }

    @Override
    @SuppressWarnings("cast")
    public long getMuted_time() {
        realm.checkIfValid();
        // muted_time shares the INTEGER column type with user_id but keeps the full 64-bit value.
        return (long) row.getLong(columnInfo.muted_timeIndex);
    }

    @Override
    public void setMuted_time(long value) {
        realm.checkIfValid();
        row.setLong(columnInfo.muted_timeIndex, (long) value);
    }

    @Override
    @SuppressWarnings("cast")
    public boolean is_muted() {
        realm.checkIfValid();
        return (boolean) row.getBoolean(columnInfo.is_mutedIndex);
    }

    @Override
    public void setIs_muted(boolean value) {
        realm.checkIfValid();
        row.setBoolean(columnInfo.is_mutedIndex, (boolean) value);
    }

    /**
     * Creates and configures the table only when it does not exist yet. An existing table is
     * returned as is without inspection, and validateTable is the method that checks its layout.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RMutedUser")) {
            Table table = transaction.getTable("class_RMutedUser");
            // The last argument is the nullable flag: false for the int, long and boolean fields,
            // true for the two String fields. validateTable enforces exactly this split.
            table.addColumn(ColumnType.INTEGER, "user_id", false);
            table.addColumn(ColumnType.STRING, "user_name", true);
            table.addColumn(ColumnType.STRING, "user_profile_media_path", true);
            table.addColumn(ColumnType.INTEGER, "muted_time", false);
            table.addColumn(ColumnType.BOOLEAN, "is_muted", false);
            // user_id gets both a search index and the primary-key role. validateTable rejects a
            // table that lacks either one.
            table.addSearchIndex(table.getColumnIndex("user_id"));
            table.setPrimaryKey("user_id");
            return table;
        }
        return transaction.getTable("class_RMutedUser");
    }

    /**
     * Checks run in a fixed order: the table must exist, have exactly five columns, and then each
     * field in turn must be present with the right type and nullability. The first mismatch throws
     * RealmMigrationNeededException, so a table with an extra sixth column fails on the count
     * before any field check.
     */
    public static RMutedUserColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RMutedUser")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The RMutedUser class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_RMutedUser");
        final long expectedColumnCount = 5;
        if (table.getColumnCount() != expectedColumnCount) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected " + expectedColumnCount + " but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Because the count has just been verified as 5, this loop covers every column and records
        // a name-to-type map for the checks that follow.
        for (long i = 0; i < expectedColumnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // The indices are resolved here, before the per-field presence checks. Those checks then
        // use the indices to test nullability.
        final RMutedUserColumnInfo columnInfo = new RMutedUserColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("user_id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'user_id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("user_id") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'user_id' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.user_idIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'user_id' does support null values in the existing Realm file. Use corresponding boxed type for field 'user_id' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // The primary key is compared by column index, so a key set on any other column fails
        // here.
        if (table.getPrimaryKey() != table.getColumnIndex("user_id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'user_id' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("user_id"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'user_id' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("user_name")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'user_name' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("user_name") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'user_name' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.user_nameIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'user_name' is required. Either set @Required to field 'user_name' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("user_profile_media_path")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'user_profile_media_path' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("user_profile_media_path") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'user_profile_media_path' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.user_profile_media_pathIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'user_profile_media_path' is required. Either set @Required to field 'user_profile_media_path' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("muted_time")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'muted_time' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("muted_time") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'muted_time' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.muted_timeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'muted_time' does support null values in the existing Realm file. Use corresponding boxed type for field 'muted_time' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("is_muted")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'is_muted' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("is_muted") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'is_muted' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.is_mutedIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'is_muted' does support null values in the existing Realm file. Use corresponding boxed type for field 'is_muted' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_RMutedUser";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * With update true, looks for an existing row whose user_id matches the JSON and edits it in
     * place; otherwise it creates a new row. Keys absent from the JSON leave the stored values
     * untouched, and an explicit null for an int, long or boolean field throws. Example:
     * {"user_id":7,"is_muted":true} when row 7 exists sets only is_muted on that row.
     */
    @SuppressWarnings("cast")
    public static RMutedUser createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        RMutedUser obj = null;
        if (update) {
            Table table = realm.getTable(RMutedUser.class);
            long pkColumnIndex = table.getPrimaryKey();
            // -1 means no row with this primary key
            long rowIndex = -1L;
            // org.json's isNull is true both for a JSON null and for a missing key. In either case
            // rowIndex stays -1 and a new object is created below.
            if (!json.isNull("user_id")) {
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("user_id"));
            }
            if (rowIndex != -1L) {
                obj = new RMutedUserRealmProxy(realm.getColumnInfo(RMutedUser.class));
                obj.realm = realm;
                obj.row = table.getUncheckedRow(rowIndex);
            }
        }
        if (obj == null) {
            // Reached when update is false or no matching row was found. The new object gets its
            // user_id from the JSON further down.
            obj = realm.createObject(RMutedUser.class);
        }
        if (json.has("user_id")) {
            if (json.isNull("user_id")) {
                throw new IllegalArgumentException("Trying to set non-nullable field user_id to null.");
            } else {
                // getInt coerces numeric JSON values, so 7.0 or the string "7" are also accepted
                // as 7.
                obj.setUser_id((int) json.getInt("user_id"));
            }
        }
        if (json.has("user_name")) {
            if (json.isNull("user_name")) {
                obj.setUser_name(null);
            } else {
                obj.setUser_name((String) json.getString("user_name"));
            }
        }
        if (json.has("user_profile_media_path")) {
            if (json.isNull("user_profile_media_path")) {
                obj.setUser_profile_media_path(null);
            } else {
                obj.setUser_profile_media_path((String) json.getString("user_profile_media_path"));
            }
        }
        if (json.has("muted_time")) {
            if (json.isNull("muted_time")) {
                throw new IllegalArgumentException("Trying to set non-nullable field muted_time to null.");
            } else {
                obj.setMuted_time((long) json.getLong("muted_time"));
            }
        }
        if (json.has("is_muted")) {
            if (json.isNull("is_muted")) {
                throw new IllegalArgumentException("Trying to set non-nullable field is_muted to null.");
            } else {
                obj.setIs_muted((boolean) json.getBoolean("is_muted"));
            }
        }
        return obj;
    }

    @SuppressWarnings("cast")
    public static RMutedUser createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // Unlike the JSONObject variant, this always creates a new object and never looks up an
        // existing row by user_id.
        RMutedUser obj = realm.createObject(RMutedUser.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("user_id")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token is consumed before throwing, so the reader is past the value
                    // when the exception propagates.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field user_id to null.");
                } else {
                    obj.setUser_id((int) reader.nextInt());
                }
            } else if (name.equals("user_name")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setUser_name(null);
                } else {
                    obj.setUser_name((String) reader.nextString());
                }
            } else if (name.equals("user_profile_media_path")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setUser_profile_media_path(null);
                } else {
                    obj.setUser_profile_media_path((String) reader.nextString());
                }
            } else if (name.equals("muted_time")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field muted_time to null.");
                } else {
                    obj.setMuted_time((long) reader.nextLong());
                }
            } else if (name.equals("is_muted")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field is_muted to null.");
                } else {
                    obj.setIs_muted((boolean) reader.nextBoolean());
                }
            } else {
                // Keys that match no field are skipped, so extra properties in the stream are
                // ignored instead of failing the parse.
                reader.skipValue();
            }
        }
        // Consumes the closing brace so the caller's reader is positioned after this object, for
        // example at the next element of an array.
        reader.endObject();
        return obj;
    }

    public static RMutedUser copyOrUpdate(Realm realm, RMutedUser object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // An object already managed by a Realm at the same path is returned unchanged. An
        // unmanaged object has no realm and falls through to be copied.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        RMutedUser realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(RMutedUser.class);
            long pkColumnIndex = table.getPrimaryKey();
            // Looks up the source object's user_id in the primary-key column. A result of -1 means
            // no row has that key.
            long rowIndex = table.findFirstLong(pkColumnIndex, object.getUser_id());
            if (rowIndex != -1L) {
                realmObject = new RMutedUserRealmProxy(realm.getColumnInfo(RMutedUser.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // Records the source-to-managed mapping so callers sharing this cache can reuse
                // the result for the same source object.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // No matching row exists, so the code falls through to copy, which inserts a new
                // row with this key even when update was requested.
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    public static RMutedUser copy(Realm realm, RMutedUser newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // The row is created with its primary key value already set. Setting user_id again below
        // writes the same value.
        RMutedUser realmObject = realm.createObject(RMutedUser.class, Integer.valueOf(newObject.getUser_id()));
        // The cache entry is added before the fields are set, so the mapping exists as soon as the
        // row is created.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setUser_id(newObject.getUser_id());
        realmObject.setUser_name(newObject.getUser_name());
        realmObject.setUser_profile_media_path(newObject.getUser_profile_media_path());
        realmObject.setMuted_time(newObject.getMuted_time());
        realmObject.setIs_muted(newObject.is_muted());
        return realmObject;
    }

    /**
     * Overwrites the four non-key fields and leaves user_id alone, since the row was found by that
     * key. The cache argument is not read here.
     */
    static RMutedUser update(Realm realm, RMutedUser realmObject, RMutedUser newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setUser_name(newObject.getUser_name());
        realmObject.setUser_profile_media_path(newObject.getUser_profile_media_path());
        realmObject.setMuted_time(newObject.getMuted_time());
        realmObject.setIs_muted(newObject.is_muted());
        return realmObject;
    }

    @Override
    public String toString() {
        // Checked first because every getter below calls checkIfValid and would fail on a deleted
        // or closed object.
        if (!isValid()) { return "Invalid object"; }
        StringBuilder stringBuilder = new StringBuilder("RMutedUser = [");
        stringBuilder.append("{user_id:");
        stringBuilder.append(getUser_id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{user_name:");
        // A null name is printed as the text "null" rather than left empty.
        stringBuilder.append(getUser_name() != null ? getUser_name() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{user_profile_media_path:");
        stringBuilder.append(getUser_profile_media_path() != null ? getUser_profile_media_path() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{muted_time:");
        stringBuilder.append(getMuted_time());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{is_muted:");
        stringBuilder.append(is_muted());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Identity is based on where the row lives, not on its field values. Two proxies for the
        // same row in the same file hash alike even if they are different instances.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into an int by XORing its high half into its low half. For
        // rowIndex 5, the high half is 0 and the result contributes 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class must match exactly, so an unmanaged RMutedUser never equals a proxy, even when
        // all of its field values are the same.
        if (o == null || getClass() != o.getClass()) return false;

        RMutedUserRealmProxy aRMutedUser = (RMutedUserRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aRMutedUser.realm.getPath();
        // A null-safe comparison: two null paths count as equal, while a null path against a
        // non-null one does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aRMutedUser.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Same file, same table and same row index means equal, matching what hashCode combines.
        if (row.getIndex() != aRMutedUser.row.getIndex()) return false;

        return true;
    }

}
