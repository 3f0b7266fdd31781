/*
 * Shows planned orders in a ListView with a single row layout and keeps each row's child views in
 * a ViewHold stored as the row's tag. getView fills each row from a PlanOrderBean and turns the
 * repetition code into a label. It tags the plan and start buttons with the row position, and
 * their taps go through the adapter's onClick to the PlanOrderCallback. Tapping the address area
 * opens RouteMapActivity with the bean's address as the "address" extra.
 */
package com.obrevan.housekeeping.serviceorder.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevan.housekeeping.gdmap.RouteMapActivity;
import com.obrevan.housekeeping.serviceorder.bean.PlanOrderBean;
import com.lanrefen.healson.util.StrUtils;
import com.talbeza.housekeeping.R;

import java.util.List;

public class PlanOrderAdapter extends BaseAdapter implements OnClickListener {
    private List<PlanOrderBean> list;
    private Context mContext;
    private PlanOrderCallback mCallback;

    public PlanOrderAdapter(Context mContext, List<PlanOrderBean> list, PlanOrderCallback mCallback) {
        this.mContext = mContext;
        this.list = list;
        this.mCallback = mCallback;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View retView = null;
        ViewHold holder = null;

        // There is only one view type, so any convertView carries a ViewHold tag.
        if (convertView != null) {
            holder = (ViewHold) convertView.getTag();
            retView = convertView;
        } else {
            retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_order_plan, parent, false);
            holder = new ViewHold();
            holder.txClientname = retView.findViewById(R.id.tx_clientname);
            holder.txProject = retView.findViewById(R.id.tx_order_servicing_project);
            holder.txPhone = retView.findViewById(R.id.tx_order_servicing_phone);
            holder.txRepeatTime = retView.findViewById(R.id.tx_order_servicing_repeat_time);
            holder.txNumber = retView.findViewById(R.id.tx_order_servicing_number);
            holder.lyAddress = retView.findViewById(R.id.ly_order_address);
            holder.txAddress = retView.findViewById(R.id.tx_order_toservice_address);
            holder.rlPlan = retView.findViewById(R.id.rl_plan_order);
            holder.rlStart = retView.findViewById(R.id.rl_start_order_plan);

            retView.setTag(holder);
        }
        // Declared final so the address listener below can capture this row's bean.
        final PlanOrderBean planOrderBean = list.get(position);

        // Listeners and position tags are reset on every bind so that a recycled row reports its
        // new position to the callback.
        holder.rlPlan.setOnClickListener(this);
        holder.rlPlan.setTag(position);
        holder.rlStart.setOnClickListener(this);
        holder.rlStart.setTag(position);
        holder.txClientname.setText(StrUtils.defIfEmpty(planOrderBean.getCustomerName(), ""));
        holder.txProject.setText(StrUtils.defIfEmpty(planOrderBean.getItemname(), ""));
        holder.txPhone.setText(StrUtils.defIfEmpty(planOrderBean.getPhonenum(), ""));
        // Maps the repetition code to a display label. A missing or unknown code shows no label,
        // so a recycled row does not keep its previous one.
        switch (StrUtils.defIfNull(planOrderBean.getRepetitionPeriod(), "")){
            case "MN":
                holder.txRepeatTime.setText("每年");
                break;
            case "MY":
                holder.txRepeatTime.setText("每月");
                break;
            case "MZ":
                holder.txRepeatTime.setText("每周");
                break;
            case "MT":
                holder.txRepeatTime.setText("每天");
                break;
            case "BCHF":
                holder.txRepeatTime.setText("不重复");
                break;
            default:
                holder.txRepeatTime.setText("");
                break;
        }
        holder.txNumber.setText(StrUtils.defIfEmpty(planOrderBean.getAmountStr(), ""));
        holder.txAddress.setText(StrUtils.defIfEmpty(planOrderBean.getAddress(), ""));
        holder.lyAddress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the parent's context rather than mContext. The address is read from
                // the captured bean when the tap happens.
                Intent intent = new Intent(parent.getContext(), RouteMapActivity.class);
                intent.putExtra("address",planOrderBean.getAddress());
                parent.getContext().startActivity(intent);
            }
        });


        return retView;
    }
    @Override
    public void onClick(View v) {
        // Forwards the plan or start button tap; the view's tag carries the row position.
        mCallback.click(v);
    }
    public static interface PlanOrderCallback {
        public void click(View v);
    }

    /**
     * Child views of a plan row, looked up once when the row is inflated.
     */
    private static class ViewHold {
        private RelativeLayout rlPlan, rlStart;
        private TextView txClientname;
        private TextView txProject;
        private TextView txPhone;
        private TextView txRepeatTime;
        private TextView txNumber;
        private TextView txAddress;
        private LinearLayout lyAddress;
    }
}
