/*
 * Instagram grid cells: the image at each position is the standard-resolution URL of the media
 * entry at the same index. When any level of that entry is missing the URL is null, and the base
 * adapter blanks the cell.
 */
package com.mingle.justsayhi.adapters;

import android.app.Activity;

import com.mingle.justsayhi.models.JSHAsymmetricItem;
import com.steelkiwi.instagramhelper.model.InstagramMediaRecentData;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the user's recent Instagram pictures.
 */
public final class InstagramListAdapter extends ImageGridAdapter {
    private List<InstagramMediaRecentData> media;

    public InstagramListAdapter(Activity activity, List<InstagramMediaRecentData> media, ArrayList<JSHAsymmetricItem> items) {
        super(activity, items);
        this.media = media;
    }

    @Override
    protected String imageUrl(int position) {
        // media needs at least as many entries as items, because getView asks for every position
        // up to getCount - 1.
        InstagramMediaRecentData data = media.get(position);
        return data != null && data.getImages() != null && data.getImages().getStandard_resolution() != null
                ? data.getImages().getStandard_resolution().getUrl() : null;
    }
}
