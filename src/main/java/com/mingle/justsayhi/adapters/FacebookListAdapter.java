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
import com.sromku.simple.fb.entities.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the photos of a Facebook album; getItem gives the grid cell, the selected photo is
 * marked.
 */
public final class FacebookListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Photo> photos;
    private ArrayList<JSHAsymmetricItem> items;
    private int selectedPosition = -1;

    public FacebookListAdapter(Activity activity, List<Photo> photos, ArrayList<JSHAsymmetricItem> items) {
        mInflater = LayoutInflater.from(activity);
        this.photos = photos;
        this.items = items;
    }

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
        Photo photo = photos.get(position);
        if (photo != null && photo.getImages() != null && !photo.getImages().isEmpty()) {
            ImageLoader.getInstance().displayImage(photo.getImages().get(0).getSource(), imageView);
        }
        convertView.findViewById(R.id.selectedOverlay).setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
