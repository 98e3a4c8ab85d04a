// Stand-in for MobileAppTracker's gender values (not served).
package com.mobileapptracker;

public enum MATGender {
    MALE, FEMALE
}
