/*
 * Shows the receipt screen after a payment, fills its text views from the launching Intent's
 * extras, and can send the same data to a printer as a text ticket. onCreate binds the views in
 * initView and then formats them in showText. The extras "itemNames", "itemAmounts" and
 * "itemActualPrices" are parallel "@"-separated lists that are read by index. The back key, the
 * finish button and the registered back listener each clear the shopping cart through the
 * application's DB adapter and then start MainActivity.
 */
package com.talbeza.mobilepos.mallorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.main.MainActivity;
import com.lanrefen.healson.base.BaseActivity;
import com.talbeza.housekeeping.R;

import java.text.DecimalFormat;

public class SettlementPosNewFinishActivity extends BaseActivity implements View.OnClickListener {

    public TextView TextViewSerialRx;
    private TextView txTradingNo;
    private TextView txTradeDate;
    private TextView txPayStyle;
    private TextView txSpendStyle;
    private TextView txName;
    private TextView txCardNo;
    private TextView txItem;
    private TextView txNum;
    private TextView txPrice;
    private TextView txTotal;
    private TextView txNote;
    private TextView txFinish;
    private String isPos;
    private RelativeLayout rlPrint;
    private Context mContext;

    /**
     * Set at the end of onCreate; all three exit handlers and the back listener use it to clear
     * the cart.
     */
    HousekeepingApplication ia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);
        mContext = this;
        setActivityTitle("支付成功");
        initView();
        showText();
        registerBackBtn(new OnBackListener() {

            @Override
            public void onBack() {
                Intent intent = new Intent(mContext, MainActivity.class);
                ia.getDBAdapter().deleteShopCar();
                startActivity(intent);
            }
        });
        // Assigning this after registerBackBtn still works, because onBack only reads ia when the
        // user triggers it later.
        ia = HousekeepingApplication.getApplication();
    }

    /**
     * Each loop re-reads and re-splits the extras for every index. itemActualPrices must have at
     * least as many "@" entries as itemAmounts, or the index lookup throws. A missing extra makes
     * getStringExtra return null, so split throws a NullPointerException.
     */
    private void showText() {
        txName.setText(getIntent().getStringExtra("realName"));
        txCardNo.setText(getIntent().getStringExtra("clinetNO"));
        txPayStyle.setText(getIntent().getStringExtra("paymentType"));
        txTradingNo.setText(getIntent().getStringExtra("serialNO"));
        txTradeDate.setText(getIntent().getStringExtra("tradeDate"));
        txSpendStyle.setText("消费");
        StringBuilder sb_name = new StringBuilder();
        for (int i = 0; i < getIntent().getStringExtra("itemNames").split("@").length; i++) {
            if (i > 0) {
                sb_name.append("\n\n");
            }
            String name = getIntent().getStringExtra("itemNames").split("@")[i];
            // Names longer than five characters are cut to five plus "...", so "ABCDEFG" becomes
            // "ABCDE...".
            if (name.length() > 5) {
                sb_name.append(name.substring(0, 5) + "...");
            } else {
                sb_name.append(name);
            }

        }
        StringBuilder sb_count = new StringBuilder();
        for (int i = 0; i < getIntent().getStringExtra("itemAmounts").split("@").length; i++) {
            if (i > 0) {
                sb_count.append("\n\n");
            }
            String count = getIntent().getStringExtra("itemAmounts").split("@")[i];
            String actualPrice = getIntent().getStringExtra("itemActualPrices").split("@")[i];
            // Builds one "count/¥unit" line per item, so count "2" with price "15.5" gives
            // "2/¥15.50".
            sb_count.append(count + "/¥" + formatPrice(Float.parseFloat(actualPrice)));
        }

        StringBuilder sb_price = new StringBuilder();
        for (int i = 0; i < getIntent().getStringExtra("itemAmounts").split("@").length; i++) {
            int count = Integer.parseInt(getIntent().getStringExtra("itemAmounts").split("@")[i]);
            float actualPrice = Float.parseFloat(getIntent().getStringExtra("itemActualPrices").split("@")[i]);
            // The line total is computed in float; for example, 3 × 12.5 = 37.5 is shown as
            // "¥37.50".
            float priceTotal = count * actualPrice;
            if (i > 0) {
                sb_price.append("\n\n");
            }
            sb_price.append("¥" + formatPrice(Float.parseFloat(priceTotal + "")));
        }
        txPrice.setText(sb_price.toString());
        txNum.setText(sb_count.toString());
        txItem.setText(sb_name.toString());
        // paymentAmount is a double extra that defaults to 0.0 when absent, so a missing amount
        // shows "¥0.00".
        txTotal.setText("¥" + formatPrice(Float.parseFloat(getIntent().getDoubleExtra("paymentAmount", 0.00) + "")));
    }

    private void initView() {
        isPos = getResources().getString(R.string.is_pos);
        txTotal = findViewById(R.id.tx_total);
        txItem = findViewById(R.id.tx_project_item);
        txNum = findViewById(R.id.tx_print_num);
        txPrice = findViewById(R.id.tx_print_price);

        txName = findViewById(R.id.tx_project_cust_name);
        txCardNo = findViewById(R.id.tx_project_cust_cardno);
        txTradingNo = findViewById(R.id.tx_project_cust_trading);
        txTradeDate = findViewById(R.id.tx_project_cust_tradedate);
        txSpendStyle = findViewById(R.id.tx_project_cust_spend_style);
        txPayStyle = findViewById(R.id.tx_project_cust_spend_paystyle);

        txNote = findViewById(R.id.tx_print_note);
        txFinish = findViewById(R.id.tx_print_finish);
        txNote.setOnClickListener(this);
        txFinish.setOnClickListener(this);
        rlPrint = findViewById(R.id.rl_print);
        // The isPos check below decides the final visibility of the print row.
        rlPrint.setVisibility(View.VISIBLE);
        // "1" and "2" mean a POS terminal is attached, so printing is offered
        if (!isPos.isEmpty()) {
            if (isPos.equals("1")) {
                rlPrint.setVisibility(View.VISIBLE);
            } else if (isPos.equals("2")) {
                rlPrint.setVisibility(View.VISIBLE);
            } else {
                rlPrint.setVisibility(View.GONE);
            }
        } else {
            rlPrint.setVisibility(View.GONE);
        }
    }

    /**
     * "#0.00" keeps at least one integer digit and exactly two decimals, so 5f gives "5.00" and
     * 0.5f gives "0.50".
     */
    public static String formatPrice(float f) {
        DecimalFormat fnum = new DecimalFormat("#0.00");
        return fnum.format(f);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of the back key is handled. Returning true consumes it, so the
        // default back handling does not also run after finish().
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            ia.getDBAdapter().deleteShopCar();
            Intent intent = new Intent(mContext, MainActivity.class);
            startActivity(intent);
            finish();

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tx_print_note) {
            // The print button is disabled while the ticket is built and sent; printText
            // re-enables it when it finishes.
            txNote.setClickable(false);
            printText();
        } else if (id == R.id.tx_print_finish) {
            ia.getDBAdapter().deleteShopCar();
            Intent intent = new Intent(mContext, MainActivity.class);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Rebuilds the receipt data as a ticket string. Item names longer than five characters are cut
     * to five plus "..."; shorter names are padded with five spaces before the count/unit and
     * amount columns.
     */
    private void printText() {
        String reTXT = "        会员订单小票凭证\n";
        reTXT = reTXT + "--------------------------------\n";
        reTXT = reTXT + "会员姓名: " + getIntent().getStringExtra("realName") + "\n";
        reTXT = reTXT + "会员卡号: " + getIntent().getStringExtra("clinetNO") + "\n";
        reTXT = reTXT + "交易流水: " + getIntent().getStringExtra("serialNO") + "\n";
        reTXT = reTXT + "下单时间: " + getIntent().getStringExtra("tradeDate") + "\n";
        reTXT = reTXT + "消费类型: " + "消费" + "\n";
        reTXT = reTXT + "支付方式: " + getIntent().getStringExtra("paymentType") + "\n";
        reTXT = reTXT + "--------------------------------\n";
        reTXT = reTXT + "服务项目    数量/单价    金额\n";
        for (int i = 0; i < getIntent().getStringExtra("itemNames").split("@").length; i++) {
            int count = Integer.parseInt(getIntent().getStringExtra("itemAmounts").split("@")[i]);
            float actualPrice = Float.parseFloat(getIntent().getStringExtra("itemActualPrices").split("@")[i]);
            float priceTotal = count * actualPrice;
            String name = getIntent().getStringExtra("itemNames").split("@")[i];
            if (name.length() > 5) {
                reTXT = reTXT + name.substring(0, 5) + "...";
            } else {
                reTXT = reTXT + name + "     ";
            }
            reTXT = reTXT + getIntent().getStringExtra("itemAmounts").split("@")[i] + "/" + formatPrice(Float.parseFloat(getIntent().getStringExtra("itemActualPrices").split("@")[i])) + "    " + formatPrice(Float.parseFloat(priceTotal + "")) + "\n";
            Integer.parseInt(getIntent().getStringExtra("itemAmounts").split("@")[i]);
        }
        reTXT = reTXT + "--------------------------------\n";
        // Here the amount is cast straight to float before formatting, whereas showText converts
        // it through a string.
        reTXT = reTXT + "实付金额: " + formatPrice((float) getIntent().getDoubleExtra("paymentAmount", 0.00)) + "\n\n";
        // The loop sends the same ticket text twice, so two copies are printed.
        for (int i = 0; i < 2; i++) {
            HousekeepingApplication.printText(1, 0, reTXT + "\n");
        }

        txNote.setClickable(true);
    }
}
