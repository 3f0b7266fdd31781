/*
 * Binds one row per service type: a dictionary heading and a grid of that type's items. A tap on
 * an item passes its id and organization to the activity. The cell background then shows whether
 * the activity's msiIds contains that id.
 */
package com.obrevan.housekeeping.scanorder.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevan.housekeeping.scanorder.ScanChooseServerQHActivity;
import com.obrevan.housekeeping.scanorder.bean.GridDataInfo;
import com.obrevan.housekeeping.scanorder.bean.ListDataInfo;
import com.lanrefen.healson.db.dict.DictServer;
import com.talbeza.housekeeping.R;

import java.util.List;

/**
 * @description 自定义listview的adapter: one row per service type with a grid of its items; each
 * tap on an item toggles it in the activity's selection (several items may be chosen).
 */
public class ListViewQHAdapter extends BaseAdapter {
	/**
	 * The activity supplies the inflater context and receives item taps.
	 */
	ScanChooseServerQHActivity scanActivity;
	private List<ListDataInfo> list;

	public ListViewQHAdapter(ScanChooseServerQHActivity context) {
		scanActivity = context;
	}

	public void setChildList(List<ListDataInfo> list) {
		// Keeps the given list object; the caller must call notifyDataSetChanged afterwards.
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
		// Looked up on every call, whether the row is new or recycled.
		mHolder.serverText = convertView.findViewById(R.id.scan_tv);
		mHolder.childGridView = convertView.findViewById(R.id.scan_gridView);
		DictServer ds = DictServer.getInstance(scanActivity.getApplicationContext());
		// The heading is the FWXMLX dictionary name of the row's type.
		String childName = ds.queryCodeName("FWXMLX", list.get(position).getItemtype());
		mHolder.serverText.setText(childName);

		if (mHolder.childGridView != null) {
			final List<GridDataInfo> gridList = list.get(position).getGridDataInfoList();
			// A new grid adapter and listener are set on every bind, so a recycled row shows only
			// this position's items.
			GridViewQHAdapter mAdapter = new GridViewQHAdapter(scanActivity, gridList);
			mHolder.childGridView.setAdapter(mAdapter);

			mHolder.childGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int item, long id) {
					GridDataInfo gridDataInfo = gridList.get(item);
					//扫一扫联动
					scanActivity.setOrderId(gridDataInfo.getId(), gridDataInfo.getOrgId());
					// The cell shows whether its item is now in the selection.
					if (scanActivity.msiIds.contains(gridDataInfo.getId())) {
						// Marks the cell as selected when msiIds holds its id after setOrderId
						// returns; otherwise it is drawn as normal.
						view.setBackgroundResource(R.drawable.bg_grid_item_clicked);
					} else {
						view.setBackgroundResource(R.drawable.bg_grid_item_normal);
					}
				}
			});
		}

		return convertView;
	}

	@Override
	public int getCount() {
		if (list == null) {
			// Gives zero rows before setChildList has been called.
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
		// Uses the position as the id, so ids are not stable across data changes.
		return position;
	}

	static class ViewHolder {
		TextView serverText;
		MyGridView childGridView;
	}
}
