/*
 * Builds the vertical home feed as one list of FeedUser entries and turns each entry into a page
 * fragment in getItem. The list mixes real users with synthetic marker entries that differ only in
 * their UI type. Entries arrive through addMoreFeed and addOneFeed, which also insert
 * ask-to-upload pages: on a count rule for users with unlimited previews, or once the preview
 * allowance is reached for limited users. The constructor adds four one-time wizard pages at the
 * front, and addMoreFeed adds a one-time no-more-people-around page. Where the application has no
 * current user, methods reset to the splash screen instead of adding entries.
 */
package com.mingle.justsayhi.adapters;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ViewGroup;

import com.mingle.global.utils.LocationUtil;
import com.mingle.global.utils.PreferenceUtil;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.fragments.WizardHelpItemFragment;
import com.mingle.justsayhi.fragments.feeds.FeedAskUploadVideoPhotoFragment;
import com.mingle.justsayhi.fragments.feeds.FeedMutiMediaFragment;
import com.mingle.justsayhi.fragments.feeds.FeedNewUserVideoFragment;
import com.mingle.justsayhi.fragments.feeds.FeedNoDataHomeScreen;
import com.mingle.justsayhi.fragments.feeds.FeedNoMorePeopleAroundFragment;
import com.mingle.justsayhi.models.ChannelSettings;
import com.mingle.justsayhi.models.FeedUser;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.mingle.justsayhi.widgets.VerticalAndEnableTouchViewPager;

import java.util.ArrayList;

/**
 * Adapter class to display the children fragment which contains users feeds
 */
public class UserVideoAdapter extends FragmentPagerAdapter {
	private Context context;
	/**
	 * Holds the real feed users and the synthetic marker entries in display order; every page
	 * position indexes this list.
	 */
	private ArrayList<FeedUser> listVideos;
	private FeedNewUserVideoFragment.FlagVideoListener flagVideoListener;
	private FeedAskUploadVideoPhotoFragment.AskUploadVideoPhotoCallBack askUploadVideoPhotoCallBack;

	private boolean hasWizardHelp = false;

	private VerticalAndEnableTouchViewPager mViewPager;

	public UserVideoAdapter(FragmentManager fm, Context context, ArrayList<FeedUser> originListVideos, FeedNewUserVideoFragment.FlagVideoListener flagVideoListener, FeedAskUploadVideoPhotoFragment.AskUploadVideoPhotoCallBack askUploadVideoPhotoCallBack, VerticalAndEnableTouchViewPager mViewPager) {
		super(fm);
		this.context = context;
		this.listVideos = new ArrayList<FeedUser>();
		// The list is filled before the wizard pages are added, so the wizard entries end up in
		// front of the incoming feed.
		addMoreFeed(0, originListVideos);
		this.flagVideoListener = flagVideoListener;
		this.askUploadVideoPhotoCallBack = askUploadVideoPhotoCallBack;
		this.mViewPager = mViewPager;

		JustSayHiApplication application = JustSayHiApplication.getApplication();

		User user = application.getUser_2();

		if (user == null) {
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();

		} else {

			// Wizard pages appear only if the shown flag was never saved and the channel setting
			// asks for the wizard after registering. Saving the flag afterwards keeps them to one
			// showing.
			hasWizardHelp = !PreferenceUtil.getBoolSharePreferenceForKey("com.mingle.justsayhi.PREFERENCE_IS_SHOWED_WIZARD") && user.getChannel_setting().getHelp_wizard_display_mode() == ChannelSettings.WIZARD_SHOW_AFTER_RESIGTER;

			if (hasWizardHelp) {
				for (int i = 0; i < 4; i++) {
					// Each call inserts at index 0, so the four wizard entries take positions 0 to
					// 3 ahead of all feed entries.
					addHelpWizardFeed(0);
				}
				PreferenceUtil.saveToPreference(context, "com.mingle.justsayhi.PREFERENCE_IS_SHOWED_WIZARD", true);
			}
		}

	}

	public void clearData() {
		this.listVideos.clear();
	}

