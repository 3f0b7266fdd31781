/*
 * Runs the checkout screen for the cart rows stored in the application database, lets the operator
 * pick one of the first three payment codes fetched from a code dictionary, and posts the trade to
 * the server. Customer details come from intent extras and are reloaded, with the list adapter and
 * totals, on every resume, while a sticky EventBus EmptyBean makes the totals refresh. Submitting
 * checks the selected quantity, the customer name, the member-card balance and a stored payment
 * limit, which can require an MD5-checked password popup. After those checks spellUrl builds the
 * '@'-joined item parameters and loadAccounts sends them. On success one of three settlement
 * screens, chosen by the is_pos string resource, is opened and this screen finishes; leaving by
 * back deletes the cart and returns to MainActivity.
 */
package com.talbeza.mobilepos.mallorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.main.MainActivity;
import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.data.Url;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.StrUtils;
import com.talbeza.housekeeping.R;
import com.talbeza.mobilepos.commodity.bean.CodeInforBean;
import com.talbeza.mobilepos.commodity.bean.EmptyBean;
import com.talbeza.mobilepos.commodity.bean.SaleServiceInfoBean;
import com.talbeza.mobilepos.mallorder.adapter.OrderToPayAdapter;
import com.talbeza.mobilepos.mallorder.bean.PayBean;
import com.talbeza.mobilepos.utils.SPUtils;
import com.talbeza.mobilepos.utils.StringUtil;
import com.talbeza.mobilepos.widget.ListViewForNest;
import com.talbeza.mobilepos.widget.PayPwdEditText;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrderToPayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The four customer fields and orgId are filled from intent extras in initData; balance is
     * also parsed as a float when a member-card payment is checked in submitOrder.
     */
    private String realName;//姓名
    private String clientNO;//卡号
    private String LevelName;//级别
    private String balance;//余额
    private String orgId;
    private HousekeepingApplication housekeepingApp;
    private Context mContext;
    private TextView tv_back;

    private TextView txSubmit, txPrice, txNum,
            txCustomerName, txCustomerCardno,
            txCustomerlevel, txCustomerBalance, txPaystyle;
    private LinearLayout lyPaystyle;


    /**
     * Replaced by a fresh cart read in changePrice and submitOrder, so its initial empty list is
     * only a placeholder.
     */
    private List<SaleServiceInfoBean> numForDetail = new ArrayList<>();
    private ListViewForNest listOrder;
    private OrderToPayAdapter orderToPayAdapter;
    private PopupWindow popupWindow = null, ensurePopu = null;
    /**
     * Filled by the payment-code loader; the popup maps index 0 to the cash row, 1 to the member
     * row and 2 to the card row, and pos indexes into it.
     */
    private List<CodeInforBean> inforList = new ArrayList<>();

    /**
     * Both loaders are created on first use and then reused, so their callbacks see the activity's
     * current fields.
     */
    private Loader<PayBean> payBeanLoader;
    private Loader<CodeInforBean> paystyleLoader;

    private TextView txMember, txCard, txCash;
    private RelativeLayout rlMember, rlCash, rlCard;
    private ImageView imgMember, imgCard, imgCash;
    private PopupWindow limitPopupWindow = null;
    private PayPwdEditText edPwd;
    /**
     * Read from the is_pos string resource in initData: "1" and "2" pick the two POS finish
     * screens and any other value picks the plain one.
     */
    private String isPos; // 决定结算完成后跳转的页面
    /**
     * Rebuilt by spellUrl just before each loadAccounts call; the success callback reads the same
     * builders to fill the finish screen's extras.
     */
    private StringBuilder itemIds;
    private StringBuilder itemNames;
    private StringBuilder itemAmounts;
    private StringBuilder itemActualPrices;
    // 当前选中的支付方式在 inforList 中的下标
    private int pos = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before loadPaystyles because the loader's success callback writes into
        // txPaystyle; customer data waits until onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_to_pay);
        mContext = this;
        setActivityTitle("订单详情");
        housekeepingApp = HousekeepingApplication.getApplication();
        initView();
        loadPaystyles();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a new adapter over the current cart rows is built each time the
        // screen comes back.
        initData();
        listOrder.setAdapter(orderToPayAdapter);// 刷新界面时，加载数据
        orderToPayAdapter.notifyDataSetChanged();
        changePrice();// 底部价格刷新
        // 注册订单加减后的通知列表刷新的方法
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 拼接下单接口的商品参数
     */
    private void spellUrl() {

        // Re-reads the cart so the request matches the rows at submit time, not when the screen
        // opened.
        ArrayList<SaleServiceInfoBean> allList = housekeepingApp.getDBAdapter().getShopCar();
        itemIds = new StringBuilder();
        itemNames = new StringBuilder();
        itemAmounts = new StringBuilder();
        itemActualPrices = new StringBuilder();
        for (int i = 0; i < allList.size(); i++) {

            SaleServiceInfoBean saleInfo = allList.get(i);
            // Keeps only selected rows with a nonzero quantity; e.g. rows with ids 3 and 7,
            // quantities 1 and 2, give itemIds "3@7@" and itemAmounts "1@2@" before trimming.
            if (saleInfo.isSelect() && saleInfo.getCountIncart() != 0) {
                itemIds.append(saleInfo.getId()).append("@");
                itemNames.append(saleInfo.getItemName()).append("@");
                itemAmounts.append(saleInfo.getCountIncart()).append("@");
                // 按会员卡级别查询的价格
                String levelPrice = housekeepingApp.getDBAdapter().getProducePrice(String.valueOf(saleInfo.getId()), SPUtils.getCardLevel(mContext));
                // An empty string from the level-price lookup means this card level has no special
                // price for the item.
                if ("".equals(levelPrice)) {
                    // 没有级别价格时用售价
                    itemActualPrices.append(saleInfo.getPrice()).append("@");

                } else {
                    itemActualPrices.append(levelPrice).append("@");
                }
            }

        }
        // Drops the trailing '@', turning "3@7@" into "3@7"; this needs at least one appended row,
        // which submitOrder's num > 0 check gives, because num only counts selected rows.
        itemIds.deleteCharAt(itemIds.length() - 1);
        itemAmounts.deleteCharAt(itemAmounts.length() - 1);
        itemActualPrices.deleteCharAt(itemActualPrices.length() - 1);


    }

    private void loadAccounts() {

        // The anonymous loader is built once and kept, so repeated submits reuse the same
        // callback.
        if (payBeanLoader == null) {
            payBeanLoader = new Loader<PayBean>() {
                @Override
                public void onSuccess(PayBean payBean) {
                    super.onSuccess(payBean);
                    Intent intent;
                    // The finish screen is chosen by the is_pos resource; an empty value falls
                    // through to the plain settlement screen.
                    if (!TextUtils.isEmpty(isPos)) {

                        // Both POS variants receive the same extras plus tradeDate from the server
                        // response; the plain screen gets no tradeDate.
                        if (isPos.equals("1")) {
                            intent = new Intent(mContext, SettlementPosFinishActivity.class);
                            intent.putExtra("realName", realName);
                            intent.putExtra("clinetNO", clientNO);
                            // serialNO and tradeDate come from the server's reply, paymentType is
                            // the name at pos, and paymentAmount is recomputed from the cart when
                            // the reply arrives.
                            intent.putExtra("serialNO", payBean.getSerialNO());
                            intent.putExtra("paymentType", inforList.get(pos).getCodeName());
                            intent.putExtra("itemNames", itemNames.toString());
                            intent.putExtra("itemAmounts", itemAmounts.toString());
                            intent.putExtra("itemActualPrices", itemActualPrices.toString());
                            intent.putExtra("paymentAmount", calculateActualPrice());
                            intent.putExtra("tradeDate", payBean.getTradeDate());
                        } else if (isPos.equals("2")) {
                            // Same extras as the "1" branch, sent to the newer POS finish screen.
                            intent = new Intent(mContext, SettlementPosNewFinishActivity.class);
                            intent.putExtra("realName", realName);
                            intent.putExtra("clinetNO", clientNO);
                            intent.putExtra("serialNO", payBean.getSerialNO());
                            intent.putExtra("paymentType", inforList.get(pos).getCodeName());
                            intent.putExtra("itemNames", itemNames.toString());
                            intent.putExtra("itemAmounts", itemAmounts.toString());
                            intent.putExtra("itemActualPrices", itemActualPrices.toString());
                            intent.putExtra("paymentAmount", calculateActualPrice());
                            intent.putExtra("tradeDate", payBean.getTradeDate());
                        } else {
                            // Any other non-empty is_pos value ends here.
                            intent = new Intent(mContext, SettlementFinishActivity.class);
                            intent.putExtra("realName", realName);
                            intent.putExtra("clinetNO", clientNO);
                            intent.putExtra("serialNO", payBean.getSerialNO());
                            intent.putExtra("paymentType", inforList.get(pos).getCodeName());
                            intent.putExtra("itemNames", itemNames.toString());
                            intent.putExtra("itemAmounts", itemAmounts.toString());
                            intent.putExtra("itemActualPrices", itemActualPrices.toString());
                            intent.putExtra("paymentAmount", calculateActualPrice());
                        }

                    } else {
                        intent = new Intent(mContext, SettlementFinishActivity.class);
                        intent.putExtra("realName", realName);
                        intent.putExtra("clinetNO", clientNO);
                        intent.putExtra("serialNO", payBean.getSerialNO());
                        intent.putExtra("paymentType", inforList.get(pos).getCodeName());
                        intent.putExtra("itemNames", itemNames.toString());
                        intent.putExtra("itemAmounts", itemAmounts.toString());
                        intent.putExtra("itemActualPrices", itemActualPrices.toString());
                        intent.putExtra("paymentAmount", calculateActualPrice());
                    }

                    // finish() removes the paid order from the back stack so back cannot return to
                    // it.
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onError(String errorMsg) {
                    super.onError(errorMsg);
                    // On error only a toast is shown; the cart and screen stay as they were, so
                    // the operator can submit again.
                    showToast(errorMsg);
                }
            };

        }

        // Parameters are concatenated as they are; the total is cast to float, so a cart worth
        // 25.0 sends "paymentAmount=25.0", and the item lists are the '@'-joined strings from
        // spellUrl.
        String url = Url.GET_ADDTRADERECORD +
                "?orgId=" + orgId +
                "&cardNO=" + SPUtils.getCardNo(mContext) +
                "&paymentType=" + inforList.get(pos).getCodeNo() +
                "&paymentAmount=" + (float) calculateActualPrice() +
                "&itemIds=" + itemIds.toString() +
                "&itemAmounts=" + itemAmounts.toString() +
                "&itemActualPrices=" + itemActualPrices.toString();


        // Caching is off so every submit reaches the server, and login checking is on for this
        // request.
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true).setShowLog(true);
        payBeanLoader.loadAssessByAsync(url.trim(), this, config);
    }

    private void initData() {
        // Read from resources, not from the intent, so every order in this build ends on the same
        // kind of finish screen.
        isPos = getResources().getString(R.string.is_pos);
        ArrayList<SaleServiceInfoBean> allList = housekeepingApp.getDBAdapter().getShopCar();
        // The adapter lists every cart row, selected or not; only the totals filter by selection.
        orderToPayAdapter = new OrderToPayAdapter(allList, this);//初始化订单适配器

        Intent intent = getIntent();
        // The card number extra is read under the key "clinetNO", and loadAccounts passes it on
        // under that same spelling.
        realName = intent.getStringExtra("realName");
        clientNO = intent.getStringExtra("clinetNO");
        LevelName = intent.getStringExtra("LevelName");
        balance = intent.getStringExtra("balance");
        orgId = intent.getStringExtra("orgId");

        txCustomerCardno.setText(StrUtils.defIfEmpty(clientNO, ""));//客户卡号
        txCustomerName.setText(StrUtils.defIfEmpty(realName, ""));//客户姓名
        txCustomerlevel.setText(StrUtils.defIfEmpty(LevelName, ""));//客户级别
        txCustomerBalance.setText(StrUtils.defIfEmpty(balance, ""));//客户余额

    }

    /**
     * Binds the screen's views; only the back action, the submit button and the payment-method row
     * get click handling, all routed to onClick.
     */
    private void initView() {
        tv_back = findViewById(R.id.action_back);//返回
        tv_back.setVisibility(View.VISIBLE);
        listOrder = findViewById(R.id.list_activity_order);
        txSubmit = findViewById(R.id.tx_order_bottom_submit);//提交订单
        txPrice = findViewById(R.id.tx_price_commodity);//合计
        txNum = findViewById(R.id.tx_num_commodity);//数量
        txCustomerName = findViewById(R.id.tx_order_servicing_name);//客户姓名
        txCustomerCardno = findViewById(R.id.tx_order_toservicie_customer_cardno);//卡号
        txCustomerlevel = findViewById(R.id.tx_order_toservicie_customer_level);//级别
        txCustomerBalance = findViewById(R.id.tx_order_toservicie_customer_balance);//余额
        txPaystyle = findViewById(R.id.tx_order_toservicie_customer_paystyle);//支付方式
        lyPaystyle = findViewById(R.id.ly_paystyle);//选择支付方式


        tv_back.setOnClickListener(this);
        txSubmit.setOnClickListener(this);
        lyPaystyle.setOnClickListener(this);

    }

    /**
     * 加载支付方式
     */
    private void loadPaystyles() {


        // Built once on first call; loadPaystyles is only called from onCreate.
        if (paystyleLoader == null) {
            paystyleLoader = new Loader<CodeInforBean>() {
                @Override
                public void onSuccess(List<CodeInforBean> paystyles) {
                    super.onSuccess(paystyles);

                    // addAll appends, so inforList holds the codes in the order the server returns
                    // them, and the popup's fixed indices rely on that order.
                    inforList.addAll(paystyles);
                    // Shows index 1 as the default method, which matches pos starting at 1.
                    txPaystyle.setText("" + inforList.get(1).getCodeName());


                }

                @Override
                public void onError(String errorMsg) {
                    super.onError(errorMsg);
                    showToast(errorMsg);
                }
            };
        }

        // Payment methods are requested from the code dictionary by the title given in the query.
        String url = Url.GET_CODEDIC_URL + "?codetitle=ZFFS";
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true).setShowLog(true);
        paystyleLoader.loadAssessByAsync(url, this, config);
    }

    /**
     * Dims the activity window behind a popup with 0.4 and restores it with 1f; every popup in
     * this class pairs the two calls.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onResume.
        EventBus.getDefault().unregister(this); // 反注册
    }

    /**
     * Sticky, so an EmptyBean posted before this screen registered is still received; each event
     * only recomputes the count and price.
     */
    @Subscribe(sticky = true)
    public void changePrice(EmptyBean emptyBean) {
        changePrice();
    }

    /**
     * 合计价格
     */
    private double calculateActualPrice() {
        // Sums price times quantity over selected cart rows, preferring the card-level price over
        // the row's own price.
        ArrayList<SaleServiceInfoBean> allList = housekeepingApp.getDBAdapter().getShopCar();
        double cost = 0.0;
        // 计算购物车中选中商品的合计价格，优先用会员卡级别价格
        for (int i = 0; i < allList.size(); i++) {
            SaleServiceInfoBean shopGoodInfo = allList.get(i);
            if (shopGoodInfo.isSelect()) {
                // Looks up a price by item id and the card level stored in shared preferences.
                String price = housekeepingApp.getDBAdapter().getProducePrice(String.valueOf(allList.get(i).getId()), SPUtils.getCardLevel(this));
                // "".endsWith(price) is true only when price is empty, so an item with no level
                // price falls back to its sale price.
                if ("".endsWith(price)) {
                    price = String.valueOf(allList.get(i).getPrice());
                }//售价，原价
                // A still-empty price counts as "0", which the next test skips.
                if (StringUtil.isEmpty(price))
                    price = "0";
                // Rows with a zero or negative price, or zero quantity, add nothing.
                if (Float.parseFloat(price) > 0 && shopGoodInfo.getCountIncart() != 0) {
                    // The price goes from string to float to string to double; e.g. "12.5" with
                    // quantity 2 adds 25.0.
                    cost += Double.valueOf(Double.parseDouble(String.valueOf(Float.parseFloat(price)))) * shopGoodInfo.getCountIncart();


                } else {
                    cost += 0;
                }

            }
        }

        return cost;
    }

    private void changePrice() {
        // 1.获取数据库中的所需资源
        numForDetail = housekeepingApp.getDBAdapter().getShopCar();
        // 2.定义数量总计
        int num = 0;
        // 3.遍历，统计个数
        for (int i = 0; i < numForDetail.size(); i++) {
            numForDetail.get(i).getCountIncart();
            numForDetail.get(i).getPrice();
            // num adds the quantity of every cart row, selected or not, while the price below only
            // counts selected rows.
            num += numForDetail.get(i).getCountIncart();
        }
        DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足

        // The "0.00" format pads to two decimals, so 25.0 shows as "¥25.00".
        txPrice.setText("¥" + decimalFormat.format(calculateActualPrice()));
        // 4.各个数量值的显示问题
        // 如果num不为0，显示数量
        if (num != 0) {
            // The count badge shows only when num is nonzero and is hidden otherwise.
            txNum.setText(num + "");
            txNum.setVisibility(View.VISIBLE);
        } else if (num == 0) {
            txNum.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so the default finish is skipped and the cart is cleared by
        // backToMain instead.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { //按返回键操作并且不重复

            backToMain();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View view) {
        // Dispatches the three listeners set in initView.
        switch (view.getId()) {

            case R.id.action_back:

                backToMain();
                break;
            case R.id.tx_order_bottom_submit:

                // The order checks and any popups all start in submitOrder.
                submitOrder();
                break;

            case R.id.ly_paystyle://选择支付方式
            {
                // the popup shows the three payment methods once they have loaded
                if (inforList.size() >= 3 && (popupWindow == null || !popupWindow.isShowing())) {
                    // initPopup reads indices 0 to 2 of inforList, hence the size test; the
                    // isShowing test keeps a second popup from stacking on an open one.
                    initPopup();
                }
            }

            break;


        }


    }

    /**
     * 选择支付类型
     */
    private void initPopup() {
        // Inflates a new popup view each time it opens, so the check marks are rebuilt from
        // txPaystyle.
        LayoutInflater minflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup menuView = (ViewGroup) minflater.inflate(
                R.layout.popupwindow_payway, null, true);
        txMember = menuView.findViewById(R.id.tx_popu_payway_member);
        txCard = menuView.findViewById(R.id.tx_popu_payway_card);
        txCash = menuView.findViewById(R.id.tx_popu_payway_cash);
        rlMember = menuView.findViewById(R.id.rl_popu_member);
        rlCash = menuView.findViewById(R.id.rl_popu_cash);
        rlCard = menuView.findViewById(R.id.rl_popu_card);
        imgMember = menuView.findViewById(R.id.img_order_popu_membercheck);
        imgCard = menuView.findViewById(R.id.img_order_popu_cardcheck);
        imgCash = menuView.findViewById(R.id.img_order_popu_cashcheck);
        // Row labels are fixed: card shows index 2, cash index 0, member index 1.
        txCard.setText("" + inforList.get(2).getCodeName());
        txCash.setText("" + inforList.get(0).getCodeName());
        txMember.setText("" + inforList.get(1).getCodeName());

        // The current choice is found by comparing the shown name with codes 0 and 1; any other
        // text marks the card row.
        String sellCode = txPaystyle.getText().toString();
        if (sellCode.equals(inforList.get(0).getCodeName())) {
            imgCard.setSelected(false);
            imgCash.setSelected(true);
            imgMember.setSelected(false);
        } else if (sellCode.equals(inforList.get(1).getCodeName())) {
            imgCard.setSelected(false);
            imgCash.setSelected(false);
            imgMember.setSelected(true);
        } else {
            imgCard.setSelected(true);
            imgCash.setSelected(false);
            imgMember.setSelected(false);

        }


        // The popup is 5/7 of the display width, e.g. 771 px on a 1080 px screen.
        int w = getWindowManager().getDefaultDisplay().getWidth();
        popupWindow = new PopupWindow(menuView, w * 5 / 7,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        backgroundAlpha(0.4f);
        // Each row sets the shown name and pos together, so the name on screen and the code sent
        // by loadAccounts stay in step; then it closes and undims.
        rlCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgCard.setSelected(false);
                imgCash.setSelected(true);
                imgMember.setSelected(false);

                txPaystyle.setText(inforList.get(0).getCodeName());
                pos = 0;
                popupWindow.dismiss();
                backgroundAlpha(1f);

            }
        });
        rlCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgCard.setSelected(true);
                imgCash.setSelected(false);
                imgMember.setSelected(false);

                txPaystyle.setText(inforList.get(2).getCodeName());
                pos = 2;
                popupWindow.dismiss();
                backgroundAlpha(1f);
            }
        });
        rlMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgCard.setSelected(false);
                imgCash.setSelected(false);
                imgMember.setSelected(true);

                txPaystyle.setText(inforList.get(1).getCodeName());
                pos = 1;
                popupWindow.dismiss();
                backgroundAlpha(1f);
            }
        });
    }


    /**
     * 初始化输入支付密码界面
     */
    private void initLimitPopup() {

        LayoutInflater minflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup menuView = (ViewGroup) minflater.inflate(
                R.layout.popu_paylimit, null, true);
        // The password field calls back once entry is complete.
        edPwd = menuView.findViewById(R.id.ed_popu_limit);
        edPwd.initStyle(R.drawable.edit_num_bg, 6, 1f, R.color.bg_commodity_search, R.color.black, 20);
        ImageView btClose = menuView.findViewById(R.id.bt_popu_limit);


        int w = getWindowManager().getDefaultDisplay().getWidth();
        limitPopupWindow = new PopupWindow(menuView, w * 5 / 7,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        limitPopupWindow.setFocusable(true);
        limitPopupWindow.setOutsideTouchable(true);
        limitPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        limitPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        limitPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        backgroundAlpha(0.4f);
        // The close button only acts while the popup is showing, so the dim is restored once.
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (limitPopupWindow != null && limitPopupWindow.isShowing()) {
                    limitPopupWindow.dismiss();
                    backgroundAlpha(1f);
                }
            }
        });


        // On complete entry: no stored password shows a toast, a match submits, a mismatch shows
        // an error, and the popup then closes in every case.
        edPwd.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onFinish(String pwd) {

                //密码正确则提交订单，不正确则提示
                if (StringUtil.isEmpty(SPUtils.getPayPwd(mContext))) {

                    showToast(R.string.ordertopay_nopwd);

                } else {
                    // The stored value is compared with the MD5 of the entered password, so
                    // preferences hold the hash, not the password.
                    if (SPUtils.getPayPwd(mContext).equals(StringUtil.md5(pwd))) {

                        // spellUrl must come first because loadAccounts reads the builders it
                        // fills.
                        spellUrl();
                        loadAccounts();

                    } else {
                        // 验证支付密码不正确
                        showToast(R.string.ordertopay_errorpwd);
                    }

                }
                if (limitPopupWindow != null && limitPopupWindow.isShowing()) {
                    limitPopupWindow.dismiss();
                    backgroundAlpha(1f);
                }

            }
        });


    }

    /**
     * 提交订单
     */
    private void submitOrder() {

        // 1.遍历购物车数据
        numForDetail = housekeepingApp.getDBAdapter().getShopCar();
        int num = 0;                                  //数量总计

        for (int i = 0; i < numForDetail.size(); i++) {
            // Only selected rows count here, unlike the badge count in changePrice.
            if (numForDetail.get(i).isSelect()) {
                num += numForDetail.get(i).getCountIncart();      //计算购物车中选中商品的数量
            }
        }
        // 2.提交
        if (num > 0) {
            // A blank customer name blocks submission.
            if (StrUtils.isEmpty(txCustomerName.getText().toString())) {
                showToast("未获取客户姓名");

            } else if (!inforList.isEmpty()) {
                // Member-card payment (the name at index 1) needs a balance at least equal to the
                // total; e.g. balance "50" and total 80.0 open the low-balance popup, while total
                // 40.0 goes on. When inforList is empty nothing happens at all.
                if (txPaystyle.getText().toString().equals(inforList.get(1).getCodeName()) && (StrUtils.isEmpty(balance) || (float) calculateActualPrice() > Float.parseFloat(balance))) {
                    // The low-balance popup replaces submission; no request is sent on this path.
                    initEnsurePopup();
                } else {

                    // 金额超过支付限额时需输入支付密码
                    if (SPUtils.getPayLimit(mContext) >= 0) {
                        // A negative stored limit turns the check off; with a limit of 100, a
                        // total of 150 asks for the password while exactly 100 submits straight
                        // away.
                        if ((float) calculateActualPrice() > SPUtils.getPayLimit(mContext)) {
                            if (limitPopupWindow == null || !limitPopupWindow.isShowing()) {
                                initLimitPopup();
                            }
                        } else {
                            // Totals within the limit skip the password.
                            spellUrl();
                            loadAccounts();
                        }
                    } else {
                        spellUrl();
                        loadAccounts();
                    }


                }


            }


        } else {
            // Shown when no selected row has any quantity.
            showToast(R.string.ordertopay_noselect);
        }
    }

    /**
     * 返回首页
     */
    private void backToMain() {

        // 删除购物车数据
        housekeepingApp.getDBAdapter().deleteShopCar();
        // 跳转至主页面
        Intent intent = new Intent(mContext, MainActivity.class);
        // The cart rows were deleted first, so the main screen starts with an empty cart.
        startActivity(intent);
        finish();

    }

    /**
     * 余额不足提示
     */
    private void initEnsurePopup() {

        LayoutInflater minflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup menuView = (ViewGroup) minflater.inflate(
                R.layout.popu_ensure_balance, null, true);
        // The confirm button is the popup's only action.
        TextView btEnsure = menuView.findViewById(R.id.tx_popu_ensure);


        int w = getWindowManager().getDefaultDisplay().getWidth();
        ensurePopu = new PopupWindow(menuView, w * 5 / 7,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ensurePopu.setFocusable(true);
        ensurePopu.setOutsideTouchable(true);

        ensurePopu.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        backgroundAlpha(0.4f);
        // Confirming leaves for MainActivity and finishes this screen; unlike backToMain it does
        // not delete the cart rows.
        btEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ensurePopu.dismiss();
                backgroundAlpha(1f);
                Intent intent = new Intent(mContext, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });


    }
}
