// Stand-in for Realm's io.realm.internal.ColumnInfo: base of the generated proxies' column indices.
package io.realm.internal;

import io.realm.exceptions.RealmMigrationNeededException;

import java.util.Map;

public abstract class ColumnInfo {

    private Map<String, Long> indicesMap;

    protected long getValidColumnIndex(String realmPath, Table table, String className, String columnName) {
        long index = table.getColumnIndex(columnName);
        if (index == -1) {
            throw new RealmMigrationNeededException(realmPath, "Field '" + columnName + "' not found for type " + className);
        }
        return index;
    }

    protected void setIndicesMap(Map<String, Long> indicesMap) {
        this.indicesMap = indicesMap;
    }
}
