/*
 * Feeds a ViewPager with one ImageView per photo name. Views come from the overridable
 * createImageView, are added to the container in instantiateItem and removed in destroyItem. Each
 * image is loaded asynchronously by Universal Image Loader.
 */
package com.mingle.inbox.widgets;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mingle.inbox.utils.MingleImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The photos of one message, one page each, loaded from prefix + name. Each page's tag is its
 * position as a String, and a tap goes to the listener.
 */
public class ConversationPhotosViewPagerAdapter extends PagerAdapter {
    protected Activity activity;
    private ArrayList<String> photos;
    private String prefix;
    private View.OnClickListener listener;

    public ConversationPhotosViewPagerAdapter(Activity activity, ArrayList<String> photos, String prefix,
            View.OnClickListener listener) {
        this.activity = activity;
        this.photos = photos;
        this.prefix = prefix;
        this.listener = listener;
    }

    /**
     * Hook for subclasses to change scaling or register the view; this version crops to fill the
     * page.
     */
    protected ImageView createImageView() {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = createImageView();
        // The tag lets the one shared listener tell which page was tapped; the third photo carries
        // "2".
        imageView.setTag(String.valueOf(position));
        imageView.setOnClickListener(listener);
        container.addView(imageView);
        // The address is plain concatenation of prefix and name, with no separator added between
        // them.
        ImageLoader.getInstance().displayImage(prefix + photos.get(position), imageView,
                MingleImageUtils.displayOptionNormal);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null photo list gives an empty pager instead of an exception.
        return photos == null ? 0 : photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity check is enough.
        return view == object;
    }
}
