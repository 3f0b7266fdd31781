/*
 * Base screen for picking, previewing and uploading up to ten photos before a subclass submits
 * them. Picker and preview results come back through onActivityResult, which rebuilds the shared
 * paths list and schedules a delayed redraw through DelayHandler; the horizontal adapter draws an
 * add tile and then one tile per entry of that same list. Submitting hands paths to an Upload,
 * which writes server ids and paths back into the entries and then calls finished, where the
 * subclass's submitAllInfo decides whether the button comes back. createAttachmentJson and
 * createAttachmentIds build the payload and refuse while any entry is still local or missing.
 */
package com.obrevan.housekeeping.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.view.HorizontalListView;
import com.talbeza.housekeeping.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class UplaodPicActivity extends BaseActivity implements View.OnClickListener, Upload.UploadListener
{
	private static final int REQUEST_CHECK_PHOTO = 0x66;
	private static final int REQUEST_SHOW_PHOTO = 0x67;
	private static final int MAX_PIC = 10;
	private static final String FILE_HEAD = "file://";
	
	private Button submitBtn;
	private TextView picTotalText;
	/**
	 * Shared by reference with Upload and the adapter. An entry's id gives its state: TYPE_LOCAL
	 * means not yet uploaded, TYPE_DELETE means its file was gone when the upload looked for it,
	 * and a positive id was set from a server reply.
	 */
	private ArrayList<Attach> paths;
	private Upload upload;
	/**
	 * One per screen, so a refresh reaches the screen whose data changed; the handler holds the
	 * activity only weakly.
	 */
	private DelayHandler handler;
	private HorizontalListView horListView;
	private horAdapter adapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The id passed is 0, so handleMessage matches MSG_REFRESH_LIST itself.
		handler = new DelayHandler(this, 0);
		// Leaving by the back button stops a running upload, the same as onBackPressed does.
		registerBackBtn(new OnBackListener()
		{

			@Override
			public void onBack()
			{
				saveAttachInfo();
			}
		});
		paths = new ArrayList<Attach>();
		imageLoader = ImageLoader.getInstance();
		// A placeholder icon is shown while loading, for an empty uri and on failure; images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
	            .showImageForEmptyUri(R.drawable.ic_launcher)
	            .showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
	            .cacheOnDisk(true).considerExifParams(true)
	            .build();
		picTotalText = findViewById(R.id.tv_pic_total);
		submitBtn = findViewById(R.id.btn_submit);
		submitBtn.setOnClickListener(this);
		horListView = findViewById(R.id.hrv_h);
		adapter = new horAdapter(getApplicationContext());
		horListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.btn_submit:
			submit();
			break;
		}

	}
	
	private void showAllPics()
	{
		// The cap counts every attach, uploaded or not.
		if (paths.size() >= MAX_PIC)
		{
			showToast("最多选择10张照片");
			return;
		}
		Intent intent = new Intent(this, PhotosActivity.class);
		// Only entries not yet uploaded go back as checked_paths, so the picker can show them as
		// selected. Uploaded and missing entries are kept as they are.
		ArrayList<String> temp = new ArrayList<String>();
		for (Attach attach : paths)
		{
			if (attach.getId() == Attach.TYPE_LOCAL)
			{
				temp.add(attach.getPath());
			}
		}
		// The local entries are replaced when the picker returns, so they count toward the
		// picker's allowance. Example: 7 entries, 3 of them local, gives max 10 - 7 + 3 = 6.
		intent.putExtra("max", MAX_PIC - paths.size() + temp.size());
		intent.putStringArrayListExtra("checked_paths", temp);
		startActivityForResult(intent, REQUEST_CHECK_PHOTO);
	}
	
	public void showPhoto(int position)
	{
		Intent intent = new Intent(this, ShowPhotoActivity.class);
		intent.putParcelableArrayListExtra("photo_attachs", paths);
		intent.putExtra("position", position);
		startActivityForResult(intent, REQUEST_SHOW_PHOTO);
	}
	
	private void showPicTotal()
	{
		// The label reads "uploaded/total". For example, 2 entries with a positive id out of 5
		// shows "2/5".
		int totalNum = paths.size();
		int finished = 0;
		for(Attach attach : paths)
		{
			if(attach.getId() > 0)
			{
				finished ++;
			}
		}
		picTotalText.setText(finished + "/" + totalNum);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The picker returns the full checked set. All local entries are dropped and then rebuilt
		// from checked_urls at the end of the list, while uploaded and missing ones keep their
		// places.
		if(requestCode == REQUEST_CHECK_PHOTO && resultCode == Activity.RESULT_OK)
		{
			ArrayList<String> urls = data.getStringArrayListExtra("checked_urls");
			List<Attach> temp = new ArrayList<Attach>();
			for(Attach attach : paths)
			{
				if(attach.getId() == Attach.TYPE_LOCAL)
				{
					temp.add(attach);
				}
			}
			paths.removeAll(temp);
			for(String url : urls)
			{
				Attach attach = new Attach();
				attach.setId(Attach.TYPE_LOCAL);
				attach.setPath(url);
				paths.add(attach);
			}
			// The adapter redraw waits 500 ms on the handler, while the count label is updated at
			// once.
			handler.sendEmptyMessageDelayed(
					DelayHandler.MSG_REFRESH_LIST, 500);
			showPicTotal();
		}
		if (requestCode == REQUEST_SHOW_PHOTO
				&& resultCode == Activity.RESULT_OK)
		{
			// Deleted attaches are matched by path, so every entry of paths with an equal path is
			// removed, duplicates included.
			List<Attach> attachs = data.getParcelableArrayListExtra("del_attachs");
			List<Attach> temp = new ArrayList<Attach>();
			for (Attach attach : attachs)
			{
				for (Attach attach2 : paths)
				{
					if (attach.getPath().equals(attach2.getPath()))
					{
						temp.add(attach2);
					}
				}
			}
			paths.removeAll(temp);
			handler.sendEmptyMessageDelayed(
					DelayHandler.MSG_REFRESH_LIST, 500);
			showPicTotal();
		}
	}
	
    private void submit()
    {
    	// The button stays disabled until finished re-enables it after a failed submit, or a
    	// subclass calls enableSubmit.
    	submitBtn.setEnabled(false);
    	if(upload == null)
    	{
    		upload = new Upload(this);
    	}
    	// With an empty list and an existing temp directory, begin calls finished before it
    	// returns. That is why the loading dialog is only shown for a non-empty list, where
    	// finished's dismissLoading would otherwise come first.
    	upload.begin(paths);
    	if(paths.size() > 0)
    	{
    		showLoading("图片上传中   ");
    	}
    }

	public void updateProgress(String progressText)
	{
		// Replaces the "uploaded/total" text with the given progress text and redraws the tiles.
		picTotalText.setText(progressText);
		adapter.notifyDataSetChanged();
	}
	
	public void refreshAll()
	{
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Listener callback at the end of an upload run. A run ended by stop skips submitting;
	 * otherwise a false result from submitAllInfo re-enables the button. The loading dialog is
	 * dismissed in both cases.
	 */
	public void finished(int sucNum, int errorNum, int trashNum)
	{
		if(!upload.isStop())
		{
			if(!submitAllInfo())
			{
				enableSubmit();
			}
		}
		dismissLoading();
	}

	private void saveAttachInfo()
	{
		if(upload != null)
		{
			// Only sets the stop flag. The pending compress or post still calls back into start,
			// which then finds no entry and reports finished with isStop true.
			upload.stop();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		saveAttachInfo();
		super.onBackPressed();
	}
	
	/**
	 * 如果提交成功，一般会销毁当前页面
	 */
	protected abstract boolean submitAllInfo();
	
	protected void submitSuccess()
	{
		finish();
	}
	
	protected String createAttachmentJson(boolean isHideError)
	{
		// Passing true lets an empty list through, and it is serialized as "[]".
		if(!isHideError && paths.size() == 0)
		{
			showToast("请选择图片");
			return null;
		}
    	StringBuffer ids = new StringBuffer();
    	int error = 0;
    	int noExist = 0;
    	for(Attach attach : paths)
    	{
    		if(attach.getId() == Attach.TYPE_LOCAL)
    		{
    			error ++;
    		}else if(attach.getId() == Attach.TYPE_DELETE)
    		{
    			noExist ++;
    		}else
    		{
    			ids.append(attach.getId());
    			ids.append(",");
    		}
    	}
    	// Entries that failed to upload are checked before missing ones, so at most one toast is
    	// shown.
    	if(error > 0)
		{
			showToast("有" + error + "张图片上传失败，请重新上传或删除它们");
			return null;
		}else if(noExist > 0)
		{
			showToast("有" + noExist + "张本地图片不存在，请删除他们");
			return null;
		}
    	else
    	{
    		if(ids.length() > 0 && ids.charAt(ids.length() - 1) == ',')
        	{
        		ids.deleteCharAt(ids.length() - 1);
        	}
    		
    		ExclusionStrategy strategy = new ExclusionStrategy() {
                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }

                @Override
                public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                    String key = fieldAttributes.getName();
                    if (key.startsWith("mra")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            };
    		
    		// The whole paths list is serialized, not the id string. Any field whose name starts
    		// with "mra" is left out.
    		Gson gson = new GsonBuilder().setExclusionStrategies(strategy).create();
    		return gson.toJson(paths);
    	}
	}
	
	protected String createAttachmentIds()
	{
		// An empty list returns null without a toast, unlike createAttachmentJson.
		if(paths.size() == 0)
		{
			return null;
		}
    	StringBuffer ids = new StringBuffer();
    	int error = 0;
    	int noExist = 0;
    	for(Attach attach : paths)
    	{
    		if(attach.getId() == Attach.TYPE_LOCAL)
    		{
    			error ++;
    		}else if(attach.getId() == Attach.TYPE_DELETE)
    		{
    			noExist ++;
    		}else
    		{
    			ids.append(attach.getId());
    			ids.append(",");
    		}
    	}
    	if(error > 0)
		{
			showToast("有" + error + "张图片上传失败，请重新上传或删除它们");
			return null;
		}else if(noExist > 0)
		{
			showToast("有" + noExist + "张本地图片不存在，请删除他们");
			return null;
		}
    	else
    	{
    		// Drops the trailing separator, so ids 12 and 15 give "12,15" rather than "12,15,".
    		if(ids.length() > 0 && ids.charAt(ids.length() - 1) == ',')
        	{
        		ids.deleteCharAt(ids.length() - 1);
        	}
    		return ids.toString();
    	}
	}
	
	public void enableSubmit()
	{
		submitBtn.setEnabled(true);
	}
	
	/**
	 * 刷新图片列表
	 */
	public void refreshList()
	{
		if(adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Static, and holds only a weak reference, so a queued delayed refresh does not keep a closed
	 * screen alive; if the activity has been collected, the message is dropped.
	 */
	public static class DelayHandler extends Handler
	{
		public static final int MSG_REFRESH_LIST = 0X0A;
		private int id;
		private WeakReference<UplaodPicActivity> reference;

		public DelayHandler(UplaodPicActivity client, int i)
		{
			reference = new WeakReference<UplaodPicActivity>(client);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			UplaodPicActivity activity = reference.get();
			if (activity == null)
			{
				return;
			}
			// id is never assigned and stays at 0, so this compares what against MSG_REFRESH_LIST
			// alone.
			if (msg.what == id + MSG_REFRESH_LIST)
			{
				activity.refreshList();
			}
		}
	}
	
	/**
	 * Inner class that reads paths directly. Position 0 is the add tile, and position n shows
	 * paths[n - 1].
	 */
	public class horAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private Context mContext;

		public horAdapter(Context context)
		{
			mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			// The extra item is the add tile, so an empty list still shows one tile.
			return paths.size() + 1;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Recycled views keep their old visibility and click listener, which is why both
			// branches below reset all of them.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_img_choose, null);
				holder.picImg = convertView.findViewById(R.id.iv_pic);
				holder.hintImg = convertView.findViewById(R.id.iv_hint_cloud);
				holder.delImg = convertView.findViewById(R.id.iv_hint_del);
				holder.contentLayout = convertView.findViewById(R.id.rl_content_ord);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == 0)
			{
				holder.picImg.setImageResource(R.drawable.icon_pic_add);
				holder.hintImg.setVisibility(View.GONE);
				holder.delImg.setVisibility(View.GONE);
				holder.contentLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						showAllPics();
					}
				});
			} else
			{
				final Attach attach = paths.get(position-1);
				// Entries whose file went missing during upload get the delete marker; every other
				// entry hides both hint images.
				if (attach.getId() == Attach.TYPE_DELETE)
				{
					holder.hintImg.setVisibility(View.GONE);
					holder.delImg.setVisibility(View.VISIBLE);
					imageLoader.displayImage(FILE_HEAD+attach.getPath(), holder.picImg, options);
				} else
				{
					imageLoader.displayImage(FILE_HEAD+attach.getPath(), holder.picImg, options);
					holder.hintImg.setVisibility(View.GONE);
					holder.delImg.setVisibility(View.GONE);
				}
				// Opens the preview with tag "de" at the entry's index; its result is handled in
				// onActivityResult's REQUEST_SHOW_PHOTO branch.
				holder.contentLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						ArrayList<String> list = new ArrayList<String>();
						list.add(attach.getPath());
						Intent intent = new Intent(getApplicationContext(), ShowPhotoActivity.class);
						intent.putParcelableArrayListExtra("photo_attachs", paths);
						intent.putExtra("tag", "de");
						intent.putExtra("position", position-1);
						startActivityForResult(intent, REQUEST_SHOW_PHOTO);
					}
				});
			}
			return convertView;
		}

		public class ViewHolder
		{
			private ImageView picImg;
			private ImageView hintImg;
			private ImageView delImg;
			private RelativeLayout contentLayout;
		}
	}
}
