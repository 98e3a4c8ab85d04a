/*
 * Shows a vertically paged feed of users with a name and location overlay and a Hi button that
 * likes or unlikes the user on the selected page. Pages of users come from the apiGetData hook.
 * The first page builds the adapter, and later pages are appended when the selected page is
 * MAX_VIDEO_REMAIN from the end. Alongside, a sequential chain walks lstData from
 * indexDownloading, downloading one primary video at a time through ThinDownloadManager and
 * prefetching thumbnails and photos. It moves on after each completion or after retries run out,
 * and sends local broadcasts for progress and completion. lstData, indexDownloading and
 * isDownloadingVideo are shared by the network callbacks, the download listener and the page
 * events.
 */
package com.mingle.justsayhi.fragments.homeContainerPager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mingle.global.base.BaseFragment;
import com.mingle.global.base.BaseFragmentActivity;
import com.mingle.global.utils.ArrayUtil;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.adapters.StandardFeedAdapter;
import com.mingle.justsayhi.fragments.feeds.FeedMutiMediaFragment;
import com.mingle.justsayhi.fragments.feeds.FeedNewUserVideoFragment;
import com.mingle.justsayhi.models.FeedUser;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.models.UserPhoto;
import com.mingle.justsayhi.models.UserVideo;
import com.mingle.justsayhi.net.retrofitWrapper.ApiUtils;
import com.mingle.justsayhi.utils.FeedUtil;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.mingle.justsayhi.widgets.VerticalAndEnableTouchViewPager;
import com.mingle.justsayhi.widgets.VerticalViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.util.ArrayList;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Subclasses supply the request through apiGetData and may override init, trackForChartBeat and
 * strEmptyMessage; the base versions of those hooks do nothing.
 */
