/*
 * Checks the two DateUtil helpers: distance, which spells out the gap between two dates in days,
 * hours and minutes, and parseDate, which turns a string into a Date or gives null.
 */
package com.mingle.global.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;

public class DateUtilTest {

    @Test
    public void distanceSaysAgoOnlyForAnEarlierSecondTimeAndKeepsSmallerUnits() {
        Date base = new Date(0);
        // 86400000 ms is one day and 61000 ms is one minute and one second, so the seconds drop.
        // The second date is the earlier one, hence "ago".
        assertEquals("1day(s) 0hour(s) 1 min(s) ago", DateUtil.distance(new Date(86400000L + 61000L), base));
        assertEquals("2hour(s) 0 min(s)", DateUtil.distance(base, new Date(7200000L)));
        assertEquals("a few seconds", DateUtil.distance(base, new Date(59000L)));
    }

    @Test
    public void parseDateSendsZoneZToIsoAndGivesNullOnBadInput() {
        assertEquals(0L, DateUtil.parseDate("1970-01-01T00:00:00Z", "ignored").getTime());
        // A string ending in Z is read as ISO and the format goes unused, while 07:00 at +0700 is
        // midnight UTC, the epoch.
        assertEquals(0L, DateUtil.parseDate("1970-01-01T07:00:00+0700", DateUtil.kickedTimeFormat).getTime());
        assertNull(DateUtil.parseDate("yesterday", DateUtil.kickedTimeFormat));
        assertNull(DateUtil.parseDate(null, DateUtil.kickedTimeFormat));
    }
}
