/*
 * Lists service categories, each row naming its category from the dictionary code "FWXMLX" and
 * holding a nested GridViewAdapter of that category's items. Tapping a grid cell highlights it,
 * resets the previously highlighted cell and records the row and cell in static fields. It then
 * passes that item's id and orgId to the activity's setOrderId. setChildList supplies the rows;
 * until it is called, getCount returns zero.
 */
package com.obrevan.housekeeping.scanorder.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevan.housekeeping.scanorder.ScanChooseServerActivity;
import com.obrevan.housekeeping.scanorder.bean.GridDataInfo;
import com.obrevan.housekeeping.scanorder.bean.ListDataInfo;
import com.lanrefen.healson.db.dict.DictServer;
import com.talbeza.housekeeping.R;

import java.util.List;

/**
 * @description 自定义listview的adapter
 */
public class ListViewAdapter extends BaseAdapter {
	/**
	 * The last cell view that was tapped, in any row; its background is reset when a different
	 * cell is tapped.
	 */
	private View view;
	ScanChooseServerActivity scanActivity;
	private List<ListDataInfo> list;
	private List<GridDataInfo> gridList;
	/**
	 * The selected cell and row; -1 means none. Being static, they are shared by all instances and
	 * survive a new adapter.
	 */
	public static int children_item = -1;
	public static int parent_item = -1;

	public ListViewAdapter(ScanChooseServerActivity context) {
		scanActivity = context;
	}

	public void setChildList(List<ListDataInfo> list) {
		this.list = list;

	}

	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(scanActivity).inflate(R.layout.item_scan_layout, null);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// These lookups run on every bind, recycled or not, because the holder is stored before
		// its fields are set.
		mHolder.serverText = convertView.findViewById(R.id.scan_tv);
		mHolder.childGridView = convertView.findViewById(R.id.scan_gridView);
		DictServer ds = DictServer.getInstance(scanActivity.getApplicationContext());
		String childName = ds.queryCodeName("FWXMLX", list.get(position).getItemtype());
		mHolder.serverText.setText(childName);
		
			if (mHolder.childGridView != null) {
				// gridList is overwritten by each row's bind; the click handler reads the item
				// from list instead.
				gridList = list.get(position).getGridDataInfoList();
				GridViewAdapter mAdapter = new GridViewAdapter(scanActivity, gridList);
				mHolder.childGridView.setAdapter(mAdapter);
				
				mHolder.childGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int item, long id) {
						
						
						view.setBackgroundResource(R.drawable.bg_grid_item_clicked);

						// The old highlight is reset only when a selection exists and the new tap
						// differs in row or cell, so tapping the same cell again keeps it
						// highlighted.
						if (parent_item != -1 && children_item != -1) {
							if ((children_item != item) || (parent_item != position)) {
								if (ListViewAdapter.this.view != null) {
									ListViewAdapter.this.view.setBackgroundResource(R.drawable.bg_grid_item_normal);
								}

							}

						}
						
						ListViewAdapter.this.view = view;
						
						// The cell and row are recorded after the reset check, so the next tap
						// compares against this one.
						children_item = item;
						parent_item = position;
						//扫一扫联动
						scanActivity.setOrderId(list.get(position).getGridDataInfoList().get(item).getId(),list.get(position).getGridDataInfoList().get(item).getOrgId());

					}
				});
			}
		

		return convertView;
	}

	@Override
	public int getCount() {
		if (list == null) {
			return 0;
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView serverText;
		MyGridView childGridView;
	}

	/**
	 * Set through setSelectedPosition and read through getmPosition; getView does not use it.
	 */
	public static int mPosition = -1;

	public void setSelectedPosition(int position) {
		mPosition = position;
	}

	public static int getmPosition() {
		return mPosition;
	}

}
