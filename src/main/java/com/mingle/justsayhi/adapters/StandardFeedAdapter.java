/*
 * Feeds a pager of user feed pages, building each entry's fragment according to its UI type. The
 * adapter holds two list references, the list given at construction and the list the pager reads,
 * which start as the same object. addAskUploadVideoPhoto replaces the read list with a copy
 * holding placeholder entries, after which clearData and addFeed act only on the copy.
 */
package com.mingle.justsayhi.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mingle.justsayhi.fragments.feeds.FeedMutiMediaFragment;
import com.mingle.justsayhi.fragments.feeds.FeedNewUserVideoFragment;
import com.mingle.justsayhi.fragments.feeds.FeedNoDataHomeScreen;
import com.mingle.justsayhi.models.FeedUser;

import java.util.ArrayList;

public class StandardFeedAdapter extends FragmentPagerAdapter {
    private Context context;
    private ArrayList<FeedUser> listVideos;
    private ArrayList<FeedUser> originListVideos;
    private FeedNewUserVideoFragment.FlagVideoListener flagVideoListener;

    public StandardFeedAdapter(FragmentManager fm,
                               Context context,
                               ArrayList<FeedUser> listVideos,
                               FeedNewUserVideoFragment.FlagVideoListener flagVideoListener) {
        super(fm);
        this.context = context;
        this.listVideos = listVideos;
        this.originListVideos = listVideos;
        this.flagVideoListener = flagVideoListener;
    }

    /**
     * Empties the list the pager reads; before addAskUploadVideoPhoto this is also the
     * constructor's list.
     */
    public void clearData() {
        listVideos.clear();
    }

    public void addAskUploadVideoPhoto() {

        // Copies from the constructor's list each time, so repeated calls do not stack
        // placeholders.
        ArrayList<FeedUser> modifiedVideos = new ArrayList<FeedUser>(originListVideos);

        // every 12th page asks the user to upload a video or photo
        for (int i = 11; i < originListVideos.size(); i += 12) {
            // Example: with 30 entries, placeholders go in at 11 and 23; the first insert shifts
            // later entries by one, so each placeholder lands 12 pages after the last.
            FeedUser userFeed = new FeedUser();
            userFeed.setUiType(FeedUser.TYPE_ASK_UPLOAD);
            modifiedVideos.add(i,userFeed);
        }

        // From here on the pager reads the copy, while originListVideos keeps the entries without
        // placeholders.
        listVideos = modifiedVideos;
    }

    public void addFeed(FeedUser feedUser) {
        listVideos.add(feedUser);
    }

    public FeedUser getFeedItemAtIndex(int index) {
        return listVideos.get(index);
    }

    @Override
    public int getCount() {
        return listVideos.size();
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;

        if (listVideos.get(position).getUiType() == FeedUser.TYPE_NORMAL) {
            FeedMutiMediaFragment feedMutiMediaFragment = new FeedMutiMediaFragment();
            feedMutiMediaFragment.setFeedUser(listVideos.get(position));
            feedMutiMediaFragment.setFlagVideoListener(flagVideoListener);
            // The fragment is given its own page position.
            feedMutiMediaFragment.setPosition(position);

            fragment = feedMutiMediaFragment;

        } else if (listVideos.get(position).getUiType() == FeedUser.TYPE_WHY_NOT) {


            // TYPE_WHY_NOT entries get a screen that uses none of the entry's data.
            FeedNoDataHomeScreen whyNotInfoHomeScreen = new FeedNoDataHomeScreen();
            fragment = whyNotInfoHomeScreen;
        }

        return fragment;
    }

}
