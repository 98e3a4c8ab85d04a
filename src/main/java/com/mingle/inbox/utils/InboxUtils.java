/*
 * Static helpers for the inbox screens: lookups and sorting over conversation and message lists,
 * parsing and formatting of audio durations, random names, preference access, simple alert popups,
 * asset reading and cache-directory paths. Conversation sorting relies on
 * InboxDateTimeUtils.getDate, so unparseable timestamps count as time 0. The popup helpers only
 * show a dialog when the given context is an Activity that is not finishing. Lookup helpers return
 * the first match found in list order, or null.
 */
package com.mingle.inbox.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mingle.global.utils.PreferenceUtil;
import com.mingle.global.widgets.LetterImageView;
import com.mingle.inbox.model.MingleBasicUser;
import com.mingle.inbox.model.MingleConversation;
import com.mingle.inbox.model.MingleMessage;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class InboxUtils {
    /**
     * Character pool for generateRandomName; its 62 characters set the bound passed to nextInt.
     */
    public static final String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXZY0123456789";

    /**
     * Keeps overwriting the result, so it returns the name of the last user in list order whose
     * inbox id differs and whose name is non-null. Example: users (inbox id 5, "Ann") and (7,
     * "Bo") with id 5 give "Bo". Returns "" for a null list or no match.
     */
    public static String getConversationNameFromUser(int inbox_user_id, ArrayList<MingleBasicUser> users) {
        String value = "";
        if (users != null) {
            for (MingleBasicUser user : users) {
                if (user.getName() != null && user.getInbox_user_id() != inbox_user_id)
                    value = user.getName();
            }
        }
        return value;
    }

    /**
     * Exact, case-sensitive match against "unread"; a null conversation or status counts as read.
     */
    public static boolean isUnreadConversation(MingleConversation conversation) {
        if (conversation == null || conversation.getStatus() == null)
            return false;
        return (conversation.getStatus().equals("unread"));
    }

    // Compare by time ----- descending
    public static void sortInboxConversationsByTime(ArrayList<MingleConversation> conversations) {
        Collections.sort(conversations, new Comparator<MingleConversation>() {
            @Override
            public int compare(MingleConversation conversation1, MingleConversation conversation2) {
                // Newer conversations come first; a timestamp that fails to parse becomes 0 and
                // sinks to the end. Each comparison parses both strings again, up to four parses
                // per call.
                return (InboxDateTimeUtils.getDate(conversation2.getLast_message_created_at()) < InboxDateTimeUtils.getDate(conversation1.getLast_message_created_at())) ? -1 : (InboxDateTimeUtils.getDate(conversation2.getLast_message_created_at()) == InboxDateTimeUtils.getDate(conversation1.getLast_message_created_at())) ? 0 : 1;
            }
        });
    }

    // Compare by id ----- ascending
    public static void sortMessagesById(ArrayList<MingleMessage> messages) {
        Collections.sort(messages, new Comparator<MingleMessage>() {
            @Override
            public int compare(MingleMessage message1, MingleMessage message2) {
                // Explicit comparisons rather than subtraction, so ids of any range order
                // correctly.
                return (message1.getId() > message2.getId()) ? 1
                        : (message1.getId() == message2.getId()) ? 0 : -1;
            }
        });
    }

    /**
     * Returns the first conversation whose id matches, or null; allConversations must not be null.
     */
    public static MingleConversation getInboxConversationById(int id, ArrayList<MingleConversation> allConversations) {
        MingleConversation conversation = null;
        for (MingleConversation c : allConversations) {
            if (c.getId() == id) {
                conversation = c;
                return conversation;
            }
        }
        return conversation;
    }

    /**
     * Matches on each participant's getId, returning the first conversation that contains such a
     * user; every visited conversation must have a non-null user list.
     */
    public static MingleConversation getInboxConversationByUserId(int id, ArrayList<MingleConversation> allConversations) {
        MingleConversation conversation = null;
        for (MingleConversation c : allConversations) {
            for (MingleBasicUser user : c.getUsers()) {
                if (user.getId() == id) {
                    conversation = c;
                    return conversation;
                }
            }
        }
        return conversation;
    }

    /**
     * Same scan as the lookup above, but matching the inbox user id instead.
     */
    public static MingleConversation getInboxConversationByUserInboxId(int inbox_user_id, ArrayList<MingleConversation> allConversations) {
        MingleConversation conversation = null;
        for (MingleConversation c : allConversations) {
            for (MingleBasicUser user : c.getUsers()) {
                if (user.getInbox_user_id() == inbox_user_id) {
                    conversation = c;
                    return conversation;
                }
            }
        }
        return conversation;
    }


    /**
     * Parses "m:ss" text, e.g. "2:05" gives 60*2 + 5 = 125. Text without a colon throws
     * StringIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
     */
    public static long getDurationInSecondFromString(String duration) {
        if (duration == null) return 0;
        String minutes = duration.substring(0, duration.indexOf(":"));
        String seconds = duration.substring(duration.indexOf(":") + 1);
        long durationInSeconds = 60 * Integer.parseInt(minutes) + Integer.parseInt(seconds);
        return durationInSeconds;
    }

    /**
     * Copies the current window attributes first so only width and height change; the dialog must
     * already have a window.
     */
    public static void makeDialogFullScreen(AlertDialog dialog) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Returns "" for null or empty input; otherwise the result has no leading or trailing spaces
     * or control characters.
     */
    public static String spaceRemove(String s) {
        if (s == null || s.length() == 0)
            return "";
        while (s.length() > 0 && s.charAt(0) == ' ') {
            s = s.substring(1);
        }
        s = s.trim();
        return s;
    }

    /**
     * Builds a 20-character string from alphabet with a new Random each call; uniqueness is not
     * checked.
     */
    public static String generateRandomName() {
        String randomString = "";
        Random rnd = new Random();
        float nextRandom;
        for (int i = 0; i < 20; i++) {
            nextRandom = rnd.nextInt(alphabet.length());
            randomString += String.valueOf(alphabet.charAt((int) nextRandom));
        }
        return randomString;
    }

    public static String getAudioDuration(int durationInSeconds) {
        // Minutes and zero-padded seconds, e.g. 125 gives "2:05".
        String result = String.valueOf(durationInSeconds / 60) + ":" + String.format("%02d", durationInSeconds % 60);
        return result;
    }

    public static String getAudioDurationInMilisecond(long durationInMiliSeconds) {
        // Whole seconds, a colon, then tenths of a second, e.g. 12,345 ms gives "12:3".
        String result = String.valueOf(durationInMiliSeconds / 1000) + ":" + String.format("%01d", (durationInMiliSeconds % 1000) / 100);
        return result;
    }

    public static String getStringFromPreference(Context context, String key, String default_value) {
        return PreferenceUtil.getStringSharePreferenceForKey(context, key, default_value);
    }

    public static void saveToPreference(Context context, String key, String value) {
        PreferenceUtil.saveToPreference(context, key, value);
    }

    /**
     * content is a string resource id; the empty title makes the dialog show no title.
     */
    public static void showSimplePopup(Context context, int content) {
        showSimplePopupWithTitle(context, context.getString(content), "");
    }

    /**
     * Inflates the custom popup layout and hides the title view when the title is empty. The
     * context is cast to Activity inside the try, so a non-Activity context throws
     * ClassCastException, which is swallowed and nothing is shown.
     */
    public static void showSimplePopupWithCustomView(Context context, final String content, String title) {
        LayoutInflater li = LayoutInflater.from(context);
        View view = li.inflate(R.layout.simple_popup_dialog, null);
        TextView simple_popup_title_tv = (TextView) view
                .findViewById(R.id.simple_popup_title);
        TextView simple_popup_message_tv = (TextView) view
                .findViewById(R.id.simple_popup_message);
        final TextView simple_popup_ok_button = (TextView) view
                .findViewById(R.id.simple_popup_ok_button);

        if (title == null || title.length() == 0) {
            simple_popup_title_tv.setVisibility(View.GONE);
        } else {
            simple_popup_title_tv.setVisibility(View.VISIBLE);
        }
        // Concatenating with "" turns a null content into the text "null".
        simple_popup_message_tv.setText("" + content);
        simple_popup_title_tv.setText("" + title);
        if (context != null) {
            try {
                if (!((Activity) context).isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // The custom view is set after show so it replaces the content the dialog
                    // installs when first shown.
                    alertDialog.setContentView(view);
                    alertDialog.setCancelable(true);
                    alertDialog.setCanceledOnTouchOutside(true);
                    simple_popup_ok_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                }
            } catch (Exception e) {
            }
        }
    }

    public static void showSimplePopupWithTitle(Context context, String content, String title) {
        // Shows nothing for a non-Activity or finishing Activity, avoiding a window on a dying
        // screen.
        if (context instanceof Activity && context != null && !((Activity) context).isFinishing()) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
            if (title != null && title.length() > 0) {
                builder.setTitle(title);
            }
            builder.setMessage(content);
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            final android.support.v7.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Joins the asset's lines with no line separators, which suits JSON; returns null if the asset
     * cannot be opened or read.
     */
    public static String readFromAssets(Context context, String filename) {
        StringBuilder buf = new StringBuilder();
        InputStream json = null;
        try {
            json = context.getAssets().open(filename);
            BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return buf.toString();
    }

    public static void showAttachedAlertDialog(Context context, int attachedType) {
        //Get Message Attached
        String msg = "";
        // 0 selects the photo message, 1 the video message, and any other value the audio message.
        if (attachedType == 0) {
            msg = context.getResources().getString(R.string.inbox_conversation_message_remove_photo);
        } else if (attachedType == 1) {
            msg = context.getResources().getString(R.string.inbox_conversation_message_remove_video);
        } else {
            msg = context.getResources().getString(R.string.inbox_conversation_message_remove_audio);
        }
        InboxUtils.showSimplePopupWithTitle(context, msg, context.getResources().getString(R.string.inbox_conversation_message_remove_title));
    }

    //Add Username to Avatar
    public static void setImageForAvatar(String name, LetterImageView avatarView) {
        // Letter mode in an oval shape, drawing from the given user name.
        avatarView.setMode(LetterImageView.MODE_LETTER);
        avatarView.setOval(true);
        avatarView.setUserName(name);
    }

    public static String cacheDir() {
        // Appends "/" so callers can concatenate a file name directly; uses the application
        // context.
        return getFileCache(JustSayHiApplication.getApplication().getApplicationContext()) + "/";
    }

    public static File getFileCache(Context context) {
        if (context == null)
            return null;
        // Prefers the external cache directory and falls back to internal cache; a null context
        // returns null.
        return context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
    }

}
