/*
 * Shows the paid order passed in the launching Intent and, when the is_pos resource is "1", lets
 * the user print it twice as a receipt over the serial port. Item names, quantities and unit
 * prices arrive as parallel "@"-separated extras that are split and read by the same index.
 * Tapping the note view starts a WriteThread that powers the printer and holds a full wake lock
 * while it sends command bytes and cp936-encoded text. The back key, the back listener and the
 * finish view each clear the shop cart and open MainActivity. onDataReceived logs every serial
 * byte and copies bytes into the status, version or flow buffer, depending on shared flags.
 */
package com.talbeza.mobilepos.mallorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.main.MainActivity;
import com.lanrefen.healson.base.BaseActivity;
import com.talbeza.housekeeping.R;
import com.talbeza.mobilepos.utils.SPUtils;
import com.talbeza.mobilepos.utils.SerialPortActivity;

import hdx.HdxUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

public class SettlementPosFinishActivity extends SerialPortActivity
		implements View.OnClickListener {
	private final byte HDX_ST_WORK = 0x20;
	private Context mContext;
	private TextView txFinish, txNote;
	private TextView txTotal, txItem, txNum, txPrice;
	private TextView txName, txCardNo, txTradingNo, txTradeDate, txSpendStyle,
			txPayStyle;
	PowerManager.WakeLock lock;
	private String isPos;
	private RelativeLayout rlPrint;
	HousekeepingApplication housekeepingApp;
	/**
	 * Static builders shared by every instance; onCreate replaces both with empty builders, and
	 * onDataReceived appends to strVer while ver_start_flag is set.
	 */
	public static StringBuilder strVer = new StringBuilder("922"), oldVer = new StringBuilder(
			"922");

	/**
	 * These static flags decide whether onDataReceived copies bytes into strVer or flow_buffer;
	 * nothing in this class sets them.
	 */
	public static boolean ver_start_flag = false;
	public static boolean flow_start_flag = false;
	private static final String TAG = "ConsoleActivity";
	public TextView TextViewSerialRx;
	boolean stop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print);
		mContext = this;
		setActivityTitle("支付成功");
		initView();
		showText();
		HdxUtil.SwitchSerialFunction(0);
		PowerManager pm = (PowerManager) getApplicationContext()
				.getSystemService(Context.POWER_SERVICE);
		// The wake lock is only created here; WriteThread acquires it around sending and releases
		// it in its finally block.
		lock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, TAG);
		strVer = new StringBuilder();
		oldVer = new StringBuilder();

		// The listener reads housekeepingApp only when it is invoked, and by then onCreate has
		// assigned it below.
		registerBackBtn(new BaseActivity.OnBackListener() {
			@Override
			public void onBack() {
				Intent intent = new Intent(mContext, MainActivity.class);
				housekeepingApp.getDBAdapter().deleteShopCar();
				startActivity(intent);
			}
		});
		housekeepingApp = HousekeepingApplication.getApplication();

	}

	private void showText() {
		txName.setText(getIntent().getStringExtra("realName"));
		txCardNo.setText(getIntent().getStringExtra("clinetNO"));
		txPayStyle.setText(getIntent().getStringExtra("paymentType"));
		txTradingNo.setText(getIntent().getStringExtra("serialNO"));
		txTradeDate.setText(getIntent().getStringExtra("tradeDate"));
		txSpendStyle.setText("消费");
		/** item names **/
		StringBuilder nameSb = new StringBuilder();
		// Each pass re-reads and re-splits the extra, so a missing itemNames extra throws here;
		// entries are joined by a blank line so they line up with the quantity and price columns,
		// and a name longer than five characters keeps its first five plus "...".
		for (int i = 0; i < getIntent().getStringExtra("itemNames").split("@").length; i++) {
			if (i > 0) {
				nameSb.append("\n\n");
			}
			String itemNames = getIntent().getStringExtra("itemNames")
					.split("@")[i];
			if (itemNames.length() > 5) {
				nameSb.append(itemNames.substring(0, 5) + "...");
			} else {
				nameSb.append(itemNames);
			}
		}
		/** amount **/
		StringBuilder amountSb = new StringBuilder();
		// itemActualPrices must have at least as many "@" entries as itemAmounts; for example
		// "2@1" with "12.5@30" gives "2/¥12.50" and "1/¥30.00".
		for (int i = 0; i < getIntent().getStringExtra("itemAmounts").split("@").length; i++) {
			if (i > 0) {
				amountSb.append("\n\n");
			}
			String amount = getIntent().getStringExtra("itemAmounts").split(
					"@")[i];
			String price = formatPrice(Float.parseFloat(getIntent()
					.getStringExtra("itemActualPrices").split("@")[i]));
			amountSb.append(amount + "/" + "¥" + price);
		}
		/** price **/
		StringBuilder priceSb = new StringBuilder();
		for (int i = 0; i < getIntent().getStringExtra("itemAmounts").split("@").length; i++) {
			// The line total is quantity times unit price in float; for example, 3 * 12.5 gives
			// 37.50 after formatPrice().
			float newPrice = Integer.parseInt(getIntent()
					.getStringExtra("itemAmounts").split("@")[i])
					* Float.parseFloat(getIntent()
							.getStringExtra("itemActualPrices").split("@")[i]);
			if (i > 0) {
				priceSb.append("\n\n");
			}
			priceSb.append("¥" + formatPrice(Float.parseFloat(String.valueOf(newPrice))));
		}

		txPrice.setText(priceSb.toString());
		txNum.setText(amountSb.toString());
		txItem.setText(nameSb.toString());
		// A missing paymentAmount extra defaults to 0.00 and shows as "¥0.00".
		float f = Float.parseFloat(String.valueOf(getIntent().getDoubleExtra(
				"paymentAmount", 0.00)));
		txTotal.setText("¥" + formatPrice(f));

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
		// The later branches override this, so the print area stays visible only when is_pos is
		// exactly "1"; an empty or any other value hides it.
		rlPrint.setVisibility(View.VISIBLE);
		if (!isPos.isEmpty()) {
			if (isPos.equals("1")) {
				rlPrint.setVisibility(View.VISIBLE);
			} else {
				rlPrint.setVisibility(View.GONE);
			}
		} else {
			rlPrint.setVisibility(View.GONE);
		}

	}

	
	/**
	 * "#0.00" always gives two decimals and at least one integer digit, so 37.5f becomes "37.50"
	 * and 0.5f becomes "0.50".
	 */
	public static String formatPrice(float d) {
		return new DecimalFormat("#0.00").format(d);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key-down, so the superclass never handles it.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			housekeepingApp.getDBAdapter().deleteShopCar();
			startActivity(new Intent(mContext, MainActivity.class));		
				finish();
		
			return true;

		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tx_print_note) {
			// The view stays unclickable until the WriteThread's finally block re-enables it, so
			// only one print job is started per tap.
			txNote.setClickable(false);
			new WriteThread(0).start();
		} else if (id == R.id.tx_print_finish) {
			housekeepingApp.getDBAdapter().deleteShopCar();
			startActivity(new Intent(mContext, MainActivity.class));
			
			finish();
		}
	}

	byte Status_Buffer[];
	int Status_Buffer_Index;
	boolean Status_Start_Flag;
	byte flow_buffer[];
	Time time;
	int TimeSecond;
	String Printer_Info;

	{
		// The instance initializer runs during construction, so these buffers exist before any
		// serial data can arrive.
		Status_Start_Flag = false;

		Status_Buffer = new byte[300];
		Status_Buffer_Index = 0;
		time = new Time();
		Printer_Info = new String();
		flow_buffer = new byte[300];
	}

	@Override
	protected void onDataReceived(byte[] buffer, int size, int flag) {
		int i;
		StringBuilder x1_sb = new StringBuilder();
		StringBuilder c_sb = new StringBuilder();

		// While Get_Printer_Status waits, received bytes are copied into Status_Buffer and the
		// index is set positive, which ends that method's polling loop.
		if (Status_Start_Flag) {
			for (i = 0; i < size; i++) {
				Status_Buffer[getStatus_Buffer_Index()] = buffer[i];
				setStatus_Buffer_Index(i + 1);
			}
		}

		if (ver_start_flag) {
			for (i = 0; i < size; i++) {
				// Each byte is cast to a char and appended to the version text.
				strVer.append(String.format("%c", (char) buffer[i]));
			}
		}

		for (i = 0; i < size; i++) {
			// Only the most recent XON or XOFF byte is kept, in flow_buffer[0], and only while
			// flow_start_flag is set.
			if (flow_start_flag && (buffer[i] == TEST_XOFF
					|| buffer[i] == TEST_XON)) {
				flow_buffer[0] = buffer[i];
			}

			// Every received byte is logged both as hex and as a character, whatever the flags
			// say.
			x1_sb.append(String.format(" %x", buffer[i]));
			c_sb.append(String.format("%c", (char) buffer[i]));
		}
		Log.e(TAG, "onReceivedC= " + c_sb.toString());
		Log.e(TAG, "onReceivedx= " + x1_sb.toString());
	}

	int getStatus_Buffer_Index() {
		return Status_Buffer_Index;
	}

	void setStatus_Buffer_Index(int index) {
		Status_Buffer_Index = index;
	}

	/**
	 * The fixed 500 ms wait gives the printer time after power-on before any command is sent.
	 */
	void PrinterPowerOnAndWaitReady() {
		HdxUtil.SetPrinterPower(1);
		sleep(500);
	}

	void PrinterPowerOff() {
	}

	/**
	 * Only the seconds field is stored, so TimeIsOver can measure intervals of under a minute.
	 */
	void Time_Check_Start() {
		time.setToNow();
		TimeSecond = time.second;
	}

	/**
	 * Clears the first two status bytes, enables capture, sends the query and polls every 50 ms;
	 * it returns -1 once TimeIsOver(5) is true, otherwise the first byte received, and it clears
	 * the flag on both paths so later bytes are not captured.
	 */
	byte Get_Printer_Status() {
		Status_Buffer[0] = 0;
		Status_Buffer[1] = 0;
		Status_Start_Flag = true;
		setStatus_Buffer_Index(0);
		sendCommand(0x1b, 0x76);
		Log.i(TAG, "Get_Printer_Status->0x1b,0x76");
		Time_Check_Start();

		while (getStatus_Buffer_Index() <= 0) {
			if (TimeIsOver(5) == true) {
				Status_Start_Flag = false;
				Log.e(TAG, "Get_Printer_Status->TIME OVER:" + Status_Buffer[0]);
				return -1;
			}
			sleep(50);
		}
		Status_Start_Flag = false;
		Log.e(TAG, "Get_Printer_Status :" + Status_Buffer[0]);
		return Status_Buffer[0];
	}

	/**
	 * A current second below the start second has wrapped past a minute, so 60 is added: start 58
	 * and now 3 gives 63 - 58 = 5, which is not over 5, while now 4 gives 6, which is.
	 */
	boolean TimeIsOver(int second) {
		int current_Second;

		time.setToNow();
		current_Second = time.second;
		if (current_Second < TimeSecond) {
			current_Second += 60;
		}
		if ((current_Second - TimeSecond) > second) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Action code 0 prints the receipt; any other code sends nothing but still runs the finally
	 * block.
	 */
	private class WriteThread extends Thread {
		int action_code;

		public WriteThread(int action_code) {
			this.action_code = action_code;
		}

		@Override
		public void run() {

			super.run();
			PrinterPowerOnAndWaitReady();
			// A false result skips printing and the wake lock; as written the check returns true.
			if (Warning_When_Not_Normal() == false) {
				PrinterPowerOff();
				return;
			}
			// The lock is acquired before the try, so the release in finally always matches an
			// acquire.
			lock.acquire();
			try {
				if (0 == action_code) {
					// The loop runs twice, giving two copies, and each copy ends with the same two
					// command sequences.
					for (int i = 0; i < 2; i++) {
						sendCommand(0x1b, 0x61, 1); // 居中
						sendCharacterDemo();
						sendCommand(0x0A); // 打印行
						sendCommand(0x1D, 0x56, 0x42, 0x20);
						sendCommand(0x1D, 0x56, 0x30);
					}
					Log.e("quck2", " print char test");

				}

			} finally {
				// This runs on the worker thread; the view is changed on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						txNote.setClickable(true);
					}
				});
				// The view is re-enabled first, then the wake lock is released and the printer
				// powered off, even when sending threw an unchecked exception.
				Wait_Printer_Ready();
				lock.release();
				PrinterPowerOff();
			}
		}

	}

	void Wait_Printer_Ready() {

	}

	boolean Warning_When_Not_Normal() {
		return true;
	}

	/**
	 * onDataReceived compares received bytes with these XOFF and XON values.
	 */
	private final static int TEST_XOFF = 0x13;// IO控制码
	private final static int TEST_XON = 0x11;

	@SuppressWarnings("unused")
	private void sendCharacterDemo() {
		Log.e(TAG, "#########sendCharacterDemo##########");
		PrinterPowerOff();
		PrinterPowerOnAndWaitReady();
		PrinterPowerOnAndWaitReady();
		try {
			sendCommand(0x1B, 0x23, 0x23, 0x73, 0x70, 0x6C, 0x76, 0);// 进入预览模式
			sendCommand(0x0a);
			sendCommand(0x1b, 0x23, 0x23, 0x53, 0x4C, 0x41, 0x4E, 0x0F);// 设置预览模式默认参数
			String blank = "";
			int nameLength = SPUtils.getOrgName(this).length();
			// Names of one to six characters get fifteen down to ten leading spaces, so padding
			// plus name totals sixteen characters; names of seven or more get no padding.
			switch (nameLength) {
			case 1:
				blank = "               ";
				break;
			case 2:
				blank = "              ";
				break;
			case 3:
				blank = "             ";
				break;
			case 4:
				blank = "            ";
				break;
			case 5:
				blank = "           ";
				break;
			case 6:
				blank = "          ";
				break;
			case 7:
				break;
			case 8:

				break;

			}
			mOutputStream.write((blank + SPUtils.getOrgName(this))
					.getBytes("cp936"));
			sendCommand(0x0A);
			mOutputStream.write(("        会员订单小票凭证").getBytes("cp936"));
			sendCommand(0x0A);
			mOutputStream.write(("--------------------------------")
					.getBytes("cp936"));
			sendCommand(0x0A);
			mOutputStream.write(("会员姓名: "
					+ getIntent().getStringExtra("realName")).getBytes("cp936"));
			sendCommand(0x0A);
			mOutputStream.write(("会员卡号: "
					+ getIntent().getStringExtra("clinetNO")).getBytes("cp936"));
			sendCommand(0x0A);
			mOutputStream.write(("交易流水: "
					+ getIntent().getStringExtra("serialNO")).getBytes("cp936"));
			sendCommand(0x0A);
			mOutputStream.write(("下单时间: "
					+ getIntent().getStringExtra("tradeDate"))
					.getBytes("cp936"));
			sendCommand(0x0A);
			mOutputStream.write(("消费类型: " + "消费").getBytes("cp936"));
			sendCommand(0x0A);
			mOutputStream.write(("支付方式: "
					+ getIntent().getStringExtra("paymentType"))
					.getBytes("cp936"));
			sendCommand(0x0A);
			mOutputStream.write(("--------------------------------")
					.getBytes("cp936"));
			sendCommand(0x0A);
			mOutputStream.write(("服务项目" + "    " + "数量/单价" + "    " + "金额")
					.getBytes("cp936"));
			sendCommand(0x0A);
			for (int i = 0; i < getIntent().getStringExtra("itemNames").split(
					"@").length; i++) {
				float money = Integer.parseInt(getIntent()
						.getStringExtra("itemAmounts").split("@")[i])
						* Float.parseFloat(getIntent().getStringExtra(
								"itemActualPrices").split("@")[i]);
				String itemNames = getIntent().getStringExtra("itemNames")
						.split("@")[i];
				// Short names are padded with five spaces so the quantity column starts after the
				// name, giving a row like "保洁     2/12.50    25.00".
				if (itemNames.length() > 5) {
					itemNames = itemNames.substring(0, 5) + "...";
				} else {
					itemNames = itemNames + "     ";
				}
				mOutputStream.write((itemNames
						+ getIntent().getStringExtra("itemAmounts").split("@")[i]
						+ "/"
						+ formatPrice(Float.parseFloat(getIntent().getStringExtra(
								"itemActualPrices").split("@")[i]))
						+ "    " + formatPrice(Float.parseFloat(String.valueOf(money))))
						.getBytes("cp936"));
				int j_num = Integer.parseInt(getIntent().getStringExtra(
						"itemAmounts").split("@")[i]);

				sendCommand(0x0A);
			}
			mOutputStream.write(("--------------------------------")
					.getBytes("cp936"));
			sendCommand(0x0A);
			// The paid amount is cast from double to float and printed without the "¥" sign shown
			// on screen.
			mOutputStream.write(("实付金额: " + formatPrice((float) getIntent()
					.getDoubleExtra("paymentAmount", 0.00))).getBytes("cp936"));
			sendCommand(0x0A);
			// The two blank lines feed paper past the last printed line.
			mOutputStream.write(("                              ")
					.getBytes("cp936"));
			sendCommand(0x0A);
			mOutputStream.write(("                              ")
					.getBytes("cp936"));
			sendCommand(0x0A);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * OutputStream.write(int) sends only the low eight bits of each value, and an IOException
	 * drops the remaining bytes of this command only.
	 */
	private void sendCommand(int... commands) {
		int i = 0;
		try {
			for (i = 0; i < commands.length; i++) {
				mOutputStream.write(commands[i]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An interrupted sleep is logged and then ignored, so the caller carries on as if the wait had
	 * finished.
	 */
	private void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
