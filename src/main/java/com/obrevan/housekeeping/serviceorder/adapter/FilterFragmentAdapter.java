/*
 * Shows filter options as text labels, one per FilterOrderItemBean, styled by each bean's click
 * flag. A set flag gets the selected background and title color; a cleared flag gets the normal
 * background and filter text color. The list is held by reference, so flags flipped on the beans
 * show on the next bind, and a null list counts as empty.
 */
package com.obrevan.housekeeping.serviceorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevan.housekeeping.serviceorder.bean.FilterOrderItemBean;
import com.lanrefen.healson.util.StrUtils;
import com.talbeza.housekeeping.R;

import java.util.List;

public class FilterFragmentAdapter extends BaseAdapter {

  private Context mContext;
  private List<FilterOrderItemBean> list;

  public FilterFragmentAdapter(Context c, List<FilterOrderItemBean> list) {
    this.mContext = c;
    this.list = list;
  }

  @Override
  public int getCount() {
    // A null list reports zero rows, so no view is requested for it.
    return list == null ? 0 : list.size();
  }

  @Override
  public Object getItem(int position) {
    return list == null ? null : list.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHold hold = null;
    if (convertView == null) {
      // Inflating against the parent with attachToRoot false keeps the row layout's params without
      // adding the view to the parent here.
      convertView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_filter_order, parent, false);
      hold = new ViewHold();
      hold.txFilter = convertView.findViewById(R.id.tx_filter_order);
      convertView.setTag(hold);
    } else {
      hold = (ViewHold) convertView.getTag();
    }
    String txString = list.get(position).getItemName();
    hold.txFilter.setText(StrUtils.defIfNull(txString, ""));

    // Both branches set the background and the text color, so a recycled label never keeps the
    // other state's look.
    if (list.get(position).isClick()) {
      hold.txFilter.setBackgroundResource(R.drawable.bg_filter_order_select);
      hold.txFilter.setTextColor(mContext.getResources().getColor(R.color.title_bg_4));
    } else {
      hold.txFilter.setBackgroundResource(R.drawable.bg_filter_order_normal);
      hold.txFilter.setTextColor(mContext.getResources().getColor(R.color.filter_tx));
    }
    return convertView;
  }

  private static class ViewHold {
    private TextView txFilter;
  }

}
