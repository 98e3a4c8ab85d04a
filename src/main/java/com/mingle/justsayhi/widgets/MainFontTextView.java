/*
 * Sets the main font on each instance from every constructor. The typeface is loaded from assets
 * once and then shared by all instances through a static field.
 */
package com.mingle.justsayhi.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's main font (assets/fonts/main_font.ttf).
 */
public class MainFontTextView extends TextView {

    private static final String FONT_ASSET = "fonts/main_font.ttf";
    private static Typeface mainTypeface;

    public MainFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MainFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MainFontTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // In the layout editor the font is not loaded and the default typeface stays.
        if (!isInEditMode()) {
            if (mainTypeface == null) {
                mainTypeface = Typeface.createFromAsset(getContext().getAssets(), FONT_ASSET);
            }
            setTypeface(mainTypeface);
        }
    }

}
