/*
 * Runs the home screen. It fetches a feed of other users' media from the server into the
 * application-wide video list and shows it through a HomeFragment. In the same container it can
 * instead show a no-data fragment or, when the profile is incomplete, a discovery fragment. A
 * shared chat room fragment from ChatRoomManagement is laid over the feed in a second container,
 * and a ResideMenu supplies a settings side and an inbox side. Server callbacks that return after
 * onSaveInstanceState leave fragments alone and park their results in fields, which onResume
 * replays through resumeAfterCalledOnSaveInstanceState. Most entry points re-read the current User
 * from the application and reset to the splash screen when it is null.
 */
package com.mingle.justsayhi.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chartbeat.androidsdk.Tracker;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.mingle.chatroom.ChatRoomManagement;
import com.mingle.chatroom.adapters.ChatAdapter;
import com.mingle.chatroom.adapters.ChatRoomMutedUsersAdapter;
import com.mingle.chatroom.fragments.ChatRoomFragment;
import com.mingle.chatroom.fragments.ChatroomConditionsFragment;
import com.mingle.global.base.BaseFragmentActivity;
import com.mingle.global.utils.DateUtil;
import com.mingle.global.utils.LocationUtil;
import com.mingle.global.utils.PreferenceUtil;
import com.mingle.global.widgets.JumpAnimator;
import com.mingle.inbox.model.MingleBasicUser;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.fragments.feeds.FeedAskUploadVideoPhotoFragment;
import com.mingle.justsayhi.fragments.homeContainerPager.HomeDiscoveryFragment;
import com.mingle.justsayhi.fragments.homeContainerPager.HomeFragment;
import com.mingle.justsayhi.fragments.homeContainerPager.HomeWithNoDataFragment;
import com.mingle.justsayhi.fragments.homeOverlay.ChatRoomBtnHelpDialogFragment;
import com.mingle.justsayhi.fragments.homeOverlay.ChooseChatRoomDialogFragment;
import com.mingle.justsayhi.fragments.homeOverlay.InviteFriendsDialogFragment;
import com.mingle.justsayhi.fragments.homeOverlay.MembershipDialogFragment;
import com.mingle.justsayhi.fragments.homeOverlay.MiddleMenuDialogFragment;
import com.mingle.justsayhi.fragments.homeOverlay.OurNetworkDialogFragment;
import com.mingle.justsayhi.fragments.homeOverlay.VendorFragment;
import com.mingle.justsayhi.iab.util.IabHelper;
import com.mingle.justsayhi.models.AmplitudeUserProperties;
import com.mingle.justsayhi.models.FeedUser;
import com.mingle.justsayhi.models.FlurryUserProperties;
import com.mingle.justsayhi.models.LocationRequest;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.models.ViewableUsersRequest;
import com.mingle.justsayhi.models.realm.RUser;
import com.mingle.justsayhi.models.realm.RealmHelper;
import com.mingle.justsayhi.net.ReTroFitConnector;
import com.mingle.justsayhi.net.retrofitWrapper.ApiUtils;
import com.mingle.justsayhi.utils.ApptentiveUtils;
import com.mingle.justsayhi.utils.DateTimeUtils;
import com.mingle.justsayhi.utils.EventsTrackingUtil;
import com.mingle.justsayhi.utils.ImageUtils;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.mingle.justsayhi.utils.OnSwipeTouchListener;
import com.nineoldandroids.animation.Animator;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;
import com.xone.XoneManager;
import com.xone.XoneTipStyle;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Serves as the callback target for the chat room fragment, its two adapters, the conditions
 * dialog, the room chooser, the middle menu, the upload prompt and ChatRoomManagement, so many
 * public methods below are invoked by those components rather than by this class.
 */
