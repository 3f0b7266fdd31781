package com.talbeza.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrefen.healson.widget.MListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.login.LoginActivity;
import com.obrevan.housekeeping.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubserver.HousekeepingServer;

/**
 * Base of the app tests: the back-end stand-in runs on the port the base_url setting names, fresh
 * from its seed for each test; the app runs under Robolectric as its host creates it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected Application app;

    @Before
    public void startServer() {
        app = RuntimeEnvironment.getApplication();
        // The port comes from the base_url resource, so the app and the server always agree on it;
        // a URL with no explicit port gives -1 here.
        HousekeepingServer.start(Uri.parse(app.getString(R.string.base_url)).getPort());
        // Granted before any screen opens, so the app's permission checks find them already
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Reported as mounted so code that checks the external storage state sees it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every media source reports a 200 ms duration and no preparation delay, so any sound the
        // app plays completes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void stopServer() {
        HousekeepingServer.stop();
    }

    /** Runs the main looper until the condition holds (the loaders answer from their own threads). */
    public static void waitUntil(BooleanSupplier condition) {
        // Gives up after 15 seconds, polling every 20 ms; the main looper is idled before each
        // check, so results the loader threads posted get handled first.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /** Waits for the next activity the app starts, checks its class and returns its intent. */
    protected Intent nextStarted(Class<? extends Activity> expected) {
        Intent[] started = new Intent[1];
        // The lambda stores the intent through the one-element array; each poll consumes a started
        // intent, so every call takes the next one.
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Opens the activity the way the host does, with the intent the app built. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Pulls the list down far enough to refresh, as a finger would. */
    public static void pullDown(MListView list) {
        // All events share down time t; the finger goes from y 10 to 600 over 30 ms.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /** Logs in through the login screen, after the agreement was accepted; returns the main screen. */
    protected MainActivity login(String name, String password) {
        // Set before the login screen opens, so it starts past the agreement.
        HousekeepingApplication.basePreferences.saveIsAgreement(true);
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // The main screen is built from the intent the login click started, not a fresh one.
        return open(MainActivity.class, nextStarted(MainActivity.class));
    }
}
