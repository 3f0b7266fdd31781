/*
 * Runs the welcome screen once under Robolectric against a local stub back end and reports what
 * appears. main starts the stub server on port 18086, runs this class's one test through
 * JUnitCore, and prints any failure traces. It then stops the server and exits with 0 on success
 * or 1 otherwise. The test builds the activity and drains the main looper. It prints the activity
 * class and the showing dialog's class, then draws the window and that dialog onto one bitmap and
 * writes it as a PNG.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.obrevan.housekeeping.login.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.HousekeepingServer;

/**
 * Starts the app: the back-end stand-in on this machine, then the launcher under Robolectric as the
 * host opens it; prints the screen and dialog that show and saves a picture of them to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) throws Exception {
        // Set before JUnitCore starts the Robolectric runner, which reads this system property
        // while it sets up.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        HousekeepingServer.start(18086);
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        HousekeepingServer.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Running the queued main-looper tasks lets dialogs shown from posted work appear before
        // ShadowDialog is asked.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Screen: " + activity.getClass().getName());
        // For an anonymous dialog subclass the named superclass is printed instead of a generated
        // name such as Outer$1.
        Class<?> shown = dialog == null || !dialog.isShowing() ? null
                : dialog.getClass().isAnonymousClass() ? dialog.getClass().getSuperclass() : dialog.getClass();
        System.out.println("Dialog: " + (shown == null ? "none" : shown.getName()));
        View screen = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero width or height, so an unlaid-out window still
        // yields a 1x1 picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // This centres the dialog over the screen: a 320x470 screen and a 280x200 dialog give
            // a shift of (20, 135).
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // The path is relative to the working directory, and FileOutputStream fails if target does
        // not exist.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
