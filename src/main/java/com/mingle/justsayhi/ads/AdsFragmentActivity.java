/*
 * Serves as a base activity that handles banner and interstitial ads and shares one loading
 * dialog. Subclasses call increasePageView on each navigation. The page count and the time of the
 * last interstitial persist in preferences. When the whole hours since the last interstitial (or
 * since sign-up) exceed the configured interval, the count reaches its threshold and interstitials
 * are enabled, it shows the dialog and requests an interstitial. That interstitial is shown as
 * soon as it loads, which resets both stored values. Separately, checkToShowAds loads a banner
 * that stays hidden until loaded and is hidden while the soft keyboard appears open.
 */
package com.mingle.justsayhi.ads;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mingle.global.utils.PreferenceUtil;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.utils.DateTimeUtils;
import com.mingle.justsayhi.utils.JustSayHiUtil;

public class AdsFragmentActivity extends FragmentActivity {
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Constants
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static final String PREF_KEY_NUM_OF_PAGE_TO_SHOW_INTERSTITIAL_ADS = "com.mingle.justsayhi.ads.PREFERENCE_NUM_PAGE_VIEW_FROM_LAST_SHOWED_ADS";
	/**
	 * Holds the wall-clock millis of the last interstitial shown, seeded with the sign-up time. A
	 * stored 0 means it was never set.
	 */
	public static final String PREF_KEY_TIME_SHOWED_INTERSTITIAL_ADS = "com.mingle.justsayhi.ads.PREF_KEY_TIME_SHOWED_INTERSTITIAL_ADS";
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// View
	// References
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	AdView mAdView;

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Variables
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	boolean isAdLoaded = false;
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Utils
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	protected ProgressDialog progressDialog;

