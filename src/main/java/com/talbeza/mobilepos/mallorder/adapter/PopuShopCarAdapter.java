/*
 * Lists cart items in a popup with name, price and an editable count, and writes each count change
 * back to the cart table in the app database. A CountLayout listener bound to each row sets the
 * new count on the item and rewrites its cart row. When the count reaches zero it also deletes
 * that row. It then replaces the list entry, redraws, and posts a sticky EventShopCarBean on the
 * default EventBus. The list is used as passed in, so the adapter and its caller share one list.
 */
package com.talbeza.mobilepos.mallorder.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.lanrefen.healson.util.StrUtils;
import com.talbeza.housekeeping.R;
import com.talbeza.mobilepos.commodity.bean.SaleServiceInfoBean;
import com.talbeza.mobilepos.mallorder.bean.EventShopCarBean;
import com.talbeza.mobilepos.widget.CountLayout;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PopuShopCarAdapter extends BaseAdapter {
    private List<SaleServiceInfoBean> list;
    private Context context;
    private HousekeepingApplication app;

    public PopuShopCarAdapter(List<SaleServiceInfoBean> list, Context context) {
        this.list = list;
        this.context = context;
        app = HousekeepingApplication.getApplication();
    }

    /**
     * position must lie inside the list, or List.set throws IndexOutOfBoundsException.
     */
    public void updateItem(SaleServiceInfoBean saleServiceInfoBean, int position) {
        list.set(position, saleServiceInfoBean);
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

    HashMap<Integer, View> lmap = new HashMap<Integer, View>();

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (lmap.get(position) == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popu_shop_car, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txItemName = convertView.findViewById(R.id.tx_popu_shopcar_name);
            viewHolder.txPrices = convertView.findViewById(R.id.tx_popu_shopcar_price);
            viewHolder.countLayout = convertView.findViewById(R.id.cl_detailcommodity_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // StrUtils.defIfBlank shows an empty name for a missing item name.
        viewHolder.txItemName.setText(StrUtils.defIfBlank(list.get(position).getItemName(), ""));
        // The price is joined to the text as it stands, without the two-decimal formatting used on
        // the pay screen.
        viewHolder.txPrices.setText("¥" + list.get(position).getPrice());
        // Bound on every getView call, so the listener always holds the position now shown.
        viewHolder.countLayout.setOnCountClickListener(new MyOnCountClickListener(position));
        viewHolder.countLayout.getEditText().setText("" + list.get(position).getCountIncart());
        viewHolder.countLayout.getEditText().setVisibility(View.VISIBLE);
        viewHolder.countLayout.getLeftImageView().setVisibility(View.VISIBLE);
        return convertView;
    }


    private static class ViewHolder {
        private TextView txItemName;
        private TextView txPrices;
        private CountLayout countLayout;
    }

    private final class MyOnCountClickListener implements CountLayout.OnCountClickListener {
        private int position;

        public MyOnCountClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onCountClick(int count, boolean isLess) {
            // Mutates the shared list's object directly, so the caller sees the new count without
            // any copy.
            SaleServiceInfoBean shopCarBean = list.get(position);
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
            // Reads the count back from the bean just set, so it equals count.
            values.put("SHOP_CAR_countIncart", shopCarBean.getCountIncart());
            values.put("SHOP_CAR_select", "true");
            app.getDBAdapter().updateShopCarTable(values);
            // A count of 0 still updates the row first and then deletes it by id; the item itself
            // stays in the list with count 0.
            if (shopCarBean.getCountIncart() == 0) {
                app.getDBAdapter().deleteShopCarBy(shopCarBean.getId() + "");
            }
            // Sets the same object back, only to trigger notifyDataSetChanged and redraw the rows.
            updateItem(shopCarBean, position);
            // Sticky, so a subscriber that registers after this change still receives the latest
            // event.
            EventBus.getDefault().postSticky(new EventShopCarBean());
        }
    }
}
