/*
 * Hosts the main screen: four bottom radio tabs that swap fragments in one content area, a filter
 * drawer on the right, and a red badge driven by message records. On create it loads the current
 * user, sets the push alias from the user id, builds the tabs and the drawer, and on Android 6 and
 * later requests camera, storage and coarse location permissions. A tab switch hides the visible
 * fragment and adds or shows the target, and showFrg tracks which one is visible. While the
 * activity is resumed it observes the message database, and two back presses within two seconds
 * end the process.
 */
package com.obrevan.housekeeping.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obrevan.housekeeping.personalcenter.SettingFrg;
import com.obrevan.housekeeping.serviceorder.FilterFragment;
import com.obrevan.housekeeping.serviceorder.MyOrderFrg;
import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.base.NotificationUtil;
import com.lanrefen.healson.db.msg.Msg;
import com.lanrefen.healson.db.msg.MsgDBServer;
import com.lanrefen.healson.db.msg.MsgObserver;
import com.lanrefen.healson.db.user.UserCache;
import com.lanrefen.healson.db.user.UserServer;
import com.lanrefen.healson.dialog.CommonDialog;
import com.talbeza.housekeeping.R;
import com.talbeza.mobilepos.mallorder.ShopFrg;

import java.util.List;

public class MainActivity extends BaseActivity implements MsgObserver {
	/**
	 * Tags used both to add the tab fragments and to find them again after a restore, so each tag
	 * must stay unique.
	 */
	private static final String TAG_WORK = "WORK_TAG";
	private static final String TAG_SHOP = "HINT_TAG";
	private static final String TAG_NURSE = "NURSE_TAG";
	private static final String TAG_SETTING = "SETTING_TAG";
	private MsgDBServer msgDBServer;

	private RadioGroup mGroup;
	private MyOrderFrg myOrderFrg;
	private ShopFrg shopFrg;
	private HousekeepingCircleFrg housekeepingCircleFrg;
	private SettingFrg settingFrg;
	/**
	 * The fragment now visible in rl_content. switchContent hides it and then points it at the new
	 * tab.
	 */
	private Fragment showFrg;
	private FragmentTransaction tran;
	/**
	 * Time of the last back press that showed the exit hint; 0 means there has been none yet.
	 */
	private long exitTime = 0;
	private Intent msgService;
	private ImageView hintMsgImage;
	private UserCache user;
	private RadioGroupListener listener;
	private FrameLayout mDrawerContent;
	private DrawerLayout mDrawerLayout;

