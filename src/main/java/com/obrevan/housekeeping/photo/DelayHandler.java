/*
 * Delivers a delayed list refresh to a PhotoCheckFrg without keeping it alive. The fragment is
 * held weakly, and messages that arrive after it has been collected are dropped.
 */
package com.obrevan.housekeeping.photo;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class DelayHandler extends Handler {
    private WeakReference<PhotoCheckFrg> reference;
    private int id;

    public static final int MSG_REFRESH_LIST = 10;

    public DelayHandler(PhotoCheckFrg frg, int id) {
        reference = new WeakReference<>(frg);
        this.id = id;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        final PhotoCheckFrg fragment = reference.get();
        if (fragment == null) {
            return;
        }

        // Only messages for this fragment's offset act: with id 2000, only what 2010 triggers a
        // refresh.
        if (msg.what == (id + MSG_REFRESH_LIST)) {
            fragment.refreshList();
        }

    }
}
