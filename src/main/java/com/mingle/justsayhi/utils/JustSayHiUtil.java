/*
 * Static helpers used across the app: dialogs, launcher badge broadcasts, cache-folder
 * housekeeping, invite and email intents, notifications, and setting up or tearing down signed-in
 * state. Most helpers reach shared state through the JustSayHiApplication singleton rather than
 * through arguments. initDataAfterLogin writes the auth token and device id under the same
 * preference keys that resetDataAfterDeleteAccount later clears. When no user is loaded, both
 * initDataAfterLogin and sendSmsInviteMessage fall back to resetActivitiesAndOpenSplashScreen.
 * cacheDir, clearAllCacheDir and clearOldCacheDir all work on the folder chosen by getFileCache,
 * so changing that choice moves all three at once.
 */
package com.mingle.justsayhi.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.DrawableRes;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mingle.chatroom.ChatRoomManagement;
import com.mingle.global.utils.LocationUtil;
import com.mingle.global.utils.PreferenceUtil;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.models.realm.RealmHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

import retrofit.RetrofitError;

public class JustSayHiUtil {

    /**
     * Character pool for generateRandomName; each generated character is drawn from this string by
     * index, so its length sets the range of nextInt.
     */
    public static final String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXZY0123456789";
    /**
     * Byte limit checked by clearOldCacheDir against the summed length of the cache folder's
     * top-level files; 307,200,000 bytes here.
     */
    public static final long MAX_CACHE_SIZE = 307200000L;
    /**
     * Fixed id passed to NotificationManager.notify, so each call to sendNotification replaces the
     * notification already shown instead of stacking a new one.
     */
    public static final int NOTIFICATION_ID = 1;

