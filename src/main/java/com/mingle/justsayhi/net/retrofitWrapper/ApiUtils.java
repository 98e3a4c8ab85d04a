/*
 * Builds the base parameter map that the request helpers send: device model, OS version and app
 * name, plus a device id and, when one is found, an auth token. The id and token come first from
 * shared preferences, then from a JSON file, and last the device id alone is computed from the app
 * context. The two methods run the same logic and differ only in the map's value type.
 */
package com.mingle.justsayhi.net.retrofitWrapper;

import android.os.Build;

import com.mingle.global.utils.PreferenceUtil;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.utils.FileUtils;
import com.mingle.justsayhi.utils.JustSayHiUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiUtils {

    /**
     * Whenever a computed device id is used, the map is returned without an auth_token key;
     * otherwise auth_token is always added, even if the token lookup gave null or empty.
     */
    public static Map<String, String> defaultParams() {
        Map<String, String> options = new HashMap<String, String>();
        options.put("device_model", Build.MODEL);
        options.put("os_version", Build.VERSION.RELEASE);
        options.put("app_name", "protestantmingle");

        String deviceId = PreferenceUtil.getStringSharePreferenceForKey("com.mingle.justsayhi.device_id");
        String authToken = PreferenceUtil.getStringSharePreferenceForKey("com.mingle.justsayhi.auth_token");
        // fall back to the device id and auth token stored in a file
        if (deviceId == null || "".equals(deviceId)) {
            // Only reached when the preference has no device id, so the file's token is read only
            // on this path and a preference id never pairs with a file token.
            String deviceId_and_authToken_json = FileUtils.getDeviceIdAndAuthTokenJson();
            if (deviceId_and_authToken_json == null || "".equals(deviceId_and_authToken_json)) {
                // No file either: fall back to an id computed from the app context and send no
                // token.
                deviceId = JustSayHiUtil.getDeviceId(JustSayHiApplication.getAppContext());
                options.put("device_id", deviceId);
                return options;
            } else {
                try {
                    JSONObject obj = new JSONObject(deviceId_and_authToken_json);
                    // Keys absent from the file leave the preference values in place, so a file
                    // holding only device_id d1 yields device_id d1 with the preference token.
                    if (obj.has("device_id")) {
                        deviceId = obj.getString("device_id");
                    }
                    if (obj.has("auth_token")) {
                        authToken = obj.getString("auth_token");
                    }
                    // make sure deviceId is valid
                    if (deviceId == null || "".equals(deviceId)) {
                        deviceId = JustSayHiUtil.getDeviceId(JustSayHiApplication.getAppContext());
                        options.put("device_id", deviceId);
                        return options;
                    }
                } catch (JSONException e) {
                    // Malformed file JSON is handled like a missing file: computed id, no token.
                    e.printStackTrace();
                    deviceId = JustSayHiUtil.getDeviceId(JustSayHiApplication.getAppContext());
                    options.put("device_id", deviceId);
                    return options;
                }
            }
        }
        options.put("device_id", deviceId);
        options.put("auth_token", authToken);
        return options;
    }

    /**
     * Same lookup as defaultParams, but typed Map<String, Object> so callers can add non-string
     * values; a change to one method needs the same change in the other.
     */
    public static Map<String, Object> defaultParamsWithObjectValue() {
        Map<String, Object> options = new HashMap<String, Object>();
        options.put("device_model", Build.MODEL);
        options.put("os_version", Build.VERSION.RELEASE);
        options.put("app_name", "protestantmingle");

        String deviceId = PreferenceUtil.getStringSharePreferenceForKey("com.mingle.justsayhi.device_id");
        String authToken = PreferenceUtil.getStringSharePreferenceForKey("com.mingle.justsayhi.auth_token");
        // fall back to the device id and auth token stored in a file
        if (deviceId == null || "".equals(deviceId)) {
            String deviceId_and_authToken_json = FileUtils.getDeviceIdAndAuthTokenJson();
            if (deviceId_and_authToken_json == null || "".equals(deviceId_and_authToken_json)) {
                deviceId = JustSayHiUtil.getDeviceId(JustSayHiApplication.getAppContext());
                options.put("device_id", deviceId);
                return options;
            } else {
                try {
                    JSONObject obj = new JSONObject(deviceId_and_authToken_json);
                    if (obj.has("device_id")) {
                        deviceId = obj.getString("device_id");
                    }
                    if (obj.has("auth_token")) {
                        authToken = obj.getString("auth_token");
                    }
                    // make sure deviceId is valid
                    if (deviceId == null || "".equals(deviceId)) {
                        deviceId = JustSayHiUtil.getDeviceId(JustSayHiApplication.getAppContext());
                        options.put("device_id", deviceId);
                        return options;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    deviceId = JustSayHiUtil.getDeviceId(JustSayHiApplication.getAppContext());
                    options.put("device_id", deviceId);
                    return options;
                }
            }
        }
        options.put("device_id", deviceId);
        options.put("auth_token", authToken);
        return options;
    }
}
