/*
 * Drives the staff profile screen end to end under Robolectric. It logs in through the real login
 * screen and opens the profile from the personal tab. It then edits each field through its dialog
 * fragment, hands back a picked head photo, saves, and reads the stored record back over HTTP. The
 * helpers tap a row, then type into or pick from the dialog it shows, idling the main looper after
 * each click so fragment transactions and dialog callbacks run before the next assertion. The main
 * screen's controller is kept for the whole test, so it can be stopped while the profile is in
 * front and restarted afterwards to check the refreshed tab.
 */
package com.obrevan.housekeeping.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrefen.healson.load.HttpOperation;
import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.login.LoginActivity;
import com.obrevan.housekeeping.login.SpUtils;
import com.obrevan.housekeeping.photo.PhotosActivity;
import com.talbeza.housekeeping.JobTest;
import com.talbeza.housekeeping.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode makes the compressed head photo decode to real pixels, so centre() can read
 * its colour back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProviderstaffInfoActivityTest extends JobTest {

    /**
     * The profile screen under test; each test sets it before calling the helpers that read from
     * it.
     */
    private ProviderstaffInfoActivity profile;

    /** The real login, keeping hold of the main screen's lifecycle. */
    ActivityController<MainActivity> loginMain() {
        // Stored before open() so the login screen already sees the agreement as accepted when it
        // starts.
        HousekeepingApplication.basePreferences.saveIsAgreement(true);
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_name)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // Returns the controller rather than the activity so the test can drive the main screen's
        // pause, stop, restart and resume itself.
        return Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup();
    }

    /** Taps a row of the profile and returns the dialog fragment it shows. */
    View tap(int row, String tag) {
        // The click commits the dialog fragment through the main looper; idling it lets the commit
        // run, so findFragmentByTag finds the fragment and requireView has a view to return.
        profile.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    /**
     * Returns the same dialog view, so a rejected entry can be retyped into the still-open dialog,
     * as the ID card step does.
     */
    View type(View dlg, String value) {
        ((EditText) dlg.findViewById(R.id.et_name)).setText(value);
        dlg.findViewById(R.id.widget_dlg_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dlg;
    }

    /** Picks the dictionary entry by its name in a list dialog. */
    void pick(int row, String tag, String name) {
        View dlg = tap(row, tag);
        // The dialog's list is the first child of its content container.
        ListView list = (ListView) ((ViewGroup) dlg.findViewById(R.id.widget_dlg_content)).getChildAt(0);
        ListAdapter codes = list.getAdapter();
        // Binds each row fresh through the adapter and clicks the one whose title matches; if no
        // title matches, nothing is clicked before OK is pressed.
        for (int i = 0; i < codes.getCount(); i++) {
            View item = codes.getView(i, null, list);
            if (name.equals(((TextView) item.findViewById(R.id.tv_title)).getText().toString())) {
                item.findViewById(R.id.ll_content).performClick();
            }
        }
        dlg.findViewById(R.id.widget_dlg_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String shown(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /**
     * Yields 0 when the drawable is not a BitmapDrawable, so the polling check below keeps waiting
     * instead of throwing.
     */
    static int centre(ImageView view) {
        Drawable d = view.getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void profileEditsUploadHeadAndSave() throws Exception {
        ActivityController<MainActivity> main = loginMain();
        main.get().findViewById(R.id.btn_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = main.get().findViewById(R.id.tv_nurse_name);
        assertEquals("张秀兰", name.getText().toString());
        main.get().findViewById(R.id.rl_nurse_info).performClick();
        Intent opened = nextStarted(ProviderstaffInfoActivity.class);
        // The main screen is paused and stopped while the profile is in front, so the later
        // restart() and resume() run the return-to-front lifecycle this test checks.
        main.pause().stop();
        profile = open(ProviderstaffInfoActivity.class, opened);
        assertEquals("已婚", shown(R.id.tv_maritalstatus));

        // Each edit goes through the row's dialog fragment, found by its tag; address, height and
        // weight share the "IdCardFrg" tag and marital status shares "LiteracyFrg".
        type(tap(R.id.rl_real_name, "RealNameFrg"), "张丽华");
        View sex = tap(R.id.rl_sex, "SexFrg");
        assertTrue(((RadioButton) sex.findViewById(R.id.rb_female)).isChecked());
        ((RadioButton) sex.findViewById(R.id.rb_male)).setChecked(true);
        sex.findViewById(R.id.widget_dlg_ok).performClick();
        profile.findViewById(R.id.rl_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so month 2 is the third month, matching the birthday
        // checked in the saved record.
        date.updateDate(1985, 2, 7);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A five-digit ID is rejected with a toast and the row keeps the old number; the same
        // dialog is then reused for a valid 18-character number.
        View idCard = type(tap(R.id.rl_idCard, "IdCardFrg"), "12345");
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        assertEquals("110101197805120025", shown(R.id.tv_idCard));
        type(idCard, "11010119850307002X");
        type(tap(R.id.rl_address, "IdCardFrg"), "北京市朝阳区幸福路8号");
        type(tap(R.id.rl_height, "IdCardFrg"), "165");
        type(tap(R.id.rl_weight, "IdCardFrg"), "58");
        pick(R.id.rl_nation, "NatioinFrg", "回族");
        pick(R.id.rl_literacy, "LiteracyFrg", "大专");
        pick(R.id.rl_maritalstatus, "LiteracyFrg", "离异");
        assertEquals("离异", shown(R.id.tv_maritalstatus));

        // A new head photo, as the photo picker hands it back.
        File photo = new File(app.getExternalFilesDir(null), "head.png");
        // An 80x80 image filled with one colour (red 200, green 30, blue 60), so its centre pixel
        // can identify it on the main screen later.
        Bitmap bmp = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(200, 30, 60));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        profile.findViewById(R.id.rl_head).performClick();
        Intent pickPhoto = nextStarted(PhotosActivity.class);
        assertEquals(1, pickPhoto.getIntExtra("max", 0));
        // The result carries the file path under "checked_urls", the extra the photo picker
        // returns in its own tests.
        Intent picked = new Intent().putStringArrayListExtra("checked_urls", new ArrayList<>(List.of(photo.getPath())));
        // Delivers the result to the profile as if the picker had finished, without running the
        // picker at all.
        shadowOf(profile).receiveResult(pickPhoto, Activity.RESULT_OK, picked);

        profile.findViewById(R.id.ll_title_right_text).performClick();
        // Saving runs asynchronously; waiting for the success toast ensures the upload and update
        // are done before the server is queried.
        waitUntil(() -> "修改数据成功".equals(ShadowToast.getTextOfLatestToast()));

        JsonObject kept = JsonParser.parseString(new HttpOperation().getDatabyNet("GET",
                HttpOperation.BASE_URL + "/housekeeping/staff/detail?uid=101", "")).getAsJsonObject()
                .getAsJsonObject("results");
        // Pairs of field name and expected stored value; picked choices are stored as codes, so
        // nation, literacy and marital status read "02", "4" and "3", and choosing male gives sex
        // "0".
        String[] fields = {"name", "张丽华", "sex", "0", "birthday", "1985-03-07", "idCard", "11010119850307002X",
                "address", "北京市朝阳区幸福路8号", "height", "165", "weight", "58", "nation", "02", "literacy", "4",
                "maritalStatus", "3"};
        for (int i = 0; i < fields.length; i += 2) {
            // The field name is the assertion message, so a failure shows which field differs.
            assertEquals(fields[i], fields[i + 1], kept.get(fields[i]).getAsString());
        }
        String head = kept.get("headPhotoURL").getAsString();
        // Only the path prefix of the uploaded head photo is fixed, so only it is checked.
        assertTrue(head.startsWith("/upload/attach/"));

        // Back on the personal tab: the new name and the uploaded photo, redrawn once.
        profile.finish();
        // The name view found before opening the profile is reused, so the check proves the same
        // view on the restarted screen was updated.
        main.restart().resume();
        assertEquals("张丽华", name.getText().toString());
        ImageView headView = main.get().findViewById(R.id.iv_head);
        // Polls until red and blue at the centre are each within 8 of the photo's 200 and 60,
        // allowing small changes from decoding or scaling.
        waitUntil(() -> Math.abs(Color.red(centre(headView)) - 200) < 8 && Math.abs(Color.blue(centre(headView)) - 60) < 8);
        // The default of true makes a missing key fail, so the check needs the refresh flag
        // actually stored as false after the tab redraws.
        assertFalse(SpUtils.getRefreshShare(app).getBoolean(SpUtils.REFRESH_SETTING, true));
    }

    @Test
    public void choiceConfirmedWithoutATapKeepsTheStoredValue() {
        ActivityController<MainActivity> main = loginMain();
        main.get().findViewById(R.id.btn_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.get().findViewById(R.id.rl_nurse_info).performClick();
        profile = open(ProviderstaffInfoActivity.class, nextStarted(ProviderstaffInfoActivity.class));
        assertEquals("汉族", shown(R.id.tv_nation));
        // Confirms the nation dialog without touching any row; the shown value must stay the
        // stored one.
        tap(R.id.rl_nation, "NatioinFrg").findViewById(R.id.widget_dlg_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("汉族", shown(R.id.tv_nation));
    }
}