	/**
	 * Returns false as soon as any feed user is within 80467 metres of the current user, and true
	 * if none is. It also returns true when the user's latitude or longitude is 0 or location is
	 * disabled. It returns false when there is no current user.
	 */
	private boolean noMorePeopleAround(ArrayList<FeedUser> moreFeedUser) {

		boolean result = false;

		for (int i = 0; i < moreFeedUser.size(); i++) {
			FeedUser feedUser = moreFeedUser.get(i);

			JustSayHiApplication application = JustSayHiApplication.getApplication();

			User user = application.getUser_2();

			if (user == null) {
				JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
				return result;
			} else {

				if (user.getLatitude() == 0 || user.getLongitude() == 0) {
					return result = true;
				}

				if (!LocationUtil.isLocationEnabled(context)) {
					return result = true;
				}

				Location locationUser = new Location("User");
				locationUser.setLatitude(user.getLatitude());
				locationUser.setLongitude(user.getLongitude());

				Location locationFeedUser = new Location("FeedUser");
				locationFeedUser.setLatitude(feedUser.getLatitude());
				locationFeedUser.setLongitude(feedUser.getLongitude());

				if (locationUser.distanceTo(locationFeedUser) <= 80467) { // 50 miles
					return result;
				}
			}
		}
		return result = true;
	}

	public boolean addOneFeed(int lastOriginalSize, FeedUser feedUser) {
		boolean result = false;
		User user = JustSayHiApplication.getApplication().getUser_2();

		if (user == null) {
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
		} else {

			if (JustSayHiApplication.getApplication().getUser_2().isLimitPreviewVideo()) {
				// For limited-preview users, an ask-upload page is added in place of the feed, and
				// false is returned, when viewed plus not-viewed minus one reaches the allowance;
				// e.g. allowance 10, viewed 6, not viewed 5 gives 6 + 4 = 10, so the feed is not
				// added.
				if (JustSayHiApplication.getApplication().countViewedFeed() + (JustSayHiApplication.getApplication().countNotViewFeed() - 1) >= JustSayHiApplication.getApplication().getUser_2().getChannel_setting().getMedia_preview_allowance()) {
					addAskUploadFeed();
					return result;
				}
			}

			listVideos.add(feedUser);

			if (!JustSayHiApplication.getApplication().getUser_2().isLimitPreviewVideo()) {
				// The ask-upload page follows when the user has no media and lastOriginalSize + 1
				// is a multiple of 11; e.g. lastOriginalSize 10 gives 11.
				if (!(JustSayHiApplication.getApplication().getUser_2().hasMedia() || (lastOriginalSize + 1) % 11 != 0)) {
					addAskUploadFeed();
				}

			} else {
				// Once the allowance is reached, the feed is kept and an ask-upload page is added
				// after it.
				if (JustSayHiApplication.getApplication().countViewedFeed() + JustSayHiApplication.getApplication().countNotViewFeed() >= JustSayHiApplication.getApplication().getUser_2().getChannel_setting().getMedia_preview_allowance()) {
					addAskUploadFeed();
				}
			}
			result = true;
		}
		return result;
	}

