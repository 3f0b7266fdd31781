/*
 * Shows the payment-success screen, filled from the launching Intent with customer and payment
 * details plus three aligned columns: item names, quantity with unit price, and line totals. Items
 * arrive as '@'-separated strings whose positions must correspond across itemNames, itemAmounts
 * and itemActualPrices. Leaving by the title back button or the hardware back key empties the cart
 * through the application's DB adapter and opens MainActivity.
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
import com.lanrefen.healson.util.CalendarUtils;
import com.lanrefen.healson.util.StrUtils;
import com.talbeza.housekeeping.R;

import java.text.DecimalFormat;

public class SettlementFinishActivity extends BaseActivity
{
	private Context mContext;
	private TextView txTotal, txItem, txNum, txPrice,txName,txCardNo,txTradingNo,txTradeDate,txSpendStyle,txPayStyle;
	private RelativeLayout rlPrint;
	/**
	 * Set at the end of onCreate, after the back listener is registered; the listener and
	 * onKeyDown read it only when back is pressed.
	 */
	HousekeepingApplication ia;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print);
		mContext = this;
		setActivityTitle("支付成功");
		initView();
		showText();

		registerBackBtn(new OnBackListener()
		{
			@Override
			public void onBack()
			{
					Intent it = new Intent(mContext, MainActivity.class);
					ia.getDBAdapter().deleteShopCar();
					startActivity(it);

			}
		});

		ia = HousekeepingApplication.getApplication();
	}

	private void showText()
	{
		txName.setText(getIntent().getStringExtra("realName"));
		txCardNo.setText(getIntent().getStringExtra("clinetNO"));
		txPayStyle.setText(getIntent().getStringExtra("paymentType"));
		txTradingNo.setText(getIntent().getStringExtra("serialNO"));
		txTradeDate.setText(StrUtils.deleteLastNDigits(CalendarUtils.getFormatNowTime(), 3));
		txSpendStyle.setText("消费");

		StringBuilder itemName = new StringBuilder();
		StringBuilder itemNum = new StringBuilder();
		StringBuilder itemPrice = new StringBuilder();


		// The extra is split again on every loop test and row. Names longer than five characters
		// are cut to five plus "...", e.g. "ABCDEFGH" shows as "ABCDE...".
		for (int i = 0; i < getIntent().getStringExtra("itemNames").split("@").length; i++)
		{
			if (i > 0)
			{
				// The same blank-line separator is used in all three columns so rows line up
				// across the TextViews.
				itemName.append("\n\n");
			}
			String item = getIntent().getStringExtra("itemNames").split("@")[i];
			if(item.length() > 5)
			{
				itemName.append(item.substring(0,5) + "...");
			}else
			{
				itemName.append(item);
			}

		}

		for (int i = 0; i < getIntent().getStringExtra("itemAmounts").split("@").length; i++)
		{
			if (i > 0)
			{
				itemNum.append("\n\n");
			}


			// Uses index i of itemActualPrices, so that list needs at least as many entries as
			// itemAmounts; amount "2" with price "12.5" shows "2/¥12.50".
			itemNum.append(getIntent().getStringExtra("itemAmounts").split("@")[i] + "/¥" + formatPrice(Float.parseFloat( getIntent().getStringExtra("itemActualPrices").split("@")[i])));
		}
		// The line total is the amount parsed as an int times the float price: "2" and "12.5" give
		// 25.0, shown as "¥25.00"; an amount like "1.5" makes Integer.parseInt throw.
		for (int i = 0; i < getIntent().getStringExtra("itemAmounts").split("@").length; i++)
		{
			// price of this line: amount * unit price
			float subtotal = Integer.parseInt(getIntent().getStringExtra("itemAmounts").split("@")[i])*
					(Float.parseFloat(getIntent().getStringExtra("itemActualPrices").split("@")[i]));
			if (i > 0)
			{
				itemPrice.append("\n\n");
			}
			itemPrice.append( "¥" + formatPrice(Float.parseFloat(subtotal + "")));

		}

		txPrice.setText(itemPrice.toString());
		txNum.setText(itemNum.toString());
		txItem.setText(itemName.toString());



		// paymentAmount defaults to 0 when absent, giving "¥0.00"; the double passes through a
		// string into a float before formatting.
		txTotal.setText("¥" + formatPrice(Float.parseFloat(getIntent().getDoubleExtra("paymentAmount", 0) + "")));
	}

	private void initView()
	{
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
		rlPrint = findViewById(R.id.rl_print);
		rlPrint.setVisibility(View.GONE);


	}

	/**
	 * "#0.00" always gives two decimals and at least one integer digit, e.g. 0.5 becomes "0.50",
	 * rounding half-even on the float's value.
	 */
	public static String formatPrice(float f)
	{
		DecimalFormat fmt=new DecimalFormat( "#0.00" );
		return fmt.format( f );

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			// Unlike the title back listener, this path also calls finish, so this screen leaves
			// the back stack after the cart is cleared.
			ia.getDBAdapter().deleteShopCar();

					startActivity(new Intent(mContext,MainActivity.class));
					finish();
					return true;
						//处理完后，不再往下传递


		}
		return super.onKeyDown(keyCode, event);
	}

}
