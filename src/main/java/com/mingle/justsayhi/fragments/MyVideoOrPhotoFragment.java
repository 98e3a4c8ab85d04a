/*
 * Shows one of the user's own media items, a photo or a video, on a page whose visibility is
 * reported through setUserVisibleHint. A caller sets userVideo or userPhoto before the view is
 * built, and onCreateView fixes the type and shows the thumbnail or photo with any review note.
 * For a video, onResume either queues a download through the application's shared download manager
 * or, when the file is already on disk, builds a TextureVideoView; a finished download leads to
 * the same preparation. The status field, redrawn by refreshStatus, drives the play button and
 * spinner and decides what clickOnMe does.
 */
package com.mingle.justsayhi.fragments;

import android.app.ProgressDialog;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.models.UserMedia;
import com.mingle.justsayhi.models.UserPhoto;
import com.mingle.justsayhi.models.UserVideo;
import com.mingle.justsayhi.widgets.TextureVideoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;

public class MyVideoOrPhotoFragment extends Fragment {
    /**
     * These are the three values of status. Because status starts at 0, a new page counts as
     * downloading, and clickOnMe ignores taps until a failed download, a pause or playback moves
     * it to STATUS_PAUSING or STATUS_PLAYING.
     */
    public static int STATUS_DOWNLOADING = 0;
    public static int STATUS_PLAYING = 1;
    public static int STATUS_PAUSING = 2;

    private FrameLayout surfaceContainer;
    private ImageView videoThumnail;
    private ProgressBar progressBarDownloading;
    private Button btnPlay;
    ProgressDialog progressDialog;
    private ThinDownloadManager downloadManager;
    private TextView tvComment;

    private TextureVideoView mVideoView;

    private int status;

    // media shown by this page: a video or a photo
    private UserPhoto userPhoto = null;
    private UserVideo userVideo = null;
    /**
     * Set from userVideo and userPhoto in onCreateView and false until then, so playback calls
     * made before the view exists do nothing.
     */
    private boolean isVideoType = false;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public UserPhoto getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(UserPhoto userPhoto) {
        this.userPhoto = userPhoto;
    }

    public UserVideo getUserVideo() {
        return userVideo;
    }

    public void setUserVideo(UserVideo userVideo) {
        this.userVideo = userVideo;
    }