public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnLongClickListener,
		ChatroomConditionsFragment.ChatroomConditionsCallBack, ChatRoomFragment.ChatRoomFragmentCallback,
		FeedAskUploadVideoPhotoFragment.AskUploadVideoPhotoCallBack, ChatAdapter.ChatAdapterCallback,
		ChooseChatRoomDialogFragment.ChooseChatRoomDialogFragmentCallBack, ChatRoomManagement.ChatRoomManagementUICallback,
		MiddleMenuDialogFragment.MiddleMenuDialogFragmentCallBack, ChatRoomMutedUsersAdapter.ChatRoomMutedUsersAdapterCallback {

	/**
	 * Request code passed to requestPermissions in checkRuntimePermission and matched again in
	 * onRequestPermissionsResult.
	 */
	private static final int REQUEST_ACCESS_FINE_LOCATION = 101;

	// Chat room
	private ImageButton btnMenu;
	/**
	 * Bound to the R.id.btnChatRoom view; a click opens the inbox side of the menu, enterChatRoom
	 * disables it, and removeChatRoomFragment enables it again one second after closing a room.
	 */
	private ImageButton btnInbox;
	/**
	 * Badge for the unread conversation count, kept in step by updateViewNumberOfUnreadMessage and
	 * hidden when the count is zero.
	 */
	private TextView tvUncountMessage;
	/**
	 * Millisecond time at which the current room was opened, set by openChatRoom and put back to 0
	 * by removeChatRoomFragment once the time spent has been sent.
	 */
	private long startUsingChatRoom;

	/**
	 * Shows the chosen room's name while a room is open.
	 */
	private TextView tvTitle;
	/**
	 * Current feed fragment; updateVideosFragment swaps in a new instance, so callers check
	 * isAdded before using it because a held instance may be detached.
	 */
	private HomeFragment homeFragment;
	// No data fragment
	private HomeWithNoDataFragment homeWithNoDataFragment;
	// Discovery fragment
	private HomeDiscoveryFragment homeDiscoveryFragment;

	// Layout title
	private View layoutTitle;
	// Layout logo
	private View logo;
	// Img logo
	private View imgLogo;
	// Img middle menu
	private View imgMiddleMenu;
	// layout force open middle menu
	private RelativeLayout layoutForceMiddleMenu;
	// layout force mode open middle menu when user touch middle menu
	private LinearLayout layoutLogoInForceMiddleMenu;

	// Menu Slide
	ResideMenu resideMenu;
	/**
	 * Side-menu titles loaded from R.array.menu_title and then shortened by the two checkToRemove
	 * methods; a title's position here becomes its item tag and selects the case in onClick.
	 */
	private String[] menuTitles;
	/**
	 * Request code for the location settings dialog opened by recommendEnableGPS; onActivityResult
	 * acts on it whatever the result code is.
	 */
	private static int REQUEST_OPEN_GPS = 0;
	/**
	 * Request code for RecordVideoActivity; only RESULT_OK leads to a feed reload.
	 */
	private final int REQUEST_OPEN_MEDIA = 400;
	/**
	 * Request code for DiscoveryActivity; only RESULT_OK leads to openNew.
	 */
	private final int REQUEST_OPEN_DISCOVERY = 401;
	/**
	 * Icons read by the same index as menuTitles in initMenu and refreshSideMenu, so menuTitles
	 * may hold at most these six entries; after titles are removed, each remaining title takes the
	 * icon at its new position.
	 */
	private final int[] menuIcons = new int[] { R.drawable.jsh_menu_settings, R.drawable.jsh_menu_invite_icon,
			R.drawable.jsh_menu_feedback, R.drawable.jsh_menu_about_icon, R.drawable.jsh_menu_invite_icon, R.drawable.jsh_menu_network };

	// Handler
	private Handler handler = new Handler();
	/**
	 * When true, the end of a jump animation does not schedule the next one; onDestroy and opening
	 * the middle menu set it, showLogo clears it before starting the loop.
	 */
	private boolean isStopedJumpMiddleMenu = false;
	/**
	 * True from onSaveInstanceState until the next onResume, or until onActivityResult handles one
	 * of the app's request codes; while set, network callbacks store their results instead of
	 * changing fragments.
	 */
	boolean calledOnSaveInstanceState = false;

	/**
	 * Set when the first feed request, or a location upload, ends while state is saved; a null
	 * feedUserLoaded at replay time means the request failed.
	 */
	private boolean isRequestDataCompleted = false;
	/**
	 * Set when a load-more response arrives while state is saved; the list itself waits in
	 * moreFeedUserLoaded.
	 */
	private boolean isLoadMoreSuccess = false;
	/**
	 * Set when the location upload succeeds while state is saved, so onResume runs
	 * afterUpdateNewLocation.
	 */
	private boolean isUpdateNewLocationSuccess = false;
	private ArrayList<FeedUser> feedUserLoaded;
	private ArrayList<FeedUser> moreFeedUserLoaded;
	/**
	 * Latest bandwidth class reported to ConnectionChangedListener; UNKNOWN until the first
	 * report.
	 */
	private ConnectionQuality mConnectionClass = ConnectionQuality.UNKNOWN;
	/**
	 * Created in onCreate and registered with ConnectionClassManager only between onResume and
	 * onPause.
	 */
	private ConnectionChangedListener mListener;

	public boolean isRoomOpen() {
		return isRoomOpen;
	}

	public void setIsRoomOpen(boolean isRoomOpen) {
		this.isRoomOpen = isRoomOpen;
	}

	/**
	 * True from openChatRoom until removeChatRoomFragment; it stops playCurrentVideo and changes
	 * what back presses, kick notices and enterChatRoom do.
	 */
	private boolean isRoomOpen;

	@Override
	public void onResume() {
		super.onResume();
		updateViewNumberOfUnreadMessage();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.mingle.inbox.broadcast.read_message");
		intentFilter.addAction("com.mingle.justsayhi.BROADCAST_NEW_LOCATION");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
		if (resideMenu != null) {
			resideMenu.updateInboxFragment();
		}

		// Replays a result parked while state was saved; the flag is cleared only after that, so
		// callbacks arriving from now on apply their results directly.
		if (calledOnSaveInstanceState) {
			resumeAfterCalledOnSaveInstanceState();
		}
		calledOnSaveInstanceState = false;

		// Start receive network change
		ConnectionClassManager.getInstance().register(mListener);
		DeviceBandwidthSampler.getInstance().startSampling();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (receiver != null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		// Stop receive network change
		DeviceBandwidthSampler.getInstance().stopSampling();
		ConnectionClassManager.getInstance().remove(mListener);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Once state is saved, committing a fragment transaction throws IllegalStateException, so
		// every network callback checks this flag and defers its fragment work.
		calledOnSaveInstanceState = true;
	}

	/**
	 * Turns on automatic tips shown from the bottom only when the user's channel settings enable
	 * them; a null channel setting leaves tips off, and a null user resets to the splash screen.
	 */
	public void initYEXT() {
		User user = JustSayHiApplication.getApplication().getUser_2();
		if (user == null) {
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
		} else if (user.getChannel_setting() != null && user.getChannel_setting().isYext_enabled()) {
			// enable automatic tips shown from the bottom
			XoneTipStyle.Builder builder = XoneTipStyle.newBuilder();
			builder.setAnimationStyle(0);
			builder.setShowFromBottom(true);
			XoneManager.enableAutoTips(this, builder.build());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Location updates run while the activity is visible, as onStop stops them.
		if (LocationUtil.isLocationEnabled(this)) {
			JustSayHiApplication.getApplication().getCurrentLocation();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		JustSayHiApplication.getApplication().stopGettingLocation();
	}

	@Override
	protected void onDestroy() {
		// The flag is set before the pending runnable is removed so that an animation ending
		// during teardown does not post another jump.
		isStopedJumpMiddleMenu = true;
		stopJumpingMiddleMenu();
		super.onDestroy();
	}

	/**
	 * When the channel disables the network entry, drops the last title, so that entry must sit
	 * last in R.array.menu_title; six titles become the first five. A null channel setting leaves
	 * the list unchanged.
	 */
	private void checkToRemoveOurNetwork() {
		User user = JustSayHiApplication.getApplication().getUser_2();
		if (user == null) {
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
		} else {
			if (user.getChannel_setting() != null && !user.getChannel_setting().isOur_network_enabled()) {
				// remove our network menu
				List<String> tempList = new ArrayList<String>();
				for (int i = 0; i < menuTitles.length - 1; i++) {
					tempList.add(menuTitles[i]);
				}
				menuTitles = tempList.toArray(new String[tempList.size()]);
			}
		}
	}

	/**
	 * For non-members, removes every title equal to the membership string ignoring case; for
	 * members the list stays as it is.
	 */
	private void checkToRemoveMembership() {
		User user = JustSayHiApplication.getApplication().getUser_2();
		if (user == null) {
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
		} else {
			if (!user.isMemberShip()) {
				// remove membership menu
				List<String> tempList = new ArrayList<String>();
				for (int i = 0; i < menuTitles.length; i++) {
					if (!getString(R.string.membership_title).equalsIgnoreCase(menuTitles[i])) {
						tempList.add(menuTitles[i]);
					}
				}
				menuTitles = tempList.toArray(new String[tempList.size()]);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		increasePageView();
		// With no user the layout is never set and the splash screen takes over, so the views from
		// findViews and the menu stay null.
		User user = JustSayHiApplication.getApplication().getUser_2();
		if (user == null) {
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
		} else {
			setContentView(R.layout.home_activity);
			getWindow().setBackgroundDrawable(null);
			isRoomOpen = false;
			findViews();
			// Chatroom management
			ChatRoomManagement.getInstance().getChatRoomFragment().setChatRoomFragmentCallback(this);
			ChatRoomManagement.getInstance().getChatRoomFragment().setChatAdapterCallback(this);
			ChatRoomManagement.getInstance().getChatRoomFragment().setChatRoomMutedUsersAdapterCallback(this);
			ChatRoomManagement.getInstance().getChatroomConditionsFragment().setChatroomConditionsCallBack(this);

			// A changed location goes first: the server is told, and afterUpdateNewLocation later
			// picks discovery or the feed. Otherwise a profile missing name, birth year, gender or
			// looking-for opens discovery in setup mode, and a complete one loads the feed.
			if (JustSayHiApplication.getApplication().isHasNewLocation(JustSayHiApplication.getApplication().getLocation())) {
				JustSayHiApplication.getApplication().updateUserWithLocation();
				updateNewLocation();
			} else {
				if (TextUtils.isEmpty(user.getName()) || user.getYear_of_birth() <= 0 || TextUtils.isEmpty(user.getGender())
						|| TextUtils.isEmpty(user.getLooking_for())) {
					openDiscovery(true);
				} else {
					showLoading();
					requestData(user.getDevice_id(), user.getAuth_token());
				}
			}

			initMenu();
			mListener = new ConnectionChangedListener();
			// Uploads the locally changed user only while it is marked as needing an update;
			// updateUser clears that mark on success.
			if (user.isNeedUpdateUser()) {
				updateUser(user);
			}
		}

	}

	/**
	 * Uploads the given user. Success stores the server's copy in the user Realm and clears the
	 * needs-update mark on the application's current user. Failure shows an error dialog whose
	 * first listener finishes the activity and whose second retries with whatever user the
	 * application holds at that moment.
	 */
	private void updateUser(final User user) {
		ReTroFitConnector.justSayHiApi.updateUser(ApiUtils.defaultParams(), user.getId(), user, new retrofit.Callback<User>() {

			@Override
			public void success(User updateUser, Response response) {
				if (HomeActivity.this == null || HomeActivity.this.isFinishing())
					return;
				if (updateUser != null) {
					// Only a non-null response is saved locally; the mark is cleared whether or
					// not anything was saved.
					RUser user = updateUser.createRealmProject();
					RealmHelper.saveLocalSync(Realm.getInstance(JustSayHiApplication.getApplication().getRealmUserConfiguration()), user);
				}
				User user = JustSayHiApplication.getApplication().getUser_2();
				if (user == null) {
					JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
				} else {
					user.setNeedUpdateUser(false);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				if (HomeActivity.this == null || HomeActivity.this.isFinishing())
					return;
				JustSayHiUtil.showMessageErrorWithRetry(HomeActivity.this, error, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						User user = JustSayHiApplication.getApplication().getUser_2();
						if (user == null) {
							JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
						} else {
							updateUser(user);
						}
					}
				});
			}
		});
	}

	/**
	 * Asks for fine location only when it is not yet granted; the answer arrives in
	 * onRequestPermissionsResult.
	 */
	public void checkRuntimePermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Request permission
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
					REQUEST_ACCESS_FINE_LOCATION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		if (requestCode == REQUEST_ACCESS_FINE_LOCATION) {
			// An empty grant array, as when the request is interrupted, is treated as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				XoneManager.locationPermissionGranted();
			} else {
				XoneManager.locationPermissionDenied();
			}
		} else
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = true;
		User user = JustSayHiApplication.getApplication().getUser_2();
		if (user == null) {
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
			// Without a user the event is dropped and false returned, so no view receives it.
			result = false;
		} else {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A user with no birth year is still setting up, so a down event goes straight
					// to the views and is reported as handled, skipping the menu check.
					if (user != null && user.getYear_of_birth() <= 0) {
						super.dispatchTouchEvent(ev);
						return result;
					}
					Rect contentRect = new Rect();
					View contentView = findViewById(R.id.content_frame);
					contentView.getGlobalVisibleRect(contentRect);
					// A down event inside the content frame while the menu is open only closes the
					// menu and, when no room is open, resumes the video; it is consumed and never
					// reaches the views. Other down events fall through to normal dispatch.
					if (resideMenu.isOpened() && (contentRect.contains((int) ev.getX(), (int) ev.getY()))) {
						resideMenu.closeMenu();
						if (!isRoomOpen)
							playCurrentVideo();
						return result;
					}
				default:
					break;
			}
			result = super.dispatchTouchEvent(ev);
		}
		return result;
	}

	/**
	 * In-app billing helper supplied from outside through setmHelper; onActivityResult hands it
	 * results for request code 10001 when it is set.
	 */
	IabHelper mHelper;

	public IabHelper getmHelper() {
		return mHelper;
	}

	public void setmHelper(IabHelper mHelper) {
		this.mHelper = mHelper;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first for every code. Android delivers this result just before onResume, so
		// each app code clears calledOnSaveInstanceState to let callbacks from the work started
		// here apply directly.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_OPEN_GPS) {
			calledOnSaveInstanceState = false;
			// Whatever the settings screen returned, location is fetched only if it is now
			// enabled.
			if (LocationUtil.isLocationEnabled(JustSayHiApplication.getAppContext())) {
				JustSayHiApplication.getApplication().getCurrentLocation();
			}
		} else if (requestCode == REQUEST_OPEN_MEDIA) {
			if (resultCode == RESULT_OK) {
				calledOnSaveInstanceState = false;
				checkDataToShowFetchingToastAfterUploadMedia();
			}
		} else if (requestCode == REQUEST_OPEN_DISCOVERY) {
			if (resultCode == RESULT_OK) {
				calledOnSaveInstanceState = false;
				openNew();
			}
		}
        else if (requestCode == 10001) {
            Log.d("iAB", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
            // With no helper the result goes nowhere else; when the helper declines it, super is
            // called a second time.
            if (mHelper != null) {
                // Pass on the activity result to the helper for handling
                if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    // not handled, so handle it ourselves
                    super.onActivityResult(requestCode, resultCode, data);
                } else {
                    Log.d("iAB", "onActivityResult handled by IABUtil.");
                }
            }
        }
	}

	/**
	 * Handles the seven in-app actions registered in subscribeLocalEvent. Both kick actions act
	 * only while a room is open: they hide the title, restore the logo, close the room and then
	 * show the notice.
	 */
	private BroadcastReceiver localEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Actions are matched case-insensitively.
			if (intent.getAction().equalsIgnoreCase("UNREAD_MESSAGES_COUNT_CHANGED")) {
				if (HomeActivity.this == null || HomeActivity.this.isFinishing())
					return;
				updateViewNumberOfUnreadMessage();
			} else if (intent.getAction().equalsIgnoreCase("NOTIFY_NEW_USER_INFO_READY")) {
				// refresh side menu
				refreshSideMenu();
			} else if (intent.getAction().equalsIgnoreCase("NOTIFY_SHOULD_REMOVE_ASK_UPLOAD_FEED")) {
				// Remove ask upload photo feeds
				if (homeFragment != null && homeFragment.isAdded()) {
					homeFragment.removeAskUploadPhotoFeeds();
				}
			} else if (intent.getAction().equalsIgnoreCase("NOTIFY_USER_KICKED_OUT_ROOM")) {
				if (isRoomOpen) {
					layoutTitle.setVisibility(View.GONE);
					showLogo(true);
					removeChatRoomFragment();
					// This variant takes the kick message and remaining time from the stored user.
					showKickRoomMessage();
				}
			} else if (intent.getAction().equalsIgnoreCase("NOTIFY_USER_KICKED_OUT_SINGLE_ROOM")) {
				if (isRoomOpen) {
					layoutTitle.setVisibility(View.GONE);
					showLogo(true);
					removeChatRoomFragment();
					// This variant reads kick_interval, kick_message and kicked_at from the intent
					// instead of the user.
					showKickRoomMessage(intent);
				}
			} else if (intent.getAction().equalsIgnoreCase("NOTIFY_CITY_COUNTRY_UPDATED")) {
				refreshSideMenu();
			} else if (intent.getAction().equalsIgnoreCase("INBOX_SCREEN_NEED_UPDATED")) {
				// Refreshes the inbox side of the menu.
				resideMenu.updateInboxFragment();
			}
		}
	};

	@Override
	protected void subscribeLocalEvent() {
		// Subscribe notify in app
		IntentFilter filter = new IntentFilter();
		// Each action added here has a matching branch in localEventReceiver; an action added
		// without a branch would be received and ignored.
		filter.addAction("NOTIFY_USER_KICKED_OUT_ROOM");
		filter.addAction("NOTIFY_USER_KICKED_OUT_SINGLE_ROOM");
		filter.addAction("NOTIFY_SHOULD_REMOVE_ASK_UPLOAD_FEED");
		filter.addAction("NOTIFY_NEW_USER_INFO_READY");
		filter.addAction("NOTIFY_CITY_COUNTRY_UPDATED");
		filter.addAction("UNREAD_MESSAGES_COUNT_CHANGED");
		filter.addAction("INBOX_SCREEN_NEED_UPDATED");
		LocalBroadcastManager.getInstance(this).registerReceiver(localEventReceiver, filter);
	}

	@Override
	protected void unSubscribeLocalEvent() {
		// Any exception from unregistering is printed and swallowed so teardown carries on.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(localEventReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts to the UI thread, so receivers and other threads may call it. With 3 unread
	 * conversations the badge shows "3" and setBadge gets 3; with 0 the text is cleared, the view
	 * hidden and setBadge gets 0. Does nothing before findViews has run.
	 */
	public synchronized void updateViewNumberOfUnreadMessage() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (tvUncountMessage != null) {
					if (JustSayHiApplication.getApplication().getInboxManagement().getNumberOfUnreadConversations() > 0) {
						tvUncountMessage.setVisibility(View.VISIBLE);
						tvUncountMessage.setText(String.valueOf(JustSayHiApplication.getApplication().getInboxManagement()
								.getNumberOfUnreadConversations()));
						JustSayHiUtil.setBadge(getApplicationContext(), JustSayHiApplication.getApplication().getInboxManagement()
								.getNumberOfUnreadConversations());
					} else {
						tvUncountMessage.setText("");
						tvUncountMessage.setVisibility(View.GONE);
						JustSayHiUtil.setBadge(getApplicationContext(), 0);
					}
				}
			}
		});
	}

	/**
	 * Registered only while resumed. The read-message branch matches the broadcast_name extra
	 * rather than the action, and the location branch matches the action ignoring case.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String broadcastName = intent.getStringExtra("broadcast_name");
			if (broadcastName != null && broadcastName.equals("com.mingle.inbox.broadcast.read_message")) {
				// update unread message count
				updateViewNumberOfUnreadMessage();
			} else if ("com.mingle.justsayhi.BROADCAST_NEW_LOCATION".equalsIgnoreCase(intent.getAction())) {
				// Loading is shown before the location upload; the success path continues to
				// openNew or discovery, and the failure path hides it.
				showLoading();
				JustSayHiApplication.getApplication().updateUserWithLocation();
				updateNewLocation();
			}
		}
	};

	/**
	 * True only when the feed fragment is attached and no chat room covers it.
	 */
	public boolean isShowingFeeds() {
		boolean isShowFeeds = homeFragment != null && homeFragment.isAdded();
		return !isShowFeeds || isRoomOpen ? false : true;
	}

	/**
	 * Fetches a fresh feed with an empty exclusion list; afterRequestData appends the result to
	 * the shared list.
	 */
	private void requestData(final String device_id, final String auth_token) {
		final User user = JustSayHiApplication.getApplication().getUser_2();
		if (user == null) {
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
		} else {
			// With limited previews, when the viewed count equals the allowance (allowance 5, 5
			// viewed) no request is made and the feed fragment is rebuilt from the list already
			// held.
			if (user.isLimitPreviewVideo()
					&& user.getChannel_setting().getMedia_preview_allowance() == JustSayHiApplication.getApplication().countViewedFeed()) {
				updateVideosFragment(true);
			} else {
				ArrayList<String> excluded_user_ids = new ArrayList<String>();
				ViewableUsersRequest viewableUsersRequest = new ViewableUsersRequest(device_id, auth_token, excluded_user_ids);
				// The loading dialog is skipped only while a force-kept discovery fragment is on
				// screen, where the user is still editing the profile.
				if (homeDiscoveryFragment == null || !homeDiscoveryFragment.isAdded() || !homeDiscoveryFragment.isForceKeep()) {
					// Discovery fragment is not added or not in the case
					// for updating user
					showLoading();

				}
				ReTroFitConnector.justSayHiApi.getViewableUsers(ApiUtils.defaultParams(),
						JustSayHiApplication.getApplication().getUser_2().getId(),
						viewableUsersRequest, new retrofit.Callback<ArrayList<FeedUser>>() {
							@Override
							public void success(ArrayList<FeedUser> userVideos, Response response) {
								if (HomeActivity.this == null || HomeActivity.this.isFinishing())
									return;
								if (calledOnSaveInstanceState) {
									// While state is saved, the list waits in feedUserLoaded until
									// onResume replays it.
									feedUserLoaded = userVideos;
									isRequestDataCompleted = true;
								} else {
									afterRequestData(userVideos);
								}
							}

							@Override
							public void failure(RetrofitError retrofitError) {
								if (isFinishing())
									return;
								if (calledOnSaveInstanceState) {
									// A failure while state is saved only sets the flag; with
									// feedUserLoaded left null the replay takes the failure path.
									isRequestDataCompleted = true;
								} else {
									// One listener shows the no-data fragment, the other repeats
									// the request with the same credentials.
									JustSayHiUtil.showMessageErrorWithRetry(HomeActivity.this, retrofitError, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											afterRequestDataFailed();
										}
									}, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											requestData(device_id, auth_token);
										}
									});
								}
							}
						});
			}
		}

	}

	private void afterRequestData(ArrayList<FeedUser> userVideos) {
		User user = JustSayHiApplication.getApplication().getUser_2();
		// A null or empty response shows the no-data fragment rather than an empty feed.
		if (userVideos == null || userVideos.size() == 0) {
			openNoDataFragment();
			hideLoading();
		} else {
			// Items are appended one at a time while viewed plus held stays below the allowance:
			// allowance 10, 4 viewed and 3 held adds three (totals 7, 8, 9) and stops when the
			// total reaches 10. Without a limit the whole response is added.
			if (user.isLimitPreviewVideo()) {
				for (int i = 0; i < userVideos.size(); i++) {
					if (JustSayHiApplication.getApplication().countViewedFeed()
							+ JustSayHiApplication.getApplication().getLstVideoData().size() < user.getChannel_setting()
							.getMedia_preview_allowance()) {
						JustSayHiApplication.getApplication().getLstVideoData().add(userVideos.get(i));
					} else {
						break;
					}
				}
			} else {
				JustSayHiApplication.getApplication().getLstVideoData().addAll(userVideos);
			}
			// A force-kept discovery fragment stays on screen with the new data held in the list;
			// otherwise the feed fragment is rebuilt from the start.
			if (homeDiscoveryFragment != null && homeDiscoveryFragment.isAdded() && homeDiscoveryFragment.isForceKeep()) {
				// Discovery fragment is added and is in force keep mode
				hideLoading();
			} else {
				updateVideosFragment(true);
			}
		}
	}

	/**
	 * The failure path from both the retry dialog and the deferred replay: shows the no-data
	 * fragment and closes the loading dialog.
	 */
	private void afterRequestDataFailed() {
		openNoDataFragment();
		hideLoading();
	}

	/**
	 * Guards against overlapping load-more requests; either callback resets it.
	 */
	public boolean isLoadingMore = false;

	public void loadMoreVideo() {
		User user = JustSayHiApplication.getApplication().getUser_2();
		if (user == null) {
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
		} else {
			// Once viewed plus unviewed items reach the allowance, no further request is made.
			if (user.isLimitPreviewVideo() && JustSayHiApplication.getApplication().countViewedFeed()
					+ JustSayHiApplication.getApplication().countNotViewFeed() >= user.getChannel_setting().getMedia_preview_allowance()) {
			} else {
				if (isLoadingMore)
					return;
				isLoadingMore = true;
				// Prompts to turn on location whenever it is off, on every load-more that passes
				// the guard.
				recommendEnableGPS();
				ArrayList<String> excluded_user_ids = new ArrayList<String>();
				// The id of every held item is excluded so the server returns only users not
				// already in the feed.
				if (JustSayHiApplication.getApplication().getLstVideoData() != null) {
					for (int i = 0; i < JustSayHiApplication.getApplication().getLstVideoData().size(); i++) {
						excluded_user_ids.add("" + JustSayHiApplication.getApplication().getLstVideoData().get(i).getId());
					}
				}
				ViewableUsersRequest viewableUsersRequest = new ViewableUsersRequest(user.getDevice_id(), user.getAuth_token(),
						excluded_user_ids);
				ReTroFitConnector.justSayHiApi.getViewableUsers(ApiUtils.defaultParams(), user.getId(), viewableUsersRequest,
						new retrofit.Callback<ArrayList<FeedUser>>() {
							@Override
							public void success(ArrayList<FeedUser> userVideos, Response response) {
								// Reset before the finishing check so the guard is freed on every
								// response.
								isLoadingMore = false;
								if (HomeActivity.this == null || HomeActivity.this.isFinishing())
									return;
								if (calledOnSaveInstanceState) {
									// Parked for onResume while state is saved.
									moreFeedUserLoaded = userVideos;
									isLoadMoreSuccess = true;
								} else {
									afterLoadMoreData(userVideos);
								}
							}

							@Override
							public void failure(RetrofitError retrofitError) {
								// A failure only frees the guard; no message is shown and a later
								// load-more can try again.
								isLoadingMore = false;
							}
						});
			}
		}
	}

	private void afterLoadMoreData(ArrayList<FeedUser> userVideos) {
		User user = JustSayHiApplication.getApplication().getUser_2();
		// With limited previews, item i is added while viewed + unviewed + i + 1 stays within the
		// allowance: allowance 10, 5 viewed and 3 unviewed adds i=0 (9) and i=1 (10) and stops at
		// i=2 (11). The unviewed count is read once, so i counts the items added.
		if (user.isLimitPreviewVideo()) {
			int lastOriginalSize;
			int numNotView = JustSayHiApplication.getApplication().countNotViewFeed();
			int currentViewedFeedVideo = JustSayHiApplication.getApplication().countViewedFeed();
			for (int i = 0; i < userVideos.size(); i++) {
				if (currentViewedFeedVideo + numNotView + i + 1 <= user.getChannel_setting().getMedia_preview_allowance()) {
					lastOriginalSize = JustSayHiApplication.getApplication().getLstVideoData().size();
					JustSayHiApplication.getApplication().getLstVideoData().add(userVideos.get(i));

					if (homeFragment != null && homeFragment.isAdded()) {
						// Each added item is inserted in the fragment at the index it took in the
						// shared list.
						homeFragment.addOneFeed(lastOriginalSize, userVideos.get(i));
					}
				} else {
					break;
				}
			}
		} else {
			int lastOriginalSize = JustSayHiApplication.getApplication().getLstVideoData().size();
			JustSayHiApplication.getApplication().getLstVideoData().addAll(userVideos);

			if (homeFragment != null && homeFragment.isAdded()) {
				// The list's size before the append is the index of the first new item.
				homeFragment.addMoreFeed(lastOriginalSize, userVideos);
			}
		}
		// Refreshes the existing fragment in place and starts downloading the new items, instead
		// of rebuilding it.
		updateVideosFragment(false);
	}

	/**
	 * Replays only the first pending result in the order first load, load more, location upload,
	 * and clears that one flag; the others stay set. A load-more flag with no stored list is
	 * simply cleared.
	 */
	private void resumeAfterCalledOnSaveInstanceState() {
		if (isRequestDataCompleted) {
			if (feedUserLoaded != null) {
				afterRequestData(feedUserLoaded);
				feedUserLoaded = null;
			} else {
				afterRequestDataFailed();
			}
			isRequestDataCompleted = false;
		} else if (isLoadMoreSuccess) {
			if (moreFeedUserLoaded != null) {
				afterLoadMoreData(moreFeedUserLoaded);
				moreFeedUserLoaded = null;
			}
			isLoadMoreSuccess = false;
		} else if (isUpdateNewLocationSuccess) {
			afterUpdateNewLocation();
			isUpdateNewLocationSuccess = false;
		}
	}

	/**
	 * Delegates only while the feed fragment is attached.
	 */
	public void pauseCurrentVideo() {
		if (homeFragment != null && homeFragment.isAdded()) {
			homeFragment.pauseCurrentVideo();
		}
	}

	/**
	 * True only when the fragment tagged InviteFriendsDialogFragment, the tag used by menu case 1,
	 * exists, is a DialogFragment and is visible.
	 */
	public boolean isOpeningInviteScreen() {
		if (getSupportFragmentManager().findFragmentByTag("InviteFriendsDialogFragment") != null
				&& getSupportFragmentManager().findFragmentByTag("InviteFriendsDialogFragment") instanceof DialogFragment) {
			DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("InviteFriendsDialogFragment");
			if (dialogFragment != null && dialogFragment.isVisible()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * No-op while a room is open, so the video stays paused beneath it.
	 */
	public void playCurrentVideo() {
		if (!isRoomOpen && homeFragment != null && homeFragment.isAdded()) {
			homeFragment.playCurrentVideo();
		}
	}

	public void openMatches() {
		Intent msg = new Intent(this, LikesActivity.class);
		startActivity(msg);
		overridePendingTransition(R.anim.slide_up, 0);
	}

	/**
	 * Closes any open room, restores the header, resets downloads and empties the shared list
	 * before refetching; because the list is empty, afterRequestData starts again from zero held
	 * items.
	 */
	public void openNew() {
		if (isRoomOpen) {
			removeChatRoomFragment();
		}
		showLogo(true);
		layoutTitle.setVisibility(View.GONE);
		JustSayHiApplication.getApplication().resetDownloadVideo();
		JustSayHiApplication.getApplication().getLstVideoData().clear();
		if (homeFragment != null) {
			homeFragment.updateUI();
		}
		User user = JustSayHiApplication.getApplication().getUser_2();
		if (user == null) {
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
		} else {
			requestData(user.getDevice_id(), user.getAuth_token());
		}
	}

	public void openFans() {
		User user = JustSayHiApplication.getApplication().getUser_2();
		if (user == null) {
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
		} else {
			// Opens the fans list only when the count is positive; otherwise a popup says the list
			// is empty and its button does nothing more.
			if (user.getFans_count() > 0) {
				Intent msg = new Intent(this, FanActivity.class);
				startActivity(msg);
				overridePendingTransition(R.anim.slide_up, 0);
			} else {
				JustSayHiUtil.showSimplePopupWithCustomView(this, getString(R.string.message_fans_list_empty), "", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
			}
		}
	}

	public void openFriends() {
		Intent msg = new Intent(this, FriendsActivity.class);
		startActivity(msg);
		overridePendingTransition(R.anim.slide_up, 0);
	}

	private void clearFeedData() {
		if (homeFragment != null && homeFragment.isAdded()) {
			homeFragment.clearData();
		}
	}

	/**
	 * Passes the given id as PROFILE_ID; both chat adapters call it with room user ids.
	 */
	private void openUserProfile(int userId) {
		Intent intent = new Intent(this, UserPublicProfileActivity.class);
		intent.putExtra("PROFILE_ID", userId);
		startActivity(intent);
	}

	private void openNoDataFragment() {
		// Removing the room first also sends its time-spent event, then the feed container gets a
		// new no-data fragment.
		removeChatRoomFragment();
		homeWithNoDataFragment = new HomeWithNoDataFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.container, homeWithNoDataFragment).commit();
	}

	@Override
	public void showLoading() {
		super.showLoading();
		// The dialog comes from the base class; it is made non-cancelable and the feed list
		// disabled until hideLoading enables it again.
		progressDialog.setCancelable(false);
		if (homeFragment != null && homeFragment.isAdded()) {
			homeFragment.enableFeedList(false);
		}
	}

	@Override
	public void hideLoading() {
		super.hideLoading();
		if (homeFragment != null && homeFragment.isAdded()) {
			homeFragment.enableFeedList(true);
		}
	}

	/**
	 * Runs after a successful recording. With discovery showing, it is removed with a toast and
	 * the feed reloaded; with the feed showing, the feed is reloaded; with neither attached
	 * nothing happens.
	 */
	private void checkDataToShowFetchingToastAfterUploadMedia() {
		if (homeDiscoveryFragment != null && homeDiscoveryFragment.isAdded()) {
			// force the getViewableUsers
			Toast.makeText(this, getString(R.string.message_waiting_for_load_video), Toast.LENGTH_LONG).show();
			showLoading();
			getSupportFragmentManager().beginTransaction().remove(homeDiscoveryFragment).commit();
			openNew();
		} else if (homeFragment != null && homeFragment.isAdded()) {
			openNew();
		}
	}

	private void removeChatRoomFragment() {
		// The duration is in seconds. Example: 90000 ms since entering gives 90.0.
		// startUsingChatRoom is 0 while no room has been opened, and then nothing is sent.
		if (startUsingChatRoom > 0) {
			float timeUsingChatRoom = (DateUtil.now().getTime() - startUsingChatRoom) / 1000f;
			EventsTrackingUtil.sendAmplitudeEvent(getString(R.string.amplitude_event_time_spent_chatroom),
					"duration", timeUsingChatRoom);
			startUsingChatRoom = 0;
		}
		// Cleared at once, so playCurrentVideo and back presses treat the room as closed even
		// while the removal animation runs.
		isRoomOpen = false;
		ChatRoomManagement.getInstance().getChatRoomFragment().hideKeyboard();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.grow_from_middle, R.anim.shrink_to_middle);
		ft.remove(ChatRoomManagement.getInstance().getChatRoomFragment()).commit();
		// The inbox button, disabled by enterChatRoom, becomes usable again one second after the
		// removal is committed.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				btnInbox.setEnabled(true);
			}
		}, 1000);
	}

	/**
	 * Without isNew and with a live fragment, refreshes it in place and downloads the list when it
	 * has items. Otherwise the old fragment and its child fragments are torn down and a new
	 * HomeFragment replaces the container. Synchronized on the activity.
	 */
	private synchronized void updateVideosFragment(boolean isNew) {
		if (homeFragment != null && !homeFragment.isRemoving() && homeFragment.isAdded() && !isNew) {
			homeFragment.updateUI();
			if (JustSayHiApplication.getApplication().getLstVideoData() != null
					&& JustSayHiApplication.getApplication().getLstVideoData().size() > 0) {
				JustSayHiApplication.getApplication().downloadListVideo();
			} else {
				User user = JustSayHiApplication.getApplication().getUser_2();
				if (user == null) {
					JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
					return;
				}
			}
		} else {
			// A held fragment is refreshed and its children destroyed before removal, so nothing
			// of the old feed stays attached.
			if (homeFragment != null) {
				homeFragment.updateUI();
				homeFragment.destroyAllFragments();
				getSupportFragmentManager().beginTransaction().remove(homeFragment).commit();
			}
			homeFragment = new HomeFragment();
			JustSayHiApplication.getApplication().downloadListVideo();
			getSupportFragmentManager().beginTransaction().replace(R.id.container, homeFragment).commit();
		}
		// Reached on both paths, so every caller's loading dialog closes here, except when a null
		// user sends the app to the splash screen.
		hideLoading();
	}

	/**
	 * Uses the field handler so the runnable posted by startJumpingMiddleMenu can be removed
	 * again.
	 */
	private void stopJumpingMiddleMenu() {
		handler.removeCallbacks(animationRunable);
	}

	private void startJumpingMiddleMenu(long delay) {
		handler.postDelayed(animationRunable, delay);
	}

	/**
	 * Each run plays one jump; the jump's end listener may post this runnable again.
	 */
	private Runnable animationRunable = new Runnable() {
		@Override
		public void run() {
			jumpMiddleMenu();
		}
	};

	public void enableBtnChatRoom(boolean isEnable) {
		btnInbox.setEnabled(isEnable);
	}

	/**
	 * Replaces chat_container, which is separate from the feed container, so the feed fragment
	 * stays underneath. The start time recorded here is what removeChatRoomFragment turns into the
	 * time spent.
	 */
	private void openChatRoom() {
		// Sent upsight event
		EventsTrackingUtil.sendUpsightEvent(getApplicationContext(), getString(R.string.event_enter_chatroom));
		isRoomOpen = true;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.grow_from_middle, R.anim.shrink_to_middle);
		ft.replace(R.id.chat_container, ChatRoomManagement.getInstance().getChatRoomFragment()).commit();
		increasePageView();
		startUsingChatRoom = DateUtil.now().getTime();
	}

	/**
	 * Must run after setContentView; every view field used later is assigned only here.
	 */
	private void findViews() {
		btnMenu = (ImageButton) findViewById(R.id.btnMenu);
		btnInbox = (ImageButton) findViewById(R.id.btnChatRoom);
		tvUncountMessage = (TextView) findViewById(R.id.tvUncountMessage);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		layoutTitle = findViewById(R.id.layoutTitle);
		logo = findViewById(R.id.logo);
		imgLogo = findViewById(R.id.imgLogo);
		imgMiddleMenu = findViewById(R.id.imgMiddleMenu);

		btnMenu.setOnClickListener(this);
		btnInbox.setOnClickListener(this);
		logo.setOnClickListener(this);
		layoutTitle.setOnClickListener(this);
		// The long press that opens the vendor dialog is wired only until the preference records a
		// submitted code.
		if (!PreferenceUtil.getBoolSharePreferenceForKey("com.mingle.justsayhi.PREFERENCE_VENDOR_SHOW")) {
			btnMenu.setOnLongClickListener(this);
		}

		layoutForceMiddleMenu = (RelativeLayout) findViewById(R.id.layoutForceMiddleMenu);
		layoutLogoInForceMiddleMenu = (LinearLayout) findViewById(R.id.layoutLogoInForceMiddleMenu);
		layoutForceMiddleMenu.setOnClickListener(this);
		layoutLogoInForceMiddleMenu.setOnClickListener(this);

		// Runs last because it attaches listeners to logo, layoutTitle and
		// layoutLogoInForceMiddleMenu found above.
		setOnTouchListeners();
	}

	/**
	 * Hides only the logo; the buttons stay as they are.
	 */
	public void hideLogo() {
		logo.setVisibility(View.GONE);
	}

	/**
	 * Does nothing while the room title is visible. With the middle menu, starts the jump loop
	 * after 1.5 s unless the user has opened that menu before; without it the icon is made
	 * INVISIBLE, keeping its space in the layout.
	 */
	public void showLogo(boolean isShowMiddleMenu) {
		if (layoutTitle.getVisibility() != View.VISIBLE) {
			logo.setVisibility(View.VISIBLE);
			if (isShowMiddleMenu) {
				imgMiddleMenu.setVisibility(View.VISIBLE);
				boolean jumpedMiddleMenu = PreferenceUtil.getBoolSharePreferenceForKey(this,
						"com.mingle.justsayhi.PREFERENCE_JUMPED_MIDDLE_MENU_ICON", false);
				if (!jumpedMiddleMenu) {
					// start jumping middle menu
					isStopedJumpMiddleMenu = false;
					startJumpingMiddleMenu(1500);
				}
			} else {
				imgMiddleMenu.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * In setup mode discovery replaces the feed in place and the buttons are hidden, leaving the
	 * logo without the middle menu. Otherwise DiscoveryActivity is started for a result, and
	 * RESULT_OK triggers openNew.
	 */
	private void openDiscovery(boolean isSetupAccount) {
		if (isSetupAccount) {
			removeChatRoomFragment();
			homeDiscoveryFragment = HomeDiscoveryFragment.initHomeDiscoveryFragment(isSetupAccount);
			getSupportFragmentManager().beginTransaction().replace(R.id.container, homeDiscoveryFragment).commit();
			hideNavigationBarWithoutLogo();
		} else {
			Intent intent = new Intent(this, DiscoveryActivity.class);
			startActivityForResult(intent, REQUEST_OPEN_DISCOVERY);
		}
	}

	/**
	 * Shown under the tag VendorFragment from a long press on the menu button.
	 */
	private void showVendorDialog() {
		VendorFragment dialogFragment = new VendorFragment();
		dialogFragment.show(getSupportFragmentManager(), "VendorFragment");
	}

	/**
	 * The notice text is the kick message followed by the remaining time in brackets and the word
	 * remain.
	 */
	private void showKickRoomMessage() {
		User user = JustSayHiApplication.getApplication().getUser_2();
		if (user == null) {
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
		} else {
			JustSayHiUtil.showSimplePopupWithCustomView(this,
					user.getKick_message() + "(" + user.kickTimeRemain() + " remain)",
					getString(R.string.dialog_title_notification), null);
		}
	}

	/**
	 * A missing kick_interval extra reads as 0.
	 */
	private void showKickRoomMessage(Intent data) {
		long kickInterval = data.getLongExtra("kick_interval", 0);
		String kickMessage = data.getStringExtra("kick_message");
		String kickedAt = data.getStringExtra("kicked_at");
		String remainTime = User.kickTimeRemain(kickInterval, kickMessage, kickedAt);
		JustSayHiUtil.showSimplePopupWithCustomView(this, kickMessage + "(" + remainTime + " remain)", "",
				null);
	}

	/**
	 * Used when the join response itself reports a kick.
	 */
	private void showKickRoomMessage(long kickInterval, String kickMessage, String kickedAt) {
		String remainTime = User.kickTimeRemain(kickInterval, kickMessage, kickedAt);
		JustSayHiUtil.showSimplePopupWithCustomView(this, kickMessage + "(" + remainTime + " remain)", "",
				null);
	}

	/**
	 * Sends the flag with its reason as a note; both callbacks are empty, so the outcome is not
	 * shown to the user.
	 */
	private void flagUserWithId(final int userId, final String reason) {
		User user = JustSayHiApplication.getApplication().getUser_2();
		if (user == null) {
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
		} else {
			Map<String, String> params = ApiUtils.defaultParams();
			params.put("flagged_user_id", String.valueOf(userId));
			params.put("note", reason);
			ReTroFitConnector.justSayHiApi.flagUser(user.getId(), params, new retrofit.Callback<Void>() {
				@Override
				public void success(Void dummy, Response response) {
				}

				@Override
				public void failure(RetrofitError retrofitError) {
				}
			});
		}
	}

	/**
	 * Passes the current user's room user id along with the room and the account to mute.
	 */
	private void muteUserWithId(final int roomId, final int mingleAccountId) {
		User user = JustSayHiApplication.getApplication().getUser_2();
		if (user == null) {
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
		} else {
			ChatRoomManagement.getInstance().muteUser(roomId, mingleAccountId, user.getRoom_user_id());
		}
	}

	/**
	 * Updates the chat account, then uploads the user's coordinates with the location name and
	 * country code from preferences. On success the result goes to afterUpdateNewLocation, or is
	 * parked while state is saved; failure hides loading and offers retry or the no-data fragment.
	 */
	private void updateNewLocation() {
		ChatRoomManagement.getInstance().updateUserAccount();
		User user = JustSayHiApplication.getApplication().getUser_2();
		if (user == null) {
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
		} else {
			LocationRequest locationRequest = new LocationRequest();
			locationRequest.setAuth_token(user.getAuth_token());
			locationRequest.setDevice_id(user.getDevice_id());
			locationRequest.setLongitude(user.getLongitude());
			locationRequest.setLatitude(user.getLatitude());
			String country_name = PreferenceUtil.getStringSharePreferenceForKey("com.mingle.justsayhi.country_name");
			String location_name = PreferenceUtil.getStringSharePreferenceForKey("com.mingle.justsayhi.location_name");
			String country_code = PreferenceUtil.getStringSharePreferenceForKey("com.mingle.justsayhi.country_code");
			// Falls back to the country name when the location name is null or empty.
			if (location_name == null || TextUtils.isEmpty(location_name)) {
				locationRequest.setLocation(country_name);
			} else {
				locationRequest.setLocation(location_name);
			}
			locationRequest.setCountry_code(country_code);
			ReTroFitConnector.justSayHiApi.updateLocation(ApiUtils.defaultParams(), user.getId(), locationRequest,
					new retrofit.Callback<Void>() {
				@Override
				public void success(Void aVoid, Response response) {
					if (HomeActivity.this == null || HomeActivity.this.isFinishing())
						return;
					if (calledOnSaveInstanceState) {
						isUpdateNewLocationSuccess = true;
					} else {
						afterUpdateNewLocation();
					}
				}

				@Override
				public void failure(RetrofitError error) {
					if (HomeActivity.this.isFinishing())
						return;
					hideLoading();
					// A failure while state is saved is recorded as a failed feed load, so
					// onResume shows the no-data fragment.
					if (calledOnSaveInstanceState) {
						isRequestDataCompleted = true;
					} else {
						JustSayHiUtil.showMessageErrorWithRetry(HomeActivity.this, error, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								afterRequestDataFailed();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Retry shows loading again because the failure path hid it.
								showLoading();
								updateNewLocation();
							}
						});
					}
				}
			});
		}
	}

	private void afterUpdateNewLocation() {
		User user = JustSayHiApplication.getApplication().getUser_2();
		if (user == null) {
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
		} else {
			// A force-kept discovery fragment is left alone and no feed is requested.
			if (homeDiscoveryFragment != null && homeDiscoveryFragment.isAdded() && homeDiscoveryFragment.isForceKeep()) {
				// Discovery fragment is added and is in force keep mode
			} else {
				// An incomplete profile opens discovery in setup mode; a complete one reloads the
				// feed through openNew, which shows its own loading dialog.
				if (TextUtils.isEmpty(user.getName()) || user.getYear_of_birth() <= 0 || TextUtils.isEmpty(user.getGender())
						|| TextUtils.isEmpty(user.getLooking_for())) {
					openDiscovery(true);
					hideLoading();
				} else {
					openNew();
				}
			}
		}

	}

	/**
	 * Prompts only while location is off. The settings choice opens a dialog with
	 * REQUEST_OPEN_GPS, and onActivityResult fetches the location if it was turned on; cancel does
	 * nothing.
	 */
	private void recommendEnableGPS() {
		if (!LocationUtil.isLocationEnabled(this)) {
			JustSayHiUtil.showSimpleConfirmPopupWithCustomView(this, getString(R.string.dialog_title_location_manager),
					getString(R.string.message_recommend_enable_gps), getString(R.string.button_settings),
					getString(R.string.dialog_button_cancel), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LocationUtil.openRequestLocationDialog(HomeActivity.this, REQUEST_OPEN_GPS);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
		}
	}

	/**
	 * Plays one 1-second jump on the middle-menu icon. When it ends, any pending run is removed
	 * and, unless stopped, another is posted 1.5 s later, giving a pause-then-jump loop; a
	 * cancelled animation does not reschedule.
	 */
	private void jumpMiddleMenu() {
		YoYo.with(new JumpAnimator()).duration(1000).interpolate(new AccelerateDecelerateInterpolator())
				.withListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {
					}

					@Override
					public void onAnimationEnd(Animator animator) {
						stopJumpingMiddleMenu();
						if (!isStopedJumpMiddleMenu) {
							startJumpingMiddleMenu(1500);
						}
					}

					@Override
					public void onAnimationCancel(Animator animator) {

					}

					@Override
					public void onAnimationRepeat(Animator animator) {

					}
				}).playOn(imgMiddleMenu);
	}

	public ResideMenu getResideMenu() {
		return resideMenu;
	}

	public void setResideMenu(ResideMenu resideMenu) {
		this.resideMenu = resideMenu;
	}

	/**
	 * Loads the full title array, then drops the network entry and the membership entry when they
	 * do not apply.
	 */
	private void initMenuItems() {
		menuTitles = getResources().getStringArray(R.array.menu_title);
		checkToRemoveOurNetwork();
		checkToRemoveMembership();
	}

	private void initMenu() {
		initMenuItems();
		// The menu is attached to this activity and its change-media button, profile image and
		// username all route clicks to onClick.
		resideMenu = new ResideMenu(this);
		resideMenu.setBackground(R.drawable.menu_bg);
		resideMenu.attachToActivity(this);
		refreshSideMenu();
		resideMenu.getButtonChangeVideo().setOnClickListener(this);
		resideMenu.getProfileImageView().setOnClickListener(this);
		resideMenu.getTextViewUsername().setOnClickListener(this);
		resideMenu.setSwipeDirectionDisable(1);
		resideMenu.setSwipeDirectionDisable(0);
		resideMenu.setBackgroundColor(Color.BLACK);
		for (int i = 0; i < menuTitles.length; i++) {
			resideMenu.addMenuItem(createMenuItemAtIndex(i, menuIcons[i], menuTitles[i]), 0);
		}
	}

	/**
	 * The tag stores the item's position in the current menuTitles, which onClick switches on.
	 */
	private ResideMenuItem createMenuItemAtIndex(int index, int icon, String title) {
		ResideMenuItem item = new ResideMenuItem(this, icon, title);
		item.setTag(index);
		item.setOnClickListener(this);
		return item;
	}

	/**
	 * Rebuilds the settings side from fresh titles and refreshes the profile image, name, location
	 * and change-media button text from the current user.
	 */
	private void refreshSideMenu() {
		User user = JustSayHiApplication.getApplication().getUser_2();
		if (user == null) {
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
		} else if (resideMenu != null && user != null) {
			// Refresh items
			initMenuItems();
			// The count is read once because each removal at index 0 shifts the next item into
			// that position.
			final int length = resideMenu.getMenuItems(0).size();
			for (int i = 0; i < length; i++) {
				resideMenu.removeMenuItem(0, 0);
			}
			for (int i = 0; i < menuTitles.length; i++) {
				resideMenu.addMenuItem(createMenuItemAtIndex(i, menuIcons[i], menuTitles[i]), 0);
			}

			resideMenu.getProfileImageView().setUserName(user.getName());
			resideMenu.getProfileImageView().setOval(true);
			ImageUtils.showUserProfile(user, resideMenu.getProfileImageView());
			resideMenu.getTextViewUsername().setText(user.getName());
			String location = PreferenceUtil.getStringSharePreferenceForKey("com.mingle.justsayhi.location_name");
			// The location icon is shown only when a non-empty location name is stored.
			if (location != null && !location.isEmpty()) {
				resideMenu.getImgLocation().setVisibility(View.VISIBLE);
			} else {
				resideMenu.getImgLocation().setVisibility(View.GONE);
			}

			resideMenu.getTextViewLocation().setText(location);

			// A user without media sees the upload label; one with media sees the show-my-media
			// label.
			if (!JustSayHiApplication.getApplication().getUser_2().hasMedia()) {
				resideMenu.getButtonChangeVideo().setText(R.string.home_menu_button_upload_media);
			} else {
				resideMenu.getButtonChangeVideo().setText(R.string.home_menu_button_show_my_media);
			}
		}
	}

	/**
	 * Handles only the menu button and returns false for other views. A second long press after a
	 * code was submitted shows an error instead of the dialog.
	 */
	@Override
	public boolean onLongClick(View v) {
		boolean isHandle = true;
		if (v == btnMenu) {
			boolean isVendorSubmitted = PreferenceUtil.getBoolSharePreferenceForKey("com.mingle.justsayhi.PREFERENCE_VENDOR_SHOW");
			if (isVendorSubmitted) {
				JustSayHiUtil.showSimplePopupWithCustomView(this, getString(R.string.vendor_dialog_message_already_submit_vendor_code),
						getString(R.string.dialog_title_error), null);
			} else {
				showVendorDialog();
			}
		} else {
			isHandle = false;
		}
		return isHandle;
	}

	/**
	 * Toggles the chat room. The help dialog appears only once, since the preference is saved
	 * right after showing it. With a room open it closes and the video resumes; a kicked user sees
	 * the notice; otherwise the video pauses and the room opens.
	 */
	private void enterChatRoom() {
		boolean isShowedChatRoomBtnHelpText = PreferenceUtil
				.getBoolSharePreferenceForKey("com.mingle.justsayhi.PREFERENCE_IS_SHOW_CHATROOM_HELP");
		if (!isShowedChatRoomBtnHelpText) {
			ChatRoomBtnHelpDialogFragment dialog = new ChatRoomBtnHelpDialogFragment();
			dialog.show(getSupportFragmentManager(), "ChatRoomBtnHelpDialogFragment");
			PreferenceUtil.saveToPreference(getApplicationContext(), "com.mingle.justsayhi.PREFERENCE_IS_SHOW_CHATROOM_HELP", true);
		}
		// The button is disabled on every path; removeChatRoomFragment enables it again after a
		// delay.
		enableBtnChatRoom(false);
		User user = JustSayHiApplication.getApplication().getUser_2();
		if (user == null) {
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
		} else {
			if (isRoomOpen) {
				removeChatRoomFragment();
				playCurrentVideo();
			} else if (user.isKickedOutRoom()) {
				showKickRoomMessage();
			} else {
				pauseCurrentVideo();
				openChatRoom();
			}
		}

	}

	/**
	 * Hides both buttons and the logo.
	 */
	public void hideNavigationBar() {
		btnMenu.setVisibility(View.GONE);
		btnInbox.setVisibility(View.GONE);
		hideLogo();
	}

	/**
	 * Keeps the logo but hides the middle-menu icon, as used by setup-mode discovery.
	 */
	public void hideNavigationBarWithoutLogo() {
		btnMenu.setVisibility(View.GONE);
		btnInbox.setVisibility(View.GONE);
		showLogo(false);
	}

	public void showNavigationBar() {
		btnMenu.setVisibility(View.VISIBLE);
		btnInbox.setVisibility(View.VISIBLE);
		showLogo(true);
	}

	/**
	 * Dispatches clicks from the header buttons and the menu. Side 0 holds the settings items and
	 * side 1 the inbox, and opening either pauses the video.
	 */
	@Override
	public void onClick(View view) {
		if (view == btnMenu) {
			if (resideMenu.isOpened()) {
				resideMenu.closeMenu();
			} else {
				EventsTrackingUtil.sendUpsightEvent(getApplicationContext(), getString(R.string.event_show_left_menu));
				// The menu is rebuilt before opening so titles and profile reflect the latest
				// user.
				refreshSideMenu();
				resideMenu.openMenu(0);
				pauseCurrentVideo();
			}
		} else if (view == btnInbox) {
			User user = JustSayHiApplication.getApplication().getUser_2();
			if (user == null) {
				JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
			} else if (JustSayHiApplication.getApplication().getUser_2().getChannel_setting().isInbox_confirm_account_required()
					&& !JustSayHiApplication.getApplication().getUser_2().isConfirmed()) {
				openConfirmAccount();
			} else if (resideMenu.isOpened()) {
				resideMenu.closeMenu();
			} else {
				EventsTrackingUtil.sendUpsightEvent(getApplicationContext(), getString(R.string.event_show_inbox));
				Tracker.trackView(getString(R.string.chartbeats_inbox_id), getString(R.string.chartbeats_inbox));
				resideMenu.openMenu(1);
				pauseCurrentVideo();
			}
		} else if (view == resideMenu.getButtonChangeVideo() || view == resideMenu.getTextViewUsername()
				|| view == resideMenu.getProfileImageView()) {
			resideMenu.closeMenu();
			User user = JustSayHiApplication.getApplication().getUser_2();
			if (user == null) {
				JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
			} else {
				// A user who never had media, counting deleted items, is sent to record some
				// unless an upload is running; anyone else opens their own media list.
				if (!JustSayHiApplication.getApplication().getUser_2().hasMediaIncludeDeleted()) {
					if (JustSayHiApplication.getApplication().isUploading()) {
						JustSayHiUtil.showSimplePopupWithCustomView(this, getString(R.string.message_while_uploading), "",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								});
					} else {
						openRecordMedia();
					}
				} else {
					Intent intent = new Intent(this, MyVideoActivity.class);
					startActivity(intent);
				}
			}
		} else if (view instanceof ResideMenuItem) {
			// The menu closes 500 ms after the tap, after the chosen action has started.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					resideMenu.closeMenu();
				}
			}, 500L);
			switch ((Integer) view.getTag()) {
				case 0:
					openDiscovery(false);
					btnInbox.setVisibility(View.VISIBLE);
					btnMenu.setVisibility(View.VISIBLE);
					break;
				case 1:
					InviteFriendsDialogFragment inviteFriendsDialogFragment = new InviteFriendsDialogFragment();
					inviteFriendsDialogFragment.show(getSupportFragmentManager(), "InviteFriendsDialogFragment");

					break;
				case 2:
					EventsTrackingUtil.sendAmplitudeEvent(getString(R.string.amplitude_event_feedback_clicked));
					ApptentiveUtils.showMessageCenter(this, false);
					break;
				case 3:
					openWizard();
					break;
				// After trimming, position 4 may hold either the membership or the network entry,
				// so the title text decides which dialog opens.
				case 4: {
					pauseCurrentVideo();
					if (getString(R.string.membership_title).equalsIgnoreCase(menuTitles[4])) {
						MembershipDialogFragment membershipDialogFragment = new MembershipDialogFragment();
						membershipDialogFragment.show(getSupportFragmentManager(), "MembershipDialogFragment");
					} else {
						OurNetworkDialogFragment ourNetworkDialogFragment = new OurNetworkDialogFragment();
						ourNetworkDialogFragment.show(getSupportFragmentManager(), "OurNetworkDialogFragment");
					}
					break;
				}
				case 5: {
					pauseCurrentVideo();
					OurNetworkDialogFragment ourNetworkDialogFragment = new OurNetworkDialogFragment();
					ourNetworkDialogFragment.show(getSupportFragmentManager(), "OurNetworkDialogFragment");
					break;
				}
			}
		}
	}

	/**
	 * A tap or a downward swipe on the logo, the title bar or the forced overlay's logo opens the
	 * middle menu.
	 */
	private void setOnTouchListeners() {
		logo.setOnTouchListener(new OnSwipeTouchListener(getApplicationContext()) {
			@Override
			public void onClick(View view) {
				openMiddleMenuDialogFragment(view);
			}

			@Override
			public void onSwipeBottom(View view) {
				openMiddleMenuDialogFragment(view);
			}
		});

		layoutTitle.setOnTouchListener(new OnSwipeTouchListener(getApplicationContext()) {
			@Override
			public void onClick(View view) {
				openMiddleMenuDialogFragment(view);
			}

			@Override
			public void onSwipeBottom(View view) {
				openMiddleMenuDialogFragment(view);
			}
		});

		layoutLogoInForceMiddleMenu.setOnTouchListener(new OnSwipeTouchListener(getApplicationContext()) {

			@Override
			public void onClick(View view) {
				openMiddleMenuDialogFragment(view);
			}

			@Override
			public void onSwipeBottom(View view) {
				openMiddleMenuDialogFragment(view);
			}
		});
	}

	/**
	 * From the logo or title the menu opens only while its icon is visible. Opening it stops the
	 * jump loop and saves preferences so the loop and the forced overlay do not start again. From
	 * the overlay, the overlay is hidden first and the menu always opens.
	 */
	private void openMiddleMenuDialogFragment(View v) {
		if (v == logo || v == layoutTitle) {
			if (imgMiddleMenu.getVisibility() == View.VISIBLE) {
				// stop jumping middle menu
				isStopedJumpMiddleMenu = true;
				stopJumpingMiddleMenu();
				PreferenceUtil.saveToPreference(getApplicationContext(), "com.mingle.justsayhi.PREFERENCE_SHOWED_FORCED_OPEN_MIDDLE_MENU", true);
				PreferenceUtil.saveToPreference(this, "com.mingle.justsayhi.PREFERENCE_JUMPED_MIDDLE_MENU_ICON", true);
				pauseCurrentVideo();
				EventsTrackingUtil.sendUpsightEvent(getApplicationContext(), getString(R.string.event_show_middle_menu));
				EventsTrackingUtil.sendAmplitudeEvent(getString(R.string.amplitude_event_main_nav_logo_clicked));

				MiddleMenuDialogFragment middleMenuDialogFragment = new MiddleMenuDialogFragment();
				middleMenuDialogFragment.setCallBack(this);
				middleMenuDialogFragment.show(getSupportFragmentManager(), "MiddleMenuDialogFragment");
			}
		} else if (v == layoutLogoInForceMiddleMenu) {
			layoutForceMiddleMenu.setVisibility(View.GONE);
			// stop jumping middle menu
			isStopedJumpMiddleMenu = true;
			stopJumpingMiddleMenu();
			PreferenceUtil.saveToPreference(this, "com.mingle.justsayhi.PREFERENCE_JUMPED_MIDDLE_MENU_ICON", true);
			pauseCurrentVideo();
			EventsTrackingUtil.sendUpsightEvent(getApplicationContext(), getString(R.string.event_show_middle_menu));
			EventsTrackingUtil.sendAmplitudeEvent(getString(R.string.amplitude_event_main_nav_logo_clicked));
			MiddleMenuDialogFragment middleMenuDialogFragment = new MiddleMenuDialogFragment();
			middleMenuDialogFragment.setCallBack(this);
			middleMenuDialogFragment.show(getSupportFragmentManager(), "MiddleMenuDialogFragment");
		}
	}

	/**
	 * Shows the shared conditions fragment as a dialog; closeChatroomConditions removes the same
	 * instance.
	 */
	@Override
	public void chatRoomFragmentShowMissingInfoDialog() {
		ChatroomConditionsFragment chatroomConditionsFragment = ChatRoomManagement.getInstance().getChatroomConditionsFragment();
		chatroomConditionsFragment.show(getSupportFragmentManager(), "ChatroomConditionsFragment");
	}

	@Override
	public void chatRoomFragmentFlagUser(User user, String reason) {
		// Flags by the user's id with the reason given in the chat room.
		flagUserWithId(user.getId(), reason);
	}

	@Override
	public void openEnableLocation() {
		recommendEnableGPS();
	}

	/**
	 * Sends the user to SignUpActivity to confirm the account.
	 */
	@Override
	public void openConfirmAccount() {
		Intent intent = new Intent(this, SignUpActivity.class);
		startActivity(intent);
	}

	@Override
	public void openCapturePhoto() {
		openRecordMedia();
	}

	@Override
	public void openRecordVideo() {
		openRecordMedia();
	}

	/**
	 * Photo capture and video recording both start RecordVideoActivity for a result; RESULT_OK
	 * reloads the feed.
	 */
	@Override
	public void openRecordMedia() {
		Intent intent = new Intent(this, RecordVideoActivity.class);
		startActivityForResult(intent, REQUEST_OPEN_MEDIA);
	}

	/**
	 * Removes the shared conditions fragment with a fade.
	 */
	@Override
	public void closeChatroomConditions() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		ft.remove(ChatRoomManagement.getInstance().getChatroomConditionsFragment()).commit();
	}

	/**
	 * Back closes the menu first, then an open room, and leaves the activity only when neither is
	 * open.
	 */
	@Override
	public void onBackPressed() {
		if (resideMenu.isOpened()) {
			resideMenu.closeMenu();
		} else if (!isRoomOpen) {
			super.onBackPressed();
		} else {
			layoutTitle.setVisibility(View.GONE);
			showLogo(true);
			removeChatRoomFragment();
		}
	}

	/**
	 * Opens the help wizard with ARG_OPEN_HOME false.
	 */
	private void openWizard() {
		EventsTrackingUtil.sendAmplitudeEvent(getString(R.string.amplitude_event_help_clicked));
		Intent msg = new Intent(this, WizardHelpActivity.class);
		Bundle data = new Bundle();
		data.putBoolean(WizardHelpActivity.ARG_OPEN_HOME, false);
		msg.putExtras(data);
		startActivity(msg);
	}

	/**
	 * Matches checkDataToShowFetchingToastAfterUploadMedia for discovery, but when the feed is
	 * showing it only moves to the next page instead of reloading.
	 */
	@Override
	public void askUploadVideoPhotoSkip() {
		if (homeDiscoveryFragment != null && homeDiscoveryFragment.isAdded()) {
			// force the getViewableUsers
			Toast.makeText(this, getString(R.string.message_waiting_for_load_video), Toast.LENGTH_LONG).show();
			showLoading();
			getSupportFragmentManager().beginTransaction().remove(homeDiscoveryFragment).commit();
			openNew();
		} else if (homeFragment != null && homeFragment.isAdded()) {
			homeFragment.scrollToNextPage();
		}
	}

	@Override
	public void askUploadVideoPhotoShowCamera() {
		// Discovery is marked as capturing before the recorder opens; the recorder opens in every
		// case.
		if (homeDiscoveryFragment != null && homeDiscoveryFragment.isAdded()) {
			homeDiscoveryFragment.setCapturing(true);
		} else if (homeFragment != null && homeFragment.isAdded()) {
			homeFragment.scrollToNextPage();
		}
		openRecordMedia();
	}

	@Override
	public void chatAdapterMutedRoomUserId(final int roomId, int roomUserId) {
		Map<String, Object> map = new HashMap<>();
		// The request body carries a one-item list with the room user id.
		map.put("room_user_ids", Arrays.asList(roomUserId));
		ReTroFitConnector.justSayHiApi.getRoomUserProfile(map, new retrofit.Callback<ArrayList<MingleBasicUser>>() {
			@Override
			public void success(ArrayList<MingleBasicUser> mingleBasicUsers, Response response) {
				// Only the first returned profile is used. An empty list mutes nobody.
				if (mingleBasicUsers == null || mingleBasicUsers.isEmpty())
					return;
				muteUserWithId(roomId, mingleBasicUsers.get(0).getRoom_user_id());
			}

			@Override
			public void failure(RetrofitError error) {
			}
		});
	}

	@Override
	public void chatAdapterOpenUserProfile(int roomUserId) {
		openUserProfile(roomUserId);
	}

	@Override
	public void chatRoomMutedUsersAdapterUnMuteUserId(int roomUserId) {
		// Refreshes the muted-users list in the shared chat room fragment.
		ChatRoomManagement.getInstance().getChatRoomFragment().notifyMutedUsersDataSetChanged();
	}

	@Override
	public void chatRoomMutedUsersAdapterOpenUserProfile(int roomUserId) {
		openUserProfile(roomUserId);
	}

	/**
	 * A room already open is closed first and the join is delayed 500 ms; otherwise the title
	 * shows the room name and the join starts at once, with this activity passed as its UI
	 * callback. Both paths then send the same chatroom event to two trackers.
	 */
	@Override
	public void chooseChatWithRoomId(final String roomName, final int roomId) {
		if (isRoomOpen) {
			removeChatRoomFragment();
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hideLogo();
					layoutTitle.setVisibility(View.VISIBLE);
					tvTitle.setText(roomName);
					ChatRoomManagement.getInstance().joinChatRoomNew(roomId, HomeActivity.this);
				}
			}, 500);
		} else {
			hideLogo();
			layoutTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(roomName);
			ChatRoomManagement.getInstance().joinChatRoomNew(roomId, HomeActivity.this);
		}

		// Days on app is computed from the current user's creation date.
		AmplitudeUserProperties amplitudeUserProperties = new AmplitudeUserProperties()
				.addUserProperty("Days_on_app",
						DateTimeUtils.getDayOnApp(JustSayHiApplication.getApplication().getUser_2().getCreated_at()))
				.addUserProperty("chatroom_name", roomName);
		EventsTrackingUtil.sendAmplitudeEvent(getString(R.string.amplitude_event_chatroom), amplitudeUserProperties);
		FlurryUserProperties flurryUserProperties = new FlurryUserProperties()
				.addUserProperty("Days_on_app",
						DateTimeUtils.getDayOnApp(JustSayHiApplication.getApplication().getUser_2().getCreated_at()))
				.addUserProperty("chatroom_name", roomName);
		EventsTrackingUtil.sendFlurryEvent(getString(R.string.amplitude_event_chatroom), flurryUserProperties);
	}

	/**
	 * The join response's own kick data decides between the notice and entering the room.
	 */
	@Override
	public void callJoinRoomSuccess(long kickInterval, String kickMessage, String kickedAt) {
		if (User.isKickedOutRoom(kickInterval, kickMessage, kickedAt)) {
			showKickRoomMessage(kickInterval, kickMessage, kickedAt);
		} else {
			enterChatRoom();
		}
	}

	@Override
	public void callJoinRoomFail() {

	}

	/**
	 * Delegates to chooseChatWithRoomId.
	 */
	@Override
	public void chooseChatRoom(final String roomName, final int roomId) {
		chooseChatWithRoomId(roomName, roomId);
	}

	/**
	 * Reports a purchase to the server. On success it broadcasts NOTIFY_SHOULD_UPDATE_USER_INFO so
	 * listeners can reload the user; failure is only logged. A null user resets to the splash
	 * screen and nothing is sent.
	 */
	public void updateInAppBillingForServer(String package_name, String product_id, String product_token, String transaction_id) {
		Map<String, String> options = ApiUtils.defaultParams();
		options.put("package_name", package_name);
		options.put("product_id", product_id);
		options.put("product_token", product_token);
		options.put("transaction_id", transaction_id);
		User user = JustSayHiApplication.getApplication().getUser_2();
		if (user == null) {
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
		} else {
			ReTroFitConnector.justSayHiApi.updateUnlockFanByBuyingProduct(user.getId(), options, new retrofit.Callback<Void>() {
				@Override
				public void success(Void aVoid, Response response) {
					Log.d("InAppBillingForServer", "Updated successfully");
					LocalBroadcastManager.getInstance(JustSayHiApplication.getApplication().getApplicationContext()).sendBroadcast(
							new Intent("NOTIFY_SHOULD_UPDATE_USER_INFO"));
				}

				@Override
				public void failure(RetrofitError error) {
					Log.e("InAppBillingForServer", "Updated fail");
				}
			});
		}
	}

	/**
	 * Shows the forced middle-menu overlay and records that it has been shown.
	 */
	public void showForceClickMiddleMenu() {
		PreferenceUtil.saveToPreference(getApplicationContext(), "com.mingle.justsayhi.PREFERENCE_SHOWED_FORCED_OPEN_MIDDLE_MENU", true);
		layoutForceMiddleMenu.setVisibility(View.VISIBLE);
	}

	/**
	 * Stores each reported bandwidth class and logs it on the UI thread; it receives reports only
	 * while registered between onResume and onPause.
	 */
	private class ConnectionChangedListener implements ConnectionClassManager.ConnectionClassStateChangeListener {

		@Override
		public void onBandwidthStateChange(ConnectionQuality bandwidthState) {
			mConnectionClass = bandwidthState;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Log.w("Network Connection", mConnectionClass.toString());
					if (mConnectionClass == ConnectionQuality.POOR) {
					}
				}
			});
		}
	}
}
