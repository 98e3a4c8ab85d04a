// Stand-in for Realm's io.realm.internal.ImplicitTransaction: declared for the generated proxy classes only.
package io.realm.internal;

public interface ImplicitTransaction {

    boolean hasTable(String name);

    Table getTable(String name);

    String getPath();
}
