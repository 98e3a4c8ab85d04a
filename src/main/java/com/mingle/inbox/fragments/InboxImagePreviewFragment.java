/*
 * Shows a captured photo, read from a file path passed in the arguments. Its two buttons hand
 * control back to InboxCameraActivity: one hides the preview to retake the photo, and the other
 * sends the image file. The top and bottom spacer views are sized to the system bar heights once
 * the view exists.
 */
package com.mingle.inbox.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mingle.global.utils.ScreenUtil;
import com.mingle.inbox.activities.InboxCameraActivity;
import com.mingle.justsayhi.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class InboxImagePreviewFragment extends Fragment implements View.OnClickListener {
    private ImageView imgPreview;
    private View topPadding;
    private View bottomPadding;
    private View btnRetake;
    private View btnSend;

    public static final String ARG_IMAGE_NAME = "com.mingle.justsayhi.fragments.InboxImagePreviewFragment.ARG_IMAGE_NAME";
    private String imageFile;

    public InboxImagePreviewFragment() {

    }

    private void findViews(View rootView) {
        imgPreview = (ImageView) rootView.findViewById(R.id.imgPreview);
        // The retake action is wired to the R.id.btnAddMedia view.
        btnRetake = rootView.findViewById(R.id.btnAddMedia);
        btnSend = rootView.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);
        btnRetake.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View results = inflater.inflate(R.layout.inbox_image_preview_fragment, container, false);
        findViews(results);
        // The arguments must contain ARG_IMAGE_NAME; the same path is later passed to sendPhoto.
        this.imageFile = getArguments().getString(ARG_IMAGE_NAME);

        ImageLoader.getInstance().displayImage("file://" + imageFile, imgPreview);
        return results;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updatePadding();
    }

    /**
     * Each spacer is resized only if the layout has it; getView() must exist, so this runs from
     * onViewCreated.
     */
    protected void updatePadding() {
        topPadding = getView().findViewById(R.id.padding_top);
        bottomPadding = getView().findViewById(R.id.padding_bottom);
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
    public void onClick(View v) {
        // The clicked view is matched by identity, and the host must be an InboxCameraActivity for
        // either branch.
        if (v == btnRetake)
            ((InboxCameraActivity) getActivity()).hideImagePreview();
        else if (v == btnSend) {
            ((InboxCameraActivity) getActivity()).sendPhoto(imageFile);
        }
    }
}
