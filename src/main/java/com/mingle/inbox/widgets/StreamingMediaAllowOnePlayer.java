/*
 * Plays one audio clip per view with a MediaPlayer created on play and released on stop, so a
 * non-null mediaPlayer means this view is playing or preparing. The static fields are shared by
 * all instances. playAudio stops whichever view is recorded there before claiming it, and
 * stopAudio clears the fields only if this view owns them. setMediaInfo binds a row's source and
 * position, and is where a recycled view drops playback of another clip.
 */
package com.mingle.inbox.widgets;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mingle.inbox.utils.InboxUtils;
import com.mingle.justsayhi.R;

/**
 * Inline voice-message player: a play / stop button and the duration. It plays a local file or
 * streams a URL, and starting one stops the one playing before (currentViewIsPlaying, whose list
 * row is currentPlayIndex, -1 when none plays).
 */
public class StreamingMediaAllowOnePlayer extends LinearLayout implements View.OnClickListener {
    public static StreamingMediaAllowOnePlayer currentViewIsPlaying;
    public static int currentPlayIndex = -1;

    private ImageView playButton;
    private TextView durationText;
    private MediaPlayer mediaPlayer;
    private String source;
    private int position;

    public StreamingMediaAllowOnePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.streaming_media_player, this);
        playButton = (ImageView) findViewById(R.id.streaming_media_play);
        durationText = (TextView) findViewById(R.id.streaming_media_duration);
        playButton.setOnClickListener(this);
    }

    /**
     * Same as setMediaInfo; the path may be a local file or a URL.
     */
    public void setDataSource(String path, long durationInSecond, int position) {
        setMediaInfo(path, durationInSecond, position);
    }

    public void setMediaInfo(String url, long durationInSecond, int position) {
        // A recycled row that gets another message stops what it was playing.
        if (mediaPlayer != null && !url.equals(source)) {
            stopAudio();
        }
        source = url;
        this.position = position;
        // Reached while playing only when the source is unchanged, since a new source stopped
        // playback above; the shared index then follows the view, say from row 3 to row 5.
        if (currentViewIsPlaying == this) {
            currentPlayIndex = position;
        }
        // The duration is cut to int seconds before InboxUtils formats it.
        durationText.setText(InboxUtils.getAudioDuration((int) durationInSecond));
    }

    public boolean isPlaying() {
        return mediaPlayer != null;
    }

    @Override
    public void onClick(View v) {
        if (mediaPlayer != null) {
            stopAudio();
        } else {
            playAudio();
        }
    }

    private void playAudio() {
        // Stopping the previous player first keeps at most one MediaPlayer of this kind alive.
        if (currentViewIsPlaying != null) {
            currentViewIsPlaying.stopAudio();
        }
        mediaPlayer = new MediaPlayer();
        // Ownership of the shared fields is taken before preparation, so a tap on another row
        // during buffering stops this one.
        currentViewIsPlaying = this;
        currentPlayIndex = position;
        playButton.setImageResource(R.drawable.input_bar_button_audio_stop);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Guards against a prepare callback arriving for a player this view has already
                // released and replaced.
                if (mp == mediaPlayer) {
                    mp.start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion and errors both release the player and reset the icon, so the next
                // tap starts afresh.
                stopAudio();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopAudio();
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(source);
            // Preparation is asynchronous so streaming a URL does not block the UI thread;
            // playback starts in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A source that cannot be set releases the player and restores the play icon.
            stopAudio();
        }
    }

    public void stopAudio() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // not started yet
            }
            // release runs whether or not stop succeeded, and nulling the field turns isPlaying
            // false.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playButton.setImageResource(R.drawable.input_bar_button_audio_play);
        // Only the owner clears the shared fields, so stopping a view that is not current leaves
        // another view's record intact.
        if (currentViewIsPlaying == this) {
            currentViewIsPlaying = null;
            currentPlayIndex = -1;
        }
    }
}
