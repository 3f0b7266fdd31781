/*
 * Splash screen that gets the user to accept an agreement, runs startup checks, then logs in
 * automatically or sends the user to LoginActivity. On resume, if no acceptance is stored it shows
 * the agreement dialog once, and declining leads to a reminder dialog. Accepting saves the flag
 * and calls toApp, which prepares the application root with a permission prompt before
 * checkVersion and then checkLogin. With saved credentials, login posts them and, if the returned
 * user matches, saves it and starts the inherited dictionary loading chain. versionChecking stops
 * onResume from restarting this sequence while the screen stays in front.
 */
package com.obrevan.housekeeping.login;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.obrevan.housekeeping.login.permission.Utils;
import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.login.bean.LoginDto;
import com.lanrefen.healson.base.NotificationUtil;
import com.lanrefen.healson.data.GlobalValue;
import com.lanrefen.healson.data.SharedData;
import com.lanrefen.healson.db.user.UserCache;
import com.lanrefen.healson.db.user.UserServer;
import com.lanrefen.healson.dialog.AgreementDialog;
import com.lanrefen.healson.dialog.AgreementRemindDialog;
import com.lanrefen.healson.load.Constant;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.talbeza.housekeeping.R;
import com.talbeza.mobilepos.utils.CrashHandler;
import com.lanlavio.helper.app.AppApplication;
import com.lanlavio.helper.app.AppAuthority;
import com.lanlavio.helper.util.UtilPermissionManager;
import com.umeng.socialize.UMShareAPI;

import timber.log.Timber;

/**
 * 
 * Welcome界面
 * 
 * 
 */
public class WelcomeActivity extends WelcomeAndLoginBaseActivity {

	/**
	 * Created on the first login call and reused on later calls.
	 */
	private Loader<LoginDto> loginLoader;



	/**
	 * Time of the last back press that showed the exit toast.
	 */
	private long exitTime;
	private AgreementDialog agreementDialog;//伺服协议弹框
	private AgreementRemindDialog remindDialog;
	/**
	 * -1 means no dialog shown yet, 0 the agreement dialog and 1 the reminder; onResume only opens
	 * a dialog while this is -1, so resuming with a dialog open does not add a second one.
	 */
	private int type=-1;
	private boolean versionChecking;//版本检查与自动登录已开始，停留在此页时不再重跑
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When an existing task is only brought forward, this new instance closes at once rather
		// than running startup again.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		setContentView(R.layout.activity_loading);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 透明状态栏

		Window window = getWindow();
		// Lets the layout extend under the status bar.
		window.getDecorView().setSystemUiVisibility(

				View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			// Together with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS this lets the layout show through
			// the status bar; both calls need API 21.
			window.setStatusBarColor(Color.TRANSPARENT);

		}
		// Reads the locally stored current user into the inherited user field.
		userServer = UserServer.getInstance(this);
		user = userServer.queryNowUser();

