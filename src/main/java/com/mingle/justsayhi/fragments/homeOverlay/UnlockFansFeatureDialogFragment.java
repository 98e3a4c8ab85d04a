/*
 * Shows a full-screen dialog with several ways to unlock the fans list: a review, a video upload,
 * two paid options, or inviting friends. It also runs the Google Play in-app billing flow for the
 * paid options. onCreate builds the billing helper and starts its asynchronous setup. findViews,
 * called from onCreateView, wires the views and calls updateButton, which picks the visible
 * buttons from the user's channel settings and stores whether each pay button sells a subscription
 * or a consumable. A pay click starts a purchase whose result passes through onActivityResult to
 * the helper and on to mPurchaseFinishedListener, which checks the payload, reports the purchase,
 * consumes consumables, opens the fans screen and sends analytics.
 */
package com.mingle.justsayhi.fragments.homeOverlay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mingle.global.base.BaseDialogFragment;
import com.mingle.global.utils.PreferenceUtil;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.activities.FanActivity;
import com.mingle.justsayhi.activities.HomeActivity;
import com.mingle.justsayhi.activities.RecordVideoActivity;
import com.mingle.justsayhi.iab.util.IabHelper;
import com.mingle.justsayhi.iab.util.IabResult;
import com.mingle.justsayhi.iab.util.Inventory;
import com.mingle.justsayhi.iab.util.Purchase;
import com.mingle.justsayhi.models.AmplitudeUserProperties;
import com.mingle.justsayhi.models.ChannelSettings;
import com.mingle.justsayhi.models.FlurryUserProperties;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.utils.DateTimeUtils;
import com.mingle.justsayhi.utils.EventsTrackingUtil;
import com.mingle.justsayhi.utils.JustSayHiUtil;

/**
 * Acts as the click listener for all six buttons itself; onClick tells them apart by comparing the
 * clicked view with the stored fields.
 */
public class UnlockFansFeatureDialogFragment extends BaseDialogFragment implements View.OnClickListener
{
	/**
	 * All view fields are filled by findViews during onCreateView and stay null before then; the
	 * btn views are shown or hidden, while the tv views get per-setting text.
	 */
	private Button btnClose;
	private View   btnReview;
	private TextView   tvReview;

	/**
	 * Its visibility doubles as state: showRateAndReviewUs hides it, and onClick reads it to
	 * choose between the review dialog and the store page.
	 */
	private View imgFree;
	private View   btnUploadVideo;
	private TextView   tvUploadVideo;

	private View   btnPay1;
	private TextView   tvPay1;

	private View   btnPay2;
	private TextView   tvPay2;
	private TextView   tvNumberFans;
	private View   btnInviteFriend;
	private TextView   tvInviteFriend;

	@Override
	public Dialog onCreateDialog(
			Bundle savedInstanceState)
	{
		// requestFeature has to run before any content is added to the window, which is why the
		// title is removed here, before onCreateView's view is attached.
		Dialog dialog = new Dialog(this.getActivity());
		dialog.getWindow()
		      .requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow()
		      .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow()
		      .setDimAmount(0.1f);
		dialog.getWindow()
		      .getAttributes().windowAnimations = R.style.DialogAnimation;

		return dialog;
	}