	/**
	 * Static reference to the running instance, set in onCreate.
	 */
	public static Activity mainActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mainActivity = MainActivity.this;
		Log.e("onCreate: ", "getPackageName()==" + MainActivity.this.getPackageName());
		user = UserServer.getInstance(this).queryNowUser();
		// A current user is required here, because its id becomes the push alias.
		setAlias(String.valueOf(user.getId()));
		// onResume registers this activity as an observer of this server, and onPause unregisters
		// it.
		msgDBServer = MsgDBServer.getInstance(getApplicationContext());
		hintMsgImage = findViewById(R.id.iv_hint_red3);
		init();
		initDrawer();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] neededPermissions = new String[]{
					"android.permission.CAMERA",
					"android.permission.WRITE_EXTERNAL_STORAGE",
					"android.permission.READ_EXTERNAL_STORAGE",
					"android.permission.ACCESS_COARSE_LOCATION"
			};
			// Asks for all four permissions at once under request code 1.
			ActivityCompat.requestPermissions(this, neededPermissions, 1);
		}
	}

	private void initDrawer() {
		mDrawerLayout = findViewById(R.id.drawer_layout);
		mDrawerContent = findViewById(R.id.drawer_content);
		// The right drawer starts locked closed, so it cannot be swiped open; openFilterDrawer
		// unlocks it.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
		FilterFragment filterFrg = new FilterFragment();
		// The filter fragment lives in the drawer's own container, apart from the tab content
		// area.
		getSupportFragmentManager().beginTransaction().replace(R.id.drawer_content, filterFrg).commit();
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(View drawerView) {

			}

			@Override
			public void onDrawerClosed(View drawerView) {
				// The drawer is locked again on close, so the next opening must go through
				// openFilterDrawer.
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
			}

			@Override
			public void onDrawerStateChanged(int newState) {

			}
		});
		// When notifications are off, a dialog offers to open the settings; otherwise the push
		// alias is set again if a user exists.
		if (!NotificationUtil.isNotifyEnabled(context)){
			//打开通知权限
			CommonDialog exitDialog = new CommonDialog(this, R.style.CommonDialog);
			exitDialog.setTitle("提示！"); //设置标题  
			exitDialog.setMessage("是否打开推送权限来获取通知?");//设置显示内容  
			exitDialog.setConfirmOnclickListener("确认", new CommonDialog.onConfirmOnclickListener() {  //设置确认按钮并监听  
				@Override
				public void onConfirmOnclick() {
					exitDialog.dismiss();
					//打开应用设置界面
					NotificationUtil.goSetting(context);
				}
			});
			exitDialog.setCancelOnclickListener("取消", new CommonDialog.onCancelOnclickListener() {  //设置取消按钮并监听   
				@Override
				public void onCancelClick() { //点击取消执行的操作  
					exitDialog.dismiss();
				}
			});
			exitDialog.show();// 显示对话框  
		}else {
			if (user != null) setAlias(String.valueOf(user.getId()));
		}
	}

	private void init() {


		mGroup = findViewById(R.id.lay_bottom);
		// One pixel size from dimens, applied to the top icon of each tab.
		int size = getResources().getDimensionPixelOffset(R.dimen.main_bottom_raidio_size);
		RadioButton button = findViewById(R.id.btn_work);
		setRadioCompound(size, button);
		button = findViewById(R.id.btn_shop);
		setRadioCompound(size, button);
		button = findViewById(R.id.btn_nurse);
		setRadioCompound(size, button);
		button = findViewById(R.id.btn_setting);
		setRadioCompound(size, button);
		listener = new RadioGroupListener();
		mGroup.setOnCheckedChangeListener(listener);

		// After a rotation or process restore the tab fragments come back by tag; they are reused
		// so no second copy is added over them.
		FragmentManager fm = getSupportFragmentManager();
		myOrderFrg = fm.findFragmentByTag(TAG_WORK) != null ? (MyOrderFrg) fm.findFragmentByTag(TAG_WORK) : new MyOrderFrg();
		shopFrg = fm.findFragmentByTag(TAG_SHOP) != null ? (ShopFrg) fm.findFragmentByTag(TAG_SHOP) : new ShopFrg();
		housekeepingCircleFrg = fm.findFragmentByTag(TAG_NURSE) != null ? (HousekeepingCircleFrg) fm.findFragmentByTag(TAG_NURSE) : HousekeepingCircleFrg.newInstance();
		settingFrg = fm.findFragmentByTag(TAG_SETTING) != null ? (SettingFrg) fm.findFragmentByTag(TAG_SETTING) : new SettingFrg();

		// Starts from the work tab, then picks any restored tab fragment that is in the manager
		// and not hidden. If several qualify, the last one in the array wins.
		showFrg = myOrderFrg;
		for (Fragment restored : new Fragment[]{shopFrg, housekeepingCircleFrg, settingFrg}) {
			if (fm.getFragments().contains(restored) && !restored.isHidden()) {
				showFrg = restored;
			}
		}
		// The work tab is added only when it was not restored, since restored fragments are
		// already in the manager.
		if (fm.findFragmentByTag(TAG_WORK) == null) {
			tran = fm.beginTransaction();
			tran.add(R.id.rl_content, myOrderFrg, TAG_WORK).commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The first press, or any press more than 2000 ms after the last, shows the hint and
			// restarts the window. For example, presses at 0 and 1500 ms exit, while presses at 0
			// and 2500 ms only show the hint again.
			if (System.currentTimeMillis() - exitTime > 2000) {
				showToast(R.string.healson_exit);
				exitTime = System.currentTimeMillis();
			} else {
				if(msgService != null) {
					stopService(msgService);
					msgService = null;
				}
				close();
				// Ends the whole process after close(), not just this activity.
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Resizes the top compound drawable (index 1 of left, top, right, bottom) to size by size. The
	 * new bounds take effect only once the drawables are set back, and each button must define a
	 * top drawable.
	 */
	public void setRadioCompound(int size, RadioButton rd) {
		Drawable[] drawables = rd.getCompoundDrawables();
		drawables[1].setBounds(0, 0, size, size);
		rd.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Configuration config = new Configuration();
		config.setToDefaults();
		if (msgDBServer != null) {
			msgDBServer.registerObserver(this);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (msgDBServer != null) {
			msgDBServer.unregisterObserver(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(msgService != null) {
			stopService(msgService);
			msgService = null;
		}
	}

	@Override
	public void update(List<Msg> msgs) {
		boolean isShowRedMsg = false;
		for (Msg msg : msgs) {
			if (msg.getToUID() == user.getId() && msg.getStatus() == 0) {
				isShowRedMsg = true;
				break;
			}
		}
		if (isShowRedMsg == true) {
			hintMsgImage.setVisibility(View.VISIBLE);
		} else {
			hintMsgImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps each checked button id to its fragment and tag; any other id is ignored.
	 */
	class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.btn_work) {
				switchContent(showFrg, myOrderFrg, TAG_WORK);
			} else if (checkedId == R.id.btn_shop) {
				switchContent(showFrg, shopFrg, TAG_SHOP);
			} else if (checkedId == R.id.btn_nurse) {
				switchContent(showFrg, housekeepingCircleFrg, TAG_NURSE);
			} else if (checkedId == R.id.btn_setting) {
				switchContent(showFrg, settingFrg, TAG_SETTING);
			}
		}

		public void switchContent(Fragment from, Fragment to, String tag) {
			// Checking the current tab again does nothing. A fragment is added with its tag on its
			// first show and only shown afterwards, so hidden tabs keep their instances.
			if (showFrg != to) {
				showFrg = to;
				tran = getSupportFragmentManager().beginTransaction();
				if (!to.isAdded()) {
					tran.hide(from).add(R.id.rl_content, to, tag).commit();
				} else {
					tran.hide(from).show(to).commit();
				}
			}
		}

	}

	public void openFilterDrawer() {
		mDrawerLayout.openDrawer(mDrawerContent);
		// Unlocked while open so it can be swiped shut; onDrawerClosed locks it again.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
	}

}