public class HomeStandardFeedFragment extends BaseFragment implements VerticalViewPager.OnPageChangeListener,
        VerticalAndEnableTouchViewPager.OnItemClickListener, FeedNewUserVideoFragment.FlagVideoListener {

    private VerticalAndEnableTouchViewPager lstVideos;
    private TextView tvName;
    private TextView tvLocation;
    private ImageView imgLocation;
    private ImageView btnHi;
    private ProgressBar btnHiOverlay;
    /**
     * Feed items in server order; adapter positions, currentVideoIndex and indexDownloading all
     * index into this list.
     */
    private ArrayList<FeedUser> lstData;
    /**
     * Shown in a popup when the first load leaves the list empty; nothing in this class assigns
     * it.
     */
    protected String strEmptyMessage;
    /**
     * Selected page position; the Hi button and pause/play act on this item.
     */
    private int currentVideoIndex;
    /**
     * Created in loadData and released and nulled in onDestroyView; every download listener
     * callback returns early once it is null.
     */
    private ThinDownloadManager downloadManager;
    /**
     * Two threads are available, but isDownloadingVideo keeps only one request from this fragment
     * active at a time.
     */
    private final static int DOWNLOAD_THREAD_POOL_SIZE = 2;
    /**
     * With 12 items loaded, selecting index 6 (12 - 6) requests the next page.
     */
    private static final int MAX_VIDEO_REMAIN = 6;
    /**
     * Progress is broadcast again only after it has risen by this many points since the last
     * broadcast.
     */
    private static int MAX_PROGRESS_NEED_TO_BROADCAST = 5; //should be update every 5%.

    /**
     * Last requested page number, starting at 1.
     */
    private int page;
    /**
     * True while a request is in flight; it blocks loadMoreData from issuing a second request.
     */
    private boolean isLoadingMore;
    /**
     * Set once a response has fewer than 12 items; after that no further pages are requested.
     */
    private boolean isLoadedAllData;
    private StandardFeedAdapter standardFeedAdapter;

    public HomeStandardFeedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View results = inflater.inflate(R.layout.home_standard_feed_fragment, container, false);
        lstVideos = (VerticalAndEnableTouchViewPager) results.findViewById(R.id.lstVideos);
        tvName = (TextView) results.findViewById(R.id.tvName);
        tvLocation = (TextView) results.findViewById(R.id.tvLocation);
        imgLocation = (ImageView) results.findViewById(R.id.imLocation);
        btnHi = (ImageView) results.findViewById(R.id.btnHi);
        btnHiOverlay = (ProgressBar) results.findViewById(R.id.btnHiOverlay);
        // The toggle is decided by the user's liked id list, not by the item's voted flag.
        btnHi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = JustSayHiApplication.getApplication().getUser_2();
                // Without a signed-in user the app is reset to the splash screen instead of
                // voting.
                if (user == null) {
                    JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
                } else {
                    // Guards against an empty list, where index 0 does not exist.
                    if (currentVideoIndex < lstData.size()) {
                        FeedUser feedUser = lstData.get(currentVideoIndex);
                        if (ArrayUtil.arrayContains(user.getLiked_user_ids(), feedUser.getId())) {
                            feedUser.setVoted(false);
                            FeedUtil.unvoteUser(getActivity(), feedUser, btnHi, btnHiOverlay);
                        } else {
                            // When the channel requires primary media before liking and the user
                            // has none, a popup with a no-op handler is shown instead of voting.
                            if(user.getChannel_setting().isForce_primary_media_to_like() && !user.isMediaAvailable()){
                                JustSayHiUtil.showSimplePopupWithCustomView(getActivity(), getString(R.string.feed_like_condition), "", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                            }else {
                                FeedUtil.voteUser(getActivity(), feedUser, btnHi, btnHiOverlay);
                            }
                        }
                    }
                }
            }
        });
        lstVideos.setOnPageChangeListener(this);
        lstVideos.setPageMargin(0);
        lstVideos.setOnItemClickListener(this);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.message_please_wait));
        // init runs before the first request is issued.
        init();
        loadData();
        return results;
    }

    @Override
    public void onResume() {
        super.onResume();
        trackForChartBeat();
    }

    /**
     * Hook called on every resume; empty here.
     */
    protected void trackForChartBeat() {
    }

    /**
     * Hook called once per view creation, before loading; empty here.
     */
    protected void init() {

    }

    /**
     * Item types other than TYPE_NORMAL hide the whole overlay. For normal items the location
     * comes from the user, then the primary video (only with a positive video id), then the
     * primary photo, and otherwise the unknown-location text.
     */
    private void loadVideoInfo(FeedUser feedUser) {
        if (feedUser.getUiType() != FeedUser.TYPE_NORMAL) {
            hideAllControl();
        } else {
            btnHi.setVisibility(View.VISIBLE);
            tvLocation.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.VISIBLE);
            imgLocation.setVisibility(View.VISIBLE);
            tvName.setText(feedUser.getName());
            if (feedUser.getLocation() != null && !TextUtils.isEmpty(feedUser.getLocation())) {
                tvLocation.setText(feedUser.getLocation());
            } else if (feedUser.getPrimary_video() != null && feedUser.getPrimary_video_id() > 0) {
                if (feedUser.getPrimary_video().getLocation() != null
                        && !"".equals(feedUser.getPrimary_video().getLocation())) {
                    tvLocation.setText(feedUser.getPrimary_video().getLocation());
                } else {
                    tvLocation.setText(getString(R.string.message_unknown_location));
                }
            } else if (feedUser.getPrimary_photo() != null && feedUser.getPrimary_photo_id() > 0) {
                if (feedUser.getPrimary_photo().getLocation() != null
                        && !"".equals(feedUser.getPrimary_photo().getLocation())) {
                    tvLocation.setText(feedUser.getPrimary_photo().getLocation());
                } else {
                    tvLocation.setText(getString(R.string.message_unknown_location));
                }
            } else {
                tvLocation.setText(getString(R.string.message_unknown_location));
            }

            //handle Hi button
            btnHi.setEnabled(true);
            User user = JustSayHiApplication.getApplication().getUser_2();
            if (user == null) {
                JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            } else {
                if (feedUser.isVoted() || ArrayUtil.arrayContains(user.getLiked_user_ids(), feedUser.getId())) {
                    btnHi.setImageResource(R.drawable.hi_button_selected);
                } else {
                    btnHi.setImageResource(R.drawable.hi_button_selector);
                }
            }
        }
    }

    /**
     * Runs after the first response, success or failure. An empty list (loadData starts with an
     * empty one) shows the empty popup and hides the overlay. Otherwise a new adapter is set and
     * the overlay shows item 0.
     */
    private void loadDataView() {
        if (lstData != null) {
            if (lstData.size() == 0) {
                JustSayHiUtil.showSimplePopupWithCustomView(getActivity(), strEmptyMessage, "",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                hideAllControl();
            } else {
                standardFeedAdapter = new StandardFeedAdapter(getFragmentManager(), getActivity(),
                        lstData, this);
                lstVideos.setAdapter(standardFeedAdapter);
                currentVideoIndex = 0;
                loadVideoInfo(lstData.get(currentVideoIndex));
            }
        }
    }

    /**
     * The page number is raised before the request; the failure callback lowers it again so the
     * next attempt asks for the same page.
     */
    private void loadMoreData() {
        if (!isLoadedAllData && !isLoadingMore) {
            isLoadingMore = true;
            page = page + 1;
            Map<String, String> params = ApiUtils.defaultParams();
            params.put("page", String.valueOf(page));
            apiGetData(params, callBackLoadedMoreData);
        }
    }

    /**
     * Starts a fresh feed: new list, new download manager, download chain at index 0 and page 1.
     * isLoadingMore is true so no load-more can start before the first page arrives.
     */
    private void loadData() {
        showLoading();
        lstData = new ArrayList<>();
        downloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);
        indexDownloading = 0;
        page = 1;
        isLoadingMore = true;

        Map<String, String> params = ApiUtils.defaultParams();
        params.put("page", String.valueOf(page));
        apiGetData(params, callBackLoadedData);
    }

    /**
     * Does nothing before the first page has built an adapter.
     */
    public void clearData() {
        if (standardFeedAdapter != null) {
            standardFeedAdapter.clearData();
            updateUI();
        }
    }

    /**
     * Called from clearData after a null check and from the load-more callback, which only runs
     * after onPageSelected has used the adapter.
     */
    public void updateUI() {
        synchronized (standardFeedAdapter) {
            standardFeedAdapter.notifyDataSetChanged();
        }
    }

    private void hideAllControl() {
        btnHi.setVisibility(View.GONE);
        tvLocation.setVisibility(View.GONE);
        tvName.setVisibility(View.GONE);
        imgLocation.setVisibility(View.GONE);
    }

    /**
     * Subclasses send the request with these params and report the result to the given callback;
     * the base version sends nothing.
     */
    protected void apiGetData(Map<String, String> params, Callback<ArrayList<FeedUser>> callBackLoadedData) {
    }

    /**
     * Handles page 1. Results are appended, the download chain is started, and then the pager is
     * built. All work is skipped if the activity is gone or finishing.
     */
    protected Callback<ArrayList<FeedUser>> callBackLoadedData = new Callback<ArrayList<FeedUser>>() {

        @Override
        public void success(ArrayList<FeedUser> userVideos, Response response) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                hideLoading();
                isLoadingMore = false;
                if (userVideos != null && userVideos.size() > 0) {
                    lstData.addAll(userVideos);
                }
                // A null result or a short page ends paging; for example, 8 items means no page 2
                // is ever requested.
                if (userVideos == null || userVideos.size() < 12) {
                    isLoadedAllData = true;
                }
                downloadListVideo();
                loadDataView();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // loadDataView still runs, so an empty list shows the empty-feed popup.
            if (getActivity() != null && !getActivity().isFinishing()) {
                hideLoading();
                loadDataView();
            }
        }
    };

    /**
     * Handles later pages by appending items and notifying the adapter instead of rebuilding it.
     */
    protected Callback<ArrayList<FeedUser>> callBackLoadedMoreData = new Callback<ArrayList<FeedUser>>() {

        @Override
        public void success(ArrayList<FeedUser> userVideos, Response response) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                hideLoading();
                isLoadingMore = false;
                if (userVideos != null && userVideos.size() > 0) {
                    lstData.addAll(userVideos);
                }
                if (userVideos == null || userVideos.size() < 12) {
                    isLoadedAllData = true;
                }
                // If the chain had run out, indexDownloading equals the old list size, so it
                // resumes at the first new item.
                downloadListVideo();
                updateUI();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // The flags are reset before the activity check so a later page selection can retry
            // even if the activity is finishing.
            isLoadingMore = false;
            page = page - 1;
            if (getActivity() != null && !getActivity().isFinishing()) {
                hideLoading();
            }
        }
    };

    ProgressDialog progressDialog;

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stops downloads tied to this view; indexDownloading is kept.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (downloadManager != null) {
            downloadManager.release();
            downloadManager = null;
        }
        isDownloadingVideo = false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Counts a page view, moves currentVideoIndex and refreshes the overlay. It may fetch more
     * items.
     */
    @Override
    public void onPageSelected(int position) {
        if (lstData != null && lstData.size() != 0) {
            if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) getActivity()).increasePageView();
            }
            currentVideoIndex = position;
            if (lstData.get(currentVideoIndex) != null) {
                loadVideoInfo(lstData.get(position));
            }
            // More is fetched only when the last item is not TYPE_WHY_NOT and the selected index
            // equals count minus MAX_VIDEO_REMAIN exactly. Jumping past that index therefore does
            // not trigger a fetch.
            if (standardFeedAdapter.getFeedItemAtIndex(currentVideoIndex) != null &&
                    standardFeedAdapter.getFeedItemAtIndex(standardFeedAdapter.getCount() - 1).getUiType() != FeedUser.TYPE_WHY_NOT &&
                    currentVideoIndex == standardFeedAdapter.getCount() - MAX_VIDEO_REMAIN) {
                loadMoreData();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Forwards taps on normal items to the page fragment obtained through instantiateItem, for
     * either of the two fragment kinds.
     */
    @Override
    public void onItemClick(int position) {
        if (lstData.get(position).getUiType() == FeedUser.TYPE_NORMAL) {
            Fragment fragment = (Fragment) standardFeedAdapter.instantiateItem(lstVideos, position);
            if (fragment instanceof FeedNewUserVideoFragment) {
                ((FeedNewUserVideoFragment) fragment).clickOnMe();
            } else if (fragment instanceof FeedMutiMediaFragment) {
                ((FeedMutiMediaFragment) fragment).clickOnMe();
            }
        }
    }

    /**
     * Marks the item as watched in memory only.
     */
    private void saveToHistory(FeedUser feedUser) {
        feedUser.setWatched(true);
    }

    /**
     * After a flag, the item is marked watched and the pager moves to the next page, unless it is
     * already on the last one.
     */
    @Override
    public void flaged(int position) {
        saveToHistory(lstData.get(position));
        if (position < lstData.size() - 1) {
            lstVideos.setCurrentItem(position + 1);
        }
    }

    /**
     * Position in lstData of the item being downloaded or the next one to check; equals
     * lstData.size() when nothing is left.
     */
    int indexDownloading;
    /**
     * True while one video download is active. The listener assumes the finished download belongs
     * to lstData at indexDownloading, which holds only because one runs at a time.
     */
    private boolean isDownloadingVideo = false;
    /**
     * Percent from the last progress broadcast for the current download; reset to 0 for each new
     * download.
     */
    int lastProgress;

    /**
     * Resets progress and queues the primary video with the shared listener. The returned id is
     * stored on the item, and the id is what the broadcasts carry.
     */
    private void startToDownloadVideo(FeedUser feedUser) {
        lastProgress = 0;
        feedUser.setProgress(lastProgress);
        DownloadRequest downloadRequest = createDownloadRequest(feedUser.getPrimary_video(),
                UserVideo.fullVideoUrl(feedUser.getPrimary_video()), downloadStatusListener);
        int downloadId = downloadManager.add(downloadRequest);
        feedUser.setDownload_id(downloadId);
        Log.d("indexDownloading", "indexDownloading =" + indexDownloading);
        Log.d("start download Id", "id = " + downloadId);
        isDownloadingVideo = true;
    }

    /**
     * Writes the video to the local path given by UserVideo.videoLocalUri, at high priority.
     */
    private DownloadRequest createDownloadRequest(UserVideo userVideo, String url, DownloadStatusListener downloadStatusListener) {
        Uri downloadUri = Uri.parse(url);
        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .setDestinationURI(UserVideo.videoLocalUri(userVideo)).setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadListener(downloadStatusListener);
        return downloadRequest;
    }

    DownloadStatusListener downloadStatusListener = new DownloadStatusListener() {
        @Override
        public void onDownloadComplete(int id) {
            Log.e("onDownloadComplete", "id = " + id);
            // Stops the chain once the view has been destroyed.
            if (downloadManager == null) {
                return;
            }
            // Marks the current item downloaded, moves past it and continues the chain before
            // announcing the finished id.
            if (indexDownloading < lstData.size()) {
                lstData.get(indexDownloading).setDownloaded(true);
            }
            isDownloadingVideo = false;
            indexDownloading++;
            downloadListVideo();
            sendBroadcastAfterDownload(id);
        }

        @Override
        public void onDownloadFailed(int id, int errorCode, String errorMessage) {
            Log.e("onDownloadFailed", "id = " + id + " errorCode = " + errorCode + " errorMessage" + errorMessage);
            if (downloadManager == null) {
                return;
            }
            //try to download again
            if (isDownloadingVideo && indexDownloading < lstData.size()) {
                int numRetry = lstData.get(indexDownloading).getNumRetry();
                if (numRetry < FeedUser.MAX_DOWNLOAD_RETRY) {
                    lstData.get(indexDownloading).setNumRetry(++numRetry);
                    isDownloadingVideo = false;
                    downloadListVideo();
                } else {
                    isDownloadingVideo = false;
                    indexDownloading++;
                    downloadListVideo();
                }
            }
        }

        @Override
        public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
            if (downloadManager == null) {
                return;
            }
            // For progress 2, 5, 7: 2 is broadcast because lastProgress is 0; 5 is skipped (3 <
            // 5); 7 is broadcast (7 - 2 = 5).
            if (lastProgress == 0 || progress - lastProgress >= MAX_PROGRESS_NEED_TO_BROADCAST) {
                lastProgress = progress;
                if (lstData != null && indexDownloading < lstData.size()) {
                    lstData.get(indexDownloading).setProgress(lastProgress);
                }
                sendBroadcastDownloading(id, progress);
            }
        }
    };

    /**
     * Scans from indexDownloading for the first normal item with a primary video, starts its
     * download and thumbnail prefetch, and returns. Photo-only normal items passed on the way only
     * get their photo prefetched. Non-normal items are skipped.
     */
    public synchronized void downloadListVideo() {
        if (downloadManager != null && !isDownloadingVideo && indexDownloading < lstData.size()) {

            for (int i = indexDownloading; i < lstData.size(); i++) {
                FeedUser feedUser = lstData.get(i);
                if (feedUser.getUiType() == FeedUser.TYPE_NORMAL) {
                    if (feedUser.getPrimary_video() != null) {
                        indexDownloading = i;
                        startToDownloadVideo(feedUser);
                        //download thumbnail
                        ImageLoader.getInstance().loadImage(UserVideo.fullThumnailPath(feedUser.getPrimary_video()),
                                new ImageLoadingListener() {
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
                        // isDownloadingVideo stays true until the listener reports completion or
                        // failure.
                        return;
                    } else if (feedUser.getPrimary_photo() != null) {
                        // No download is started for a photo, so the scan continues to the next
                        // item.
                        ImageLoader.getInstance().loadImage(UserPhoto.fullPhotoUrl(feedUser.getPrimary_photo()),
                                new ImageLoadingListener() {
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
                }
            }
            // No video is left, so the index is parked at the list end; a later append resumes
            // from the first new item.
            isDownloadingVideo = false;
            indexDownloading = lstData.size();
        }
    }

    /**
     * Local broadcast of a finished download id, sent only while the activity is alive.
     */
    public void sendBroadcastAfterDownload(int id) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Intent broadcast = new Intent();
            broadcast.setAction(FeedUser.BROADCAST_DOWNLOADED_VIDEO);
            broadcast.putExtra(FeedUser.BROADCAST_ARG_DOWNLOAD_ID, id);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcast);
        }
    }

    /**
     * Same as the completion broadcast but also carries the throttled percent.
     */
    public synchronized void sendBroadcastDownloading(int id, int progress) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Intent broadcast = new Intent();
            broadcast.setAction(FeedUser.BROADCAST_DOWNLOADING_VIDEO);
            broadcast.putExtra(FeedUser.BROADCAST_ARG_DOWNLOAD_ID, id);
            broadcast.putExtra(FeedUser.BROADCAST_ARG_DOWNLOAD_PROGRESS, progress);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcast);
        }
    }

    /**
     * Cancels all queued downloads and points the chain back at index 0. It starts nothing itself;
     * the next downloadListVideo call rescans from the start.
     */
    public void resetDownloadVideo() {
        if (downloadManager != null) {
            downloadManager.cancelAll();
        }
        indexDownloading = 0;
        isDownloadingVideo = false;
    }

    /**
     * Only video pages are paused; other fragment kinds are left alone.
     */
    public void pauseCurrentVideo() {
        Fragment fragment = (Fragment) standardFeedAdapter.instantiateItem(lstVideos, currentVideoIndex);
        if (fragment instanceof FeedNewUserVideoFragment) {
            ((FeedNewUserVideoFragment) fragment).pauseVideoPlayback();
        }
    }

    /**
     * Only video pages are started; other fragment kinds are left alone.
     */
    public void playCurrentVideo() {
        Fragment fragment = (Fragment) standardFeedAdapter.instantiateItem(lstVideos, currentVideoIndex);
        if (fragment instanceof FeedNewUserVideoFragment) {
            ((FeedNewUserVideoFragment) fragment).startVideoPlayback();
        }
    }
}
