/*
 * Checks two InboxDateTimeUtils helpers under Robolectric. One turns a formatted time string into
 * a relative age label, and the other, getDate, turns one into epoch milliseconds and answers zero
 * for null or unparsable input.
 */
package com.mingle.inbox.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.format.Time;

import com.mingle.justsayhi.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InboxDateTimeUtilsTest {

    /** A time before the host's clock, which Robolectric keeps apart from the test's own. */
    private static String ago(long millis) {
        Time now = new Time();
        now.setToNow();
        // The pattern matches the strings under test and uses the default time zone, so parsing
        // them back gives the same instant.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").format(new Date(now.toMillis(true) - millis));
    }

    @Test
    public void relativeLabelsUseTheStringResourceUnderAMinute() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.inbox_text_a_few_second_ago),
                InboxDateTimeUtils.getTimeFromFormatedTime(context, InboxDateTimeUtils.getCurrentFormattedTime()));
        // 150 minutes plus 5 seconds is 2 hours 30 minutes. The extra seconds keep the age at or
        // above 150 whole minutes while the test runs.
        assertEquals("2h 30m ago", InboxDateTimeUtils.getTimeFromFormatedTime(context, ago(150 * 60000L + 5000L)));
        // Under an hour the label has no hour part.
        assertEquals("45 m ago", InboxDateTimeUtils.getTimeFromFormatedTime(context, ago(45 * 60000L + 5000L)));
        assertEquals("", InboxDateTimeUtils.getTimeFromFormatedTime(context, "not a date"));
    }

    @Test
    public void getDateGivesZeroForMissingOrBadTimes() {
        assertEquals(0L, InboxDateTimeUtils.getDate(null));
        assertEquals(0L, InboxDateTimeUtils.getDate("garbage"));
        // One second after the epoch in UTC is 1000 ms.
        assertEquals(1000L, InboxDateTimeUtils.getDate("1970-01-01T00:00:01Z"));
    }
}
