// Stand-in for Realm's io.realm.internal.Table: declared for the generated proxy classes only.
package io.realm.internal;

/**
 * Realm's Table is a class backed by native storage; here it is only an interface.
 */
public interface Table {

    long addColumn(ColumnType type, String name, boolean isNullable);

    void addSearchIndex(long columnIndex);

    boolean hasSearchIndex(long columnIndex);

    void setPrimaryKey(String columnName);

    long getPrimaryKey();

    long getColumnCount();

    long getColumnIndex(String name);

    String getColumnName(long columnIndex);

    ColumnType getColumnType(long columnIndex);

    boolean isColumnNullable(long columnIndex);

    long findFirstLong(long columnIndex, long value);

    Row getUncheckedRow(long index);

    String getName();
}
