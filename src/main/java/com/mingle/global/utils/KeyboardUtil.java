/*
 * Hides the soft keyboard of the window given by its token, and does nothing when the input method
 * service is unavailable.
 */
package com.mingle.global.utils;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 sets no condition on how the keyboard was shown, so it is hidden either way.
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }
}
