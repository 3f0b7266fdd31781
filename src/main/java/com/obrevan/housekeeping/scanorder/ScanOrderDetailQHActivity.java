/*
 * Shows the details of a scanned housekeeping work record, then either starts service on the
 * selected work items, opens a route map to the address, or cancels the selected items. The data
 * loads in a chain of asynchronous requests. The record detail comes first, then the current
 * system time, then the member info for uid, and only then does fillData build the list adapter.
 * The activity and the adapter share paths, which holds one attachment list per work item at the
 * same index as the item in getServiceWorkInfoDto(). picNum picks which of those lists a photo
 * result updates, and DelayHandler refreshes the list after each change.
 */
package com.obrevan.housekeeping.scanorder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.gdmap.RouteMapActivity;
import com.obrevan.housekeeping.main.MainActivity;
import com.obrevan.housekeeping.photo.Attach;
import com.obrevan.housekeeping.scanorder.adapter.AllOrderAdapter;
import com.obrevan.housekeeping.serviceorder.bean.JzServiceWorkInfoBean;
import com.obrevan.housekeeping.startservice.StartServiceQHActivity;
import com.obrevan.housekeeping.startservice.bean.MemberInforBean;
import com.obrevan.housekeeping.startservice.bean.MemberLevelBean;
import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.data.GlobalValue;
import com.lanrefen.healson.data.Url;
import com.lanrefen.healson.load.EmptyRequest;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.load.StringRequest;
import com.lanrefen.healson.util.StrUtils;
import com.talbeza.housekeeping.R;
import com.talbeza.mobilepos.utils.SPUtils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ScanOrderDetailQHActivity extends BaseActivity implements OnClickListener {
	private static final int REQUEST_CHECK_PHOTO = 102;
	private static final int REQUEST_SHOW_PHOTO = 103;
	/**
	 * Index into paths for the work item whose photos are being checked or shown. It is static and
	 * public, and onActivityResult reads it without a range check.
	 */
	public static int picNum = -1;
	private TextView txCusName;
	private TextView txCusPhone;
	private TextView txCusAddress;
	private LinearLayout lyAddress;
	private JzServiceWorkInfoBean serviceBean;
	private ListView all_order_list;
	private AllOrderAdapter allOrderAdapter;
	private TextView submitBtn;
	private HousekeepingApplication application;
	private String sysTime;
	private int payState;
	private String itemIds;

	private TextView cancelBtn;
	/**
	 * Any "breadcast_refresh" broadcast closes this screen, including the one this activity sends
	 * itself after a successful cancel.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ScanOrderDetailQHActivity.this.finish();
		}
	};
	private PopupWindow popupWindow;
	private int uid; // 用户Id
	private Loader<EmptyRequest> cancelLoader;
	private Loader<JzServiceWorkInfoBean> loader;
	private boolean isMember = false;

	private Loader<MemberInforBean> loaderMember;
	private String levelName;
	private String paymentType;
	private List<Integer> swrId; // 订单Id
	private Loader<StringRequest> systimeLoader;
	private int pvsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_detail_state_waiting_qh);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setActivityTitle("工单详情");
		registerBackBtn();
		// The handler uses 0 as its id, so it reacts to messages whose what is exactly
		// MSG_REFRESH_LIST.
		handler = new DelayHandler(this, 0);
		// Work record ids from the caller. The start-service click calls swrId.size(), so it
		// expects a non-null list.
		swrId = (List<Integer>) getIntent().getSerializableExtra("swrId");
		// Defaults to -1 when the caller passes no uid. It goes unchanged to the member lookup,
		// the cancel request and StartServiceQHActivity.
		uid = getIntent().getIntExtra("uid", -1);
		pvsId = getIntent().getIntExtra("pvsId", -1);
		popupWindow = null;
		init();
		loadData();
		paths = new ArrayList<ArrayList<Attach>>();
		application = HousekeepingApplication.getApplication();
		// Registered here and unregistered in onDestroy. A successful cancel in cancelOrder
		// broadcasts this action, which also closes this screen.
		IntentFilter intentFilter = new IntentFilter("breadcast_refresh");
		registerOwnReceiver(this, broadcastReceiver, intentFilter);
	}

	/**
	 * Final step of the load chain, called from both outcomes of the member lookup. By then
	 * sysTime, isMember and levelName are set, and the adapter receives them together with the
	 * shared paths lists.
	 */
	private void fillData() {
		if (serviceBean != null) {
			txCusName.setText(StrUtils.defIfEmpty(serviceBean.getClientName(), ""));
			txCusPhone.setText(StrUtils.defIfEmpty(serviceBean.getPhoneNum(), ""));
			txCusAddress.setText(StrUtils.defIfEmpty(serviceBean.getAddress(), ""));
			allOrderAdapter = new AllOrderAdapter(this, serviceBean.getServiceWorkInfoDto(), isMember, levelName, sysTime, paths);
			all_order_list.setAdapter(allOrderAdapter);
			String producePrice = "";
			DecimalFormat df = new DecimalFormat("0.00");
			// In one package variant the unit price is paymentAmount / amount to two decimals, for
			// example 150 / 3 gives "50.00". An amount of 0 or less gives "0", which avoids a
			// division by zero. Other variants read the price from the local database, keyed by
			// item id and the stored card level.
			if (StrUtils.isGDFSPackage(this)) {
				if (serviceBean.getAmount() > 0) {
					producePrice = df.format((double) (serviceBean.getPaymentAmount()) / (double) serviceBean.getAmount());
				} else {
					producePrice = "0";
				}
			} else {
				producePrice = application.getDBAdapter().getProducePrice(String.valueOf(serviceBean.getMsiId()), SPUtils.getCardLevel(this));
			}
			if (isMember) {
				if (!"".equals(producePrice)) {
				}
			}
			// These three values are cached here because onClick passes them to
			// StartServiceQHActivity. They stay at their defaults until a detail load succeeds.
			payState = serviceBean.getPaymentStatus();
			itemIds = serviceBean.getMsiId() + "";
			paymentType = serviceBean.getPaymentType();
		}
	}

	private void init() {
		txCusName = findViewById(R.id.tx_order_toservicie_customer_name);
		txCusPhone = findViewById(R.id.tx_order_toservicie_customer_phone);
		txCusAddress = findViewById(R.id.tx_order_toservice_project_address);
		all_order_list = findViewById(R.id.all_order_list_layout);
		lyAddress = findViewById(R.id.ly_address);
		lyAddress.setOnClickListener(this);

		submitBtn = findViewById(R.id.tx_service_finish);
		submitBtn.setOnClickListener(this);
		cancelBtn = findViewById(R.id.tx_service_cancel);
		cancelBtn.setOnClickListener(this);
		if(StrUtils.isQHJTPackage(this)){
			cancelBtn.setVisibility(View.VISIBLE);
		}else{
			cancelBtn.setVisibility(View.GONE);
		}

	}

	/**
	 * 加载当前系统时间
	 */
	public void loadSysTime() {
		// The time loader is created on first use and then reused.
		if (systimeLoader == null) {
			initTimeLoader();
		}
		LoadConfig config = LoadConfig.getInstance();
		String url = HttpOperation.BASE_URL_RES + GlobalValue.URL_CUR_SYS_TIME;
		systimeLoader.loadAssessByAsync(url, this, config);
	}

	public void loadData() {
		if (loader == null) {
			initLoader();
		}
	}

	private void initLoader() {
		// On success the record is kept, and one empty attachment list per work item is added to
		// paths in the same order, so index i in paths matches item i. Every item starts as
		// chosen. The system time request follows, so nothing is shown when the detail response is
		// null.
		loader = new Loader<JzServiceWorkInfoBean>() {

			@Override
			public void onSuccess(JzServiceWorkInfoBean resultRequest) {
				super.onSuccess(resultRequest);
				if (resultRequest != null) {
					serviceBean = resultRequest;
					for(int i = 0;i<serviceBean.getServiceWorkInfoDto().size();i++){
						ArrayList<Attach> subList = new ArrayList<Attach>();
						paths.add(subList);
						serviceBean.getServiceWorkInfoDto().get(i).setChoose(true);
					}
					loadSysTime();
				}

			}

			@Override
			public void onError(String resultErrorMsg) {
				super.onError(resultErrorMsg);
				showToast(resultErrorMsg);
			}
		};
		// The request skips the cache and checks login. swrId is appended through string
		// concatenation, so the parameter carries the list's toString form.
		LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
		String url = HttpOperation.BASE_URL_RES + "/admin/housekeeping/record/detail";
		StringBuffer params = new StringBuffer();
		params.append("swrId=" + swrId);
		loader.loadAssessByPostAsync(url, params.toString(), this, config);
	}

	private void initTimeLoader() {
		systimeLoader = new Loader<StringRequest>() {
			@Override
			public void onSuccess(StringRequest resultRequest) {
				super.onSuccess(resultRequest);
				// sysTime must be set before loadUserInfo, because fillData passes it to the
				// adapter.
				sysTime = resultRequest.getResults();
				loadUserInfo(uid);
			}

			@Override
			public void onError(String resultErrorMsg) {
				super.onError(resultErrorMsg);
				showToast(resultErrorMsg);
			}

		};

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CHECK_PHOTO && resultCode == Activity.RESULT_OK) {
			// The picker returns the full set of checked URLs, so the local entries in the current
			// item's list are replaced and not appended to.
			List<String> checkedUrls = data.getStringArrayListExtra("checked_urls");
			ArrayList<Attach> checkedAttachs = new ArrayList<Attach>();
			// 把原有的选中图片删除
			for (Attach attach : paths.get(picNum)) {
				if (attach.getId() == Attach.TYPE_LOCAL)
					checkedAttachs.add(attach);
			}
			paths.get(picNum).removeAll(checkedAttachs);

			for (String netUrl : checkedUrls) {
				Attach attach = new Attach();
				attach.setId(Attach.TYPE_LOCAL);
				attach.setPath(netUrl);
				paths.get(picNum).add(attach);
			}
			// The list refreshes 500 ms later through the weakly referenced handler.
			handler.sendEmptyMessageDelayed(DelayHandler.MSG_REFRESH_LIST, 500);
		}
		if (requestCode == REQUEST_SHOW_PHOTO && resultCode == Activity.RESULT_OK) {
			List<Attach> del_attachs = data.getParcelableArrayListExtra("del_attachs");
			List<Attach> delPaths = new ArrayList<Attach>();
			// Matching is by path, so every entry that shares a deleted path is removed,
			// duplicates included.
			for (Attach del_attach : del_attachs) {
				for (Attach this_attach : paths.get(picNum)) {
					if (del_attach.getPath().equals(this_attach.getPath())) {
						delPaths.add(this_attach);
					}
				}
			}
			paths.get(picNum).removeAll(delPaths);
			handler.sendEmptyMessageDelayed(DelayHandler.MSG_REFRESH_LIST, 500);
		}

	}

	public void refreshList() {
		if (allOrderAdapter != null) {
			allOrderAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * It holds the activity only weakly, so a delayed message does not keep a finished activity in
	 * memory. A message that arrives after the activity is collected is dropped.
	 */
	public static class DelayHandler extends Handler {
		public static final int MSG_REFRESH_LIST = 1013;
		private WeakReference<ScanOrderDetailQHActivity> reference;
		private int id;

		public DelayHandler(ScanOrderDetailQHActivity activity, int id) {
			reference = new WeakReference<ScanOrderDetailQHActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ScanOrderDetailQHActivity activity = reference.get();
			if (activity == null) {
				return;
			}
			// A message counts only when its what equals MSG_REFRESH_LIST plus this handler's id.
			if (msg.what == MSG_REFRESH_LIST + id) {
				activity.refreshList();
			}
		}
	}

	private DelayHandler handler;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tx_service_finish:
			// 开始服务
			if (serviceBean == null)
				return;
			// Nothing starts until the detail load has succeeded and at least one record id was
			// passed in.
			if (swrId.size() == 0)
				return;
			if (serviceBean.getServiceWorkInfoDto().size() > 0) {
				// Only the first work item's amount is checked against the minimum of 1.
				if (serviceBean.getServiceWorkInfoDto().get(0).getAmount() < 1) {
					showToast("服务数量不能小于1");
					return;
				}
			}
			
			
			if (TextUtils.isEmpty(paymentType)) {
				paymentType = "";
			}
			//判断是否有至少有一个工单被选中
			ArrayList<JzServiceWorkInfoBean.SingleOrderDetailBean> serviceList = new ArrayList<>();
			ArrayList<ArrayList<Attach>> checkedPaths = new ArrayList<ArrayList<Attach>>();
			// serviceList and checkedPaths are filled in the same loop so that they stay aligned.
			// For example, if items 0, 1 and 2 exist and item 1 is not chosen, they become [item0,
			// item2] and [paths0, paths2].
			for(int i =0;i<serviceBean.getServiceWorkInfoDto().size();i++) {
				if (serviceBean.getServiceWorkInfoDto().get(i).isChoose()) {
					serviceList.add(serviceBean.getServiceWorkInfoDto().get(i));
					checkedPaths.add(paths.get(i));
				}
			}
			if(serviceList.size() == 0){
				showToast("请选择工单");
				return;
			}
			Intent intent = new Intent(ScanOrderDetailQHActivity.this, StartServiceQHActivity.class);
			intent.putExtra("paths", checkedPaths);
			intent.putExtra("pvsId", pvsId);
			intent.putExtra("serviceList",serviceList);
			intent.putExtra("uid", uid);
			intent.putExtra("scanstatus", serviceBean.getScanstatus());
			intent.putExtra("JUMP_FROM_STRING", "JUMP_F_ORDER_FOR_SECOND");
			intent.putExtra("itemIds", itemIds);
			intent.putExtra("paymentType", paymentType);
			intent.putExtra("paymentStatus", payState);
			intent.putExtra("isMember", isMember);
			
			startActivity(intent);
			break;
		// Start coordinates come from the record. orderState is always 1 from this screen.
		case R.id.ly_address:
			if (serviceBean == null)
				return;
			Intent routeIntent = new Intent(ScanOrderDetailQHActivity.this, RouteMapActivity.class);
			routeIntent.putExtra("address", serviceBean.getAddress());
			routeIntent.putExtra("orderState", 1);
			routeIntent.putExtra("startLongitude", serviceBean.getStartLongitude());
			routeIntent.putExtra("startLatitude", serviceBean.getStartLatitude());
			startActivity(routeIntent);
			break;
		case R.id.tx_service_cancel:
			if (serviceBean == null)
				return;
			initPopupCancel("确认取消服务工单吗？");
			break;

		default:
			break;
		}
	}

	private void loadUserInfo(int uid) {

		if (loaderMember == null) {
			// The member loader is built once and reused. Both callbacks end in fillData, so the
			// screen fills whether or not the user is a member.
			loaderMember = new Loader<MemberInforBean>() {

				@Override
				public void onSuccess(MemberInforBean resultRequest) {
					super.onSuccess(resultRequest);
					if (resultRequest != null) {
						MemberLevelBean memberlevelBean = resultRequest.getMemberLevel();
						// The card level and card number are written to shared preferences, and
						// fillData later reads the card level back for the database price lookup.
						SPUtils.setCardLevel(ScanOrderDetailQHActivity.this, String.valueOf(memberlevelBean.getId()));
						SPUtils.setCardNo(ScanOrderDetailQHActivity.this, String.valueOf(resultRequest.getCardNO()));
						SPUtils.setCardMember(ScanOrderDetailQHActivity.this, true);
						levelName = memberlevelBean.levelName;
						isMember = true;
					}
					fillData();
				}

				@Override
				public void onError(String resultErrorMsg) {
					super.onError(resultErrorMsg);
					// A failed lookup counts as a non-member and clears the stored member flag, so
					// any error, not only an absent membership, drops member pricing.
					SPUtils.setCardMember(ScanOrderDetailQHActivity.this, false);
					isMember = false;
					levelName = "";
					fillData();
				}

			};
		}
		String url = Url.GET_USERINFO_FORUID + "?uid=" + uid;
		LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
		loaderMember.loadAssessByAsync(url, this, config);

	}

	private ArrayList<ArrayList<Attach>> paths;

	private void initPopupCancel(String content) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popu_ensure_return_order, null, true);

		TextView tx_content_popu = view.findViewById(R.id.tx_content_popu);
		TextView tx_popu_cancel = view.findViewById(R.id.tx_popu_cancel);
		TextView tx_popu_ensure = view.findViewById(R.id.tx_popu_ensure);

		tx_content_popu.setText(content);

		// 获取屏幕宽度
		int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The popup is five sevenths of the screen width, using integer division, so a 1080 px
		// screen gives 771 px.
		popupWindow = new PopupWindow(view, windowWidth * 5 / 7, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

		// Dims the window while the popup shows. However the popup is dismissed (a button, a touch
		// outside or back), its dismiss listener restores the alpha to 1.0.
		backgroundAlpha(0.4f);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1.0f);
			}
		});
		tx_popu_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					backgroundAlpha(1.0f);
				}
			}
		});
		tx_popu_ensure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only items still marked as chosen are cancelled, and they are identified by each
				// item's id rather than by swrId.
				ArrayList<Integer> check_ids = new ArrayList<>();
				for (int i = 0; i < serviceBean.getServiceWorkInfoDto().size(); i++) {
					if (serviceBean.getServiceWorkInfoDto().get(i).isChoose()) {
						check_ids.add(serviceBean.getServiceWorkInfoDto().get(i).getId());
					}
				}
				// With nothing chosen, the popup closes and no request is sent.
				if (check_ids.size() == 0) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						backgroundAlpha(1.0f);
					}
					showToast("请选择工单");
					return;
				}
				cancelOrder(check_ids, uid);
				// The popup closes right after the request is queued, without waiting for the
				// result. A failed cancel only shows a toast.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					backgroundAlpha(1.0f);
				}
			}
		});
	}

	private void cancelOrder(List<Integer> ids, int uid) {
		StringBuffer strBuf = new StringBuffer();
		// ids is appended as a list through string concatenation. The status value 8 is sent with
		// every cancel.
		strBuf.append("id=" + ids);
		strBuf.append("&uid=" + uid);
		strBuf.append("&status=" + 8);

		if (cancelLoader == null) {
			cancelLoader = new Loader<EmptyRequest>() {

				@Override
				public void onSuccess(EmptyRequest resultRequest) {
					super.onSuccess(resultRequest);

					// This broadcast also reaches this activity's own receiver, which calls
					// finish(). The explicit finish() below still runs either way.
					Intent intent = new Intent("breadcast_refresh");
					ScanOrderDetailQHActivity.this.sendBroadcast(intent);

					// MainActivity opens after a successful cancel, so the user does not return to
					// a record that has been cancelled.
					Intent intentMain = new Intent(ScanOrderDetailQHActivity.this, MainActivity.class);
					ScanOrderDetailQHActivity.this.startActivity(intentMain);
					ScanOrderDetailQHActivity.this.finish();

				}

				@Override
				public void onError(String resultErrorMsg) {
					super.onError(resultErrorMsg);
					showToast(resultErrorMsg);
				}
			};
		}
		String url = HttpOperation.BASE_URL + "/housekeeping/record/jzcancel";
		LoadConfig loadConfig = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
		cancelLoader.loadAssessByPostAsync(url, strBuf.toString(), this, loadConfig);
	}

	/**
	 * 背景渐暗
	 * 
	 * @param f 透明度
	 */
	public void backgroundAlpha(float f) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = f;
		// FLAG_DIM_BEHIND is added on every call, including the call that restores alpha to 1.0,
		// and it is never cleared here.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setAttributes(lp);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreate, so the receiver stops receiving once the
		// activity is destroyed.
		unregisterReceiver(broadcastReceiver);
	}
}
