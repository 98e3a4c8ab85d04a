/*
 * Inflates a thumbnail layout into itself and exposes its image view, play mark and remove button
 * to whoever fills it.
 */
package com.mingle.inbox.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mingle.justsayhi.R;

/**
 * Thumbnail of a photo or video (item type 1) attached to the message being written, with a
 * remove button.
 */
public class MessagePhotoItemView extends FrameLayout {
    private ImageView imageView;
    private View playMark;
    private View removeButton;

    public MessagePhotoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is attached with this view as root, so the three lookups below only work
        // after this call.
        LayoutInflater.from(context).inflate(R.layout.message_photo_item_view, this);
        imageView = (ImageView) findViewById(R.id.message_photo_item_image);
        playMark = findViewById(R.id.message_photo_item_play);
        removeButton = findViewById(R.id.message_photo_item_remove);
    }

    public void setItemType(int itemType) {
        // Only type 1 shows the play mark; any other value, such as 0, hides it and frees its
        // space.
        playMark.setVisibility(itemType == 1 ? View.VISIBLE : View.GONE);
    }

    public void setListener(OnClickListener listener) {
        // The listener goes to the remove button only, not to the whole item.
        removeButton.setOnClickListener(listener);
    }

    public ImageView getImageView() {
        return imageView;
    }
}
