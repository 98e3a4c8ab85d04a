/*
 * Shows the photos of one Facebook album in a three-column asymmetric grid and returns the URL of
 * the photo the user picks. onCreate reads the album id and name from the starting Intent and asks
 * the Simple Facebook client for that album's photos. AlbumPhotosListener appends each page of
 * results to the shared photos list, and it builds the grid adapter only after a page arrives with
 * no page after it. A tap only records a selected position in the adapter; the select button turns
 * that position into the result, so the caller gets either RESULT_OK with FACEBOOK_PHOTO_URL or
 * RESULT_CANCELED.
 */
package com.mingle.justsayhi.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridViewAdapter;
import com.mingle.global.base.BaseFragmentActivity;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.adapters.FacebookListAdapter;
import com.mingle.justsayhi.models.JSHAsymmetricItem;
import com.mingle.justsayhi.utils.facebook.FacebookHelper;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.actions.Cursor;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPhotosListener;
import com.xone.annotations.DisableTips;

import java.util.ArrayList;
import java.util.List;

@DisableTips
public final class FacebookImagesActivity extends BaseFragmentActivity implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Extra key under which the chosen photo's image URL goes back to the caller.
     */
    public static final String FACEBOOK_PHOTO_URL = "com.mingle.justsayhi.FACEBOOK_PHOTO_URL";
    /**
     * The caller sets these extras to name the album to load; the name is only shown in the
     * header.
     */
    public static final String FACEBOOK_ALBUM_ID = "com.mingle.justsayhi.FACEBOOK_ALBUM_ID";
    public static final String FACEBOOK_ALBUM_NAME = "com.mingle.justsayhi.FACEBOOK_ALBUM_NAME";
    private FacebookListAdapter adapter;
    private AsymmetricGridView listView;
    private AsymmetricGridViewAdapter asymmetricGridViewAdapter;
    private AlbumPhotosListener albumPhotosListener;

    private FacebookHelper facebookHelper;


    /**
     * Passed to FacebookHelper; every callback is empty, so login results cause no action on this
     * screen.
     */
    OnLoginListener onLoginListener = new OnLoginListener() {

        @Override
        public void onFail(String reason) {
        }

        @Override
        public void onException(Throwable throwable) {
        }

        @Override
        public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {

        }

        @Override
        public void onCancel() {

        }
    };
    private String albumId;
    private String albumName;
    /**
     * Every photo received so far, in arrival order; grid positions index straight into this list.
     */
    private ArrayList<Photo> photos;
    private ArrayList<JSHAsymmetricItem> asymmetricItems;


    private View btnSelect;
    private TextView tvAlbumName;
    private Button btnClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_images);
        getWindow().setBackgroundDrawable(null);
        updatePadding();
        showLoading();

        listView = (AsymmetricGridView) findViewById(R.id.listView);
        tvAlbumName = (TextView) findViewById(R.id.tvAlbumName);
        btnClose = (Button) findViewById(R.id.btnClose);
        btnSelect = findViewById(R.id.btnSelect);

        facebookHelper = new FacebookHelper(this, onLoginListener);
        // Without the album extra, albumId and albumName stay null and the header keeps its layout
        // text.
        if (getIntent().hasExtra(FACEBOOK_ALBUM_ID)) {
            albumId = getIntent().getStringExtra(FACEBOOK_ALBUM_ID);
            albumName = getIntent().getStringExtra(FACEBOOK_ALBUM_NAME);
            tvAlbumName.setText(albumName);
        }
        photos = new ArrayList<Photo>();
        // The column count is set before determineColumns so the grid lays out against three
        // columns.
        listView.setRequestedColumnCount(3);
        listView.determineColumns();
        currentOffset = 0;
        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);
        btnClose.setOnClickListener(this);
        btnSelect.setOnClickListener(this);
        facebookHelper.onResume();
        albumPhotosListener = new AlbumPhotosListener();
        // Starts the load; the spinner from showLoading stays up until the listener hides it.
        facebookHelper.mSimpleFacebook.getPhotos(albumId, albumPhotosListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the Facebook client can finish any login or permission flow it started from
        // this screen.
        facebookHelper.mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only records the selection and redraws; nothing is returned until the select button is
        // pressed.
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Offset handed to JSHAsymmetricItem.moarItems; it is set to 0 in onCreate.
     */
    int currentOffset;

    @Override
    public void onClick(View v) {
        if (v == btnClose) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v == btnSelect) {
            // adapter is null until the last page has arrived, so pressing select earlier takes
            // the cancel path, as does -1 (nothing tapped). For a valid pick, the first entry of
            // the photo's image list supplies the URL.
            if (adapter != null && adapter.getSelectedPosition() != -1
                    && photos.get(adapter.getSelectedPosition()) != null
                    && photos.get(adapter.getSelectedPosition()).getImages() != null
                    && photos.get(adapter.getSelectedPosition()).getImages().get(0) != null) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra(FACEBOOK_PHOTO_URL, photos.get(adapter.getSelectedPosition()).getImages().get(0).getSource());
                setResult(RESULT_OK, resultIntent);
                finish();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }

        }
    }

    /**
     * Requests the following page from the cursor instead of drawing the grid now.
     */
    private void enableLoadMore(Cursor<List<Photo>> cursor) {
        cursor.next();
    }

    private class AlbumPhotosListener extends OnPhotosListener {

        @Override
        public void onThinking() {
            showLoading();
        }

        @Override
        public void onException(Throwable throwable) {
            hideLoading();
        }

        @Override
        public void onFail(String reason) {
            hideLoading();
        }

        /**
         * Pages are appended before the check for more. With pages of 25 and then 10 photos, the
         * first call asks for the next page and the second builds a grid of 35 items.
         */
        @Override
        public void onComplete(List<Photo> response) {
            super.onComplete(response);
            hideLoading();
            photos.addAll(response);
            hideLoading();
            if (hasNext()) {
                enableLoadMore(getCursor());
            } else {
                asymmetricItems = JSHAsymmetricItem.moarItems(photos.size(), currentOffset);
                adapter = new FacebookListAdapter(FacebookImagesActivity.this, photos, asymmetricItems);
                // -1 marks no selection, which onClick treats as a cancel.
                adapter.setSelectedPosition(-1);
                asymmetricGridViewAdapter =
                        new AsymmetricGridViewAdapter<>(FacebookImagesActivity.this, listView, adapter);
                listView.setAdapter(asymmetricGridViewAdapter);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
