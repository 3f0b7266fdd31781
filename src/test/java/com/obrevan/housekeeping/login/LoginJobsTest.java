/*
 * Drives the start-up and log-in screens end to end against the stub server, building on JobTest's
 * helpers. launch builds the welcome activity with the home screen's MAIN/LAUNCHER intent and
 * drains the main looper, so its dialogs and started screens can be checked. The tests follow the
 * agreement and reminder dialogs and their term links, the local and server log-in checks, the
 * loads a log-in sets off, cloud message syncing and the close broadcast. They also cover auto
 * log-in from a stored account, the update prompt from a newer server version and the SMS password
 * reset.
 */
package com.obrevan.housekeeping.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrefen.healson.data.SharedData;
import com.lanrefen.healson.db.dict.DictServer;
import com.lanrefen.healson.db.msg.Msg;
import com.lanrefen.healson.db.msg.MsgData;
import com.lanrefen.healson.db.msg.MsgDBServer;
import com.lanrefen.healson.db.user.UserServer;
import com.lanrefen.healson.dialog.AgreementDialog;
import com.lanrefen.healson.dialog.AgreementRemindDialog;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.widget.CommonLoadDlg;
import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.main.MainActivity;
import com.talbeza.housekeeping.JobTest;
import com.talbeza.housekeeping.R;
import com.talbeza.mobilepos.db.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import stubserver.HousekeepingServer;
import timber.log.Timber;

/** Start-up, log-in, auto log-in, version check and forgotten-password jobs. */
public class LoginJobsTest extends JobTest {

