/*
 * Shows another user's public profile. It reads a profile id or an inbox id from the launching
 * intent and fetches that user from the server. It then fills in the name, the location and the hi
 * button, and hosts a multimedia fragment for the user's primary media. The fetched FeedUser is
 * kept in `user` and shared by updateUI, showVideo, the hi-button handling and the flagging
 * methods, so all of them rely on a fetch having succeeded first. The hosted fragment reports a
 * flag through flaged, which sends a flag for the user's primary video or photo. When the
 * application holds no logged-in user, the activity stack is reset to the splash screen.
 */
package com.mingle.justsayhi.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chartbeat.androidsdk.Tracker;
import com.mingle.global.base.BaseFragmentActivity;
import com.mingle.global.utils.ArrayUtil;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.fragments.feeds.FeedMutiMediaFragment;
import com.mingle.justsayhi.fragments.feeds.FeedNewUserVideoFragment;
import com.mingle.justsayhi.models.FeedUser;
import com.mingle.justsayhi.models.LoginRequest;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.net.ReTroFitConnector;
import com.mingle.justsayhi.net.retrofitWrapper.ApiUtils;
import com.mingle.justsayhi.utils.EventsTrackingUtil;
import com.mingle.justsayhi.utils.FeedUtil;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.xone.annotations.DisableTips;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@DisableTips
public class UserPublicProfileActivity extends BaseFragmentActivity implements View.OnClickListener, FeedNewUserVideoFragment.FlagVideoListener {

	private TextView tvName;
	private TextView tvLocation;
	private ImageView btnHi;
	private ProgressBar btnHiOverlay;
	/**
	 * Built fresh by showVideo each time profile data arrives and null before that, which is why
	 * pauseCurrentVideo and playCurrentVideo check it.
	 */
	private FeedMutiMediaFragment mutiMediaFragment;

	/**
	 * Both ids come from intent extras, and 0 means absent; loadData uses userId whenever it is
	 * set and looks at userInboxId only otherwise.
	 */
	private int userId;
	private int userInboxId;

