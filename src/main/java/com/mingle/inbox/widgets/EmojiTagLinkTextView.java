/*
 * Sets message text through the emoji view, then runs Linkify over the displayed result.
 */
package com.mingle.inbox.widgets;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;

import com.jalneria.EmojiTextView;

/**
 * Message text: emoji tags shown as images, web links made clickable.
 */
public class EmojiTagLinkTextView extends EmojiTextView {

    public EmojiTagLinkTextView(Context context) {
        super(context);
    }

    public EmojiTagLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMingleText(String text) {
        setEmojiText(text);
        // Links are added after the emoji text is set, so they are found in the final content.
        Linkify.addLinks(this, Linkify.WEB_URLS);
    }
}
