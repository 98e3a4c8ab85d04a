/*
 * Parses server timestamp strings into Date objects or epoch milliseconds, and counts whole days
 * since an account's creation.
 */
package com.mingle.justsayhi.utils;

import android.text.format.Time;

import com.mingle.global.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.codehaus.jackson.map.util.ISO8601DateFormat;

public class DateTimeUtils {
    public static Date parseDate(String jsonDateString){
        String dateFormat = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
        return parseDateWithFormat(jsonDateString, dateFormat);
    }

    /**
     * Returns null when the pattern or string can't be parsed; the device's current time zone is
     * the formatter's default.
     */
    public static Date parseDateWithFormat(String jsonDateString, String dateFormat) {
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            sdf.setTimeZone(TimeZone.getTimeZone(Time.getCurrentTimezone()));
            date = sdf.parse(jsonDateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public static long getDate(String dateStr) {
        if (dateStr != null && !dateStr.isEmpty()) {
            try {
                String format = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
                Date date;
                // Strings containing Z go through Jackson's ISO 8601 parser; others use the offset
                // pattern in the device's default zone.
                if (dateStr.contains("Z")) {
                    ISO8601DateFormat iso8601DateFormat = new ISO8601DateFormat();
                    date = iso8601DateFormat.parse(dateStr);
                } else {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
                    date = simpleDateFormat.parse(dateStr);
                }
                return date.getTime();
            } catch (Exception e) {e.printStackTrace();}
        }
        // Null, empty or unparsable input yields 0, the epoch.
        return 0;
    }

    public static int getDayOnApp(String created_at) {
        // Division truncates toward zero, so 36 hours elapsed gives 129600000 / 86400000 = 1; an
        // unparsable created_at counts days from the epoch.
        long nowTimeStamp = DateUtil.now().getTime();
        // 86400000 ms in one day
        int dayOnApp = (int) ((nowTimeStamp - getDate(created_at)) / 86400000L);
        return dayOnApp;
    }
}
