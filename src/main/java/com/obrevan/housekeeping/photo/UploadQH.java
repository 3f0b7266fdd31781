/*
 * Upload variant over a list of groups: each local entry whose file exists is compressed into the
 * temp cache and posted with no extra parameters, and the server's id and path are written back.
 * picNum indexes the group and pos the entry within it; both are advanced by getAttach and read by
 * the loader's success callback to find the entry just posted. The callbacks call start again
 * until no entry is left or stop is called; finishUpdate then counts outcomes over every group.
 */
package com.obrevan.housekeeping.photo;

import android.util.Log;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.lanrefen.healson.bitmap.Compressor;
import com.lanrefen.healson.data.GlobalValue;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.CacheFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UploadQH 
{
	private int pos = 0;
	private int picNum = 0;
	private Loader<AttachBean> uploadAttach;
	private UploadListener listener;
	/**
	 * Starts true; begin clears it and stop sets it. When the temp directory is missing, start
	 * sets it and ends the run without calling the listener.
	 */
	private volatile boolean isStop;
	private ArrayList<ArrayList<Attach>> attachs;
	private Compressor compressor;
	private File file;
	
	public UploadQH(UploadListener listener)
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
				String url = HttpOperation.BASE_URL_INIT+ GlobalValue.URL_UPLOAD_ATTACH;
				Map<String, File> files = new HashMap<String, File>();
				files.put("attach", new File(file));
				uploadAttach.loadAssessByPostAsyncForFiles(url, new HashMap<String, String>(), files);
			}
			
			public void onFailed(String errorMsg)
			{
				super.onFailed(errorMsg);
				// On a compress failure the chain moves on, leaving that entry local.
				start();
			}
		};
	}
	
	public void begin(ArrayList<ArrayList<Attach>> attachs)
	{
		isStop = false;
		pos = 0;
		picNum = 0;
		this.attachs = attachs;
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
			compressor.compress(new File(attach.getPath()),new File(file, attach.getPath().substring(attach.getPath().lastIndexOf('/'))), 200 * 1024);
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
		// Counts across all groups: a positive id is success, TYPE_LOCAL is failure, and anything
		// else is missing.
		for (ArrayList<Attach> item : attachs)
		{
			for(Attach attach : item)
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
		}
		listener.finished(sucNum, failNum, noExists);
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
    				// picNum and pos - 1 still point at the entry getAttach handed out, because
    				// nothing moves them until the next start.
    				attachs.get(picNum).get(pos - 1).setId(attachBean.getId());
    				attachs.get(picNum).get(pos - 1).setPath(attachBean.getPath());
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
		// Each call goes on after the attach handed out last, so one that failed to compress or
		// upload keeps id 0 and is not picked again in this run.
		for (int i=picNum; i<attachs.size();i++)
		{
			ArrayList<Attach> item = attachs.get(i);
			// Entering a later group records it and restarts pos at 0. For group picNum itself,
			// the scan resumes at the current pos. For example, with groups of sizes 2 and 1, once
			// group 0 is spent, i = 1 sets picNum = 1 and pos = 0.
			if (i != picNum)
			{
				picNum = i;
				pos = 0;
			}
			while(pos < item.size() && !isStop)
			{
				Attach attach = item.get(pos);
				pos ++;
				File file = new File(attach.getPath());
				if(attach.getId() == Attach.TYPE_LOCAL && file.exists())
				{
					return attach;
				}else if(attach.getId() == Attach.TYPE_LOCAL)
				{
					// A local entry whose file is gone is marked TYPE_DELETE so finishUpdate
					// counts it as missing.
					attach.setId(Attach.TYPE_DELETE);
				}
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
