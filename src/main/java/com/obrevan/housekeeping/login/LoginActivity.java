/*
 * Shows the login form, checks the typed name and password locally, and posts them to the server's
 * housekeeping login endpoint. onCreate clears the stored current user and the local-login flag,
 * and initView then prefills the last saved login name and wires the two clickable views to
 * onClick. login validates the input, hashes the password, lazily builds one shared Loader and
 * starts the request. The loader's callbacks hide the loading view and hand a successful LoginDto
 * to loginG. loginG accepts the response only if the returned username matches the typed one, then
 * writes organization, staff and user data to SPUtils, SharedData, Constant and the user database
 * before loading the code dictionary.
 */
package com.obrevan.housekeeping.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obrevan.housekeeping.login.permission.Utils;
import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.login.bean.LoginDto;
import com.lanrefen.healson.data.SharedData;
import com.lanrefen.healson.db.user.UserServer;
import com.lanrefen.healson.load.Constant;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.SecurityUtil;
import com.lanrefen.healson.util.StrUtils;
import com.talbeza.housekeeping.R;
import com.talbeza.mobilepos.utils.SPUtils;

import java.security.NoSuchAlgorithmException;

/**
 * 登陆页面
 */
public class LoginActivity extends WelcomeAndLoginBaseActivity implements View.OnClickListener {

    private EditText nameEdit;
    private EditText pwdEdit;
    private Button loginBtn;
    private TextView forgetText;

    /**
     * Preferences from SharedData: read in initView for the saved login name and written by loginG
     * after success, so they must be assigned in onCreate before initView runs.
     */
    private SharedPreferences sp;

    /**
     * Created on the first login attempt by initLoginLoader and reused for later attempts, so its
     * callbacks are set up once.
     */
    private Loader<LoginDto> loginLoader;

    private UserServer userServer;// 用户数据库操作

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sp = SharedData.getShared(getApplicationContext());

        // The immersive branch lets the layout extend under the status bar, and the other branch
        // shows a normal title bar instead.
        if (StrUtils.isLNYKPackage(this)){
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            // 沉浸式
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // A transparent status bar colour needs API 21, so older versions keep only the
                // fullscreen layout flags set above.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }

        }else{
            setActivityTitle("登录");
        }

        userServer = UserServer.getInstance(this);
        // Any stored current user is cleared on entering this page, and loginG inserts the new one
        // after a successful login.
        userServer.clearNowUser();

