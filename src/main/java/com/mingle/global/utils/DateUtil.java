/*
 * Date helpers for the current year and time, parsing, adding seconds, and describing the gap
 * between two dates in coarse English text.
 */
package com.mingle.global.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.codehaus.jackson.map.util.ISO8601DateFormat;

public class DateUtil {

	public static final String defaultFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	
	public final static String  kickedTimeFormat="yyyy-MM-dd'T'HH:mm:ssZ";

	public static int currentYear() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR);
	}

	public static Date now() {
		return new Date();
	}

	/**
	 * Strings containing "Z" are parsed as ISO 8601 and the format argument is ignored; other
	 * strings use the format. Any failure, null input included, is logged and returns null.
	 */
	public static Date parseDate(String dateString, String format) {
		Date date = null;
		try {
			if (dateString.contains("Z")) {
				date = new ISO8601DateFormat().parse(dateString);
			} else {
				date = new SimpleDateFormat(format).parse(dateString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			return date;
		}
	}

	public static Date addSeconds(Date givenDate, long addSecond) {
		return new Date(givenDate.getTime() + addSecond * 1000);

	}
	/**
	 * A positive difference (firstTime later) gets the suffix " ago"; otherwise the absolute gap
	 * is returned without it.
	 */
	public static String distance(Date firstTime,Date secondTime){
		long delta=firstTime.getTime()-secondTime.getTime();
		if(delta>0){
			return distance(delta)+" ago";
		}else{
			return distance(-delta);
		}
	}
    /**
     * @param delta a time span expressed in milliseconds
     * @return human-readable form of the given time span
     */
    private static String distance(long delta){
        String value = null;
        long amin = 60 * 1000;
        long ahour = amin * 60;
        long aday = ahour * 24;

        // Splits the span into whole days, hours and minutes, then names the units from the
        // largest nonzero one down. For example, 90,061,000 ms gives "1day(s) 1hour(s) 1 min(s)",
        // and anything under a minute gives "a few seconds".
        long day = (int) (delta / aday);
        long hour = (int) ((delta - day * aday)/ahour);
        long min = (int) ((delta - day * aday - hour * ahour)/amin);

        String smin =min+" min(s)";
        String shour = hour+"hour(s) "+smin;
        String dis = day+"day(s) "+shour;
        if (day>0){
        	value=dis;
        }else if(hour>0){
        	value=shour;
        }else if (min>0){
        	value=smin;
        }else{
        	value="a few seconds";
        }

        return value;
    }
}