    /**
     * Asks the PackageManager for every MAIN/LAUNCHER activity on the device and returns the class
     * name of the first one in this app's package, compared case-insensitively; returns null when
     * none match.
     */
    public static String getLauncherClassName(Context context) {

        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                String className = resolveInfo.activityInfo.name;
                return className;
            }
        }
        return null;
    }

    /**
     * Sends two badge broadcasts carrying the count, each with a different action and set of extra
     * keys; nothing is sent when no launcher class is found.
     */
    public static void setBadge(Context context, int count) {
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName != null) {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", count);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", launcherClassName);
            context.sendBroadcast(intent);
            // Sony
            Intent localIntent = new Intent();
            localIntent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
            localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", launcherClassName);
            // The show-message flag is true only for a nonzero count, so a count of 0 still sends
            // the broadcast, with the flag false and message "0".
            if (count != 0) {
                localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", true);
            } else {
                localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", false);
            }
            localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", count + "");
            localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
            context.sendBroadcast(localIntent);
        }
    }

    /**
     * Builds an id of the form "<current millis>-<device id>", so two calls made at different
     * moments return different strings even on the same device.
     */
    public static String getDeviceId(Context context) {
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tManager.getDeviceId();

        // Falls back to ANDROID_ID when the telephony id is null, empty or made only of zeros; for
        // "000000000000000" replace strips every character, the length becomes 0, and the fallback
        // is taken.
        if (deviceId == null || deviceId.length() == 0 || deviceId.replace("0", "").length() == 0) {
            deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        Time time = new Time();
        time.setToNow();

        // Passing true asks Time.toMillis to ignore the daylight-saving flag when converting.
        long timeInMillis = time.toMillis(true);

        return timeInMillis + "-" + deviceId;
    }

    /**
     * Inflates the custom confirm layout, fills in title, message and button labels, then shows it
     * as a non-cancelable AlertDialog; returns the dialog, or null when the activity is null or
     * finishing, or when showing throws.
     */
    public static AlertDialog showSimpleConfirmPopupWithCustomView(final Activity context, String title, String content, String okBtnText, String cancelBtnText,
                                                                   final View.OnClickListener onOkClick, final View.OnClickListener onCancelClick) {

        final View rootView = LayoutInflater.from(context).inflate(R.layout.simple_confirm_popup_dialog, null);

        TextView popupTitle = (TextView) rootView.findViewById(R.id.simple_popup_title);
        TextView popupMessage = (TextView) rootView.findViewById(R.id.simple_popup_message);
        View popupOkButton = rootView.findViewById(R.id.simple_popup_ok_button);
        View popupCancelButton = rootView.findViewById(R.id.simple_popup_cancel_button);
        TextView tvCancel = (TextView) rootView.findViewById(R.id.tvCancel);
        TextView tvOk = (TextView) rootView.findViewById(R.id.tvOk);

        // An empty or null title hides the title view; the text is still set below, and a null
        // title becomes the string "null" in the hidden view.
        if (title == null || title.length() == 0) {
            popupTitle.setVisibility(View.GONE);
        } else {
            popupTitle.setVisibility(View.VISIBLE);
        }

        popupMessage.setText(content + "");
        popupTitle.setText(title + "");
        tvOk.setText(okBtnText);
        tvCancel.setText(cancelBtnText);

        if (context != null) {
            try {
                if (!context.isFinishing()) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    final AlertDialog alertDialog = dialogBuilder.create();

                    // setContentView runs after show, so the custom layout replaces the content
                    // the dialog installs when it is first shown.
                    alertDialog.show();
                    alertDialog.setContentView(rootView);
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);

                    // Each button runs the caller's listener first, while the dialog is still
                    // showing, and then dismisses it; a null listener just dismisses.
                    popupOkButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (onOkClick != null) {
                                onOkClick.onClick(v);
                            }
                            alertDialog.dismiss();
                        }
                    });

                    popupCancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onCancelClick != null) {
                                onCancelClick.onClick(v);
                            }
                            alertDialog.dismiss();
                        }
                    });
                    return alertDialog;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same confirm flow, but built with the support AlertDialog and its standard title, message
     * and button slots, styled by AppCompatAlertDialogStyle. The callbacks receive a null View
     * because DialogInterface clicks have no view to pass.
     */
    public static android.support.v7.app.AlertDialog showSimpleConfirmPopup(final Activity context, String title, String content,
                                                                            String okBtnText, String cancelBtnText,
                                                                            final View.OnClickListener onOkClick, final View.OnClickListener onCancelClick) {
        android.support.v7.app.AlertDialog dialog = null;
        if (context != null && !context.isFinishing()) {
            android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
            if (title != null && title.length() > 0) {
                dialogBuilder.setTitle(title);
            }
            dialogBuilder.setMessage(content);
            dialogBuilder.setPositiveButton(okBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (onOkClick != null) {
                        onOkClick.onClick(null);
                    }
                    dialog.dismiss();
                }
            });
            dialogBuilder.setNegativeButton(cancelBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (onCancelClick != null) {
                        onCancelClick.onClick(null);
                    }
                    dialog.dismiss();
                }
            });
            // Unlike the custom-view variant, this dialog is cancelable by back press or outside
            // touch, and dismissing it that way calls neither listener.
            dialog = dialogBuilder.create();
            dialog.show();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }
        return dialog;
    }

    /**
     * Shows a message with an image resource and a single OK button in a non-cancelable dialog.
     * The cast to Activity means a non-Activity context throws ClassCastException, which the empty
     * catch swallows, so no dialog appears.
     */
    public static void showSimpleImagePopupWithCustomView(Context context, String content, @DrawableRes int imgId, final View.OnClickListener okListener) {

        final View rootView = LayoutInflater.from(context).inflate(R.layout.simple_popup_with_image_dialog, null);

        ImageView img = (ImageView) rootView.findViewById(R.id.img);
        TextView popupMessage = (TextView) rootView.findViewById(R.id.simple_popup_message);
        TextView popupOkButton = (TextView) rootView.findViewById(R.id.simple_popup_ok_button);

        popupMessage.setText(content + "");
        img.setImageResource(imgId);

        if (context != null) {
            try {
                if (!((Activity) context).isFinishing()) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    final AlertDialog alertDialog = dialogBuilder.create();

                    alertDialog.show();
                    alertDialog.setContentView(rootView);
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);

                    popupOkButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (okListener != null) {
                                okListener.onClick(v);
                            }
                            alertDialog.dismiss();
                        }
                    });
                }
            } catch (Exception ex) {


            }
        }
    }

    /**
     * Single-button popup with an optional title; OK runs okListener and then dismisses. Used by
     * showMessageError for its error dialogs.
     */
    public static void showSimplePopupWithCustomView(Context context, String content, String title, final View.OnClickListener okListener) {

        final View rootView = LayoutInflater.from(context).inflate(R.layout.simple_popup_dialog, null);

        TextView popupTitle = (TextView) rootView.findViewById(R.id.simple_popup_title);
        TextView popupMessage = (TextView) rootView.findViewById(R.id.simple_popup_message);
        TextView popupOkButton = (TextView) rootView.findViewById(R.id.simple_popup_ok_button);

        if (title == null || title.length() == 0) {
            popupTitle.setVisibility(View.GONE);
        } else {
            popupTitle.setVisibility(View.VISIBLE);
        }

        popupMessage.setText(content + "");
        popupTitle.setText(title + "");

        if (context != null) {
            try {
                if (!((Activity) context).isFinishing()) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    final AlertDialog alertDialog = dialogBuilder.create();

                    alertDialog.show();
                    alertDialog.setContentView(rootView);
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);

                    popupOkButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (okListener != null) {
                                okListener.onClick(v);
                            }
                            alertDialog.dismiss();
                        }
                    });
                }
            } catch (Exception ex) {


            }
        }
    }

    /**
     * Variant of the single-button popup that reveals the layout's retry button. Each of the two
     * buttons runs its own listener and then dismisses the same dialog.
     */
    public static void showSimplePopupWithCustomView(Context context, String content, String title, final View.OnClickListener okListener, final View.OnClickListener retryListener) {

        final View rootView = LayoutInflater.from(context).inflate(R.layout.simple_popup_dialog, null);

        TextView popupTitle = (TextView) rootView.findViewById(R.id.simple_popup_title);
        TextView popupMessage = (TextView) rootView.findViewById(R.id.simple_popup_message);
        TextView popupOkButton = (TextView) rootView.findViewById(R.id.simple_popup_ok_button);
        TextView popupRetryButton = (TextView) rootView.findViewById(R.id.simple_popup_retry_button);

        // The retry button is made visible explicitly here, since the shared layout is also used
        // by the one-button overload above.
        popupRetryButton.setVisibility(View.VISIBLE);

        if (title == null || title.length() == 0) {
            popupTitle.setVisibility(View.GONE);
        } else {
            popupTitle.setVisibility(View.VISIBLE);
        }

        popupMessage.setText(content + "");
        popupTitle.setText(title + "");

        if (context != null) {
            try {
                if (!((Activity) context).isFinishing()) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    final AlertDialog alertDialog = dialogBuilder.create();

                    alertDialog.show();
                    alertDialog.setContentView(rootView);
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);

                    popupOkButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (okListener != null) {
                                okListener.onClick(v);
                            }
                            alertDialog.dismiss();
                        }
                    });

                    popupRetryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (retryListener != null) {
                                retryListener.onClick(v);
                            }
                            alertDialog.dismiss();
                        }
                    });
                }
            } catch (Exception ex) {


            }
        }
    }

    /**
     * Shows a support AlertDialog with the platform's OK label; only an Activity that is not
     * finishing gets a dialog, and any other context silently does nothing.
     */
    public static void showSimplePopupWithTitle(Context context, String content, String title, final View.OnClickListener okListener) {
        if ((context instanceof Activity) && context != null && !((Activity) context).isFinishing()) {
            android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
            if (title != null && title.length() > 0) {
                dialogBuilder.setTitle(title);
            }
            dialogBuilder.setMessage(content);

            dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (okListener != null) {
                        okListener.onClick(null);
                    }
                    dialog.dismiss();
                }
            });
            android.support.v7.app.AlertDialog alertDialog = dialogBuilder.create();

            alertDialog.show();
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Tries to read the server's message from the Retrofit error body through RetroFitUtils. Any
     * exception on that path, such as a missing response or an unparsable body, switches to the
     * generic request-error string; both paths use the same error title and OK listener.
     */
    public static void showMessageError(Context context, RetrofitError error, View.OnClickListener okClick) {
        try {
            String message = RetroFitUtils.getBodyString(error.getResponse());
            showSimplePopupWithCustomView(context, RetroFitUtils.getMessageInfo(message).getMessage(),
                    context.getString(R.string.dialog_title_error), okClick);
        } catch (Exception ex) {
            showSimplePopupWithCustomView(context, context.getString(R.string.message_request_api_error),
                    context.getString(R.string.dialog_title_error), okClick);
        }
    }

    /**
     * Same message extraction as showMessageError, but shows the two-button popup so the user can
     * choose retry as well as OK.
     */
    public static void showMessageErrorWithRetry(Context context, RetrofitError error, View.OnClickListener okClick, View.OnClickListener retryClick) {
        try {
            String message = RetroFitUtils.getBodyString(error.getResponse());
            showSimplePopupWithCustomView(context, RetroFitUtils.getMessageInfo(message).getMessage(),
                    context.getString(R.string.dialog_title_error), okClick, retryClick);
        } catch (Exception ex) {
            showSimplePopupWithCustomView(context, context.getString(R.string.message_request_api_error),
                    context.getString(R.string.dialog_title_error), okClick, retryClick);
        }
    }

    /**
     * Uses the application context, so it can be called without an Activity reference; the toast
     * stays for LENGTH_LONG.
     */
    public static void showToastMessage(String msg) {
        Toast.makeText(JustSayHiApplication.getAppContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Absolute path of the cache folder with a trailing slash, so callers can append a file name
     * directly.
     */
    public static String cacheDir() {
        return getFileCache(JustSayHiApplication.getApplication().getApplicationContext()) + "/";
    }

    /**
     * Deletes only the direct children of the cache folder; File.delete does not remove a
     * subfolder that still has contents.
     */
    public static void clearAllCacheDir() {
        File cacheDir = getFileCache(JustSayHiApplication.getApplication().getApplicationContext());
        for (File child : cacheDir.listFiles())
            child.delete();
    }

    /**
     * Sums the lengths of the cache folder's top-level files. If the total exceeds MAX_CACHE_SIZE,
     * it deletes files from oldest to newest modification time until the total fits. Example: a
     * total of 310,000,000 bytes with an oldest file of 5,000,000 bytes drops to 305,000,000 after
     * one deletion, which is under the limit, so the loop stops.
     */
    public static void clearOldCacheDir() {
        long size = 0;
        File cacheDir = getFileCache(JustSayHiApplication.getApplication().getApplicationContext());
        if (cacheDir != null) {
            final File[] files = cacheDir.listFiles();
            for (File f : files) {
                size += f.length();
            }

            Log.e("SIZE", "CurrentSize" + size);
            Log.e("SIZE", "Maxsize" + MAX_CACHE_SIZE);

            if (size > MAX_CACHE_SIZE) {
                // Sorts by lastModified in ascending order, so the least recently modified files
                // come first and are deleted first.
                Arrays.sort(files, new Comparator<File>() {
                    public int compare(final File f1, final File f2) {
                        // Compares the two timestamps directly instead of subtracting them, so
                        // large differences cannot overflow an int result.
                        return f1.lastModified() < f2.lastModified() ? -1 : (f1.lastModified() > f2.lastModified()) ? 1 : 0;
                    }
                });

                // Copied into an ArrayList so the loop can drop the head after each deletion; the
                // loop also stops once the list is empty, even if the size is still over the
                // limit.
                ArrayList<File> allFiles = new ArrayList<File>(Arrays.asList(files));

                while (!allFiles.isEmpty() && size > MAX_CACHE_SIZE) {
                    File file = allFiles.get(0);
                    // The running total is reduced by the file's length before deletion, because
                    // length() is read from the file itself and would not be available afterwards.
                    size -= file.length();
                    file.delete();
                    allFiles.remove(0);
                    Log.e("SIZE", "_" + size);
                }
            }
        }
    }

    /**
     * Builds a 20-character string; each character is picked independently from alphabet by a
     * uniform index from a fresh Random.
     */
    public static String generateRandomName() {
        String str = "";
        Random r = new Random();
        for (int i = 0; i < 20; ++i) {
            str += alphabet.charAt(r.nextInt(alphabet.length()));
        }
        return str;
    }

    /**
     * Returns "_" followed by the current epoch milliseconds, e.g. "_1700000000000", so prefixes
     * created later sort after earlier ones.
     */
    public static String generateResourcePrefix() {
        Date date = new Date();
        return "_" + date.getTime();
    }

    /**
     * Reads the platform's status_bar_height dimension through its resource id; returns 0 when
     * that resource is not found (id 0).
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0)
            result = context.getResources().getDimensionPixelSize(resourceId);

        return result;
    }

    /**
     * Shows a non-cancelable dialog with the network-state layout and returns it to the caller,
     * who must dismiss it. A failing show is ignored, and the content view and flags are still
     * applied to the returned dialog.
     */
    public static Dialog showConnectionStatePopup(Context context) {
        final View rootView = LayoutInflater.from(context).inflate(R.layout.network_state_dialog, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        final AlertDialog alertDialog = dialogBuilder.create();

        try {
            alertDialog.show();
        } catch (Exception ex) {
        }
        alertDialog.setContentView(rootView);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    /**
     * Extracts the text between the marker `"softwareVersion">` and the next "</" after it,
     * trimmed. For `<div itemprop="softwareVersion"> 1.2.3 </div>` it returns "1.2.3"; a missing
     * marker or closing tag gives "".
     */
    public static String getAppVersionFromSource(String source) {
        String strVersion = "\"softwareVersion\">";
        int index = source.indexOf(strVersion);
        if (index != -1) {
            // The search for "</" starts at the marker's position, so closing tags that appear
            // earlier in the page are skipped.
            int index2 = source.indexOf("</", index);
            if (index2 != -1) {
                String str = source.substring(index + strVersion.length(), index2);
                return str.trim();
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Shows a non-cancelable dialog with only an OK button. The click handler calls onOkClick but
     * does not dismiss, so the dialog stays on screen unless that listener closes it or leaves the
     * screen.
     */
    public static void showSimpleConfirmPopupWithTitleUpdate(Context context, String content, String title, final View.OnClickListener onOkClick) {

        final View rootView = LayoutInflater.from(context).inflate(R.layout.simple_update_popup_dialog, null);

        TextView popupTitle = (TextView) rootView.findViewById(R.id.simple_popup_title);
        TextView popupMessage = (TextView) rootView.findViewById(R.id.simple_popup_message);
        TextView popupOkButton = (TextView) rootView.findViewById(R.id.simple_popup_ok_button);

        if (title == null || title.length() == 0) {
            popupTitle.setVisibility(View.GONE);
        } else {
            popupTitle.setVisibility(View.VISIBLE);
        }

        popupMessage.setText(content + "");
        popupTitle.setText(title + "");

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        final AlertDialog alertDialog = dialogBuilder.create();

        alertDialog.show();
        alertDialog.setContentView(rootView);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        popupOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onOkClick.onClick(v);
            }
        });
    }

    /**
     * Reads the whole stream with the platform default charset. readLine strips line breaks, so
     * "a\nb" comes back as "ab". On an IOException it returns whatever was read before the
     * failure, and closing the reader also closes the given stream.
     */
    public static String getStringFromInputStream(InputStream is) {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    public static String getAppUrl(Context context) {
        String appUrl;
        String[] urlParts = context.getString(R.string.jsh_domain).split("\\-");
        appUrl = urlParts[0].trim();
        if (!appUrl.startsWith("http://") && !appUrl.startsWith("https://")) {
            appUrl = "http://" + appUrl;
        }
        return appUrl;
    }

    /**
     * Opens an SMS composer addressed to no number. Caller text is used as-is; when the text is
     * null, an invite message is built from the app name and a link.
     */
    public static void sendSmsInviteMessage(Context context, String content) {
        if (context != null) {
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", "", null));

            if (content != null) {
                it.putExtra("sms_body", content);
            } else {
                User user = JustSayHiApplication.getApplication().getUser_2();
                // Without a loaded user the invite cannot be built, so the app restarts at its
                // launch screen and no SMS screen is opened.
                if(user == null){
                    resetActivitiesAndOpenSplashScreen();
                    return;
                }

                String inviteUrl;
                // Prefers the user's own invite link and falls back to the URL from getAppUrl when
                // that field is empty.
                if (user != null && !TextUtils.isEmpty(user.getBranchio_url())) {
                    inviteUrl = user.getBranchio_url();
                } else {
                    inviteUrl = getAppUrl(context);
                }

                // message_invite is treated as a format string with two placeholders, filled in
                // order with the app name and the link.
                String messageInvite = String.format(context.getString(R.string.message_invite), context.getString(R.string.app_name), inviteUrl);

                it.putExtra("sms_body", messageInvite);
            }
            context.startActivity(it);
        }
    }

    /**
     * The To and CC lists each hold one empty address, so the mail app opens with no recipients
     * filled in. A chooser is shown, and a toast is shown when no activity can handle the send.
     */
    public static void sendEmail(Context context, String subject, String text) {
        String[] TO = {""};
        String[] CC = {""};

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");

        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_CC, CC);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);

        try {
            context.startActivity(Intent.createChooser(emailIntent, "Invite Your Friends"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Run after a user is stored: subscribes to the Pusher channels, then writes the auth token
     * and device id both to preferences and to a file through FileUtils. A missing user restarts
     * the app at its launch screen instead.
     */
    public static void initDataAfterLogin() {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if(user == null){
            resetActivitiesAndOpenSplashScreen();
        }else{

            PusherManagement.getInstance().subscribe();
            PusherManagement.getInstance().subscribeAppChannel();
            PreferenceUtil.saveToPreference(JustSayHiApplication.getAppContext(), "com.mingle.justsayhi.auth_token", user.getAuth_token());
            PreferenceUtil.saveToPreference(JustSayHiApplication.getAppContext(), "com.mingle.justsayhi.device_id", user.getDevice_id());
            FileUtils.saveDeviceIdAndAuthToken(user.getDevice_id(), user.getAuth_token());

            // Conversations are loaded only for users that already have an inbox id, meaning a
            // value above 0.
            if (user.getInbox_user_id() > 0) {
                JustSayHiApplication.getApplication().getInboxManagement().loadLatestConversations();
            }

            // City and country are looked up from the stored coordinates only when no country name
            // is saved, location services are off, and both latitude and longitude are nonzero.
            if ((PreferenceUtil.getStringSharePreferenceForKey("com.mingle.justsayhi.country_name") == null && !LocationUtil.isLocationEnabled(JustSayHiApplication.getApplication().getApplicationContext())) && (user.getLongitude() != 0 && user.getLatitude() != 0)) {
                JustSayHiApplication.getApplication().getCityAndCountryFromUser();
            }
        }
    }

    /**
     * Tears down everything tied to the signed-in user: the Realm stores, inbox and chat-room
     * managers, Pusher subscription, cache files, in-memory user, video download list, per-user
     * preferences and the saved credential file.
     */
    public static void resetDataAfterDeleteAccount() {
        // The inbox Realm is deleted through the manager before releaseInstance runs below, while
        // that instance is still the one held by the application.
        JustSayHiApplication.getApplication().getInboxManagement().deleteInboxRealm();

        JustSayHiApplication.getApplication().deleteUserRealm();

        JustSayHiApplication.getApplication().deleteLocalDataRealm();

        RealmHelper.deleteUserRealm(JustSayHiApplication.getApplication());

        JustSayHiApplication.getApplication().getInboxManagement().releaseInstance();

        // Chat-room workers are stopped before the room is released and its Realm deleted.
        ChatRoomManagement.getInstance().stopAllWorker();

        ChatRoomManagement.getInstance().releaseChatRoom();

        ChatRoomManagement.getInstance().deleteChatRoomRealm();

        PusherManagement.getInstance().unsubscribe();

        clearAllCacheDir();

        JustSayHiApplication.getApplication().setUser(null);

        if (JustSayHiApplication.getApplication().getLstVideoData() != null) {
            JustSayHiApplication.getApplication().resetDownloadVideo();
            JustSayHiApplication.getApplication().getLstVideoData().clear();
        }

        // Clears the same auth token and device id keys written in initDataAfterLogin.
        PreferenceUtil.saveToPreference(JustSayHiApplication.getAppContext(), "com.mingle.justsayhi.auth_token", null);

        PreferenceUtil.saveToPreference(JustSayHiApplication.getAppContext(), "com.mingle.justsayhi.device_id", null);

        // Help, wizard and counter flags go back to false or 0, so onboarding hints show again for
        // the next account.
        PreferenceUtil.saveToPreference(JustSayHiApplication.getAppContext(), "com.mingle.justsayhi.PREFERENCE_IS_SHOW_CHATROOM_HELP", false);

        PreferenceUtil.saveToPreference(JustSayHiApplication.getAppContext(), "com.mingle.justsayhi.PREFERENCE_IS_SHOW_LIKE_HELP", false);

        PreferenceUtil.saveToPreference(JustSayHiApplication.getAppContext(), "com.mingle.justsayhi.PREFERENCE_COUNT_VIDEO_VIEWED", 0);

        PreferenceUtil.saveToPreference(JustSayHiApplication.getAppContext(), "com.mingle.justsayhi.PREFERENCE_IS_SHOWED_WIZARD", false);

        PreferenceUtil.saveToPreference(JustSayHiApplication.getAppContext(), "com.mingle.justsayhi.PREFERENCE_SHOWED_LEFT_ARROW_MUTI_MEDIA", false);

        PreferenceUtil.saveToPreference(JustSayHiApplication.getAppContext(), "com.mingle.justsayhi.PREFERENCE_SHOWED_FORCED_OPEN_MIDDLE_MENU", false);

        PreferenceUtil.saveToPreference(JustSayHiApplication.getAppContext(), "com.mingle.justsayhi.PREFERENCE_NUM_FEED_SWIPED", 0);

        // The language choice is removed rather than overwritten, so the next read finds no stored
        // value.
        PreferenceUtil.removeKey(JustSayHiApplication.getAppContext(), "com.mingle.justsayhi.PREFERENCE_LANGUAGE_CODE");

        FileUtils.deleteFile();
    }

    /**
     * Relaunches the app's launcher activity and clears every existing task. NEW_TASK is needed
     * because the start comes from the application context, not from an Activity.
     */
    public static void resetActivitiesAndOpenSplashScreen() {
        Intent i = JustSayHiApplication.getAppContext().getPackageManager().getLaunchIntentForPackage(JustSayHiApplication.getAppContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        JustSayHiApplication.getAppContext().startActivity(i);
    }

    /**
     * Posts an auto-cancelling, high-priority system notification with the default sound, titled
     * with the app name and using msg as its text.
     */
    public static void sendNotification(Context context, String msg)
    {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.hi_app_icon);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setAutoCancel(true)
                .setSmallIcon(R.drawable.hi_app_icon_small)
                .setLargeIcon(bm)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(msg)
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_SOUND);

        Notification notification = mBuilder.build();
        // Because NOTIFICATION_ID is constant, a second call updates the same entry instead of
        // adding another.
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Sends a local broadcast with action NOTIFY_CROUTON_MESSAGE and the text under "msg"; only
     * receivers registered with LocalBroadcastManager in this process get it.
     */
    public static void sendInAppNotification(Context context, String msg) {
        Intent intent = new Intent("NOTIFY_CROUTON_MESSAGE");
        Bundle data = new Bundle();
        data.putString("msg", msg);
        intent.putExtras(data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Replaces the first "%img" in the TextView's text with the tutorial-button drawable by
     * spanning its 4 characters with an ImageSpan. Text without the token is set back unchanged,
     * and no style other than the image span is applied.
     */
    public static void makeBoldTextView(TextView tvHelpText) {
        String helpText = tvHelpText.getText().toString();
        Spannable span = new SpannableString(tvHelpText.getText());
        if (helpText.contains("%img")) {
            int index = helpText.indexOf("%img");
            ImageSpan is = new ImageSpan(tvHelpText.getContext(), R.drawable.hi_button_tutorial);
            span.setSpan(is, index, index + 4, 0);
        }
        tvHelpText.setText(span);
    }

    /**
     * Hashes the string's default-charset bytes with MD5 and appends each digest byte through
     * Integer.toHexString. Returns "" if the MD5 algorithm is unavailable.
     */
    public static String md5(String s) {
        String ret = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            ret = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Prefers the external cache folder and uses the internal cache when external storage is
     * unavailable; returns null for a null context.
     */
    public static File getFileCache(Context context) {
        if (context == null) {
            return null;
        }
        return (context.getExternalCacheDir() != null) ? context.getExternalCacheDir() : context.getCacheDir();
    }

    /**
     * Converts dp to pixels with the display density and truncates toward zero: 16 dp at density
     * 2.0 gives 32, and 5 dp at density 1.5 gives 7.
     */
    public static int dp2px(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
