/*
 * Pages through one feed user's videos and photos, building a FeedVideoOrPhotoFragment for each
 * entry of the media list. Every page gets the same feed user, flag listener, parent
 * FeedMutiMediaFragment and parent feed position. A page is marked primary when its id matches the
 * user's primary video or photo id and the adapter is not in a public profile. The public-profile
 * flag is read each time a page is built, so it must be set before the pager asks for pages.
 */
package com.mingle.justsayhi.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mingle.justsayhi.fragments.feeds.FeedMutiMediaFragment;
import com.mingle.justsayhi.fragments.feeds.FeedNewUserVideoFragment;
import com.mingle.justsayhi.fragments.feeds.FeedVideoOrPhotoFragment;
import com.mingle.justsayhi.models.FeedUser;
import com.mingle.justsayhi.models.UserMedia;
import com.mingle.justsayhi.models.UserPhoto;
import com.mingle.justsayhi.models.UserVideo;

import java.util.ArrayList;

public class UserMediaHorizontalAdapter extends FragmentPagerAdapter {

	private Context context;
	private FeedUser feedUser;
	private ArrayList<UserMedia> lstData;
	private FeedNewUserVideoFragment.FlagVideoListener flagVideoListener;
	private FeedMutiMediaFragment feedMutiMediaFragment;
	/**
	 * Position of the parent feed page. It is passed unchanged to every media page, not the index
	 * of the media item.
	 */
	private int positionData;
	/**
	 * While true, getItem marks no page as primary.
	 */
	private boolean isInPublicProfile = false;

	public UserMediaHorizontalAdapter(FragmentManager fm, Context context,
			FeedUser feedUser, ArrayList<UserMedia> lstUserMedia,
			FeedNewUserVideoFragment.FlagVideoListener flagVideoListener, int position,
			FeedMutiMediaFragment feedMutiMediaFragment) {
		super(fm);
		this.context = context;
		this.feedUser = feedUser;
		this.lstData = lstUserMedia;
		this.flagVideoListener = flagVideoListener;
		this.positionData = position;
		this.feedMutiMediaFragment = feedMutiMediaFragment;
	}

	public boolean isInPublicProfile() {
		return isInPublicProfile;
	}

	public void setIsInPublicProfile(boolean isInPublicProfile) {
		this.isInPublicProfile = isInPublicProfile;
	}

	@Override
	public int getCount() {
		// Sums the feed user's video and photo counts, taking a null list as zero; e.g. 2 videos
		// and 3 photos give 5 pages. getItem indexes lstData instead, so both must describe the
		// same number of items.
		int count = 0;
		if (feedUser.getVideos() != null) {
			count += feedUser.getVideos().size();
		}
		if (feedUser.getPhotos() != null) {
			count += feedUser.getPhotos().size();
		}

		return count;
	}

	@Override
	public Fragment getItem(int position) {

		UserMedia userMedia = lstData.get(position);
		
		// Anything that is not a UserVideo is cast to UserPhoto, so the list must hold only these
		// two kinds.
		if (userMedia instanceof UserVideo) {

			FeedVideoOrPhotoFragment feedVideoFragment = new FeedVideoOrPhotoFragment();
			feedVideoFragment.setUserVideo((UserVideo) userMedia);

			// The photo slot is cleared so only the video is set on this fragment.
			feedVideoFragment.setUserPhoto(null);
			feedVideoFragment.setFeedUser(this.feedUser);
			feedVideoFragment.setFlagVideoListener(flagVideoListener);
			feedVideoFragment.setPosition(this.positionData);
			feedVideoFragment
					.setFeedMutiMediaFragment(this.feedMutiMediaFragment);
			if (((UserVideo) userMedia).getId() == feedUser
					.getPrimary_video_id() && !isInPublicProfile) {
				feedVideoFragment.setIsPrimaryFeed(true);
			} else {
				feedVideoFragment.setIsPrimaryFeed(false);
			}
			return feedVideoFragment;
		} else {
			
			FeedVideoOrPhotoFragment feedVideoFragment = new FeedVideoOrPhotoFragment();
			feedVideoFragment.setUserPhoto((UserPhoto) userMedia);
			feedVideoFragment.setUserVideo(null);
			feedVideoFragment.setFeedUser(this.feedUser);
			feedVideoFragment.setFlagVideoListener(flagVideoListener);
			feedVideoFragment.setPosition(this.positionData);
			feedVideoFragment
					.setFeedMutiMediaFragment(this.feedMutiMediaFragment);
			if (((UserPhoto) userMedia).getId() == feedUser
					.getPrimary_photo_id() && !isInPublicProfile) {
				feedVideoFragment.setIsPrimaryFeed(true);
			} else {
				feedVideoFragment.setIsPrimaryFeed(false);
			}
			return feedVideoFragment;
		}

		
	}

}
