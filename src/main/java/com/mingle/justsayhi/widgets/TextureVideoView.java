/*
 * Plays one uri at a time in a MediaPlayer that renders onto this TextureView, and acts as the
 * player behind an optional MediaController. openVideo drops any old player, attaches the surface
 * if one exists and prepares asynchronously. onSurfaceTextureAvailable attaches a surface that
 * comes later, so either order works. The prepared flag guards player calls, and playWhenPrepared
 * keeps an early start for the prepared callback.
 */
package com.mingle.justsayhi.widgets;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.MediaController;

import java.io.IOException;

/**
 * A VideoView on a TextureView: plays a file path or an android.resource:// uri with a
 * MediaPlayer, which shows on the view's surface as soon as it is available.
 */
public class TextureVideoView extends TextureView implements MediaController.MediaPlayerControl,
        TextureView.SurfaceTextureListener {

    private static final String TAG = "TextureVideoView";

    private Uri uri;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    /**
     * True only between the prepared callback and the next release or error.
     */
    private boolean prepared;
    private boolean playWhenPrepared;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaController mediaController;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoPath(String path) {
        uri = Uri.parse(path);
        openVideo();
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setMediaController(MediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        if (mediaController != null) {
            mediaController.setMediaPlayer(this);
            // A view without a View parent anchors the controller to itself.
            View anchor = getParent() instanceof View ? (View) getParent() : this;
            mediaController.setAnchorView(anchor);
            // The controller stays disabled until the prepared callback enables it.
            mediaController.setEnabled(prepared);
        }
    }

    private void openVideo() {
        // Releasing first means every new path starts with a fresh player and prepared false.
        release();
        if (uri == null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (mediaController != null) {
                    mediaController.setEnabled(true);
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
                if (playWhenPrepared) {
                    start();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "Error " + what + "," + extra + " playing " + uri);
                // Returning true marks the error as handled, so MediaPlayer does not also call an
                // OnCompletionListener; clearing prepared stops the control methods from touching
                // the player.
                prepared = false;
                return true;
            }
        });
        try {
            // Before the surface exists the player prepares without one and receives it in
            // onSurfaceTextureAvailable.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.setDataSource(getContext(), uri);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // A bad uri or a state error leaves no player behind, and the view shows nothing.
            Log.e(TAG, "Unable to open " + uri, e);
            release();
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    public void stopPlayback() {
        release();
        // Unlike release alone, this also forgets the uri and any pending start request.
        uri = null;
        playWhenPrepared = false;
    }

    @Override
    public void start() {
        if (prepared) {
            mediaPlayer.start();
        }
        // A start before preparation is remembered; one after preparation plays and clears the
        // flag. For example, setVideoPath then start sets the flag true, and onPrepared calls
        // start again, which plays and sets it back to false.
        playWhenPrepared = !prepared;
    }

    @Override
    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // Also cancels a start that is still waiting for preparation.
        playWhenPrepared = false;
    }

    @Override
    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public int getDuration() {
        // The controller gets -1 and 0 while nothing is prepared.
        return prepared ? mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (prepared) {
            mediaPlayer.seekTo(pos);
        }
    }

    @Override
    public int getBufferPercentage() {
        // Reports full buffering whenever a player exists, since buffering updates are not
        // tracked.
        return mediaPlayer != null ? 100 : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Lifting a finger on a prepared video toggles the controller.
        if (ev.getAction() == MotionEvent.ACTION_UP && prepared && mediaController != null) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
        // With a controller set, every event is consumed so the whole gesture, including
        // ACTION_UP, arrives here.
        return mediaController != null || super.onTouchEvent(ev);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
