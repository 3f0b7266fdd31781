/*
 * Shows one housekeeping work record waiting for service and lets the worker start or cancel it.
 * Loading is a chain of async calls. onCreate posts the record detail request. Its success marks
 * every work row chosen, gives each row an empty photo list in paths, then fetches the server
 * time. That success fetches member info for uid, and either member result calls fillData to bind
 * the adapter. The start button hands the chosen rows to StartServiceQHActivity, cancelling posts
 * the chosen row ids and broadcasts breadcast_refresh, and photo-picker results edit paths at
 * index picNum and refresh the list through DelayHandler.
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
import com.obrevan.housekeeping.scanorder.adapter.AllOrderStartAdapter;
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

/**
 * 订单详情－待服务
 */

public class ScanOrderDetailQHStartActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes checked in onActivityResult: 103 brings back attachments deleted in a viewer,
     * 102 brings back the checked image URLs.
     */
    private static final int REQUEST_SHOW_PHOTO = 103;
    private static final int REQUEST_CHECK_PHOTO = 102;
    private TextView txCusName, txCusPhone, txCusAddress, submitBtn;
    private ListView all_order_list;
    /**
     * Record detail from the server; it stays null until the detail request succeeds, and the
     * click handlers return early while it is null.
     */
    private JzServiceWorkInfoBean serviceBean;
    /**
     * Record ids from the intent; they are sent in the detail request body and must be non-empty
     * before service can start.
     */
    private List<Integer> swrId;
    private int uid;
    private Loader<JzServiceWorkInfoBean> loader;
    private AllOrderStartAdapter allOrderAdapter;
    private LinearLayout lyAddress;
    /**
     * Row index into paths that onActivityResult edits; it is static, so every instance shares it,
     * and it must name a valid row before a photo result arrives since -1 would fail in paths.get.
     */
    public static int picNum = -1;
    private int pvsId;
    private String paymentType;
    private int payState;
    private String itemIds;

    /**
     * One attachment list per work row, in the same order as getServiceWorkInfoDto; the adapter
     * receives this same list object.
     */
    private ArrayList<ArrayList<Attach>> paths;
    private HousekeepingApplication application;

    /**
     * Member state read by fillData; the member-info callbacks set it before fillData runs.
     */
    private boolean isMember = false;
    private String levelName;
    private Loader<MemberInforBean> loaderMember;
    private String sysTime;
    private Loader<StringRequest> systimeLoader;
    private PopupWindow popupWindow = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_detail_state_waiting_qh_start);
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setActivityTitle("工单详情");
        registerBackBtn();
        // The handler exists before loading starts so photo results can schedule list refreshes;
        // it holds the activity weakly.
        handler = new DelayHandler(this, 0);
        swrId = (List<Integer>) getIntent().getSerializableExtra("swrId");
        uid = getIntent().getIntExtra("uid", -1);
        pvsId = getIntent().getIntExtra("pvsId", -1);
        // Views are looked up before loadData so fillData can fill them when the callback chain
        // ends.
        init();
        loadData();
        paths = new ArrayList<>();
        application = HousekeepingApplication.getApplication();
        // Any breadcast_refresh broadcast, including the one sent after a successful cancel,
        // closes this screen; onDestroy unregisters the receiver.
        IntentFilter intentFilter = new IntentFilter("breadcast_refresh");
        registerOwnReceiver(this, broadcastReceiver, intentFilter);
    }

    /**
     * Runs only from the member-info callbacks, so isMember, levelName and sysTime are set before
     * the adapter gets them.
     */
    private void fillData() {
        if (serviceBean != null) {
            txCusName.setText(StrUtils.defIfEmpty(serviceBean.getClientName(), ""));
            txCusPhone.setText(StrUtils.defIfEmpty(serviceBean.getPhoneNum(), ""));
            txCusAddress.setText(StrUtils.defIfEmpty(serviceBean.getAddress(), ""));
            // A new adapter is built on each call and receives the rows, member state, server time
            // and the shared paths list.
            allOrderAdapter = new AllOrderStartAdapter(this, serviceBean.getServiceWorkInfoDto(), isMember, levelName, sysTime, paths);
            all_order_list.setAdapter(allOrderAdapter);
            Double paymentAmount = serviceBean.getPaymentAmount();
            String price = "0";
            DecimalFormat df = new DecimalFormat("0.00");
            // For the GDFS package the unit price is the paid amount divided by the service
            // amount, e.g. 150.0 over 4 gives 37.50; the amount > 0 test avoids dividing by zero
            // and leaves price at 0. Otherwise the price comes from the local database by item id
            // and the saved card level.
            if (StrUtils.isGDFSPackage(this)) {
                if (serviceBean.getAmount() > 0) {
                    price = df.format(paymentAmount / serviceBean.getAmount());
                }
            } else {
                price = application.getDBAdapter()
                        .getProducePrice(String.valueOf(serviceBean.getMsiId()), SPUtils.getCardLevel(this));
            }
            if (isMember) {
                "".equals(price);
            }
            // Payment state, item id and payment type are kept from the bean; onClick later
            // replaces a null or empty payment type with an empty string.
            payState = serviceBean.getPaymentStatus();
            itemIds = serviceBean.getMsiId() + "";
            paymentType = serviceBean.getPaymentType();
        }
    }

    private void init() {
        txCusName = findViewById(R.id.tx_order_toservicie_customer_name);// 客户姓名
        txCusPhone = findViewById(R.id.tx_order_toservicie_customer_phone);// 客户手机号
        txCusAddress = findViewById(R.id.tx_order_toservice_project_address);// 服务地址
        all_order_list = findViewById(R.id.all_order_list_layout);// 工单列表
        lyAddress = findViewById(R.id.ly_address);// 地址地图
        lyAddress.setOnClickListener(this);
        submitBtn = findViewById(R.id.tx_service_finish);
        submitBtn.setOnClickListener(this);
    }

    /**
     * Creates the time loader on first use and reuses it afterwards; its success continues the
     * chain with loadUserInfo.
     */
    public void loadSysTime() {
        if (systimeLoader == null) {
            initTimeLoader();
        }
        LoadConfig config = LoadConfig.getInstance();
        systimeLoader.loadAssessByAsync(HttpOperation.BASE_URL_RES + GlobalValue.URL_CUR_SYS_TIME, this, config);
    }

    /**
     * The detail request is sent only from initLoader, so it goes out on the first call while the
     * loader is null and later calls send nothing.
     */
    public void loadData() {
        if (loader == null) {
            initLoader();
        }
    }

    private void initLoader() {
        loader = new Loader<JzServiceWorkInfoBean>() {
            @Override
            public void onSuccess(JzServiceWorkInfoBean bean) {
                super.onSuccess(bean);
                if (bean != null) {
                    serviceBean = bean;
                    // Every row starts chosen, and one empty photo list per row keeps paths
                    // aligned with the rows by index.
                    for (int i = 0; i < serviceBean.getServiceWorkInfoDto().size(); i++) {
                        ArrayList<Attach> singlePath = new ArrayList<>();
                        paths.add(singlePath);
                        serviceBean.getServiceWorkInfoDto().get(i).setChoose(true);
                    }
                    // Server time is fetched only after the detail arrives, so fillData never runs
                    // without serviceBean set; a null bean ends the chain and leaves the screen
                    // unfilled.
                    loadSysTime();
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                showToast(msg);
            }
        };
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        // The body carries the list's string form, e.g. swrId=[12, 15] for an ArrayList holding 12
        // and 15.
        loader.loadAssessByPostAsync(
                HttpOperation.BASE_URL_RES + "/admin/housekeeping/record/detail",
                "swrId=" + swrId, this, config);
    }

    private void initTimeLoader() {
        systimeLoader = new Loader<StringRequest>() {
            @Override
            public void onSuccess(StringRequest result) {
                super.onSuccess(result);
                // The time string goes to the adapter as sysTime; member info is loaded whatever
                // the time value is.
                sysTime = result.getResults();
                loadUserInfo(uid);
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                showToast(msg);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked images replace only the local attachments of row picNum. For example, a row with
        // two remote attachments and one local attachment that gets three URLs back ends with two
        // remote and three local.
        if (requestCode == REQUEST_CHECK_PHOTO && resultCode == Activity.RESULT_OK) {
            @SuppressWarnings("unchecked")
            List<String> imgs = data.getStringArrayListExtra("checked_urls");
            List<Attach> temp = new ArrayList<>();
            for (Attach attach : paths.get(picNum)) {
                if (attach.getId() == Attach.TYPE_LOCAL) {// 不是所有都remove
                    temp.add(attach);
                }
            }
            paths.get(picNum).removeAll(temp);
            for (String string : imgs) {
                Attach attach = new Attach();
                attach.setId(Attach.TYPE_LOCAL);
                attach.setPath(string);
                paths.get(picNum).add(attach);
            }
            // The list is redrawn 500 ms later, when DelayHandler calls refreshList.
            handler.sendEmptyMessageDelayed(DelayHandler.MSG_REFRESH_LIST, 500);
        }
        // Removes from row picNum every attachment whose path equals a deleted one's path, so
        // duplicates sharing that path all go.
        if (requestCode == REQUEST_SHOW_PHOTO && resultCode == Activity.RESULT_OK) {
            @SuppressWarnings("unchecked")
            List<Attach> delAttach = data.getParcelableArrayListExtra("del_attachs");
            List<Attach> temp = new ArrayList<>();
            for (Attach attach : delAttach) {
                for (Attach attach1 : paths.get(picNum)) {
                    if (attach.getPath().equals(attach1.getPath())) {
                        temp.add(attach1);
                    }
                }
            }
            paths.get(picNum).removeAll(temp);
            handler.sendEmptyMessageDelayed(DelayHandler.MSG_REFRESH_LIST, 500);
        }
    }

    /**
     * Does nothing until fillData has created the adapter.
     */
    public void refreshList() {
        if (allOrderAdapter != null) {
            allOrderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_service_finish:
                // 开始服务
                if (serviceBean == null) return;
                // An empty record id list also stops the start.
                if (swrId.size() == 0) return;
                // Only the first row's amount is checked; a value below 1 blocks the start with a
                // toast.
                if (serviceBean.getServiceWorkInfoDto().size() > 0) {
                    if (serviceBean.getServiceWorkInfoDto().get(0).getAmount() < 1) {
                        showToast("服务数量不能小于1");
                        return;
                    }
                }
                if (TextUtils.isEmpty(paymentType)) {
                    paymentType = "";
                }
                // Only rows still marked chosen are passed on; an empty selection shows a toast
                // and stays on this screen.
                ArrayList<JzServiceWorkInfoBean.SingleOrderDetailBean> list = new ArrayList<>();
                for (int i = 0; i < serviceBean.getServiceWorkInfoDto().size(); i++) {
                    if (serviceBean.getServiceWorkInfoDto().get(i).isChoose()) {
                        list.add(serviceBean.getServiceWorkInfoDto().get(i));
                    }
                }
                if (list.size() == 0) {
                    showToast("请选择工单");
                    return;
                }

                // StartServiceQHActivity receives the chosen rows, pvsId, uid and org id along
                // with a new empty paths list. This screen then finishes, so going back does not
                // return here.
                Intent intent = new Intent(ScanOrderDetailQHStartActivity.this, StartServiceQHActivity.class);
                intent.putExtra("serviceList", list);
                intent.putExtra("paths", new ArrayList<ArrayList<Attach>>());
                intent.putExtra("pvsId", pvsId);
                intent.putExtra("uid", uid);
                intent.putExtra("JUMP_FROM_STRING", "JUMP_F_ORDER_FOR_FIRST");
                intent.putExtra("orgId", serviceBean.getOrgId());
                startActivity(intent);
                finish();
                break;
            case R.id.ly_address:
                // 查看路径
                if (serviceBean == null) return;
                // Opens the route map for the service address, passing the record's start
                // longitude and latitude and orderState 1.
                Intent addressIntent = new Intent(this, RouteMapActivity.class);
                addressIntent.putExtra("address", serviceBean.getAddress());
                addressIntent.putExtra("orderState", 1);
                addressIntent.putExtra("startLongitude", serviceBean.getStartLongitude());
                addressIntent.putExtra("startLatitude", serviceBean.getStartLatitude());
                startActivity(addressIntent);
                break;
            case R.id.tx_service_cancel:
                // 退单
                if (serviceBean == null) return;
                // Cancelling first asks for confirmation in a popup; the request is posted only
                // from its confirm button.
                initPopupCancel("确认取消服务工单吗？");
                break;
        }
    }

    /**
     * Each outcome ends in fillData, so the screen fills whether or not the member lookup
     * succeeds. On success with a bean, the card level, card number and member flag are saved
     * through SPUtils and isMember becomes true; a null bean leaves the member fields as they
     * were. On error the saved member flag is cleared and levelName becomes empty.
     */
    private void loadUserInfo(int uid) {
        if (loaderMember == null) {
            loaderMember = new Loader<MemberInforBean>() {
                @Override
                public void onSuccess(MemberInforBean bean) {
                    super.onSuccess(bean);
                    if (bean != null) {
                        MemberLevelBean memberLevel = bean.getMemberLevel();
                        SPUtils.setCardLevel(ScanOrderDetailQHStartActivity.this,
                                memberLevel.getId() + "");
                        SPUtils.setCardNo(ScanOrderDetailQHStartActivity.this,
                                bean.getCardNO() + "");
                        SPUtils.setCardMember(ScanOrderDetailQHStartActivity.this, true);
                        levelName = memberLevel.levelName;
                        isMember = true;
                    }
                    fillData();// 放在会员登录回调里面进行数据加载
                }

                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    SPUtils.setCardMember(ScanOrderDetailQHStartActivity.this, false);
                    isMember = false;
                    levelName = "";
                    fillData();
                }
            };
        }
        String url = Url.GET_USERINFO_FORUID + "?uid=" + uid;
        LoadConfig config = LoadConfig.getInstance().setCache(false)
                .setCheckLogin(true);
        loaderMember.loadAssessByAsync(url, this, config);
    }

    private void initPopupCancel(String message) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        ViewGroup container = (ViewGroup) inflater.inflate(
                R.layout.popu_ensure_return_order, null, true);
        TextView tx_content_popu = container
                .findViewById(R.id.tx_content_popu);
        TextView tx_popu_cancel = container
                .findViewById(R.id.tx_popu_cancel);
        TextView tx_popu_ensure = container
                .findViewById(R.id.tx_popu_ensure);
        tx_content_popu.setText(message);
        // Popup width is five sevenths of the display width with integer division, e.g. 1080 px
        // gives 771.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        popupWindow = new PopupWindow(container, width * 5 / 7,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,
                0, 0);
        // The window dims to 0.4 while the popup shows, and the dismiss listener restores 1,
        // including when an outside touch closes it.
        backgroundAlpha(0.4f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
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
                // Collects the ids of chosen rows. With none chosen, the popup closes and a toast
                // asks for a selection instead of sending the request.
                ArrayList<Integer> list = new ArrayList<>();
                for (int i = 0; i < serviceBean.getServiceWorkInfoDto().size(); i++) {
                    if (serviceBean.getServiceWorkInfoDto().get(i).isChoose()) {
                        list.add(serviceBean.getServiceWorkInfoDto().get(i).getId());
                    }
                }
                if (list.size() == 0) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        backgroundAlpha(1f);
                    }
                    showToast("请选择工单");
                    return;
                }
                // The popup closes right after the request is sent, without waiting for its
                // result.
                cancelOrder(list, uid);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    backgroundAlpha(1f);
                }
            }
        });
    }

    private Loader<EmptyRequest> cancelLoader;

    /**
     * Posts a body such as id=[3, 5]&uid=42&status=8, with the ids in the list's string form and
     * the status fixed at 8. The loader is created once and reused. On success it broadcasts
     * breadcast_refresh, opens MainActivity and finishes this screen, while an error only shows a
     * toast.
     */
    private void cancelOrder(List<Integer> ids, int uid) {
        int state = 8;
        StringBuffer sb = new StringBuffer();
        sb.append("id=" + ids);
        sb.append("&uid=" + uid);
        sb.append("&status=" + state);
        // 更新数据
        if (cancelLoader == null) {
            cancelLoader = new Loader<EmptyRequest>() {
                @Override
                public void onSuccess(EmptyRequest result) {
                    super.onSuccess(result);
                    Intent intent = new Intent("breadcast_refresh");
                    sendBroadcast(intent);
                    Intent intentOrder = new Intent(ScanOrderDetailQHStartActivity.this, MainActivity.class);
                    startActivity(intentOrder);
                    finish();
                }

                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    showToast(msg);
                }
            };
        }
        String url = HttpOperation.BASE_URL + "/housekeeping/record/jzcancel";
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        cancelLoader.loadAssessByPostAsync(url, sb.toString(), this, config);
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Alpha runs from 0.0, fully transparent, to 1.0, opaque, for the whole window;
        // FLAG_DIM_BEHIND is added on each call and never cleared here.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in onCreate.
        unregisterReceiver(broadcastReceiver);
    }
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ScanOrderDetailQHStartActivity.this.finish();
        }
    };

    private DelayHandler handler;

    /**
     * Holds the activity through a WeakReference so a delayed message cannot keep a finished
     * activity alive; a message arriving after the activity is collected is dropped.
     */
    public static class DelayHandler extends Handler {
        public static final int MSG_REFRESH_LIST = 1013;
        private WeakReference<ScanOrderDetailQHStartActivity> reference;
        private int id;

        public DelayHandler(ScanOrderDetailQHStartActivity activity, int id) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ScanOrderDetailQHStartActivity activity = reference.get();
            if (activity == null) return;
            // With id at 0, the refresh runs only for msg.what equal to MSG_REFRESH_LIST, the
            // value onActivityResult sends.
            if (msg.what == id + MSG_REFRESH_LIST) {
                activity.refreshList();
            }
        }
    }
}
