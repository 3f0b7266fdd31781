/*
 * Shows one housekeeping service work order and lets the worker start it or return it. onCreate
 * reads swrId, pvsId and uid from the Intent, and loadData fetches the order. Its success callback
 * stores serviceBean and calls loadUserInfo, whose success and error callbacks both set the member
 * fields and then call fillData, so the views are filled only after both requests finish. fillData
 * prices the item, binds the views and wires the start and return buttons, and the quantity
 * stepper recomputes the total from itemActualPrices. Starting forwards the order state to one of
 * two start-service screens, chosen by package; returning posts a rejection and opens
 * MainActivity.
 */
package com.obrevan.housekeeping.serviceorder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.gdmap.RouteMapActivity;
import com.obrevan.housekeeping.main.MainActivity;
import com.obrevan.housekeeping.serviceorder.bean.JzServiceWorkInfoBean;
import com.obrevan.housekeeping.startservice.StartServiceActivity;
import com.obrevan.housekeeping.startservice.StartServiceQHActivity;
import com.obrevan.housekeeping.startservice.bean.MemberInforBean;
import com.obrevan.housekeeping.startservice.bean.MemberLevelBean;
import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.data.Url;
import com.lanrefen.healson.load.EmptyRequest;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.StrUtils;
import com.talbeza.housekeeping.R;
import com.talbeza.mobilepos.utils.SPUtils;
import com.talbeza.mobilepos.widget.CountLayout;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MyorderToServerActivity extends BaseActivity implements View.OnClickListener {

	private TextView txProNum, txCusName, txCusPhone, txCusAddress, txProName, txSerTime, txSerNum, txSerPrice,
			txSerCosts;
	private TextView txReturnOrder, txStartOrder;
	private TextView txSerRequest, txSerPayState, txSerMemberPrice;
	private PopupWindow popupWindow = null;
	private JzServiceWorkInfoBean serviceBean;
	private Loader<JzServiceWorkInfoBean> loader;
	private Loader<EmptyRequest> submitLoader;
	private Loader<MemberInforBean> loaderMember;
	/**
	 * Read from the launching Intent in onCreate; each is -1 when its extra is absent.
	 */
	private int swrId, pvsId, uid;

	private HousekeepingApplication application; // 获取价格和名称对应关系
	/**
	 * Unit price as a decimal string, used by the quantity stepper. fillData sets it to either the
	 * member price or the list price, and MyOnCountClickListener parses it.
	 */
	private String itemActualPrices;
	private String itemAmounts;
	private String levelName;
	/**
	 * Total payable, from String.valueOf of a double (for example "150.0"); forwarded to the start
	 * screen and updated when the quantity changes.
	 */
	private String paymentAmountS;
	/**
	 * Set by the loadUserInfo callbacks before they call fillData, which reads it to choose the
	 * pricing branch.
	 */
	private boolean isMember = false;
	private int payState;
	private String paymentType;
	private CountLayout countLayout;
	private LinearLayout llSerPayState;
	private View viewLine;
	private LinearLayout lyAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail_toservice);
		setActivityTitle("工单详情");
		swrId = getIntent().getIntExtra("swrId", -1);// 服务工单
		pvsId = getIntent().getIntExtra("pvsId", -1);
		uid = getIntent().getIntExtra("uid", -1);
		application = HousekeepingApplication.getApplication();
		registerBackBtn();
		// Views are bound before the first request starts, so fillData can use them when the
		// callbacks run.
		init();
		loadData();
	}

	public void loadData() {
		// The loader is created once and reused by later loadData calls.
		if (loader == null) {
			initLoader();
		}
		LoadConfig config = LoadConfig.getInstance();
		// swrId goes into the query string as is, so a missing extra sends -1.
		String urlTail = "/admin/housekeeping/record/detail?swrId=" + swrId;
		String Url = HttpOperation.BASE_URL_RES + urlTail;
		loader.loadAssessByAsync(Url, MyorderToServerActivity.this, config);

	}

	private void initLoader() {
		loader = new Loader<JzServiceWorkInfoBean>() {

			public void onSuccess(JzServiceWorkInfoBean bean) {// 获取单项详情
				super.onSuccess(bean);
				// A null bean stops the chain: loadUserInfo and fillData are not reached, and the
				// screen stays empty.
				if (bean != null) {

					serviceBean = bean;
					loadUserInfo(uid);
				}

			}

			public void onError(String e) {
				super.onError(e);
				showToast(e);
			}

		};
	}

	private void init() {
		txProNum = findViewById(R.id.tx_order_servicing_project_number);
		txCusName = findViewById(R.id.tx_order_toservicie_customer_name);
		txCusPhone = findViewById(R.id.tx_order_toservicie_customer_phone);
		txCusAddress = findViewById(R.id.tx_order_toservice_project_address);
		txProName = findViewById(R.id.tx_order_toservice_project_name);
		txSerTime = findViewById(R.id.tx_order_toservice_time);
		txSerNum = findViewById(R.id.tx_order_toservice_num);
		txSerPrice = findViewById(R.id.tx_order_toservice_price);
		txSerMemberPrice = findViewById(R.id.tx_order_toservice_memberPrice);
		txSerRequest = findViewById(R.id.tx_order_service_detail_request);
		txSerCosts = findViewById(R.id.tx_order_toservice_project_costs);
		txSerPayState = findViewById(R.id.tx_order_toservice_detail_payState);
		txReturnOrder = findViewById(R.id.tx_return_order);
		txStartOrder = findViewById(R.id.tx_start_order);
		countLayout = findViewById(R.id.cl_detailcommodity_price);
		llSerPayState = findViewById(R.id.ll_order_toservice_detail_payState);
		viewLine = findViewById(R.id.view_order_toservice_detail_payState);

		lyAddress = findViewById(R.id.ly_address);
		lyAddress.setOnClickListener(this);

		// On this package the payment-state row and its divider are hidden.
		if (StrUtils.isJSYXPackage(this)) {// 判断当前包名
			llSerPayState.setVisibility(View.GONE);
			viewLine.setVisibility(View.GONE);
		} else {
			llSerPayState.setVisibility(View.VISIBLE);
			viewLine.setVisibility(View.VISIBLE);
		}

		if (StrUtils.isQHJTPackage(this)) {// 判断当前包名
			// On this package the quantity is edited through the CountLayout stepper. INVISIBLE
			// keeps the plain text's space in the layout, while GONE on other packages removes the
			// stepper entirely.
			txSerNum.setVisibility(View.INVISIBLE);
			countLayout.setVisibility(View.VISIBLE);
		} else {
			txSerNum.setVisibility(View.VISIBLE);
			countLayout.setVisibility(View.GONE);
		}
		// The listener returns early until serviceBean has been loaded.
		countLayout.setOnCountClickListener(new MyOnCountClickListener());
	}

	private void fillData() {
		if (serviceBean == null)
			return;
		String ProducePrice = "";
		DecimalFormat df = new DecimalFormat("0.00");
		Double m = serviceBean.getPaymentAmount();
		// On this package the unit price is derived from the order: 150.00 / 3 formats as "50.00",
		// and an amount of 0 gives "0" instead of dividing. Otherwise the price is looked up in
		// the local database by msiId and the stored card level, which loadUserInfo writes before
		// it calls fillData.
		if (StrUtils.isGDFSPackage(this)) {
			if (serviceBean.getAmount() > 0) {
				ProducePrice = df.format(m / serviceBean.getAmount());
			} else {
				ProducePrice = "0";
			}

		} else {
			ProducePrice = application.getDBAdapter().getProducePrice(String.valueOf(serviceBean.getMsiId()),
					SPUtils.getCardLevel(this));
		}
		txProNum.setText(StrUtils.defIfEmpty(serviceBean.getOrderNO(), ""));
		txCusName.setText(StrUtils.defIfEmpty(serviceBean.getClientName(), ""));
		txCusPhone.setText(StrUtils.defIfEmpty(serviceBean.getPhoneNum(), ""));
		txCusAddress.setText(StrUtils.defIfEmpty(serviceBean.getAddress(), ""));
		txProName.setText(StrUtils.defIfEmpty(serviceBean.getItemName(), ""));
		txSerTime.setText(StrUtils.deleteLastNDigits(serviceBean.getServiceTimeStart(), 3));
		txSerNum.setText("" + serviceBean.getAmount());

		// Three cases. An empty looked-up price falls back to the list price and hides the member
		// line. On the JSYX package the list price is used. Otherwise the member price becomes
		// itemActualPrices and the list price is struck through.
		if (isMember) {// true 是会员
			if ("".equals(ProducePrice)) {
				txSerMemberPrice.setText("?" + ProducePrice + "（" + levelName + "会员价）");
				txSerMemberPrice.setVisibility(View.GONE);
				itemActualPrices = "" + serviceBean.getItemprice();
				txSerPrice.setText("?" + df.format(serviceBean.getItemprice()));
				txSerCosts.setText("?" + df.format(m));
			} else {
				if (StrUtils.isJSYXPackage(this)) {// 判断当前包名
					itemActualPrices = "" + serviceBean.getItemprice();
					txSerMemberPrice.setVisibility(View.GONE);
					txSerPrice.setText("?" + df.format(serviceBean.getItemprice()));
					txSerCosts.setText("?" + df.format(m));
				} else {
					itemActualPrices = ProducePrice;
					txSerMemberPrice.setText("?" + ProducePrice + "（" + levelName + "会员价）");
					txSerMemberPrice.setVisibility(View.VISIBLE);
					txSerPrice.setText("?" + df.format(serviceBean.getItemprice()));
					txSerPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 中划线
					txSerCosts.setText("?" + df.format(m));
				}
			}
		} else {
			itemActualPrices = "" + serviceBean.getItemprice();
			txSerMemberPrice.setText("?" + ProducePrice + "（会员价）");
			txSerMemberPrice.setVisibility(View.GONE);
			txSerPrice.setText("?" + df.format(serviceBean.getItemprice()));
			txSerCosts.setText("?" + df.format(m));
		}

		// Only status 1 shows as paid; 0 and any other value show as unpaid.
		payState = serviceBean.getPaymentStatus();

		if (payState == 0) {
			txSerPayState.setText("未支付");
		} else if (payState == 1) {
			txSerPayState.setText("已支付");
		} else {
			txSerPayState.setText("未支付");
		}

		txSerRequest.setText(StrUtils.defIfEmpty(serviceBean.getRequirement(), ""));
		// These are the values sent to the start screen; the stepper overwrites both when the
		// quantity changes.
		paymentAmountS = String.valueOf(m);
		itemAmounts = "" + serviceBean.getAmount();
		countLayout.getEditText().setText(serviceBean.getAmount() + "");
		countLayout.getEditText().setVisibility(View.VISIBLE);
		countLayout.getLeftImageView().setVisibility(View.VISIBLE);
		// The button listeners are attached only here, so taps before the order loads do nothing.
		txReturnOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initReturnOrderPopup("确认退回服务工单？");
			}
		});

		paymentType = serviceBean.getPaymentType();
		txStartOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the amount from serviceBean, which the stepper updates, so the limit
				// applies to the edited quantity.
				if (serviceBean.getAmount() < 1) {
					showToast("服务数量不能小于1");
					return;
				}
				// A null or empty payment type is sent as an empty string.
				if (TextUtils.isEmpty(paymentType)) {
					paymentType = "";
				}
				Intent intent = null;
				List<JzServiceWorkInfoBean.SingleOrderDetailBean> serviceList = null;
				// On this package the start screen expects a list of items. The order is copied
				// field by field into one SingleOrderDetailBean, marked as chosen, and later sent
				// as serviceList together with an empty paths list.
				if (StrUtils.isQHJTPackage(MyorderToServerActivity.this)) {// 判断当前包名
					intent = new Intent(MyorderToServerActivity.this, StartServiceQHActivity.class);
					serviceList = new ArrayList<JzServiceWorkInfoBean.SingleOrderDetailBean>();
					JzServiceWorkInfoBean.SingleOrderDetailBean bean = new JzServiceWorkInfoBean.SingleOrderDetailBean();
					bean.setActualTimeEnd(serviceBean.getActualTimeEnd());
					bean.setActualTimeStart(serviceBean.getActualTimeStart());
					bean.setAmount(serviceBean.getAmount());
					bean.setChoose(true);
					bean.setId(serviceBean.getId());
					bean.setItemName(serviceBean.getItemName());
					bean.setItemprice(serviceBean.getItemprice());
					bean.setMsiId(serviceBean.getMsiId());
					bean.setOrderNO(serviceBean.getOrderNO());
					bean.setPaymentAmount(serviceBean.getPaymentAmount());
					bean.setPaymentStatus(serviceBean.getPaymentStatus());
					bean.setPaymentType(serviceBean.getPaymentType());
					bean.setRequirement(serviceBean.getRequirement());
					bean.setServiceTimeStart(serviceBean.getServiceTimeStart());
					bean.setUid(serviceBean.getUid());
					serviceList.add(bean);
				} else {
					intent = new Intent(MyorderToServerActivity.this, StartServiceActivity.class);
				}
				intent.putExtra("swrId", swrId);
				intent.putExtra("pvsId", pvsId);
				intent.putExtra("bean", serviceBean);
				intent.putExtra("paymentType", paymentType);
				intent.putExtra("paymentStatus", payState);
				intent.putExtra("paymentAmount", paymentAmountS);
				intent.putExtra("itemAmounts", itemAmounts);
				intent.putExtra("isMember", isMember);
				intent.putExtra("uid", uid);
				intent.putExtra("JUMP_FROM_STRING", "JUMP_F_ORDER_FOR_FIRST");
				intent.putExtra("orgId", serviceBean.getOrgId());
				if (StrUtils.isQHJTPackage(MyorderToServerActivity.this)) {// 判断当前包名
					intent.putExtra("serviceList", (Serializable) serviceList);
					intent.putExtra("paths", new ArrayList());
				}
				startActivity(intent);
				// Finishing removes this detail screen, so Back from the start screen does not
				// return to it.
				finish();
			}
		});

	}

	/**
	 * Shows a confirm dialog. While it is open the window is dimmed to alpha 0.4; closing it by a
	 * button, Back or a tap outside restores it to 1.
	 */
	private void initReturnOrderPopup(String content) {
		LayoutInflater mLayoutinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup mPopviewGroup = (ViewGroup) mLayoutinflater.inflate(R.layout.popu_ensure_return_order, null, true);
		TextView tx_popu_cancel = mPopviewGroup.findViewById(R.id.tx_popu_cancel);
		TextView tx_popu_ensure = mPopviewGroup.findViewById(R.id.tx_popu_ensure);
		TextView tx_content_popu = mPopviewGroup.findViewById(R.id.tx_content_popu);
		tx_content_popu.setText(content);
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The popup is 5/7 of the display width, using integer arithmetic: 1080 px gives 5400 / 7
		// = 771 px.
		popupWindow = new PopupWindow(mPopviewGroup, screenWidth * 5 / 7, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		backgroundAlpha(0.4f);
		tx_popu_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					backgroundAlpha(1f);
				}

			}
		});

		tx_popu_ensure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request is asynchronous, so the popup closes right away. The result is
				// handled in the submitLoader callbacks.
				returnOrder(serviceBean.getId(), serviceBean.getPvsId());// 退回工单
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					backgroundAlpha(1f);
				}

			}
		});

	}

	/**
	 * Changes the alpha of this activity's own window, dimming everything behind the popup.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	private void returnOrder(int id, int pvsId) {
		StringBuffer sb = new StringBuffer();
		// Form-encoded POST body with status fixed at 3, for example "id=12&pvsId=5&status=3".
		sb.append("id=" + id + "&pvsId=" + pvsId + "&status=" + 3);
		if (submitLoader == null) {
			// Created once. Its callbacks are bound to this activity and reused by later returns.
			submitLoader = new Loader<EmptyRequest>(this) {
				@Override
				public void onSuccess(EmptyRequest result) {
					super.onSuccess(result);
					// Notifies receivers of the "breadcast_refresh" action, then opens
					// MainActivity and closes this screen.
					Intent intent = new Intent("breadcast_refresh");
					sendBroadcast(intent);
					intent = new Intent(MyorderToServerActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}

				public void onError(String e) {
					super.onError(e);
					showToast(e);
				}
			};
		}

		String url = HttpOperation.BASE_URL + "/housekeeping/record/rejection";
		// The submission skips the cache and requires a logged-in session.
		LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
		submitLoader.loadAssessByPostAsync(url, sb.toString(), this, config);
	}

	// 地址
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_address:
			Intent intent = new Intent(this, RouteMapActivity.class);
			// Passes the text currently shown, which stays empty until fillData has run.
			intent.putExtra("address", txCusAddress.getText().toString());
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	private final class MyOnCountClickListener implements CountLayout.OnCountClickListener {

		@Override
		public void onCountClick(int count, boolean isLess) {
			if (serviceBean == null) {
				return;
			}
			serviceBean.setAmount(count);

			itemAmounts = "" + serviceBean.getAmount();
			DecimalFormat df = new DecimalFormat("0.00");

			if (!TextUtils.isEmpty(itemActualPrices)) {
				double d = serviceBean.getAmount() * Double.parseDouble(itemActualPrices);
				serviceBean.setPaymentAmount(d);
				paymentAmountS = String.valueOf(serviceBean.getPaymentAmount());
				txSerCosts.setText("?" + df.format(d));

			}
		}
	}

	private void loadUserInfo(int uid) {
		if (loaderMember == null) {
			loaderMember = new Loader<MemberInforBean>() {

				public void onSuccess(MemberInforBean bean) {
					super.onSuccess(bean);
					if (bean != null) {
						MemberLevelBean levelbean = bean.getMemberLevel();
						// The stored level id is the key fillData uses for the database price
						// lookup.
						SPUtils.setCardLevel(MyorderToServerActivity.this, String.valueOf(levelbean.getId()));
						SPUtils.setCardNo(MyorderToServerActivity.this, String.valueOf(bean.getCardNO()));
						SPUtils.setCardMember(MyorderToServerActivity.this, true);
						levelName = levelbean.levelName;
						isMember = true;

					}
					// Runs even when the bean is null. isMember then keeps its previous value,
					// which is false on the first load.
					fillData();
				}

				public void onError(String e) {
					super.onError(e);
					// A failed lookup is treated as a non-member, and the order is still shown.
					SPUtils.setCardMember(MyorderToServerActivity.this, false);
					isMember = false;
					levelName = "";
					fillData();
				}
			};
		}
		String url = Url.GET_USERINFO_FORUID + "?uid=" + uid;
		LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
		loaderMember.loadAssessByAsync(url, MyorderToServerActivity.this, config);
	}

}
