/*
 * Checks, on a bare Robolectric runner without JobTest's set-up, that a first start shows the
 * agreement dialog over the welcome screen while that screen stays open.
 */
package com.obrevan.housekeeping.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.lanrefen.healson.dialog.AgreementDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void firstStartShowsTheAgreementOverTheLoadingScreen() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Idling the main looper lets a dialog shown from posted work appear before ShadowDialog
        // is asked.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgreementDialog);
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
