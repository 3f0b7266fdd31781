/*
 * Uploads one file: begin stores the path, start compresses it into the temp cache folder, and the
 * compressor's success posts the copy as the multipart field "attach". The server's result goes to
 * the listener's onSuccess. Failures of the cache folder, a null path, compression or the request
 * all reach onError through error.
 */
package com.talbeza.htoh.nurse.upload;

import android.content.Context;

import com.obrevan.housekeeping.photo.AttachBean;
import com.lanrefen.healson.bitmap.Compressor;
import com.lanrefen.healson.data.GlobalValue;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.CacheFileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadSingle {

    private String path;
    private File file;
    private Loader<AttachBean> uploadAttach;
    private Compressor compressor;

    private UploadListener listener;

    public UploadSingle(final UploadListener listener, Context context) {
        this.listener = listener;
        file = CacheFileUtils.getFileDir(context
                .getApplicationContext(), "temp");
        // The application context is used for both the cache folder and the compressor, whatever
        // context the caller passes.
        compressor = new Compressor(context.getApplicationContext()) {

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
                error("压缩图片文件失败");
            }
        };
    }

    /**
     * Each call replaces the stored path; the loader is built on the first call and reused
     * afterwards.
     */
    public void begin(String path) {
        this.path = path;
        initLoader();
        start();
    }

    private void start() {
        if (!checkFileExists())
            return;
        // A null path is reported as an error instead of being compressed.
        if (path != null) {
            // The copy keeps the source's name, taken from the last "/" onward, inside the temp
            // folder.
            compressor.compress(new File(path), new File(file, path
                    .substring(path.lastIndexOf("/"))), 200 * 1024);
        } else {
            error("附件不能为空");
        }
    }

    private boolean checkFileExists() {
        if (!file.exists()) {
            error("缓存文件获取失败");
            return false;
        }
        return true;
    }

    public interface UploadListener {
        void onSuccess(AttachBean entry);

        void onError(String error);
    }

    private void initLoader() {
        if (uploadAttach == null) {
            uploadAttach = new Loader<AttachBean>() {
                @Override
                public void onSuccess(AttachBean entry) {
                    super.onSuccess(entry);
                    // The listener is optional, so results are dropped when it is null.
                    if (listener != null)
                        listener.onSuccess(entry);
                }

                @Override
                public void onError(String error) {
                    super.onError(error);
                    error(error);
                }
            };
        }
    }

    /**
     * Every failure path ends here; with no listener the message is discarded.
     */
    private void error(String error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

}