	/**
	 * Holds the first entry of the server response and stays null until a fetch succeeds.
	 */
	private FeedUser user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_public_profile_activity);
		updatePadding();
		findViews();
		initEvents();
		// Views must be found before loadData, because its success callbacks call updateUI, which
		// writes to them.
		loadData();
		// Send to amplitude
		EventsTrackingUtil.sendAmplitudeEvent(getString(R.string.amplitude_event_show_user_profile));
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventsTrackingUtil.sendUpsightEvent(getApplicationContext(), getString(R.string.event_show_user_profile));
		Tracker.trackView(getString(R.string.chartbeats_user_videos_id), getString(R.string.chartbeats_user_videos));
	}

	public void pauseCurrentVideo() {
		if (mutiMediaFragment != null) {
			mutiMediaFragment.pauseVideoPlayback();
		}
	}

	public void playCurrentVideo() {
		if (mutiMediaFragment != null) {
			mutiMediaFragment.startVideoPlayback();
		}
	}

	private void loadData() {
		// The extras choose the request. For example, PROFILE_ID 42 sends room_user_ids [42] to
		// getUserProfile and ignores any inbox id, while PROFILE_ID 0 with USER_INBOX_ID 7 sends
		// ids 7 to getUserProfileByIds; if both are 0, nothing is requested.
		userId = getIntent().getIntExtra("PROFILE_ID", 0);
		userInboxId = getIntent().getIntExtra("USER_INBOX_ID", 0);
		if (userId != 0) {
			Map<String,Object> params = ApiUtils.defaultParamsWithObjectValue();
			params.put("room_user_ids", Arrays.asList(userId));

			ReTroFitConnector.justSayHiApi.getUserProfile(params, new Callback<ArrayList<FeedUser>>() {
				@Override
				public void success(ArrayList<FeedUser> feedUsers, Response response) {
					// Only the first returned user is shown; a null or empty list leaves the
					// screen unchanged.
					if (feedUsers != null && feedUsers.size() > 0) {
						user = feedUsers.get(0);
						updateUI();
					}
				}

				@Override
				public void failure(RetrofitError error) {

				}
			});
		} else if (userInboxId != 0) {
			Map<String,Object> params = ApiUtils.defaultParamsWithObjectValue();
			params.put("ids", userInboxId);

			ReTroFitConnector.justSayHiApi.getUserProfileByIds(params, new Callback<ArrayList<FeedUser>>() {
				@Override
				public void success(ArrayList<FeedUser> feedUsers, Response response) {
					if (feedUsers != null && feedUsers.size() > 0) {
						user = feedUsers.get(0);
						updateUI();
					}
				}

				@Override
				public void failure(RetrofitError error) {

				}
			});
		}
	}

	private void findViews() {
		tvName = (TextView) findViewById(R.id.tvName);
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		btnHi = (ImageView) findViewById(R.id.btnHi);
		btnHiOverlay = (ProgressBar) findViewById(R.id.btnHiOverlay);
	}

	private void initEvents() {
		findViewById(R.id.back_button).setOnClickListener(this);
		btnHi.setOnClickListener(this);
	}

	/**
	 * Reveals the three views, then marks the hi button as selected when the logged-in user's
	 * liked ids contain this profile's id.
	 */
	private void updateUI() {
		tvLocation.setVisibility(View.VISIBLE);
		tvName.setVisibility(View.VISIBLE);
		btnHi.setVisibility(View.VISIBLE);
		User user_2 = JustSayHiApplication.getApplication().getUser_2();
		if (user_2 != null) {

            if (ArrayUtil.arrayContains(user_2.getLiked_user_ids(), user.getId())) {
                btnHi.setImageResource(R.drawable.hi_button_selected);
            } else {
                btnHi.setImageResource(R.drawable.hi_button_selector);
            }
            tvName.setText(user.getName());
            // Location comes from the primary video when it is present with a positive id,
            // otherwise from the primary photo under the same test; a null or empty location shows
            // the unknown-location text, and with neither medium tvLocation keeps its layout text.
            if (user.getPrimary_video() != null && user.getPrimary_video_id() > 0) {
                if (user.getPrimary_video().getLocation() != null && !"".equals(user.getPrimary_video().getLocation())) {
                    tvLocation.setText(user.getPrimary_video().getLocation());
                } else {
                    tvLocation.setText(getString(R.string.message_unknown_location));
                }
            } else if (user.getPrimary_photo() != null && user.getPrimary_photo_id() > 0) {
                if (user.getPrimary_photo().getLocation() != null && !"".equals(user.getPrimary_photo().getLocation())) {
                    tvLocation.setText(user.getPrimary_photo().getLocation());
                } else {
                    tvLocation.setText(getString(R.string.message_unknown_location));
                }
            }
            showVideo();
        } else {
            //Reset all activities, then open splash screen
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        }
	}

	private void showVideo() {
		// The response can arrive after the activity has started finishing, so no fragment is
		// added in that case.
		if (!isFinishing()) {
			mutiMediaFragment = new FeedMutiMediaFragment();
			mutiMediaFragment.setFeedUser(user);
			mutiMediaFragment.setIsInPublicProfile(true);
			mutiMediaFragment.setIsVisibleToUser(true);
			// commitAllowingStateLoss lets the replace run even after state has been saved, at the
			// cost that the transaction may not survive a state restore.
			getSupportFragmentManager().beginTransaction().replace(R.id.video_content, mutiMediaFragment).commitAllowingStateLoss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHi:
			User user_2 = JustSayHiApplication.getApplication().getUser_2();
			if (user_2 != null) {
				// The hi button toggles: an already liked user is unvoted, otherwise voted;
				// FeedUtil receives the button and its progress overlay so it can update them.
				if (ArrayUtil.arrayContains(user_2.getLiked_user_ids(), user.getId())) {
                    FeedUtil.unvoteUser(UserPublicProfileActivity.this,user, btnHi, btnHiOverlay);
                } else {
                    // When the channel forces primary media before liking and the logged-in user
                    // has none, a popup states the condition and no vote is sent.
                    if (user_2.getChannel_setting().isForce_primary_media_to_like() &&
                            !user_2.isMediaAvailable()) {

                        //Show the dialog that ask user to update media
                        JustSayHiUtil.showSimplePopupWithCustomView(UserPublicProfileActivity.this,
                                getString(R.string.feed_like_condition),
                                "", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });

                    } else {
                        FeedUtil.voteUser(UserPublicProfileActivity.this, user, btnHi, btnHiOverlay);
                    }
				}
			} else {
				//Reset all activities, then open splash screen
				JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
			}
			break;
		case R.id.back_button:
			// Playback is paused before finishing so the video stops together with the screen.
			pauseCurrentVideo();
			finish();
			break;
		case R.id.container:
			mutiMediaFragment.clickOnMe();
			break;

		}
	}

	private void flag() {
		// The video takes precedence over the photo; with neither, no request is sent.
		if (user.getPrimary_video() != null) {
			flagVideo();
		} else if (user.getPrimary_photo() != null) {
			flagPhoto();
		}
	}

	private void flagVideo() {
		if (JustSayHiApplication.getApplication().getUser_2() == null) {
			//Reset all activities, then open splash screen
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
		} else {
			// The request body carries the logged-in user's device id and auth token; hideLoading
			// runs on both outcomes so the loader never stays up.
			showLoading();
			LoginRequest baseRequest = new LoginRequest();
			baseRequest.setDevice_id(JustSayHiApplication.getApplication().getUser_2().getDevice_id());
			baseRequest.setAuth_token(JustSayHiApplication.getApplication().getUser_2().getAuth_token());

			ReTroFitConnector.justSayHiApi.flagVideo(ApiUtils.defaultParams(), user.getPrimary_video().getId(), baseRequest, new Callback<Void>() {
				@Override
				public void success(Void result, Response response) {
					hideLoading();
					// On success the user is marked as flagged locally and its id is added to the
					// application's flagged-user list.
					user.setFlaged(true);
					JustSayHiApplication.getApplication().addMoreFlaggedUser(user.getId());
				}

				@Override
				public void failure(RetrofitError error) {
					hideLoading();
				}
			});
		}
	}

	/**
	 * Follows the same flow as flagVideo, sent against the primary photo's id.
	 */
	private void flagPhoto() {
		if (JustSayHiApplication.getApplication().getUser_2() == null) {
			//Reset all activities, then open splash screen
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
		} else {
			showLoading();
			LoginRequest baseRequest = new LoginRequest();
			baseRequest.setDevice_id(JustSayHiApplication.getApplication().getUser_2().getDevice_id());
			baseRequest.setAuth_token(JustSayHiApplication.getApplication().getUser_2().getAuth_token());

			ReTroFitConnector.justSayHiApi.flagPhoto(ApiUtils.defaultParams(), user.getPrimary_photo().getId(), baseRequest, new Callback<Void>() {
				@Override
				public void success(Void result, Response response) {
					hideLoading();
					user.setFlaged(true);
					JustSayHiApplication.getApplication().addMoreFlaggedUser(user.getId());
				}

				@Override
				public void failure(RetrofitError error) {
					hideLoading();
				}
			});
		}
	}

	@Override
	public void flaged(int position) {
		// The position is not used, because this screen holds a single user.
		flag();
	}
}
