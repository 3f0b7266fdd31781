/*
 * Uploads one file: begin compresses it into the app's temp cache directory, and the compressor's
 * success posts the result. The server's AttachBean, or an error message, goes to the listener,
 * and there is no retry or cursor. The loader is built on the first begin and reused, so one
 * instance can upload several files in turn.
 */
package com.obrevan.housekeeping.photo;

import android.content.Context;

import com.lanrefen.healson.bitmap.Compressor;
import com.lanrefen.healson.data.GlobalValue;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.CacheFileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadSingle 
{
	private Loader<AttachBean> uploadAttach;
	private UploadListener listener;
	private Compressor compressor;
	private File file;
	private String path;
	
	public UploadSingle(UploadListener listener,Context context)
	{
		this.listener = listener;
		// The application context is used for the cache directory and the compressor, not the
		// caller's context.
		file = CacheFileUtils.getFileDir(context.getApplicationContext(), "temp");
		compressor = new Compressor(context.getApplicationContext())
		{
			@Override
			public void onSuccess(String file)
			{
				super.onSuccess(file);
				String url = null;
				Map<String, String> params = new HashMap<String, String>();
				Map<String, File> files = new HashMap<String, File>();
				url = HttpOperation.BASE_URL_INIT+ GlobalValue.URL_UPLOAD_ATTACH;
				files.put("attach", new File(file));
				uploadAttach.loadAssessByPostAsyncForFiles(url, params, files);
			}
			
			public void onFailed(String errorMsg)
			{
				super.onFailed(errorMsg);
				// Unlike the list uploaders, a compress failure ends here with an error report.
				error("压缩图片文件失败");
			}
		};
	}
	
	public void begin(String path)
	{
		this.path = path;
		initLoader();
		start();
	}
	
	private void start()
	{
		if(!checkFileExists())
		{
			return;
		}
		// A null path reports an error instead of compressing anything.
		if(path != null)
		{
			// The compressed copy keeps the source's file name inside the temp directory.
			compressor.compress(new File(path),new File(file, 
					path.substring(path.lastIndexOf("/"))), 200 * 1024);
		}else
		{
			error("附件不能为空");
		}
	}
	
	private boolean checkFileExists()
	{
		if(!file.exists())
		{
			// A missing temp directory is reported to the listener instead of silently ending the
			// upload.
			error("缓存文件获取失败");
			return false;
		}
		return true;
	}
	
	private void initLoader()
	{
		if(uploadAttach == null)
    	{
    		uploadAttach = new Loader<AttachBean>()
    		{
    			@Override
    			public void onSuccess(AttachBean attachBean)
    			{
    				super.onSuccess(attachBean);
    				// A null listener is allowed; results are then dropped, here and in error.
    				if(listener != null)
    				{
    					listener.onSuccess(attachBean);
    				}
    			}
    			
    			public void onError(String info)
    			{
    				super.onError(info);
    				error(info);
    			}
    		};
    	}
	}

	private void error(String info)
	{
		if(listener != null)
		{
			listener.onError(info);
		}
	}
	
	public interface UploadListener
	{
		void onSuccess(AttachBean attach);
		void onError(String error);
	}
}
