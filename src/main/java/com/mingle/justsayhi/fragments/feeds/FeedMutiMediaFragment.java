/*
 * Shows one feed user's videos and photos as swipeable pages in a ViewPager, with an "n/total"
 * counter, and pre-fetches every media item one at a time while the fragment is visible to the
 * user. The caller must set the feed user, flag listener, position and public-profile flag before
 * the view is created, because onViewCreated hands them to the adapter. Showing the fragment to
 * the user resets userMediaDownloadIndex and calls downloadUserMedia, which walks lstUserMedia.
 * Each step advances only after the current item's video download callback or photo image-load
 * callback returns, and failed items are retried a limited number of times. Download and
 * visibility events are passed on to the current page's FeedVideoOrPhotoFragment, found by its
 * pager tag.
 */
package com.mingle.justsayhi.fragments.feeds;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mingle.global.base.BaseFragmentActivity;
import com.mingle.global.utils.PreferenceUtil;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.adapters.UserMediaHorizontalAdapter;
import com.mingle.justsayhi.models.FeedUser;
import com.mingle.justsayhi.models.UserMedia;
import com.mingle.justsayhi.models.UserPhoto;
import com.mingle.justsayhi.models.UserVideo;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.mingle.justsayhi.widgets.LeftArrowAnimationControl;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.util.ArrayList;

public class FeedMutiMediaFragment extends Fragment implements ViewPager.OnPageChangeListener {


    private TextView tvMuti;
    private View layoutMuti;

    private ViewPager lstHorizontalContent;
    private UserMediaHorizontalAdapter adapter;
    /**
     * Counted in onViewCreated from the sizes of the feed user's video and photo lists. It is used
     * only for the "n/total" label and the swipe hint.
     */
    private int sum;
    private FeedUser feedUser;
    private LeftArrowAnimationControl layoutSwipeLeft;

    /**
     * Ordered list of pages, built once by loadUserMediaData. The adapter and the download chain
     * both read it.
     */
    private ArrayList<UserMedia> lstUserMedia;
    /**
     * Position in lstUserMedia of the item being fetched. It is shared by the download callbacks
     * and the photo listeners, so a callback advances the chain only when it belongs to this item.
     */
    int userMediaDownloadIndex = 0;
    /**
     * Shared download manager taken from the application in onCreateView. It stays null until the
     * view exists.
     */
    private ThinDownloadManager downloadManager;
    private boolean isInPublicProfile = false;


    /**
     * Receives callbacks for every video download queued by startToDownloadVideo. Progress always
     * goes to the visible page, but only the download whose id matches the item at
     * userMediaDownloadIndex moves the chain on.
     */
    DownloadStatusListener downloadStatusListener = new DownloadStatusListener() {
        @Override
        public void onDownloadComplete(int id) {
            // Stop once the activity is gone or the fragment is hidden. The chain then pauses, and
            // the next setUserVisibleHint(true) restarts it from index 0.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            } else if (!isVisibleToUser) {
                return;
            }

            if (lstHorizontalContent != null) {
                // The tag "android:switcher:" + pager id + ":" + position is the one the pager's
                // fragment adapter gives each page, so this finds the page now on screen. It is
                // null if that page has not been created.
                Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.lstHorizontalContent + ":" + lstHorizontalContent.getCurrentItem());
                // Any completed id is offered to the visible page, even one that is not the
                // current chain item, so the page can start playing if the id is its own video.
                if (fragment != null && fragment instanceof FeedVideoOrPhotoFragment && fragment.isVisible() && ((FeedVideoOrPhotoFragment) fragment).isVisibleToUser()
                        && !fragment.isRemoving() && !fragment.isDetached()) {
                    ((FeedVideoOrPhotoFragment) fragment).prepareToPlayVideo(id);
                }
            }

