// Stand-in for Realm's RealmList (io.realm): a plain list of Realm objects.
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmObject> extends ArrayList<E> {
}
