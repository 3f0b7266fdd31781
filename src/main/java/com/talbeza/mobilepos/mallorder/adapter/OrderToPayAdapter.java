/*
 * Shows the order's cart items as rows with name, content, price and an editable count, and keeps
 * the cart table in the app database in step with them. getView binds each row and attaches a
 * count listener and a delete button to it. A count change rewrites the item's whole cart row with
 * the new count. A delete removes the row by item id. Either way the adapter list is updated, the
 * view is redrawn through notifyDataSetChanged, and a sticky EmptyBean is posted on the default
 * EventBus.
 */
package com.talbeza.mobilepos.mallorder.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.talbeza.housekeeping.R;
import com.talbeza.mobilepos.commodity.bean.EmptyBean;
import com.talbeza.mobilepos.commodity.bean.SaleServiceInfoBean;
import com.talbeza.mobilepos.utils.SPUtils;
import com.talbeza.mobilepos.utils.StringUtil;
import com.talbeza.mobilepos.widget.CountLayout;
import com.talbeza.mobilepos.widget.SwipeMenuLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OrderToPayAdapter extends BaseAdapter {
    /**
     * Stored as passed in, not copied, so every add, remove or set here also changes the caller's
     * list.
     */
    private List<SaleServiceInfoBean> list;
    private Context context;
    private HousekeepingApplication app;
    private TextView tvAmount;


    public OrderToPayAdapter(ArrayList<SaleServiceInfoBean> list,
                             Context context) {
        this.list = list;
        this.context = context;
        app = HousekeepingApplication.getApplication();
    }

    public void setAmount(TextView tvAmount) {
        this.tvAmount = tvAmount;
    }

    /**
     * position must lie inside the current list, or List.set throws IndexOutOfBoundsException.
     */
    public void updateItem(SaleServiceInfoBean saleServiceInfoBean, int position) {
        list.set(position, saleServiceInfoBean);
        notifyDataSetChanged();
    }

    /**
     * Overwrites entries 0 to n-1 in place and never grows the list, so this.list needs at least
     * as many entries as the argument; a null argument only triggers a redraw.
     */
    public void updateItem(List<SaleServiceInfoBean> list) {

        for (int i = 0; list != null && i < list.size(); i++) {
            this.list.set(i, list.get(i));
        }
        notifyDataSetChanged();
    }


    public void addItem(SaleServiceInfoBean saleServiceInfoBean) {
        list.add(saleServiceInfoBean);
        notifyDataSetChanged();
    }

    public void addItem(List<SaleServiceInfoBean> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {

        // An empty list or out-of-range position is ignored silently instead of throwing.
        if (list != null && list.size() > 0 && position < list.size() && position >= 0) {
            list.remove(position);
            notifyDataSetChanged();
        }

    }

    /**
     * Clears before copying, so passing this.list itself would leave the adapter empty; callers
     * hand in a separate copy.
     */
    public void refreshItem(List<SaleServiceInfoBean> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public List<SaleServiceInfoBean> getList() {
        return list;
    }

    public void clearAll() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list gives null, but an out-of-range position on a non-null list still throws.
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates and caches the child views only for a new row; a recycled row reuses the
        // ViewHolder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_pay, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txItemName = convertView.findViewById(R.id.text_detailcommodity_itemName);
            viewHolder.txContent = convertView.findViewById(R.id.text_detailcommodity_content);
            viewHolder.txPrices = convertView.findViewById(R.id.text_detailcommodity_price);
            viewHolder.countLayout = convertView.findViewById(R.id.cl_detailcommodity_price);
            viewHolder.txUnit = convertView.findViewById(R.id.text_detailcommodity_unit);
            viewHolder.lineTop = convertView.findViewById(R.id.line_commodity_top);
            viewHolder.btnDelete = convertView.findViewById(R.id.btnDelete);
            viewHolder.ly_order_all = convertView.findViewById(R.id.ly_order_all);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.txItemName.setText(StringUtil.defIfNull(list.get(position).getItemName(), ""));
        viewHolder.txContent.setText(StringUtil.defIfNull(list.get(position).getContent(), ""));
        DecimalFormat df = new DecimalFormat("0.00");
        // Asks the database for a price for this item id at the card level saved in SPUtils; an
        // empty string means there is none.
        String price = app.getDBAdapter().getProducePrice(String.valueOf(list.get(position).getId()), SPUtils.getCardLevel(context));
        // With no looked-up price, the item's own price is shown alone, e.g. 12.5 becomes "¥12.50"
        // plus the unit, and the second price view is hidden.
        if ("".equals(price)) {
            viewHolder.txPrices.setText("¥" + df.format(list.get(position).getPrice()) + StringUtil.defIfNull(list.get(position).getUnit(), ""));
            viewHolder.txUnit.setVisibility(View.GONE);
        } else {
            // With a looked-up price, that value is shown as given, and the item's own price goes
            // into txUnit, struck through, as the former price.
            viewHolder.txPrices.setText("¥" + price + StringUtil.defIfNull(list.get(position).getUnit(), ""));
            viewHolder.txUnit.setText("¥" + df.format(list.get(position).getPrice()) + StringUtil.defIfNull(list.get(position).getUnit(), ""));
            viewHolder.txUnit.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置中间一根线横线
            viewHolder.txUnit.setVisibility(View.VISIBLE);
        }
        // A new listener is created on every bind, so a recycled row always reports the position
        // it currently shows.
        viewHolder.countLayout.setOnCountClickListener(new MyOnCountClickListener(position));
        viewHolder.lineTop.setTag(String.valueOf(list.get(position).getId()));
        if (((String) viewHolder.lineTop.getTag()).equalsIgnoreCase(String.valueOf(list.get(position).getId()))) {
            viewHolder.countLayout.getEditText().setText("" + list.get(position).getCountIncart());
            viewHolder.countLayout.getEditText().setVisibility(View.VISIBLE);
            viewHolder.countLayout.getLeftImageView().setVisibility(View.VISIBLE);
        }
        viewHolder.countLayout.setOnCountClickListener(new MyOnCountClickListener(position));
        viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Deletes the database row first, while position
                                                        // still points at the clicked item.
                                                        app.getDBAdapter().deleteShopCarBy(String.valueOf(list.get(position).getId()));
                                                        list.remove(position);
                                                        // The copy is required: refreshItem clears this.list
                                                        // before adding, so passing this.list directly would
                                                        // empty the adapter.
                                                        List<SaleServiceInfoBean> list1 = new ArrayList<SaleServiceInfoBean>();
                                                        list1.addAll(list);
                                                        refreshItem(list1);

                                                        // Posted as sticky, so a subscriber that registers
                                                        // later still receives the last event.
                                                        EventBus.getDefault().postSticky(new EmptyBean());
                                                        SwipeMenuLayout.getViewCache().quickClose();
                                                    }
                                                }
        );
        return convertView;
    }


    /**
     * Captures a row position at bind time and turns a count change into a full rewrite of that
     * item's cart row.
     */
    private final class MyOnCountClickListener implements CountLayout.OnCountClickListener {
        private int position;

        public MyOnCountClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onCountClick(int count, boolean isLess) {
            SaleServiceInfoBean shopCarBean = list.get(position);
            // Updates the in-memory item first, so the ContentValues below carry the new count.
            shopCarBean.setCountIncart(count);
            ContentValues values = new ContentValues();
            values.put("SHOP_CAR_id", shopCarBean.getId());
            values.put("SHOP_CAR_orgid", shopCarBean.getOrgid());
            values.put("SHOP_CAR_itemtype", shopCarBean.getItemtype());
            values.put("SHOP_CAR_itemName", shopCarBean.getItemName());
            values.put("SHOP_CAR_islimit", String.valueOf(shopCarBean.getIsLimit()));
            values.put("SHOP_CAR_content", shopCarBean.getContent());
            values.put("SHOP_CAR_price", String.valueOf(shopCarBean.getPrice()));
            values.put("SHOP_CAR_unit", shopCarBean.getUnit());
            values.put("SHOP_CAR_status", String.valueOf(shopCarBean.getStatus()));
            values.put("SHOP_CAR_countIncart", shopCarBean.getCountIncart());
            // Any item whose count is changed here is stored as selected.
            values.put("SHOP_CAR_select", "true");
            app.getDBAdapter().updateShopCarTable(values);
            // Replaces the entry with the same object, only to trigger a redraw.
            updateItem(shopCarBean, position);
            EventBus.getDefault().postSticky(new EmptyBean());
        }
    }


    /**
     * Caches each row's child views so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        private TextView txItemName;
        private TextView txContent;
        private TextView txPrices;
        private CountLayout countLayout;
        private TextView txUnit;
        private View lineTop;
        private Button btnDelete;
        private LinearLayout ly_order_all;
    }
}
