/*
 * TextView whose three constructors each call init, where an edit-mode check wraps an empty block,
 * so the view draws like a plain TextView.
 */
package com.mingle.justsayhi.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ItalicStyleTextView extends TextView {

    public ItalicStyleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ItalicStyleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ItalicStyleTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // isInEditMode is true inside layout preview tools, so anything placed here would be
        // skipped there and run only on a device.
        if (!isInEditMode()) {
        }
    }

}
