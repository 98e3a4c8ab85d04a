/*
 * Loads a banner ad into the fragment's adView each time the fragment resumes, but only when there
 * is a current user whose channel settings enable banners. With no user, the app is sent back to
 * the splash screen instead. Once an ad loads, the banner grows from zero to smart-banner height
 * over 100 ms. Every step that touches the view first checks that the fragment is still attached.
 */
package com.mingle.justsayhi.ads;

import android.animation.ValueAnimator;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.google.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.utils.JustSayHiUtil;

public class AdsFragment extends Fragment {

	AdView mAdView;
	boolean isAdLoaded = false;

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so a fresh ad request and listener are set up each time the
		// fragment returns to the foreground.
		checkToShowAds();
	}

	protected void checkToShowAds() {
		User user = JustSayHiApplication.getApplication().getUser_2();
		if (user == null) {
			// With no user there are no channel settings to read, so no ad is requested.
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
		} else {
			if (JustSayHiApplication.getApplication().getUser_2() == null
					|| !JustSayHiApplication.getApplication().getUser_2()
							.getChannel_setting().isAdmob_banner_enabled()) {
				// Banner ads are disabled for this user
				return;
			}

			// This relies on the fragment's view existing by onResume. A layout without
			// R.id.adView simply skips loading.
			mAdView = (AdView) getView().findViewById(R.id.adView);
			if (mAdView != null) {
				// Request for Ads
				AdRequest adRequest = new AdRequest.Builder().build();
				// Anchors any scale or rotation of the banner at its left edge.
				mAdView.setPivotX(0);
				// Add a listener
				mAdView.setAdListener(new AdListener() {

					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						// Check the fragment is still attached
						if (isAdded() && !isRemoving() && !isDetached()) {
							isAdLoaded = true;

							int mHeightPixel = AdSize.SMART_BANNER.getHeightInPixels(getActivity());
							final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, mHeightPixel);
							valueAnimator
									.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
										public void onAnimationUpdate(
												ValueAnimator animation) {
											// This is checked again on every frame because the
											// fragment can be removed during the 100 ms animation.
											if (isAdded()
													&& !isRemoving()
													&& !isDetached()) {
												ViewGroup.LayoutParams params = mAdView
														.getLayoutParams();
												int value = (Integer) valueAnimator
														.getAnimatedValue();
												// Under the default accelerate-decelerate
												// interpolator with a 150 px target, the height at
												// 50 ms is 75 px.
												params.height = value;
												mAdView.setLayoutParams(params);
											}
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
}
