/*
 * Base screen for the app's activities. Each instance registers in onCreate for an in-app finish
 * broadcast, so that close() can finish every such screen at once, and pushes itself onto
 * ActivityStack so delayed() can tell whether it is in front. It also wraps the title-bar widgets,
 * one loading dialog, toasts and permission requests. loginCheckError clears auto-login, closes
 * all registered screens and reopens login. Push aliases are set through a handler message, so a
 * timed-out attempt can be retried a minute later with the same alias.
 */
package com.lanrefen.healson.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.login.LoginActivity;
import com.lanrefen.healson.data.SharedData;
import com.lanrefen.healson.db.base.BaseDBServer;
import com.lanrefen.healson.db.user.UserCache;
import com.lanrefen.healson.db.user.UserServer;
import com.lanrefen.healson.widget.CommonLoadDlg;
import com.talbeza.housekeeping.R;
import com.lanlavio.helper.activity.ActivityStack;
import com.lanlavio.helper.app.AppApplication;
import com.lanlavio.helper.app.AppCallBack;
import com.lanlavio.helper.app.AppCycle;
import com.lanlavio.helper.app.AppInterface;
import com.lanlavio.helper.permission.PermissionsManager;
import com.lanlavio.helper.permission.PermissionsResultAction;
import com.lanlavio.helper.receiver.AppReceiver;
import com.lanlavio.helper.util.UtilToast;

import java.util.Set;

import timber.log.Timber;