	/**
	 * Creates the non-cancelable dialog lazily and reuses it afterwards. Nothing is shown while
	 * the activity is finishing.
	 */
	public void showLoading() {
		if (!isFinishing()) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this,
						R.style.StyledDialog);
				progressDialog.setCancelable(false);
			}
			progressDialog.show();
		}
	}

	/**
	 * Only hides the dialog, so the same instance can be shown again. onDestroy dismisses it.
	 */
	public void hideLoading() {
		if (!isFinishing()) {
			if (progressDialog != null) {
				progressDialog.hide();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog's window does not outlive the activity.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Created in onCreate, so increasePageView must not run before onCreate. Every load and show
	 * goes through this one instance.
	 */
	protected InterstitialAd mInterstitialAd;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd
				.setAdUnitId(getString(R.string.interstitial_ads_unit_id));

		// Show the ad once loaded and hide the loading dialog when it opens or fails
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Shows the interstitial the moment a requested one arrives. Requests come only
				// from checkToshowInterstitialAds.
				showInterstitialAds();
			};

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				hideLoading();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// A failed load also clears the dialog that was opened before the request.
				hideLoading();
			}
		});
	};

	/**
	 * Private method to handle displaying the actual ad. The Activity shows the
	 * ad immediately. The Preferences are reset.
	 */
	private void showInterstitialAds() {
		Time now = new Time();
		now.setToNow();
		long timeNow = now.toMillis(false);
		// Show the Ad
		mInterstitialAd.show();

		// Reset Preference
		PreferenceUtil.saveToPreference(this,
				PREF_KEY_NUM_OF_PAGE_TO_SHOW_INTERSTITIAL_ADS, 0);
		// Resetting both keys restarts both conditions: the page count from 0 and the hour
		// interval from now.
		PreferenceUtil.saveToPreference(this,
				PREF_KEY_TIME_SHOWED_INTERSTITIAL_ADS, timeNow);
	};

	/**
	 * Private method to request for interstitial
	 */
	private void requestNewInterstitial() {
		// Request Ads
		AdRequest adRequest = new AdRequest.Builder().build();
		// The result arrives through the listener set in onCreate.
		mInterstitialAd.loadAd(adRequest);
	}

	private void checkToshowInterstitialAds(int numPageView) {
		// 3,600,000 ms per hour.
		long millisInHour = 60 * 60 * 1000;
		Time now = new Time();
		now.setToNow();
		long timeNow = now.toMillis(false);
		// Get time for last show interstitial Ads
		long lastTimeInMillisShow = PreferenceUtil
				.getLongSharePreferenceForKey(this,
						PREF_KEY_TIME_SHOWED_INTERSTITIAL_ADS, 0);

		User user = JustSayHiApplication.getApplication().getUser_2();
		if (user == null) {
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
		} else {
			// Without a sign-up date there is no start point for the interval, so no interstitial
			// is considered.
			if (user.getCreated_at() == null || user.getCreated_at().isEmpty()) {
				return;
			}

			long signedUpTime = DateTimeUtils.getDate(user.getCreated_at());
			// No ad shown yet: count from the sign-up time
			if (lastTimeInMillisShow == 0) {
				// Persisting the seed keeps later checks measuring from sign-up rather than
				// re-seeding each time.
				lastTimeInMillisShow = signedUpTime;
				PreferenceUtil.saveToPreference(this,
						PREF_KEY_TIME_SHOWED_INTERSTITIAL_ADS, signedUpTime);
			}
			// Check whether to show the Ad
			int diffTimeHours = (int) ((timeNow - lastTimeInMillisShow) / (millisInHour));

			// Integer division truncates the gap to whole hours, and the comparison is strict.
			// With an interval of 2, a gap of 2h59m gives 2 and fails, while a gap of 3h gives 3
			// and passes.
			if (diffTimeHours > user.getChannel_setting()
					.getAdmob_interval_hours_of_displays()
					&& numPageView >= user.getChannel_setting()
							.getAdmob_page_views_before_display()
					&& user.getChannel_setting().isAdmob_enabled()) {
				// Request Ads
				showLoading();
				// The dialog stays up until the interstitial opens or fails to load.
				requestNewInterstitial();
			}
		}
	};

	/**
	 * Use the method to track navigation between fragments
	 */
	public synchronized void increasePageView() {
		// Being synchronized on the activity stops two calls from reading the same stored count
		// and losing an increment.
		int numOfPage = PreferenceUtil.getIntSharePreferenceForKey(this,
				PREF_KEY_NUM_OF_PAGE_TO_SHOW_INTERSTITIAL_ADS, 0);
		numOfPage++;

		// save to preference
		PreferenceUtil.saveToPreference(this,
				PREF_KEY_NUM_OF_PAGE_TO_SHOW_INTERSTITIAL_ADS, numOfPage);

		// The count is not reset here, only in showInterstitialAds, so it keeps growing across
		// navigations until an interstitial is actually shown.
		checkToshowInterstitialAds(numOfPage);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ADMOB
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	protected void checkToShowAds() {
		User user = JustSayHiApplication.getApplication().getUser_2();
		if (user == null) {
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
		} else {
			if (JustSayHiApplication.getApplication().getUser_2() == null
					|| !JustSayHiApplication.getApplication().getUser_2()
							.getChannel_setting().isAdmob_banner_enabled()) {
				// Banner ads are disabled for this user
				return;
			}

			// The banner stays GONE until an ad has loaded, so no empty space is reserved.
			mAdView = (AdView) findViewById(R.id.adView);
			if (mAdView != null) {
				// Hide view
				mAdView.setVisibility(View.GONE);

				// Attach listener to keyboard to hide the banner while it is shown
				attachKeyboardListeners();

				// Request for Ads
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.setPivotX(0);
				// Add a listener
				mAdView.setAdListener(new AdListener() {

					@Override
					public void onAdLoaded() {
						super.onAdLoaded();

						// This flag is set before the keyboard check so that onHideKeyboard can
						// reveal a banner that loaded while the keyboard was open.
						isAdLoaded = true;

						// Show whenever isShowing Keyboard is false
						if (mAdView.getVisibility() == View.GONE
								&& isShowingKeyboard == false) {
							// Only this first reveal animates. onHideKeyboard later restores
							// visibility without animation.
							mAdView.setVisibility(View.VISIBLE);

							int mHeightPixel = AdSize.SMART_BANNER
									.getHeightInPixels(AdsFragmentActivity.this);
							final ValueAnimator valueAnimator = ValueAnimator
									.ofInt(0, mHeightPixel);
							valueAnimator
									.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
										public void onAnimationUpdate(
												ValueAnimator animation) {
											ViewGroup.LayoutParams params = mAdView
													.getLayoutParams();
											int value = (Integer) valueAnimator
													.getAnimatedValue();
											params.height = value;
											mAdView.setLayoutParams(params);
										}
									});
							valueAnimator.setDuration(100L);
							valueAnimator.start();
						}
					}
				});

				// Load ads
				mAdView.loadAd(adRequest);
			}
		}
	};

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ADMOB FIXER
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private boolean keyboardListenersAttached = false;
	/**
	 * Updated by the layout listener and read by the banner's load callback.
	 */
	boolean isShowingKeyboard = false;
	private ViewGroup rootLayout;

	private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		public void onGlobalLayout() {
			// The soft keyboard shrinks the content frame relative to the root view. A height
			// difference no larger than the content view's top offset counts as no keyboard. For
			// example, with root 1920, frame 1800 and content top 75, the difference is 120, which
			// exceeds 75, so the keyboard counts as shown.
			int heightDiff = rootLayout.getRootView().getHeight()
					- rootLayout.getHeight();
			int contentViewTop = getWindow().findViewById(
					android.R.id.content).getTop();

			if (heightDiff <= contentViewTop) {
				onHideKeyboard();
			} else {
				onShowKeyboard();
			}
		}
	};

	protected void attachKeyboardListeners() {
		// Guards against adding a second listener when checkToShowAds runs again on a later call.
		if (keyboardListenersAttached) {
			return;
		}

		// Without content_frame no listener is added and the flag stays false, so a later call
		// tries again.
		rootLayout = (ViewGroup) findViewById(R.id.content_frame);
		if (rootLayout != null) {
			rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
					keyboardLayoutListener);

			keyboardListenersAttached = true;

		}
	}

	protected void onShowKeyboard() {
		// Hides the banner whether or not an ad has loaded yet.
		mAdView.setVisibility(View.GONE);
		isShowingKeyboard = true;
	}

	protected void onHideKeyboard() {
		// Reveals the banner only once an ad has loaded; otherwise an empty banner would appear.
		if (isAdLoaded) {
			mAdView.setVisibility(View.VISIBLE);
		}
		isShowingKeyboard = false;
	};
}
