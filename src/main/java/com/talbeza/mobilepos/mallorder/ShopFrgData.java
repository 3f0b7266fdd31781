/*
 * Groups the cart screen's view references, click-debounce time, popup and cart rows into one
 * object with public, mutable fields.
 */
package com.talbeza.mobilepos.mallorder;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.talbeza.mobilepos.commodity.bean.SaleServiceInfoBean;
import com.talbeza.mobilepos.widget.CommonPopupWindow;

import java.util.List;

/**
 * Plain holder for ShopFrg's state fields. Only lastClickTime and numForDetail are set by the
 * constructor; the rest start as null.
 */
public class ShopFrgData {
    public ImageButton imgbtForSearch;
    public EditText editForSearch;
    public TextView txSettle;
    public TextView txPrice;
    public TextView txNum;
    /**
     * The timestamp in milliseconds used by ShopFrg to ignore taps within 1500 ms.
     */
    public long lastClickTime;
    public HousekeepingApplication myApplication;
    public RelativeLayout rlCommodityLayout;
    public View viewLine;
    public CommonPopupWindow popupWindow;
    public TextView txSelected;
    /**
     * The constructor stores the caller's list reference, so later changes to that list show
     * through here.
     */
    public List<SaleServiceInfoBean> numForDetail;

    public ShopFrgData(long lastClickTime, List<SaleServiceInfoBean> numForDetail) {
        this.lastClickTime = lastClickTime;
        this.numForDetail = numForDetail;
    }
}
