/*
 * Plays a raw-resource video full-size behind a fragment's content, running it only while the
 * fragment is both on screen and marked visible to the user. Each onResume builds a new
 * TextureVideoView inside surfaceContainer, and when that player reports prepared it starts if
 * both conditions still hold. Starting also hides the thumbnail image shortly afterwards.
 * Visibility hints pause or restart the current view, onPause pauses it and onDestroy stops it and
 * drops the reference. initVideoControls runs from onViewCreated, before the first onResume, so
 * subclasses must assign surfaceContainer and backgroundVideoName there.
 */
package com.mingle.global.base;

import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.widgets.TextureVideoView;

public abstract class BackgroundVideoFragment extends BaseFragment {
    private TextureVideoView mVideoView;
    protected FrameLayout surfaceContainer;
    protected ImageView videoThumbnail;
    /**
     * Appended as-is after "/raw/" in the video URI, so a value of 2131099648 gives
     * ".../raw/2131099648".
     */
    protected int backgroundVideoName;
    /**
     * Starts true, so a fragment that never receives setUserVisibleHint still plays once prepared.
     */
    boolean isVisibleToUser = true;

    public int getBackgroundVideoName() {
        return backgroundVideoName;
    }

    public void setBackgroundVideoName(int backgroundVideoName) {
        this.backgroundVideoName = backgroundVideoName;
    }

    public abstract void initVideoControls();


    /**
     * The hint is stored first so a later onPrepared sees the latest value. The player is touched
     * only when the fragment is visible and a view exists; otherwise the prepared listener makes
     * the decision later.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisible()) {
            if (!isVisibleToUser && mVideoView != null) {
                pauseVideoPlayback();
            }

            if (isVisibleToUser && mVideoView != null) {
                startVideoPlayback();
            }
        }
    }


    /**
     * Runs on every resume. removeAllViews drops the previous video view so views do not pile up
     * in the container. The new view always replaces mVideoView.
     */
    private void prepareToPlayVideo() {
        mVideoView = new TextureVideoView(getActivity());

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mVideoView.setLayoutParams(layoutParams);
        surfaceContainer.removeAllViews();
        surfaceContainer.addView(mVideoView);

        mVideoView.setVideoPath("android.resource://" + JustSayHiApplication.getAppContext()
                .getPackageName() + "/raw/" + backgroundVideoName);

        // Preparing is asynchronous, so the visibility check is repeated here instead of starting
        // at once.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (isVisibleToUser && isVisible()) {
                    startVideoPlayback();
                }
            }
        });

        getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initVideoControls();
    }

    /**
     * Null-safe, so onPause before the first onResume, or after destroyMediaPlayer, does nothing.
     */
    public void pauseMediaPlayer() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    /**
     * Nulling the field makes the null checks in setUserVisibleHint and pauseMediaPlayer skip a
     * stopped player.
     */
    public void destroyMediaPlayer() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseMediaPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyMediaPlayer();
    }

    /**
     * The thumbnail is looked up again on each call and is optional. It is hidden 50 ms later
     * through a Handler on the calling thread.
     */
    private void hideVideoThumbnail() {
        videoThumbnail = (ImageView) getView().findViewById(R.id.imgThumbnail);
        if (videoThumbnail != null) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoThumbnail.setVisibility(View.GONE);
                }
            }, 50);
        }
    }

    /**
     * mVideoView must be non-null; both callers check it first.
     */
    protected void startVideoPlayback() {
        mVideoView.start();
        hideVideoThumbnail();
    }

    protected void pauseVideoPlayback() {
        mVideoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        prepareToPlayVideo();
    }
}
