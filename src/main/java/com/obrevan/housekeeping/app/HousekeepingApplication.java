/*
 * Runs process-wide setup at app start and keeps shared state in static fields for the rest of the
 * code. onCreate sets the static application and preferences references, configures the image
 * loader, reads the base URL, powers and opens the POS serial line when the is_pos resource is
 * "2", and registers lifecycle callbacks that count started activities to track foreground and
 * background. Push, sharing, crash logging and WeChat registration start only when the stored
 * agreement flag is true. Login and staff data and two string-keyed maps stay in statics until
 * clear() or process exit, while the database helper and printer serial port are opened lazily and
 * cached.
 */
package com.obrevan.housekeeping.app;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.zyapi.CommonApi;

import android_serialport_api.SerialPort;

import androidx.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.obrevan.housekeeping.login.bean.JzProviderStaffDto;
import com.obrevan.housekeeping.login.bean.LoginDto;
import com.lanrefen.healson.base.BaseActivity;
import com.talbeza.housekeeping.R;
import com.talbeza.mobilepos.db.DBHelper;
import com.talbeza.mobilepos.utils.CrashHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.lanlavio.helper.app.AppApplication;
import com.lanlavio.helper.app.AppInit;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import hdx.HdxUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.util.HashMap;

import timber.log.Timber;

@AppInit(name = "tchousekeeping", crash = true, log = false, scale = 1.2f)
public class HousekeepingApplication extends AppApplication {

    /**
     * Set only by registerToWx, so it stays null when the agreement flag was false at startup.
     */
    private IWXAPI api;

    /**
     * Both statics are null until onCreate has run.
     */
    public static HousekeepingApplication application;
    public static BasePreferences basePreferences;
    private static Context context;
    private static LoginDto loginDto;
    /**
     * Keyed lookups that last until removeOldie, clear() or process exit.
     */
    private static final HashMap<String, Integer> oldieIdMap = new HashMap<>();
    private static final HashMap<String, String> refreshMap = new HashMap<>();
    private static String baseUrl;

    /**
     * Updated on every resume of a BaseActivity; other activity types leave it unchanged.
     */
    public static BaseActivity curActivity;

    /**
     * Reset to 0 each time the app returns to the foreground.
     */
    public static int appnumber = 0;
    /**
     * Count of activities started and not yet stopped.
     */
    private int appCount;
    /**
     * Starts true, so the first activity start counts as coming to the foreground.
     */
    public static boolean isRunInBackground = true;

    private static JzProviderStaffDto providerStaffDto;

    private String isInitPos;

    private SerialPort mSerialPort = null;