		sp = SharedData.getShared(this);


	}

	public void toApp(){
		Log.e("toApp: ","toApp()");
		// On success this goes on to checkVersion; in the permission prompt, cancel also goes on
		// to checkVersion, while confirm only opens the permission manager.
		HousekeepingApplication.INSTANCE.initAppRoot(this, new AppApplication.OnAppRootCallBack() {
			@Override
			public void onSuccess() {
				Log.e("onSuccess: ",NotificationUtil.isNotifyEnabled(WelcomeActivity.this)+"onSuccess");
				checkVersion();
			}
		}, new AppAuthority() {
			@Override
			public void confirm() {
				UtilPermissionManager.show();
			}

			@Override
			public void cancel() {
				checkVersion();
			}

			@Override
			public String getCancelText() {
				return "进入应用";
			}

			@Override
			public String getConfirmText() {
				return "开启权限";
			}
		},100);
	}

	private void showAgreementDialog(){
		// Set before the dialog shows, so a resume while it is open does not build another one.
		type=0;
		agreementDialog = new AgreementDialog(this){
			@Override
			public void onAffirm() {
				// Sharing, logging, crash handling and push are set up here, once the user has
				// accepted.
				UMShareAPI.get(WelcomeActivity.this.context);//友盟
				try {
					// Any exception from planting the tree is swallowed so the remaining setup
					// still runs.
					Timber.plant(new Timber.DebugTree());
				}catch(Exception e){

				}
				CrashHandler.getInstance().init(getApplicationContext());
				JPushInterface.init(WelcomeActivity.this.context);//极光推送
				JPushInterface.setDebugMode(false);
				// With this flag saved, later launches skip both dialogs and onResume calls toApp
				// directly.
				HousekeepingApplication.basePreferences.saveIsAgreement(true);
				toApp();
				dismiss();
			}

			@Override
			public void onCancel() {
				dismiss();
				// Declining the first dialog leads to a reminder rather than leaving the app.
				showRemindDialog();
			}

			@Override
			public void onUserAgreement() {
				ServiceTerm.startActivitys(WelcomeActivity.this.context,"用户协议", HttpOperation.BASE_URL_INIT+ GlobalValue.URL_USER_AGREEMENT);
			}

			@Override
			public void onPrivacy() {
				ServiceTerm.startActivitys(WelcomeActivity.this.context,"隐私协议", HttpOperation.BASE_URL_INIT+GlobalValue.URL_PRIVACY_CLAUSE);
			}
		};
		agreementDialog.setCancelable(false);
		agreementDialog.show();
	}

	private void showRemindDialog(){
		type=1;
		remindDialog=new AgreementRemindDialog(this) {
			@Override
			public void onAffirm() {
				HousekeepingApplication.basePreferences.saveIsAgreement(true);
				toApp();
				dismiss();
			}

			@Override
			public void onCancel() {
				dismiss();
				// Declining the reminder closes the screen without saving acceptance, so the next
				// launch asks again.
				finish();
			}

			@Override
			public void onUserAgreement() {
				ServiceTerm.startActivitys(WelcomeActivity.this.context,"用户协议", HttpOperation.BASE_URL_INIT+ GlobalValue.URL_USER_AGREEMENT);
			}

			@Override
			public void onPrivacy() {
				ServiceTerm.startActivitys(WelcomeActivity.this.context,"隐私协议", HttpOperation.BASE_URL_INIT+GlobalValue.URL_PRIVACY_CLAUSE);
			}
		};
		remindDialog.setCancelable(false);
		remindDialog.show();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume either shows the first dialog (only while none has been shown) or, once
		// accepted, restarts the startup sequence unless it is already running.
		if(!HousekeepingApplication.basePreferences.readIsAgreement()){
			if (type==-1){
				showAgreementDialog();
			}
		}else if (!versionChecking){
			toApp();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The next onResume then calls toApp again, repeating the permission, version and login
		// steps.
		versionChecking = false;//离开此页（如去应用市场）后回来时重新检查
	}

	//版本更新
	public void checkVersion(){
		// Set before the check begins so a resume during the check does not start a second one.
		versionChecking = true;
		new VersionChecker(this, false, new VersionChecker.OnCheckVersionListener() {
			@Override
			public void onChecked() {
				checkLogin();
			}

			@Override
			public void onError(String msg) {
				showToast(msg);
				// A failed version check still continues to login, so it never leaves the user
				// stuck on this screen.
				checkLogin();
			}
		}).checkVersion();
	}

	public void checkLogin() {

		// Both values stay null until a successful login has saved them; auto-login needs both.
		String login_name = sp.getString("login_name", null);
		String login_pwd = sp.getString("login_pwd", null);

		if (login_name != null && login_pwd != null) {

			login(login_name, login_pwd);

		} else {
			// Without stored credentials, auto-login is switched off and the user goes to the
			// manual login screen.
			SharedData.setAutoLogin(sp, false);
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			close();
		}

	}

	private void login(final String login_name, String login_pwd) {

		if (loginLoader == null) {
			loginLoader = new Loader<LoginDto>() {
				@Override
				public void onError(String msg) {
					super.onError(msg);
					showToast(msg);
					dismissLoading();
					SharedData.setAutoLogin(sp, false);
					Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
					startActivity(intent);
					close();
				}

				@Override
				public void onSuccess(LoginDto result) {
					super.onSuccess(result);
					dismissLoading();
					// The login counts only if the response carries a user whose username equals
					// the name just sent; any other result is handled like an error.
					if (result != null && result.getUser() != null && login_name.equals(result.getUser().getUsername())) {
						showToast("登录中");
						saveNowUser(result);// 保存当前用户的信息
						user = result.getUser();
						// Starts the inherited loading chain that ends by opening MainActivity.
						loadCodeDictionary();
					} else {
						showToast("登录用户不匹配");
						SharedData.setAutoLogin(sp, false);
						Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
						startActivity(intent);
						close();
					}
				}

			};
		}
		// The login response is not saved to the cache.
		LoadConfig config = LoadConfig.getInstance().setSaveCache(false);
		// Each value is URI-encoded, so characters such as & or = in a password do not split the
		// form body.
		loginLoader.loadAssessByPostAsync(HttpOperation.BASE_URL_INIT + "loginHousekeepingMobile", "username=" + Uri.encode(login_name) + "&password=" + Uri.encode(login_pwd) + "&appDevice=" + Uri.encode(Utils.getOnly(this)), null, config);
	}

	/**
	 * 保存当前用户的信息
	 */
	private void saveNowUser(LoginDto result) {

		// Must run before loadCodeDictionary, because loadstaff later reads the user id from this
		// stored login result.
		HousekeepingApplication.setLoginDto(result);

		UserCache user = result.getUser();
		SharedData.setAutoLogin(sp, true);
		SharedData.setLoginName(sp, user.getUsername());
		// Stores the password from the server response, not the one that was sent.
		SharedData.setLoginPwd(sp, user.getPassword());
		Constant.USERNAME = user.getUsername();
		Constant.PASSWORD = user.getPassword();
		userServer.insertNowUser(user);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {

			// Example: presses at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms show the
			// toast again and reset the timer.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				showToast(R.string.loading_exit);
				exitTime = System.currentTimeMillis();
			} else {
				close();
				// Ends the whole process after closing the screen.
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
