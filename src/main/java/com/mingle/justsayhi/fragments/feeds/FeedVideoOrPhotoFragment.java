/*
 * Shows one feed media item, either a photo or a video, inside a horizontal item, with a flag
 * button over it. For a video it waits for a file it does not have yet. A primary feed video
 * learns of its download through local broadcasts. Any other video queues its own download in the
 * application's shared ThinDownloadManager. Once the file exists it puts a TextureVideoView into
 * the container and plays only while this page and the parent FeedMutiMediaFragment are both
 * visible, with refreshStatus turning the status field into overlay changes. userVideo or
 * userPhoto, feedUser and feedMutiMediaFragment must be set before the view is created and
 * resumed.
 */
package com.mingle.justsayhi.fragments.feeds;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.activities.HomeActivity;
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
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedVideoOrPhotoFragment extends Fragment implements View.OnClickListener {

	/**
	 * Codes kept in status; refreshStatus maps each to an overlay state, and clickOnMe only
	 * switches between PLAYING and PAUSING, so a tap during DOWNLOADING does nothing.
	 */
	public static int STATUS_DOWNLOADING = 0;
	public static int STATUS_PLAYING = 1;
	public static int STATUS_PAUSING = 2;
	private FrameLayout surfaceContainer;
	private ImageView imgFlag;
	private View btnFlag;
	private ImageView imgCircle;
	private ImageView videoThumnail;
    private Button btnPlay;
    private View layoutDownloading;
    /**
     * Stays null until prepareToPlayVideo builds it for an existing file, and destroyMediaPlayer
     * sets it back to null, so every playback call checks it first.
     */
    private TextureVideoView mVideoView;
    private TextView tvDownloadingProgress;

	private UserPhoto userPhoto = null;
	private UserVideo userVideo = null;
	/**
	 * Set by initData; a video wins when both userVideo and userPhoto are set, and when both are
	 * null the field keeps its earlier value, false by default.
	 */
	private boolean isVideoType = false;
	/**
	 * Mirrors the pager hint from setUserVisibleHint; it gates automatic playback in onPrepared
	 * and progress text in updateDownloadingProgress.
	 */
	boolean isVisibleToUser = false;
	/**
	 * True only on the onResume path that registers receiver, so onPause unregisters only a
	 * receiver that was registered.
	 */
	boolean isRegisterReceiver = false;

	// Flag for primary video
	boolean isPrimaryFeed;

	// To save for flag
	int position;
	private FeedUser feedUser;
	private FeedMutiMediaFragment feedMutiMediaFragment;
	FeedNewUserVideoFragment.FlagVideoListener flagVideoListener;
	/**
	 * The last value given to refreshStatus or setStatus, read by clickOnMe to decide between play
	 * and pause.
	 */
	private int status;
	ProgressDialog progressDialog;

/**
 * Taken from the application in onCreateView, so startToDownloadVideo works only after the view
 * has been created.
 */
private ThinDownloadManager downloadManager;

	public FeedMutiMediaFragment getFeedMutiMediaFragment() {
		return feedMutiMediaFragment;
	}

	public void setFeedMutiMediaFragment(
			FeedMutiMediaFragment feedMutiMediaFragment) {
		this.feedMutiMediaFragment = feedMutiMediaFragment;
	}

	public FeedUser getFeedUser() {
		return feedUser;
	}

	public void setFeedUser(FeedUser feedUser) {
		this.feedUser = feedUser;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public FeedNewUserVideoFragment.FlagVideoListener getFlagVideoListener() {
		return flagVideoListener;
	}

	public void setFlagVideoListener(FeedNewUserVideoFragment.FlagVideoListener flagVideoListener) {
		this.flagVideoListener = flagVideoListener;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isVisibleToUser() {
		return isVisibleToUser;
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

	public boolean isPrimaryFeed() {
		return isPrimaryFeed;
	}

	public void setIsPrimaryFeed(boolean isPrimaryFeed) {
		this.isPrimaryFeed = isPrimaryFeed;
	}

	/**
	 * The pager calls this on every page change. Nothing happens unless the view is visible, the
	 * item is a video and its local file exists, so a swipe never starts a missing or unfinished
	 * file. Starting still passes through the parent-visibility check in startVideoPlayback.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		this.isVisibleToUser = isVisibleToUser;
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisible() && isVideoType) {
            File file = new File(UserVideo.fullVideoLocalString(userVideo));
            if (file.exists()) {
                if (isVisibleToUser) {
                    if (mVideoView != null) {
                        startVideoPlayback();
                    }

                } else {
                    if (mVideoView != null)
                    pauseVideoPlayback();
                }
            }

		}
	}

	/**
	 * Stores status and updates the overlay. DOWNLOADING and PLAYING both clear the play icon and
	 * hide the flag; DOWNLOADING shows the progress layout, PLAYING hides it. PAUSING brings back
	 * the play icon and the flag.
	 */
	public void refreshStatus(int status) {
		this.status = status;
		if (status == STATUS_DOWNLOADING) {
			btnPlay.setBackgroundResource(android.R.color.transparent);
			layoutDownloading.setVisibility(View.VISIBLE);
			btnFlag.setVisibility(View.GONE);
		} else if (status == STATUS_PLAYING) {
			btnPlay.setBackgroundResource(android.R.color.transparent);
			layoutDownloading.setVisibility(View.INVISIBLE);

			// new Handler() binds to the calling thread's Looper, so this method must run on a
			// thread that has one, such as the main thread. The thumbnail stays over the video
			// surface for 500 ms after playback starts.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					videoThumnail.setVisibility(View.GONE);
				}
			}, 500);
			
			btnFlag.setVisibility(View.GONE);
		} else if (status == STATUS_PAUSING) {
			btnPlay.setBackgroundResource(R.drawable.hi_play);
			layoutDownloading.setVisibility(View.INVISIBLE);
			btnFlag.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Chooses the item type and loads a picture into videoThumnail: the video's thumbnail path for
	 * a video, or the photo URL for a photo. It ends with updateFlagButton, so the views must
	 * already be bound.
	 */
	public void initData() {
		if (userVideo != null) {
			isVideoType = true;
		} else if (userPhoto != null) {
			isVideoType = false;
		}

		if (isVideoType) {
			ImageLoader.getInstance().displayImage(
					UserVideo.fullThumnailPath(userVideo), videoThumnail);
		} else {
			if (userPhoto != null)
				ImageLoader.getInstance().displayImage(
						UserPhoto.fullPhotoUrl(userPhoto), videoThumnail);
		}
		updateFlagButton();
	}

	/**
	 * Views are bound before initData runs, because initData writes into videoThumnail and the
	 * flag views. Progress starts from feedUser, shown as "42%" for a progress of 42.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View results = inflater.inflate(R.layout.feed_media_in_horizontal_item,
				container, false);
		
		// Download		
		JustSayHiApplication justSayHiApplication = (JustSayHiApplication) getActivity().getApplication();
        downloadManager = justSayHiApplication.getDownloadManager();
		
		surfaceContainer = (FrameLayout) results
				.findViewById(R.id.surfaceContainer);
		imgFlag = (ImageView) results.findViewById(R.id.imgFlag);
		btnFlag = results.findViewById(R.id.btnFlag);
		imgCircle = (ImageView) results.findViewById(R.id.imgCircle);
		videoThumnail = (ImageView) results
				.findViewById(R.id.video_thumbnail);
		btnPlay = (Button) results
				.findViewById(R.id.btnPlay);
		
		layoutDownloading = (View) results
				.findViewById(R.id.layoutDownloading);
		
		tvDownloadingProgress = (TextView) results.findViewById(R.id.tvDownloadingProgress);
		layoutDownloading.setVisibility(View.INVISIBLE);
		if (feedUser != null)
			tvDownloadingProgress.setText(feedUser.getProgress()+"%");

		btnFlag.setOnClickListener(this);
		
		initData();
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.message_please_wait));

		return results;
	}

	/**
	 * changeStateFlagButton runs after onCreateView. When feedUser is set, its result overrides
	 * the flag images that initData set through updateFlagButton.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		changeStateFlagButton();
	}
	/**
	 * Reads the application-wide set of flagged user ids and sets both the flagged and unflagged
	 * looks. updateFlagButton instead reads feedUser.isFlaged() and only ever applies the flagged
	 * look.
	 */
	private void changeStateFlagButton() {
		if (feedUser != null) {
			if (JustSayHiApplication.getApplication().isFlagged(feedUser.getId())) {
	            imgCircle.setImageResource(R.drawable.hi_circle_badge);
	            imgFlag.setImageResource(R.drawable.hi_flag_selected);
	            btnFlag.setEnabled(false);
	        } else {
	            imgCircle.setImageResource(R.drawable.hi_circle_icon);
	            imgFlag.setImageResource(R.drawable.hi_flag);
	            btnFlag.setEnabled(true);
	        }
		}
		
	}

	/**
	 * Only the flag button is handled here. The confirm popup calls flag() on OK, and its cancel
	 * listener does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnFlag) {
			JustSayHiUtil.showSimpleConfirmPopupWithCustomView(getActivity(),
					"", getString(R.string.feed_message_confirm_flag),
					getString(R.string.button_ok),
					getString(R.string.dialog_button_cancel),
					new View.OnClickListener() {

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
	}

	/**
	 * Flagged look with the selected circle drawable; an unflagged user leaves the views
	 * unchanged.
	 */
	public void updateFlagButton() {
		if (feedUser != null && feedUser.isFlaged()) {
			btnFlag.setEnabled(false);
			imgFlag.setImageResource(R.drawable.hi_flag_selected);
			imgCircle.setImageResource(R.drawable.hi_circle_icon_selected);
		}
	}

	/**
	 * Acts only for a matching download id: the feed user's own id while a primary video exists,
	 * or this video's id. Completions for other items are ignored this way. Each accepted call
	 * replaces every child of surfaceContainer with a fresh TextureVideoView. The path is set only
	 * when the file exists.
	 */
	public void prepareToPlayVideo(int id) {
		if ((feedUser.getPrimary_video() != null && id == feedUser.getDownload_id() )
				|| userVideo != null && userVideo.getDownload_id() == id) {
			mVideoView = new TextureVideoView(getActivity());

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mVideoView.setLayoutParams(layoutParams);
			surfaceContainer.removeAllViews();
			surfaceContainer.addView(mVideoView);

			final File file = new File(UserVideo.fullVideoLocalString(userVideo));
			if (file.exists()) {
				mVideoView
						.setVideoPath(UserVideo.fullVideoLocalString(userVideo));
				mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {

						// Once prepared, it plays only while this page is shown. Inside
						// HomeActivity it also plays only while no room, reside menu or invite
						// screen is open. Otherwise the item is left in the paused look with a
						// play button.
						if (isVisibleToUser && isVisible()) {					

							if (getActivity() != null
									&& getActivity() instanceof HomeActivity) {
								if (!((HomeActivity) getActivity()).isRoomOpen()
										&& !((HomeActivity) getActivity())
												.getResideMenu().isOpened()
										&& !((HomeActivity) getActivity()).isOpeningInviteScreen())
									startVideoPlayback();
							} else {
								startVideoPlayback();
							}

						} else {
							refreshStatus(STATUS_PAUSING);
						}
					}
				});
			}
			
			getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);
			
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Stops playback and drops the reference; the view itself stays in surfaceContainer until the
	 * next prepareToPlayVideo.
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

		if (isVideoType) {
			destroyMediaPlayer();
		}
	}

	/**
	 * Queues a download only when no local file exists. The returned id is stored on userVideo so
	 * progress and completion callbacks can be matched by prepareToPlayVideo and
	 * updateDownloadingProgress. onResume also reads that id so it does not queue a second
	 * download.
	 */
	private void startToDownloadVideo() {
		File file = new File(UserVideo.fullVideoLocalString(userVideo));
		
		if (!file.exists()) {
			refreshStatus(STATUS_DOWNLOADING);

			DownloadRequest downloadRequest = createDownloadRequest(
					UserVideo.fullVideoUrl(userVideo), downloadStatusListener);
			
			int downloadId = downloadManager.add(downloadRequest);
			
			userVideo.setDownload_id(downloadId);
			
			Log.w(getClass().getName(),
					"startToDownloadVideo - Downloading in FeedVideoOrPhoto: "
							+ downloadId);
		}
	}

	/**
	 * Handles a tap on the item. A video toggles between play and pause; a photo toggles whether
	 * the flag button is shown.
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

	/**
	 * Returns -1 when neither a video nor a photo is set.
	 */
	public int getCurrentMediaId() {
		if (userVideo != null)
			return userVideo.getId();
		else if (userPhoto != null)
			return userPhoto.getId();

		return -1;
	}

	/**
	 * Decided by which field is set, not by isVideoType, so this can answer before initData has
	 * run.
	 */
	public boolean currentIsVideo() {
		if (userVideo != null)
			return true;
		else if (userPhoto != null)
			return false;
		return false;
	}
	
	/**
	 * High priority; the file is written to the video's local URI, which is the same file the
	 * existence checks elsewhere look at.
	 */
	private DownloadRequest createDownloadRequest(String url, DownloadStatusListener downloadStatusListener) {
		Uri downloadUri = Uri.parse(url);

	    DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
	            .setDestinationURI(UserVideo.videoLocalUri(userVideo))
	            .setPriority(DownloadRequest.Priority.HIGH)
	            .setDownloadListener(downloadStatusListener);
	    return downloadRequest;
	}

	/**
	 * Receives callbacks only for downloads queued by startToDownloadVideo, because that is the
	 * only place this listener is attached.
	 */
	DownloadStatusListener downloadStatusListener = new DownloadStatusListener() {
		
		@Override
		public void onDownloadComplete(int id) {
			// A completion can arrive after the page has left the screen or the activity is
			// closing. It is ignored then, and onResume later finds the cached file.
			if (getActivity() != null && isVisible()
					&& !getActivity().isFinishing() && !isRemoving()
					&& !isDetached()) {
				Log.e("onDownloadComplete", "id = " + id);
				prepareToPlayVideo(id);
				
			}
		}
		
		@Override
		public void onDownloadFailed(int id, int errorCode, String errorMessage) {
			// The download id is cleared on userVideo, so onResume starts another download for
			// this video.
			Log.e("onDownloadFailed", "id = " + id + " errorCode = " + errorCode + " errorMessage" + errorMessage);
			if (userVideo != null && userVideo.getDownload_id() == id) {
				userVideo.setDownload_id(UserVideo.INVALID_DOWNLOAD_ID);
			}
		}
		
		@Override
		public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
			updateDownloadingProgress(id, progress);
		}
		
	};

	/**
	 * Updates the text only for the visible video page, and only when the id matches either the
	 * feed user's primary video download or this video's download.
	 */
	public void updateDownloadingProgress(int id, int progress) {
		if (getActivity() != null && !getActivity().isFinishing()) {			
			if (isVisibleToUser && isVideoType) {						
				if ((feedUser.getPrimary_video() != null && id == feedUser.getPrimary_video().getDownload_id() )
						|| id == userVideo.getDownload_id()) {
					tvDownloadingProgress.setText(progress + "%");
				}
			}
		}	
	}

	/**
	 * Plays only while the parent FeedMutiMediaFragment is visible and shown to the user;
	 * otherwise the item shows the paused look.
	 */
	public void startVideoPlayback() {
		if (isVideoType) {	
			if (feedMutiMediaFragment.isVisible() && feedMutiMediaFragment.isVisibleToUser()) {
				
                if (mVideoView != null) {
                	mVideoView.start();
                }
				refreshStatus(STATUS_PLAYING);
			} else {
				refreshStatus(STATUS_PAUSING);
			}
		}
	}

	public void pauseVideoPlayback() {
		if (isVideoType) {
			if (mVideoView != null) {
				mVideoView.pause();
			}
			refreshStatus(STATUS_PAUSING);
		}
	}

	/**
	 * There are three paths. A primary feed either plays the already downloaded file or shows
	 * progress and listens for download broadcasts. Any other video plays from cache or queues a
	 * download only when none is recorded, so coming back to a page whose download is still
	 * running does not queue it twice. A photo hides the flag button.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (isVideoType) {

			if (isPrimaryFeed) {
				Log.d(getClass().getName(), "onResume - isPrimaryFeed : " + isPrimaryFeed);
				if (feedUser.isDownloaded()) {
					Log.d(getClass().getName(), "onResume - isPrimaryFeed - isDownloaded: true");
					prepareToPlayVideo(userVideo.getDownload_id());
					isRegisterReceiver = false;
				} else {
					Log.d(getClass().getName(), "onResume - isPrimaryFeed - isDownloading: true");
					refreshStatus(STATUS_DOWNLOADING);
					isRegisterReceiver = true;
					final IntentFilter filter = new IntentFilter();
                    filter.addAction(FeedUser.BROADCAST_DOWNLOADED_VIDEO);
                    filter.addAction(FeedUser.BROADCAST_DOWNLOADING_VIDEO);
                    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
				}

			} else {
				Log.d(getClass().getName(), "onResume - isPrimaryFeed : " + isPrimaryFeed);
				File file = new File(UserVideo.fullVideoLocalString(userVideo));
	                if (file.exists()) {
	                	Log.d(getClass().getName(), "onResume - in cache : true");
	                    prepareToPlayVideo(userVideo.getDownload_id());
	                } else {
	                	Log.d(getClass().getName(), "onResume - start download video ");
	                    if (userVideo.getDownload_id() == UserVideo.INVALID_DOWNLOAD_ID) {
	                    	startToDownloadVideo();
	                	}
	                }

			}
		} else {
			btnFlag.setVisibility(View.GONE);
		}
	}

	/**
	 * Pausing here keeps a page that is off screen from going on playing; the receiver registered
	 * in onResume is removed at the same time.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		
		if (isVideoType) {
			pauseVideoPlayback();
			if (receiver != null && isRegisterReceiver) {
				try {
					LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	

	// Download video
	private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing id extra becomes INVALID_DOWNLOAD_ID. A broadcast counts only if its id
            // equals the feed user's download id. A finished download sets "100%" before preparing
            // playback, and a progress extra defaults to 0.
            if (FeedUser.BROADCAST_DOWNLOADED_VIDEO.equals(intent.getAction())) {

                final int downloadId = intent.getIntExtra(FeedUser.BROADCAST_ARG_DOWNLOAD_ID, UserVideo.INVALID_DOWNLOAD_ID);
                if (downloadId == feedUser.getDownload_id()) {
                    if (getActivity() != null && isVisible()
        					&& !getActivity().isFinishing() && !isRemoving()
        					&& !isDetached()) {

                    	tvDownloadingProgress.setText("100%");
                    	prepareToPlayVideo(downloadId);
                    }
                }
            } else if (FeedUser.BROADCAST_DOWNLOADING_VIDEO.equals(intent.getAction())) {
            	
            	final int downloadId = intent.getIntExtra(FeedUser.BROADCAST_ARG_DOWNLOAD_ID, UserVideo.INVALID_DOWNLOAD_ID);
                if (downloadId == feedUser.getDownload_id()) {
                	final int progress = intent.getIntExtra(FeedUser.BROADCAST_ARG_DOWNLOAD_PROGRESS, 0);
                	
                	tvDownloadingProgress.setText(progress + "%");
                    
                }
            }                
        }
    };

	/**
	 * Same precedence as initData: a video is flagged when both a video and a photo are set.
	 */
	private void flag() {

		if (userVideo != null) {
			flagVideo();

		} else if (userPhoto != null) {
			flagPhoto();
		}
	}

	/**
	 * Without a signed-in user, the app is sent back to the splash screen. On success the user id
	 * is added to the application's flagged set, which changeStateFlagButton reads for later
	 * pages, and flagVideoListener gets position. On failure nothing changes, so the button stays
	 * enabled.
	 */
	private void flagVideo() {
		if (userVideo == null) {
			return;
		}

		User user = JustSayHiApplication.getApplication().getUser_2();
		if (user == null) {
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
			return;
		}
		LoginRequest baseRequest = new LoginRequest();
		baseRequest.setDevice_id(user.getDevice_id());
		baseRequest.setAuth_token(user.getAuth_token());
		ReTroFitConnector.justSayHiApi.flagVideo(ApiUtils.defaultParams(),
				userVideo.getId(), baseRequest, new Callback<Void>() {

					@Override
					public void success(Void aVoid, Response response) {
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
					}
				});
	}

	/**
	 * Works like flagVideo, but on success it also refreshes the flag button of a child
	 * FeedNewUserVideoFragment found by its pager tag, when that fragment exists.
	 */
	private void flagPhoto() {
		if (userPhoto == null) {
			return;
		}

		User user = JustSayHiApplication.getApplication().getUser_2();
		if (user == null) {
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
			return;
		}

		LoginRequest baseRequest = new LoginRequest();
		baseRequest.setDevice_id(user.getDevice_id());
		baseRequest.setAuth_token(user.getAuth_token());
		ReTroFitConnector.justSayHiApi.flagPhoto(ApiUtils.defaultParams(),
				userPhoto.getId(), baseRequest, new Callback<Void>() {

					@Override
					public void success(Void aVoid, Response response) {

						feedUser.setFlaged(true);
						JustSayHiApplication.getApplication().addMoreFlaggedUser(feedUser.getId());
						// Tag of the first page of the view pager
						Fragment fragment = getChildFragmentManager().findFragmentByTag(
				                "android:switcher:2131821172:0");
						if (fragment != null && fragment instanceof FeedNewUserVideoFragment) {
							((FeedNewUserVideoFragment) fragment).updateFlagButton();
						}
						
						btnFlag.setEnabled(false);
						imgFlag.setImageResource(R.drawable.hi_flag_selected);
						imgCircle.setImageResource(R.drawable.hi_circle_icon_selected);
						if (flagVideoListener != null) {
							flagVideoListener.flaged(position);
						}
					}

					@Override
					public void failure(RetrofitError error) {

					}
				});
	}
}