    /**
     * Holds the last value given to setUserVisibleHint; the prepared listener in
     * prepareToPlayVideo reads it to choose between starting playback and showing the paused
     * state.
     */
    boolean isVisibleToUser = false;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);

        // Before the view is attached, isVisible is false, so early hints only record the flag and
        // playback later starts from the prepared listener.
        if(!isVisible())
            return;

        if(!isVideoType)
            return;

        File fileLocal = new File(UserVideo.fullVideoLocalString(userVideo));

        // Acts only once the file is on disk and a video view exists; while the file is still
        // downloading, the hint takes effect when onPrepared reads isVisibleToUser.
        if(fileLocal.exists()){
            if (isVisibleToUser) {
                if(mVideoView != null){
                    startVideoPlayback();
                }
            } else {

                if(mVideoView != null){
                    pauseVideoPlayback();
                }
            }
        }
    }

    /**
     * One listener is shared by every request that createDownloadRequest builds. Its callbacks can
     * arrive after the page was left or torn down, which is why each callback checks the activity
     * and view first.
     */
    DownloadStatusListener downloadStatusListener = new DownloadStatusListener()  {

        @Override
        public void onDownloadComplete(int id) {
            // If the page is gone or hidden when the file arrives, nothing is prepared here; the
            // next onResume finds the file on disk and prepares it then.
            if (getActivity() != null && isVisible()
                    && !getActivity().isFinishing()
                    && !isRemoving()
                    && !isDetached()) {
                Log.e("onDownloadComplete", "id = " + id);
                prepareToPlayVideo();
            }
        }
        @Override
        public void onDownloadFailed(int id, int errorCode, String errorMessage) {
            // A failure is logged and shown; the page goes to STATUS_PAUSING so a tap on the play
            // button starts the download again.
            Log.e("onDownloadFailed", "id = " + id + " errorCode = " + errorCode + " errorMessage" + errorMessage);
            if (getActivity() != null && getView() != null) {
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                refreshStatus(STATUS_PAUSING);
            }
        }

        @Override
        public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {

        }
    };

    /**
     * Records the state and redraws the controls. It touches views set in onCreateView, so it must
     * not run before that. Downloading hides the play image and shows the spinner, playing hides
     * both, and pausing shows the play image.
     */
    public void refreshStatus(int status){
        this.status = status;

        if(status == STATUS_DOWNLOADING){
            btnPlay.setBackgroundResource(android.R.color.transparent);
            progressBarDownloading.setVisibility(View.VISIBLE);
        } else if(status == STATUS_PLAYING){
            btnPlay.setBackgroundResource(android.R.color.transparent);
            progressBarDownloading.setVisibility(View.INVISIBLE);

            // The thumbnail stays over the video for half a second after playback starts and is
            // then removed; pausing does not bring it back.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoThumnail.setVisibility(View.GONE);
                }
            }, 500);
        } else if(status == STATUS_PAUSING){
            btnPlay.setBackgroundResource(R.drawable.hi_play);
            progressBarDownloading.setVisibility(View.INVISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View results = inflater.inflate(R.layout.my_video_photo_item, container, false);

        // A video wins if both are set; if neither is set, isVideoType keeps its earlier value,
        // which is false on first creation.
        if(userVideo != null)
            isVideoType = true;
        else if(userPhoto != null)
            isVideoType = false;


        JustSayHiApplication justSayHiApplication = (JustSayHiApplication) getActivity().getApplication();
        downloadManager = justSayHiApplication.getDownloadManager();

        surfaceContainer = (FrameLayout) results.findViewById(R.id.surfaceContainer);
        videoThumnail = (ImageView)results.findViewById(R.id.video_thumbnail);
        btnPlay = (Button)results.findViewById(R.id.btnPlay);
        progressBarDownloading = (ProgressBar) results.findViewById(R.id.progressBarDownloading);
        tvComment = (TextView)results.findViewById(R.id.tvComment);

        progressBarDownloading.setVisibility(View.INVISIBLE);


        if(isVideoType){
            ImageLoader.getInstance().displayImage(UserVideo.fullThumnailPath(userVideo), videoThumnail);
        } else {
            ImageLoader.getInstance().displayImage(UserPhoto.fullPhotoUrl(userPhoto), videoThumnail);
        }

        if(userVideo != null){
            // The review note is shown only when it is non-empty and the status is not APPROVED,
            // compared ignoring case; otherwise the text view is hidden.
            if(!TextUtils.isEmpty(userVideo.getResponse_note()) && !UserMedia.APPROVED.equalsIgnoreCase(userVideo.getVideo_status())){
                tvComment.setVisibility(View.VISIBLE);
                tvComment.setText(userVideo.getResponse_note());
            }else {
                tvComment.setVisibility(View.GONE);
            }
        }else if(userPhoto != null){
            if(!TextUtils.isEmpty(userPhoto.getResponse_note()) && !UserMedia.APPROVED.equalsIgnoreCase(userPhoto.getPhoto_status())){
                tvComment.setVisibility(View.VISIBLE);
                tvComment.setText(userPhoto.getResponse_note());
            }else {
                tvComment.setVisibility(View.GONE);
            }
        }

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.message_please_wait));
        return results;
    }

    private void prepareToPlayVideo(){
        // Each call builds a fresh view and clears the container first, so repeated calls from
        // onResume or a finished download leave a single video view in it.
        mVideoView = new TextureVideoView(getActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mVideoView.setLayoutParams(layoutParams);
        surfaceContainer.removeAllViews();
        surfaceContainer.addView(mVideoView);

        File fileLocal = new File(UserVideo.fullVideoLocalString(userVideo));
        // Without the local file, the new view gets no path and no listener, so nothing plays
        // until a later call finds the file.
        if(fileLocal.exists()){
            mVideoView.setVideoPath(UserVideo.fullVideoLocalString(userVideo));
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts only if the page is both marked visible to the user and
                    // attached; otherwise the paused state is drawn so the play button appears.
                    if(isVisibleToUser && isVisible()){
                        startVideoPlayback();
                    } else {
                        refreshStatus(STATUS_PAUSING);
                    }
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
     * Stops and drops the view, after which startVideoPlayback and pauseVideoPlayback only update
     * status.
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
        if(isVideoType)
            destroyMediaPlayer();
    }

    private void startToDownloadVideo(){
        File fileLocal = new File(UserVideo.fullVideoLocalString(userVideo));
        // Rechecks the file so that a video already on disk is not fetched again.
        if(!fileLocal.exists()){
            refreshStatus(STATUS_DOWNLOADING);

            DownloadRequest downloadRequest = createDownloadRequest(UserVideo.fullVideoUrl(userVideo), downloadStatusListener);
            downloadManager.add(downloadRequest);
        }
    }

    /**
     * Toggles on tap according to status. For example, a paused video page whose file is not yet
     * on disk starts the download, and with the file present it plays. A photo page reaches
     * startVideoPlayback, which does nothing for photos. While downloading, taps are ignored.
     */
    public void clickOnMe(){
        if(status == STATUS_PAUSING){
            if(isVideoType && !new File(UserVideo.fullVideoLocalString(userVideo)).exists())
                startToDownloadVideo();
            else
                startVideoPlayback();
        } else if(status == STATUS_PLAYING){
            pauseVideoPlayback();
        }
    }

    private DownloadRequest createDownloadRequest(String link, DownloadStatusListener downloadStatusListener){
        Uri downloadUri = Uri.parse(link);

        // Saves to UserVideo.videoLocalUri with high priority and reports to the shared listener
        // above.
        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .setDestinationURI(UserVideo.videoLocalUri(userVideo)).setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadListener(downloadStatusListener);

        return downloadRequest;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so a returning page queues the download again if the file is still
        // missing, or rebuilds the video view from the file.
        if(isVideoType){
            File fileLocal = new File(UserVideo.fullVideoLocalString(userVideo));
            if(!fileLocal.exists()){
                startToDownloadVideo();
            } else {
                prepareToPlayVideo();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the page pauses a video and shows the play button; for a photo it does nothing.
        pauseVideoPlayback();
    }

    public void startVideoPlayback() {
        if(isVideoType){
            if(mVideoView != null)
                mVideoView.start();
            // Status becomes PLAYING even without a video view, for example after
            // destroyMediaPlayer.
            refreshStatus(STATUS_PLAYING);
        }
    }

    public void pauseVideoPlayback() {
        if(isVideoType){
            if(mVideoView != null)
                mVideoView.pause();
            refreshStatus(STATUS_PAUSING);
        }
    }
}