	public void addMoreFeed(int lastOriginalSize, ArrayList<FeedUser> moreFeedUser) {
		User user = JustSayHiApplication.getApplication().getUser_2();

		if (user == null) {
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
		} else {
			if (user.isLimitPreviewVideo()) {
				// Same allowance check as addOneFeed, but the whole batch size is subtracted from
				// the not-viewed count; if it is already reached, only an ask-upload page is
				// added.
				if (JustSayHiApplication.getApplication().countViewedFeed() + (JustSayHiApplication.getApplication().countNotViewFeed() - moreFeedUser.size()) >= user.getChannel_setting().getMedia_preview_allowance()) {
					addAskUploadFeed();
					return;
				}
			}

			boolean showedNoMorePeopleAround = PreferenceUtil.getBoolSharePreferenceForKey("com.mingle.justsayhi.PREFERENCE_SHOWED_NO_MORE_PEOPLE_AROUND");

			// Flags only the first user of the batch, and saves the preference so the marker page
			// is shown once.
			if (!moreFeedUser.isEmpty() && noMorePeopleAround(moreFeedUser) && !showedNoMorePeopleAround) {
				moreFeedUser.get(0).setIsNoMorePeopleAround(true);
				PreferenceUtil.saveToPreference(context, "com.mingle.justsayhi.PREFERENCE_SHOWED_NO_MORE_PEOPLE_AROUND", true);
			}

			for (int i = 0; i < moreFeedUser.size(); i++) {

				FeedUser feedUser = moreFeedUser.get(i);

				if (feedUser.isNoMorePeopleAround()) {
					// The marker page is placed before the flagged user.
					addNoMorePeopleAroundFeed();
				}
				listVideos.add(feedUser);

				if (!user.isLimitPreviewVideo()) {
					// The ask-upload page follows only when the user has no media and
					// lastOriginalSize + i is a nonzero multiple of 11. With lastOriginalSize 0,
					// index 0 is skipped and index 11, the twelfth user, is followed by one.
					if (!(user.hasMedia() || (lastOriginalSize + i) % 11 != 0 || (lastOriginalSize + i) / 11 <= 0)) {
						addAskUploadFeed();
					}

				} else {
					// Counts the users added so far from this batch. With allowance 5, viewed 2,
					// not viewed 4 and a batch of 4, the totals are 3, 4, then 5 at i = 2, so an
					// ask-upload page follows the third user and the last user is dropped.
					if (JustSayHiApplication.getApplication().countViewedFeed() + (JustSayHiApplication.getApplication().countNotViewFeed() - moreFeedUser.size() + i + 1) >= user.getChannel_setting().getMedia_preview_allowance()) {
						addAskUploadFeed();
						return;
					}
				}
			}
		}

	}

	public void addWhyNotFeed() {

		FeedUser feedUser = new FeedUser();
		feedUser.setUiType(FeedUser.TYPE_WHY_NOT);
		listVideos.add(feedUser);
	}

	private void addAskUploadFeed() {
		FeedUser feedUser = new FeedUser();
		feedUser.setUiType(FeedUser.TYPE_ASK_UPLOAD);
		listVideos.add(feedUser);
	}

	private void addNoMorePeopleAroundFeed() {
		FeedUser feedUser = new FeedUser();
		feedUser.setUiType(FeedUser.TYPE_NO_MORE_PEOPLE_AROUND);
		listVideos.add(feedUser);
	}

	private void addHelpWizardFeed(int index) {
		FeedUser feedUser = new FeedUser();
		feedUser.setUiType(FeedUser.TYPE_WIZARD_HELP);
		listVideos.add(index, feedUser);
	}

	public FeedUser getFeedItemAtIndex(int index) {
		FeedUser user = null;
		// An index past the end resets to the splash screen and returns an empty FeedUser, so
		// callers still get a non-null entry.
		if (index >= listVideos.size()) {
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
			user = new FeedUser();
		} else {
			user = listVideos.get(index);
		}
		return user;
	}

	@Override
	public int getCount() {
		return listVideos.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Makes the pager treat every existing page as gone whenever the data set changes, so
		// pages are rebuilt from listVideos.
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);

