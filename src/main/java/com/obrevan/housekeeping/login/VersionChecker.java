/*
 * Checks the server for a newer app build and prompts the user to upgrade. checkVersion reads the
 * installed versionCode and fetches update info. The loader callbacks post one of the int codes to
 * mHandler instead of touching the UI, and mHandler hides the loading view and then shows the
 * upgrade dialog, shows a toast, or reports to the optional OnCheckVersionListener. The upgrade
 * button opens the store page, and cancelling or having no update calls onChecked. DownloadApkTask
 * downloads to external storage and posts a success or failure code, and success leads to
 * installApk. versionBean, filled by a successful fetch, is read by the dialog, the install step
 * and the download task.
 */
package com.obrevan.housekeeping.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.obrevan.housekeeping.login.permission.Utils;
import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.DownloadManager;
import com.lanrefen.healson.util.SDCardUtils;

import java.io.File;

/**
 * 检查版本信息
 */

public class VersionChecker {

    /**
     * 获取手机安装当前应用程序的版本号出错
     */
    public static final int ERROR_GET_VERSION = 0;
    /**
     * 获取服务器上的最新版本信息失败
     */
    public static final int ERROR_GET_UPDATEINFO = 1;
    /**
     * 显示更新版本提示框
     */
    public static final int SHOW_UPDATE_DIALOG = 2;
    /**
     * 不需要更新版本
     */
    public static final int NOT_SHOW_UPDATE_DIALOG = 3;
    /**
     * 下载apk失败
     */
    public static final int ERROR_DOWNLOAD_APK = 4;
    /**
     * 下载apk成功
     */
    public static final int SUCCESS_DOWNLOAD_APK = 5;

    /**
     * SdCard不存在
     */
    public static final int SDCARD_NOT_EXIST = 6;

    /**
     * Latest-version data from the last successful fetch. It is null until then and is read by
     * showUpdateDialog, installApk and DownloadApkTask.
     */
    private VersionBean versionBean;

    private BaseActivity activity;
    /**
     * When false, a no-update result is reported only to the listener, with no toast.
     */
    private boolean isShowToast;

    private Loader<VersionBean> versionLoader;

    private PackageManager pm;
    /**
     * The installed versionCode, or 0 if the package lookup failed, in which case any positive
     * server version brings up the dialog.
     */
    private int version;

    private OnCheckVersionListener listener;

    public VersionChecker(BaseActivity activity, boolean isShowToast, OnCheckVersionListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.isShowToast = isShowToast;
    }

    /**
     * Without a listener every listener callback below is skipped, so only the dialog and toasts
     * report results.
     */
    public VersionChecker(BaseActivity activity, boolean isShowToast) {
        this.activity = activity;
        this.isShowToast = isShowToast;
    }

    public void checkVersion() {
        // Must be set before getVersion, which reads it.
        pm = activity.getPackageManager();
        version = getVersion();// 获取当前版本号
        // 初始化loader
        versionLoader = new Loader<VersionBean>() {

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                // Errors are routed through mHandler, which also dismisses the loading view shown
                // in checkVersion.
                Message msg = new Message();
                msg.what = ERROR_GET_UPDATEINFO;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(VersionBean result) {
                super.onSuccess(result);

                // A null result counts as up to date rather than as an error.
                if (result == null) {
                    mHandler.sendEmptyMessage(NOT_SHOW_UPDATE_DIALOG);
                    return;
                }
                versionBean = result;

                Message message = new Message();
                try {
                    // Compared as integers against the versionCode: server 12 against installed 11
                    // shows the dialog, while 11 or a non-numeric value such as 1.2 counts as no
                    // update.
                    if (Integer.parseInt(result.getSysVersion()) > version) {
                        message.what = SHOW_UPDATE_DIALOG;
                    } else {
                        message.what = NOT_SHOW_UPDATE_DIALOG;
                    }
                } catch (Exception e) {
                    message.what = NOT_SHOW_UPDATE_DIALOG;
                }
                mHandler.sendMessage(message);
            }
        };
        activity.showLoading("正在检查更新");
        LoadConfig config = LoadConfig.getInstance().setSaveCache(false);
        // The query is fixed in the URL with no separate params, and the response is not saved to
        // cache.
        versionLoader.loadAssessByAsync(HttpOperation.BASE_URL_RES + "/getappupdate?ostype=2", null, config);
    }

