/*
 * Drives the app's screens end to end under Robolectric against a local backend, covering
 * settings, profile completion, phone and SMS confirmation, camera capture, Facebook and Instagram
 * import, media deletion and the side menu. Each test first calls signIn, which logs a fresh
 * device in and stores the user in the user field, and then opens a screen. The test follows the
 * activities and dialog fragments that screen starts, and checks the outcome both in the app's
 * state and in the server's JSON for that user. The private helpers at the bottom find dialogs by
 * fragment tag and hand activity results back to callers. Other helpers read the server's copy of
 * the user through the same auth query the app uses.
 */
package com.mingle.justsayhi.activities;

import static com.mingle.justsayhi.JobsTestSupport.answered;
import static com.mingle.justsayhi.JobsTestSupport.auth;
import static com.mingle.justsayhi.JobsTestSupport.bytes;
import static com.mingle.justsayhi.JobsTestSupport.completeProfile;
import static com.mingle.justsayhi.JobsTestSupport.follow;
import static com.mingle.justsayhi.JobsTestSupport.idle;
import static com.mingle.justsayhi.JobsTestSupport.keep;
import static com.mingle.justsayhi.JobsTestSupport.login;
import static com.mingle.justsayhi.JobsTestSupport.status;
import static com.mingle.justsayhi.JobsTestSupport.update;
import static com.mingle.justsayhi.JobsTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aviary.android.feather.sdk.FeatherActivity;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridViewAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mingle.global.utils.DateUtil;
import com.mingle.global.utils.PreferenceUtil;
import com.mingle.justsayhi.JobsTestSupport.AnswerCallback;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.constants.JustSayHiConstants;
import com.mingle.justsayhi.models.CreateVideoRequest;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.models.UserPhoto;
import com.mingle.justsayhi.net.ReTroFitConnector;
import com.mingle.justsayhi.net.retrofitWrapper.ApiUtils;
import com.mingle.justsayhi.widgets.VerticalAndEnableTouchViewPager;
import com.special.ResideMenu.ResideMenuItem;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Album;
import com.steelkiwi.instagramhelper.InstagramLoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Profile, settings, phone confirmation, capture, import and own media,
 * reached from HomeActivity against the backend stand-in (stubs/backend).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndMediaJobsTest {
    /**
     * The account under test; signIn sets it and reloadUser replaces it, and serverUser and
     * createPhoto read its id and token, so every test must call signIn before anything else.
     */
    private User user;

    /**
     * Runs once before any test in the class, so every test shares one running backend.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend.Backend.start();
    }

    @Test
    public void settingsChangeLanguageShowTermsAndDeleteTheAccountThroughOurNetwork() throws Exception {
        // A complete profile lets Home open on its normal screens instead of the profile form.
        signIn(true);
        HomeActivity home = openHome();
        // The first item of the first side-menu list opens settings, which is a DiscoveryActivity
        // here.
        home.getResideMenu().getMenuItems(0).get(0).performClick();
        DiscoveryActivity settings = follow(home, DiscoveryActivity.class);

        settings.findViewById(R.id.btnAbout).performClick();
        idle(300);
        assertShowing(settings, "TermOfServiceDialogFragment");
        dialogOf(settings, "TermOfServiceDialogFragment").findViewById(R.id.btnClose).performClick();

        settings.findViewById(R.id.btnChangeLanguage).performClick();
        idle(300);
        ListView languages = (ListView) dialogOf(settings, "ChooseLanguageDialogFragment").findViewById(R.id.lstLanguage);
        // Position 4 is the fifth language in the list, which the assertion below expects to be
        // stored as the code "fr".
        languages.performItemClick(null, 4, 4);
        dialogOf(settings, "ChooseLanguageDialogFragment").findViewById(R.id.btnSelect).performClick();
        assertEquals("fr", PreferenceUtil.getStringSharePreferenceForKey("com.mingle.justsayhi.PREFERENCE_LANGUAGE_CODE"));
        // Changing the language restarts the app from its splash screen, which the shadow
        // application records as the next started activity.
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(JustSayHiApplication.getApplication()).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.btnDeleteAccount).performClick();
        idle(300);
        // The message center opens over the confirmation, for the leaving user's feedback.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The dialogs list is in show order, so the last entry is the feedback screen and the one
        // before it is the delete confirmation.
        assertEquals(settings.getString(R.string.apptentive_message_center_delete_account_feedback_body),
                ((TextView) shown.get(shown.size() - 1).findViewById(android.R.id.message)).getText().toString());
        shown.get(shown.size() - 2).findViewById(R.id.simple_popup_ok_button).performClick();
        idle(300);
        assertShowing(settings, "OurNetworkDialogFragment");
        dialogOf(settings, "OurNetworkDialogFragment").findViewById(R.id.btnClose).performClick();
        waitFor("deletion", new Callable<Boolean>() {
            public Boolean call() {
                // The app drops its user only once the server has accepted the deletion.
                return JustSayHiApplication.getApplication().getUser_2() == null;
            }
        });
        // The old token no longer reaches a user, and the server answers the request for it with a
        // 422 status.
        assertEquals(422, status("GET", "https://api.example/users/" + user.getId() + auth(user)));
    }

    @Test
    public void aNewAccountCompletesItsProfileAndSavesIt() throws Exception {
        // With the profile left incomplete, Home shows the register pages instead of the normal
        // feed.
        signIn(false);
        HomeActivity home = openHome();
        final View root = home.getWindow().getDecorView();
        // The four help pages come first; the user swipes past them to the profile page.
        VerticalAndEnableTouchViewPager pager = (VerticalAndEnableTouchViewPager) root.findViewById(R.id.lstVideos);
        assertEquals(6, pager.getAdapter().getCount());
        // Index 4 is the fifth of the six pages, the one right after the four help pages.
        pager.setCurrentItem(4);
        idle(500);
        ((EditText) shown(root, R.id.edSettingName)).setText("Bob");
        ((EditText) shown(root, R.id.edSettingAge)).setText("30");
        // Opens the religion picker; its first entry is then chosen and saved back into the form.
        shown(root, R.id.layoutSettingReligion).performClick();
        idle(300);
        DialogFragment religions = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ChooseItemsDialogFragment");
        ListView list = (ListView) religions.getDialog().findViewById(R.id.listView);
        list.performItemClick(null, 0, 0);
        religions.getDialog().findViewById(R.id.tvSave).performClick();
        // The register screen hides its own Save; the one of the discovery pager submits.
        shown(root, R.id.tvSave).performClick();
        waitFor("saved profile", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The server user has no name until the form is submitted, so its appearance marks
                // the save.
                return serverUser().has("name");
            }
        });
        JsonObject saved = serverUser();
        assertEquals("Bob", saved.get("name").getAsString());
        // The form takes an age but the server stores a birth year, so an age of 30 becomes the
        // current year minus 30.
        assertEquals(DateUtil.currentYear() - 30, saved.get("year_of_birth").getAsInt());
        assertEquals(JustSayHiConstants.RELIGION[0], saved.get("religion").getAsString());
        waitFor("upload prompt", new Callable<Boolean>() {
            public Boolean call() {
                // shown returns null until a visible upload button exists, so this polls until the
                // pager moves on after saving.
                return shown(root, R.id.btnPost) != null;
            }
        });
    }

    @Test
    public void theAccountIsConfirmedWithThePinTheServerSent() throws Exception {
        signIn(true);
        HomeActivity home = openHome();
        // Settings holds the account-confirmation entry point, reached through the same first
        // side-menu item.
        home.getResideMenu().getMenuItems(0).get(0).performClick();
        DiscoveryActivity settings = follow(home, DiscoveryActivity.class);
        settings.findViewById(R.id.btnConfirmAccount).performClick();
        SignUpActivity signUp = follow(settings, SignUpActivity.class);
        ((EditText) signUp.findViewById(R.id.edName)).setText("Carol");
        signUp.findViewById(R.id.btnContinue).performClick();
        idle(300);
        // No country known yet: the user picks the PIN option.
        latestDialog().findViewById(R.id.option2).performClick();
        final ConfirmWithNumberPhoneActivity confirm = follow(signUp, ConfirmWithNumberPhoneActivity.class);

        confirm.findViewById(R.id.tvCountryName).performClick();
        idle(300);
        DialogFragment countries = (DialogFragment) confirm.getSupportFragmentManager().findFragmentByTag("ChooseCountryFragment");
        ((EditText) countries.getDialog().findViewById(R.id.edSearch)).setText("fran");
        final ListView list = (ListView) countries.getDialog().findViewById(R.id.listView);
        waitFor("filtered countries", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        list.performItemClick(null, 0, 0);
        // Choosing the one match fills in its dialing prefix, and the number typed next is sent
        // with that prefix.
        assertEquals("+33", ((TextView) confirm.findViewById(R.id.country_code_textview)).getText().toString());
        ((EditText) confirm.findViewById(R.id.number_phone_edittext)).setText("612345678");
        confirm.findViewById(R.id.continue_button).performClick();
        waitFor("code sent", new Callable<Boolean>() {
            public Boolean call() {
                // Peek leaves the started intent in place, so follow below can still take the
                // verify screen from it.
                return shadowOf(confirm).peekNextStartedActivity() != null;
            }
        });
        // The phone screen stays open under the verify screen, to hand its result back.
        assertFalse(confirm.isFinishing());
        VerifyPinCodeActivity verify = follow(confirm, VerifyPinCodeActivity.class);
        // The backend exposes the code it sent for this user, so the test can type the real
        // digits.
        String code = backend.JustSayHiApi.confirmationCode(user.getId());
        int[] pins = {R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4};
        // Delete on the empty third field takes back the second digit only.
        verify.findViewById(pins[0]).requestFocus();
        ((EditText) verify.findViewById(pins[0])).setText("9");
        ((EditText) verify.findViewById(pins[1])).setText("9");
        verify.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        verify.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals("9", ((EditText) verify.findViewById(pins[0])).getText().toString());
        assertTrue(verify.findViewById(pins[1]).isFocused());
        // Focus goes back to the first field so that the four digits typed next fill the fields in
        // order.
        verify.findViewById(pins[0]).requestFocus();
        for (int i = 0; i < 4; i++) {
            ((EditText) verify.findViewById(pins[i])).setText(code.substring(i, i + 1));
        }
        waitFor("confirmation", new Callable<Boolean>() {
            public Boolean call() {
                // The app marks its user confirmed once the server accepts the code.
                return JustSayHiApplication.getApplication().getUser_2().isConfirmed();
            }
        });
        JsonObject saved = serverUser();
        assertEquals("confirmed", saved.get("user_status").getAsString());
        assertEquals("Carol", saved.get("name").getAsString());
        assertEquals("+33612345678", saved.get("phone_number").getAsString());
        // The success popup must be closed before the verify screen finishes and can hand its
        // result back.
        latestDialog().findViewById(R.id.simple_popup_ok_button).performClick();
        returnResult(confirm, verify);
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
    }

    @Test
    public void theSmsTheAppWritesConfirmsTheAccount() throws Exception {
        signIn(true);
        // Built directly, without Home, since only the SMS path of sign-up is under test.
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        signUp.findViewById(R.id.btnContinue).performClick();
        idle(300);
        latestDialog().findViewById(R.id.option1).performClick();
        Intent sms = shadowOf(signUp).getNextStartedActivity();
        // The body the app wrote is delivered to the backend as if sent by SMS, and the backend
        // confirms the account it names.
        assertTrue(backend.JustSayHiApi.receiveSms(sms.getStringExtra("sms_body")));
        assertEquals("confirmed", serverUser().get("user_status").getAsString());
        // The screen waits for the SMS app to come back, then sees the confirmation and closes.
        assertFalse(signUp.isFinishing());
        // Returning RESULT_OK for the SMS intent is what makes the screen check the server again.
        shadowOf(signUp).receiveResult(sms, Activity.RESULT_OK, null);
        final SignUpActivity waiting = signUp;
        waitFor("confirmed here", new Callable<Boolean>() {
            public Boolean call() {
                return waiting.isFinishing() && JustSayHiApplication.getApplication().getUser_2().isConfirmed();
            }
        });
    }

    @Test
    public void aPhotoTakenWithTheCameraIsPublishedAndUploaded() throws Exception {
        signIn(true);
        HomeActivity home = openHome();
        // Without media, the profile button of the side menu opens the camera.
        home.getResideMenu().getButtonChangeVideo().performClick();
        final RecordVideoActivity record = follow(home, RecordVideoActivity.class);
        // Gives the camera preview time to open before the shutter is pressed.
        idle(1200);
        View shutter = record.findViewById(R.id.btnRecord);
        // A press of 100 ms, down at time 0 and up at time 100 on the same point, counts as a tap
        // on the shutter.
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(300);
        editIfAsked(record);
        // Publish sends the picture to the server and then finishes the camera screen with
        // RESULT_OK.
        record.findViewById(R.id.btnPublish).performClick();
        waitFor("publish", new Callable<Boolean>() {
            public Boolean call() {
                return record.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
        JsonArray photos = serverUser().getAsJsonArray("photos");
        assertEquals(1, photos.size());
        // The media host keeps each file under a folder named after the user id, then the photo
        // name the server assigned.
        final String url = "http://cdn.example/user_" + user.getId() + "/" + photos.get(0).getAsJsonObject().get("name").getAsString();
        waitFor("upload to the media host", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Publishing returns before the file upload ends, so the file URL is polled until
                // it answers 200.
                return status("GET", url) == 200;
            }
        });
    }

    @Test
    public void aPhotoIsChosenFromAFacebookAlbumAndInstagramSignsIn() throws Exception {
        signIn(true);
        HomeActivity home = openHome();
        home.getResideMenu().getButtonChangeVideo().performClick();
        RecordVideoActivity record = follow(home, RecordVideoActivity.class);

        record.findViewById(R.id.btnImportFromFacebook).performClick();
        final FacebookAlbumActivity albums = follow(record, FacebookAlbumActivity.class);
        final ListView albumList = (ListView) albums.findViewById(R.id.listView);
        waitFor("albums", new Callable<Boolean>() {
            public Boolean call() {
                // The album list loads asynchronously, and the test account has two albums.
                return albumList.getAdapter().getCount() == 2;
            }
        });
        assertEquals("Test Account", ((TextView) albums.findViewById(R.id.tvFacebookName)).getText().toString());
        Album album = (Album) albumList.getAdapter().getItem(0);
        assertEquals("Profile Pictures", album.getName());
        albumList.performItemClick(null, 0, 0);
        final FacebookImagesActivity photos = follow(albums, FacebookImagesActivity.class);
        final AsymmetricGridView grid = (AsymmetricGridView) photos.findViewById(R.id.listView);
        waitFor("photos", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        });
        // The grid wraps the screen's own adapter, so the photo count is read from the wrapped
        // one.
        assertEquals(2, ((AsymmetricGridViewAdapter) grid.getAdapter()).getWrappedAdapter().getCount());
        // A tap on the second cell reaches the screen, the grid's item click listener.
        photos.onItemClick(grid, null, 1, 1);
        photos.findViewById(R.id.btnSelect).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
        // The expected URL comes from the same Graph request the screen makes: the first image
        // source of the second photo in the album.
        String second = get("https://graph.facebook.com/" + album.getId() + "/photos?fields=id,images&access_token="
                + SimpleFacebook.TEST_ACCESS_TOKEN).getAsJsonArray("data").get(1).getAsJsonObject()
                .getAsJsonArray("images").get(0).getAsJsonObject().get("source").getAsString();
        assertEquals(second, shadowOf(photos).getResultIntent().getStringExtra(FacebookImagesActivity.FACEBOOK_PHOTO_URL));
        // The album screen receives the chosen URL, downloads it and then finishes, so the wait
        // follows the download.
        returnResult(albums, photos);
        waitFor("the chosen photo downloaded", new Callable<Boolean>() {
            public Boolean call() {
                return albums.isFinishing();
            }
        });
        // The returned data URI names a local file whose bytes must equal what the URL serves.
        assertArrayEquals(bytes(second), Files.readAllBytes(new File(shadowOf(albums).getResultIntent().getData().getPath()).toPath()));

        // Instagram signs in first; its answer opens the Instagram picker with the account's media.
        record.findViewById(R.id.btnImportFromInstagram).performClick();
        // The login screen finishes with its result at once, and that result makes the camera
        // screen open the Instagram picker.
        returnResult(record, follow(record, InstagramLoginActivity.class));
        InstagramImagesActivity instagram = follow(record, InstagramImagesActivity.class);
        final AsymmetricGridView media = (AsymmetricGridView) instagram.findViewById(R.id.listView);
        waitFor("instagram media", new Callable<Boolean>() {
            public Boolean call() {
                // The adapter is set only after the media load, and the account has three items.
                return media.getAdapter() != null && ((AsymmetricGridViewAdapter) media.getAdapter()).getWrappedAdapter().getCount() == 3;
            }
        });
    }

    @Test
    public void deletingThePrimaryPhotoMakesTheNextOnePrimary() throws Exception {
        signIn(true);
        // The server makes the first photo created the primary one, as the assertion further down
        // checks.
        final int first = createPhoto("first.jpg");
        final int second = createPhoto("second.jpg");
        // The app's user must hold both photos before Home opens, so the side-menu button opens
        // the media screen instead of the camera.
        reloadUser();
        HomeActivity home = openHome();
        home.getResideMenu().getButtonChangeVideo().performClick();
        MyVideoActivity myMedia = follow(home, MyVideoActivity.class);
        assertEquals(2, ((ViewPager) myMedia.findViewById(R.id.lstContent)).getAdapter().getCount());
        assertEquals(first, serverUser().get("primary_photo_id").getAsInt());

        // Delete acts on the page in view, which on opening is the first, primary photo.
        myMedia.findViewById(R.id.btnDelete).performClick();
        idle(300);
        latestDialog().findViewById(R.id.simple_popup_ok_button).performClick();
        waitFor("the other photo becomes primary", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return serverUser().get("primary_photo_id").getAsInt() == second;
            }
        });
        // The deleted photo stays in the server's list, still first, and only its status changes.
        JsonObject deleted = serverUser().getAsJsonArray("photos").get(0).getAsJsonObject();
        assertEquals(first, deleted.get("id").getAsInt());
        assertEquals("deleted", deleted.get("photo_status").getAsString());
    }

    @Test
    public void sideMenuInviteFeedbackMembershipOurNetworkAndVendorCode() throws Exception {
        signIn(true);
        // Marks the kept user as paying before Home is built from it.
        user.setIs_paid_user(true);
        HomeActivity home = openHome();
        home.findViewById(R.id.btnMenu).performClick();
        List<ResideMenuItem> items = home.getResideMenu().getMenuItems(0);
        // The first list holds six items, of which positions 1, 2, 4 and 5 are exercised below.
        assertEquals(6, items.size());

        items.get(1).performClick();
        idle(300);
        assertShowing(home, "InviteFriendsDialogFragment");
        dialogOf(home, "InviteFriendsDialogFragment").findViewById(R.id.btnSms).performClick();
        Intent sms = shadowOf(home).getNextStartedActivity();
        // The invite goes out as an sms: URI with a non-empty prefilled body.
        assertEquals("sms", sms.getData().getScheme());
        assertTrue(sms.getStringExtra("sms_body").length() > 0);
        dialogOf(home, "InviteFriendsDialogFragment").findViewById(R.id.btnClose).performClick();

        // Feedback: the message center sends the text, with who wrote it, to the feedback host.
        items.get(2).performClick();
        idle(300);
        android.app.AlertDialog center = (android.app.AlertDialog) latestDialog();
        ((EditText) center.findViewById(android.R.id.edit)).setText("Love it");
        center.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("feedback on the backend", new Callable<Boolean>() {
            public Boolean call() {
                String kept = backend.Backend.feedback().toString();
                // The backend's stored feedback must hold the exact text as a JSON string and the
                // author's id as a string value.
                return kept.contains("\"Love it\"") && kept.contains("\"user_id\":\"" + user.getId() + "\"");
            }
        });
        items.get(4).performClick();
        idle(300);
        assertShowing(home, "MembershipDialogFragment");
        dialogOf(home, "MembershipDialogFragment").findViewById(R.id.btnClose).performClick();
        items.get(5).performClick();
        idle(300);
        assertShowing(home, "OurNetworkDialogFragment");
        dialogOf(home, "OurNetworkDialogFragment").findViewById(R.id.btnClose).performClick();
        idle(300);

        // A long press on the menu button, unlike the click, opens the vendor-code dialog.
        home.findViewById(R.id.btnMenu).performLongClick();
        idle(300);
        assertShowing(home, "VendorFragment");
        ((EditText) dialogOf(home, "VendorFragment").findViewById(R.id.etVendorCode)).setText("PROMO7");
        dialogOf(home, "VendorFragment").findViewById(R.id.btnSend).performClick();
        waitFor("vendor code accepted", new Callable<Boolean>() {
            public Boolean call() {
                // The app sets this flag only after the server accepts the code.
                return PreferenceUtil.getBoolSharePreferenceForKey("com.mingle.justsayhi.PREFERENCE_VENDOR_SHOW");
            }
        });
    }

    // ---------------------------------------------------------------- helpers

    private int createPhoto(String name) throws Exception {
        // Creates a photo on the server directly, outside the app, using the signed-in user's
        // device id and token.
        CreateVideoRequest request = new CreateVideoRequest();
        request.setDevice_id(user.getDevice_id());
        request.setAuth_token(user.getAuth_token());
        request.setName(name);
        // A one-slot array serves as an out-parameter: the callback fills answer[0] on success,
        // and answered polls that slot until it is filled.
        final UserPhoto[] answer = new UserPhoto[1];
        ReTroFitConnector.justSayHiApi.createPhoto(ApiUtils.defaultParams(), request, new AnswerCallback<UserPhoto>(answer));
        waitFor("photo", answered(answer));
        return answer[0].getId();
    }

    /** The user as the server has it now, kept as the app keeps it. */
    private void reloadUser() throws Exception {
        // Fetches the user again under the "user" key and makes both this field and the app refer
        // to the result.
        user = update(user, "user");
        JustSayHiApplication.getApplication().setUser(user);
    }

    private static Dialog dialogOf(FragmentActivity activity, String tag) {
        // Throws if no fragment has that tag, since getDialog is then called on null.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The photo editor opens where the device can run it; it hands the picture back. */
    private static void editIfAsked(Activity record) {
        // Peek does not consume the intent, so when an editor was started, follow below can still
        // take it.
        if (shadowOf(record).peekNextStartedActivity() != null) {
            FeatherActivity editor = follow(record, FeatherActivity.class);
            // The edit goes to a file of its own; the picture it was given stays as it was.
            assertNotEquals(editor.getIntent().getData(), editor.getIntent().getParcelableExtra("output"));
            returnResult(record, editor);
        }
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    private static void returnResult(Activity caller, Activity finished) {
        // Only a finished screen has a final result to pass back.
        assertTrue(finished.isFinishing());
        // The finished screen's own starting intent is passed as the request, so Robolectric can
        // match it to the request code the caller used.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Lets the caller handle the result, including any follow-up screen it starts.
        idle(500);
    }

    /** What the launcher does: log a new device in (and complete its profile), keep the user. */
    private void signIn(boolean completeProfile) throws Exception {
        // Each call logs in a new device, so tests do not share accounts.
        user = login("settings-");
        if (completeProfile) {
            // The name and birth year are fixed; the profile test signs in without them to get the
            // form.
            user = completeProfile(user, "Alice", 1990);
        }
        keep(user);
    }

    private static HomeActivity openHome() {
        // setup runs the activity through create, start and resume, and the idle that follows lets
        // its first loads settle.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(500);
        return home;
    }

    private static void assertShowing(FragmentActivity activity, String tag) {
        // Checks both that the fragment exists and that its dialog is on screen, with the tag in
        // each failure message.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " not shown", dialog);
        assertTrue(tag + " not showing", dialog.getDialog().isShowing());
    }

    private static Dialog latestDialog() {
        // Returns the most recently shown dialog, whichever screen showed it.
        return ShadowDialog.getLatestDialog();
    }

    /** The shown view with this id under root (ids repeat across nested fragments). */
    private static View shown(View root, int id) {
        // Depth-first, parent before children, so the first visible match in layout order wins;
        // hidden views with the same id are passed over.
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when no visible match exists, which is what the upload-prompt wait relies
        // on.
        return null;
    }

    private static JsonObject get(String url) throws Exception {
        // Decodes the body as UTF-8 and requires a JSON object at its top level.
        return JsonParser.parseString(new String(bytes(url), "UTF-8")).getAsJsonObject();
    }

    private JsonObject serverUser() throws Exception {
        // Reads the server's copy of the current user with the same auth query the app uses, so it
        // reflects server changes, not app state.
        return get("https://api.example/users/" + user.getId() + auth(user));
    }
}
