/*
 * Shows text with inline emoji images: setEmojiText escapes the input, passes it through
 * EmojiUtils.convertTag and renders the result as HTML, and emojiGetter turns each image source
 * name into a drawable resource of the app's package.
 */
package com.jalneria;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiTextView extends TextView {
	private Context context;

	public EmojiTextView(Context context) {
		super(context);
		this.context = context;
	}

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void setEmojiText(String text) {
		// Escaping first makes any angle bracket in the input show as literal text, so only markup
		// that convertTag adds is parsed.
		text = text.replaceAll("<", "&lt;");
		CharSequence chars = Html.fromHtml(EmojiUtils.convertTag(text), emojiGetter, null);
		setText(chars);
	}

	public Html.ImageGetter emojiGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable;
			int id;
			try {
				// An unknown name gives id 0, whose lookup throws; the catch then returns null.
				id = getResources().getIdentifier(source, "drawable", EmojiTextView.this.context.getPackageName());
				drawable = getResources().getDrawable(id);

				int height = getLineHeight();
				// Square, sized to the line height so each emoji fits in a line of text.
				drawable.setBounds(0, 0, height, height);
			} catch (Exception e) {
				return null;
			}
			return drawable;
		}
	};

}