    private WelcomeActivity launch() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return welcome;
    }

    /** Restarts the server from its seed with a newer app version (the stubserver.seed override). */
    public static void serveNewerVersion(Application app) throws Exception {
        // The seed is read relative to the working directory; only the two version fields are
        // changed before it is written to a temp file.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/stubserver/seed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        seed.getAsJsonObject("version").addProperty("sysVersion", "2");
        seed.getAsJsonObject("version").addProperty("version", "2.0");
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The property is set only around the start call and cleared in finally even if start
        // throws, so later server starts read the default seed.
        System.setProperty("stubserver.seed", file.getPath());
        try {
            // The port comes from the base_url resource, so the server answers where the app sends
            // its requests.
            HousekeepingServer.start(Uri.parse(app.getString(R.string.base_url)).getPort());
        } finally {
            System.clearProperty("stubserver.seed");
        }
    }

    private static void clickLink(Dialog dialog, String link) {
        // This assumes the dialog content's first child is the message TextView and that its text
        // is Spanned.
        TextView message = (TextView) ((ViewGroup) dialog.findViewById(R.id.widget_dlg_content)).getChildAt(0);
        Spanned text = (Spanned) message.getText();
        // The span is looked up at the link's first character; if the link text is missing, at is
        // -1, no span is found, and the [0] throws.
        int at = text.toString().indexOf(link);
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(message);
    }

    /**
     * Opens the ServiceTerm screen the link started and returns the URL its WebView last loaded.
     */
    private String loadedTerm() {
        ServiceTerm term = open(ServiceTerm.class, nextStarted(ServiceTerm.class));
        return shadowOf((WebView) term.findViewById(R.id.wb)).getLastLoadedUrl();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void firstStartAcceptedRunsSetUpAndVersionCheckThenOpensLogin() {
        // All Timber trees are removed first, so the tree count checked at the end shows what the
        // accepted start-up planted.
        Timber.uprootAll();
        launch();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement instanceof AgreementDialog);
        agreement.findViewById(R.id.widget_dlg_ok).performClick();
        nextStarted(LoginActivity.class);
        assertTrue(HousekeepingApplication.basePreferences.readIsAgreement());
        assertTrue(Timber.treeCount() > 0);
    }

    @Test
    public void splashResumedAgainOpensTheLoginOnce() {
        // As in a fresh process: no earlier test's session check rides on the shared load settings.
        LoadConfig.getInstance().setCheckLogin(false);
        HousekeepingApplication.basePreferences.saveIsAgreement(true);
        Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup().pause().resume();
        nextStarted(LoginActivity.class);
        // About 1.5 seconds of real time pass so that any delayed second start would be queued; an
        // empty queue afterwards means the log-in opened only once.
        long end = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void refusingTwiceClosesTheAppAndTheLinksOpenTheTerms() throws Exception {
        WelcomeActivity welcome = launch();
        Dialog agreement = ShadowDialog.getLatestDialog();
        clickLink(agreement, "《用户协议》");
        String agreementUrl = loadedTerm();
        assertEquals(HttpOperation.BASE_URL_INIT + "app/agreement/waiter", agreementUrl);
        // The agreement URL is fetched from the stub server to show that it serves the waiter
        // agreement page.
        try (InputStream page = new URL(agreementUrl).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("服务人员用户协议"));
        }

        agreement.findViewById(R.id.widget_dlg_cancel).performClick();
        Dialog remind = ShadowDialog.getLatestDialog();
        assertTrue(remind instanceof AgreementRemindDialog);
        clickLink(remind, "《隐私协议》");
        assertEquals("file:///android_asset/cc1.html", loadedTerm());
        // open throws if cc1.html is not among the app's assets, so this proves the privacy link's
        // page is bundled.
        app.getAssets().open("cc1.html").close();

        remind.findViewById(R.id.widget_dlg_cancel).performClick();
        // Refusing in the reminder finishes the welcome screen and leaves the agreement flag
        // unset.
        assertTrue(welcome.isFinishing());
        assertFalse(HousekeepingApplication.basePreferences.readIsAgreement());
    }

    @Test
    public void loginRunsTheStartUpChainIntoTheMainScreen() {
        login("zhangsan", "123456");
        // The dictionary, staff record and shop tables are filled by the loads that log-in starts,
        // with values taken from the stub's seed.
        assertEquals("汉族", DictServer.getInstance(app).queryCodeName("MZ", "01"));
        assertEquals("JZ0011", HousekeepingApplication.getProviderStaffDto().getSeqNO());
        DBHelper shop = HousekeepingApplication.getApplication().getDBAdapter();
        assertEquals(1, shop.queryProductByItemName("深度保洁", null).size());
        assertEquals("110.00", shop.getProducePrice("2", "2"));
        assertEquals(3, shop.getClassifyTable().size());
    }

    @Test
    public void aCloudSyncMarksOnlyThisUsersOlderCloudMessagesRead() {
        login("zhangsan", "123456");
        int me = UserServer.getInstance(app).queryNowUser().getId();
        MsgDBServer msgs = MsgDBServer.getInstance(app);
        // Three messages are set up: a local one and a cloud one for this user, and a cloud one
        // for another user.
        msgs.insert(new Msg(101, MsgData.TYPE_SYS, "提醒", "本地提醒", 0, me, MsgData.STATUS_UNREAD, null, null, MsgData.SYS_LOCAL));
        msgs.insert(new Msg(102, MsgData.TYPE_SYS, "通知", "旧通知", 0, me, MsgData.STATUS_UNREAD, null, null, MsgData.SYS_CLOUD));
        msgs.insert(new Msg(103, MsgData.TYPE_SYS, "通知", "他人通知", 0, me + 1, MsgData.STATUS_UNREAD, null, null, MsgData.SYS_CLOUD));
        msgs.addMsgOnCloudTwo(Collections.singletonList(new Msg(110, MsgData.TYPE_SYS, "通知", "新通知", 0, me,
                MsgData.STATUS_UNREAD, null, null, MsgData.SYS_CLOUD)), me);
        // Only this user's earlier cloud message is marked read; the local one, the other user's
        // one and the newly synced one stay unread.
        assertEquals(MsgData.STATUS_READ, msgs.query(102).getStatus());
        assertEquals(MsgData.STATUS_UNREAD, msgs.query(101).getStatus());
        assertEquals(MsgData.STATUS_UNREAD, msgs.query(103).getStatus());
        assertEquals(MsgData.STATUS_UNREAD, msgs.query(110).getStatus());
    }

    @Test
    public void closingAScreenReachesTheOpenScreensOnADeviceThatChecksReceiverExports() {
        // surefire sets robolectric.validateReceiverExportFlags, as Android 14 checks a target-34 app
        open(LoginActivity.class, new Intent(app, LoginActivity.class));
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, new Intent(app, ForgetPasswordActivity.class));
        // close sends the close broadcast, and idling the looper delivers it to the open screens'
        // receivers.
        forget.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forget.isFinishing());
        // Each screen's receiver lets go of the close broadcast once it has it.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("ACTION_HTOH_FINISH_ACTIVITY")));
    }

    @Test
    public void loginIsRefusedLocallyForBadInputAndByTheServerForAWrongPassword() {
        HousekeepingApplication.basePreferences.saveIsAgreement(true);
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        // The cases are an empty name, an empty password, and passwords of 5 and 12 characters,
        // just outside the 6 to 11 range; each is refused before any loading dialog shows.
        String[][] cases = {{"", "123456", "用户名不能为空"}, {"zhangsan", "", "密码不能为空"},
                {"zhangsan", "12345", "密码长度为6-11"}, {"zhangsan", "123456789012", "密码长度为6-11"}};
        for (String[] c : cases) {
            type(login, R.id.et_name, c[0]);
            type(login, R.id.et_pwd, c[1]);
            login.findViewById(R.id.btn_login).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog() instanceof CommonLoadDlg);
        }
        // The name field still holds zhangsan from the last case, so only the password is wrong.
        type(login, R.id.et_pwd, "654321");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void storedAccountLogsInStraightToTheMainScreen() {
        login("lisi", "654321");
        // Each call removes one started intent; the loop empties the queue so that nextStarted
        // after the relaunch sees only the auto log-in.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the first login started
        }
        launch();
        nextStarted(MainActivity.class);
        assertEquals("lisi", HousekeepingApplication.getLoginDto().getUser().getUsername());
    }

    @Test
    public void newerServerVersionShowsTheUpdateDialog() throws Exception {
        // The newer version must be served before launch, because the version check runs during
        // start-up.
        serveNewerVersion(app);
        HousekeepingApplication.basePreferences.saveIsAgreement(true);
        launch();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请升级:2.0", shadowOf(update).getTitle().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] market = new Intent[1];
        waitUntil(() -> (market[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The positive button opens the store page for this app's own package and starts nothing
        // else.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), market[0].getData());
        assertNull(shadowOf(app).getNextStartedActivity());

        launch();
        // Waiting for a dialog other than update keeps the first launch's dialog from matching;
        // the negative button then lets start-up continue to log-in.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != update);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        nextStarted(LoginActivity.class);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        HousekeepingApplication.basePreferences.saveIsAgreement(true);
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        login.findViewById(R.id.tv_forget_pwd).performClick();
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, nextStarted(ForgetPasswordActivity.class));
        type(forget, R.id.et_phone, "13800000003");
        forget.findViewById(R.id.btn_get_code).performClick();
        waitUntil(() -> app.getString(R.string.getsmscode_ok).equals(ShadowToast.getTextOfLatestToast()));
        // The code is the one the stub server recorded as sent to this number.
        String code = HousekeepingServer.smsSentTo("13800000003");
        // Appending a digit makes the code wrong, so the next step must show the error toast.
        type(forget, R.id.et_smscode, code + "1");
        forget.findViewById(R.id.tv_next).performClick();
        waitUntil(() -> app.getString(R.string.forget_pwd_sms_code_error).equals(ShadowToast.getTextOfLatestToast()));
        // The code was sent to 13800000003; with another number in the field it opens nothing.
        ShadowToast.reset();
        type(forget, R.id.et_phone, "13800000001");
        type(forget, R.id.et_smscode, code);
        forget.findViewById(R.id.tv_next).performClick();
        waitUntil(() -> app.getString(R.string.forget_pwd_sms_code_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The matching phone number and the correct code are now both in their fields.
        type(forget, R.id.et_phone, "13800000003");
        forget.findViewById(R.id.tv_next).performClick();

        ForgetPasswordConfirmActivity confirm = open(ForgetPasswordConfirmActivity.class,
                nextStarted(ForgetPasswordConfirmActivity.class));
        type(confirm, R.id.et_newpwd, "222222");
        type(confirm, R.id.et_confirmpwd, "222222");
        confirm.findViewById(R.id.btn_submit).performClick();
        waitUntil(confirm::isFinishing);
        assertEquals(app.getString(R.string.forget_pwd2_update_pwd_success), ShadowToast.getTextOfLatestToast());

        // After the reset the old password is refused and the new one logs in, which also stores
        // the log-in name.
        type(login, R.id.et_name, "wangwu");
        type(login, R.id.et_pwd, "111111");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        login("wangwu", "222222");
        assertEquals("wangwu", SharedData.getShared(app).getString(SharedData.LOGIN_NAME, null));
    }
}
