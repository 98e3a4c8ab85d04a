package com.mingle.global.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mingle.justsayhi.JustSayHiApplication;

/**
 * All values live in one private preferences file named PREFERENCE_NAME. Reading a key with a
 * getter of a different type than it was saved with throws ClassCastException.
 */
public class PreferenceUtil
{
	public static final String PREFERENCE_NAME = "com.mingle.justsayhi.private_preference";

	public static void saveToPreference(Context context, String key, String value)
	{
		// A null context makes every save method do nothing.
		if (context != null)
		{
			SharedPreferences.Editor e = context
					.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
			e.putString(key, value);
			// commit writes to disk on the calling thread, and its boolean result is not checked.
			e.commit();
		}
	}

	public static void saveToPreference(Context context, String key, long value)
	{
		if (context != null)
		{
			SharedPreferences.Editor e = context
					.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
			e.putLong(key, value);
			e.commit();
		}
	}

	public static void saveToPreference(Context context, String key, int value)
	{
		if (context != null)
		{
			SharedPreferences.Editor e = context
					.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
			e.putInt(key, value);
			e.commit();
		}
	}

	/**
	 * Context must not be null here, since it is dereferenced directly.
	 */
	public static void removeKey(Context context, String key)
	{
		SharedPreferences.Editor e = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE).edit();
		e.remove(key);
		e.commit();
	}

	public static void saveToPreference(Context context, String key, boolean value)
	{
		if (context != null)
		{
			SharedPreferences.Editor e = context
					.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
			e.putBoolean(key, value);
			e.commit();
		}
	}

	/**
	 * Uses the application context and returns false when the key is absent.
	 */
	public static boolean getBoolSharePreferenceForKey(String key)
	{
		SharedPreferences sharedPreferences = JustSayHiApplication.getAppContext()
				.getSharedPreferences(PreferenceUtil.PREFERENCE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key, false);
	}

	/**
	 * This method return a boolean shared preference for a key if not available
	 * then return default value specified.
	 * 
	 * @param context
	 * @param key
	 *            key for shared preference
	 * @param defaultValue
	 *            default value if specified preference not available.
	 * @return requested boolean value
	 */
	public static boolean getBoolSharePreferenceForKey(Context context, String key,
			boolean defaultValue)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PreferenceUtil.PREFERENCE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key, defaultValue);
	}

	/**
	 * This method return a int shared preference for a key if not available
	 * then return 0.
	 * 
	 * @param key
	 *            key for shared preference
	 * @return requested int value
	 */
	public static int getIntSharePreferenceForKey(String key)
	{
		// Uses the application context, so it works without a caller's Context.
		SharedPreferences sharedPreferences = JustSayHiApplication.getAppContext()
				.getSharedPreferences(PreferenceUtil.PREFERENCE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(key, 0);
	}

	public static int getIntSharePreferenceForKey(Context context, String key, int defaultValue)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PreferenceUtil.PREFERENCE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(key, defaultValue);
	}

	public static long getLongSharePreferenceForKey(Context context, String key, long defaultValue)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PreferenceUtil.PREFERENCE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getLong(key, defaultValue);
	}

	/**
	 * This method return a String shared preference for a key if not available
	 * then return null.
	 * 
	 * @param key
	 *            key for shared preference
	 * @return requested String value
	 */
	public static String getStringSharePreferenceForKey(String key)
	{
		// Uses the application context.
		return JustSayHiApplication.getAppContext()
				.getSharedPreferences(PreferenceUtil.PREFERENCE_NAME, Context.MODE_PRIVATE)
				.getString(key, null);
	}

	public static String getStringSharePreferenceForKey(Context context, String key,
			String defaultValue)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PreferenceUtil.PREFERENCE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, defaultValue);
	}
}