    /**
     * 获取当前应用程序的版本号
     */
    private int getVersion() {
        try {
            // Flag 0 asks for basic package info only.
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = ERROR_GET_VERSION;
            // Besides posting the error, it returns 0, so checkVersion still goes on to the
            // network check.
            mHandler.sendMessage(msg);
            return 0;
        }
    }

    /**
     * 安装apk文件
     */
    private void installApk() {
        Intent intent = new Intent();
        // 执行动作
        intent.setAction(Intent.ACTION_VIEW);
        // 在新任务中启动
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The apk is looked up at the external storage root, under the name that DownloadManager
        // derives from the version url.
        String fileName = DownloadManager.getFileName(versionBean.getUrl());    // 保存apk的文件名
        File apkfile = new File(Environment.getExternalStorageDirectory(), fileName);
        // A file Uri with the package-archive MIME type lets the system installer handle the
        // intent.
        intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    /**
     * 显示更新对话框
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("请升级:" + versionBean.getVersion());
        builder.setMessage(versionBean.getVerDesc());
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //下载APK
                Utils.openStorePage(activity);

                // The upgrade path leaves the listener uncalled, and only cancel reports
                // onChecked.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onChecked();
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each code first hides the loading view started in checkVersion.
            activity.dismissLoading();
            switch (msg.what) {
                case ERROR_GET_VERSION:
                    if (listener != null) {
                        listener.onError("获取应用程序的版本号失败");
                    }
                    break;
                case ERROR_GET_UPDATEINFO:
                    if (listener != null) {
                        listener.onError("获取服务器上的最新版本信息失败");
                    }
                    break;
                case SHOW_UPDATE_DIALOG:
                    showUpdateDialog();
                    break;
                case NOT_SHOW_UPDATE_DIALOG:
                    if (isShowToast) {
                        activity.showToast("已经是最新版本");
                    }
                    if (listener != null) {
                        listener.onChecked();
                    }
                    break;
                // A failed download gets the same toast and onChecked call as the no-update case.
                case ERROR_DOWNLOAD_APK:
                    activity.showToast("已经是最新版本");
                    if (listener != null) {
                        listener.onChecked();
                    }
                    break;
                case SUCCESS_DOWNLOAD_APK:
                    // Reached only after DownloadApkTask posts success, by which time versionBean
                    // has been set.
                    installApk();
                    break;
                case SDCARD_NOT_EXIST:
                    if (listener != null) {
                        listener.onError("获取SD卡信息失败");
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 下载最新版本线程
     */
    private final class DownloadApkTask implements Runnable {

        /**
         * Progress dialog passed to DownloadManager.download and dismissed on each return path of
         * run.
         */
        private ProgressDialog mPd;

        public DownloadApkTask(ProgressDialog pd) {
            mPd = pd;
        }

        @Override
        public void run() {
            // Missing external storage stops the task before any download and is reported as
            // SDCARD_NOT_EXIST.
            if (SDCardUtils.getExternalSdCardPath() == null) {
                Message msg = new Message();
                msg.what = SDCARD_NOT_EXIST;
                mHandler.sendMessage(msg);
                mPd.dismiss();
                return;
            }
            try {
                // 把新版本的apk下载到sdcard
                boolean b = DownloadManager.download(versionBean.getUrl(), mPd);

                // A false return and any thrown exception both post ERROR_DOWNLOAD_APK.
                if (b) {
                    // 下载apk成功
                    Message msg = new Message();
                    msg.what = SUCCESS_DOWNLOAD_APK;
                    mHandler.sendMessage(msg);
                } else {
                    // 下载失败
                    Message msg = new Message();
                    msg.what = ERROR_DOWNLOAD_APK;
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // 下载apk失败
                Message msg = new Message();
                msg.what = ERROR_DOWNLOAD_APK;
                mHandler.sendMessage(msg);
            }
            mPd.dismiss();
        }
    }

    /**
     * 检查最新版本回调接口
     */
    public interface OnCheckVersionListener {
        /**
         * Receives a readable failure message from mHandler.
         */
        void onError(String errorMessage);

        /**
         * Called when a check ends without an upgrade being started: no newer version, cancel, or
         * a failed download.
         */
        void onChecked();
    }
}
