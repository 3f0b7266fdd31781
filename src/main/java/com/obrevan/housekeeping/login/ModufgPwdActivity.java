/*
 * Lets a logged-in user change their password. btn_subClick checks the three trimmed fields, and
 * submit posts the uid, old password and new password to the update URL through a lazily created
 * loader. On success, auto-login is switched off, the HousekeepingApplication state is cleared,
 * LoginActivity is started and this screen closes. On error, the loading view is hidden and the
 * message is shown.
 */
package com.obrevan.housekeeping.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.data.GlobalValue;
import com.lanrefen.healson.data.SharedData;
import com.lanrefen.healson.load.EmptyRequest;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.PatternUtil;
import com.talbeza.housekeeping.R;

public class ModufgPwdActivity extends BaseActivity {
    private Button mButton;
    private EditText et_oldpwd, et_newpwd, et_confirm;
    private Loader<EmptyRequest> submitLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd_new);

        setActivityTitle("修改密码");
        registerBackBtn();//设置返回键功能
        mButton = findViewById(R.id.btn_sub_pwd);
        et_newpwd = findViewById(R.id.et_newpwd);
        et_oldpwd = findViewById(R.id.et_oldpwd);
        et_confirm = findViewById(R.id.et_confirm);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_subClick();
            }
        });

    }
    /**修改密码提交功能*/
    public void btn_subClick() {

        // All three inputs are trimmed, so leading or trailing spaces never count toward length or
        // matching.
        String oldpwd = et_oldpwd.getText().toString().trim();
        String newpwd = et_newpwd.getText().toString().trim();
        String newpwd_Again = et_confirm.getText().toString().trim();

        // Only a minimum length is enforced for the old password: 12345 is rejected, while 123456
        // moves on to the new-password checks.
        if (oldpwd.length() < 6) {
            showToast("原密码长度至少为6位");// 原密码
            return;
        }

        // 第一个密码验证
        if(!PatternUtil.isPasswordValid(newpwd) || !PatternUtil.isPasswordValid(newpwd_Again)){
            showToast(R.string.upwd_len);
            return;
        }
        // Both new fields must pass PatternUtil first, so the mismatch message appears only for
        // two entries that are each valid.
        if(!newpwd_Again.equals(newpwd)){
            showToast("重复密码不匹配");
            return;
        }

        submit(/*对比原旧密码*/oldpwd, /*新密码*/newpwd);
    }

    /**
     * 提交网络请求---更新密码
     */
    private void submit(String oldPwd, String newPwd) {
        // Built once on the first submit and reused for later taps.
        if (submitLoader == null) {
            submitLoader = new Loader<EmptyRequest>() {

                @Override
                public void onSuccess(EmptyRequest result) {
                    super.onSuccess(result);
                    ModufgPwdActivity.this.showToast("密码修改成功");

                    Intent intent = new Intent(ModufgPwdActivity.this, LoginActivity.class);

                    // Auto-login is switched off and the application-held login data is cleared
                    // before LoginActivity is started.
                    SharedData.setAutoLogin(SharedData.getShared(ModufgPwdActivity.this), false);
                    HousekeepingApplication.clear();
                    ModufgPwdActivity.this.startActivity(intent);
                    ModufgPwdActivity.this.close();
                }

                @Override
                public void onError(String errorMsg) {
                    super.onError(errorMsg);
                    ModufgPwdActivity.this.dismissLoading();
                    ModufgPwdActivity.this.showToast(errorMsg);
                }
            };
        }

        // Requires a current user, because the id is read from getNowUser() with no null check.
        int uid = getNowUser().getId();
        // 拼接地址
        String url = HttpOperation.BASE_URL + GlobalValue.URL_UPDATE_PWD;// 修改用户密码

        // The old and new passwords are URL-encoded, and uid is an int that needs no encoding.
        String params = "uid" + "=" + uid + "&"//
                + "oldpassword"+"="+Uri.encode(oldPwd)+ "&"
                + "newpassword" + "=" + Uri.encode(newPwd) ;//
        // For this request caching is off and login checking is on.
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        submitLoader.loadAssessByPostAsync(url, params, this, config);
    }

}
