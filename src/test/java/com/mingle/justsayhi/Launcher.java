package com.mingle.justsayhi;

import static com.mingle.justsayhi.JobsTestSupport.nextStarted;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the host's part and no more. Starts the backend stand-in, starts the
 * manifest's launcher activity with the real Application, follows the activities it starts and
 * saves a PNG of each screen reached into target/screens/. A dialog that waits for a choice (the
 * first start's language) is answered with its preselected choice, as a user taps Select.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    private static final File SCREENS = new File("target/screens");

    @Test
    public void start() throws Exception {
        backend.Backend.start();
        SCREENS.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            Intent next = nextStarted(app, 60);
            save(activity, new File(SCREENS, screen + "-" + type.getSimpleName() + ".png"));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (next == null && dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btnSelect) != null) {
                dialog.findViewById(R.id.btnSelect).performClick();
                next = nextStarted(app, 200);
            }
            System.out.println("screen " + screen + ": " + type.getSimpleName());
            intent = next;
        }
    }

    /** The activity's window with the dialogs shown over it. */
    private static void save(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.getWindow().getDecorView().draw(canvas);
            }
        }
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