		if (position <= getCount()) {
			// Besides the detach done by the superclass, the fragment is removed through its own
			// manager. commitAllowingStateLoss keeps the commit from throwing after the activity
			// state is saved.
			FragmentManager manager = ((Fragment) object).getFragmentManager();
			FragmentTransaction trans = manager.beginTransaction();
			trans.remove((Fragment) object);
			trans.commitAllowingStateLoss();
		}
	}

	/**
	 * Removes the pages from one before to one after the current item, clamped to the list; e.g.
	 * current 5 of 10 removes 4, 5 and 6, and current 0 of 1 removes only 0.
	 */
	public void destroyAllItem() {
		int mPosition = mViewPager.getCurrentItem();
		int mPositionMax = mPosition;

		if (mViewPager.getCurrentItem() < listVideos.size() - 1) {
			mPositionMax = mViewPager.getCurrentItem() + 1;
		}

		if (listVideos.size() > 0 && mPosition < listVideos.size()) {
			if (mPosition > 0) {
				mPosition--;
			}

			for (int i = mPosition; i <= mPositionMax; i++) {
				try {
					// instantiateItem returns the existing fragment for the position or builds one
					// through getItem, so there is always something to destroy. Failures are only
					// logged.
					Object item = instantiateItem((ViewGroup) mViewPager, i);
					if (item != null) {
						destroyItem((ViewGroup) mViewPager, i, item);
					}

				} catch (Exception e) {
					Log.i("UserVideoAdapter", "no more Fragment in FragmentPagerAdapter");
				}
			}
		}
	}

	@Override
	public Fragment getItem(int position) {

		Fragment fragment = null;

		FeedUser feedUser = listVideos.get(position);

		if (feedUser.getUiType() == FeedUser.TYPE_WIZARD_HELP) {

			WizardHelpItemFragment wizardHelpItemFragment = new WizardHelpItemFragment();
			fragment = wizardHelpItemFragment;
			Bundle data = new Bundle();
			// The wizard page receives its own position, which is 0 to 3 because the wizard
			// entries sit at the front.
			data.putInt(WizardHelpItemFragment.ARG_WIZARD_HELP_ITEM_POSITION, position);
			wizardHelpItemFragment.setArguments(data);

		} else if (feedUser.getUiType() == FeedUser.TYPE_NORMAL) {

			FeedMutiMediaFragment feedMutiMediaRootFragment = new FeedMutiMediaFragment();

			feedMutiMediaRootFragment.setFeedUser(listVideos.get(position));
			feedMutiMediaRootFragment.setFlagVideoListener(flagVideoListener);
			feedMutiMediaRootFragment.setPosition(position);

			fragment = feedMutiMediaRootFragment;

		} else if (feedUser.getUiType() == FeedUser.TYPE_WHY_NOT) {

			FeedNoDataHomeScreen whyNotInfoHomeScreen = new FeedNoDataHomeScreen();
			fragment = whyNotInfoHomeScreen;

		} else if (feedUser.getUiType() == FeedUser.TYPE_ASK_UPLOAD) {

			FeedAskUploadVideoPhotoFragment askUploadVideoPhotoFragment = new FeedAskUploadVideoPhotoFragment();
			Bundle bundle = new Bundle();

			JustSayHiApplication application = JustSayHiApplication.getApplication();
			User user = application.getUser_2();

			if (user == null) {
				JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
				// Without a current user, a blank fragment is returned after the splash reset.
				fragment = new Fragment();

			} else {

				if (user.isLimitPreviewVideo()) {
					// Limited-preview users get no skip button, so they cannot pass the upload
					// request.
					bundle.putBoolean("com.mingle.justsayhi.fragments.feeds.FeedAskUploadVideoPhotoFragment.showSkipButton", false);
				} else {
					bundle.putBoolean("com.mingle.justsayhi.fragments.feeds.FeedAskUploadVideoPhotoFragment.showSkipButton", true);
				}

				bundle.putBoolean("com.mingle.justsayhi.fragments.feeds.FeedAskUploadVideoPhotoFragment.showContent", true);
				askUploadVideoPhotoFragment.setArguments(bundle);
				askUploadVideoPhotoFragment.setAskUploadVideoPhotoCallBack(askUploadVideoPhotoCallBack);

				fragment = askUploadVideoPhotoFragment;
			}

		} else if (listVideos.get(position).getUiType() == FeedUser.TYPE_NO_MORE_PEOPLE_AROUND) {

			FeedNoMorePeopleAroundFragment feedNoMorePeopleAroundScreen = new FeedNoMorePeopleAroundFragment();
			fragment = feedNoMorePeopleAroundScreen;
		}

		// A UI type matched by none of the branches leaves this null.
		return fragment;

	}
}
