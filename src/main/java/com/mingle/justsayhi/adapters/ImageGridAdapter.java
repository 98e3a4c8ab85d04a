/*
 * Base adapter for a grid of importable pictures. It counts and returns the layout cells it was
 * given, and a subclass maps each position to an image URL through imageUrl. getView reuses
 * recycled cells and loads the URL with Universal Image Loader, or clears the cell when there is
 * no URL. It shows the overlay on the one cell whose position equals selectedPosition.
 */
package com.mingle.justsayhi.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mingle.justsayhi.R;
import com.mingle.justsayhi.models.JSHAsymmetricItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of pictures to import; getItem gives the grid cell, the selected picture is marked.
 */
public abstract class ImageGridAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<JSHAsymmetricItem> items;
    /**
     * -1 matches no position, so nothing is marked at first. The overlay changes only when getView
     * runs again, for example after notifyDataSetChanged, so setting this alone does not move it
     * on screen.
     */
    private int selectedPosition = -1;

    protected ImageGridAdapter(Activity activity, ArrayList<JSHAsymmetricItem> items) {
        mInflater = LayoutInflater.from(activity);
        this.items = items;
    }

    /** The picture shown at the position, or null. */
    protected abstract String imageUrl(int position);

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public JSHAsymmetricItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.grid_image_item, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);
        String url = imageUrl(position);
        if (url != null) {
            ImageLoader.getInstance().displayImage(url, imageView);
        } else {
            // A recycled view may still have a load pending for its previous position; cancelling
            // it stops that image from landing in the cell after it is cleared.
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            imageView.setImageDrawable(null);
        }
        convertView.findViewById(R.id.selectedOverlay).setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
