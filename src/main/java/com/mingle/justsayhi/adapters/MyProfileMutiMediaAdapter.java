/*
 * Pages through a profile's media list, one fragment per entry, showing either the video or the
 * photo it holds.
 */
package com.mingle.justsayhi.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mingle.justsayhi.fragments.MyVideoOrPhotoFragment;
import com.mingle.justsayhi.models.UserMedia;
import com.mingle.justsayhi.models.UserPhoto;
import com.mingle.justsayhi.models.UserVideo;

import java.util.ArrayList;

public class MyProfileMutiMediaAdapter extends FragmentPagerAdapter {
    private Context context;

    private ArrayList<UserMedia> lstData;

    public MyProfileMutiMediaAdapter(FragmentManager fm, Context context,
                                     ArrayList<UserMedia> lstData) {
        super(fm);
        this.context = context;
        this.lstData = lstData;
    }

    @Override
    public int getCount() {
        // Reads the live list, so entries the caller adds or removes show after a data change
        // notification.
        return this.lstData.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as stale on each data change, so all pages are rebuilt; with getItemId,
        // fragments for entries still present are found again by id.
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        // Ties each cached page to its media entry rather than to its position.
        return System.identityHashCode(lstData.get(position));
    }

    @Override
    public Fragment getItem(int position) {

        UserMedia userMedia = lstData.get(position);

        // A video entry gets a fragment with only the video set, and a photo entry one with only
        // the photo set.
        if (userMedia instanceof UserVideo) {
            MyVideoOrPhotoFragment videoOrPhotoFragment = new MyVideoOrPhotoFragment();
            videoOrPhotoFragment.setUserVideo((UserVideo) userMedia);
            videoOrPhotoFragment.setUserPhoto(null);

            return videoOrPhotoFragment;
        } else if (userMedia instanceof UserPhoto) {
            MyVideoOrPhotoFragment videoOrPhotoFragment = new MyVideoOrPhotoFragment();
            videoOrPhotoFragment.setUserPhoto((UserPhoto) userMedia);
            videoOrPhotoFragment.setUserVideo(null);

            return videoOrPhotoFragment;

        }

        // Any other kind of entry gets a fragment with neither set.
        return new MyVideoOrPhotoFragment();
    }

}
