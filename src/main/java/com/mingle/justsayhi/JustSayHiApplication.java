/*
 * Holds the process-wide state of the app and starts its services when the process starts. The
 * signed-in user is read once from the user Realm and then cached. Callers share that one object
 * and change it in place. Its flagged users live in a separate local-data Realm, one row per user
 * id. Feed videos download as a chain: downloadListVideo starts one download, and each completion
 * or failure callback moves indexDownloading and calls it again. All of this runs under the
 * application's monitor. Uploads and address lookups run on plain threads, and the results go out
 * as local broadcasts.
 */
package com.mingle.justsayhi;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import com.mingle.chatroom.ChatRoomManagement;
import com.mingle.global.net.AmazonS3Connector;
import com.mingle.global.net.UploadUtils;
import com.mingle.global.utils.PreferenceUtil;
import com.mingle.inbox.InboxReTroFitConnector;
import com.mingle.inbox.utils.EmotionIconMap;
import com.mingle.inbox.utils.InboxManagement;
import com.mingle.inbox.utils.MingleImageUtils;
import com.mingle.justsayhi.constants.JustSayHiConstants;
import com.mingle.justsayhi.models.FeedUser;
import com.mingle.justsayhi.models.LocalData;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.models.UserPhoto;
import com.mingle.justsayhi.models.UserVideo;
import com.mingle.justsayhi.models.realm.RLocalData;
import com.mingle.justsayhi.models.realm.RUser;
import com.mingle.justsayhi.models.realm.RealmHelper;
import com.mingle.justsayhi.net.ReTroFitConnector;
import com.mingle.justsayhi.net.retrofitWrapper.ApiUtils;
import com.mingle.justsayhi.utils.EventsTrackingUtil;
import com.mingle.justsayhi.utils.ImageUtils;
import com.mingle.justsayhi.utils.JustSayHiLocalEvents;
import com.mingle.justsayhi.utils.PusherManagement;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The application: the signed-in user and its Realms, the shared feed list and its downloads,
 * background uploads, location, and the services started once per process.
 */
public class JustSayHiApplication extends Application {

    /**
     * Local broadcast actions sent with no extras. The first two are sent after a successful
     * upload; the third when a location fix differs from the user's stored coordinates.
     */
    private static final String ACTION_JUST_UPLOADED_VIDEO = "com.mingle.justsayhi.ACTION_JUST_UPLOADED_VIDEO";
    private static final String ACTION_JUST_UPLOADED_PHOTO = "com.mingle.justsayhi.ACTION_JUST_UPLOADED_PHOTO";
    private static final String BROADCAST_NEW_LOCATION = "com.mingle.justsayhi.BROADCAST_NEW_LOCATION";

    /**
     * Keys and ids passed to the tracking setup in onCreate.
     */
    private static final String AMPLITUDE_API_KEY = "YOUR_AMPLITUDE_API_KEY";
    private static final String CHARTBEAT_ACCOUNT_ID = "YOUR_CHARTBEAT_ACCOUNT_ID";
    private static final String MAT_ADVERTISER_ID = "YOUR_MAT_ADVERTISER_ID";
    private static final String MAT_CONVERSION_KEY = "YOUR_MAT_CONVERSION_KEY";
    private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

    /**
     * Like the feed screens, one video download runs at a time on a manager of two threads.
     */
    private static final int DOWNLOAD_THREAD_POOL_SIZE = 2;
    /**
     * Progress steps smaller than this are not broadcast. After a broadcast at 10, the next goes
     * out at 15 or more. A lastProgress of 0 lets any value through.
     */
    private static final int MAX_PROGRESS_NEED_TO_BROADCAST = 5;
    /**
     * Updates are asked for at most once a minute (60 * 1000 ms) and after a move of 100 metres,
     * the units requestLocationUpdates takes.
     */
    private static final long LOCATION_MIN_TIME = 60 * 1000;
    private static final float LOCATION_MIN_DISTANCE = 100;

    /**
     * Set in onCreate; null before it runs.
     */
    private static JustSayHiApplication application;
    private static Context appContext;