            Log.d("onDownloadComplete", "id = " + id);
            // Completions from older or other downloads must not move the index, otherwise the
            // chain would skip an item that is still downloading.
            if (!isCurrentDownload(id)) {
                return;
            }
            userMediaDownloadIndex++;
            downloadUserMedia();
        }

        @Override
        public void onDownloadFailed(int id, int errorCode, String errorMessage) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            } else if (!isVisibleToUser) {
                return;
            }

            if (!isCurrentDownload(id)) {
                return;
            }
            // A video is retried until its count reaches UserVideo.MAX_DOWNLOAD_RETRY, and then it
            // is abandoned and the chain moves on.
            if (lstUserMedia.get(userMediaDownloadIndex) instanceof UserVideo) {
                int numRetry = ((UserVideo)lstUserMedia.get(userMediaDownloadIndex)).getNumRetry();
                if (numRetry < UserVideo.MAX_DOWNLOAD_RETRY) {
                    ((UserVideo)lstUserMedia.get(userMediaDownloadIndex)).setNumRetry(++numRetry);
                    ((UserVideo)lstUserMedia.get(userMediaDownloadIndex)).setDownload_id(UserVideo.INVALID_DOWNLOAD_ID);
                    downloadUserMedia();
                } else {
                    userMediaDownloadIndex++;
                    downloadUserMedia();
                }
            } else {
                userMediaDownloadIndex++;
                downloadUserMedia();
            }

            Log.d("onDownloadFailed", "id = " + id + " errorCode = " + errorCode + " errorMessage" + errorMessage);
        }

        @Override
        public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
            // Unlike the other callbacks, progress is forwarded even while the fragment is hidden,
            // as long as the activity is alive.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            if (lstHorizontalContent != null) {
                Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.lstHorizontalContent + ":" + lstHorizontalContent.getCurrentItem());
                if (fragment != null && fragment instanceof FeedVideoOrPhotoFragment && fragment.isVisible() && ((FeedVideoOrPhotoFragment) fragment).isVisibleToUser()
                        && !fragment.isRemoving() && !fragment.isDetached()) {
                    ((FeedVideoOrPhotoFragment) fragment).updateDownloadingProgress(id, progress);
                }
            }
        }
    };

    public boolean isInPublicProfile() {
        return isInPublicProfile;
    }

    /**
     * Read only in onViewCreated, where it is passed to the adapter, so it must be set before the
     * view is created.
     */
    public void setIsInPublicProfile(boolean isInPublicProfile) {
        this.isInPublicProfile = isInPublicProfile;
    }

    public FeedNewUserVideoFragment.FlagVideoListener getFlagVideoListener() {
        return flagVideoListener;
    }

    public void setFlagVideoListener(FeedNewUserVideoFragment.FlagVideoListener flagVideoListener) {
        this.flagVideoListener = flagVideoListener;
    }

    /**
     * Passed through to the adapter for its pages. It must be set before onViewCreated.
     */
    FeedNewUserVideoFragment.FlagVideoListener flagVideoListener;
    int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public FeedUser getFeedUser() {
        return feedUser;
    }

    public void setFeedUser(FeedUser feedUser) {
        this.feedUser = feedUser;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View results = inflater.inflate(R.layout.muti_media_item, container, false);

        JustSayHiApplication justSayHiApplication = (JustSayHiApplication)getActivity().getApplication();
        downloadManager = justSayHiApplication.getDownloadManager();

        lstHorizontalContent = (ViewPager) results.findViewById(R.id.lstHorizontalContent);
        tvMuti = (TextView) results.findViewById(R.id.tvMuti);
        layoutMuti = results.findViewById(R.id.layoutMuti);
        layoutSwipeLeft = (LeftArrowAnimationControl) results.findViewById(R.id.layoutSwipeLeft);

        return results;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sum = 0;

        // A missing feed user sends the app back to the splash screen, so none of the views below
        // are set up.
        if (feedUser == null) {
            // something wrong
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            if (feedUser.getVideos() != null) {
                sum += feedUser.getVideos().size();
            }

            if (feedUser.getPhotos() != null) {
                sum += feedUser.getPhotos().size();
            }

            // With one item or none the counter is hidden, and onPageSelected leaves the label
            // untouched. For 2 videos and 3 photos the label starts as "1/5".
            if (sum > 1) {
                layoutMuti.setVisibility(View.VISIBLE);
                tvMuti.setText("1/" + sum);
            } else {
                layoutMuti.setVisibility(View.GONE);
            }

            // construct list of media
            loadUserMediaData();

            // The adapter receives lstUserMedia itself, so the page order matches the order the
            // download chain uses.
            adapter = new UserMediaHorizontalAdapter(getChildFragmentManager(), getActivity(), feedUser, lstUserMedia, flagVideoListener, position, this);
            adapter.setIsInPublicProfile(isInPublicProfile);
            lstHorizontalContent.addOnPageChangeListener(this);
            lstHorizontalContent.setAdapter(adapter);

            // The swipe-left hint is shown at most once per install: the preference is saved
            // before the animation starts, and it is shown only when there is more than one item.
            boolean showedLeftArrow = PreferenceUtil.getBoolSharePreferenceForKey(getActivity(), "com.mingle.justsayhi.PREFERENCE_SHOWED_LEFT_ARROW_MUTI_MEDIA", false);
            if (sum > 1 && !showedLeftArrow) {
                PreferenceUtil.saveToPreference(getActivity(), "com.mingle.justsayhi.PREFERENCE_SHOWED_LEFT_ARROW_MUTI_MEDIA", true);
                layoutSwipeLeft.setVisibility(View.VISIBLE);
                layoutSwipeLeft.startAnimation();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Each page change counts as a page view, but only when the host is a live
        // BaseFragmentActivity.
        if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).increasePageView();
        }

        if (sum > 1) {
            // The position is zero-based, so position 2 with sum 5 shows "3/5". The first real
            // swipe also hides the swipe hint.
            tvMuti.setText(position + 1 + "/" + sum);

            if (layoutSwipeLeft.getVisibility() == View.VISIBLE) {
                layoutSwipeLeft.setVisibility(View.GONE);
            }
        }

        Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.lstHorizontalContent + ":" + position);
        // The newly selected page is asked to refresh its flag button for the media it shows.
        if (fragment != null && fragment instanceof FeedVideoOrPhotoFragment) {
            ((FeedVideoOrPhotoFragment) fragment).updateFlagButton();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds the page order. Videos go in first, with the primary video moved to the front and
     * removed from the rest by id. Then, if there is a primary photo, it is inserted at index 0
     * ahead of all videos, and the other photos follow at the end. For example, videos V1 and V2
     * (V2 primary) with photos P1 and P2 (P1 primary) give P1, V2, V1, P2.
     */
    private void loadUserMediaData() {
        lstUserMedia = new ArrayList<>();
        if (feedUser.getVideos() != null) {
            int numOfVideos = feedUser.getVideos().size();
            UserVideo userPrimaryVideo = feedUser.getPrimary_video();
            if (userPrimaryVideo != null) {
                lstUserMedia.add(0, userPrimaryVideo);
                for (int i = 0; i < numOfVideos; i++) {
                    if (feedUser.getVideos().get(i).getId() != userPrimaryVideo.getId()) {
                        lstUserMedia.add(feedUser.getVideos().get(i));
                    }
                }
            } else {
                lstUserMedia.addAll(feedUser.getVideos());
            }
        }


        if (feedUser.getPhotos() != null) {

            int numOfPhotos = feedUser.getPhotos().size();
            UserPhoto userPrimaryPhoto = feedUser.getPrimary_photo();
            if (userPrimaryPhoto != null) {
                // Inserting at 0 puts the primary photo ahead of the videos, so a user with a
                // primary photo always opens on that photo.
                lstUserMedia.add(0, userPrimaryPhoto);
                for (int i = 0; i < numOfPhotos; i++) {
                    if (feedUser.getPhotos().get(i).getId() != userPrimaryPhoto.getId()) {
                        lstUserMedia.add(feedUser.getPhotos().get(i));
                    }
                }
            } else {
                lstUserMedia.addAll(feedUser.getPhotos());
            }
        }
    }

    /**
     * Fetches the item at userMediaDownloadIndex, or skips to the next one. It is called again
     * from callbacks and from itself, so the chain runs until the index passes the end of the list
     * or the fragment stops being visible.
     */
    private void downloadUserMedia() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        } else if (!isVisibleToUser) {
            return;
        }


        if (lstUserMedia == null || userMediaDownloadIndex >= lstUserMedia.size()) {
            return;
        }

        final UserMedia userMedia = lstUserMedia.get(userMediaDownloadIndex);
        UserVideo userPrimaryVideo = feedUser.getPrimary_video();
        UserPhoto userPrimaryPhoto = feedUser.getPrimary_photo();
        // Primary media are never pre-fetched here, and the chain steps over them at once. The
        // visibility check is repeated so a hidden fragment does not keep recursing.
        if ((userPrimaryVideo != null && userMedia.getId() == userPrimaryVideo.getId())
                || (userPrimaryPhoto != null && userMedia.getId() == userPrimaryPhoto.getId())) {
            if (getActivity() != null && !getActivity().isFinishing() && isVisibleToUser) {
                userMediaDownloadIndex++;
                downloadUserMedia();
            }
            return; // skip primary
        }

        if (userMedia instanceof UserVideo) {
            File file = new File(UserVideo.fullVideoLocalString((UserVideo) userMedia));
            // A video is treated as handled if its file is already on disk or a download id has
            // been assigned. That id is set by startToDownloadVideo and cleared only on a retry in
            // onDownloadFailed.
            if (file.exists() || ((UserVideo) userMedia).getDownload_id() != UserVideo.INVALID_DOWNLOAD_ID) {
                if (getActivity() != null && !getActivity().isFinishing() && isVisibleToUser) {
                    userMediaDownloadIndex++;
                    downloadUserMedia();
                }
            } else {
                // start download
                startToDownloadVideo((UserVideo) userMedia);
                // The thumbnail is loaded only to warm the image cache. Its listener does nothing,
                // because the chain for a video moves on through downloadStatusListener, not here.
                ImageLoader.getInstance().loadImage(UserVideo.fullThumnailPath((UserVideo) userMedia), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
        } else if (userMedia instanceof UserPhoto) {
            // For photos, loading the full image into the image loader's cache is the whole
            // download. The chain then continues from this listener instead of
            // downloadStatusListener.
            ImageLoader.getInstance().loadImage(UserPhoto.fullPhotoUrl((UserPhoto) userMedia), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // Photos are retried up to UserPhoto.MAX_DOWNLOAD_RETRY times. No id reset is
                    // needed because the photo path has no id check. The bounds check guards
                    // against the index having moved past the end before this callback arrives.
                    if (getActivity() != null && !getActivity().isFinishing() && isVisibleToUser && userMediaDownloadIndex < lstUserMedia.size()) {
                        if (lstUserMedia.get(userMediaDownloadIndex) instanceof UserPhoto) {
                            int numRetry = ((UserPhoto)lstUserMedia.get(userMediaDownloadIndex)).getNumRetry();
                            if (numRetry < UserPhoto.MAX_DOWNLOAD_RETRY) {
                                ((UserPhoto)lstUserMedia.get(userMediaDownloadIndex)).setNumRetry(++numRetry);
                                downloadUserMedia();
                            } else {
                                userMediaDownloadIndex++;
                                downloadUserMedia();
                            }
                        } else {
                            userMediaDownloadIndex++;
                            downloadUserMedia();
                        }

                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (getActivity() != null && !getActivity().isFinishing() && isVisibleToUser) {
                        userMediaDownloadIndex++;
                        downloadUserMedia();
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }

    /**
     * Marks the visible page as downloading if it shows this same video, then queues the download.
     * Storing the returned id lets isCurrentDownload match the callbacks and stops
     * downloadUserMedia from queueing the video twice.
     */
    private void startToDownloadVideo(UserVideo userVideo) {
        if (lstHorizontalContent != null) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.lstHorizontalContent + ":" + lstHorizontalContent.getCurrentItem());
            if (fragment != null && fragment instanceof FeedVideoOrPhotoFragment && fragment.isVisible() && ((FeedVideoOrPhotoFragment) fragment).isVisibleToUser()
                    && !fragment.isRemoving() && !fragment.isDetached()
                    && ((FeedVideoOrPhotoFragment) fragment).getUserVideo() != null
                    && ((FeedVideoOrPhotoFragment) fragment).getUserVideo().getId() == userVideo.getId()) {
                ((FeedVideoOrPhotoFragment) fragment).refreshStatus(FeedVideoOrPhotoFragment.STATUS_DOWNLOADING);
            }
        }

        userVideo.setProgress(0);
        DownloadRequest downloadRequest = createDownloadRequest(userVideo, downloadStatusListener);
        int downloadId = downloadManager.add(downloadRequest);
        userVideo.setDownload_id(downloadId);
        Log.d("start download Id", "id = " + downloadId);
    }

    /**
     * Builds a high-priority request that saves the video's remote URL to its local URI and
     * reports to the given listener.
     */
    private DownloadRequest createDownloadRequest(UserVideo userVideo, DownloadStatusListener downloadStatusListener) {
        String url = UserVideo.fullVideoUrl(userVideo);
        Uri downloadUri = Uri.parse(url);
        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .setDestinationURI(UserVideo.videoLocalUri(userVideo))
                .setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadListener(downloadStatusListener);
        return downloadRequest;
    }


    /**
     * True only when the current chain item is a video whose stored download id equals id. It is
     * false for photos and for an index past the end of the list.
     */
    private boolean isCurrentDownload(int id) {
        return lstUserMedia != null && userMediaDownloadIndex < lstUserMedia.size()
                && lstUserMedia.get(userMediaDownloadIndex) instanceof UserVideo
                && ((UserVideo) lstUserMedia.get(userMediaDownloadIndex)).getDownload_id() == id;
    }

    /**
     * Passes a tap on this fragment to the page now on screen. It does nothing if the page is not
     * yet created.
     */
    public void clickOnMe() {
        if (lstHorizontalContent != null) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.lstHorizontalContent + ":" + lstHorizontalContent.getCurrentItem());
            if (fragment != null && fragment instanceof FeedVideoOrPhotoFragment) {
                ((FeedVideoOrPhotoFragment) fragment).clickOnMe();
            }
        }
    }

    /**
     * Returns -1 when there is no pager yet or no page fragment at the current position.
     */
    public int getCurrentMediaId() {
        if (lstHorizontalContent != null) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.lstHorizontalContent + ":" + lstHorizontalContent.getCurrentItem());
            if (fragment != null && fragment instanceof FeedVideoOrPhotoFragment) {
                return ((FeedVideoOrPhotoFragment) fragment).getCurrentMediaId();
            }
        }

        return -1;
    }

    /**
     * Returns false when the current page cannot be found.
     */
    public boolean currentIsVideo() {
        if (lstHorizontalContent != null) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.lstHorizontalContent + ":" + lstHorizontalContent.getCurrentItem());
            if (fragment != null && fragment instanceof FeedVideoOrPhotoFragment) {
                return ((FeedVideoOrPhotoFragment) fragment).currentIsVideo();
            }
        }

        return false;
    }

    /**
     * Tracks whether the fragment is shown to the user. Every step of the download chain checks
     * it, so setting it to false stops the chain at its next step.
     */
    boolean isVisibleToUser = false;

    public boolean isVisibleToUser() {
        return isVisibleToUser;
    }

    /**
     * Changes the flag only. Unlike setUserVisibleHint, it neither restarts downloads nor touches
     * playback.
     */
    public void setIsVisibleToUser(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // The flag is stored before anything else, because downloadUserMedia, called below,
        // returns at once unless it is true.
        this.isVisibleToUser = isVisibleToUser;

        super.setUserVisibleHint(isVisibleToUser);

        // Nothing happens while the fragment's view is not on screen, so a hint given before the
        // view exists only records the flag.
        if (isVisible()) {
            Fragment fragment = null;
            if (lstHorizontalContent != null) {
                fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.lstHorizontalContent + ":" + lstHorizontalContent.getCurrentItem());
            }

            if (isVisibleToUser) {
                // start download media
                userMediaDownloadIndex = 0;
                downloadUserMedia();

                if (fragment != null && fragment instanceof FeedVideoOrPhotoFragment) {
                    ((FeedVideoOrPhotoFragment) fragment).startVideoPlayback();
                }
            } else {
                if (fragment != null && fragment instanceof FeedVideoOrPhotoFragment) {
                    ((FeedVideoOrPhotoFragment) fragment).pauseVideoPlayback();
                }
            }
        }
    }

    /**
     * Pauses the video on the page now on screen, if that page exists.
     */
    public void pauseVideoPlayback() {
        if (lstHorizontalContent != null) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.lstHorizontalContent + ":" + lstHorizontalContent.getCurrentItem());
            if (fragment != null && fragment instanceof FeedVideoOrPhotoFragment) {
                ((FeedVideoOrPhotoFragment) fragment).pauseVideoPlayback();
            }
        }
    }

    /**
     * Starts the video on the page now on screen, if that page exists.
     */
    public void startVideoPlayback() {
        if (lstHorizontalContent != null) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.lstHorizontalContent + ":" + lstHorizontalContent.getCurrentItem());
            if (fragment != null && fragment instanceof FeedVideoOrPhotoFragment) {
                ((FeedVideoOrPhotoFragment) fragment).startVideoPlayback();
            }
        }
    }
}
