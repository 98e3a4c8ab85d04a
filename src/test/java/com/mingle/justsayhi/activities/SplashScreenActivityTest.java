/*
 * Drives the app's first launch under Robolectric against the local backend and checks what each
 * step leaves behind. The launcher intent opens the splash screen, which shows the language
 * dialog. Confirming the dialog makes the splash start itself again, and that second splash logs
 * the device in and opens home. A later launch, with the in-memory user cleared, must log in again
 * and get back the same account id. The test reads its state from JustSayHiApplication's user and
 * from the shared preferences.
 */
package com.mingle.justsayhi.activities;

import static com.mingle.justsayhi.JobsTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;

import com.mingle.global.utils.PreferenceUtil;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.constants.JustSayHiConstants;
import com.mingle.justsayhi.models.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The first start, from the launcher intent, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /**
     * Backend.start returns at once when it has already run, so every test class in the JVM shares
     * one backend on loopback ports 80 and 443.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend.Backend.start();
    }

    /** Runs the main looper until the app starts its next activity. */
    private static Intent started(Application app) throws InterruptedException {
        // A null from nextStarted fails here with a clear message, instead of a
        // NullPointerException at getComponent later.
        Intent next = nextStarted(app, 200);
        assertNotNull("no activity started", next);
        return next;
    }

    @Test
    public void firstStartChoosesALanguageThenLogsTheDeviceInOnceAndOpensHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();

        // The tag must match the one the splash screen uses; a mismatch gives null, and the test
        // then fails with a NullPointerException on the next use of the dialog.
        DialogFragment dialog = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("ChooseLanguageDialogFragment");
        // Before a language is chosen no login has happened, so the application holds no user yet.
        assertNull(JustSayHiApplication.getApplication().getUser_2());
        dialog.getDialog().findViewById(R.id.btnSelect).performClick();
        assertEquals("en", PreferenceUtil.getStringSharePreferenceForKey(JustSayHiConstants.PREFERENCE_LANGUAGE_CODE));

        // The language choice must restart the splash screen rather than go on to home; the
        // restart intent is then built as a second activity.
        Intent restart = started(app);
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        Robolectric.buildActivity(SplashScreenActivity.class, restart).setup();
        assertEquals(HomeActivity.class.getName(), started(app).getComponent().getClassName());
        User user = JustSayHiApplication.getApplication().getUser_2();
        assertTrue(user.getId() > 0);
        assertEquals(user.getDevice_id(), PreferenceUtil.getStringSharePreferenceForKey(JustSayHiConstants.PREFERENCE_DEVICE_ID));
        assertTrue("the push token goes to the server with the next update", user.isNeedUpdateUser());
        assertFalse("the auth token stays out of shared storage",
                new File(Environment.getExternalStorageDirectory(), ".com.mingle.justsayhi").exists());

        // A later start names the same device, so the server answers the same account.
        JustSayHiApplication.getApplication().setUser(null);
        // This reuses the original launcher intent; the language is already stored, so the next
        // activity started must be home and not another restart.
        Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
        assertEquals(HomeActivity.class.getName(), started(app).getComponent().getClassName());
        assertEquals(user.getId(), JustSayHiApplication.getApplication().getUser_2().getId());
    }
}
