/*
 * Asks the user to post a video or photo, shown over a background video that
 * BackgroundVideoFragment handles; this class only supplies the container and the raw resource.
 * Two boolean arguments decide whether the skip button and the content layout appear, and taps on
 * skip or post go to a callback that the host sets.
 */
package com.mingle.justsayhi.fragments.feeds;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mingle.global.base.BackgroundVideoFragment;
import com.mingle.justsayhi.R;

public class FeedAskUploadVideoPhotoFragment extends BackgroundVideoFragment implements View.OnClickListener {
    /**
     * Argument keys. A missing argument bundle or a missing key reads as false, which hides that
     * view.
     */
    public static final String SHOW_SKIP_ARG = "com.mingle.justsayhi.fragments.feeds.FeedAskUploadVideoPhotoFragment.showSkipButton";
    public static final String SHOW_CONTENT = "com.mingle.justsayhi.fragments.feeds.FeedAskUploadVideoPhotoFragment.showContent";
    private TextView btnSkip;
    private View btnPost;
    private View layoutContent;
    private AskUploadVideoPhotoCallBack askUploadVideoPhotoCallBack;

    public void setAskUploadVideoPhotoCallBack(AskUploadVideoPhotoCallBack askUploadVideoPhotoCallBack) {
        this.askUploadVideoPhotoCallBack = askUploadVideoPhotoCallBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View results = inflater.inflate(R.layout.feed_ask_upload_video_photo, container, false);

        findViews(results);
        // findViews must run first, because updateUI and initEvents use the views it looks up.
        updateUI();
        initEvents();

        return results;
    }

    /**
     * Sets the container and video resource fields inherited from the base class. It calls
     * getView(), so it only works after onCreateView has returned the root view.
     */
    @Override
    public void initVideoControls() {
        surfaceContainer = (FrameLayout) getView().
                findViewById(R.id.surfaceContainer);
        backgroundVideoName = R.raw.video5;
    }

    private void findViews(View rootView) {
        btnSkip = (TextView) rootView.findViewById(R.id.btnSkip);
        btnPost = rootView.findViewById(R.id.btnPost);
        layoutContent = rootView.findViewById(R.id.layoutContent);
    }

    private void updateUI() {
        if (getArguments() != null && getArguments().getBoolean(SHOW_SKIP_ARG)) {
            btnSkip.setVisibility(View.VISIBLE);
        } else {
            btnSkip.setVisibility(View.GONE);
        }
        if (getArguments() != null && getArguments().getBoolean(SHOW_CONTENT)) {
            layoutContent.setVisibility(View.VISIBLE);
        } else {
            layoutContent.setVisibility(View.GONE);
        }
    }

    private void initEvents() {
        btnPost.setOnClickListener(this);
        btnSkip.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference. When no callback has been set, taps do nothing.
        if (btnSkip == v) {
            if (askUploadVideoPhotoCallBack != null) {
                askUploadVideoPhotoCallBack.askUploadVideoPhotoSkip();
            }
        } else if (btnPost == v) {
            if (askUploadVideoPhotoCallBack != null) {
                askUploadVideoPhotoCallBack.askUploadVideoPhotoShowCamera();
            }
        }
    }

    /**
     * Implemented by the host, which decides what skipping and opening the camera lead to.
     */
    public interface AskUploadVideoPhotoCallBack {
        void askUploadVideoPhotoSkip();

        void askUploadVideoPhotoShowCamera();
    }
}
