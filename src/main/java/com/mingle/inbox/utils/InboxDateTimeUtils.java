/*
 * Converts ISO 8601 style timestamp text into epoch milliseconds or into short relative "ago"
 * labels, and writes the current time in the same text form. Any string containing an uppercase
 * "Z" is parsed with Jackson's ISO8601DateFormat, and other strings with a SimpleDateFormat
 * pattern ending in a numeric zone offset, which is also the pattern getCurrentFormattedTime
 * writes. Parse failures are printed and turned into 0 or an empty string instead of being thrown.
 */
package com.mingle.inbox.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Time;

import com.mingle.justsayhi.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.codehaus.jackson.map.util.ISO8601DateFormat;

public class InboxDateTimeUtils {

    /**
     * Returns 0 for null, empty or unparseable input, so a comparator built on this treats such
     * values as the oldest possible time.
     */
    public static long getDate(String time) {
        long testDate = 0;
        try {
            if (time == null || time.isEmpty()) return 0;
            java.text.DateFormat sdfDate;
            // Offsets such as "+07:00" go to the explicit pattern below, while a trailing "Z"
            // needs the ISO parser.
            if (time.contains("Z")) {
                sdfDate = new ISO8601DateFormat();
            } else {
                sdfDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            }
            Date jDate = (Date) sdfDate.parse(time);
            testDate = jDate.getTime();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return testDate;
    }

    public static String getTimeFromFormatedTime(Context context, String timeFormatted) {
        Date caculatorDate;
        try {
            // A null argument throws NullPointerException inside the try, so it also yields ""
            // like any other parse failure.
            if (timeFormatted.contains("Z")) {
                java.text.DateFormat sdfDate = new ISO8601DateFormat();
                caculatorDate = (Date) sdfDate.parse(timeFormatted);
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                formatter.setTimeZone(TimeZone.getTimeZone(Time.getCurrentTimezone()));
                caculatorDate = (Date) formatter.parse(timeFormatted);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        GregorianCalendar calTime = new GregorianCalendar();
        calTime.setTime(caculatorDate);

        Time t = new Time(Time.getCurrentTimezone());
        t.setToNow();
        Date current = new Date();
        current.setTime(t.toMillis(true));

        // Elapsed time is split into whole hours and leftover minutes, e.g. 9,000,000 ms gives
        // hours 2 and minutes 30, shown as "2h 30m ago". A future time gives a negative
        // difference, so both parts are zero or negative and the "few seconds ago" string is
        // shown.
        long different = current.getTime() - caculatorDate.getTime();
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;
        long hours = different / hoursInMilli;
        long minutes = (different % hoursInMilli) / minutesInMilli;
        String timeString;
        // At 24 hours or more the label switches to an absolute date such as " Mar 05, 02:15 PM",
        // leading space included.
        if (different >= daysInMilli) {
            CharSequence newFormat = DateFormat.format(" MMM dd, hh:mm a", caculatorDate);
            timeString = (String) newFormat;
        } else {
            if (hours > 0)
                timeString = hours + "h " + minutes + "m ago";
            else
                timeString = (minutes > 0 ? minutes + " m ago" : context.getString(R.string.inbox_text_a_few_second_ago));
        }
        return timeString;
    }

    public static String getCurrentFormattedTime() {
        Date jDate = new Date();
        // Formats in the device's default zone, so the text carries the local offset and is read
        // back by the non-"Z" branch above.
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        return simpleFormat.format(jDate);
    }
}