	// Also we need to define this method to set layout for our alert dialog.
	@Override
	public void onStart()
	{
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null)
		{
			// Setting MATCH_PARENT in onStart, once the window exists, makes the dialog fill the
			// screen; the null check covers a fragment shown without a dialog.
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
			int height = ViewGroup.LayoutParams.MATCH_PARENT;
			dialog.getWindow()
			      .setLayout(width, height);
		}
	}

	/**
	 * Fallback state for the review button: hides the free badge and shows plain rate-and-review
	 * text, which makes onClick open the store instead of the review dialog; btnReview's own
	 * visibility is left unchanged.
	 */
	private void showRateAndReviewUs()
	{
		imgFree.setVisibility(View.GONE);
		tvReview.setText(R.string.aggressive_review_button_rate_review_us);
	}

	/**
	 * The review button offers a timed unlock only when the user has a sign-up time and channel
	 * settings, a review unlock duration above zero, and no earlier unlock by review. The delay
	 * must also be zero, or at least that many hours must have passed since sign-up. Every other
	 * path falls back to showRateAndReviewUs.
	 */
	private void showAggressiveReview()
	{

		Time time = new Time();
		time.setToNow();
		long timeNowMillis = time.toMillis(false);

		User user = JustSayHiApplication.getApplication()
		                                .getUser_2();

		// With no user the app restarts at the splash screen, yet the fallback text is still set
		// on the review button.
		if (user == null)
		{
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
			showRateAndReviewUs();
		}
		else
		{
			if (user.getCreated_at() == null || user.getCreated_at().isEmpty())
			{
				showRateAndReviewUs();
			}
			else
			{
				long signedUpTime = DateTimeUtils.getDate(user.getCreated_at());

				// Whole hours since sign-up, truncated by integer division: 5,400,000 ms (1.5 h)
				// gives 1, so a 2-hour delay is not met yet.
				int hours = (int) ((timeNowMillis - signedUpTime) / (1000 * 60 * 60));

				if (user.getChannel_setting() == null)
				{
					showRateAndReviewUs();
				}
				else
				{
					// A delay of zero makes the review offer available right away, skipping the
					// hours check.
					if (user.getChannel_setting()
					        .getAggressive_review_delay() == 0)
					{

						if (user.getChannel_setting()
						        .getUnlock_fans_by_review_duration() > 0 && (!user.isUnlocked_fans_by_review()))
						{
							btnReview.setVisibility(View.VISIBLE);
							// The format string receives the review unlock duration as its only
							// argument.
							tvReview.setText(String.format(this.getString(R.string.unlock_fan_btn_review), user.getChannel_setting()
							                                                                                  .getUnlock_fans_by_review_duration()));
						}
						else
						{
							showRateAndReviewUs();
						}
					}
					else
					{
						// With a delay set, the offer waits for that many hours: with a delay of
						// 24 and hours at 23, the plain rate text stays.
						if (hours >= user.getChannel_setting()
						                 .getAggressive_review_delay())
						{
							if (user.getChannel_setting()
							        .getUnlock_fans_by_review_duration() > 0 && (!user.isUnlocked_fans_by_review()))
							{
								btnReview.setVisibility(View.VISIBLE);
								tvReview.setText(String.format(this.getString(R.string.unlock_fan_btn_review), user.getChannel_setting()
								                                                                                  .getUnlock_fans_by_review_duration()));
							}
							else
							{
								showRateAndReviewUs();
							}
						}
						else
						{
							showRateAndReviewUs();
						}
					}
				}

			}
		}

	}

	// update UI button
	private void updateButton()
	{
		// Rebuilds the optional buttons from the user's channel settings. It runs from findViews
		// and again on each refresh broadcast, so the video, pay and invite branches set
		// visibility both ways. With null channel settings nothing changes and the layout's
		// initial visibility stays.
		User user = JustSayHiApplication.getApplication()
		                                .getUser_2();

		if (user == null)
		{
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
		}
		else
		{
			if (user != null)
			{
				ChannelSettings channelSettings = user.getChannel_setting();
				if (channelSettings != null)
				{
					if (channelSettings.getUnlock_fans_by_video_duration() > 0 && (!user.isUnlocked_fans_by_video()))
					{
						btnUploadVideo.setVisibility(View.VISIBLE);
						tvUploadVideo.setText(String.format(this.getString(R.string.unlock_fan_btn_upload_video), channelSettings.getUnlock_fans_by_video_duration()));
					}
					else
					{
						btnUploadVideo.setVisibility(View.GONE);
					}

					showAggressiveReview();

					// Pay button 1 prefers a subscription: a recurring duration above zero wins
					// over a consumable one. isUsingSubPay1 records the choice for onPay1, and the
					// label gets price then duration.
					if (channelSettings.getUnlock_fans_by_recurring_1_duration() > 0)
					{
						isUsingSubPay1 = true;
						btnPay1.setVisibility(View.VISIBLE);
						tvPay1.setText(String.format(this.getString(R.string.unlock_fan_btn_pay_1), channelSettings.getUnlock_fans_by_recurring_1_price(), channelSettings.getUnlock_fans_by_recurring_1_duration()));
					}
					else if (channelSettings.getUnlock_fans_by_consumable_1_duration() > 0)
					{
						isUsingSubPay1 = false;
						btnPay1.setVisibility(View.VISIBLE);
						tvPay1.setText(String.format(this.getString(R.string.unlock_fan_btn_pay_1), channelSettings.getUnlock_fans_by_consumable_1_price(), channelSettings.getUnlock_fans_by_consumable_1_duration()));
					}
					else
					{
						btnPay1.setVisibility(View.GONE);
					}

					// Same choice for pay button 2, recorded in isUsingSubPay2 for onPay2.
					if (channelSettings.getUnlock_fans_by_recurring_2_duration() > 0)
					{
						isUsingSubPay2 = true;
						btnPay2.setVisibility(View.VISIBLE);
						tvPay2.setText(String.format(this.getString(R.string.unlock_fan_btn_pay_2), channelSettings.getUnlock_fans_by_recurring_2_price(), channelSettings.getUnlock_fans_by_recurring_2_duration()));
					}
					else if (channelSettings.getUnlock_fans_by_consumable_2_duration() > 0)
					{
						isUsingSubPay2 = false;
						btnPay2.setVisibility(View.VISIBLE);
						tvPay2.setText(String.format(this.getString(R.string.unlock_fan_btn_pay_2), channelSettings.getUnlock_fans_by_consumable_2_price(), channelSettings.getUnlock_fans_by_consumable_2_duration()));
					}
					else
					{
						btnPay2.setVisibility(View.GONE);
					}

					// Inviting needs both a positive invite duration and a non-empty branchio_url
					// on the user; lacking either, the button stays hidden.
					if (channelSettings.getUnlock_fans_by_invites_duration() > 0)
					{
						if (!TextUtils.isEmpty(user.getBranchio_url()))
						{
							tvInviteFriend.setText(String.format(this.getString(R.string.unlock_fan_btn_invite_friend), channelSettings.getUnlock_fans_by_invites_duration()));
							btnInviteFriend.setVisibility(View.VISIBLE);
						}
						else
						{
							btnInviteFriend.setVisibility(View.GONE);
						}
					}
					else
					{
						btnInviteFriend.setVisibility(View.GONE);
					}

				}
			}
		}

	}

	protected void subscribeRefreshEvent()
	{
		// Registers only while the activity is alive and not finishing; onDetach undoes it through
		// unsubscribeRefreshEvent.
		if (this.getActivity() != null && (!this.getActivity()
		                                        .isFinishing()))
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction("NOTIFY_REFRESH_CHANNEL");
			LocalBroadcastManager.getInstance(this.getActivity())
			                     .registerReceiver(refreshEventReceiver, filter);
		}
	}

	protected void unsubscribeRefreshEvent()
	{
		if (this.getActivity() != null)
		{
			// Errors from unregistering are printed and swallowed, so detaching carries on.
			try
			{
				LocalBroadcastManager.getInstance(this.getActivity())
				                     .unregisterReceiver(refreshEventReceiver);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Public no-argument constructor, which the framework needs to recreate the fragment.
	 */
	public UnlockFansFeatureDialogFragment()
	{
	}

	/**
	 * Besides looking up views, this fills the fans line and button states and attaches click
	 * listeners. It must run after inflation and before the dialog is shown.
	 */
	private void findViews(View view)
	{
		btnClose = (Button) view.findViewById(R.id.btnClose);

		btnReview = view.findViewById(R.id.btnReview);
		tvReview = (TextView) view.findViewById(R.id.tvReview);

		imgFree = view.findViewById(R.id.imgFree);

		btnUploadVideo = view.findViewById(R.id.btnUploadVideo);
		tvUploadVideo = (TextView) view.findViewById(R.id.tvUploadVideo);

		btnPay1 = view.findViewById(R.id.btnPay1);
		tvPay1 = (TextView) view.findViewById(R.id.tvPay1);

		btnPay2 = view.findViewById(R.id.btnPay2);
		tvPay2 = (TextView) view.findViewById(R.id.tvPay2);

		tvNumberFans = (TextView) view.findViewById(R.id.tvNumberFans);
		btnInviteFriend = view.findViewById(R.id.btnInviteFriend);
		tvInviteFriend = (TextView) view.findViewById(R.id.tvInviteFriend);

		// The fans line uses a literal English format, so it only shows when the saved language
		// code is en; all other codes hide it.
		String languageCode = PreferenceUtil.getStringSharePreferenceForKey("com.mingle.justsayhi.PREFERENCE_LANGUAGE_CODE");
		if (languageCode != null && "en".equalsIgnoreCase(languageCode))
		{
			User user = JustSayHiApplication.getApplication()
			                                .getUser_2();

			if (user == null)
			{
				JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
				// Returning here also skips updateButton and every setOnClickListener below, so no
				// button reacts while the app restarts at the splash screen.
				return;
			}

			// Example: 3 fans gives "Yay, you have 3 fans!"; zero hides the line.
			if (user.getFans_count() > 0)
			{
				tvNumberFans.setVisibility(View.VISIBLE);
				tvNumberFans.setText(String.format("Yay, you have %d fans!", user.getFans_count()));
			}
			else
			{
				tvNumberFans.setVisibility(View.GONE);
			}
		}
		else
		{
			tvNumberFans.setVisibility(View.GONE);
		}

		updateButton();

		btnClose.setOnClickListener(this);
		btnReview.setOnClickListener(this);
		btnUploadVideo.setOnClickListener(this);
		btnPay1.setOnClickListener(this);
		btnPay2.setOnClickListener(this);
		btnInviteFriend.setOnClickListener(this);

	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState
	                        )
	{
		View view = inflater.inflate(R.layout.unlock_fans_fragment, container, false);

		findViews(view);

		return view;
	}

	@Override
	public void onViewCreated(
			View view, @Nullable Bundle savedInstanceState
	                         )
	{
		super.onViewCreated(view, savedInstanceState);

		// Subscribing once the view exists means a refresh broadcast can reach updateButton only
		// after the views are filled.
		subscribeRefreshEvent();

		EventsTrackingUtil.sendAmplitudeEvent(getString(R.string.amplitude_event_rev_viewed_unlock_page));

	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		unsubscribeRefreshEvent();
	}

	@Override
	public void onClick(View v)
	{

		// Assumes the host is a HomeActivity; a missing or finishing activity drops the click.
		HomeActivity homeActivity = (HomeActivity) this.getActivity();
		if (homeActivity == null || (homeActivity.isFinishing()))
		{
			return;
		}

		if (v == btnClose)
		{
			this.dismiss();
		}
		else if (v == btnReview)
		{
			// A visible free badge means showAggressiveReview offered the unlock, so the review
			// dialog opens and this one closes. Otherwise the store page opens through the market
			// scheme, or through the web URL if no app handles that scheme.
			if (imgFree.getVisibility() == View.VISIBLE)
			{
				AggressiveReviewDialogFragment aggressiveReviewDialogFragment = new AggressiveReviewDialogFragment();
				aggressiveReviewDialogFragment.show(this.getFragmentManager(), "AggressiveReviewDialogFragment");
				this.dismiss();
			}
			else
			{
				try
				{
					Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.peekawoo.ProtestantMingle"));
					startActivity(viewIntent);
				}
				catch (ActivityNotFoundException anfe)
				{
					Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=com.peekawoo.ProtestantMingle"));
					startActivity(viewIntent);
				}
			}
		}
		else if (v == btnUploadVideo)
		{
			// Asks for confirmation first; only the popup's button logs the event, opens video
			// recording and closes this dialog.
			JustSayHiUtil.showSimplePopupWithCustomView(this.getContext(), this.getString(R.string.unlock_fans_feature_before_unlock_by_uploading_video), "", new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{

					EventsTrackingUtil.sendUpsightEvent(UnlockFansFeatureDialogFragment.this.getActivity(), getString(R.string.upload_video_to_unlock_fans));

					Intent intent = new Intent(UnlockFansFeatureDialogFragment.this.getActivity(), RecordVideoActivity.class);
					startActivity(intent);
					UnlockFansFeatureDialogFragment.this.dismiss();
				}
			});

		}
		else if (v == btnPay1)
		{
			// Analytics are sent before onPay1, so the click is counted even if the purchase is
			// later cancelled or fails.
			EventsTrackingUtil.sendUpsightEvent(UnlockFansFeatureDialogFragment.this.getActivity(), getString(R.string.in_app_purchase_1_to_unlock_fans));
			EventsTrackingUtil.sendAmplitudeEvent(this.getString(R.string.amplitude_event_rev_clicked_payment1));
			onPay1(v);
		}
		else if (v == btnPay2)
		{
			EventsTrackingUtil.sendUpsightEvent(UnlockFansFeatureDialogFragment.this.getActivity(), getString(R.string.in_app_purchase_2_to_unlock_fans));
			EventsTrackingUtil.sendAmplitudeEvent(this.getString(R.string.amplitude_event_rev_clicked_payment2));
			onPay2(v);
		}
		else if (v == btnInviteFriend)
		{
			// Uses the activity's support fragment manager and leaves this dialog open underneath,
			// unlike the review path.
			InviteFriendsDialogFragment inviteFriendsDialogFragment = new InviteFriendsDialogFragment();
			inviteFriendsDialogFragment.show(getActivity().getSupportFragmentManager(), "InviteFriendsDialogFragment");
		}

	}

	/**
	 * Log tag for all billing messages in this class.
	 */
	private static String TAG = "iAB";

	/**
	 * Product IDs are the lowercased package-style prefix plus a suffix; the purchase listener
	 * matches SKU_PAY1 and SKU_PAY2 to decide whether to consume before opening the fans.
	 */
	final static String SKU_PAY1 = "com.peekawoo.ProtestantMingle".toLowerCase() + ".pay1";
	final static String SKU_PAY2 = "com.peekawoo.ProtestantMingle".toLowerCase() + ".pay2";

	final static String SKU_SUB_PAY1 = "com.peekawoo.ProtestantMingle".toLowerCase() + ".recurringpay1";
	final static String SKU_SUB_PAY2 = "com.peekawoo.ProtestantMingle".toLowerCase() + ".recurringpay2";

	/**
	 * Set by updateButton and read by onPay1 and onPay2; until updateButton runs they stay false,
	 * so a click would buy the consumable.
	 */
	private boolean isUsingSubPay1 = false;
	private boolean isUsingSubPay2 = false;

	/**
	 * Returns early when the helper has been disposed, and shows an alert when the inventory query
	 * failed.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		@Override
		public void onQueryInventoryFinished(
				IabResult result, Inventory inventory
		                                    )
		{

			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) return;

			// Is it a failure?
			if (result.isFailure())
			{
				complain("Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			Purchase premiumPurchase = inventory.getPurchase(SKU_SUB_PAY1);

			premiumPurchase = inventory.getPurchase(SKU_SUB_PAY2);
			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};

	/**
	 * Handles the end of a purchase flow. A failure, or a payload that doesn't match the current
	 * user's hash, hides loading and shows an alert. On success the purchase goes to the server
	 * through HomeActivity. Consumables are then consumed, with loading kept up until
	 * mConsumeFinishedListener. Subscriptions close the dialog and open the fans list at once.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		@Override
		public void onIabPurchaseFinished(
				IabResult result, Purchase purchase
		                                 )
		{
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// onDestroy nulls mHelper, so a callback arriving after the fragment is gone stops
			// here.
			if (mHelper == null) return;

			if (result.isFailure())
			{
				hideLoading();
				complain("Error purchasing: " + result);
				return;
			}
			if (!verifyDeveloperPayload(purchase))
			{
				hideLoading();
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}

			Log.d(TAG, "Purchase successful.");

			// The server update happens only while the fragment is attached to a live
			// HomeActivity.
			if (UnlockFansFeatureDialogFragment.this.getActivity() != null && !UnlockFansFeatureDialogFragment.this.getActivity()
			                                                                                                      .isFinishing())
			{
				if (UnlockFansFeatureDialogFragment.this.getActivity() instanceof HomeActivity)
				{
					HomeActivity homeActivity = (HomeActivity) UnlockFansFeatureDialogFragment.this.getActivity();
					homeActivity.updateInAppBillingForServer(purchase.getPackageName(), purchase.getSku(), purchase.getToken(), purchase.getOrderId());
				}
			}

			// Consumable items are consumed first; subscriptions open the fans list right away
			if (SKU_PAY1.equalsIgnoreCase(purchase.getSku()) || SKU_PAY2.equalsIgnoreCase(purchase.getSku()))
			{
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
			else
			{
				dismiss();
				openFans();
				hideLoading();
			}

			// Payment analytics run after the consume or dismiss above; subscription SKUs match
			// neither branch, so they send no payment event.
			User user = JustSayHiApplication.getApplication()
			                                .getUser_2();
			if (user == null)
			{
				JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
			}
			else
			{
				ChannelSettings channelSettings = user.getChannel_setting();
				if (SKU_PAY1.equalsIgnoreCase(purchase.getSku()))
				{
					AmplitudeUserProperties userProperties = new AmplitudeUserProperties().addUserProperty("payment_amount", channelSettings.getUnlock_fans_by_consumable_1_price());
					EventsTrackingUtil.sendAmplitudeEvent(UnlockFansFeatureDialogFragment.this.getString(R.string.amplitude_event_rev_payment1_successful), userProperties);

					FlurryUserProperties flurryUserProperties = new FlurryUserProperties().addUserProperty("payment_amount", channelSettings.getUnlock_fans_by_consumable_1_price());
					EventsTrackingUtil.sendFlurryEvent(UnlockFansFeatureDialogFragment.this.getString(R.string.amplitude_event_rev_payment1_successful), flurryUserProperties);

				}
				else if (SKU_PAY2.equalsIgnoreCase(purchase.getSku()))
				{
					AmplitudeUserProperties userProperties = new AmplitudeUserProperties().addUserProperty("payment_amount", channelSettings.getUnlock_fans_by_consumable_2_price());
					EventsTrackingUtil.sendAmplitudeEvent(UnlockFansFeatureDialogFragment.this.getString(R.string.amplitude_event_rev_payment2_successful), userProperties);

					FlurryUserProperties flurryUserProperties = new FlurryUserProperties().addUserProperty("payment_amount", channelSettings.getUnlock_fans_by_consumable_2_price());
					EventsTrackingUtil.sendFlurryEvent(UnlockFansFeatureDialogFragment.this.getString(R.string.amplitude_event_rev_payment2_successful), flurryUserProperties);
				}
			}

		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		@Override
		public void onConsumeFinished(
				Purchase purchase, IabResult result
		                             )
		{
			// Loading is hidden first, so it goes away even when the helper was disposed.
			hideLoading();
			if (mHelper == null)
			{
				return;
			}

			// Only a successful consume closes the dialog and opens the fans; a failed consume
			// shows an alert and leaves the dialog open.
			if (result.isSuccess())
			{
				Log.d(TAG, "Consumption successful. Provisioning.");
				UnlockFansFeatureDialogFragment.this.dismiss();
				UnlockFansFeatureDialogFragment.this.openFans();

			}
			else
			{
				complain("Error while consuming: " + result);
			}
		}
	};

	/**
	 * Starts the billing flow for button 1, as a subscription or a consumable depending on
	 * isUsingSubPay1. The developer payload is the MD5 of the user id, which
	 * verifyDeveloperPayload recomputes when the purchase comes back.
	 */
	public void onPay1(
			View v
	                  )
	{
		if (isUsingSubPay1)
		{
			showLoading();
			User user = JustSayHiApplication.getApplication()
			                                .getUser_2();
			if (user == null)
			{
				JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
			}
			else
			{
				String payload = JustSayHiUtil.md5("" + user.getId());
				// The "subs" item type marks a subscription; the consumable branch below uses the
				// overload without an item type to buy a one-off item.
				mHelper.launchPurchaseFlow(getActivity(), SKU_SUB_PAY1, "subs", RC_REQUEST, mPurchaseFinishedListener, payload);
			}
		}
		else
		{
			showLoading();
			User user = JustSayHiApplication.getApplication()
			                                .getUser_2();
			if (user == null)
			{
				JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
			}
			else
			{
				String payload = JustSayHiUtil.md5("" + user.getId());

				mHelper.launchPurchaseFlow(getActivity(), SKU_PAY1, RC_REQUEST, mPurchaseFinishedListener, payload);
			}
		}
	}

	/**
	 * Same flow as onPay1 for button 2, driven by isUsingSubPay2, with the same MD5 payload.
	 */
	public void onPay2(
			View v
	                  )
	{
		if (isUsingSubPay2)
		{
			showLoading();
			User user = JustSayHiApplication.getApplication()
			                                .getUser_2();
			if (user == null)
			{
				JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
			}
			else
			{
				String payload = JustSayHiUtil.md5("" + user.getId());

				if ("com.peekawoo.ProtestantMingle".toLowerCase()
				                                   .contentEquals("com.mingle.europianmingle"))
				{
					mHelper.launchPurchaseFlow(getActivity(), "com.mingle.europianmingle" + "." +
							"recurringpay2_new", "subs", RC_REQUEST, mPurchaseFinishedListener, payload);
				}
				else
				{
					mHelper.launchPurchaseFlow(getActivity(), SKU_SUB_PAY2, "subs", RC_REQUEST, mPurchaseFinishedListener, payload);
				}
			}
		}
		else
		{
			showLoading();
			User user = JustSayHiApplication.getApplication()
			                                .getUser_2();
			if (user == null)
			{
				JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
			}
			else
			{
				String payload = JustSayHiUtil.md5("" + user.getId());

				mHelper.launchPurchaseFlow(getActivity(), SKU_PAY2, RC_REQUEST, mPurchaseFinishedListener, payload);
			}

		}

	}

	/**
	 * Refreshes the buttons when a NOTIFY_REFRESH_CHANNEL local broadcast arrives, so changed
	 * channel settings or unlock state show without reopening the dialog.
	 */
	private BroadcastReceiver refreshEventReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(
				Context context, Intent intent
		                     )
		{
			if (intent.getAction()
			          .equalsIgnoreCase("NOTIFY_REFRESH_CHANNEL"))
			{
				updateButton();
			}
		}
	};

	// The helper object
	IabHelper mHelper;

	// (arbitrary) request code for the purchase flow
	public static final int RC_REQUEST = 10001;

	@Override
	public void onCreate(
			Bundle savedInstanceState
	                    )
	{
		// The billing helper is created in onCreate, before any view exists, so it is ready by the
		// time a pay button can be clicked.
		super.onCreate(savedInstanceState);
		// The app's public key from the Google Play console
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		// The helper is then handed to HomeActivity through setmHelper, which again assumes the
		// host is a HomeActivity.
		mHelper = new IabHelper(getActivity(), base64EncodedPublicKey);
		mHelper.enableDebugLogging(false);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			@Override
			public void onIabSetupFinished(
					IabResult result
			                              )
			{
				// Setup runs asynchronously; a failure shows an alert, and success needs no
				// further step here.
				if (!result.isSuccess())
				{
					// Oh noes, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) return;

			}

		});

		((HomeActivity) getActivity()).setmHelper(mHelper);
	}

	@Override
	public void onActivityResult(
			int requestCode, int resultCode, Intent data
	                            )
	{
		// The helper takes results for its own purchase request (RC_REQUEST) and dispatches them
		// to mPurchaseFinishedListener; any other result goes to the default handling.
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (mHelper == null) return;

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data))
		{
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to
			// in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
		else
		{
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * Verifies the developer payload of a purchase.
	 */
	boolean verifyDeveloperPayload(
			Purchase p
	                              )
	{
		// Valid only when the returned payload equals, ignoring case, the MD5 of the current
		// user's id sent by onPay1 or onPay2. A null user gives false and restarts the app at the
		// splash screen.
		String payload = p.getDeveloperPayload();

		boolean isValid = false;
		User user = JustSayHiApplication.getApplication()
		                                .getUser_2();
		if (user == null)
		{
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
		}
		else
		{
			String currentPayload = JustSayHiUtil.md5("" + user.getId());
			if (currentPayload.equalsIgnoreCase(payload))
			{
				isValid = true;
			}
		}

		return isValid;
	}

	public void openFans()
	{
		// With at least one fan, opens FanActivity with a slide-up animation; with none, shows a
		// popup whose button does nothing more.
		User user = JustSayHiApplication.getApplication()
		                                .getUser_2();
		if (user == null)
		{
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
		}
		else
		{
			if (user.getFans_count() > 0)
			{
				Intent msg = new Intent(this.getActivity(), FanActivity.class);
				startActivity(msg);
				getActivity().overridePendingTransition(R.anim.slide_up, 0);
			}
			else
			{
				JustSayHiUtil.showSimplePopupWithCustomView(this.getActivity(), this.getString(R.string.message_fans_list_empty), "", new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
					}
				});

			}
		}

	}

	@Override
	public void onDestroy()
	{
		// dispose releases the billing connection; nulling mHelper is what the null checks in the
		// callbacks rely on to ignore late results.
		super.onDestroy();
		// very important:

		if (mHelper != null)
		{
			mHelper.dispose();
			mHelper = null;
		}
	}

	void complain(
			String message
	             )
	{
		// Prefixes the message with "Error: " and shows it through alert.
		alert("Error: " + message);
	}

	void alert(
			String message
	          )
	{
		// Builds an AlertDialog on the host activity with a single OK button that only closes it.
		AlertDialog.Builder bld = new AlertDialog.Builder(this.getActivity());
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create()
		   .show();
	}

	@Override
	public void showLoading()
	{
		// Skipped while detached, since the dialog needs the activity; the progress dialog is
		// created once, made non-cancelable and reused on later calls.
		if (this.getActivity() == null || (!this.isAdded()))
		{
			return;
		}
		// show progress dialog
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(this.getActivity(), R.style.StyledDialog);
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	@Override
	public void hideLoading()
	{
		// Same attachment check as showLoading; if no progress dialog was ever created there is
		// nothing to dismiss.
		if (this.getActivity() == null || (!this.isAdded()))
		{
			return;
		}
		// hide progress dialog
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}
}
