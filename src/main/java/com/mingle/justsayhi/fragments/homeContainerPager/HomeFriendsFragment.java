/*
 * Supplies the friends feed by overriding three hooks of HomeStandardFeedFragment: the Chartbeat
 * view to report, the message shown when the list is empty, and the request that loads the feed
 * users. The friends list is fetched for the signed-in user held by the application, and the
 * results go straight to the callback the base class passes in.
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

public class HomeFriendsFragment extends HomeStandardFeedFragment implements VerticalViewPager.OnPageChangeListener
        , VerticalAndEnableTouchViewPager.OnItemClickListener, FeedNewUserVideoFragment.FlagVideoListener {
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup scrolContainer,
                             @Nullable Bundle savedInstanceState){
        // Delegates unchanged, so the layout and pager setup come entirely from the base class.
        return super.onCreateView(inflater, scrolContainer, savedInstanceState);
    }

    @Override
    protected void trackForChartBeat(){
        // Reports this screen to Chartbeat using the friends view id and title from string
        // resources.
        Tracker.trackView(getString(R.string.chartbeats_friends_id), getString(R.string.chartbeats_friends));
    }

    @Override
    protected void init(){
        // Fills the inherited strEmptyMessage field with the friends-specific text.
        strEmptyMessage = getString(R.string.message_friends_list_empty);
    }

    @Override
    protected void apiGetData(Map<String, String> params, Callback<ArrayList<FeedUser>> callBackLoadedData) {
        User user = JustSayHiApplication.getApplication().getUser_2();
        // With no stored user, the app is reset to the splash screen and the callback is never
        // invoked; returning here also avoids dereferencing null at user.getId().
        if(user == null){
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return;
        }
        // The paging parameters are passed through untouched along with the user's id, and
        // Retrofit delivers the loaded list asynchronously to callBackLoadedData.
        ReTroFitConnector.justSayHiApi.getFriendsUsers(params, user.getId(), callBackLoadedData);
    }
}
