/*
 * Covers the actions reached from the personal tab, run with real logins against the test server:
 * the version check, the password change, logout and account cancellation. Each test logs in,
 * drains the activities the main screen starts, and opens the target screen from the tab. Because
 * network replies arrive asynchronously, each test then polls for toasts or dialogs. Logout and
 * cancellation each use an account that no other test here logs in with.
 */
package com.obrevan.housekeeping.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrefen.healson.data.SharedData;
import com.lanrefen.healson.dialog.CommonDialog;
import com.obrevan.housekeeping.login.LoginActivity;
import com.obrevan.housekeeping.login.LoginJobsTest;
import com.obrevan.housekeeping.login.ModufgPwdActivity;
import com.obrevan.housekeeping.main.MainActivity;
import com.talbeza.housekeeping.JobTest;
import com.talbeza.housekeeping.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** Jobs of the personal tab: check update, change password, log out, cancel account. */
public class SettingActivityTest extends JobTest {

    /** Logs in and drops the permission request the main screen starts. */
    private MainActivity loggedIn(String name, String password) {
        // Empties the queue of started activities so the next nextStarted call sees only what the
        // tab opens; the loop body is empty because each getNextStartedActivity call removes one
        // entry.
        MainActivity main = login(name, password);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the main screen's permission request
        }
        return main;
    }

    private void openFromPersonalTab(MainActivity main, int item) {
        // Idling after switching tabs lets the personal tab's views attach before the item is
        // looked up.
        main.findViewById(R.id.btn_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(item).performClick();
    }

    private SettingActivity settings(MainActivity main) {
        openFromPersonalTab(main, R.id.rl_setting);
        return open(SettingActivity.class, nextStarted(SettingActivity.class));
    }

    /**
     * The dialog's message text is the first child of its content container.
     */
    private static String message(Dialog dialog) {
        return ((TextView) ((ViewGroup) dialog.findViewById(R.id.widget_dlg_content)).getChildAt(0)).getText().toString();
    }

    private CommonDialog cancellationDialog(SettingActivity settings) {
        settings.findViewById(R.id.tv_logout).performClick();
        // The dialog appears asynchronously, so the test polls until the latest dialog is a
        // showing CommonDialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing());
        return (CommonDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void checkUpdateRunsTheVersionCheck() throws Exception {
        SettingActivity settings = settings(loggedIn("zhangsan", "123456"));
        settings.findViewById(R.id.rl_update).performClick();
        waitUntil(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // After serveNewerVersion the same click must bring up an AlertDialog titled with version
        // 2.0.
        LoginJobsTest.serveNewerVersion(app);
        settings.findViewById(R.id.rl_update).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("请升级:2.0", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void changePasswordChecksTheOldOneThenReturnsToLogin() {
        MainActivity main = loggedIn("zhangsan", "123456");
        openFromPersonalTab(main, R.id.rl_modify_pwd);
        ModufgPwdActivity modify = open(ModufgPwdActivity.class, nextStarted(ModufgPwdActivity.class));
        ((EditText) modify.findViewById(R.id.et_oldpwd)).setText("999999");
        ((EditText) modify.findViewById(R.id.et_newpwd)).setText("abc123");
        ((EditText) modify.findViewById(R.id.et_confirm)).setText("abc124");
        // The mismatch toast is asserted right after the click, with no wait.
        modify.findViewById(R.id.btn_sub_pwd).performClick();
        assertEquals("重复密码不匹配", ShadowToast.getTextOfLatestToast());
        ((EditText) modify.findViewById(R.id.et_confirm)).setText("abc123");
        modify.findViewById(R.id.btn_sub_pwd).performClick();
        // The wrong-old-password toast only appears asynchronously, so it is polled for.
        waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) modify.findViewById(R.id.et_oldpwd)).setText("123456");
        modify.findViewById(R.id.btn_sub_pwd).performClick();
        // Success finishes the screen and starts login; logging in with the new password proves
        // the change was stored.
        nextStarted(LoginActivity.class);
        assertTrue(modify.isFinishing());
        login("zhangsan", "abc123");
    }

    @Test
    public void logOutClearsThePasswordAndThePushAlias() {
        // Clears any alias first, so the wait below can only pass once this login sets the alias
        // "102".
        JPushInterface.deleteAlias(app, 0);
        MainActivity main = loggedIn("lisi", "654321");
        waitUntil(() -> "102".equals(JPushInterface.getAlias()));
        SettingActivity settings = settings(main);
        settings.findViewById(R.id.tv_exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        nextStarted(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
        // Logout must remove the stored password from SharedData and the push alias.
        assertNull(SharedData.getShared(app).getString(SharedData.LOGIN_PWD, null));
        assertNull(JPushInterface.getAlias());
    }

    @Test
    public void cancelledAccountCanNoLongerLogIn() {
        SettingActivity settings = settings(loggedIn("wangwu", "111111"));
        CommonDialog dialog = cancellationDialog(settings);
        assertEquals("注销后账号将无法登录，确定要注销账号吗？", message(dialog));
        dialog.findViewById(R.id.widget_dlg_ok).performClick();
        nextStarted(LoginActivity.class);
        // Confirming cancellation also removes the stored password before returning to login.
        assertNull(SharedData.getShared(app).getString(SharedData.LOGIN_PWD, null));

        // Only the password is typed; the test relies on the name the login screen already holds.
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_pwd)).setText("111111");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> "该账号已注销".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unfinishedOrdersKeepTheAccount() {
        SettingActivity settings = settings(loggedIn("zhangsan", "123456"));
        CommonDialog dialog = cancellationDialog(settings);
        // This account has unfinished orders, so the message names them; the message is also the
        // assertion text shown on failure.
        assertTrue(message(dialog), message(dialog).contains("未完成的工单"));
        dialog.findViewById(R.id.widget_dlg_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming only closes the dialog: no activity starts and the settings screen stays
        // open.
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(settings.isFinishing());
    }
}
