package com.lanlavio.helper.app;

/**
 * Callback a screen can hand to the app helper.
 */
public interface AppCallBack {
}
