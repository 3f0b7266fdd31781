/*
 * Contract a screen implements for the app helper. It covers starting a screen by class with an
 * optional Intent, a delayed callback through OnDelayedEnd, permission requests answered through a
 * PermissionsResultAction, access to the running AppApplication and to a registered AppCallBack,
 * adding and removing AppReceivers, and setting an AppCycle listener.
 */
package com.lanlavio.helper.app;

import android.content.Intent;

import com.lanlavio.helper.permission.PermissionsResultAction;
import com.lanlavio.helper.receiver.AppReceiver;

/**
 * What a screen offers to the app helper.
 */
public interface AppInterface {

    void startVerifyActivity(Class<?> cls);

    void startVerifyActivity(Class<?> cls, Intent intent);

    void delayed(long delayMillis, OnDelayedEnd onDelayedEnd);

    void permission(String[] permissions, PermissionsResultAction permissionsResultAction);

    AppApplication getAppApplication() throws Exception;

    void setAppCallBack(AppCallBack appCallBack);

    AppCallBack getAppCallBack(Class<?> cls) throws Exception;

    void removeReceiver(Class<? extends AppReceiver> cls);

    void addReceiver(AppReceiver appReceiver);

    void setAppCycle(AppCycle appCycle);

    interface OnDelayedEnd {
        void onEnd();
    }
}
