// Stand-in for Simple Facebook's sign-in permissions.
package com.sromku.simple.fb;

public enum Permission {
    USER_PHOTOS, EMAIL, PUBLISH_ACTION, USER_BIRTHDAY
}
