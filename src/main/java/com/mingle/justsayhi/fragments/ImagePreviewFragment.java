/*
 * Shows a full-screen preview of an image whose file path comes in the fragment arguments, with
 * spacers sized to the status and navigation bars. Retake asks the host RecordVideoActivity to
 * hide the preview. Publish generates a random .jpg name and passes it, along with the path, to
 * the host's publishPhoto. The fragment must be hosted by RecordVideoActivity and created with
 * ARG_IMAGE_NAME set.
 */
package com.mingle.justsayhi.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mingle.global.utils.ScreenUtil;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.activities.RecordVideoActivity;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImagePreviewFragment extends Fragment implements View.OnClickListener {
    /**
     * The key's text names another fragment class, but only the exact string matters; creators
     * must use this constant.
     */
    public static final String ARG_IMAGE_NAME = "com.mingle.justsayhi.fragments.RecordVideoPreviewFragment.ARG_IMAGE_NAME";
    private ImageView imgPreview;
    private String imageFullPath;
    private View btnPublish;
    private View btnRetake;
    private View topPadding, bottomPadding;

    private void findViews(View rootView) {
        imgPreview = (ImageView) rootView.findViewById(R.id.imgPreview);
        // The retake button uses the btnAddMedia id in this layout.
        btnRetake = rootView.findViewById(R.id.btnAddMedia);
        btnPublish = rootView.findViewById(R.id.btnPublish);
        btnPublish.setOnClickListener(this);
        btnRetake.setOnClickListener(this);
    }

    protected void updatePadding() {
        // size the top and bottom paddings to the status and navigation bars
        topPadding = getView().findViewById(R.id.padding_top);
        bottomPadding = getView().findViewById(R.id.padding_bottom);
        // The null checks let layouts without spacer views still work.
        if (topPadding != null) {
            ViewGroup.LayoutParams layoutParams = topPadding.getLayoutParams();
            layoutParams.height = ScreenUtil.getStatusBarHeight();
            topPadding.setLayoutParams(layoutParams);
        }
        if (bottomPadding != null) {
            ViewGroup.LayoutParams layoutParams = bottomPadding.getLayoutParams();
            layoutParams.height = ScreenUtil.getNavigationBarHeight();
            bottomPadding.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here rather than in onCreateView because getView() returns null until onCreateView
        // has returned.
        updatePadding();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View results = inflater.inflate(R.layout.image_preview_fragment, container, false);

        findViews(results);

        imageFullPath = getArguments().getString(ARG_IMAGE_NAME);
        ImageLoader.getInstance().displayImage("file://" + imageFullPath, imgPreview);
        return results;
    }

    @Override
    public void onClick(View v) {
        // Compares by reference against the button views cached in findViews.
        if (v == btnRetake) {
            ((RecordVideoActivity) getActivity()).hideImagePreview();
        } else if (v == btnPublish) {
            // Each tap makes a new random name; the local file path passed along stays the same.
            String fileName = JustSayHiUtil.generateRandomName() + ".jpg";
            ((RecordVideoActivity) getActivity()).publishPhoto(fileName, imageFullPath);
        }
    }
}
