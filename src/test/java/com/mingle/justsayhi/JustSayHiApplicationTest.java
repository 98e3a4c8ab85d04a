/*
 * Exercises JustSayHiApplication under Robolectric. It covers the user cached from the user Realm,
 * flagged ids kept per signed-in user, a video upload that ends in a local broadcast, location
 * fixes broadcast only when new, and reloading the user on request. Tests record broadcast actions
 * through one shared receiver. @Before leaves only the application's own receiver registered, and
 * @After wipes the Realms and the in-memory user, so every test starts from empty stores. Tests
 * that talk to the server start the backend and wait by idling the main looper.
 */
package com.mingle.justsayhi;

import static com.mingle.justsayhi.JobsTestSupport.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.mingle.global.utils.PreferenceUtil;
import com.mingle.justsayhi.models.LoginRequest;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.models.UserVideo;
import com.mingle.justsayhi.models.realm.RealmHelper;
import com.mingle.justsayhi.net.ReTroFitConnector;
import com.mingle.justsayhi.net.retrofitWrapper.ApiUtils;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class JustSayHiApplicationTest {

    /**
     * Actions in arrival order; tests count them to check how often something was broadcast.
     */
    private final List<String> received = new ArrayList<>();

    /**
     * Registered only through listen; it keeps the action and drops any extras.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent.getAction());
        }
    };

    private JustSayHiApplication app() {
        return (JustSayHiApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Sets the user in memory only; nothing is written to the Realm.
     */
    private User signIn(int id) {
        User user = new User();
        user.setId(id);
        user.setName("Ann");
        app().setUser(user);
        return user;
    }

    /**
     * One filter for all the given actions. It must be registered before the step that broadcasts,
     * or that broadcast is missed.
     */
    private void listen(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(app()).registerReceiver(receiver, filter);
    }

    @Before
    public void onlyThisApplicationListens() throws Exception {
        // The broadcast manager outlives a test, with the receivers of earlier tests' applications and open screens.
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app());
        // The private map of the broadcast manager, whose keys are the registered receivers.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        Field own = JustSayHiApplication.class.getDeclaredField("updateUserInfoReceiver");
        own.setAccessible(true);
        // The keys are copied first, because unregistering changes the map while it is being
        // walked.
        for (Object listening : new ArrayList<Object>(((Map<?, ?>) receivers.get(broadcasts)).keySet())) {
            // Compared by identity, so the application's updateUserInfoReceiver stays; the reload
            // test depends on it answering NOTIFY_SHOULD_UPDATE_USER_INFO.
            if (listening != own.get(app())) {
                broadcasts.unregisterReceiver((BroadcastReceiver) listening);
            }
        }
    }

    @After
    public void clearStores() {
        // The in-memory Realm outlives a test; the account reset empties it as the app does.
        app().deleteUserRealm();
        // Both the application's and RealmHelper's deletion run, as the account reset does.
        RealmHelper.deleteUserRealm(app());
        app().deleteLocalDataRealm();
        // Without this the next test's getUser_2 would answer the user cached here.
        app().setUser(null);
    }

    @Test
    public void savedUserIsReadBackOnceAndSharedUntilTheAccountIsReset() {
        User saved = new User();
        saved.setId(7);
        saved.setName("Ann");
        saved.setYear_of_birth(1990);
        // Written straight to the user Realm, so getUser_2 has to read it back.
        RealmHelper.saveLocalSync(Realm.getInstance(app().getRealmUserConfiguration()), saved.createRealmProject());

        User user = app().getUser_2();
        assertEquals(7, user.getId());
        assertEquals("Ann", user.getName());
        assertEquals(1990, user.getYear_of_birth());
        // Renaming and then getting the same instance shows the user is read once and cached, not
        // re-read.
        user.setName("Bea");
        assertSame(user, app().getUser_2());

        app().deleteUserRealm();
        RealmHelper.deleteUserRealm(app());
        app().setUser(null);
        // With the Realm empty and no user in memory there is nothing to read back.
        assertNull(app().getUser_2());
    }

    @Test
    public void flaggedUserIsRememberedForTheUserWhoFlaggedOnly() {
        signIn(7);
        app().addMoreFlaggedUser(42);
        app().addMoreFlaggedUser(43);
        assertTrue(app().isFlagged(42));
        assertTrue(app().isFlagged(43));
        assertFalse(app().isFlagged(44));

        // Flags belong to the user who flagged, so user 8 sees none of user 7's.
        signIn(8);
        assertFalse(app().isFlagged(42));

        signIn(7);
        // The local-data reset also drops user 7's flags.
        app().deleteLocalDataRealm();
        assertFalse(app().isFlagged(42));
    }

    @Test
    public void uploadedVideoLandsInTheBackendAndIsBroadcast() throws Exception {
        backend.Backend.start();
        signIn(7);
        listen("com.mingle.justsayhi.ACTION_JUST_UPLOADED_VIDEO");
        // The bytes need not be a real video: the test compares them byte for byte after the round
        // trip.
        byte[] content = "not really an mp4".getBytes("UTF-8");
        File file = new File(app().getCacheDir(), "clip.mp4");
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();

        app().uploadVideo(new UserVideo(), "clip.mp4", file.getPath());
        // Uploading is already set when uploadVideo returns, before any answer arrives.
        assertTrue(app().isUploading());
        await(received, 1);

        assertEquals("com.mingle.justsayhi.ACTION_JUST_UPLOADED_VIDEO", received.get(0));
        assertFalse(app().isUploading());
        UserVideo video = new UserVideo();
        video.setUser_id(7);
        video.setName("clip.mp4");
        // The URL is built from the user id and file name alone, so a fresh UserVideo with the
        // same two fields points at the uploaded file.
        assertArrayEquals(content, bytes(UserVideo.fullVideoUrl(video)));
    }

    @Test
    public void fixAwayFromTheUsersPlaceIsBroadcastOnce() {
        // Permission and an enabled GPS provider are needed for getCurrentLocation to receive
        // fixes.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        User user = signIn(7);
        listen("com.mingle.justsayhi.BROADCAST_NEW_LOCATION");

        app().getCurrentLocation();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setTime(System.currentTimeMillis());
        // The user has no place yet, so this fix is new and gives one broadcast.
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());

        // HomeActivity's listener stores the place in the user; the same fix is then not new.
        app().updateUserWithLocation();
        assertEquals(48.85, user.getLatitude(), 0);
        assertEquals(2.35, user.getLongitude(), 0);
        // The same coordinates as the stored place give no second broadcast; received stays at 1.
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        app().stopGettingLocation();
    }

    @Test
    public void userInfoUpdateRequestReloadsAndStoresTheServersUser() throws Exception {
        backend.Backend.start();
        // The device id the login below uses, kept where the application reads it.
        PreferenceUtil.saveToPreference(app(), "com.mingle.justsayhi.device_id", "device-reload");
        LoginRequest login = new LoginRequest();
        login.setDevice_id("device-reload");
        final List<User> answers = new ArrayList<>();
        Callback<User> callback = new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                answers.add(user);
            }

            @Override
            public void failure(RetrofitError error) {
                // Rethrowing makes a refused request fail the test.
                throw error;
            }
        };
        ReTroFitConnector.justSayHiApi.login(ApiUtils.defaultParams(), login, callback);
        await(answers, 1);
        User server = answers.get(0);
        // The auth token is kept in preferences, as the launcher does after login.
        PreferenceUtil.saveToPreference(app(), "com.mingle.justsayhi.auth_token", server.getAuth_token());
        server.setName("Ann");
        // The server's copy is renamed Ann; the second answer counts as done.
        ReTroFitConnector.justSayHiApi.updateUser(ApiUtils.defaultParams(), server.getId(), server, callback);
        await(answers, 2);

        // A local user with the server's id but a stale name.
        User stale = signIn(server.getId());
        stale.setName("Old");
        listen("NOTIFY_NEW_USER_INFO_READY");
        // The application's own receiver handles this request by reloading the user and then
        // broadcasting NOTIFY_NEW_USER_INFO_READY.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("NOTIFY_SHOULD_UPDATE_USER_INFO"));
        await(received, 1);

        assertEquals("Ann", app().getUser_2().getName());
        app().setUser(null);
        // After dropping the in-memory user, the Realm read still says Ann, so the reload was
        // stored and not only held in memory.
        assertEquals("Ann", app().getUser_2().getName());
    }

    /** Runs the main looper until the list holds size items, or about ten seconds pass. */
    private static void await(List<?> list, int size) throws InterruptedException {
        // 200 rounds of 50 ms is about ten seconds. On timeout it returns quietly, and the
        // caller's next assertion fails.
        for (int i = 0; i < 200 && list.size() < size; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
