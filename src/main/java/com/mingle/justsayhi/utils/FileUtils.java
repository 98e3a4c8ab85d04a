/*
 * Static helpers for reading assets, resolving content uris and keeping the device id and auth
 * token as one JSON object in identity.json in the application's files directory. The save, read
 * and delete methods all reach that file through identityFile, so none of them needs a Context.
 * Reads go through readAll, which decodes the whole stream as UTF-8 and closes it.
 */
package com.mingle.justsayhi.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.mingle.justsayhi.JustSayHiApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers. The device id and auth token are also kept in a file in the app's own storage, so
 * the same device signs in again when the preferences are lost.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    private static File identityFile() {
        return new File(JustSayHiApplication.getAppContext().getFilesDir(), "identity.json");
    }

    public static String loadTextAssetAsString(Context context, String assetName) {
        try {
            return readAll(context.getAssets().open(assetName));
        } catch (IOException e) {
            Log.e(TAG, "Cannot read asset " + assetName, e);
            // Read failures are logged and turned into null, so callers check for null rather than
            // catch.
            return null;
        }
    }

    public static void saveDeviceIdAndAuthToken(String deviceId, String authToken) {
        File file = identityFile();
        try {
            JSONObject obj = new JSONObject();
            obj.put("device_id", deviceId);
            obj.put("auth_token", authToken);
            // Creates the files directory when it is absent; its result is ignored, and a failure
            // shows up as an IOException when the stream opens.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // The inner finally closes the stream even when the write fails, and the outer catch
            // logs IO and JSON errors so neither reaches the caller.
            try {
                out.write(obj.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Cannot save " + file, e);
        }
    }

    /** The JSON with "device_id" and "auth_token" saved last, or null when there is none. */
    public static String getDeviceIdAndAuthTokenJson() {
        File file = identityFile();
        // A missing file is the normal case before the first save or after deleteFile, so it gives
        // null without logging.
        if (!file.exists()) {
            return null;
        }
        try {
            return readAll(new FileInputStream(file));
        } catch (IOException e) {
            Log.e(TAG, "Cannot read " + file, e);
            return null;
        }
    }

    public static void deleteFile() {
        identityFile().delete();
    }

    /** The file path of a file or media content uri. */
    public static String getPath(Context context, Uri uri) {
        // A content uri is resolved through the MediaStore DATA column; any other scheme, such as
        // file, gives the uri's path part unchanged.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    // An empty cursor falls through to null, and the cursor is closed on every
                    // path out of the block.
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    }
                } finally {
                    cursor.close();
                }
            }
            return null;
        }
        return uri.getPath();
    }

    public static long getFileSize(String path) {
        return new File(path).length();
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            byte[] buffer = new byte[4096];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            // Decoding only after all bytes are in keeps a multi-byte UTF-8 character that is
            // split across two 4096-byte reads whole.
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
