/*
 * Installs one shared instance as the process-wide uncaught-exception handler and remembers the
 * handler that was installed before it. On a crash it first writes the thread name, device model
 * and stack trace to a file in the log folder, then passes the throwable on to the earlier
 * handler. init must run before a crash, because it both installs the handler and supplies the
 * context used to find the log folder.
 */
package com.talbeza.mobilepos.utils;

import android.content.Context;
import android.os.Build;

import com.lanrefen.healson.util.CacheFileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception to a file in the app's log folder, then lets the previous handler
 * end the app as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created lazily under the class lock by getInstance.
     */
    private static CrashHandler instance;

    private Context context;
    /**
     * Handler installed before init ran; it may be null, and then nothing is forwarded after the
     * file is written.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // Only the application context is kept, so this static singleton does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
        // a second init must not make this handler its own successor
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The file is written before forwarding, because the default Android handler ends the
        // process.
        saveCrashInfo(thread, ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) {
        File dir = CacheFileUtils.getFileDir(context, CacheFileUtils.TYPE_LOG);
        // With no log folder the crash is still forwarded below.
        if (dir == null) {
            return;
        }
        // Locale.US keeps the digits ASCII. Two crashes in the same second get the same file name,
        // and FileWriter overwrites the first file.
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
            writer.println("time: " + time);
            writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
