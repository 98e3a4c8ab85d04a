/*
 * Feeds an image grid with the photos of an album, by position, through the URL of each photo's
 * first image.
 */
package com.mingle.justsayhi.adapters;

import android.app.Activity;

import com.mingle.justsayhi.models.JSHAsymmetricItem;
import com.sromku.simple.fb.entities.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the photos of a Facebook album.
 */
public final class FacebookListAdapter extends ImageGridAdapter {
    private List<Photo> photos;

    public FacebookListAdapter(Activity activity, List<Photo> photos, ArrayList<JSHAsymmetricItem> items) {
        super(activity, items);
        this.photos = photos;
    }

    @Override
    protected String imageUrl(int position) {
        Photo photo = photos.get(position);
        // The URL of the photo's first image. It is null when the photo or its image list is
        // missing or empty.
        return photo != null && photo.getImages() != null && !photo.getImages().isEmpty() ? photo.getImages().get(0).getSource() : null;
    }
}
