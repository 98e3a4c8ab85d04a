/*
 * Previews a recorded video file with play/pause, retake and publish controls, and passes retake
 * and publish to the hosting RecordVideoActivity. The video name and path come from the fragment
 * arguments in onCreateView. Each onResume builds a new video view inside the container when the
 * file exists. Once the player reports it is prepared, playback starts and the button listeners
 * are attached. onPause pauses playback, and onDestroy stops it and drops the view.
 */
package com.mingle.justsayhi.fragments;

import android.app.Fragment;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.mingle.global.utils.ScreenUtil;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.activities.RecordVideoActivity;
import com.mingle.justsayhi.widgets.TextureVideoView;

import java.io.File;

public class RecordVideoPreviewFragment extends Fragment {
    /**
     * The video name is forwarded unchanged to publish together with the path.
     */
    public static final String ARG_VIDEO_NAME = "com.mingle.justsayhi.fragments.RecordVideoPreviewFragment.ARG_VIDEO_NAME";
    public static final String ARG_VIDEO_PATH = "com.mingle.justsayhi.fragments.RecordVideoPreviewFragment.ARG_VIDEO_PATH";

    private FrameLayout surfaceContainer;
    private TextureVideoView mVideoView;
    private Button btnPlay;
    private View btnRetake;
    private View btnPublish;
    private String videoName;
    private String fullLocalPath;
    private View topPadding, bottomPadding;

    /**
     * Sets the top spacer to the status bar height and the bottom spacer to the navigation bar
     * height, and skips either spacer the layout lacks. It needs getView() to be non-null, so it
     * runs from onViewCreated.
     */
    protected void updatePadding() {
        topPadding = (View) getView().findViewById(R.id.padding_top);
        bottomPadding = (View) getView().findViewById(R.id.padding_bottom);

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
        updatePadding();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View results = inflater.inflate(R.layout.recorded_video_preview_fragment, container, false);

        // Both keys must be present in the arguments, because onResume and prepareToPlayVideo
        // build a File from the path.
        videoName = getArguments().getString(ARG_VIDEO_NAME);
        fullLocalPath = getArguments().getString(ARG_VIDEO_PATH);

        surfaceContainer = (FrameLayout) results.findViewById(R.id.surfaceContainer);
        btnPlay = (Button) results.findViewById(R.id.btnPlay);
        btnRetake = results.findViewById(R.id.btnAddMedia);
        btnPublish = results.findViewById(R.id.btnPublish);

        btnPlay.setEnabled(true);
        return results;
    }

    /**
     * This runs only from the prepared callback, so the three buttons have no listener from this
     * code until the player is ready. Each later prepare sets the listeners again and replaces the
     * previous ones.
     */
    private void listenOnControls() {
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While playing, a tap pauses and shows the play icon. Otherwise it resumes and
                // clears the icon so the video is unobstructed.
                if (mVideoView != null) {
                    if (mVideoView.isPlaying()) {
                        pauseVideoPlayback();
                        btnPlay.setBackgroundResource(R.drawable.hi_play);
                    } else {
                        startVideoPlayback();
                        btnPlay.setBackgroundResource(android.R.color.transparent);
                    }
                }
            }
        });

        btnRetake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity must be a RecordVideoActivity, or this cast fails.
                RecordVideoActivity recordVideoActivity = (RecordVideoActivity) getActivity();
                recordVideoActivity.retake();
            }
        });

        btnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordVideoActivity recordVideoActivity = (RecordVideoActivity) getActivity();
                recordVideoActivity.publish(videoName, fullLocalPath);
            }
        });
    }

    /**
     * Removing all existing children first keeps repeated onResume calls from stacking video
     * views, so only the newest view plays.
     */
    private void prepareToPlayVideo() {
        mVideoView = new TextureVideoView(getActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mVideoView.setLayoutParams(layoutParams);
        surfaceContainer.removeAllViews();
        surfaceContainer.addView(mVideoView);

        File file = new File(fullLocalPath);
        // The path and listener are set only for an existing file, so a missing file leaves an
        // empty view that never prepares.
        if (file.exists()) {
            mVideoView.setVideoPath(fullLocalPath);
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    startVideoPlayback();
                    listenOnControls();
                }
            });
        }

        getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Setting the field to null makes later pause and play checks skip the released view.
     */
    public void destroyMediaPlayer() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyMediaPlayer();
    }

    /**
     * There is no null check here, so callers must ensure mVideoView is set: the prepared callback
     * and the guarded play click both do.
     */
    private void startVideoPlayback() {
        mVideoView.start();
    }

    private void pauseVideoPlayback() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resuming always rebuilds the view, so playback restarts from the prepared callback
        // rather than continuing the paused instance.
        File file = new File(fullLocalPath);
        if (file.exists()) {
            prepareToPlayVideo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideoPlayback();
    }
}