        SharedData.setLoginLocal(sp, false);// 不是本次登录
        initView();
    }

    /**********************************************************************************************
     * 初始化控件,设置点击事件
     **********************************************************************************************/
    private void initView() {
        nameEdit = findViewById(R.id.et_name);
        pwdEdit = findViewById(R.id.et_pwd);

        // 设置登录名的显示
        String loginName = sp.getString("login_name", null);
        // A null default means no name was saved yet, so the field stays empty.
        if (loginName != null) {
            nameEdit.setText(loginName);
        }

        //设置 忘记密码按钮
        forgetText = findViewById(R.id.tv_forget_pwd);
        forgetText.setOnClickListener(this);
        //设置 登录按钮
        loginBtn = findViewById(R.id.btn_login);
        loginBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in initView reach this switch, and any other id falls
        // through without action.
        switch (v.getId()) {
            case R.id.tv_forget_pwd:
                // 忘记密码
                forgetPwd();
                break;
            case R.id.btn_login:
                // 登录输入按钮
                login();
                break;
        }
    }

    /**********************************************************************************************
     *  登录
     **********************************************************************************************/
    private void login() {
        // 判断是否为空
        String loginName = nameEdit.getText().toString();
        if (TextUtils.isEmpty(loginName)) {
            showToast("用户名不能为空");
            return;
        }
        String loginPwd = pwdEdit.getText().toString();
        if (TextUtils.isEmpty(loginPwd)) {
            showToast("密码不能为空");
            return;
        }
        // The bounds are inclusive: a password of 6 or 11 characters passes, while 5 or 12 is
        // rejected.
        if(loginPwd.length() > 11 || loginPwd.length() < 6){
            showToast("密码长度为6-11");
            return;
        }
        // 先判断网络是否可用
        if (!HttpOperation.isNetworkAvailable(getApplicationContext())) {
            showToast("网络不可用");
            return;
        }
        // 加密密码
        try {
            // 将密码加谜
            loginPwd = SecurityUtil.md5(loginName, loginPwd);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            showToast("加密失败");
            return;
        }
        // After the try block the local variable holds the SecurityUtil.md5 result of name plus
        // password, so the params below carry that value rather than the typed text.
        initLoginLoader();
        // 拼接地址和请求参数
        String url = HttpOperation.BASE_URL_RES + "/loginHousekeepingMobile";
        // Each value goes through Uri.encode, so an & or = inside a name cannot split the form
        // body (a&b is sent as a%26b). islogin is a fixed literal.
        String params = "username" + "=" + Uri.encode(loginName) + "&"// 用户名
                + "password" + "=" + Uri.encode(loginPwd) + "&"
                + "appDevice" + "=" + Uri.encode(Utils.getOnly(this)) + "&"
                + "islogin" + "=" + "login";
        // Configured with setCheckLogin(false), unlike the password-change request, which sets it
        // to true.
        LoadConfig config = LoadConfig.getInstance()
                .setCheckLogin(false);
        // 显示等待界面
        showLoading();
        // The call returns at once, and the loading view shown just before is hidden in whichever
        // loader callback fires.
        loginLoader.loadAssessByPostAsync(url, params, this, config);//加载上面 url 和参数
    }

    /**********************************************************************************************
     *  登录拼接Loader  开始请求
     **********************************************************************************************/
    private void initLoginLoader() {
        if (loginLoader == null) {
            loginLoader = new Loader<LoginDto>(this) {

                @Override
                public void onSuccess(LoginDto result) {
                    super.onSuccess(result);
                    LoginActivity.this.dismissLoading();
                    loginG(result);
                }

                @Override
                public void onError(String errorMsg) {
                    super.onError(errorMsg);
                    LoginActivity.this.dismissLoading();
                    // The loader's error text is shown as it is, and the form keeps its input for
                    // another try.
                    LoginActivity.this.showToast(errorMsg);
                }
            };
        }
    }

    /**********************************************************************************************
     *  登录返回的数据
     **********************************************************************************************/
    private void loginG(LoginDto result) {

        // 验证返回的用户
        user = result.getUser();// 获取返回的用户

        String loginName = nameEdit.getText().toString();

        // equals is exact and case-sensitive, so a typed Admin against a returned admin goes to
        // the mismatch branch.
        if (user != null && user.getUsername().equals(loginName)) {
            // 成功拿到User的情况下,必须只用拿到的用户名
            if (result.getOrganization() != null) {
                // Each of the three optional sections is written only when present, so SPUtils
                // values for a section missing from the response are not overwritten.
                SPUtils.setOrgCode(LoginActivity.this,result.getOrganization().getId());//机构code
                SPUtils.setOrgName(LoginActivity.this,result.getOrganization().getOrgNameshort());//机构名
            }

            if (result.getProviderstaff() != null) {
                SPUtils.setSPId(LoginActivity.this, result.getProviderstaff().getSpId());//条线上对应的组织服务商id
                SPUtils.setPVSId(LoginActivity.this, result.getProviderstaff().getId());//条线上对应人员的id
            }

            if (result.getServiceprovider() != null) {
                SPUtils.setMajorType(LoginActivity.this, result.getServiceprovider().getMajorType()); //这个服务商的大类别
                SPUtils.setOrgId(this,result.getServiceprovider().getOrgid());
            }


            SPUtils.setLoginID(LoginActivity.this, String.valueOf(user.getId()));//用户id
            SPUtils.setNickName(LoginActivity.this,user.getNickname());//昵称

// 给共享数据赋值--------------------
            HousekeepingApplication.setLoginDto(result);//赋值给 全局变量
            SharedData.setAutoLogin(sp, true);//登陆成功后 设置是否自动登陆
            SharedData.setLoginName(sp, user.getUsername());//登陆成功后 保存用户名
            SharedData.setLoginPwd(sp, user.getPassword());//登陆成功后 保存密码
            Constant.USERNAME = user.getUsername();
            Constant.PASSWORD = user.getPassword();
            userServer.insertNowUser(user);//存入数据库 用户
            loadCodeDictionary();//加载字典表
        } else {
            // 若不相同则说明返回了一个错误的User对象
            showToast("登录用户名不匹配");
        }
    }

    private void forgetPwd() {
        // Opens the password-recovery screen without finishing this one, so pressing back returns
        // to the form.
        Intent intent = new Intent(this, ForgetPasswordActivity.class);
        startActivity(intent);
    }

}
