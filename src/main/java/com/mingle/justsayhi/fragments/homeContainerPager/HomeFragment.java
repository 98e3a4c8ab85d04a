/*
 * Runs the home feed screen: a vertical pager of feed users, with the current user's name,
 * location and a like ("hi") button laid over it. The adapter is built from the application's
 * shared feed list, and currentVideoIndex tracks the shown page. On each page change,
 * onPageSelected first finishes the page being left (marks it watched, counts swipes, reports
 * viewing time from startViewingFeed) and then shows the new page through showFeedInfo. Near the
 * end of the list it asks HomeActivity to load more. Until the like-help dialog has been shown
 * once, a spring-driven heart-beat animation pulses the like button.
 */
package com.mingle.justsayhi.fragments.homeContainerPager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chartbeat.androidsdk.Tracker;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.mingle.global.base.BaseFragment;
import com.mingle.global.base.BaseFragmentActivity;
import com.mingle.global.utils.ArrayUtil;
import com.mingle.global.utils.DateUtil;
import com.mingle.global.utils.PreferenceUtil;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.activities.HomeActivity;
import com.mingle.justsayhi.adapters.UserVideoAdapter;
import com.mingle.justsayhi.fragments.feeds.FeedAskUploadVideoPhotoFragment;
import com.mingle.justsayhi.fragments.feeds.FeedMutiMediaFragment;
import com.mingle.justsayhi.fragments.feeds.FeedNewUserVideoFragment;
import com.mingle.justsayhi.fragments.homeOverlay.LikeBtnHelpDialogFragment;
import com.mingle.justsayhi.models.FeedUser;
import com.mingle.justsayhi.models.LoginRequest;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.net.ReTroFitConnector;
import com.mingle.justsayhi.net.retrofitWrapper.ApiUtils;
import com.mingle.justsayhi.utils.EventsTrackingUtil;
import com.mingle.justsayhi.utils.FeedUtil;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.mingle.justsayhi.widgets.IndicatorVerticalViewpagerControl;
import com.mingle.justsayhi.widgets.VerticalAndEnableTouchViewPager;
import com.mingle.justsayhi.widgets.VerticalViewPager;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeFragment extends BaseFragment implements VerticalViewPager.OnPageChangeListener,
        VerticalAndEnableTouchViewPager.OnItemClickListener,
        FeedNewUserVideoFragment.FlagVideoListener {
    /**
     * Load-more threshold: more feed is requested when the newly selected index equals count minus
     * this value, e.g. with 20 items, landing on index 14.
     */
    public final static int MAX_VIDEO_REMAIN = 6;

    // auto heart beat
    private final BaseSpringSystem mSpringSystem = SpringSystem.create();
    /**
     * One shared listener, attached to each spring that startHeartBeat creates; it turns spring
     * values into the like button's scale.
     */
    private final HoldSpringListener mSpringListener = new HoldSpringListener();
    /**
     * A new spring is created on every startHeartBeat call; runableHeartBeat calls setEndValue on
     * it, so the runnable must only be posted after this is set.
     */
    private Spring mScaleSpring;
    /**
     * Posts runableHeartBeat again and again; onDestroyView removes its pending callbacks.
     */
    private final Handler mHeartBeatHandler = new Handler();

    private TextView tvName, tvLocation;

    // views
    private VerticalAndEnableTouchViewPager lstVideos;
    private ImageView imgLocation;

    private UserVideoAdapter userVideoAdapter;

    /**
     * Index of the page whose info is on screen; onPageSelected reads the old value to finish the
     * page being left before it stores the new position.
     */
    private int currentVideoIndex;

    private IndicatorVerticalViewpagerControl layoutStep;
    /**
     * Epoch milliseconds when a normal feed item was shown, or -1 while a non-normal item is
     * shown; onPageSelected turns the difference into seconds viewed.
     */
    private long startViewingFeed;

    public void destroyAllFragments() {
        userVideoAdapter.destroyAllItem();
    }

    /**
     * Clears the stop flag and attaches a fresh spring, then schedules the first beat 1000 ms
     * later; from then on the runnable reschedules itself.
     */
    private void startHeartBeat() {
        isStopHeartBeat = false;
        mScaleSpring = mSpringSystem.createSpring();
        mScaleSpring.addListener(mSpringListener);

        mHeartBeatHandler.postDelayed(runableHeartBeat, 1000);
    }

    /**
     * Removing the listeners stops spring updates from scaling the button; the scale is reset by
     * hand and the flag makes the next runnable run settle the spring instead of posting again.
     */
    private void stopHeartBeat() {
        if (mScaleSpring != null) {
            mScaleSpring.removeAllListeners();
        }
        if (btnHi != null) {
            btnHi.setScaleX(1f);
            btnHi.setScaleY(1f);
        }
        isStopHeartBeat = true;
    }

    /**
     * Current spring target, toggled between 0 and 1 by heartBeat; 1 means the shrunken button.
     */
    int springValue=0;
    boolean isStopHeartBeat = false;
    /**
     * Each run flips the target and then waits according to the new value: after moving to 1
     * (shrink) it waits 500 ms, after moving back to 0 it waits 800 ms. Once stopped, it sets the
     * end value to 1 and does not repost.
     */
    Runnable runableHeartBeat = new Runnable() {
        @Override
        public void run() {
            if (isStopHeartBeat) {
                mScaleSpring.setEndValue(1);
            } else {
                heartBeat();
                if(springValue==0)
                    mHeartBeatHandler.postDelayed(runableHeartBeat, 800);
                else
                    mHeartBeatHandler.postDelayed(runableHeartBeat, 500);
            }
        }
    };

    /**
     * Flips the spring target; the spring animates toward it and HoldSpringListener applies the
     * resulting scale.
     */
    public void heartBeat(){
        if(springValue==0)
            springValue = 1;
        else
            springValue = 0;
        mScaleSpring.setEndValue(springValue);
    }

    /**
     * Maps the spring value linearly from 0..1 onto a scale of 1..0.8, so value 0.5 gives scale
     * 0.9 and value 1 gives 0.8.
     */
    private class HoldSpringListener extends SimpleSpringListener {

        @Override
        public void onSpringUpdate(Spring spring) {
            float mappedValue = (float) SpringUtil.mapValueFromRangeToRange(
                    spring.getCurrentValue(), 0, 1, 1, 0.8);
            btnHi.setScaleX(mappedValue);
            btnHi.setScaleY(mappedValue);
        }
    }

    /**
     * Depends on currentVideoIndex matching the pager's current page; at the last page the pager
     * receives an index one past the end.
     */
    public void scrollToNextPage() {
        lstVideos.setCurrentItem(currentVideoIndex + 1);
    }

    /**
     * Only the first call for an unwatched item has any effect, and the persisted view counter
     * rises only for TYPE_NORMAL items.
     */
    private void saveToHistory(FeedUser feedUser) {
        if (!feedUser.isWatched()) {
            feedUser.setWatched(true);
            if (feedUser.getUiType() == FeedUser.TYPE_NORMAL) {
                increaseNumFeedPreview();
            }
        }
    }

    /**
     * mark video watched (for video)
     *
     * @param feedUser
     */
    private void markVideoWatched(FeedUser feedUser) {
        // Acts only on normal items that have a primary video. With no logged-in user the app
        // resets to the splash screen. Otherwise it marks the item watched locally, sends an
        // analytics event, and posts the watch with the user's device id and auth token. Both
        // callbacks are empty, so the local watched flag stays set even if the request fails.
        if (feedUser.getUiType() == FeedUser.TYPE_NORMAL
                && feedUser.getPrimary_video() != null) {
            final User user = JustSayHiApplication.getApplication().getUser_2();
            if (user == null) {
                JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            } else {
                saveToHistory(feedUser);

                LoginRequest baseRequest = new LoginRequest();
                baseRequest.setDevice_id(user.getDevice_id());
                baseRequest.setAuth_token(user.getAuth_token());

                EventsTrackingUtil
                        .sendAmplitudeEvent(getString(R.string.amplitude_event_view_users));
                ReTroFitConnector.justSayHiApi.markVideoWatched(
                        ApiUtils.defaultParams(),
                        feedUser.getPrimary_video().getId(), baseRequest,
                        new Callback<Void>() {

                            @Override
                            public void success(Void result, Response response) {

                            }

                            @Override
                            public void failure(RetrofitError error) {
                            }
                        });
            }
        }
    }

    // mark photo watched (for photo)
    private void markPhotoWatched(FeedUser feedUser) {
        // Same flow as markVideoWatched, but it uses the primary photo's id and the photo
        // endpoint.
        if (feedUser.getUiType() == FeedUser.TYPE_NORMAL
                && feedUser.getPrimary_photo() != null) {
            final User user = JustSayHiApplication.getApplication().getUser_2();
            if (user == null) {
                JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            } else {
                saveToHistory(feedUser);

                LoginRequest baseRequest = new LoginRequest();
                baseRequest.setDevice_id(user.getDevice_id());
                baseRequest.setAuth_token(user.getAuth_token());

                EventsTrackingUtil
                        .sendAmplitudeEvent(getString(R.string.amplitude_event_view_users));
                ReTroFitConnector.justSayHiApi.markPhotoWatched(
                        ApiUtils.defaultParams(),
                        feedUser.getPrimary_photo().getId(), baseRequest,
                        new Callback<Void>() {

                            @Override
                            public void success(Void result, Response response) {

                            }

                            @Override
                            public void failure(RetrofitError error) {
                            }
                        });
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Starts a newly attached fragment from the first page.
        currentVideoIndex = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View results = inflater.inflate(R.layout.home_fragment, container,
                false);
        // Views must be bound before initEvents and loadData, because both use btnHi and the text
        // views.
        findView(results);
        initEvents();

        lstVideos.setOnPageChangeListener(this);
        lstVideos.setPageMargin(0);
        lstVideos.setOnItemClickListener(this);

        // Listeners are set before loadData assigns the adapter, so later page selections reach
        // onPageSelected.
        loadData();

        // The same preference is written as true by the like button's first click; after that, new
        // views do not start the heart beat.
        boolean isShowedLikeBtnHelpText = PreferenceUtil.getBoolSharePreferenceForKey("com.mingle.justsayhi.PREFERENCE_IS_SHOW_LIKE_HELP");
        if (!isShowedLikeBtnHelpText) {
            startHeartBeat();
        }

        return results;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initYEXT and checkRuntimePermission run only when the host is a HomeActivity that is
        // still running.
        if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).initYEXT();
            ((HomeActivity) getActivity()).checkRuntimePermission();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the like button image for the current item from its voted flag and the user's
        // liked ids; this is skipped while the adapter is empty.
        if (userVideoAdapter != null && userVideoAdapter.getCount() > 0) {
            updateLikeStatus(userVideoAdapter.getFeedItemAtIndex(currentVideoIndex));
        }
        // Reports a view to the Chartbeat tracker on every resume.
        Tracker.trackView(getString(R.string.chartbeats_new_videos_id), getString(R.string.chartbeats_new_videos));
    }

    private void findView(View rootView) {
        lstVideos = (VerticalAndEnableTouchViewPager) rootView
                .findViewById(R.id.lstVideos);

        tvName = (TextView) rootView.findViewById(R.id.tvName);
        tvLocation = (TextView) rootView.findViewById(R.id.tvLocation);
        // btnHi and btnHiOverlay are fields declared further down the class.
        btnHi = (ImageView) rootView.findViewById(R.id.btnHi);
        btnHiOverlay = (ProgressBar) rootView.findViewById(R.id.btnHiOverlay);
        imgLocation = (ImageView) rootView.findViewById(R.id.imLocation);

        layoutStep = (IndicatorVerticalViewpagerControl) rootView
                .findViewById(R.id.layoutStep);
    }

    private void initEvents() {
        // Clicking toggles a like on the current item. If the user already liked it, it unvotes;
        // otherwise it votes, unless the channel requires primary media that the user lacks. The
        // first click also shows the help dialog once.
        btnHi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final User user = JustSayHiApplication.getApplication()
                        .getUser_2();
                if (user == null) {
                    JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
                } else {
                    // The index check keeps instantiateItem within the adapter's range.
                    if (currentVideoIndex < userVideoAdapter.getCount()) {
                        final Fragment fragment = (Fragment) userVideoAdapter
                                .instantiateItem(lstVideos, currentVideoIndex);
                        if (fragment instanceof FeedMutiMediaFragment) {
                            int mediaId = ((FeedMutiMediaFragment) fragment).getCurrentMediaId();
                            // A media id of -1 means no media can be voted on. The vote is
                            // skipped, but the help-dialog logic below still runs.
                            if (mediaId != -1) {
                                boolean isPlayVideo = ((FeedMutiMediaFragment) fragment).currentIsVideo();
                                final FeedUser feedUser = userVideoAdapter.getFeedItemAtIndex(currentVideoIndex);
                                // The liked state comes from the user's liked id list, not from
                                // the item's voted flag; on unvote, the flag is cleared before
                                // FeedUtil is called.
                                if (ArrayUtil.arrayContains(user.getLiked_user_ids(), feedUser.getId())) {
                                    feedUser.setVoted(false);
                                    // Do unvote
                                    FeedUtil.unvoteUser(getActivity(), feedUser, mediaId, isPlayVideo, btnHi, btnHiOverlay);
                                } else {
                                    // check if required to upload primary media to like
                                    if (user.getChannel_setting().isForce_primary_media_to_like()
                                            && !user.isMediaAvailable()) {
                                        // The popup explains the like condition, and the return
                                        // also skips the help-dialog step.
                                        JustSayHiUtil
                                                .showSimplePopupWithCustomView(
                                                        getActivity(),
                                                        getString(R.string.feed_like_condition),
                                                        "", new View.OnClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                    View v) {
                                                            }
                                                        });
                                        return;
                                    }
                                    // proceed voting
                                    FeedUtil.voteUser(getActivity(), feedUser, mediaId, isPlayVideo, btnHi, btnHiOverlay);
                                }
                            }
                        }

                        // On the first qualifying click, the dialog is shown, the flag is saved as
                        // true and the heart beat stops, so this happens once per install.
                        boolean isShowedLikeBtnHelpText = PreferenceUtil.getBoolSharePreferenceForKey("com.mingle.justsayhi.PREFERENCE_IS_SHOW_LIKE_HELP");
                        if (!isShowedLikeBtnHelpText) {
                            LikeBtnHelpDialogFragment dialog = new LikeBtnHelpDialogFragment();
                            dialog.show(getFragmentManager(), "LikeBtnHelpDialogFragment");
                            PreferenceUtil.saveToPreference(getActivity().getApplicationContext(), "com.mingle.justsayhi.PREFERENCE_IS_SHOW_LIKE_HELP", true);
                            stopHeartBeat();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (userVideoAdapter != null && userVideoAdapter.getCount() != 0) {
            // If the adapter shrank below the stored index, the index falls back to 0 so the
            // lookup stays in range.
            if (currentVideoIndex >= userVideoAdapter.getCount()) {
                currentVideoIndex = 0;
            }
            final FeedUser feedUser = userVideoAdapter
                    .getFeedItemAtIndex(currentVideoIndex);
            if (feedUser != null) {
                if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) getActivity()).increasePageView();
                }
                // Only an unwatched normal item is finished, so swiping back over an item does not
                // count it twice.
                if (feedUser.getUiType() == FeedUser.TYPE_NORMAL
                        && !feedUser.isWatched()) {
                    // count swiped feeds and force open the middle menu once
                    // the count reaches 10, unless it was already shown
                    boolean forcedOpenMiddleMenu = PreferenceUtil
                            .getBoolSharePreferenceForKey(getContext(),
                                    "com.mingle.justsayhi.PREFERENCE_SHOWED_FORCED_OPEN_MIDDLE_MENU", false);
                    // The swipe counter is persisted and counts up to 10. This method never sets
                    // the forced-menu flag, so while it stays false the menu is requested again on
                    // every qualifying swipe from the tenth on.
                    if (!forcedOpenMiddleMenu) {
                        int numFeedSwiped = PreferenceUtil
                                .getIntSharePreferenceForKey(getContext(), "com.mingle.justsayhi.PREFERENCE_NUM_FEED_SWIPED", 0);
                        numFeedSwiped++;
                        PreferenceUtil.saveToPreference(getContext(), "com.mingle.justsayhi.PREFERENCE_NUM_FEED_SWIPED", numFeedSwiped);
                        if (numFeedSwiped >= 10 && getActivity() != null && getActivity() instanceof HomeActivity) {
                            ((HomeActivity) getActivity()).showForceClickMiddleMenu();
                        }
                    }

                    // mark video/photo was watched
                    if (feedUser.getPrimary_video_id() > 0
                            && feedUser.getPrimary_video() != null) {
                        // mark video was watched
                        markVideoWatched(feedUser);
                    } else if (feedUser.getPrimary_photo_id() > 0
                            && feedUser.getPrimary_photo() != null) {
                        // mark photo was watched
                        markPhotoWatched(feedUser);
                    }
                    // The item is marked watched even when it has neither media. In that case
                    // saveToHistory is not called and the view counter does not rise.
                    feedUser.setWatched(true);
                    // sent upsight event
                    EventsTrackingUtil.sendUpsightEvent(getContext(), getString(R.string.event_view_users));
                    // sent amplitude event
                    float viewingTime = ((float) (DateUtil.now().getTime() - startViewingFeed)) / ((float) 1000);
                    EventsTrackingUtil.sendAmplitudeEvent(getString(R.string.amplitude_event_time_spent_viewing_feed),
                            "duration", viewingTime);
                }

                // From here on, the newly selected page is current.
                currentVideoIndex = position;
                final FeedUser tempFeedUser = userVideoAdapter
                        .getFeedItemAtIndex(currentVideoIndex);


                // Wizard help pages drive the step indicator with their pager index.
                if (tempFeedUser.getUiType() == FeedUser.TYPE_WIZARD_HELP) {
                    layoutStep.setPageSelected(currentVideoIndex);
                }
                if (tempFeedUser != null) {
                    showFeedInfo(tempFeedUser);
                    // load more videos when only a few remain
                    if (userVideoAdapter.getFeedItemAtIndex(userVideoAdapter.getCount() - 1).getUiType() != FeedUser.TYPE_WHY_NOT
                            && currentVideoIndex == userVideoAdapter.getCount() - MAX_VIDEO_REMAIN) {
                        // call loading here
                        HomeActivity homeActivity = ((HomeActivity) getActivity());
                        if (homeActivity != null && !homeActivity.isFinishing()) {
                            homeActivity.loadMoreVideo();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onItemClick(int index) {
        // A tap is forwarded to the page fragment when it is one of the two feed types; other page
        // types ignore it.
        final Fragment fragment = (Fragment) userVideoAdapter
                .instantiateItem(lstVideos, index);

        if (fragment instanceof FeedNewUserVideoFragment) {
            ((FeedNewUserVideoFragment) fragment).clickOnMe();
        } else if (fragment instanceof FeedMutiMediaFragment) {
            ((FeedMutiMediaFragment) fragment).clickOnMe();
        }
    }

    @Override
    public void flaged(int position) {
        // A flagged item counts as watched, and the pager moves on unless the item was the last
        // page.
        FeedUser feedUser = userVideoAdapter.getFeedItemAtIndex(position);
        saveToHistory(feedUser);
        if (position < userVideoAdapter.getCount() - 1) {
            lstVideos.setCurrentItem(position + 1);
        }
    }

    public void removeAskUploadPhotoFeeds() {
        // The adapter is rebuilt from the application's current list and the view restarts at
        // index 0; if the list is empty, HomeActivity opens its new-content flow instead.
        if (JustSayHiApplication.getApplication().getLstVideoData().size() > 0) {
            userVideoAdapter = new UserVideoAdapter(getFragmentManager(),
                    getActivity(), JustSayHiApplication.getApplication().getLstVideoData(), this,
                    (FeedAskUploadVideoPhotoFragment.AskUploadVideoPhotoCallBack) getActivity(), lstVideos);
            lstVideos.setAdapter(userVideoAdapter);
            currentVideoIndex = 0;
            updateUI();
            showFeedInfo(userVideoAdapter.getFeedItemAtIndex(currentVideoIndex));
        } else {
            ((HomeActivity) getActivity()).openNew();
        }
    }

    public void clearData() {
        // Clears the adapter's data and then refreshes the pager; this does nothing if the adapter
        // was never built.
        if (userVideoAdapter != null) {
            userVideoAdapter.clearData();
            updateUI();
        }
    }

    public void updateUI() {
        if (userVideoAdapter != null) {
            // The lock only keeps this notify apart from other code that synchronizes on the same
            // adapter instance.
            synchronized (userVideoAdapter) {
                userVideoAdapter.notifyDataSetChanged();
            }
        }
    }

    public void addWhyNotMeFeed() {
        userVideoAdapter.addWhyNotFeed();
    }

    public void addOneFeed(int lastOriginalSize, FeedUser feedUser) {
        userVideoAdapter.addOneFeed(lastOriginalSize, feedUser);
    }

    public void addMoreFeed(int lastOriginalSize, ArrayList<FeedUser> moreFeedUser) {
        userVideoAdapter.addMoreFeed(lastOriginalSize, moreFeedUser);
    }

    private ImageView btnHi;
    private ProgressBar btnHiOverlay;

    public void pauseCurrentVideo() {
        // Looks up the current page's fragment through the adapter; only the two video-capable
        // feed types are paused.
        Fragment fragment = (Fragment) userVideoAdapter
                .instantiateItem(lstVideos, currentVideoIndex);
        if (fragment != null) {
            if (fragment instanceof FeedNewUserVideoFragment) {
                ((FeedNewUserVideoFragment) fragment).pauseVideoPlayback();
            } else if (fragment instanceof FeedMutiMediaFragment) {
                ((FeedMutiMediaFragment) fragment).pauseVideoPlayback();
            }
        }
    }

    public void playCurrentVideo() {
        // Counterpart of pauseCurrentVideo: it restarts playback on the current page's fragment if
        // it is a video-capable type.
        Fragment fragment = (Fragment) userVideoAdapter
                .instantiateItem(lstVideos, currentVideoIndex);
        if (fragment != null) {
            if (fragment instanceof FeedNewUserVideoFragment) {
                ((FeedNewUserVideoFragment) fragment).startVideoPlayback();
            } else if (fragment instanceof FeedMutiMediaFragment) {
                ((FeedMutiMediaFragment) fragment).startVideoPlayback();
            }
        }
    }

    private void showFeedInfo(FeedUser feedUser) {
        // Non-normal items stop the viewing timer (-1) and hide the overlay controls. Wizard help
        // pages also hide the navigation bar and show the step indicator; other special pages show
        // the navigation bar and hide the indicator.
        if (feedUser.getUiType() != FeedUser.TYPE_NORMAL) {
            startViewingFeed = -1;
            hideAllControl();
            if (feedUser.getUiType() == FeedUser.TYPE_WIZARD_HELP) {
                ((HomeActivity) getActivity()).hideNavigationBar();

                layoutStep.setVisibility(View.VISIBLE);
            } else {
                ((HomeActivity) getActivity()).showNavigationBar();
                layoutStep.setVisibility(View.GONE);
            }
        } else {
            // A normal item starts the viewing timer that onPageSelected reads when the page is
            // left.
            startViewingFeed = DateUtil.now().getTime();
            showAllControl();
            layoutStep.setVisibility(View.GONE);
            ((HomeActivity) getActivity()).showNavigationBar();
            showVideoInfo(feedUser);
        }
    }

    private void showVideoInfo(FeedUser feedUser) {
        tvName.setText(feedUser.getName());
        // Location falls back in order: the item's own location, then the primary video's location
        // if the video id is positive, then the primary photo's, and finally the unknown-location
        // text.
        if (feedUser.getLocation() != null && !TextUtils.isEmpty(feedUser.getLocation())) {
            tvLocation.setText(feedUser.getLocation());
        } else {
            if (feedUser.getPrimary_video() != null && feedUser.getPrimary_video_id() > 0) {
                if (feedUser.getPrimary_video().getLocation() != null && !"".equals(feedUser.getPrimary_video().getLocation())) {
                    tvLocation.setText(feedUser.getPrimary_video().getLocation());
                } else {
                    tvLocation.setText(getString(R.string.message_unknown_location));
                }
            } else {
                if (feedUser.getPrimary_photo() != null && feedUser.getPrimary_photo_id() > 0) {
                    if (feedUser.getPrimary_photo().getLocation() != null && !"".equals(feedUser.getPrimary_photo().getLocation())) {
                        tvLocation.setText(feedUser.getPrimary_photo().getLocation());
                    } else {
                        tvLocation.setText(getString(R.string.message_unknown_location));
                    }
                } else {
                    tvLocation.setText(getString(R.string.message_unknown_location));
                }
            }
        }
        updateLikeStatus(feedUser);
    }

    private void updateLikeStatus(FeedUser feedUser) {
        final User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            // The selected image appears when the item was voted locally or its id is in the
            // user's liked list; the button stays enabled in both cases, so it can unvote.
            if (feedUser.isVoted() || ArrayUtil.arrayContains(user.getLiked_user_ids(), feedUser.getId())) {
                btnHi.setEnabled(true);
                btnHi.setImageResource(R.drawable.hi_button_selected);
            } else {
                btnHi.setEnabled(true);
                btnHi.setImageResource(R.drawable.hi_button_selector);
            }
        }
    }

    private void loadData() {
        ArrayList<FeedUser> lstData = JustSayHiApplication.getApplication()
                .getLstVideoData();
        // The adapter is built from the application's shared list and given to the pager whether
        // or not that list has items.
        userVideoAdapter = new UserVideoAdapter(getFragmentManager(),
                getActivity(), lstData, this,
                (FeedAskUploadVideoPhotoFragment.AskUploadVideoPhotoCallBack) getActivity(), lstVideos);
        if (lstData != null && lstData.size() != 0) {
            lstVideos.setAdapter(userVideoAdapter);

            currentVideoIndex = 0;

            final FeedUser tempFeedUser = userVideoAdapter
                    .getFeedItemAtIndex(currentVideoIndex);

            // With data, the first item's info is shown at once, because no page-selected event
            // occurs for the first page.
            showFeedInfo(tempFeedUser);
        } else {
            lstVideos.setAdapter(userVideoAdapter);
            hideAllControl();

            // hide navigation when we have no data
            if(userVideoAdapter.getFeedItemAtIndex(0).getUiType()==FeedUser.TYPE_WIZARD_HELP)
                ((HomeActivity) getActivity()).hideNavigationBar();
        }
    }

    /**
     * The four overlay views are hidden together; showAllControl is the exact reverse.
     */
    private void hideAllControl() {
        btnHi.setVisibility(View.GONE);
        tvLocation.setVisibility(View.GONE);
        tvName.setVisibility(View.GONE);
        imgLocation.setVisibility(View.GONE);
    }

    private void showAllControl() {
        btnHi.setVisibility(View.VISIBLE);
        tvLocation.setVisibility(View.VISIBLE);
        tvName.setVisibility(View.VISIBLE);
        imgLocation.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Pending beats are removed before stopHeartBeat so that no queued run reaches the spring
        // or button after the view is gone.
        mHeartBeatHandler.removeCallbacks(runableHeartBeat);
        stopHeartBeat();
        super.onDestroyView();
    }

    private void increaseNumFeedPreview() {
        // Persisted read-increment-write of the count of viewed normal feed items, starting from
        // 0.
        int current = PreferenceUtil.getIntSharePreferenceForKey(getActivity(),
                "com.mingle.justsayhi.PREFERENCE_COUNT_VIDEO_VIEWED", 0);
        current++;
        PreferenceUtil.saveToPreference(getActivity(),
                "com.mingle.justsayhi.PREFERENCE_COUNT_VIDEO_VIEWED", current);
    }

    public void enableFeedList(boolean enable) {
        // Enables or disables the feed pager's input through setEnabled.
        lstVideos.setEnabled(enable);
    }


}
