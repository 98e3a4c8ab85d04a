/*
 * The view is its own click listener and text watcher. Both callbacks do nothing until
 * setInputBarViewListener has been called. hideKeyboard uses the text box's window token, so it
 * needs the view to be attached to a window.
 */
package com.mingle.inputbar;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mingle.global.utils.KeyboardUtil;
import com.mingle.justsayhi.R;

/**
 * Chat room input bar: a text box and a send button. The first character typed into the empty box
 * tells the listener the user starts typing; the send button hands it the text, which stays until
 * resetInput.
 */
public class InputBarView extends LinearLayout implements View.OnClickListener, TextWatcher {
    private EditText messageEditText;
    private InputBarViewListener inputBarViewListener;

    public InputBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this LinearLayout puts the layout's views inside it, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.input_bar_view, this, true);
        messageEditText = (EditText) findViewById(R.id.input_bar_text);
        findViewById(R.id.input_bar_send).setOnClickListener(this);
        messageEditText.addTextChangedListener(this);
    }

    public void setInputBarViewListener(InputBarViewListener inputBarViewListener) {
        this.inputBarViewListener = inputBarViewListener;
    }

    public void hideKeyboard() {
        KeyboardUtil.hideKeyboard(getContext(), messageEditText.getWindowToken());
    }

    public void resetInput() {
        // Clearing also passes through the TextWatcher, but with count 0 it does not count as
        // starting to type.
        messageEditText.setText("");
    }

    @Override
    public void onClick(View v) {
        String message = messageEditText.getText().toString();
        // Whitespace-only text is not sent, yet the text handed on is untrimmed: " hi " is sent as
        // " hi ".
        if (inputBarViewListener != null && message.trim().length() > 0) {
            inputBarViewListener.inputBarViewSendMessage(message);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires only when the whole content was just inserted into an empty box: typing "a" gives
        // before 0, count 1, length 1, while a second letter gives length 2 with count 1 and does
        // not fire; pasting a word into an empty box fires once.
        if (before == 0 && count > 0 && s.length() == count && inputBarViewListener != null) {
            inputBarViewListener.inputBarStartTyping();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public interface InputBarViewListener {
        void inputBarViewSendMessage(String message);

        void inputBarStartTyping();
    }
}
