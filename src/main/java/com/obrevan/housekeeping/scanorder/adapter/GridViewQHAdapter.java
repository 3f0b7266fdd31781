/*
 * Shows a grid of GridDataInfo item names, one label per cell, for ScanChooseServerQHActivity. A
 * null list gives zero cells and leaves the label untouched.
 */
package com.obrevan.housekeeping.scanorder.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevan.housekeeping.scanorder.ScanChooseServerQHActivity;
import com.obrevan.housekeeping.scanorder.bean.GridDataInfo;
import com.talbeza.housekeeping.R;

import java.util.List;

public class GridViewQHAdapter extends BaseAdapter {
	List<GridDataInfo> mList;
	ScanChooseServerQHActivity mContext;

	public GridViewQHAdapter(ScanChooseServerQHActivity context, List<GridDataInfo> list) {
		this.mContext = context;
		this.mList = list;
	}

	/**
	 * Swaps the list without notifying, so the caller must call notifyDataSetChanged afterwards.
	 */
	public void setGridViewData(List<GridDataInfo> mList) {
		this.mList = mList;
	}

	@Override
	public int getCount() {
		if (mList == null) {
			return 0;
		}
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		if (mList == null) {
			return null;
		}
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// Each cell inflates item_scan_grid once; later binds reuse the label stored in the tag.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_scan_grid, null);
			mHolder.label = convertView.findViewById(R.id.label);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		if (mList != null) {
			String value = mList.get(position).getItemName();
			mHolder.label.setText(value);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView label;
	}
}
