/*
 * Lets the user put service items into a cart and go on to settlement. The cart rows live in the
 * application's DB adapter. changeTotalPrice reloads them into numForDetail and updates the price
 * and count views. It runs on resume and on the sticky EventBus events EmptyBean and
 * EventShopCarBean. Tapping the bottom bar opens a CommonPopupWindow, which calls back
 * getChildView to wire up the popup's list, totals and buttons. Category picks and searches
 * replace the content area with a DetailCommodityListFragment.
 */
package com.talbeza.mobilepos.mallorder;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.main.MainActivity;
import com.obrevan.housekeeping.startservice.StartServiceActivity;
import com.lanrefen.healson.base.BaseFrg;
import com.talbeza.housekeeping.R;
import com.talbeza.mobilepos.commodity.ClassifyFragment;
import com.talbeza.mobilepos.commodity.ClassifyListAdapter;
import com.talbeza.mobilepos.commodity.DetailCommodityListFragment;
import com.talbeza.mobilepos.commodity.bean.EmptyBean;
import com.talbeza.mobilepos.commodity.bean.SaleServiceInfoBean;
import com.talbeza.mobilepos.mallorder.adapter.PopuShopCarAdapter;
import com.talbeza.mobilepos.mallorder.bean.EventShopCarBean;
import com.talbeza.mobilepos.widget.CommonPopupWindow;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 消费项目
 */
public class ShopFrg extends BaseFrg implements View.OnClickListener, ClassifyFragment.OnFragmentInteractionListener, CommonPopupWindow.ViewInterface {

    private ImageButton imgbtForSearch;
    private EditText editForSearch;
    private TextView txSettle;
    /**
     * txNum4c, txPrice4c, txSelected and listView belong to the popup and stay null until it is
     * first built; changeTotalPrice skips null views.
     */
    TextView txNum4c;
    TextView txPrice4c;
    private TextView txPrice;
    private TextView txNum;
    /**
     * Holds the time of the last accepted search or settle tap in milliseconds, and is used to
     * ignore repeats within 1500 ms.
     */
    private long lastClickTime = 0;
    private HousekeepingApplication myApplication;
    private RelativeLayout rlCommodityLayout;
    private View viewLine;
    private CommonPopupWindow popupWindow;
    TextView txSelected;
    /**
     * Refilled from the DB by every changeTotalPrice call. The popup's PopuShopCarAdapter is given
     * this same list, so a refill changes the adapter's data in place.
     */
    private List<SaleServiceInfoBean> numForDetail = new ArrayList<>();
    ListView listView;

