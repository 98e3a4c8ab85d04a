/*
 * Shows a preview of a recorded video file and lets the user play or pause it, retake it, or
 * publish it. The video name and path are read from the fragment arguments in onCreateView. Each
 * onResume builds a new TextureVideoView inside the container when the file exists. When that view
 * is prepared, playback starts and the button listeners are attached. onPause pauses playback, and
 * onDestroy stops playback and drops the view. The retake and publish handlers cast the host
 * activity to InboxCameraActivity, so any other host throws ClassCastException on those clicks.
 */
package com.mingle.inbox.fragments;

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
import com.mingle.inbox.activities.InboxCameraActivity;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.widgets.TextureVideoView;

import java.io.File;

public class InboxVideoPreviewFragment extends Fragment {

    /**
     * Argument keys read with getArguments() in onCreateView, so arguments must be set before the
     * view is created or that call fails on a null Bundle.
     */
    public static final String ARG_VIDEO_NAME = "com.mingle.justsayhi.fragments.InboxVideoPreviewFragment.ARG_VIDEO_NAME";
    public static final String ARG_VIDEO_PATH = "com.mingle.justsayhi.fragments.InboxVideoPreviewFragment.ARG_VIDEO_PATH";

    private String videoName;
    private String fullLocalPath;
    private FrameLayout surfaceContainer;
    private Button btnPlay;
    private View btnRetake, btnPublish;
    /**
     * Replaced with a new instance on each resume and set to null by destroyMediaPlayer; the play
     * handler and pauseVideoPlayback check for null before using it.
     */
    private TextureVideoView mVideoView;
    private View topPadding;
    private View bottomPadding;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View results = inflater.inflate(R.layout.inbox_video_preview_fragment, container, false);
        videoName = getArguments().getString(ARG_VIDEO_NAME);
        fullLocalPath = getArguments().getString(ARG_VIDEO_PATH);

        surfaceContainer = (FrameLayout) results.findViewById(R.id.surfaceContainer);
        btnPlay = (Button) results.findViewById(R.id.btnPlay);
        btnRetake = results.findViewById(R.id.btnAddMedia);
        btnPublish = results.findViewById(R.id.btnPublish);
        btnPlay.setEnabled(true);
        return results;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updatePadding();
    }

    /**
     * Sizes the optional top and bottom spacer views to the status bar and navigation bar heights.
     * A spacer missing from the layout is skipped. It relies on getView(), so it runs from
     * onViewCreated, once the view exists.
     */
    protected void updatePadding(){
        topPadding = getView().findViewById(R.id.padding_top);
        bottomPadding = getView().findViewById(R.id.padding_bottom);
        ViewGroup.LayoutParams params;
        if (topPadding!=null){
            params = topPadding.getLayoutParams();
            params.height = ScreenUtil.getStatusBarHeight();
            topPadding.setLayoutParams(params);
        }
        if (bottomPadding!=null){
            params = bottomPadding.getLayoutParams();
            params.height = ScreenUtil.getNavigationBarHeight();
            bottomPadding.setLayoutParams(params);
        }
    }

    /**
     * Called only from onPrepared, so the buttons do nothing until a video has been prepared. The
     * play button toggles playback, showing the play drawable while paused and a transparent
     * background while playing.
     */
    private void listenOnControls() {
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                InboxCameraActivity inboxCameraActivity = (InboxCameraActivity) getActivity();
                inboxCameraActivity.retake();
            }
        });

        btnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InboxCameraActivity inboxCameraActivity = (InboxCameraActivity) getActivity();
                inboxCameraActivity.sendVideo(fullLocalPath);
            }
        });
    }

    /**
     * Puts a new full-size video view into the container and autostarts it once the player reports
     * it is prepared. If the file does not exist, no path or prepared listener is set, so the view
     * stays empty.
     */
    private void prepareToPlayVideo() {
        mVideoView = new TextureVideoView(getActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mVideoView.setLayoutParams(layoutParams);

        // Clears the container first so that repeated resumes do not stack several video views.
        surfaceContainer.removeAllViews();
        surfaceContainer.addView(mVideoView);

        File file = new File(fullLocalPath);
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
     * Stops playback and clears the reference, so later pause calls do nothing.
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
     * Has no null check. Its callers are onPrepared, which runs on a live view, and the play
     * handler, which checks mVideoView first.
     */
    private void startVideoPlayback() {
        mVideoView.start();
    }

    private void pauseVideoPlayback(){
        if (mVideoView!=null){
            mVideoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        File file = new File(fullLocalPath);
        if (file.exists()) {
            prepareToPlayVideo();
        }
    }

    /**
     * Only pauses. The next onResume builds a new view, and its onPrepared starts the video again.
     */
    @Override
    public void onPause() {
        super.onPause();

        pauseVideoPlayback();
    }
}
