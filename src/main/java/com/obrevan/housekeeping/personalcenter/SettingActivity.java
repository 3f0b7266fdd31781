/*
 * Settings screen with rows for the user agreement and privacy pages, a version check, sign-out
 * and account cancellation. Sign-out and cancellation end with the same local steps: turn off
 * auto-login, remove the push alias and stop push, mark the cached code dictionary URL as overdue,
 * clear the stored password, open LoginActivity, then finish MainActivity and this activity.
 * Cancellation takes two requests. The first fetches a status and a message, which are shown in a
 * dialog. Confirming sends the cancellation request only when the status is "1".
 */
package com.obrevan.housekeeping.personalcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.login.LoginActivity;
import com.obrevan.housekeeping.login.ServiceTerm;
import com.obrevan.housekeeping.login.VersionChecker;
import com.obrevan.housekeeping.main.MainActivity;
import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.data.GlobalValue;
import com.lanrefen.healson.data.SharedData;
import com.lanrefen.healson.db.cache.UrlCacheServer;
import com.lanrefen.healson.dialog.CommonDialog;
import com.lanrefen.healson.load.EmptyRequest;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.load.LogoutBean;
import com.talbeza.housekeeping.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout updateLayout, rl_usera, rl_privary;
    private TextView exitText;
    private TextView tv_logout;
    /**
     * Both loaders are rebuilt on every cancellation attempt, so each one's callbacks capture that
     * attempt's response.
     */
    private Loader<EmptyRequest> logout;
    private Loader<LogoutBean> getMessage;
    /**
     * Kept as a field so that the cancellation loader's success callback can dismiss the dialog
     * that started it.
     */
    private CommonDialog exitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        registerBackBtn();
        setActivityTitle("设置");
        updateLayout = findViewById(R.id.rl_update);
        exitText = findViewById(R.id.tv_exit);
        tv_logout = findViewById(R.id.tv_logout);
        rl_usera = findViewById(R.id.rl_usera);
        // Both term rows open the same ServiceTerm screen and differ only in title and URL path.
        rl_usera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 用户协议
                String url = HttpOperation.BASE_URL_INIT + GlobalValue.URL_USER_AGREEMENT;
                ServiceTerm.startActivitys(context, "用户协议", url);

            }
        });
        rl_privary = findViewById(R.id.rl_privary);
        rl_privary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = HttpOperation.BASE_URL_INIT + GlobalValue.URL_PRIVACY_CLAUSE;
                ServiceTerm.startActivitys(context, "隐私协议", url);
            }
        });
        fillData();
    }

    /**
     * The update, sign-out and cancellation rows share this activity as their click handler, and
     * onClick chooses the action by view id.
     */
    private void fillData() {
        updateLayout.setOnClickListener(this);
        exitText.setOnClickListener(this);
        tv_logout.setOnClickListener(this);
    }

    private void checkVersion() {
        new VersionChecker(this, true).checkVersion();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_update) {// 检查更新
            checkVersion();
        } else if (id == R.id.tv_exit) {// 退出
            dialogExit();
        } else if (id == R.id.tv_logout) {// 注销
            dialogout();
        }
    }

    /**
     * 退出app
     */
    private void dialogExit() {
        // Signing out is local only: nothing is sent to the server before the login screen opens.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示！");
        builder.setMessage("确定要退出吗?\n");

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                paramDialogInterface.dismiss();

                // Auto-login is turned off and the password is cleared below, so the login screen
                // needs the user's credentials again.
                SharedPreferences sp = SharedData.getShared(SettingActivity.this);
                //更新是否自动登录的状态
                SharedData.setAutoLogin(sp, false);
                JPushInterface.deleteAlias(SettingActivity.this, 1);
                JPushInterface.stopPush(SettingActivity.this);
                // Marks the cached entry for the code dictionary URL as overdue, with an empty
                // second argument.
                UrlCacheServer.getInstance(SettingActivity.this).markOverdue(HttpOperation.BASE_URL + GlobalValue.URL_CODEDIC_LIST_ALL, "");
                //设置密码为空
                SharedData.setLoginPwd(sp, null);

                //跳转到登录界面
                Intent login = new Intent(SettingActivity.this, LoginActivity.class);
                startActivity(login);
                // Finishes the main screen through its static reference, leaving only
                // LoginActivity open behind this activity.
                MainActivity.mainActivity.finish();
                SettingActivity.this.finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                paramDialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 用户注销
     */
    private void dialogout() {
        // Step one of cancellation: the server's reply supplies the dialog message and decides
        // whether confirming goes on.
        getMessage = new Loader<LogoutBean>() {
            @Override
            public void onSuccess(final LogoutBean entity) {
                super.onSuccess(entity);
                dismissLoading();
                //显示窗口
                exitDialog = new CommonDialog(SettingActivity.this, R.style.CommonDialog);
                exitDialog.setTitle("提示！");
                exitDialog.setMessage(entity.message);
                exitDialog.setConfirmOnclickListener("确认", new CommonDialog.onConfirmOnclickListener() {
                    @Override
                    public void onConfirmOnclick() {
                        // Only status "1" sends the cancellation request; any other status makes
                        // Confirm just close the dialog.
                        if ("1".equals(entity.status)) {
                            logout = new Loader<EmptyRequest>() {
                                @Override
                                public void onError(String message) {
                                    super.onError(message);
                                    showToast(message);
                                    dismissLoading();
                                }

                                @Override
                                public void onSuccess(EmptyRequest rs) {
                                    super.onSuccess(rs);
                                    //退出登陆
                                    dismissLoading();
                                    // The dialog closes only on success; after an error it stays
                                    // open and Confirm can send the request again.
                                    exitDialog.dismiss();
                                    SharedPreferences sp = SharedData.getShared(SettingActivity.this);
                                    //更新是否自动登录的状态
                                    SharedData.setAutoLogin(sp, false);
                                    JPushInterface.deleteAlias(SettingActivity.this, 1);
                                    JPushInterface.stopPush(SettingActivity.this);
                                    UrlCacheServer.getInstance(SettingActivity.this).markOverdue(HttpOperation.BASE_URL + GlobalValue.URL_CODEDIC_LIST_ALL, "");
                                    //设置密码为空
                                    SharedData.setLoginPwd(sp, null);

                                    //跳转到登录界面
                                    Intent login = new Intent(SettingActivity.this, LoginActivity.class);
                                    startActivity(login);
                                    MainActivity.mainActivity.finish();
                                    SettingActivity.this.finish();
                                }
                            };
                            // The account is named by the logged-in user's id, as in the tips
                            // request.
                            String logoutUrl = HttpOperation.BASE_URL_RES + GlobalValue.CANCELLATION + "?uid=" + HousekeepingApplication.getLoginDto().getUser().getId();
                            logout.loadAssessByAsync(logoutUrl);
                            // showLoading is called after the request is started; both callbacks
                            // of this loader call dismissLoading.
                            showLoading();
                        } else {
                            exitDialog.dismiss();
                        }
                    }
                });
                exitDialog.setCancelOnclickListener("取消", new CommonDialog.onCancelOnclickListener() {
                    @Override
                    public void onCancelClick() {
                        exitDialog.dismiss();
                    }
                });
                exitDialog.show();
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                showToast(message);
                dismissLoading();
            }
        };
        // Logs the same tips URL that the next line requests.
        Log.e("dialogout: ", HttpOperation.BASE_URL_RES + GlobalValue.CANCELLATION_TIPS + "?uid=" + HousekeepingApplication.getLoginDto().getUser().getId());
        getMessage.loadAssessByAsync(HttpOperation.BASE_URL_RES + GlobalValue.CANCELLATION_TIPS + "?uid=" + HousekeepingApplication.getLoginDto().getUser().getId());
        showLoading();
    }

}
