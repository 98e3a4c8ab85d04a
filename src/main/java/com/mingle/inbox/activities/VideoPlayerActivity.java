/*
 * Plays the video named by the video_url extra in a TextureVideoView built at runtime inside
 * surfaceContainer, showing a progress bar until the player is prepared. Playback starts on its
 * own once the player is prepared, pauses in onPause, and the done button closes the activity.
 */
package com.mingle.inbox.activities;

import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;

import com.mingle.global.base.BaseFragmentActivity;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.widgets.TextureVideoView;
import com.xone.annotations.DisableTips;

@DisableTips
public class VideoPlayerActivity extends BaseFragmentActivity {

	private TextureVideoView mVideoView;

	Button doneButton;

	private FrameLayout surfaceContainer;
	ProgressBar progressLoading;
	/**
	 * Overwritten in onCreate by the extra, so it is null when the caller didn't supply video_url.
	 */
	String videoSrc = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player_view);
		updatePadding();
		doneButton = (Button) findViewById(R.id.done_button);

		surfaceContainer = (FrameLayout) findViewById(R.id.surfaceContainer);
		progressLoading = (ProgressBar) findViewById(R.id.progressLoading);

		videoSrc = getIntent().getStringExtra("video_url");

		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				finish();

			}
		});

		// Runs only after the views are looked up, because it adds the video view to
		// surfaceContainer and later hides progressLoading.
		prepareToPlayVideo();
	}

	private void prepareToPlayVideo() {

		mVideoView = new TextureVideoView(this);
		android.widget.FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mVideoView.setLayoutParams(layoutParams);
		// Clears the container so only one video view is ever attached.
		surfaceContainer.removeAllViews();
		surfaceContainer.addView(mVideoView);

		mVideoView.setVideoPath(videoSrc);

		mVideoView.setMediaController(new MediaController(VideoPlayerActivity.this));

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				if (VideoPlayerActivity.this != null
						&& !VideoPlayerActivity.this.isFinishing()) {
					startVideoPlayback();
					progressLoading.setVisibility(View.GONE);
				}

			}
		});

		getWindow().setFormat(PixelFormat.UNKNOWN);
	}

	public void startVideoPlayback() {
		if(mVideoView != null) {
			mVideoView.start();
		}
	}

	public void pauseVideoPlayback() {
		if(mVideoView != null) {
			mVideoView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses when the activity leaves the foreground; onResume doesn't restart playback, so
		// the video stays paused on return.
		pauseVideoPlayback();
	}

}
