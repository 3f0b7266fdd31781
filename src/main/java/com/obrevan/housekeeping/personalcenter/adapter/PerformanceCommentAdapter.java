/*
 * Feeds a list view with one row per client rating: the client's name, the date of the rating, the
 * comment text and a five-star satisfaction display. Rows are recycled through a tag-held holder,
 * so getView rewrites every field on each call, including all five stars. Otherwise a reused row
 * would keep the values of the bean it showed before. The list is kept by reference, and getCount
 * reads its current size, so changes made by the owner show after the adapter is notified.
 */
package com.obrevan.housekeeping.personalcenter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.housekeeping.serviceorder.bean.JzServiceWorkInfoListBean;
import com.lanrefen.healson.util.StrUtils;
import com.talbeza.housekeeping.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Expects a non-null list, since getCount and getView index into it directly.
 */
public class PerformanceCommentAdapter extends BaseAdapter {
    private List<JzServiceWorkInfoListBean> commentDtos;

    public PerformanceCommentAdapter(List<JzServiceWorkInfoListBean> commentDtos) {
        this.commentDtos = commentDtos;
    }


    @Override
    public int getCount() {
        return commentDtos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the bean, so callers must index the list they passed in
        // to get the data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The holder is created only when a new row is inflated. Recycled rows fetch it back from
        // the view's tag.
        RecordHolder holder ;
        if(convertView ==null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_performance_conment, parent,false);
            holder = new RecordHolder();
            holder.pc_name = convertView.findViewById(R.id.pc_name);
            holder.pc_time = convertView.findViewById(R.id.pc_time);
            holder.pc_conment = convertView.findViewById(R.id.pc_conment);
            holder.pc_level1 = convertView.findViewById(R.id.start1);
            holder.pc_level2 = convertView.findViewById(R.id.start2);
            holder.pc_level3 = convertView.findViewById(R.id.start3);
            holder.pc_level4 = convertView.findViewById(R.id.start4);
            holder.pc_level5 = convertView.findViewById(R.id.start5);
            convertView.setTag(holder);
        }else{
            holder = (RecordHolder) convertView.getTag();
        }
        JzServiceWorkInfoListBean dto = commentDtos.get(position);
        holder.pc_name.setText(StrUtils.defIfNull(dto.getClientName(),""));

        String operateDate = StrUtils.defIfNull(dto.getOperateDate(),"");
        // The full pattern needs date and time. A value with only a date fails to parse and is
        // shown as stored.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // A null date becomes an empty string, which fails to parse. The time text then shows
            // the date text as it came, so a recycled row does not keep an older date.
            final Date parse = sdf.parse(StrUtils.defIfNull(operateDate, ""));
            final Calendar instance = Calendar.getInstance();
            instance.setTime(parse);
            final int year = instance.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, so March yields 2 and becomes 3 here.
            final int month = instance.get(Calendar.MONTH)+1;
            final int day = instance.get(Calendar.DATE);
            // Parts are printed without zero padding: a day of 5 shows as "5", not "05", and
            // likewise for the month.
            holder.pc_time.setText(year + "-" + month + "-" + day);

        } catch (org.apache.http.ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
            holder.pc_time.setText(operateDate);
        }

        // Levels 1 to 5 light that many stars from the left. Any other value, or none, lights no
        // star.
        int levelInteger = dto.getSatisfactionLevel() == null ? 0 : dto.getSatisfactionLevel();
        if (levelInteger == 1){
            holder.pc_level1.setBackgroundResource(R.drawable.icon_onpress_star);
            holder.pc_level2.setBackgroundResource(R.drawable.icon_star);
            holder.pc_level3.setBackgroundResource(R.drawable.icon_star);
            holder.pc_level4.setBackgroundResource(R.drawable.icon_star);
            holder.pc_level5.setBackgroundResource(R.drawable.icon_star);
        }else if (levelInteger == 2){
            holder.pc_level1.setBackgroundResource(R.drawable.icon_onpress_star);
            holder.pc_level2.setBackgroundResource(R.drawable.icon_onpress_star);
            holder.pc_level3.setBackgroundResource(R.drawable.icon_star);
            holder.pc_level4.setBackgroundResource(R.drawable.icon_star);
            holder.pc_level5.setBackgroundResource(R.drawable.icon_star);
        }else if (levelInteger == 3){
            holder.pc_level1.setBackgroundResource(R.drawable.icon_onpress_star);
            holder.pc_level2.setBackgroundResource(R.drawable.icon_onpress_star);
            holder.pc_level3.setBackgroundResource(R.drawable.icon_onpress_star);
            holder.pc_level4.setBackgroundResource(R.drawable.icon_star);
            holder.pc_level5.setBackgroundResource(R.drawable.icon_star);
        }else if (levelInteger == 4){
            holder.pc_level1.setBackgroundResource(R.drawable.icon_onpress_star);
            holder.pc_level2.setBackgroundResource(R.drawable.icon_onpress_star);
            holder.pc_level3.setBackgroundResource(R.drawable.icon_onpress_star);
            holder.pc_level4.setBackgroundResource(R.drawable.icon_onpress_star);
            holder.pc_level5.setBackgroundResource(R.drawable.icon_star);
        }else if (levelInteger == 5){
            holder.pc_level1.setBackgroundResource(R.drawable.icon_onpress_star);
            holder.pc_level2.setBackgroundResource(R.drawable.icon_onpress_star);
            holder.pc_level3.setBackgroundResource(R.drawable.icon_onpress_star);
            holder.pc_level4.setBackgroundResource(R.drawable.icon_onpress_star);
            holder.pc_level5.setBackgroundResource(R.drawable.icon_onpress_star);
        }else {
            // Clearing all five stars here also resets a recycled row that earlier showed a higher
            // rating.
            holder.pc_level1.setBackgroundResource(R.drawable.icon_star);
            holder.pc_level2.setBackgroundResource(R.drawable.icon_star);
            holder.pc_level3.setBackgroundResource(R.drawable.icon_star);
            holder.pc_level4.setBackgroundResource(R.drawable.icon_star);
            holder.pc_level5.setBackgroundResource(R.drawable.icon_star);
        }

        // A null suggestion is replaced by a placeholder meaning the user has left no comment, so
        // the text is never left blank or stale.
        holder.pc_conment.setText(StrUtils.defIfNull(dto.getSuggestion()==null?"该用户暂无评论":dto.getSuggestion(),""));
        return convertView;
    }

    /**
     * Caches the row's eight child views: three texts and five star images, from left to right.
     */
    private static class RecordHolder {
        private TextView pc_name;
        private TextView pc_time;
        private TextView pc_conment;
        private ImageView pc_level1;
        private ImageView pc_level2;
        private ImageView pc_level3;
        private ImageView pc_level4;
        private ImageView pc_level5;
    }
}
