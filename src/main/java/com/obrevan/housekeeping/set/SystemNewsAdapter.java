/*
 * Adapter that draws each SystemNewsDto as a row with a time text and a content text. It reads the
 * list it was given directly, so items added to or removed from that list show up after
 * notifyDataSetChanged. Rows are recycled through a holder kept in the view tag.
 */
package com.obrevan.housekeeping.set;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrefen.healson.util.StrUtils;
import com.talbeza.housekeeping.R;

import java.util.List;

public class SystemNewsAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied; getCount and getView follow its current contents.
	 */
	private List<SystemNewsDto> newsDtos;

	public SystemNewsAdapter(List<SystemNewsDto> newsDtos) {
		super();
		this.newsDtos = newsDtos;

	}

	@Override
	public int getCount() {
		return newsDtos.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordHolder holder;
		// A view is inflated and its text views looked up only when there is no recycled view;
		// recycled views get their holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_system_news, parent, false);
			holder = new RecordHolder();
			holder.systemtime = convertView.findViewById(R.id.tv_sys_time);
			holder.systemcontent = convertView
					.findViewById(R.id.tv_sys_content);

			convertView.setTag(holder);
		} else {
			holder = (RecordHolder) convertView.getTag();
		}
		SystemNewsDto item = newsDtos.get(position);
		// A null date or content is shown as an empty string, so stale text from a recycled row is
		// always overwritten.
		holder.systemtime.setText(StrUtils.defIfNull(item.getOperateDate(), ""));
		holder.systemcontent.setText(StrUtils.defIfNull(item.getContent(), ""));
		return convertView;
	}

	/**
	 * Caches the two text views so findViewById runs once per inflated row.
	 */
	private static class RecordHolder {
		private TextView systemtime;
		private TextView systemcontent;
	}

}
