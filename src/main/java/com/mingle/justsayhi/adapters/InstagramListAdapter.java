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
import com.steelkiwi.instagramhelper.model.InstagramMediaRecentData;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the user's recent Instagram pictures; getItem gives the grid cell, the selected picture
 * is marked.
 */
public final class InstagramListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<InstagramMediaRecentData> media;
    private ArrayList<JSHAsymmetricItem> items;
    private int selectedPosition = -1;

    public InstagramListAdapter(Activity activity, List<InstagramMediaRecentData> media, ArrayList<JSHAsymmetricItem> items) {
        mInflater = LayoutInflater.from(activity);
        this.media = media;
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
        InstagramMediaRecentData data = media.get(position);
        if (data != null && data.getImages() != null && data.getImages().getStandard_resolution() != null) {
            ImageLoader.getInstance().displayImage(data.getImages().getStandard_resolution().getUrl(), imageView);
        }
        convertView.findViewById(R.id.selectedOverlay).setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
