/*
 * Abstract base whose subclasses each build a RealmObject through createRealmProject.
 */
package com.mingle.global.model.realm;

import io.realm.RealmObject;

public abstract class MingleRealmHelperObject {

	public abstract RealmObject createRealmProject();

}
