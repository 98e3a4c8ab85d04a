/*
 * Drives HomeActivity end to end against a backend started once per class. Other people are
 * created, voted and deleted over HTTP with their own tokens, while this device signs in through
 * the app's API client. Each test makes people with person() and signs in with signIn(). It then
 * opens the home screen with openHome(), acts through views, taps and dialogs, and polls the
 * server or the application with waitFor until the result shows. The people list ties person() to
 * @After, which deletes them all. Shared helpers find the shown feed page and media fragment, open
 * the middle menu or unlock dialog, and follow started screens past intents that name no
 * component.
 */
package com.mingle.justsayhi.activities;

import static com.mingle.justsayhi.JobsTestSupport.auth;
import static com.mingle.justsayhi.JobsTestSupport.completeProfile;
import static com.mingle.justsayhi.JobsTestSupport.follow;
import static com.mingle.justsayhi.JobsTestSupport.http;
import static com.mingle.justsayhi.JobsTestSupport.idle;
import static com.mingle.justsayhi.JobsTestSupport.keep;
import static com.mingle.justsayhi.JobsTestSupport.login;
import static com.mingle.justsayhi.JobsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mingle.global.utils.PreferenceUtil;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.adapters.UserVideoAdapter;
import com.mingle.justsayhi.fragments.feeds.FeedMutiMediaFragment;
import com.mingle.justsayhi.fragments.feeds.FeedNoDataHomeScreen;
import com.mingle.justsayhi.fragments.feeds.FeedNoMorePeopleAroundFragment;
import com.mingle.justsayhi.fragments.feeds.FeedVideoOrPhotoFragment;
import com.mingle.justsayhi.fragments.homeContainerPager.HomeWithNoDataFragment;
import com.mingle.justsayhi.iab.util.IabHelper;
import com.mingle.justsayhi.iab.util.Purchase;
import com.mingle.justsayhi.models.ChannelSettings;
import com.mingle.justsayhi.models.FeedUser;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.utils.DateTimeUtils;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.mingle.justsayhi.widgets.VerticalAndEnableTouchViewPager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The feed, likes, flags, profiles, help and empty screens, the middle
 * menu, unlocking fans, location and ads, from HomeActivity against the backend stand-in
 * (stubs/backend). The other people of the feed talk to the backend over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Base of the main API; users, photos, votes and the likes, fans and friends lists all sit
     * under it.
     */
    private static final String API = "https://api.example/";
    /**
     * Set by signIn; listed, channel and placeOnTheServer read its id and token.
     */
    private User me;
    /**
     * Every person made in the current test, so leave can delete each one.
     */
    private final List<JsonObject> people = new ArrayList<JsonObject>();

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once per class, so its users and votes carry over between tests.
        backend.Backend.start();
    }

    @After
    public void leave() throws Exception {
        // The backend outlives a test: the people made here leave it, so later feeds don't show them.
        for (JsonObject person : people) {
            // Each person deletes themselves with their own auth token.
            http("DELETE", API + "users/" + person.get("id") + auth(person), null);
        }
    }

    @Test
    public void feedDownloadsAndPlaysTheVideoShownAndATapPausesIt() throws Exception {
        // A unique file name, so the cached copy checked below can only come from this test's
        // download.
        JsonObject dan = person("Dan", "dan-" + UUID.randomUUID() + ".mp4");
        signIn();
        // The app downloads the media to its cache directory under the media's own name.
        String local = JustSayHiUtil.cacheDir() + dan.getAsJsonObject("media").get("name").getAsString();
        // Gives the media player a 3000 ms clip with no preparation delay at that path, so it can
        // prepare and play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(3000, 0));
        HomeActivity home = openHome();
        VerticalAndEnableTouchViewPager pager = showPageOf(home, dan);
        assertEquals("Dan", ((TextView) home.findViewById(R.id.tvName)).getText().toString());

        final FeedVideoOrPhotoFragment page = shownMedia(home);
        // Playing means the download finished and the player started.
        waitFor("video playing", new Callable<Boolean>() {
            public Boolean call() {
                return page.getStatus() == FeedVideoOrPhotoFragment.STATUS_PLAYING;
            }
        });
        // The cached file holds exactly the bytes person() uploaded for Dan.
        assertEquals("video bytes of Dan", new String(Files.readAllBytes(new File(local).toPath()), "UTF-8"));
        // On a video page a tap toggles between pause and play.
        tap(pager);
        assertEquals(FeedVideoOrPhotoFragment.STATUS_PAUSING, page.getStatus());
        tap(pager);
        assertEquals(FeedVideoOrPhotoFragment.STATUS_PLAYING, page.getStatus());
    }

    @Test
    public void likeBackMatchesIntoAConversationAndUnlikeLocksTheLikeForADay() throws Exception {
        final JsonObject erin = person("Erin", "erin.jpg");
        signIn();
        // Erin liked me first.
        http("POST", API + "photos/" + me.getPrimary_photo_id() + "/vote" + auth(erin), "{}");
        HomeActivity home = openHome();
        showPageOf(home, erin);
        final View hi = home.findViewById(R.id.btnHi);
        // Liking back makes a match, and the inbox server then holds a conversation with the
        // matched message.
        hi.performClick();
        waitFor("match conversation", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return http("GET", "https://inbox.example/conversations?user_id=" + erin.get("inbox_user_id"), null)
                        .toString().contains(app().getString(R.string.inbox_message_you_two_have_been_matched));
            }
        });
        assertTrue(listed("friends").contains("\"Erin\""));

        // The button stays disabled while a like or unlike request runs, so each click waits for
        // it to come back.
        waitFor("like done", enabled(hi));
        hi.performClick();
        waitFor("unlike on the server", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return listed("fans").contains("\"Erin\"");
            }
        });
        waitFor("unlike done", enabled(hi));
        // A third click within a day is refused; the popup tells the hours left and Erin stays a
        // fan.
        hi.performClick();
        idle(300);
        assertTrue(popupText().contains("hour"));
        assertTrue(listed("fans").contains("\"Erin\""));
    }

    @Test
    public void reportedPhotoIsFlaggedAndTheNextPersonShows() throws Exception {
        JsonObject finn = person("Finn", "finn.jpg");
        // A second person, so there is a next page to move to.
        person("Gus", "gus.jpg");
        signIn();
        HomeActivity home = openHome();
        VerticalAndEnableTouchViewPager pager = showPageOf(home, finn);
        int position = pager.getCurrentItem();
        FeedVideoOrPhotoFragment page = shownMedia(home);
        View flag = page.getView().findViewById(R.id.btnFlag);
        // The flag button is hidden until the photo is tapped.
        assertEquals(View.GONE, flag.getVisibility());
        // A tap on a photo shows its flag button.
        tap(pager);
        assertEquals(View.VISIBLE, flag.getVisibility());
        flag.performClick();
        // Confirms the report in the popup.
        latestDialog().findViewById(R.id.simple_popup_ok_button).performClick();
        // The application remembers the flagged id once the server accepts it.
        waitFor("flagged", flagged(finn));
        idle(300);
        // Flagging moves the feed on by exactly one page.
        assertEquals(position + 1, pager.getCurrentItem());
    }

    @Test
    public void publicProfileShowsThePersonAndLikesThem() throws Exception {
        JsonObject hugo = person("Hugo", "hugo.jpg");
        // Puts Hugo in the chat room with his device id as token; the answer's id is his room user
        // id, not his account id.
        JsonObject roomUser = http("POST", "https://chat.example/room_users" + auth(hugo),
                "{\"device_token\":\"" + hugo.get("device_id").getAsString() + "\"}").getAsJsonObject();
        signIn();
        HomeActivity home = openHome();
        // The chat room's user list asks the home screen to open a profile.
        home.chatAdapterOpenUserProfile(roomUser.get("id").getAsInt());
        final UserPublicProfileActivity profile = followScreen(home, UserPublicProfileActivity.class);
        waitFor("profile", new Callable<Boolean>() {
            public Boolean call() {
                return "Hugo".equals(((TextView) profile.findViewById(R.id.tvName)).getText().toString());
            }
        });
        // The profile shows Hugo's photo in its own pager.
        assertNotNull(shownMedia(profile));
        profile.findViewById(R.id.btnHi).performClick();
        waitFor("like", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return listed("likes").contains("\"Hugo\"");
            }
        });
    }

    @Test
    public void helpWizardComesFirstThenNoMorePeopleAroundThenTheMenuHelp() throws Exception {
        person("Ivan", "ivan.jpg");
        signIn();
        // signIn sets this preference to true; resetting it lets the no-more-people card appear.
        PreferenceUtil.saveToPreference(app(), "com.mingle.justsayhi.PREFERENCE_SHOWED_NO_MORE_PEOPLE_AROUND", false);
        JsonObject channel = channel();
        channel.addProperty("help_wizard_display_mode", ChannelSettings.WIZARD_SHOW_AFTER_RESIGTER);
        // Changes the channel on the user object keep handed to the application, before the home
        // screen reads it.
        me.setChannel_setting(new Gson().fromJson(channel, ChannelSettings.class));
        HomeActivity home = openHome();
        VerticalAndEnableTouchViewPager pager = (VerticalAndEnableTouchViewPager) home.findViewById(R.id.lstVideos);
        UserVideoAdapter adapter = (UserVideoAdapter) pager.getAdapter();
        // With this mode the first four feed pages are the help pages.
        for (int i = 0; i < 4; i++) {
            assertEquals(FeedUser.TYPE_WIZARD_HELP, adapter.getFeedItemAtIndex(i).getUiType());
        }
        // While the help pages show, the step indicator is visible and the menu button is hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutStep).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btnMenu).getVisibility());
        // The side menu's help opens the same pages on their own screen.
        home.getResideMenu().getMenuItems(0).get(3).performClick();
        WizardHelpActivity wizard = followScreen(home, WizardHelpActivity.class);
        assertEquals(4, ((VerticalAndEnableTouchViewPager) wizard.findViewById(R.id.viewPagerStep)).getAdapter().getCount());
        // Nobody is within 50 miles of a user with no place: the card says so before the feed.
        assertEquals(FeedUser.TYPE_NO_MORE_PEOPLE_AROUND, adapter.getFeedItemAtIndex(4).getUiType());
        pager.setCurrentItem(4);
        idle(300);
        Fragment card = shownPage(home);
        assertTrue(card instanceof FeedNoMorePeopleAroundFragment);
        card.getView().findViewById(R.id.btnSendInvite).performClick();
        // No idling from here: the card's arrows animate for ever, which the test looper can't outrun.
        home.getSupportFragmentManager().executePendingTransactions();
        assertShowing(home, "InviteFriendsDialogFragment");
    }

    @Test
    public void emptyFeedOffersToInviteFriends() throws Exception {
        signIn();
        // Everyone the server would still show was reported already.
        JsonElement around;
        // Repeats until the server offers nobody, since one answer need not hold everyone still
        // viewable.
        while ((around = http("POST", API + "users/" + me.getId() + "/viewable_users?auth_token=" + me.getAuth_token(), "{}"))
                .getAsJsonArray().size() > 0) {
            for (JsonElement person : around.getAsJsonArray()) {
                http("POST", API + "users/" + me.getId() + "/flag?flagged_user_id=" + person.getAsJsonObject().get("id")
                        + "&auth_token=" + me.getAuth_token(), "{}");
            }
        }
        HomeActivity home = openHome();
        // With nobody to show, the container holds the no-data fragment instead of the feed.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeWithNoDataFragment);
        Fragment page = shownPage(home);
        assertTrue(page instanceof FeedNoDataHomeScreen);
        page.getView().findViewById(R.id.btnSendInvite).performClick();
        idle(300);
        assertShowing(home, "InviteFriendsDialogFragment");
    }

    @Test
    public void middleMenuCountsAndOpensLikesFansAndFriends() throws Exception {
        JsonObject jack = person("Jack", "jack.jpg");
        JsonObject kai = person("Kai", "kai.jpg");
        JsonObject leo = person("Leo", "leo.jpg");
        signIn();
        http("POST", API + "photos/" + jack.getAsJsonObject("media").get("id") + "/vote" + auth(me), "{}");
        http("POST", API + "photos/" + me.getPrimary_photo_id() + "/vote" + auth(kai), "{}");
        http("POST", API + "photos/" + me.getPrimary_photo_id() + "/vote" + auth(leo), "{}");
        http("POST", API + "photos/" + leo.getAsJsonObject("media").get("id") + "/vote" + auth(me), "{}");
        HomeActivity home = openHome();

        // Kai is a fan; fans stay locked for a new account (the unlock test opens them).
        String[] items = {"Jack", "Leo"};
        // Menu item ids, screens and expected first names are matched by index.
        int[] ids = {R.id.itemPeopleILike, R.id.itemMyFriends};
        List<Class<? extends Activity>> screens = java.util.Arrays.<Class<? extends Activity>>asList(LikesActivity.class, FriendsActivity.class);
        for (int i = 0; i < 2; i++) {
            // The menu is opened afresh for each item.
            Dialog menu = openMiddleMenuWithCounts(home);
            menu.findViewById(ids[i]).performClick();
            final Activity list = followScreen(home, screens.get(i));
            final String name = items[i];
            waitFor(name, new Callable<Boolean>() {
                public Boolean call() {
                    return name.equals(((TextView) list.findViewById(R.id.tvName)).getText().toString());
                }
            });
        }
    }

    @Test
    public void lockedFansOfferUnpaidPurchaseVideoReviewAndInviteAndAPaidOneOpensThem() throws Exception {
        JsonObject mia = person("Mia", "mia.jpg");
        signIn();
        // Mia becomes my only fan; a new account's fans are locked.
        http("POST", API + "photos/" + me.getPrimary_photo_id() + "/vote" + auth(mia), "{}");
        HomeActivity home = openHome();
        openMiddleMenuWithCounts(home).findViewById(R.id.itemYourFans).performClick();
        idle(300);
        Dialog unlock = showing(home, "UnlockFansFeatureDialogFragment");
        ChannelSettings channel = me.getChannel_setting();
        // The pay button's label is built from the channel's first consumable price and duration.
        assertEquals(home.getString(R.string.unlock_fan_btn_pay_1, channel.getUnlock_fans_by_consumable_1_price(),
                channel.getUnlock_fans_by_consumable_1_duration()), ((TextView) unlock.findViewById(R.id.tvPay1)).getText().toString());

        // Clears earlier starts, so the null check below sees only starts after the failed
        // payment.
        shadowOf(home).clearNextStartedActivities();
        // With no test purchase set, paying fails. An error dialog shows, the server gets no
        // unlocked_fans and no screen starts.
        unlock.findViewById(R.id.btnPay1).performClick();
        idle(300);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()
                .startsWith("Error: Error purchasing"));
        assertFalse(http("GET", API + "users/" + me.getId() + auth(me), null).getAsJsonObject().has("unlocked_fans"));
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        // The video option asks for confirmation, then opens the recorder.
        unlock.findViewById(R.id.btnUploadVideo).performClick();
        latestDialog().findViewById(R.id.simple_popup_ok_button).performClick();
        assertEquals(RecordVideoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The unlock dialog is reused if it is still showing, or else reopened from the menu.
        unlock = reopenUnlock(home);
        unlock.findViewById(R.id.btnInviteFriend).performClick();
        idle(300);
        assertShowing(home, "InviteFriendsDialogFragment");
        unlock.findViewById(R.id.btnReview).performClick();
        idle(300);
        assertShowing(home, "AggressiveReviewDialogFragment");

        // Paid (a purchase only a test makes): Mia shows, until the end the channel gives.
        IabHelper.setTestPurchase(new Purchase(home.getPackageName(), "com.peekawoo.protestantmingle.pay1", "order-1", "token-1",
                JustSayHiUtil.md5("" + me.getId())));
        reopenUnlock(home).findViewById(R.id.btnPay1).performClick();
        final Activity fans = followScreen(home, FanActivity.class);
        waitFor("Mia", new Callable<Boolean>() {
            public Boolean call() {
                return "Mia".equals(((TextView) fans.findViewById(R.id.tvName)).getText().toString());
            }
        });
        // The application's user must also carry the unlock, not only the server.
        waitFor("the unlock in the app", new Callable<Boolean>() {
            public Boolean call() {
                return JustSayHiApplication.getApplication().getUser_2().isUnlockedFansFeature();
            }
        });
        // The server keeps the end of the unlock as a time string, turned into milliseconds here.
        long until = DateTimeUtils.getDate(http("GET", API + "users/" + me.getId() + auth(me), null).getAsJsonObject().get("unlocked_fans_until").getAsString());
        // days is a long, so the product below is computed in long. For example, 3 days gives
        // 259,200,000 ms.
        long days = channel.getUnlock_fans_by_consumable_1_duration();
        // Allows a 60 s difference between the test's clock and the server's stamp.
        assertEquals(System.currentTimeMillis() + days * 24 * 3600 * 1000, until, 60000);
    }

    /** The geocoder of a device that knows two places. */
    @Implements(Geocoder.class)
    public static class TwoPlacesGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address place = new Address(Locale.ENGLISH);
            // Exact comparison works because the test passes the same double literals.
            boolean paris = latitude == 48.85 && longitude == 2.35;
            place.setLocality(paris ? "Paris" : "Valencia");
            place.setCountryName(paris ? "France" : "Spain");
            place.setCountryCode(paris ? "FR" : "ES");
            return paris || (latitude == 39.47 && longitude == -0.38) ? Collections.singletonList(place) : new ArrayList<Address>();
        }
    }

    @Test
    @Config(shadows = TwoPlacesGeocoder.class)
    public void newPlaceIsSentAndItsCityShownInTheMenuAndAMoveFollows() throws Exception {
        signIn();
        Context app = app();
        // Location permission and an enabled GPS provider, so the home screen can read the fix.
        shadowOf(JustSayHiApplication.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setTime(System.currentTimeMillis());
        // The last known fix is Paris, so opening the home screen finds it without waiting for an
        // update.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        final HomeActivity home = openHome();
        waitFor("city in the side menu", new Callable<Boolean>() {
            public Boolean call() {
                return "Paris".equals(home.getResideMenu().getTextViewLocation().getText().toString());
            }
        });
        waitFor("place on the server", placeOnTheServer(48.85, "Paris", "FR"));

        // A move while the home screen is open reaches the server with its own city.
        Location valencia = new Location(LocationManager.GPS_PROVIDER);
        valencia.setLatitude(39.47);
        valencia.setLongitude(-0.38);
        // One second later than the first fix, so it counts as newer.
        valencia.setTime(System.currentTimeMillis() + 1000);
        shadowOf(locations).simulateLocation(valencia);
        waitFor("the move on the server", placeOnTheServer(39.47, "Valencia", "ES"));
    }

    private Callable<Boolean> placeOnTheServer(final double latitude, final String city, final String countryCode) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JsonObject server = http("GET", API + "users/" + me.getId() + auth(me), null).getAsJsonObject();
                // The server has a place only once latitude, city name and country code all match
                // the fix sent.
                return server.has("latitude") && server.get("latitude").getAsDouble() == latitude
                        && city.equals(server.get("location").getAsString()) && countryCode.equals(server.get("country_code").getAsString());
            }
        };
    }

    @Test
    public void interstitialIsAskedForAfterEnoughPageViewsAndTheWaitEnds() throws Exception {
        person("Nora", "nora.jpg");
        person("Olga", "olga.jpg");
        signIn();
        JsonObject channel = channel();
        // Ads on, asked for after 2 page views, at most once an hour.
        channel.addProperty("admob_enabled", true);
        channel.addProperty("admob_page_views_before_display", 2);
        channel.addProperty("admob_interval_hours_of_displays", 1);
        me.setChannel_setting(new Gson().fromJson(channel, ChannelSettings.class));
        me.setCreated_at("2015-01-01T00:00:00Z");
        // The device clock shows today.
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - ShadowSystemClock.currentTimeMillis()));
        HomeActivity home = openHome();
        VerticalAndEnableTouchViewPager pager = (VerticalAndEnableTouchViewPager) home.findViewById(R.id.lstVideos);
        // The latest dialog is the ad loading dialog, hidden while no ad is asked for.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertFalse(loading.isShowing());
        // The home screen made one view; the next page is the second, which asks for an ad.
        pager.setCurrentItem(1);
        assertTrue(loading.isShowing());
        idle(300);
        // The ad stand-in fills nothing: the wait ends and the feed goes on.
        assertFalse(loading.isShowing());
        // The stored page-view count is 2, matching the views made.
        assertEquals(2, PreferenceUtil.getIntSharePreferenceForKey(home,
                "com.mingle.justsayhi.ads.PREFERENCE_NUM_PAGE_VIEW_FROM_LAST_SHOWED_ADS", 0));
    }

    /** Signs a new device in, with a photo and a complete profile: a woman looking for men. */
    private void signIn() throws Exception {
        // Keeps the no-more-people card out of the feed unless a test resets this.
        PreferenceUtil.saveToPreference(app(), "com.mingle.justsayhi.PREFERENCE_SHOWED_NO_MORE_PEOPLE_AROUND", true);
        // Logs in a new device and keeps its id and auth token, as JobsTestSupport.login does.
        me = login("home-");
        // A photo, so the account gets a primary photo others can vote on.
        http("POST", API + "photos" + auth(me), "{\"name\":\"me.jpg\"}");
        me = completeProfile(me, "Zoe", 1992);
        keep(me);
    }

    /** A man with a photo or a video of the given name, stored where the app fetches it from. */
    private JsonObject person(String name, String media) throws Exception {
        // Logging in an unknown device id creates a user. The answer carries its id, auth token
        // and device id.
        JsonObject user = http("POST", API + "users/login?device_id=" + name + "-" + UUID.randomUUID(), "{}").getAsJsonObject();
        people.add(user);
        http("PUT", API + "users/" + user.get("id") + auth(user), "{\"name\":\"" + name + "\",\"gender\":\"male\",\"year_of_birth\":1990}");
        // Uploads the file content, the text "video bytes of" plus the name, to the path the app
        // downloads from, for photos and videos alike.
        http("PUT", "https://jsh-staging.s3.amazonaws.com/user_" + user.get("id") + "/" + media, "video bytes of " + name);
        // The file extension decides between video and photo; the server's answer is kept under
        // "media".
        user.add("media", http("POST", API + (media.endsWith(".mp4") ? "videos" : "photos") + auth(user), "{\"name\":\"" + media + "\"}"));
        return user;
    }

    private JsonObject channel() {
        // The channel as a JSON tree, so a test can change single properties and convert it back.
        return new Gson().toJsonTree(me.getChannel_setting()).getAsJsonObject();
    }

    /** The names in my likes, fans or friends list on the server. */
    private String listed(String list) throws Exception {
        // The whole list as JSON text; callers search it for a quoted name.
        return http("GET", API + "users/" + me.getId() + "/" + list + auth(me), null).toString();
    }

    private static Context app() {
        return JustSayHiApplication.getAppContext();
    }

    private static HomeActivity openHome() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Ready once the container fragment has its view and no loading dialog is showing.
        waitFor("home screen", new Callable<Boolean>() {
            public Boolean call() {
                Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
                return shown != null && shown.getView() != null && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        idle(300);
        return home;
    }

    /** Swipes the feed to the page of this person. */
    private static VerticalAndEnableTouchViewPager showPageOf(HomeActivity home, JsonObject person) {
        VerticalAndEnableTouchViewPager pager = (VerticalAndEnableTouchViewPager) home.findViewById(R.id.lstVideos);
        UserVideoAdapter adapter = (UserVideoAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Pages are matched by account id; a person not in the feed fails the test.
            if (adapter.getFeedItemAtIndex(i).getId() == person.get("id").getAsInt()) {
                pager.setCurrentItem(i);
                idle(500);
                return pager;
            }
        }
        throw new AssertionError("no page of " + person.get("id") + " in " + adapter.getCount());
    }

    /** The page the feed (or the screen's only pager) shows now. */
    private static Fragment shownPage(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Feed pages are fragments in the lstVideos pager; the user-visible hint marks the
            // current one.
            if (f != null && f.getId() == R.id.lstVideos && f.getUserVisibleHint() && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /** The video or photo on the feed page shown now. */
    private static FeedVideoOrPhotoFragment shownMedia(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The media fragments sit in the child fragment manager of the visible multi-media
            // page.
            if (f instanceof FeedMutiMediaFragment && f.isVisible() && ((FeedMutiMediaFragment) f).isVisibleToUser()) {
                for (Fragment m : f.getChildFragmentManager().getFragments()) {
                    if (m instanceof FeedVideoOrPhotoFragment && m.getUserVisibleHint()) {
                        return (FeedVideoOrPhotoFragment) m;
                    }
                }
            }
        }
        throw new AssertionError("no media shown");
    }

    private static Dialog openMiddleMenu(HomeActivity home) {
        // A tap on the logo opens the middle menu.
        tap(home.findViewById(R.id.logo));
        idle(300);
        return showing(home, "MiddleMenuDialogFragment");
    }

    private static Dialog openMiddleMenuWithCounts(HomeActivity home) throws Exception {
        final Dialog menu = openMiddleMenu(home);
        waitFor("counts", new Callable<Boolean>() {
            public Boolean call() {
                // Both callers have exactly one fan, so a count of 1 means the counts have loaded.
                return "1".equals(((TextView) menu.findViewById(R.id.tvNumFans)).getText().toString());
            }
        });
        return menu;
    }

    private static Dialog reopenUnlock(HomeActivity home) {
        DialogFragment old = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("UnlockFansFeatureDialogFragment");
        // Returns the dialog that is still showing rather than stacking a second one.
        if (old != null && old.getDialog() != null && old.getDialog().isShowing()) {
            return old.getDialog();
        }
        openMiddleMenu(home).findViewById(R.id.itemYourFans).performClick();
        idle(300);
        return showing(home, "UnlockFansFeatureDialogFragment");
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Touch down and up at (10, 10), 50 ms apart, read as a single tap.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // A second tap as soon would be a double tap.
        idle(400);
    }

    /** The shared follow, past the location permission asked for on the way: it is no screen of the app. */
    private static <T extends Activity> T followScreen(Activity from, Class<T> type) {
        // Skips started intents with no component, such as the permission request, before
        // following the screen.
        while (shadowOf(from).peekNextStartedActivity() != null && shadowOf(from).peekNextStartedActivity().getComponent() == null) {
            shadowOf(from).getNextStartedActivity();
        }
        return follow(from, type);
    }

    private static Dialog showing(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        // The dialog fragment must exist and its dialog must be on screen.
        assertTrue(tag, dialog.getDialog().isShowing());
        return dialog.getDialog();
    }

    private static void assertShowing(FragmentActivity activity, String tag) {
        showing(activity, tag);
    }

    private static Dialog latestDialog() {
        // Gives a dialog opened by the last action time to show.
        idle(100);
        return ShadowDialog.getLatestDialog();
    }

    private static String popupText() {
        return ((TextView) latestDialog().findViewById(R.id.simple_popup_message)).getText().toString();
    }

    private static Callable<Boolean> enabled(final View view) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return view.isEnabled();
            }
        };
    }

    private static Callable<Boolean> flagged(final JsonObject person) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return JustSayHiApplication.getApplication().isFlagged(person.get("id").getAsInt());
            }
        };
    }
}
