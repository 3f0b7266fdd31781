/*
 * Shows one service item passed in the starting intent and lets the user add it to the shopping
 * cart, open a cart popup, clear the cart or go on to the order screen. The cart lives in the
 * local database. Each change is written there, and changeTotalPrice then reloads it into
 * numForDetail and recomputes the totals, the badges and this item's own count. Popup views are
 * bound only when the popup builds its layout, so until then the same refresh updates only the
 * page badge. Sticky EventShopCarBean events received between onCreate and onDestroy trigger the
 * same refresh.
 */
package com.talbeza.mobilepos.commodity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.startservice.StartServiceActivity;
import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.util.StrUtils;
import com.talbeza.housekeeping.R;
import com.talbeza.mobilepos.commodity.bean.DbProjectBean;
import com.talbeza.mobilepos.commodity.bean.SaleServiceInfoBean;
import com.talbeza.mobilepos.mallorder.adapter.PopuShopCarAdapter;
import com.talbeza.mobilepos.mallorder.bean.EventShopCarBean;
import com.talbeza.mobilepos.widget.CommonPopupWindow;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DetailCommodityActivity extends BaseActivity implements View.OnClickListener, CommonPopupWindow.ViewInterface{
    private HousekeepingApplication myApplication;
    private DbProjectBean dbProjectBean;

    private RelativeLayout rlRemark;
    private RelativeLayout rlCar;

    private TextView txItem;
    private TextView txPrice;
    private TextView txContent;
    private TextView txRemark;
    private TextView txNum;
    private TextView txAdd2Car;
    private TextView txBuy;

    TextView txSelected;
    TextView txPrice4c;
    TextView txNum4c;
    ListView listView;
    /**
     * Holds the cart rows loaded by changeTotalPrice. The popup adapter is given this same list
     * object, so it is refilled in place and never replaced.
     */
    private List<SaleServiceInfoBean> numForDetail = new ArrayList<>();//本Activity内部的List集合
    /**
     * Overwritten from the database on each changeTotalPrice, so addItem increments the count last
     * read from the cart table.
     */
    private int num4selected;//本Activity选中的这个Item的购物车数量



    private CommonPopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_detail);
        // The extra must be present; this bean drives every field shown and every cart row
        // written.
        dbProjectBean = getIntent().getParcelableExtra("LISTFORDETAIL");
        num4selected = dbProjectBean.getCountIncart();
        myApplication = HousekeepingApplication.getApplication();

        initView();
        fillData();
        // The popup views are still null here, so only the page badge txNum is updated. The call
        // also replaces the count read from the intent with the stored cart count.
        changeTotalPrice(txPrice4c, txNum4c, txSelected,txNum);



        // Registered after the views exist, because a sticky event that was already posted is
        // delivered on registration and calls changeTotalPrice.
        EventBus.getDefault().register(this);
        registerBackBtn();
        setActivityTitle("服务详情");
    }

    private void fillData() {
        // A price of 12.5 is shown as 12.50 followed by the unit text. A blank name, unit or
        // content shows as empty.
        DecimalFormat df = new DecimalFormat("0.00");
        txItem.setText(StrUtils.defIfEmpty(dbProjectBean.getItemName(),""));
        txPrice.setText(df.format(dbProjectBean.getPrice())+ StrUtils.defIfEmpty(dbProjectBean.getUnit(),""));
        txContent.setText(StrUtils.defIfEmpty(dbProjectBean.getContent(),""));
        // With no remark, the whole remark row is hidden instead of being shown empty.
        if(StrUtils.isBlank(dbProjectBean.getRemark())){
            rlRemark.setVisibility(View.GONE);
        }else{
            txRemark.setText(dbProjectBean.getRemark());
        }
    }

    private void initView() {
        txItem = findViewById(R.id.tx_detail_commodity_item);
        txPrice = findViewById(R.id.tx_detail_commodity_price);
        txContent = findViewById(R.id.tx_detail_commodity_content);
        txRemark = findViewById(R.id.tx_detail_commodity_remark);
        rlRemark = findViewById(R.id.rl_detail_commodity_remark);

        rlCar = findViewById(R.id.rl_detail_commodity_car);
        rlCar.setOnClickListener(this);
        txNum = findViewById(R.id.tx_num_commodity);
        txAdd2Car = findViewById(R.id.tx_detail_commodity_add2car);
        txAdd2Car.setOnClickListener(this);
        txBuy = findViewById(R.id.tx_detail_commodity_buy);
        txBuy.setOnClickListener(this);
    }


    /**
     * Reloads the cart, then sums it. For example, two rows of 2 × 30.5 and 1 × 10 give a total of
     * 71.00 and a selectedTotal of 3, shown as ¥71.00 and 已选服务(3). Any view argument may be null
     * and is then skipped.
     */
    private void changeTotalPrice(TextView txPrice4C,TextView txNum4C,TextView selectedView,TextView selectedNum) {
        double total = 0.00;
        int selectedTotal = 0;

        numForDetail.clear();
        //从数据库中获取 购物车 清单
        numForDetail.addAll(myApplication.getDBAdapter().getShopCar());

        // Reset first, so an item that is no longer in the cart reads 0.
        num4selected = 0;
        for (int i = 0; i < numForDetail.size(); i++) {
            if(numForDetail.get(i).getId() == dbProjectBean.getId()){
                num4selected = numForDetail.get(i).getCountIncart();
            }

            total += numForDetail.get(i).getCountIncart() * numForDetail.get(i).getPrice();
            selectedTotal += numForDetail.get(i).getCountIncart();

        }
        DecimalFormat df = new DecimalFormat("0.00");
        if(txPrice4C !=null) txPrice4C.setText("¥"+df.format(total));
        if(selectedView !=null) selectedView.setText("已选服务("+selectedTotal+")");
        if(selectedNum !=null)
        {
            // The badges hide when the cart is empty instead of showing 0.
            if (selectedTotal != 0){
                selectedNum.setText(""+selectedTotal);
                selectedNum.setVisibility(View.VISIBLE);
            }else{
                selectedNum.setVisibility(View.GONE);
            }
        }
        if(txNum4C !=null)
        {
            if (selectedTotal != 0){
                txNum4C.setText(""+selectedTotal);
                txNum4C.setVisibility(View.VISIBLE);
            }else{
                txNum4C.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Pairs with the register call in onCreate, so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick (View view){
        int viewId = view.getId();
        if(viewId == R.id.rl_detail_commodity_car){
            showUpPop(txNum);
        }else if(viewId ==R.id.tx_detail_commodity_add2car){
            // The database is written first and then reread, so the totals shown include the new
            // unit.
            addItem();
            changeTotalPrice(txPrice4c, txNum4c, txSelected,txNum);
        }else if(viewId ==R.id.tx_detail_commodity_buy){
            submitOrder();
        }
    }

    private void addItem() {
        // The whole row is written with the incremented count and select set to "true". The same
        // row shape is used by the list adapter's count clicks.
        num4selected++;
        //此段实现数据库增加条目的功能
        ContentValues cv = new ContentValues();
        cv.put("SHOP_CAR_id", dbProjectBean.getId());
        cv.put("SHOP_CAR_orgid", dbProjectBean.getOrgid());
        cv.put("SHOP_CAR_itemtype", dbProjectBean.getItemtype());
        cv.put("SHOP_CAR_itemName", dbProjectBean.getItemName());
        cv.put("SHOP_CAR_islimit", String.valueOf(dbProjectBean.getIsLimit()));
        cv.put("SHOP_CAR_content", dbProjectBean.getContent());
        cv.put("SHOP_CAR_price", String.valueOf(dbProjectBean.getPrice()));
        cv.put("SHOP_CAR_unit", dbProjectBean.getUnit());
        cv.put("SHOP_CAR_status", String.valueOf(dbProjectBean.getStatus()));
        cv.put("SHOP_CAR_countIncart", num4selected);
        cv.put("SHOP_CAR_select", "true");

        myApplication.getDBAdapter().updateShopCarTable(cv);

    }

    private void showUpPop(View parent) {

        // A second tap while the popup is open does nothing.
        if (popupWindow != null && popupWindow.isShowing()) return;

        // Passing this activity as the ViewInterface routes the popup layout to getChildView,
        // which binds its views.
        popupWindow = new CommonPopupWindow.Builder(this)
                .setView(R.layout.popu_shop_car)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                .setViewOnclickListener(this)
                .setBackGroundLevel(0.4f)//取值范围0.0f-1.0f 值越小越暗
                .create();

        //设置 showAtLocation 的相对位置
        popupWindow.showAtLocation(parent,Gravity.BOTTOM,0,0);
    }


    @Override
    public void getChildView(View view, int layoutResId) {

        //根据布局文件的id 来处理不同的逻辑
        if (layoutResId == R.layout.popu_shop_car) {
            setPopuShopCar(view);
        }

    }

    private void setPopuShopCar(final View view) {
        // Popup views are kept in fields, so later changeTotalPrice calls from clicks or events
        // keep them current.
        txSelected = view.findViewById(R.id.tx_popu_selected_item);
        final TextView txClean = view.findViewById(R.id.tx_popu_clean);
        listView = view.findViewById(R.id.lv_popu_shop_car);
        txPrice4c = view.findViewById(R.id.tx_price_commodity);
        txNum4c = view.findViewById(R.id.tx_num_commodity);


        // The popup's lay_bottom section is hidden on this page.
        view.findViewById(R.id.lay_bottom).setVisibility(View.GONE);
        TextView txSettle= view.findViewById(R.id.tx_settle_commodity);
        // Refreshes numForDetail before the list is sized and handed to the adapter.
        changeTotalPrice(txPrice4c, txNum4c, txSelected,txNum);

        setListViewHeight(listView);

        PopuShopCarAdapter adapter = new PopuShopCarAdapter(numForDetail, DetailCommodityActivity.this);
        listView.setAdapter(adapter);

        txSettle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed after submitOrder whether or not the order screen opened.
                submitOrder();
                popupWindow.dismiss();

            }
        });
        txClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes every cart row, then refreshes so the badges hide and the total shows
                // ¥0.00.
                myApplication.getDBAdapter().deleteShopCar();
                changeTotalPrice(txPrice4c, txNum4c, txSelected,txNum);
                popupWindow.dismiss();
            }
        });
    }

    private void setListViewHeight(ListView view) {
        // With three or more cart rows, the list is fixed at 510 pixels tall. With fewer rows it
        // keeps its layout height.
        if (numForDetail.size() >= 3) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = 510;
            view.setLayoutParams(params);
        }
    }

    /**
     * 防止 1.5 秒内重复提交
     */
    private long lastClickTime = 0;

    private void submitOrder() {

        // Clicks within 1500 ms of the last accepted one are ignored. For example, clicks at 10000
        // and 11200 ms differ by 1200, so the second does nothing. The first click passes because
        // lastClickTime starts at 0.
        if ((System.currentTimeMillis() - lastClickTime) > 1500) {
            lastClickTime = System.currentTimeMillis();
            int num = 0;
            // The count comes from numForDetail as last loaded, not from a fresh database read.
            for (int i = 0; i < numForDetail.size(); i++) {
                num = num + numForDetail.get(i).getCountIncart();

            }

            if (num <= 0) {
                showToast(R.string.commodity_noselect);
            } else {
                Intent intent = new Intent(DetailCommodityActivity.this, StartServiceActivity.class);
                intent.putExtra("JUMP_FROM_STRING","JUMP_F_SHOP_STRING");
                startActivity(intent);
            }

        }
    }

    /**
     * May run before the popup is built; txPrice4c, listView and similar views are then null and
     * are skipped.
     */
    @Subscribe(sticky = true)
    public void shopCarRefresh(EventShopCarBean eventShopCarBean) {
            // The cart is reread from the database on each event; the event's own content is not
            // used.
            changeTotalPrice(txPrice4c, txNum4c, txSelected,txNum );
            // The height is checked again because the number of cart rows may now have reached
            // three.
            if (listView != null) setListViewHeight(listView);

    }
}
