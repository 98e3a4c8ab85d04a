/*
 * Plays a video from the app's raw resources full size behind an activity's content. On each
 * onResume, it finds the surfaceContainer frame and replaces its contents with a new
 * TextureVideoView. It builds an android.resource path from the package name and
 * backgroundVideoName, and starts playback once the player reports it is prepared. onPause pauses
 * that view. A layout holding surfaceContainer must be set, and backgroundVideoName must hold its
 * value, before onResume runs.
 */
package com.mingle.justsayhi.activities;

import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mingle.global.base.BaseFragmentActivity;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.widgets.TextureVideoView;

public class BackgroundVideoActivity extends BaseFragmentActivity {
    protected int backgroundVideoName;
    private TextureVideoView mVideoView;
    protected FrameLayout surfaceContainer;

    /**
     * This is reached only from the prepared callback, which runs after prepareToPlayVideo has
     * assigned mVideoView, so there is no null check here.
     */
    protected void startVideoPlayback() {
        mVideoView.start();
    }

    protected void pauseVideoPlayback() {
        // This guards the case where no video view has been created yet.
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        surfaceContainer = (FrameLayout) findViewById(R.id.surfaceContainer);
        prepareToPlayVideo();
    }

    private void prepareToPlayVideo() {
        mVideoView = new TextureVideoView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mVideoView.setLayoutParams(layoutParams);
        // Clearing first keeps a single video view in the container; otherwise each resume would
        // stack another view on top.
        surfaceContainer.removeAllViews();
        surfaceContainer.addView(mVideoView);
        mVideoView.setVideoPath("android.resource://" + JustSayHiApplication.getAppContext().getPackageName() + "/raw/" + backgroundVideoName);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                startVideoPlayback();
            }
        });

        getWindow().setFormat(PixelFormat.UNKNOWN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseVideoPlayback();
    }
}
