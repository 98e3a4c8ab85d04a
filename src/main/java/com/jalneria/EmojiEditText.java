/*
 * Keeps image spans in step with the emoji tags in the edited text. A text watcher calls showEmoji
 * after every edit. showEmoji removes all ImageSpans and scans the whole string again. Each colon
 * pair whose enclosed tag EmojiUtils.getDrawableName maps to a drawable resource gets an ImageSpan
 * one line high, and the characters stay as typed.
 */
package com.jalneria;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that shows the emoji image over each emoji tag typed or inserted (":smile:"); the
 * text itself keeps the tags.
 */
public class EmojiEditText extends EditText {

    public EmojiEditText(Context context) {
        super(context);
        init();
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Each constructor calls this, so every instance rescans its text on each edit, including text
     * set in code.
     */
    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showEmoji(s);
            }
        });
    }

    private void showEmoji(Editable text) {
        // Old spans go first, so a tag that was deleted or broken by the edit loses its image.
        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
            text.removeSpan(span);
        }
        String plain = text.toString();
        int open = plain.indexOf(':');
        // open is a candidate opening colon and the next colon closes it. For ":a:smile:", the
        // pair ":a:" is unknown, so open moves to its closing colon and ":smile:" is tried next.
        while (open >= 0) {
            int close = plain.indexOf(':', open + 1);
            if (close < 0) {
                break;
            }
            String name = EmojiUtils.getDrawableName(plain.substring(open, close + 1));
            // An unknown tag gives 0 here, and getIdentifier also gives 0 when no drawable has
            // that name; either way no span is set.
            int id = name == null ? 0 : getResources().getIdentifier(name, "drawable", getContext().getPackageName());
            if (id != 0) {
                Drawable drawable = getResources().getDrawable(id);
                // Square bounds of one line height, so the image fits the line in place of the
                // tag.
                drawable.setBounds(0, 0, getLineHeight(), getLineHeight());
                text.setSpan(new ImageSpan(drawable), open, close + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A matched closing colon is used up, so ":smile::cry:" yields two tags and "::"
                // is not tried as one.
                open = plain.indexOf(':', close + 1);
            } else {
                open = close;
            }
        }
    }
}