    @Override
    public void initView(View view) {
        setFrgTitle("消费项目");
        imgbtForSearch = view.findViewById(R.id.imgbt_search_commodity);
        editForSearch = view.findViewById(R.id.commodity_edit);
        txSettle = view.findViewById(R.id.tx_settle_commodity);
        txPrice = view.findViewById(R.id.tx_price_commodity);
        txNum = view.findViewById(R.id.tx_num_commodity);
        viewLine = view.findViewById(R.id.view_commodity);
        rlCommodityLayout = view.findViewById(R.id.rl_conmmodity);
        txSettle.setOnClickListener(this);
        imgbtForSearch.setOnClickListener(this);
        rlCommodityLayout.setOnClickListener(this);
        editForSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchProject();
                }
                return false;
            }
        });
    }

    @Override
    public void fillData() {
        myApplication = HousekeepingApplication.getApplication();
        // myApplication must be set before register, because sticky events are delivered during
        // register and their handlers call changeTotalPrice, which uses the DB adapter.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the popup exists, txSelected and txNum4c are null, so only the fragment's own
        // price and count views change.
        changeTotalPrice(txPrice, txNum, txSelected, txNum4c);
        if (popupWindow != null && popupWindow.isShowing()) {
            changeTotalPrice(txPrice4c, txNum, txSelected, txNum4c);
        }
    }

    /**
     * Sticky subscription: the last EmptyBean posted is also delivered when this fragment
     * registers, not only events posted afterwards.
     */
    @Subscribe(sticky = true)
    public void priceChange(EmptyBean bean) {
        changeTotalPrice(txPrice, txNum, txSelected, txNum4c);
        if (popupWindow != null && popupWindow.isShowing()) {
            changeTotalPrice(txPrice4c, txNum, txSelected, txNum4c);
        }

    }

    @Subscribe(sticky = true)
    public void shopCarRefresh(EventShopCarBean bean) {
        changeTotalPrice(txPrice, txNum, txSelected, txNum4c);
        if (popupWindow != null && popupWindow.isShowing()) {
            changeTotalPrice(txPrice4c, txNum, txSelected, txNum4c);
        }
        // listView is null until the popup has been opened once.
        if (listView != null) {
            setListViewHeight(listView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_commodity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tx_settle_commodity) {
            submitOrder();
        } else if (id == R.id.imgbt_search_commodity) {
            // Taps within 1500 ms of the last search or settle are ignored. lastClickTime is shared
            // with submitOrder, so a search also briefly blocks settling.
            if ((System.currentTimeMillis() - lastClickTime) > 1500) {
                lastClickTime = System.currentTimeMillis();
                searchProject();
            }
        } else if (id == R.id.rl_conmmodity) {
            showUpPop(viewLine);
        }
    }

    /**
     * Returns while a popup is already showing. Each new popup rebinds the popup view fields
     * through getChildView.
     */
    private void showUpPop(View view) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        popupWindow = new CommonPopupWindow.Builder(getActivity())
                .setView(R.layout.popu_shop_car)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setViewOnclickListener(this)
                .setBackGroundLevel(.4f)
                .create();

        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Uses numForDetail as last loaded by changeTotalPrice and does not re-read the DB.
     * StartServiceActivity is opened only when the cart counts add up to more than zero.
     */
    private void submitOrder() {
        if ((System.currentTimeMillis() - lastClickTime) > 1500) {
            lastClickTime = System.currentTimeMillis();

            int i = 0;

            for (int j = 0; j < numForDetail.size(); j++) {
                i += numForDetail.get(j).getCountIncart();
            }
            if (i > 0) {
                Intent intent = new Intent(getActivity(), StartServiceActivity.class);
                intent.putExtra("JUMP_FROM_STRING", "JUMP_F_SHOP_STRING");
                startActivity(intent);
            } else {
                showToast(R.string.commodity_noselect);
            }
        }
    }

    private void searchProject() {
        // trim() never returns null, so the block below always runs, including for an empty key.
        String key = editForSearch.getText().toString().trim();
        if (key != null) {
            // Menu id -2 opens the detail list in search mode with the key. The category adapter
            // is then set to position -1, so no category stays highlighted.
            onFragmentInteraction(-2, key);
            ClassifyListAdapter adapter = ((ClassifyFragment) getChildFragmentManager()
                    .findFragmentById(R.id.fragmen_title)).getAdapter();
            adapter.setSelectedPosition(-1);
            adapter.notifyDataSetInvalidated();
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(imgbtForSearch.getWindowToken(), 0);
    }


    /**
     * The parameters shadow the fields of the same names, so callers choose which views to update.
     * For example, rows (count 2, price 10.0) and (count 1, price 5.5) give "¥25.50", "已选服务(3)"
     * and badges showing "3". A total count of 0 hides both badges.
     */
    private void changeTotalPrice(TextView txPrice, TextView txNum, TextView txSelected, TextView txNum4c) {
        numForDetail.clear();
        numForDetail.addAll(myApplication.getDBAdapter().getShopCar());

        double prices = 0;
        int i = 0;
        for (int j = 0; j < numForDetail.size(); j++) {
            prices += numForDetail.get(j).getCountIncart() * numForDetail.get(j).getPrice();
            i += numForDetail.get(j).getCountIncart();
        }
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (txPrice != null) {
            txPrice.setText("¥" + decimalFormat.format(prices));
        }
        if (txSelected != null) {
            txSelected.setText("已选服务(" + i + ")");
        }
        if (txNum4c != null) {
            if (i != 0) {
                txNum4c.setText("" + i);
                txNum4c.setVisibility(View.VISIBLE);
            } else {
                txNum4c.setVisibility(View.GONE);
            }

        }

        if (txNum != null) {
            if (i != 0) {
                txNum.setText("" + i);
                txNum.setVisibility(View.VISIBLE);
            } else {
                txNum.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFragmentInteraction(int menu, String name) {
        // Menu id -1 clears the search box before the detail list is replaced.
        if (menu == -1) {
            editForSearch.setText("");
        }
        DetailCommodityListFragment detailFragment = DetailCommodityListFragment.newInstance(menu, name);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_content, detailFragment);
        // commitAllowingStateLoss lets the replace run even after the activity's state has been
        // saved, at the cost of that transaction possibly not being restored.
        transaction.commitAllowingStateLoss();


    }

    @Override
    public void getChildView(View popView, int layoutResId) {
        if (layoutResId == R.layout.popu_shop_car) {
            setPopuShopCar(popView);
        }
    }

    private void setPopuShopCar(View view) {
        txSelected = view.findViewById(R.id.tx_popu_selected_item);
        TextView txClean = view.findViewById(R.id.tx_popu_clean);
        listView = view.findViewById(R.id.lv_popu_shop_car);
        txPrice4c = view.findViewById(R.id.tx_price_commodity);
        txNum4c = view.findViewById(R.id.tx_num_commodity);
        TextView txSettle4c = view.findViewById(R.id.tx_settle_commodity);

        // The badge views are passed in swapped positions. changeTotalPrice gives txNum and
        // txNum4c the same count and visibility, so the result is unchanged.
        changeTotalPrice(txPrice4c, txNum4c, txSelected, txNum);
        setListViewHeight(listView);
        PopuShopCarAdapter adapter = new PopuShopCarAdapter(numForDetail, getActivity());
        listView.setAdapter(adapter);

        // The popup layout has its own bottom radio buttons, styled through the host activity.
        // This cast requires the fragment to be hosted by MainActivity.
        int imgSelSize = getResources().getDimensionPixelOffset(
                R.dimen.main_bottom_raidio_size);
        RadioButton rBtWork = view
                .findViewById(R.id.btn_work);
        ((MainActivity) getActivity()).setRadioCompound(imgSelSize,
                rBtWork);

        RadioButton rBtShop = view
                .findViewById(R.id.btn_shop);
        ((MainActivity) getActivity()).setRadioCompound(imgSelSize,
                rBtShop);

        RadioButton rBtNurse = view
                .findViewById(R.id.btn_nurse);
        ((MainActivity) getActivity()).setRadioCompound(imgSelSize,
                rBtNurse);

        RadioButton rBtSetting = view
                .findViewById(R.id.btn_setting);
        ((MainActivity) getActivity()).setRadioCompound(imgSelSize,
                rBtSetting);

        txSettle4c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
                // The popup closes even when submitOrder does nothing because of the debounce or
                // an empty cart.
                popupWindow.dismiss();
            }
        });
        txClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myApplication.getDBAdapter().deleteShopCar();
                // The item list shows cart counts too: tell it the cart is empty.
                EventBus.getDefault().postSticky(new EventShopCarBean());
                changeTotalPrice(txPrice, txNum, txSelected, txNum4c);
                popupWindow.dismiss();
            }
        });

    }


    /**
     * With three or more cart rows, the list height is fixed to 510 pixels. With fewer rows, the
     * height is left as it is, including a height set by an earlier call.
     */
    private void setListViewHeight(ListView listView) {
        if (numForDetail.size() >= 3) {
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            layoutParams.height = 510;
            listView.setLayoutParams(layoutParams);
        }
    }
}
