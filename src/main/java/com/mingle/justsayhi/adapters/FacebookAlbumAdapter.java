/*
 * Callers hand in the album list through setLstImages, which replaces the data and refreshes the
 * views. getView reuses rows through a view holder and loads each cover asynchronously from a URL
 * built from the album id.
 */
package com.mingle.justsayhi.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.mingle.justsayhi.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sromku.simple.fb.entities.Album;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists Facebook albums with their cover pictures and names.
 */
public final class FacebookAlbumAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Album> lstImages;
    private Activity activity;


    public FacebookAlbumAdapter(Activity activity) {
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
        // Starts empty, so getCount is zero until setLstImages is called.
        lstImages = new ArrayList<Album>();

    }

    /**
     * Keeps the caller's list reference rather than copying it, then refreshes the views.
     */
    public void setLstImages(List<Album> lstImages) {
        this.lstImages = lstImages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lstImages.size();
    }

    @Override
    public Album getItem(int i) {
        return lstImages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row has id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        // A new row is inflated only when none is offered for reuse; the holder kept in its tag
        // saves repeated findViewById calls.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.facebook_album_item, parent, false);
            vh.coverImage = (ImageView) convertView.findViewById(R.id.image_view);
            vh.albumNameText = (TextView) convertView.findViewById(R.id.album_name);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final Album item = getItem(position);

        if(item!=null){
            // Graph API picture URL for the album cover, authenticated with the current access
            // token.
            final String cover = "https://graph.facebook.com/"+item.getId()+"/picture?type=album&access_token="+ AccessToken.getCurrentAccessToken().getToken();
            final ImageView imageView = vh.coverImage;
            // The loader fills the recycled ImageView, so a row reused for another album gets the
            // new cover.
            ImageLoader.getInstance().displayImage(cover,imageView);
        }

        vh.albumNameText.setText(item.getName());

        return convertView;
    }


    final class ViewHolder {
        ImageView coverImage;
        TextView albumNameText;
    }

}
