/*
 * Shows one feed user's primary video: a thumbnail (or the primary photo when there is no video)
 * is displayed first, the video file is downloaded to local storage through the application's
 * download manager if it is not there yet, and it is then played in a TextureVideoView built at
 * runtime. onResume either prepares playback from the local file or starts the download, and the
 * download listener's completion callback prepares playback once the file arrives. The status
 * field and refreshStatus keep the play button, progress layout and thumbnail in step with
 * downloading, playing and pausing. setFeedUser must be called before the fragment is created,
 * because onCreateView, onResume, onPause and onDestroy all read feedUser.
 */
package com.mingle.justsayhi.fragments;

import android.app.ProgressDialog;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mingle.global.base.BaseFragment;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.models.FeedUser;
import com.mingle.justsayhi.models.UserPhoto;
import com.mingle.justsayhi.models.UserVideo;
import com.mingle.justsayhi.widgets.TextureVideoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;

public class VideoFragment extends BaseFragment {
    /**
     * Codes stored in status and switched on by refreshStatus.
     */
    public static int STATUS_DOWNLOADING = 0;
    public static int STATUS_PLAYING = 1;
    public static int STATUS_PAUSING = 2;
    private ImageView videoThumnail;
    private ImageView btnPlay;
    private FeedUser feedUser;
    private FrameLayout surfaceContainer;
    private TextureVideoView mVideoView;
    /**
     * Last code passed to refreshStatus or setStatus; setStatus only stores it and leaves the
     * views unchanged.
     */
    private int status;
    private View layoutDownloading;
    private ThinDownloadManager downloadManager;
    private TextView tvDownloadingProgress;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Starts true and is updated by setUserVisibleHint; onPrepared reads it to decide whether to
     * start playing by itself.
     */
    boolean isVisibleToUser = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);

        // isVisible() is checked first, so feedUser is not read while the fragment is not visible.
        // Playback is only toggled when the local file exists and prepareToPlayVideo has already
        // built mVideoView.
        if (isVisible() && feedUser.getPrimary_video() != null && feedUser.getPrimary_video_id() > 0) {
            File file = new File(UserVideo.fullVideoLocalString(feedUser.getPrimary_video()));
            if (file.exists()) {
                if (isVisibleToUser) {
                    if (mVideoView != null) {
                        startVideoPlayback();
                    }
                } else {
                    if (mVideoView != null) {
                        pauseVideoPlayback();
                    }
                }
            }
        }
    }

    /**
     * Stores the code and updates the views. Any value other than the three codes only changes the
     * field.
     */
    public void refreshStatus(int status) {
        this.status = status;
        if (status == STATUS_DOWNLOADING) {
            btnPlay.setBackgroundResource(android.R.color.transparent);
            layoutDownloading.setVisibility(View.VISIBLE);
        } else if (status == STATUS_PLAYING) {
            btnPlay.setBackgroundResource(android.R.color.transparent);
            layoutDownloading.setVisibility(View.INVISIBLE);
            // Hide the thumbnail image shortly after playback starts
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoThumnail.setVisibility(View.GONE);
                }
            }, 500);
        } else if (status == STATUS_PAUSING) {
            btnPlay.setBackgroundResource(R.drawable.hi_play);
            layoutDownloading.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing before prepareToPlayVideo has run or after destroyMediaPlayer, and status stays
     * as it was.
     */
    public void startVideoPlayback() {
        if (mVideoView != null) {
            mVideoView.start();
            refreshStatus(STATUS_PLAYING);
        }
    }

    public void pauseVideoPlayback() {
        if (mVideoView != null) {
            mVideoView.pause();
            refreshStatus(STATUS_PAUSING);
        }
    }

    /**
     * Loads the primary video's thumbnail into videoThumnail through the shared ImageLoader.
     */
    private void showVideoThumnail() {
        ImageLoader.getInstance().displayImage(UserVideo.fullThumnailPath(
                feedUser.getPrimary_video()), videoThumnail);
    }

    ProgressDialog progressDialog;
    /**
     * Every download request made by createDownloadRequest reports to this one listener.
     */
    DownloadStatusListener downloadStatusListener = new DownloadStatusListener() {
        @Override
        public void onDownloadComplete(int id) {
            // The callback may arrive after the fragment was hidden or removed, or after its
            // activity began finishing. prepareToPlayVideo needs the activity and the views, so in
            // those cases nothing is built, and the next onResume finds the file and prepares it
            // instead.
            if (null != getActivity()
                    && isVisible() && !getActivity().isFinishing()
                    && !isRemoving() && !isDetached()) {
                Log.e("onDownloadComplete", "id = " + id);
                prepareToPlayVideo();
            }
        }

        @Override
        public void onDownloadFailed(int id, int errorCode, String errorMessage) {
            // Failure is logged and the progress layout is hidden. The next onResume starts the
            // download again.
            Log.e("onDownloadFailed", "id = " + id + " errorCode = " + errorCode + " errorMessage" + errorMessage);
            refreshStatus(STATUS_PAUSING);
        }

        @Override
        public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
            // progress is a percentage; for example, 42 is shown as "42%".
            tvDownloadingProgress.setText(progress + "%");
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View results = inflater.inflate(R.layout.video_item, container, false);
        // The download manager is the one held by the application object, not one created for each
        // fragment.
        final JustSayHiApplication justSayHiApplication = (JustSayHiApplication) getActivity().getApplication();
        downloadManager = justSayHiApplication.getDownloadManager();
        surfaceContainer = (FrameLayout) results.
                findViewById(R.id.surfaceContainer);
        videoThumnail = (ImageView) results.findViewById(R.id.video_thumbnail);
        btnPlay = (ImageView) results.findViewById(R.id.btnPlay);
        layoutDownloading = results.findViewById(R.id.layoutDownloading);
        tvDownloadingProgress = (TextView) results.findViewById(R.id.tvDownloadingProgress);

        // The progress layout stays hidden until startToDownloadVideo switches to
        // STATUS_DOWNLOADING.
        layoutDownloading.setVisibility(View.INVISIBLE);

        // A video thumbnail takes priority. Otherwise the primary photo is used, and with neither
        // the image keeps its layout default.
        if (feedUser.getPrimary_video() != null && feedUser.getPrimary_video_id() > 0) {
            showVideoThumnail();
        } else if (feedUser.getPrimary_photo() != null && feedUser.getPrimary_photo_id() > 0) {
            ImageLoader.getInstance().displayImage(UserPhoto.fullPhotoUrl(
                    feedUser.getPrimary_photo()), videoThumnail);
        }

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.message_please_wait));

        // Only users with a video get the tap-to-toggle handler.
        if (feedUser.getPrimary_video() != null && feedUser.getPrimary_video_id() > 0) {
            // View on top of the video that toggles play/pause
            final View layoutControls = results.findViewById(R.id.layoutControls);

            layoutControls.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A visible play button means the video is paused, so a tap starts it and
                    // hides the button; otherwise it pauses and shows the button. refreshStatus
                    // only changes the button's background, so its visibility has to be set here.
                    if (btnPlay.getVisibility() != View.GONE
                            && btnPlay.getVisibility() != View.INVISIBLE) {
                        startVideoPlayback();
                        btnPlay.setVisibility(View.GONE);
                    } else {
                        pauseVideoPlayback();
                        btnPlay.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        return results;
    }

    /**
     * Each call creates a new TextureVideoView and replaces whatever the container held. The path
     * and the prepared listener are only set when the local file exists; otherwise the new view
     * stays empty.
     */
    private void prepareToPlayVideo() {
        mVideoView = new TextureVideoView(getActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mVideoView.setLayoutParams(layoutParams);
        surfaceContainer.removeAllViews();
        surfaceContainer.addView(mVideoView);
        File file = new File(UserVideo.fullVideoLocalString(feedUser.getPrimary_video()));
        if (file.exists()) {
            mVideoView.setVideoPath(UserVideo.fullVideoLocalString(feedUser.getPrimary_video()));
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // If the fragment is not visible to the user when preparation finishes,
                    // playback does not start: status becomes paused and the thumbnail is shown
                    // again over the video.
                    if (isVisibleToUser && isVisible()) {
                        startVideoPlayback();
                    } else {
                        refreshStatus(STATUS_PAUSING);
                        showVideoThumnail();
                        videoThumnail.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        // Resets the activity window's pixel format to the platform default.
        getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);
    }

    public FeedUser getFeedUser() {
        return feedUser;
    }

    public void setFeedUser(FeedUser feedUser) {
        this.feedUser = feedUser;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Clearing the reference makes later startVideoPlayback and pauseVideoPlayback calls do
     * nothing until prepareToPlayVideo runs again.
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
        if (feedUser.getPrimary_video() != null && feedUser.getPrimary_video_id() > 0) {
            destroyMediaPlayer();
        }
    }

    private void startToDownloadVideo() {
        File file = new File(UserVideo.fullVideoLocalString(feedUser.getPrimary_video()));
        // If the file is already present, nothing is queued and status is left unchanged.
        if (!file.exists()) {
            refreshStatus(STATUS_DOWNLOADING);
            DownloadRequest downloadRequest = createDownloadRequest(
                    UserVideo.fullVideoUrl(feedUser.getPrimary_video()), downloadStatusListener);
            int downloadId = downloadManager.add(downloadRequest);
            // The id returned by the manager is stored on feedUser.
            feedUser.setDownload_id(downloadId);
        }
    }

    /**
     * The destination is the local URI derived from the same primary video, so the finished file
     * is at the path that onResume and prepareToPlayVideo check.
     */
    private DownloadRequest createDownloadRequest(String url, DownloadStatusListener downloadStatusListener) {
        Uri downloadUri = Uri.parse(url);
        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .setDestinationURI(UserVideo.videoLocalUri(feedUser.getPrimary_video()))
                .setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadListener(downloadStatusListener);
        return downloadRequest;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume either rebuilds the player from the local file or starts the download;
        // users without a video are skipped.
        if (feedUser.getPrimary_video() != null && feedUser.getPrimary_video_id() > 0) {
            File file = new File(UserVideo.fullVideoLocalString(feedUser.getPrimary_video()));
            if (file.exists()) {
                prepareToPlayVideo();
            } else {
                startToDownloadVideo();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing also requires the feed user's isDownloaded flag to be true.
        if (feedUser.getPrimary_video() != null && feedUser.getPrimary_video_id() > 0
                && feedUser.isDownloaded() == true) {
            pauseVideoPlayback();
        }
    }
}
