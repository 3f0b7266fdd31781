/*
 * Uploads a list of attaches one at a time. Each local entry whose file still exists is compressed
 * into a temp cache directory and posted, and the server's id and path are written into the
 * caller's own list objects. Callbacks drive the chain: start picks the next entry through
 * getAttach, the compressor's success posts it, and the loader's success or error calls start
 * again, so pos is the cursor all of them share. When no entry is left, or stop was called,
 * finishUpdate counts the outcomes and passes them to the listener.
 */
package com.obrevan.housekeeping.photo;

import android.util.Log;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.serviceorder.bean.JzServiceWorkInfoListBean;
import com.lanrefen.healson.bitmap.Compressor;
import com.lanrefen.healson.data.GlobalValue;
import com.lanrefen.healson.data.TimeUtil;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.CacheFileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Upload 
{
	private int pos = 0;
	private Loader<AttachBean> uploadAttach;
	private UploadListener listener;
	/**
	 * Starts true; begin and beginSY clear it, and stop sets it. It is read from the callback
	 * chain.
	 */
	private volatile boolean isStop;
	private List<Attach> attachs;
	private Compressor compressor;
	/**
	 * The temp cache directory. If it does not exist, start sets isStop and returns without
	 * calling the listener.
	 */
	private File file; 
	/**
	 * Watermark text, sent only in the package-specific branch below; begin resets it to null.
	 */
	private String content;
	
	public Upload(UploadListener listener)
	{
		this.listener = listener;
		isStop = true;
		file = CacheFileUtils.getFileDir(HousekeepingApplication.getContext(), "temp");
		compressor = new Compressor(HousekeepingApplication.getContext())
		{
			@Override
			public void onSuccess(String file)
			{
				super.onSuccess(file);
				String url = null;
				Map<String, String> params = new HashMap<String, String>();
				Map<String, File> files = new HashMap<String, File>();
				// The app's package name selects the upload URL. Only that branch adds the
				// watermark parameter.
				if("cn.mhjy.yzyl.housekeeping".equals(HousekeepingApplication.getContext().getPackageName()))
				{
					url = HttpOperation.BASE_URL_INIT+ GlobalValue.URL_UPLOAD_ATTACH_SY;
					files.put("attach", new File(file));
					params.put("watermark", content);
					uploadAttach.loadAssessByPostAsyncForFiles(url, params, files);
				}else
				{
					url = HttpOperation.BASE_URL_INIT+ GlobalValue.URL_UPLOAD_ATTACH;
					files.put("attach", new File(file));
					uploadAttach.loadAssessByPostAsyncForFiles(url, params, files);
				}
			}
			
			public void onFailed(String errorMsg)
			{
				super.onFailed(errorMsg);
				// A compress failure moves on to the next entry. The failed entry keeps TYPE_LOCAL
				// and is counted as failed.
				start();
			}
		};
	}
	
	public void begin(List<Attach> attachs)
	{
		isStop = false;
		pos = 0;
		content = null;
		this.attachs = attachs;
		initLoader();
		start();
	}
	
	public void beginSY(List<Attach> attachs, JzServiceWorkInfoListBean jzServiceWorkInfoBean)
	{
		isStop = false;
		pos = 0;
		this.attachs = attachs;
		// Watermark is "client item time", joined by single spaces.
		this.content = jzServiceWorkInfoBean.getClientName()
				+ " " + jzServiceWorkInfoBean.getItemName() + " "
				+ TimeUtil.getTime();
		initLoader();
		start();
	}
	
	private void start()
	{
		if(!checkFileExists())
		{
			return;
		}
		final Attach attach = getAttach();
		if(attach != null)
		{
			// The compressed copy goes into the temp directory under the source's own file name,
			// for example /sd/DCIM/a.jpg becomes temp/a.jpg.
			compressor.compress(new File(attach.getPath()),new File(file, attach.getPath().substring(attach.getPath().lastIndexOf("/"))), 200 * 1024);
		}else
		{
			finishUpdate();
		}
	}
	
	private boolean checkFileExists()
	{
		if(!file.exists())
		{
			isStop = true;
			return false;
		}
		return true;
	}
	
	public void finishUpdate()
	{
		int sucNum = 0;
		int failNum = 0;
		int noExists = 0;
		// A positive id counts as success, TYPE_LOCAL as failure, and any other id, such as
		// TYPE_DELETE, as missing.
		for(Attach attach : attachs)
		{
			if(attach.getId() > 0)
			{
				sucNum ++;
			}else if(attach.getId() == Attach.TYPE_LOCAL)
			{
				failNum ++;
			}else
			{
				noExists ++;
			}
		}
		listener.finished(sucNum, failNum, noExists);
	}
	
	private void initLoader()
	{
		if(uploadAttach == null)
    	{
    		// Created once and reused by later runs; it reads the current attachs and pos fields
    		// when it fires.
    		uploadAttach = new Loader<AttachBean>()
    		{
    			@Override
    			public void onSuccess(AttachBean attachBean)
    			{
    				super.onSuccess(attachBean);
    				// Uses pos - 1 because getAttach advanced pos past the entry it handed out.
    				attachs.get(pos - 1).setId(attachBean.getId());
    				attachs.get(pos - 1).setPath(attachBean.getPath());
    				start();
    			}
    			
    			public void onError(String info)
    			{
    				super.onError(info);
    				start();
    			}
    		};
    	}
	}
	
	public Attach getAttach()
	{
		Log.e("Test", "pos::" + pos + ", size::" + attachs.size());
		// Walks forward from pos and skips entries that are not local. A local entry whose file
		// has vanished is marked TYPE_DELETE and skipped. Returns null at the end of the list or
		// once stopped.
		while(pos < attachs.size() && !isStop)
		{
			Attach attach = attachs.get(pos);
			pos ++;
			File file = new File(attach.getPath());
			if(attach.getId() == Attach.TYPE_LOCAL && file.exists())
			{
				return attach;
			}else if(attach.getId() == Attach.TYPE_LOCAL)
			{
				attach.setId(Attach.TYPE_DELETE);
			}
		}
		return null;
	}
	
	public void stop()
	{
		isStop = true;
	}
	
	public boolean isStop()
	{
		return isStop;
	}

	public interface UploadListener
	{
		void updateProgress(String progressText);
		void refreshAll();
		void finished(int sucNum, int errorNum, int trashNum);
	}
}
