package com.mingle.inbox.widgets;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.mingle.justsayhi.R;

import java.util.ArrayList;

/**
 * Full-screen photos of a message. Each page has the id popup_photo and offers the activity's
 * context menu (save the photo) on a long press.
 */
public class PopUpPhotoViewPagerAdapter extends ConversationPhotosViewPagerAdapter {

    public PopUpPhotoViewPagerAdapter(Activity activity, ArrayList<String> photos, String prefix,
            View.OnClickListener listener) {
        super(activity, photos, prefix, listener);
    }

    @Override
    protected ImageView createImageView() {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setId(R.id.popup_photo);
        activity.registerForContextMenu(imageView);
        return imageView;
    }
}
