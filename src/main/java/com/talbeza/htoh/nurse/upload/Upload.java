/*
 * Uploads a list of attachments one at a time, chaining each step from a callback. For each
 * attachment, begin or a loader callback calls start, getAttach picks the next local entry whose
 * file exists, the compressor writes a copy into the temp cache folder, and its success posts that
 * copy. The pos cursor and the attachment list are shared by all these callbacks. Once no entry is
 * left, or stop was called, finishUpdate reports the totals.
 */
package com.talbeza.htoh.nurse.upload;

import android.util.Log;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.photo.Attach;
import com.obrevan.housekeeping.photo.AttachBean;
import com.lanrefen.healson.bitmap.Compressor;
import com.lanrefen.healson.data.GlobalValue;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.CacheFileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Upload {

    /**
     * Index of the next entry getAttach inspects; after it returns an entry, pos already points
     * past it, so that entry is at pos - 1.
     */
    private int pos = 0;
    /**
     * Volatile so that a stop() call from another thread is seen by the getAttach loop.
     */
    private volatile boolean isStop;
    private List<Attach> attachs;
    private File file;
    private Loader<AttachBean> uploadAttach;
    private Compressor compressor;

    private UploadListener listener;

    public Upload(final UploadListener listener) {
        this.listener = listener;
        this.isStop = true;
        file = CacheFileUtils.getFileDir(HousekeepingApplication
                .getContext(), "temp");
        // On failure the entry keeps its local id and the next entry is tried.
        compressor = new Compressor(HousekeepingApplication.getContext()) {

            @Override
            public void onSuccess(String file) {
                super.onSuccess(file);
                String url = HttpOperation.BASE_URL_INIT + GlobalValue.URL_UPLOAD_ATTACH;
                Map<String, File> fileMap = new HashMap<String, File>();
                fileMap.put("attach", new File(file));
                uploadAttach.loadAssessByPostAsyncForFiles(url, new HashMap<String, String>(), fileMap);
            }

            @Override
            public void onFailed(String file) {
                super.onFailed(file);
                start();
            }
        };
    }

    /**
     * Restarts from index 0; the loader is created once and reused across runs.
     */
    public void begin(List<Attach> attachs) {
        this.isStop = false;
        pos = 0;
        this.attachs = attachs;
        initLoader();
        start();
    }

    private void start() {
        // A missing temp folder ends the run without calling finished.
        if (!checkFileExists())
            return;
        Attach attach = getAttach();
        if (attach != null) {
            // The copy keeps the source's file name, since the substring from the last "/" of
            // "x/a.jpg" is "/a.jpg"; 200 * 1024 is the size handed to the compressor.
            compressor.compress(new File(attach.getPath()), new File(file, attach.getPath()
                    .substring(attach.getPath().lastIndexOf("/"))), 200 * 1024);
        } else {
            finishUpdate();
        }
    }

    private boolean checkFileExists() {
        if (!file.exists()) {
            isStop = true;
            return false;
        }
        return true;
    }

    /**
     * Entries with a positive id came back from the server, TYPE_LOCAL entries are still waiting
     * (failed uploads included), and any other id, such as TYPE_DELETE, counts as an error.
     */
    public void finishUpdate() {
        int updatedCount = 0;
        int waitCount = 0;
        int errorCount = 0;
        for (Attach attach : attachs) {
            if (attach.getId() > 0) {
                updatedCount++;
            } else if (attach.getId() == Attach.TYPE_LOCAL) {
                waitCount++;
            } else {
                errorCount++;
            }
        }
        listener.finished(updatedCount, waitCount, errorCount);
    }

    private void initLoader() {
        if (uploadAttach == null) {
            uploadAttach = new Loader<AttachBean>() {
                @Override
                public void onSuccess(AttachBean entry) {
                    super.onSuccess(entry);
                    // With three entries, the first success reports "1/3" and updates index 0.
                    listener.updateProgress((pos) + "/" + attachs.size());
                    attachs.get(pos - 1).setId(entry.getId());
                    attachs.get(pos - 1).setPath(entry.getPath());
                    start();
                }

                @Override
                public void onError(String error) {
                    super.onError(error);
                    start();
                }
            };
        }
    }

    public Attach getAttach() {
        Log.e("Test", "pos::" + pos + ", size::" + attachs.size());
        // Entries that are not local are passed over; local entries whose file is gone are marked
        // TYPE_DELETE.
        while (pos < attachs.size() && !isStop) {
            Attach attach = attachs.get(pos);
            pos++;
            File file = new File(attach.getPath());
            if (attach.getId() == Attach.TYPE_LOCAL && file.exists()) {
                return attach;
            }else if(attach.getId()==Attach.TYPE_LOCAL){
                attach.setId(Attach.TYPE_DELETE);
                continue;
            }
        }
        return null;
    }

    public void stop() {
        isStop = true;
    }

    public boolean isStop() {
        return isStop;
    }

    public interface UploadListener {
        void updateProgress(String num);

        void refreshAll();

        void finished(int num, int waitCount, int errorCount);
    }


}