    private User user;
    private RealmConfiguration realmUserConfiguration;
    private RealmConfiguration realmLocalDataConfiguration;
    private InboxManagement inboxManagement;
    /**
     * indexDownloading is a position in this list. Removing or reordering entries without
     * resetDownloadVideo shifts which user a running download is credited to.
     */
    private ArrayList<FeedUser> lstVideoData = new ArrayList<>();
    private ThinDownloadManager downloadManager;
    /**
     * Index of the feed user whose video is downloading or is next to be scanned. It equals the
     * list size once a scan has reached the end.
     */
    private int indexDownloading;
    /**
     * True from the moment a video download is queued until its completion or failure callback. It
     * keeps downloadListVideo from starting a second download.
     */
    private boolean isDownloadingVideo;
    /**
     * Last progress broadcast for the current download; set back to 0 for each new download.
     */
    private int lastProgress;
    /**
     * Number of upload threads still running. It is atomic because the worker threads change it.
     */
    private final AtomicInteger runningUploads = new AtomicInteger();
    /**
     * Latest fix delivered to locationListener; null until one arrives.
     */
    private Location currentLocation;
    /**
     * While set, updateUserInfoReceiver neither fetches nor stores a user.
     */
    private boolean isDeletingAccount;

    public static JustSayHiApplication getApplication() {
        return application;
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: PreferenceUtil and most helpers reach the app through these.
        application = this;
        appContext = getApplicationContext();
        // Runs before anything reads resources, so strings loaded later use the saved locale.
        applyLanguage();

        // The local-data Realm is named localdata. A schema change deletes its contents, flagged
        // users included, instead of migrating them.
        realmLocalDataConfiguration = new RealmConfiguration.Builder(this)
                .name("localdata")
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .build();

        ReTroFitConnector.initialize();
        InboxReTroFitConnector.initialize();

        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(ImageUtils.defaultImageOptions())
                .build());

        // The tables break if they are filled twice, so they are filled once per process.
        if (EmotionIconMap.iconStrings.isEmpty()) {
            EmotionIconMap.initialMap();
        }

        EventsTrackingUtil.initAmplitude(this, AMPLITUDE_API_KEY, this);
        EventsTrackingUtil.initChartBeat(CHARTBEAT_ACCOUNT_ID, getString(R.string.jsh_domain), this);
        EventsTrackingUtil.initMAT(this, MAT_ADVERTISER_ID, MAT_CONVERSION_KEY);
        EventsTrackingUtil.initUpsight(this);
        EventsTrackingUtil.initFlurry(this, false, FLURRY_API_KEY);

        PusherManagement.connectPusher();
        ChatRoomManagement.connectPusher();
        // The inbox needs the user: without one it starts after sign-in, on its first use.
        if (getUser_2() != null) {
            getInboxManagement();
        }

