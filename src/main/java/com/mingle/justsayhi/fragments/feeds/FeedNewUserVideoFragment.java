/*
 * Shows one feed entry (a user's primary video or photo) as a pager page and handles video
 * playback and flagging of that content. setFeedUser must be called before onCreateView, which
 * picks video or photo from the entry's ids and binds the views. onResume either builds a
 * TextureVideoView for an already downloaded video, or shows download progress and listens on
 * local broadcasts until the download with this entry's id finishes and then builds it. Playback
 * runs only while the page is visible to the user, and inside HomeActivity only while feeds are
 * showing; the status field holds one of the three STATUS values, and refreshStatus turns each
 * into overlay visibility. Flagging asks for confirmation, sends the stored device id and auth
 * token, and on success marks the entry flagged, records the user id with the application, locks
 * the flag button and tells the listener the page position.
 */
package com.mingle.justsayhi.fragments.feeds;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.activities.FanActivity;
import com.mingle.justsayhi.activities.FriendsActivity;
import com.mingle.justsayhi.activities.HomeActivity;
import com.mingle.justsayhi.activities.LikesActivity;
import com.mingle.justsayhi.models.FeedUser;
import com.mingle.justsayhi.models.LoginRequest;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.models.UserPhoto;
import com.mingle.justsayhi.models.UserVideo;
import com.mingle.justsayhi.net.ReTroFitConnector;
import com.mingle.justsayhi.net.retrofitWrapper.ApiUtils;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.mingle.justsayhi.widgets.TextureVideoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedNewUserVideoFragment extends Fragment {

    /**
     * The three status codes below are the only values refreshStatus reacts to; clickOnMe only
     * toggles between the playing and pausing codes.
     */
    public static int STATUS_DOWNLOADING = 0;
    public static int STATUS_PLAYING = 1;
    public static int STATUS_PAUSING = 2;
    /**
     * Owner callback fired with position after a successful flag of either video or photo; it may
     * be left null.
     */
    FlagVideoListener flagVideoListener;
    private FeedUser feedUser;
    /**
     * Set only in onCreateView; until then every lifecycle method treats the entry as a photo and
     * skips all video work.
     */
    private boolean isVideoType = false;
    private TextureVideoView mVideoView;
    private FrameLayout surfaceContainer;
    private ImageView btnPlay;
    private ImageView videoThumnail;
    private View layoutDownloading;
    private TextView tvDownloadingProgress;
    /**
     * The default 0 equals STATUS_DOWNLOADING, so an entry that was never refreshed counts as
     * downloading and clickOnMe ignores it.
     */
    private int status;
    /**
     * Latest value from setUserVisibleHint; the prepared listener reads it later to choose between
     * playing and showing the paused state.
     */
    boolean isVisibleToUser = false;




    private View btnFlag;
    private ImageView imgFlag;
    private ImageView imgCircle;
    ProgressDialog progressDialog;
    /**
     * Page index supplied by the owner and passed back unchanged through FlagVideoListener.flaged.
     */
    int position;


    /**
     * True only while onResume has registered the receiver for a pending download; onPause
     * unregisters the receiver only when this is set.
     */
    boolean isRegisterReceiver = false;

    public FlagVideoListener getFlagVideoListener() {
        return flagVideoListener;
    }

    public void setFlagVideoListener(FlagVideoListener flagVideoListener) {
        this.flagVideoListener = flagVideoListener;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public FeedUser getFeedUser() {
        return feedUser;
    }

    public void setFeedUser(FeedUser feedUser) {
        this.feedUser = feedUser;
    }

    /**
     * Playback is toggled only when the fragment's view is currently shown and the video is
     * already downloaded. The && short-circuit keeps photo entries from ever reading feedUser
     * here. Before the first prepare, mVideoView is null and nothing changes, but the stored flag
     * still steers the prepared listener later.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisible()) {
            if (isVideoType && feedUser.isDownloaded()) {
                if (isVisibleToUser) {
                    if (this.mVideoView != null) {
                        this.startVideoPlayback();
                    }
                } else {
                    if (this.mVideoView != null) {
                        this.pauseVideoPlayback();
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isVideoType) {
            // Any exception from unregistering is printed and ignored, so leaving the page never
            // crashes on it.
            if (receiver != null && isRegisterReceiver) {
                try {
                    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if (feedUser.isDownloaded()) {
                pauseVideoPlayback();
            }
        }
    }

    /**
     * Views must already be bound by onCreateView. Downloading shows the progress overlay and
     * hides the flag button; playing clears the play icon and hides the progress overlay; pausing
     * shows the play icon and the flag button. A value outside the three codes is stored but
     * changes no view.
     */
    public void refreshStatus(int status) {
        this.status = status;
        if (this.status == STATUS_DOWNLOADING) {
            btnPlay.setBackgroundResource(android.R.color.transparent);
            layoutDownloading.setVisibility(View.VISIBLE);
            btnFlag.setVisibility(View.GONE);
        } else if (this.status == STATUS_PLAYING) {
            btnPlay.setBackgroundResource(android.R.color.transparent);
            layoutDownloading.setVisibility(View.INVISIBLE);
            // Handler() uses the calling thread's Looper, so this method must run on the main
            // thread. The thumbnail stays over the video surface for 400 ms after playback starts
            // before it is hidden.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoThumnail.setVisibility(View.GONE);
                }
            }, 400);
            btnFlag.setVisibility(View.GONE);
        } else if (this.status == STATUS_PAUSING) {
            btnPlay.setBackgroundResource(R.drawable.hi_play);
            layoutDownloading.setVisibility(View.INVISIBLE);
            btnFlag.setVisibility(View.VISIBLE);
        }


    }

    /**
     * When feedUser is null, the layout is returned with no views bound and no listeners set. A
     * video with a positive id wins over a photo; if neither has a positive id, isVideoType keeps
     * its previous value.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View results = inflater.inflate(R.layout.video_item, container, false);
        if (feedUser != null) {
            if (feedUser.getPrimary_video() != null && feedUser.getPrimary_video_id() > 0) {
                isVideoType = true;
            } else if (feedUser.getPrimary_photo() != null && feedUser.getPrimary_photo_id() > 0) {
                isVideoType = false;
            }


            surfaceContainer = (FrameLayout) results.findViewById(R.id.surfaceContainer);
            videoThumnail = (ImageView) results.findViewById(R.id.video_thumbnail);
            btnPlay = (ImageView) results.findViewById(R.id.btnPlay);
            layoutDownloading = results.findViewById(R.id.layoutDownloading);
            tvDownloadingProgress = (TextView) results.findViewById(R.id.tvDownloadingProgress);
            layoutDownloading.setVisibility(View.INVISIBLE);
            // Seeds the label from the entry's stored progress, so a recreated page shows the
            // right percent before the next broadcast arrives.
            tvDownloadingProgress.setText(feedUser.getProgress() + "%");


            if (isVideoType) {
                ImageLoader.getInstance().displayImage(UserVideo.fullThumnailPath(feedUser.getPrimary_video()), videoThumnail);
            } else {
                ImageLoader.getInstance().displayImage(UserPhoto.fullPhotoUrl(feedUser.getPrimary_photo()), videoThumnail);
            }


            // Flag button
            btnFlag = results.findViewById(R.id.btnFlag);
            imgFlag = (ImageView) results.findViewById(R.id.imgFlag);
            imgCircle = (ImageView) results.findViewById(R.id.imgCircle);
            // Only the OK button of the confirm popup calls flag(); the cancel handler does
            // nothing.
            btnFlag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JustSayHiUtil.showSimpleConfirmPopupWithCustomView(getActivity(), "", getString(R.string.feed_message_confirm_flag),
                            getString(R.string.button_ok), getString(R.string.dialog_button_cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    flag();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });

                }
            });

            // Shows the flagged look again for an entry that was flagged before this view was
            // created.
            updateFlagButton();

            // Built once per view and shared by flag(), which shows it, and the request callbacks,
            // which dismiss it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.message_please_wait));

        }
        return results;
    }


    /**
     * Only switches to the flagged look; an unflagged entry keeps the button state and images set
     * by the layout.
     */
    public void updateFlagButton(){
        if (feedUser.isFlaged()) {
            btnFlag.setEnabled(false);
            imgFlag.setImageResource(R.drawable.hi_flag_selected);
            imgCircle.setImageResource(R.drawable.hi_circle_icon_selected);
        }
    }
    /**
     * function to flag
     */
    private void flag() {
        // The isShowing check stops a second show when the confirmation is accepted again while a
        // request is still pending.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        if (isVideoType) {
            flagVideo();
        } else {
            flagPhoto();
        }


    }

    /**
     * Flag video
     */
    private void flagVideo() {
        // Entries without a primary video send nothing here. A missing signed-in user sends the
        // app back to the splash screen instead of sending the request.
        if (feedUser.getPrimary_video() != null) {
            User user = JustSayHiApplication.getApplication().getUser_2();
            if (user == null) {
                JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            } else {
                LoginRequest baseRequest = new LoginRequest();
                baseRequest.setDevice_id(user.getDevice_id());
                baseRequest.setAuth_token(user.getAuth_token());


                // The request body carries only the device id and auth token; the video to flag is
                // chosen by its id, which is passed as a separate argument.
                ReTroFitConnector.justSayHiApi.flagVideo(ApiUtils.defaultParams(), feedUser.getPrimary_video().getId(), baseRequest, new Callback<Void>() {
                    @Override
                    public void success(Void aVoid, Response response) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Local state, the application-wide flagged list and the button are all
                        // updated only after the server accepts the flag, with the same look
                        // updateFlagButton applies.
                        feedUser.setFlaged(true);
                        JustSayHiApplication.getApplication().addMoreFlaggedUser(feedUser.getId());
                        btnFlag.setEnabled(false);
                        imgFlag.setImageResource(R.drawable.hi_flag_selected);
                        imgCircle.setImageResource(R.drawable.hi_circle_icon_selected);

                        if (flagVideoListener != null) {
                            flagVideoListener.flaged(position);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }

        }


    }


    /**
     * Flag photo
     */
    private void flagPhoto() {
        // Same steps as flagVideo, using the photo id and the photo endpoint; when there is no
        // primary photo the dialog is closed here at once.
        if (feedUser.getPrimary_photo() != null) {
            User user = JustSayHiApplication.getApplication().getUser_2();
            if (user == null) {
                JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            } else {
                LoginRequest baseRequest = new LoginRequest();
                baseRequest.setDevice_id(user.getDevice_id());
                baseRequest.setAuth_token(user.getAuth_token());


                ReTroFitConnector.justSayHiApi.flagPhoto(ApiUtils.defaultParams(), feedUser.getPrimary_photo().getId(), baseRequest, new Callback<Void>() {
                    @Override
                    public void success(Void aVoid, Response response) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        feedUser.setFlaged(true);
                        JustSayHiApplication.getApplication().addMoreFlaggedUser(feedUser.getId());
                        btnFlag.setEnabled(false);
                        imgFlag.setImageResource(R.drawable.hi_flag_selected);
                        imgCircle.setImageResource(R.drawable.hi_circle_icon_selected);

                        if (flagVideoListener != null) {
                            flagVideoListener.flaged(position);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }

        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }


    }


    /**
     * Prepare a video view for the downloaded video before playback starts
     */

    private void prepareToPlayVideo() {
        // Each call puts a fresh full-size TextureVideoView in the container, after removing any
        // earlier one. The source and prepared listener are set only when the file is downloaded.
        // Once prepared, the video plays if the page is shown to the user; otherwise it shows the
        // paused state with the play button.
        mVideoView = new TextureVideoView(getActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mVideoView.setLayoutParams(layoutParams);
        surfaceContainer.removeAllViews();
        surfaceContainer.addView(mVideoView);
        if (feedUser.isDownloaded()) {
            mVideoView.setVideoPath((UserVideo.fullVideoLocalString(feedUser.getPrimary_video())));
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (isVisibleToUser && isVisible()) {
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
     * After this, start and pause calls skip the view but still change status and overlays.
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
        // Photo entries never create a video view, so only video entries release one.
        if (isVideoType) {
            destroyMediaPlayer();
        }

    }

    /**
     * For videos, a tap toggles between play and pause and does nothing while downloading. For
     * photos, it shows or hides the flag button, which onResume starts hidden.
     */
    public void clickOnMe() {
        if (isVideoType) {
            if (status == STATUS_PAUSING) {
                startVideoPlayback();
            } else if (status == STATUS_PLAYING) {
                pauseVideoPlayback();
            }
        } else {
            if (btnFlag.getVisibility() != View.VISIBLE) {
                btnFlag.setVisibility(View.VISIBLE);
            } else {
                btnFlag.setVisibility(View.GONE);
            }


        }
    }

    public void startVideoPlayback() {
        if (isVideoType) {
            // Inside HomeActivity playback starts only while feeds are showing; in the likes, fan
            // and friends activities it always starts; any other host activity leaves everything
            // unchanged.
            if (getActivity() instanceof HomeActivity) {
                if (((HomeActivity) getActivity()).isShowingFeeds()) {
                    if (this.mVideoView != null) {
                        this.mVideoView.start();
                    }
                    // Status becomes playing even when no video view exists yet.
                    refreshStatus(STATUS_PLAYING);
                }

            } else if (getActivity() instanceof LikesActivity || getActivity() instanceof FanActivity || getActivity() instanceof FriendsActivity) {
                if (this.mVideoView != null) {
                    this.mVideoView.start();
                }
                refreshStatus(STATUS_PLAYING);
            }


        }
    }

    public void pauseVideoPlayback() {
        if (isVideoType) {
            if (this.mVideoView != null) {
                this.mVideoView.pause();
            }
            refreshStatus(STATUS_PAUSING);
        }
    }


    /**
     * A downloaded video is prepared again on every resume, so playback is rebuilt after each
     * pause. A pending download shows the downloading state and listens for both progress and
     * completion broadcasts.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (feedUser != null) {
            if (isVideoType) {
                if (feedUser.isDownloaded()) {
                    prepareToPlayVideo();

                    isRegisterReceiver = false;
                } else {
                    refreshStatus(STATUS_DOWNLOADING);
                    isRegisterReceiver = true;

                    IntentFilter filter = new IntentFilter();
                    filter.addAction(FeedUser.BROADCAST_DOWNLOADED_VIDEO);
                    filter.addAction(FeedUser.BROADCAST_DOWNLOADING_VIDEO);
                    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
                }
            } else {
                btnFlag.setVisibility(View.GONE);
            }


        }
    }


    /**
     * Both actions are filtered by download id, so broadcasts for other entries' downloads are
     * ignored; a missing id reads as -1.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (FeedUser.BROADCAST_DOWNLOADED_VIDEO.equals(intent.getAction())) {
                int downloadId = intent.getIntExtra(FeedUser.BROADCAST_ARG_DOWNLOAD_ID, -1);  // -1 is default value
                if (downloadId == feedUser.getDownload_id()) {


                    // The video is prepared only while the fragment is attached, shown, and not
                    // being removed or detached, so a late broadcast does not touch a page that is
                    // leaving.
                    if (getActivity() != null && isVisible() && !getActivity().isFinishing() && !isRemoving() && !isDetached()) {
                        tvDownloadingProgress.setText("100%");

                        prepareToPlayVideo();

                    }
                }
            } else if (FeedUser.BROADCAST_DOWNLOADING_VIDEO.equals(intent.getAction())) {
                int downloadId = intent.getIntExtra(FeedUser.BROADCAST_ARG_DOWNLOAD_ID, -1);  // -1 is default value
                if (downloadId == feedUser.getDownload_id()) {
                    // The progress defaults to 0 when the extra is missing; a broadcast carrying
                    // 42 shows "42%".
                    int progress = intent.getIntExtra(FeedUser.BROADCAST_ARG_DOWNLOAD_PROGRESS, 0);
                    tvDownloadingProgress.setText(progress + "%");

                }
            }


        }
    };

    /**
     * Implemented by the owner of the page to learn which position was flagged.
     */
    public interface FlagVideoListener {
        public void flaged(int position);
    }
}
