/*
 * Shows the fans list screen by reusing the standard feed fragment. It supplies only the
 * empty-list message, its page-view tracking, and the request that loads the fans for the cached
 * user's id into the callback given by the base class.
 */
package com.mingle.justsayhi.fragments.homeContainerPager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chartbeat.androidsdk.Tracker;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.fragments.feeds.FeedNewUserVideoFragment;
import com.mingle.justsayhi.models.FeedUser;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.net.ReTroFitConnector;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.mingle.justsayhi.widgets.VerticalAndEnableTouchViewPager;
import com.mingle.justsayhi.widgets.VerticalViewPager;

import java.util.ArrayList;
import java.util.Map;

import retrofit.Callback;

public class HomeFansFragment extends HomeStandardFeedFragment implements
        VerticalViewPager.OnPageChangeListener,
        VerticalAndEnableTouchViewPager.OnItemClickListener,
        FeedNewUserVideoFragment.FlagVideoListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
    }

    @Override
    protected void trackForChartBeat() {
        Tracker.trackView(getString(R.string.chartbeats_fans_id), getString(R.string.chartbeats_fans));
    }

    @Override
    protected void init() {
        // Runs before loading so the base class can show this message when no fans come back.
        strEmptyMessage = getString(R.string.message_fans_list_empty);

    }

    /**
     * Without a cached user the app resets to the splash screen and returns without calling the
     * callback.
     */
    @Override
    protected void apiGetData(Map<String, String> params, Callback<ArrayList<FeedUser>> callBackLoadedData) {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return;
        }
        ReTroFitConnector.justSayHiApi.getFansUsers(params, user.getId(), callBackLoadedData);
    }
}
