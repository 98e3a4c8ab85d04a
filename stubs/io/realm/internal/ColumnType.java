// Stand-in for Realm's io.realm.internal.ColumnType: declared for the generated proxy classes only.
package io.realm.internal;

public enum ColumnType {
    INTEGER, STRING, BOOLEAN
}
