/*
 * Pages between a user's video and photo, showing one page for each of the two that is present.
 * getCount and getItem read the public fields on every call, so both follow a caller that replaces
 * them. With both present the video comes first, matching VIDEO_INDEX and PHOTO_INDEX.
 */
package com.mingle.justsayhi.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mingle.justsayhi.fragments.MyVideoOrPhotoFragment;
import com.mingle.justsayhi.models.UserPhoto;
import com.mingle.justsayhi.models.UserVideo;

public class MyVideoAdapter extends FragmentStatePagerAdapter {
    private Context context;

    public UserPhoto userPhoto;
    public UserVideo userVideo;
    public static final int NO_VIDEO_MAX_NUM_ITEM = 2;
    public static final int VIDEO_INDEX = 0;
    public static final int PHOTO_INDEX = 1;

    public MyVideoAdapter(FragmentManager fm, Context context, UserPhoto userPhoto,
                          UserVideo userVideo) {
        super(fm);
        this.context = context;
        this.userPhoto = userPhoto;
        this.userVideo = userVideo;
    }

    @Override
    public int getCount() {
        int result = 0;

        // Each present item adds one page: both give 2, one gives 1, none gives 0.
        if (userVideo != null) {
            result++;
        }

        if (userPhoto != null) {
            result++;
        }

        return result;
    }


    @Override
    public Fragment getItem(int position) {

        // Both present: position 0 is the video and any other position is the photo.
        if (userPhoto != null && userVideo != null) {

            if (position == VIDEO_INDEX) {
                MyVideoOrPhotoFragment videoOrPhotoFragment = new MyVideoOrPhotoFragment();
                videoOrPhotoFragment.setUserVideo(userVideo);
                videoOrPhotoFragment.setUserPhoto(null);

                return videoOrPhotoFragment;
            } else {
                MyVideoOrPhotoFragment videoOrPhotoFragment = new MyVideoOrPhotoFragment();
                videoOrPhotoFragment.setUserPhoto(userPhoto);
                videoOrPhotoFragment.setUserVideo(null);

                return videoOrPhotoFragment;

            }
        } else if (userPhoto != null) {
            // Photo only: its single page at position 0 is the photo.
            MyVideoOrPhotoFragment videoOrPhotoFragment = new MyVideoOrPhotoFragment();
            videoOrPhotoFragment.setUserPhoto(userPhoto);
            videoOrPhotoFragment.setUserVideo(null);

            return videoOrPhotoFragment;

        } else {
            // Otherwise only the video is set, and its single page shows it.
            MyVideoOrPhotoFragment videoOrPhotoFragment = new MyVideoOrPhotoFragment();
            videoOrPhotoFragment.setUserVideo(userVideo);
            videoOrPhotoFragment.setUserPhoto(null);

            return videoOrPhotoFragment;
        }

    }
}
