package com.mingle.justsayhi.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mingle.justsayhi.fragments.feeds.FeedNoDataHomeScreen;

/**
 * The pages of the home screen when no one is around: one page that invites friends.
 */
public class NoVideoAdapter extends FragmentStatePagerAdapter {
    private Context context;

    public NoVideoAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Fragment getItem(int position) {
        return new FeedNoDataHomeScreen();
    }
}
