/*
 * Decides at startup whether a stored user can skip the login screen. onCreate reads the locally
 * stored current user and the shared preferences. onResume then either runs a background login
 * with the saved name and password or, if a user record already exists, goes straight to a version
 * check. A login succeeds only when the returned username equals the one sent; the result is then
 * persisted and the version check runs, and subclasses override checkFinished to continue after a
 * passed check. Every failure path ends in backLoginPage, which clears the auto-login flag and
 * opens LoginActivity.
 */
package com.obrevan.housekeeping.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.obrevan.housekeeping.login.permission.Utils;
import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.login.bean.LoginDto;
import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.data.SharedData;
import com.lanrefen.healson.db.user.UserCache;
import com.lanrefen.healson.db.user.UserServer;
import com.lanrefen.healson.load.Constant;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.talbeza.housekeeping.R;

/**
 * 
 * @describe:此Activity用户检测应用启动过程中是否自动登陆
 *
 */
public class AutoLoginActivity extends BaseActivity {
    protected UserServer userServer;
    protected UserCache user;
    protected SharedPreferences sp;
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        userServer = UserServer.getInstance(this);// 获取当前用户
        // Read once per creation; null means no user is stored locally, which sends onResume down
        // the saved-credentials path.
        user = userServer.queryNowUser();
        sp = SharedData.getShared(this);// 获取本地配置
    }
    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs every time the screen returns to the foreground, so once a login has set
        // user, a later resume skips straight to the version check.
        if (user == null) {// 判断是否为未登录过
            autoLogin();// 自动登录
        } else {
            checkVersion();// 判断更新
        }
    }
    /**
     * 自动登录
     */
    private void autoLogin() {
        String name = sp.getString("login_name", null);
        String pwd = sp.getString("login_pwd", null);
        // Both saved values must exist; if either key is missing there is nothing to log in with
        // and the user is sent to the login page.
        if (name != null && pwd != null) {
            login(name, pwd);// 调用登录方法
        } else {
            backLoginPage();// 退出
        }
    }
    
    /**
     * Created on the first call to login and reused afterwards, so its callbacks keep the name
     * captured by that first call.
     */
    private Loader<LoginDto> loginLoader;
    /**
     * 后台登录
     * 
     * @param name
     * @param pwd
     */
    private void login(final String name, final String pwd) {
       if(loginLoader==null){
           loginLoader=new Loader<LoginDto>(){
               @Override
               public void onError(String message) {
                    super.onError(message);
                    showToast(message);
                    dismissLoading();
                    backLoginPage();
               }
               @Override
               public void onSuccess(LoginDto object) {
                   super.onSuccess(object);
                   dismissLoading();
                   // All three conditions must hold: a response, a user in it, and a username
                   // equal to the one sent; for example, sending "a" and getting back "b" shows
                   // the mismatch toast and leaves.
                   if(object!=null&&object.getUser()!=null&&name.equals(object.getUser().getUsername())){
                       // 加载登录信息
                       saveNowUser(object);// 保存登陆信息至本地
                       // Setting user here makes any later onResume take the version-check branch
                       // instead of logging in again.
                       user = object.getUser();// 设置当前用户信息
                       checkVersion();// 版本检测
                   }else{
                       showToast("登录用户不匹配");
                       backLoginPage();// 退出
                   }
               }
           };
       }
       LoadConfig config=LoadConfig.getInstance();
        config.setSaveCache(false);
        // Each value is URL-encoded so that characters such as & or = in the password cannot split
        // the form body into extra parameters.
        loginLoader.loadAssessByPostAsync(HttpOperation.BASE_URL_INIT + "loginHousekeepingMobile", "username=" + Uri.encode(name) + "&password="+Uri.encode(pwd) +"&appDevice="+Uri.encode(Utils.getOnly(this)), null, config);
    }
    /**
     * 保存当期登陆信息至本地
     * 
     * @param obj
     */
    private void saveNowUser(LoginDto obj) {

        HousekeepingApplication.setLoginDto(obj);
        
        UserCache cache = obj.getUser();
        SharedData.setAutoLogin(sp, true);// 记录已登录
        SharedData.setLoginName(sp, cache.getUsername());// 记录账号名
        // The name and password saved here are the ones the server returned, and autoLogin reads
        // them back under the login_name and login_pwd keys on the next start.
        SharedData.setLoginPwd(sp, cache.getPassword());// 记录密码
        Constant.USERNAME = cache.getUsername();// 设置账号名
        Constant.PASSWORD = cache.getPassword();// 设置密码
        userServer.insertNowUser(cache);// 保存用户信息至本地
    }
    
    /**
     * 检查版本
     */
    private void checkVersion(){
        // onChecked hands control to checkFinished; onError shows the message and falls back to
        // the login page.
        new VersionChecker(this, false, new VersionChecker.OnCheckVersionListener() {
            @Override
            public void onChecked() {
                checkFinished();// 检查结束顺利后执行方法，由子类实现
            }
            @Override
            public void onError(String message) {
                showToast(message);// 显示检查信息，错误
                backLoginPage();// 退出
            }
        }).checkVersion();// 开始检查更新
    }
    
    /**
     * 检查结束顺利后执行方法，由子类实现
     */
    protected void checkFinished(){
        
    }
 
    /**
     * 后退到登陆页
     */
    protected void backLoginPage() {
       
        // The auto-login flag is cleared before LoginActivity is opened.
        SharedData.setAutoLogin(sp, false);// 设置退出
        startActivity(new Intent(AutoLoginActivity.this, LoginActivity.class));
        close();
    }
    
    /**
     * Time of the last back press; it starts at 0, so the first press always shows the hint
     * instead of exiting.
     */
    private long exitTime;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {// 点击退出
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two presses within 2000 ms exit; for example, a press at 10000 then 11500 gives 1500
            // and exits, while 12500 gives 2500 and only shows the hint again and resets the time.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                showToast(R.string.loading_exit);
                exitTime = System.currentTimeMillis();
            } else {
                close();
                System.exit(0);
            }
            // Returning true consumes the back key so the default back handling does not run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