public class BaseActivity extends FragmentActivity implements AppInterface {
    /**
     * Action of the broadcast sent by close(); each instance registers for it in onCreate.
     */
    private static final String ACTION_HTOH_FINISH_ACTIVITY = "ACTION_HTOH_FINISH_ACTIVITY";
    /**
     * Set to this in onCreate and null before then; returnToLogin starts activities through it.
     */
    public Activity context;
    protected Toast toast;
    // Finishes the activity when the close broadcast is received
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver unregisters itself and clears the field so onDestroy does not
            // unregister it a second time, which Android rejects with an IllegalArgumentException.
            unregisterReceiver(this);
            broadcastReceiver = null;
            if (context instanceof Activity)
                ((Activity) context).finish();
        }
    };
    /**
     * At most one loading dialog exists at a time: showLoading creates it lazily and
     * dismissLoading drops it.
     */
    private CommonLoadDlg dialog;

    @Override
    public void startVerifyActivity(Class<?> cls) {
    }

    @Override
    public void startVerifyActivity(Class<?> cls, Intent intent) {
        // The caller's intent is retargeted to cls and reused, so its extras and flags carry over.
        startActivity(intent.setClass(this, cls));
    }

    @Override
    public void delayed(final long delayMillis, final OnDelayedEnd onDelayedEnd) {
        // The no-argument Handler binds to the calling thread's looper, so the check and onEnd run
        // on that thread after delayMillis; each call creates its own handler and message.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // The callback runs only if this activity is still on top when the delay ends;
                    // any exception from it is logged and dropped.
                    if (ActivityStack.getTopActivity() == BaseActivity.this)
                        onDelayedEnd.onEnd();
                } catch (Exception e) {
                    Log.e("delayed", "delayed callback failed", e);
                }
            }
        }.sendEmptyMessageDelayed(0, delayMillis);
    }

    @Override
    public void permission(String[] permissions, PermissionsResultAction permissionsResultAction) {
        // The result comes back through onRequestPermissionsResult below, which hands it to
        // PermissionsManager.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, permissions, permissionsResultAction);
    }

    public void update() {
    }

    @Override
    public AppApplication getAppApplication() throws Exception {
        // Throws ClassCastException when the application object is not an AppApplication; callers
        // see it through the declared Exception.
        return (AppApplication) getApplication();
    }

    @Override
    public void setAppCallBack(AppCallBack appCallBack) {
    }

    @Override
    public AppCallBack getAppCallBack(Class<?> cls) throws Exception {
        return null;
    }

    @Override
    public void removeReceiver(Class<? extends AppReceiver> cls) {
    }

    @Override
    public void addReceiver(AppReceiver appReceiver) {
    }

    @Override
    public void setAppCycle(AppCycle appCycle) {
    }

    /**
     * Registers a receiver for this app's own broadcasts: not exported from API 33, and before
     * that open only to senders that hold the app's signature permission.
     */
    public static void registerOwnReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // The RECEIVER_NOT_EXPORTED flag exists only from API 33, so older devices use the
        // overload that requires senders to hold the permission; the null scheduler there means
        // delivery on the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, context.getPackageName() + ".permission.OWN_BROADCAST", null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_HTOH_FINISH_ACTIVITY);
        // Registered before anything else in setup so close() from any screen reaches this one
        // from creation on; only this app's broadcasts reach it.
        registerOwnReceiver(this, broadcastReceiver, intentFilter);
        context = this;
        // Pushed here so that ActivityStack.getTopActivity can report whether this screen is in
        // front, which delayed() relies on.
        ActivityStack.pushActivity(this);

        // An empty builder gives a policy with no checks enabled, and setting it replaces any VM
        // policy set earlier in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // OR sets the translucent-status bit and AND with its complement clears it, leaving all
        // other window flags as they were.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // Changes to the attributes copy have no effect until they are written back to the window
        // here.
        win.setAttributes(winParams);
    }

    public void setActivityTitle(String str) {
        // The view is looked up in the current content view, so this works only after
        // setContentView and does nothing when the layout has no title bar.
        TextView titleTv = findViewById(R.id.tv_title_main);
        if (titleTv != null)
            titleTv.setText(str);
    }

    public void setActivityTitle(int res) {
        TextView titleTv = findViewById(R.id.tv_title_main);
        if (titleTv != null)
            titleTv.setText(res);
    }

    public void setRightTopButtonShow(View view) {
        view.setVisibility(View.VISIBLE);
    }

    protected void setActivityRightText(String str, OnClickListener listener) {
        RelativeLayout rightLayout = findViewById(R.id.ll_title_right_text);
        if (rightLayout != null) {
            rightLayout.setVisibility(View.VISIBLE);
            // A null listener keeps any earlier click listener while the text is still updated.
            if (listener != null)
                rightLayout.setOnClickListener(listener);
            TextView rightTv = findViewById(R.id.tv_title_right);
            if (rightTv != null)
                rightTv.setText(str);
        }
    }

    protected void setActivityRightText(int str, OnClickListener listener) {
        RelativeLayout rightLayout = findViewById(R.id.ll_title_right_text);
        if (rightLayout != null) {
            rightLayout.setVisibility(View.VISIBLE);
            if (listener != null)
                rightLayout.setOnClickListener(listener);
            TextView rightTv = findViewById(R.id.tv_title_right);
            if (rightTv != null)
                rightTv.setText(str);
        }
    }

    protected void setActivityRightImg(int res, OnClickListener listener) {
        RelativeLayout rightLayout = findViewById(R.id.ll_title_right_img);
        if (rightLayout != null) {
            rightLayout.setVisibility(View.VISIBLE);
            if (listener != null)
                rightLayout.setOnClickListener(listener);
            ImageView rightIv = findViewById(R.id.iv_title_right);
            if (rightIv != null)
                rightIv.setImageResource(res);
        }
    }

    /**
     * Works like the two-argument version, but first pads the icon by pad pixels on all four
     * sides.
     */
    protected void setActivityRightImg(int res, OnClickListener listener, int pad) {
        RelativeLayout rightLayout = findViewById(R.id.ll_title_right_img);
        if (rightLayout != null) {
            rightLayout.setVisibility(View.VISIBLE);
            if (listener != null)
                rightLayout.setOnClickListener(listener);
            ImageView rightIv = findViewById(R.id.iv_title_right);
            if (rightIv != null) {
                rightIv.setPadding(pad, pad, pad, pad);
                rightIv.setImageResource(res);
            }
        }
    }

    protected void setActivityRightImgRefresh(OnClickListener listener) {
        // The padding is a dimension resource converted to whole pixels.
        setActivityRightImg(R.drawable.icon_refresh, listener, getResources().getDimensionPixelSize(R.dimen.refresh_padding));
    }

    public void registerBackBtn() {
        TextView backTv = findViewById(R.id.action_back);
        if (backTv != null) {
            backTv.setVisibility(View.VISIBLE);
            backTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void registerBackBtn(final OnBackListener listener) {
        TextView backTv = findViewById(R.id.action_back);
        if (backTv != null) {
            backTv.setVisibility(View.VISIBLE);
            backTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before finish, so it can still use the activity's state.
                    if (listener != null)
                        listener.onBack();
                    finish();
                }
            });
        }
    }

    public void showToast(String str) {
        UtilToast.show(str);
    }

    public void showToast(int resId) {
        UtilToast.show(getString(resId));
    }

    public void showLoading(String title) {
        // The title is applied only when the dialog is created: showLoading("A") followed by
        // showLoading("B") without a dismiss in between still shows "A".
        if (dialog == null) {
            dialog = new CommonLoadDlg(this);
            dialog.setVisible(true);
            dialog.setTitle(title);
        }
        dialog.show();
    }

    public void showLoading(int title) {
        if (dialog == null) {
            dialog = new CommonLoadDlg(this);
            dialog.setVisible(true);
            dialog.setTitle(title);
        }
        dialog.show();
    }

    public void returnToLogin(){
        // Does nothing when the application's current activity is already LoginActivity; otherwise
        // opens login and finishes this screen.
        if (!(HousekeepingApplication.curActivity.getClass().equals(LoginActivity.class))){
            context.startActivity(new Intent(context, LoginActivity.class));
            finish();
        }
    }
    public void showLoading() {
        showLoading(R.string.base_loading);
    }

    public void dismissLoading() {
        // A dialog that exists but is hidden is kept, so the next showLoading reuses it with its
        // old title.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog.setVisible(false);
            dialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs every resume at error level with the concrete subclass name.
        Timber.e(getClass().toString() + "->show: %s", "(" + getClass() + ".java:0)");
    }

    public void close() {
        // Every instance still registered for the action finishes when the broadcast arrives; the
        // direct finish below ends this screen without waiting for delivery.
        Intent it = new Intent();
        it.setAction(ACTION_HTOH_FINISH_ACTIVITY);
        sendBroadcast(it);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is null when the receiver has already unregistered itself after a close broadcast.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    protected UserCache getNowUser() {
        return UserServer.getInstance(this).queryNowUser();
    }

    public boolean isOverdue(String saveUrl, String params) {
        return BaseDBServer.getInstance(this).isOverdue(saveUrl, params);
    }

    public void loginCheckError() {
        // Auto-login is turned off in the "htoh_nuser" preferences and application state is
        // cleared before close() finishes the registered screens. Login is then started from this
        // activity, which finish does not destroy at once.
        final SharedPreferences preferences = getSharedPreferences("htoh_nuser", Context.MODE_PRIVATE);
        SharedData.setAutoLogin(preferences, false);
        HousekeepingApplication.clear();
        close();
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result goes to PermissionsManager before super, so the action given to permission()
        // receives it.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public interface OnBackListener {
        public void onBack();
    }

    /**
     * Message code used both for first alias attempts and for timed-out retries.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            // Per the log texts, 0 is success and 6002 a timeout. A timeout schedules the same
            // alias again after 1000 * 60 = 60000 ms, and repeated timeouts keep rescheduling; any
            // other code is only logged.
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.e("login", logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.e("login", logs);

                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(MSG_SET_ALIAS, alias),
                            1000 * 60);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e("login", logs);

            }
            Log.e("gotResult: ", "logs" + logs);
        }

    };


    /**
     * Constructed with the activity, so it binds to that thread's looper; every alias attempt and
     * retry runs there.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.e("login", "Set alias in handler.");
                    // Push is resumed before every alias attempt, including retries.
                    JPushInterface.resumePush(BaseActivity.this);
                    JPushInterface.setAlias(BaseActivity.this, (String) msg.obj, mAliasCallback);
                    break;

                default:
                    Log.e("login"
                            , "Unhandled msg - " + msg.what);
            }
        }
    };

    public void setAlias(String account) {
        // The message is sent only when the stored agreement flag is true; otherwise no alias is
        // set.
        if (HousekeepingApplication.basePreferences.readIsAgreement()) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, account));
        }
    }
}