        // Any local broadcast of NOTIFY_SHOULD_UPDATE_USER_INFO makes updateUserInfoReceiver
        // reload the user from the server.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateUserInfoReceiver,
                new IntentFilter(JustSayHiLocalEvents.NOTIFY_SHOULD_UPDATE_USER_INFO));
    }

    /**
     * Codes name a language, or a language and a region after "-r", such as "fr-rCA".
     */
    public void applyLanguage() {
        String languageCode = PreferenceUtil.getStringSharePreferenceForKey(JustSayHiConstants.PREFERENCE_LANGUAGE_CODE);
        // With no saved code, the system locale stays as it is.
        if (languageCode == null) {
            return;
        }
        // "fr-rCA" splits into "fr" and "CA", giving language fr with region CA. "en" gives one
        // part, so a language-only Locale.
        String[] parts = languageCode.split("-r");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        // Locale.setDefault also changes the default for formatting across the whole process, not
        // only for resources.
        Locale.setDefault(locale);
        Configuration configuration = getResources().getConfiguration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * The signed-in user, shared and changed in place by its callers; loaded from the user Realm
     * when not cached. Null when no account is stored.
     */
    public User getUser_2() {
        // Only the first RUser row is read. If none is stored, user stays null and the Realm is
        // opened again on every call.
        if (user == null) {
            Realm realm = Realm.getInstance(getRealmUserConfiguration());
            RUser rUser = realm.where(RUser.class).findFirst();
            if (rUser != null) {
                // Copies the managed row into a plain object, so it stays usable after the Realm
                // is closed below.
                user = RUser.createNormalObject(rUser);
            }
            realm.close();
        }
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public RealmConfiguration getRealmUserConfiguration() {
        // Rebuilt after RealmHelper.deleteUserRealm clears it.
        if (realmUserConfiguration == null) {
            // A schema change deletes the stored user instead of migrating it.
            realmUserConfiguration = new RealmConfiguration.Builder(this)
                    .name("user")
                    .schemaVersion(1)
                    .deleteRealmIfMigrationNeeded()
                    .build();
        }
        return realmUserConfiguration;
    }

    public void setRealmUserConfiguration(RealmConfiguration realmUserConfiguration) {
        this.realmUserConfiguration = realmUserConfiguration;
    }

    public InboxManagement getInboxManagement() {
        // Creates, initialises and connects the inbox on the first call. Later calls return the
        // same instance.
        if (inboxManagement == null) {
            inboxManagement = new InboxManagement();
            inboxManagement.init();
            inboxManagement.connectPusher();
        }
        return inboxManagement;
    }

    /**
     * Removes the stored users; RealmHelper.deleteUserRealm then deletes the Realm itself.
     */
    public void deleteUserRealm() {
        Realm realm = Realm.getInstance(getRealmUserConfiguration());
        realm.beginTransaction();
        // Clears every RUser row in one transaction. The cached user field is not touched, so
        // getUser_2 keeps returning it until setUser(null).
        realm.where(RUser.class).findAll().clear();
        realm.commitTransaction();
        realm.close();
    }

    public void deleteLocalDataRealm() {
        // Realm.deleteRealm removes the files and throws IllegalStateException while any instance
        // of this configuration is still open.
        Realm.deleteRealm(realmLocalDataConfiguration);
    }

    public void setDeletingAccount(boolean isDeletingAccount) {
        this.isDeletingAccount = isDeletingAccount;
    }

    /**
     * The flagged users of the signed-in user, or null without one.
     */
    private LocalData getLocalData() {
        User user = getUser_2();
        if (user == null) {
            return null;
        }
        Realm realm = Realm.getInstance(realmLocalDataConfiguration);
        // With no row for this user id, a new LocalData holding only the id is returned. Nothing
        // is written until addMoreFlaggedUser saves it.
        RLocalData rLocalData = realm.where(RLocalData.class).equalTo("userId", user.getId()).findFirst();
        LocalData localData;
        if (rLocalData == null) {
            localData = new LocalData();
            localData.setUserId(user.getId());
        } else {
            // Copied out of Realm so the object outlives the close below.
            localData = RLocalData.createNormalObject(rLocalData);
        }
        realm.close();
        return localData;
    }

    public void addMoreFlaggedUser(int userId) {
        LocalData localData = getLocalData();
        // Nothing is written without a user or for an id already flagged, so the stored list holds
        // no duplicates.
        if (localData == null || localData.isFlaggedUser(userId)) {
            return;
        }
        localData.getFlagged_user_ids().add(userId);
        // Writes the whole LocalData back, with the new id added to the list returned by
        // getFlagged_user_ids.
        RealmHelper.saveLocalSync(Realm.getInstance(realmLocalDataConfiguration), localData.createRealmProject());
    }

    public boolean isFlagged(int userId) {
        LocalData localData = getLocalData();
        return localData != null && localData.isFlaggedUser(userId);
    }

    /**
     * The discovery feed shared by the home screens; never null.
     */
    public ArrayList<FeedUser> getLstVideoData() {
        // Returned by reference, so callers add and remove entries in the very list the downloads
        // index into.
        return lstVideoData;
    }

    public int countViewedFeed() {
        // Count kept in preferences; 0 if it was never stored.
        return PreferenceUtil.getIntSharePreferenceForKey(appContext, JustSayHiConstants.PREFERENCE_COUNT_VIDEO_VIEWED, 0);
    }

    /**
     * Feed users loaded but not watched yet.
     */
    public int countNotViewFeed() {
        int count = 0;
        for (FeedUser feedUser : lstVideoData) {
            // Only TYPE_NORMAL entries count. Three normal users, one of them watched, plus one
            // entry of another type gives 2.
            if (feedUser.getUiType() == FeedUser.TYPE_NORMAL && !feedUser.isWatched()) {
                count++;
            }
        }
        return count;
    }

    public ThinDownloadManager getDownloadManager() {
        if (downloadManager == null) {
            // Created on first use with a pool of two threads.
            downloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);
        }
        return downloadManager;
    }

    /**
     * Downloads, one at a time and in order, the primary video of the next feed user from
     * indexDownloading; the thumbnails and photos on the way go to the image cache.
     */
    public synchronized void downloadListVideo() {
        // A download is already running; its callback continues the chain.
        if (isDownloadingVideo) {
            return;
        }
        // Entries that are not TYPE_NORMAL are skipped. Photo-only users get their photo cached
        // and the scan goes on. The first user with a video stops the scan. From index 0 over
        // [photo user, other entry, video user], the photo is loaded and the video at 2 starts
        // with indexDownloading = 2.
        for (int i = indexDownloading; i < lstVideoData.size(); i++) {
            FeedUser feedUser = lstVideoData.get(i);
            if (feedUser.getUiType() != FeedUser.TYPE_NORMAL) {
                continue;
            }
            // A user with a video gets its thumbnail cached, not its photo.
            if (feedUser.getPrimary_video() != null) {
                indexDownloading = i;
                startToDownloadVideo(feedUser);
                // The empty listener means the loaded image only lands in the image cache.
                ImageLoader.getInstance().loadImage(UserVideo.fullThumnailPath(feedUser.getPrimary_video()),
                        new SimpleImageLoadingListener());
                return;
            } else if (feedUser.getPrimary_photo() != null) {
                ImageLoader.getInstance().loadImage(UserPhoto.fullPhotoUrl(feedUser.getPrimary_photo()),
                        new SimpleImageLoadingListener());
            }
        }
        // No video was left. Parking the index at the end makes later calls skip the scanned
        // range, while entries appended later are still scanned from here.
        indexDownloading = lstVideoData.size();
    }

    private void startToDownloadVideo(FeedUser feedUser) {
        // A zero lastProgress lets the first onProgress of this download broadcast whatever its
        // value.
        lastProgress = 0;
        feedUser.setProgress(lastProgress);
        DownloadRequest downloadRequest = new DownloadRequest(Uri.parse(UserVideo.fullVideoUrl(feedUser.getPrimary_video())))
                .setDestinationURI(UserVideo.videoLocalUri(feedUser.getPrimary_video()))
                .setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadListener(downloadStatusListener);
        // This runs inside the synchronized downloadListVideo. Listener callbacks take the same
        // lock, so they wait until the flag and the download id are set.
        isDownloadingVideo = true;
        // The id returned by add is kept on the user, so screens can match the broadcast download
        // id to a feed entry.
        feedUser.setDownload_id(getDownloadManager().add(downloadRequest));
    }

    /**
     * Cancels the downloads and starts the next scan from the first feed user.
     */
    public synchronized void resetDownloadVideo() {
        if (downloadManager != null) {
            downloadManager.cancelAll();
        }
        // The next downloadListVideo scans from the first feed user again.
        indexDownloading = 0;
        isDownloadingVideo = false;
    }

    private DownloadStatusListener downloadStatusListener = new DownloadStatusListener() {
        @Override
        public void onDownloadComplete(int id) {
            synchronized (JustSayHiApplication.this) {
                // Guards against the list having shrunk since the download started.
                if (indexDownloading < lstVideoData.size()) {
                    lstVideoData.get(indexDownloading).setDownloaded(true);
                }
                isDownloadingVideo = false;
                // Moves past the finished user before the chain continues below.
                indexDownloading++;
            }
            // -1 leaves the progress extra out of the broadcast.
            sendDownloadBroadcast(FeedUser.BROADCAST_DOWNLOADED_VIDEO, id, -1);
            downloadListVideo();
        }

        @Override
        public void onDownloadFailed(int id, int errorCode, String errorMessage) {
            synchronized (JustSayHiApplication.this) {
                // A failure arriving after resetDownloadVideo, or past the end of the list, is
                // ignored. The chain is not continued from here in that case.
                if (!isDownloadingVideo || indexDownloading >= lstVideoData.size()) {
                    return;
                }
                FeedUser feedUser = lstVideoData.get(indexDownloading);
                // Below MAX_DOWNLOAD_RETRY the index stays, so the same video is tried again; at
                // the limit it is skipped. With a count starting at 0 and a limit of 2, the third
                // failure moves on, after three attempts.
                if (feedUser.getNumRetry() < FeedUser.MAX_DOWNLOAD_RETRY) {
                    feedUser.setNumRetry(feedUser.getNumRetry() + 1);
                } else {
                    indexDownloading++;
                }
                isDownloadingVideo = false;
            }
            downloadListVideo();
        }

        @Override
        public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
            synchronized (JustSayHiApplication.this) {
                // Throttles broadcasts. With lastProgress 10, progress 13 returns here and 15 is
                // broadcast.
                if (lastProgress != 0 && progress - lastProgress < MAX_PROGRESS_NEED_TO_BROADCAST) {
                    return;
                }
                lastProgress = progress;
                if (indexDownloading < lstVideoData.size()) {
                    lstVideoData.get(indexDownloading).setProgress(progress);
                }
            }
            // Sent after leaving the lock, so receivers are not run while it is held.
            sendDownloadBroadcast(FeedUser.BROADCAST_DOWNLOADING_VIDEO, id, progress);
        }
    };

    private void sendDownloadBroadcast(String action, int id, int progress) {
        Intent broadcast = new Intent(action);
        broadcast.putExtra(FeedUser.BROADCAST_ARG_DOWNLOAD_ID, id);
        // Only a non-negative progress is added as an extra.
        if (progress >= 0) {
            broadcast.putExtra(FeedUser.BROADCAST_ARG_DOWNLOAD_PROGRESS, progress);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    public boolean isUploading() {
        // True while any upload thread has not finished its main upload call.
        return runningUploads.get() > 0;
    }

    /**
     * Uploads the video and its thumbnail into user_&lt;id&gt; in the background, outliving the
     * screen that started it.
     */
    public void uploadVideo(UserVideo userVideo, final String videoName, final String fullLocalPath) {
        final User user = getUser_2();
        if (user == null) {
            return;
        }
        // Counted before the thread starts, so isUploading is true as soon as this method returns.
        runningUploads.incrementAndGet();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both the video and its thumbnail go into the same user_<id> folder.
                String uploadAddress = "user_" + user.getId();
                String result = UploadUtils.uploadVideoToS3(appContext, fullLocalPath, videoName, uploadAddress,
                        AmazonS3Connector.getS3Client());
                // Builds a thumbnail from the local file. A null result, when no frame can be
                // read, skips the thumbnail upload.
                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(fullLocalPath, MediaStore.Images.Thumbnails.MINI_KIND);
                if (thumbnail != null) {
                    // "clip.mp4" becomes "clip.jpg". replace changes every ".mp4" in the name, not
                    // only the ending.
                    MingleImageUtils.uploadPhotoToS3(thumbnail, videoName.replace(".mp4", ".jpg"), uploadAddress,
                            AmazonS3Connector.getS3Client());
                }
                // Decremented whatever the result. Success below depends only on the video upload,
                // not on the thumbnail.
                runningUploads.decrementAndGet();
                // The constant comes first so that a null result simply counts as a failure.
                if (UploadUtils.SUCCESSFUL_MESSAGE.equals(result)) {
                    EventsTrackingUtil.sendEventVideoUploaded(appContext);
                    sendUploadedBroadcast(ACTION_JUST_UPLOADED_VIDEO);
                }
            }
        }).start();
    }

    public void uploadPhoto(UserPhoto userPhoto, final String photoName, final String fullLocalPath) {
        final User user = getUser_2();
        if (user == null) {
            return;
        }
        runningUploads.incrementAndGet();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = UploadUtils.uploadPhotoToS3(appContext, fullLocalPath, photoName, "user_" + user.getId(),
                        AmazonS3Connector.getS3Client());
                // Decremented before the result is checked, so a failed upload also ends
                // isUploading.
                runningUploads.decrementAndGet();
                if (UploadUtils.SUCCESSFUL_MESSAGE.equals(result)) {
                    EventsTrackingUtil.sendEventPhotoUploaded(appContext);
                    sendUploadedBroadcast(ACTION_JUST_UPLOADED_PHOTO);
                }
            }
        }).start();
    }

    private void sendUploadedBroadcast(String action) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        // Listeners of the upload-specific action are notified first.
        localBroadcastManager.sendBroadcast(new Intent(action));
        // The user has media now, so the feed drops its cards asking for some.
        localBroadcastManager.sendBroadcast(new Intent(JustSayHiLocalEvents.NOTIFY_SHOULD_REMOVE_ASK_UPLOAD_FEED));
    }

    /**
     * The newest of the fix from getCurrentLocation and the providers' last known ones; null if
     * there is none or location is not permitted.
     */
    public Location getLocation() {
        // The listener's fix is the starting point, so it wins unless a provider's last known fix
        // has a later time.
        Location location = currentLocation;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // getProviders(true) lists only providers that are enabled.
            for (String provider : locationManager.getProviders(true)) {
                Location lastKnown = locationManager.getLastKnownLocation(provider);
                // Compares fix times. A network fix at time 2000 replaces a listener fix at time
                // 1000.
                if (lastKnown != null && (location == null || lastKnown.getTime() > location.getTime())) {
                    location = lastKnown;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return location;
    }

    public boolean isHasNewLocation(Location location) {
        User user = getUser_2();
        // Exact double comparison, so any change in either coordinate counts as new. Without a
        // user or a location the answer is false.
        return location != null && user != null
                && (location.getLatitude() != user.getLatitude() || location.getLongitude() != user.getLongitude());
    }

    /**
     * Stores the current location in the user, and its city and country before returning.
     */
    public void updateUserWithLocation() {
        Location location = getLocation();
        User user = getUser_2();
        if (location == null || user == null) {
            return;
        }
        user.setLatitude(location.getLatitude());
        user.setLongitude(location.getLongitude());
        // The coordinates are saved to the user Realm before the geocoder lookup.
        RealmHelper.saveLocalSync(Realm.getInstance(getRealmUserConfiguration()), user.createRealmProject());
        // Runs on the caller's thread, which blocks while the geocoder looks up the address.
        saveCityAndCountry(location.getLatitude(), location.getLongitude());
    }

    /**
     * Asks the GPS and network providers that are on for updates; a fix away from the user's
     * stored place is sent as BROADCAST_NEW_LOCATION.
     */
    public void getCurrentLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // GPS is asked first, then network. Disabled providers are skipped, so with both off
            // no updates are asked for.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    // Updates arrive on the main thread through the main looper.
                    locationManager.requestLocationUpdates(provider, LOCATION_MIN_TIME, LOCATION_MIN_DISTANCE,
                            locationListener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void stopGettingLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Removes this listener from every provider it was registered with.
        locationManager.removeUpdates(locationListener);
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Stored even when not new, so getLocation can prefer it as the latest fix.
            currentLocation = location;
            if (isHasNewLocation(location)) {
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(BROADCAST_NEW_LOCATION));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Looks up, in the background, the city and country of the user's coordinates, stores them and
     * sends NOTIFY_CITY_COUNTRY_UPDATED.
     */
    public void getCityAndCountryFromUser() {
        User user = getUser_2();
        if (user == null) {
            return;
        }
        // The coordinates are read before the thread starts; a later change to the user does not
        // affect this lookup.
        final double latitude = user.getLatitude();
        final double longitude = user.getLongitude();
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveCityAndCountry(latitude, longitude);
            }
        }).start();
    }

    private void saveCityAndCountry(double latitude, double longitude) {
        try {
            // English names: the sign-up screen matches the country name in English.
            List<Address> addresses = new Geocoder(appContext, Locale.ENGLISH).getFromLocation(latitude, longitude, 1);
            // With no address found, nothing is saved and no broadcast is sent.
            if (addresses == null || addresses.isEmpty()) {
                return;
            }
            Address address = addresses.get(0);
            PreferenceUtil.saveToPreference(appContext, JustSayHiConstants.PREFERENCE_LOCATION_NAME, address.getLocality());
            PreferenceUtil.saveToPreference(appContext, JustSayHiConstants.PREFERENCE_COUNTRY_NAME, address.getCountryName());
            PreferenceUtil.saveToPreference(appContext, JustSayHiConstants.PREFERENCE_COUNTRY_CODE, address.getCountryCode());
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(
                    new Intent(JustSayHiLocalEvents.NOTIFY_CITY_COUNTRY_UPDATED));
        } catch (IOException e) {
            // On an IOException, such as the geocoder service being unavailable, nothing is saved
            // or sent.
            e.printStackTrace();
        }
    }

    /**
     * Reloads the user from the server, stores it and sends NOTIFY_NEW_USER_INFO_READY.
     */
    private BroadcastReceiver updateUserInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            User current = getUser_2();
            // No reload without a user or while the account is being deleted.
            if (current == null || isDeletingAccount) {
                return;
            }
            // The callback of this asynchronous request runs on the main thread.
            ReTroFitConnector.justSayHiApi.getUser(ApiUtils.defaultParams(), current.getId(), new Callback<User>() {
                @Override
                public void success(User serverUser, Response response) {
                    // Checked again because deletion may have started while the request was in
                    // flight.
                    if (serverUser == null || isDeletingAccount) {
                        return;
                    }
                    RealmHelper.saveLocalSync(Realm.getInstance(getRealmUserConfiguration()), serverUser.createRealmProject());
                    // Replaces the cached user; callers still holding the old object keep the old
                    // values.
                    setUser(serverUser);
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(
                            new Intent(JustSayHiLocalEvents.NOTIFY_NEW_USER_INFO_READY));
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    };
}
