package com.lanlavio.helper.receiver;

import android.content.BroadcastReceiver;

/**
 * Base of the receivers a screen adds or removes through AppInterface.
 */
public abstract class AppReceiver extends BroadcastReceiver {
}