    @Override
    public void onCreate() {
        // Installed before super.onCreate so that classes in secondary dex files can load during
        // the rest of startup.
        MultiDex.install(this);
        super.onCreate();
        INSTANCE = this;
        application = this;
        basePreferences = new BasePreferences(this);
        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache with MD5 file names, and weak memory
        // caching that keeps one size per image; LIFO loads the most recently requested images
        // first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPriority(3).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .memoryCache(new WeakMemoryCache()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
        context = getApplicationContext();
        // Read once here and returned by getBaseUrl.
        baseUrl = getResources().getString(R.string.base_url);
        isInitPos = getResources().getString(R.string.is_pos);
        // The POS GPIO and serial setup runs only when the is_pos resource is exactly "2".
        if(!isInitPos.isEmpty() && isInitPos.equals("2")){
            initQSPos();
        }

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity arg0) {
                // Example: A starts (1), B starts (2), A stops (1) with no change, B stops (0),
                // and the app is marked as in the background.
                appCount--;

                if (appCount == 0) {
                    HousekeepingApplication.isRunInBackground = true;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                appCount++;

                // Runs only on the first start after the app has gone to the background, including
                // the first start after launch.
                if (isRunInBackground) {
                    isRunInBackground = false;
                    //重置后台打开的通知显示
                    appnumber=0;
                    //判断程序是否同意免责协议
                    if (basePreferences.readIsAgreement()){
                        // The badge is touched only after agreement, because push is initialized
                        // only under the same flag.
                        JPushInterface.setBadgeNumber(activity, appnumber);
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity arg0, Bundle arg1) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                try {
                    if (activity instanceof BaseActivity) {
                        curActivity = (BaseActivity) activity;
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onActivityPaused(Activity arg0) {
            }

            @Override
            public void onActivityDestroyed(Activity arg0) {
            }

            @Override
            public void onActivityCreated(Activity arg0, Bundle arg1) {
            }
        });
        //判断程序是否同意免责协议
        if (basePreferences.readIsAgreement()){
            // None of the SDK setup in this block runs in this method while the flag is false.
            UMShareAPI.get(this);
            // 调试日志
            try{
                // Planting errors are swallowed so that startup continues.
                Timber.plant(new Timber.DebugTree());
            } catch(Exception e){
            }

            // 崩溃日志记录
            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(getApplicationContext());
            //极光推送
            JPushInterface.init(this);
            JPushInterface.setDebugMode(false);
            //微信
            registerToWx(getResources().getString(R.string.wx_share_key));
            // Uses the same key that registerToWx has just registered with the WeChat API.
            PlatformConfig.setWeixin(getResources().getString(R.string.wx_share_key), getResources().getString(R.string.wx_share_secret));
            //新浪微博(第三个参数为回调地址)
            PlatformConfig.setSinaWeibo(getResources().getString(R.string.wb_share_key), getResources().getString(R.string.wb_share_secret), "http://sns.whalecloud.com/sina2/callback");
            PlatformConfig.setQQZone(getResources().getString(R.string.qq_share_key), getResources().getString(R.string.qq_share_secret));
        }
    }


    DBHelper dbHelper;

    /**
     * Created once from the static application reference and cached in dbHelper.
     */
    public DBHelper getDBAdapter() {
        if (dbHelper != null) {
            return dbHelper;
        }
        return dbHelper = new DBHelper(application);
    }

    /**
     * Opens the printer port at 115200 baud with flags 0 on first use and returns the cached
     * instance after that; if opening throws, the field stays null and the next call tries again.
     */
    public  SerialPort getSerialPort() throws SecurityException, IOException, InvalidParameterException {
        if (mSerialPort == null) {
            String port = HdxUtil.GetPrinterPort();
            int baudrate = 115200;
            mSerialPort = new SerialPort(new File(port), baudrate, 0);
        }
        return mSerialPort;
    }

    public void closeSerialPort() {
        if (mSerialPort != null) {
            mSerialPort.close();
            // Clearing the field makes the next getSerialPort call open the port again.
            mSerialPort = null;
        }
    }


    public static HousekeepingApplication getApplication() {
        return application;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Replaces the application context set in onCreate for every caller of getContext.
     */
    public static void setContext(Context context) {
        HousekeepingApplication.context = context;
    }

    public static LoginDto getLoginDto() {
        return loginDto;
    }

    public static void setLoginDto(LoginDto loginDto) {
        HousekeepingApplication.loginDto = loginDto;
    }

    public static void putOldie(String key, Integer value) {
        oldieIdMap.put(key, value);
    }

    public static Integer getOldie(String key) {
        return oldieIdMap.get(key);
    }

    public static void removeOldie(String key) {
        oldieIdMap.remove(key);
    }

    public static void putRefresh(String key, String value) {
        refreshMap.put(key, value);
    }

    public static String getRefresh(String key) {
        return refreshMap.get(key);
    }

    public static void removeRefresh(String key) {
        refreshMap.remove(key);
    }

    /**
     * Resets the login data and both maps; providerStaffDto, curActivity and the preferences are
     * left as they are.
     */
    public static void clear() {
        loginDto = null;
        oldieIdMap.clear();
        refreshMap.clear();
    }


    public static JzProviderStaffDto getProviderStaffDto() {
        return providerStaffDto;
    }

    public static void setProviderStaffDto(JzProviderStaffDto providerStaffDto) {
        HousekeepingApplication.providerStaffDto = providerStaffDto;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }


    static CommonApi mCommonApi;
    /**
     * Stays -1 until initGPIO stores the descriptor returned by openCom.
     */
    private static int mComFd = -1;
    private static int pin_L =84;//低端三保
    private static int pin_H =68;//低端三保
    public static int pin = pin_H;

    /**
     * openGPIO must run first, because it creates mCommonApi, which initGPIO uses.
     */
    public  void initQSPos(){
        openGPIO();
        initGPIO();
    }

    // 初始化串口
    public static void initGPIO() {
        // Opens the port at 115200 baud, 8 data bits, no parity and 1 stop bit; mCommonApi is null
        // before openGPIO, so calling this first throws NullPointerException.
        mComFd = mCommonApi.openCom("", 115200, 8, 'N', 1);//打开串口，mComFd为串口文件描述符
    }

    // 打开3保模块
    public static void openGPIO(){
        mCommonApi = new CommonApi();
        // Chooses the control pin from the device model; pin keeps this choice for the delayed
        // power-on below.
        if (Build.MODEL.equalsIgnoreCase("")){
            pin=pin_H;
        } else {
            pin=pin_L;
        }
        mCommonApi.setGpioDir(pin, 0);//设置3保控制IO方向
        mCommonApi.getGpioIn(pin);//查询3保状态是否上电，1为上电状态，0为未上电状态
        // The Handler binds to the calling thread's looper, here the main thread from onCreate;
        // the pin becomes an output and is driven high 1000 ms later, while initGPIO opens the
        // port right away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCommonApi.setGpioDir(pin, 1);//设置3保控制IO为输出模式
                mCommonApi.setGpioOut(pin, 1);//设置3保控制IO拉高电平以打开电源
            }
        }, 1000);
    }
    // 发送打印数据

    public static void send(byte[] data) {
        if (data == null) {
            return;
        }
        // Writes only when mComFd is positive, meaning after initGPIO; otherwise the data is
        // dropped without error.
        if (mComFd > 0)
            mCommonApi.writeCom(mComFd, data, data.length);
    }

    // 打印指定文本

    public static void printText(int gravity, int fontHeight, String text) {
        // fontHeight 0, 1 and 2 each send their own command, and any other value sends nothing.
        switch (fontHeight) {
            case 0:
                send(new byte[]{});
                break;
            case 1:
                send(new byte[]{});
                break;
            case 2:
                send(new byte[]{});
                break;
            default:
                break;
        }
        // Only gravity 1 and 2 send an alignment command.
        switch (gravity) {
            case 0:
                break;
            case 1:
                send(new byte[]{});
                break;
            case 2:
                send(new byte[]{});
                break;
            default:
                break;
        }
        try {
            // The text is followed by a newline and then a trailing command; if encoding throws,
            // the stack trace is printed and neither is sent.
            send((text + "\n").getBytes(""));
            send(new byte[]{});
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    private void registerToWx(String appId) {
        // Creates the WeChat API handle and registers the app id with it.
        api = WXAPIFactory.createWXAPI(this, appId, true);
        api.registerApp(appId);
    }
}
