/*
 * Binds category beans to list rows, showing each name and marking one selected row with a
 * highlight colour and a visible indicator view. The owner picks the row with setSelectedPosition
 * and then asks the list to redraw. The adapter keeps a reference to the list it was given and
 * holds no other state besides the selected position.
 */
package com.talbeza.mobilepos.commodity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbeza.housekeeping.R;
import com.talbeza.mobilepos.commodity.bean.CodeInforBean;
import com.talbeza.mobilepos.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ClassifyListAdapter extends BaseAdapter{
    private List<CodeInforBean> list;//数据集合
    private Context context;//环境
    /**
     * -1 matches no row, so nothing is highlighted until a position is set.
     */
    private int selectedPosition = -1;

    public ClassifyListAdapter(ArrayList<CodeInforBean> list,  Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, which gives zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids shift whenever the list changes.
        return position;
    }
    public void setSelectedPosition(int position){
        selectedPosition = position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a new view is inflated only when none is passed in, and its holder is
        // kept in the view tag for later reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment_classify, parent,
                    false);
            holder = new ViewHolder();
            holder.textForClassifyItem = convertView.findViewById(R.id.text_list_fragment_classify);
            holder.viewForClassifyItem = (convertView.findViewById(R.id.view_list_fragment_classify));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null category name shows as empty text.
        holder.textForClassifyItem.setText(StringUtil.defIfNull(list.get(position).getCodeName(),""));
        // Both branches set colour and visibility because a recycled row may still carry the
        // highlight of the row it showed before.
        if(selectedPosition ==position){
            holder.textForClassifyItem.setTextColor (context.getResources().getColor(R.color.title_bg_4));
            holder.viewForClassifyItem.setVisibility(View.VISIBLE);

        }else{
            holder.textForClassifyItem.setTextColor (context.getResources().getColor(R.color.black));
            holder.viewForClassifyItem.setVisibility(View.GONE);

        }

        return convertView;
    }

    private static class ViewHolder {
        private TextView textForClassifyItem;
        private View  viewForClassifyItem;
    }
}
