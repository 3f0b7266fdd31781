/*
 * Shows one housekeeping work order that is already in service. From this screen the worker can
 * open the route map, attach photos, change the quantity, cancel the order or go on to finish it.
 * onCreate reads swrId, pvsId and uid from the launching intent and starts a chain of three
 * asynchronous loads: the order detail, then the server time, then the member information for uid.
 * When the last load returns, fillData writes the order into the views and computes the prices
 * that the finish click later forwards. The photo list paths is shared by the horizontal adapter,
 * the picker and viewer results and the finish intent.
 */
package com.obrevan.housekeeping.serviceorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.gdmap.RouteMapActivity;
import com.obrevan.housekeeping.main.MainActivity;
import com.obrevan.housekeeping.photo.Attach;
import com.obrevan.housekeeping.photo.PhotosActivity;
import com.obrevan.housekeeping.photo.ShowPhotoActivity;
import com.obrevan.housekeeping.serviceorder.bean.JzServiceWorkInfoBean;
import com.obrevan.housekeeping.startservice.StartServiceActivity;
import com.obrevan.housekeeping.startservice.StartServiceQHActivity;
import com.obrevan.housekeeping.startservice.bean.MemberInforBean;
import com.obrevan.housekeeping.startservice.bean.MemberLevelBean;
import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.data.GlobalValue;
import com.lanrefen.healson.data.TimeUtil;
import com.lanrefen.healson.data.Url;
import com.lanrefen.healson.load.EmptyRequest;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.load.StringRequest;
import com.lanrefen.healson.util.StrUtils;
import com.lanrefen.healson.view.HorizontalListView;
import com.talbeza.housekeeping.R;
import com.talbeza.mobilepos.utils.SPUtils;
import com.talbeza.mobilepos.widget.CountLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class MyorderServeringActivity extends BaseActivity implements
        OnClickListener {

    private LinearLayout lyAddress;

    private TextView txCusName, txProNum, txCusPhone, txCusAddress, txProName, txSerStartTime,
            txSerTime, txSerNum, txSerPrice, txSerMemberPrice, txSerRequest, txSerCosts, txSerPayState,
            txServicedTime;

    /**
     * Order detail from the first load. It is null until that load succeeds, and each click
     * handler returns early while it is null. The quantity counter later overwrites its amount and
     * paymentAmount.
     */
    private JzServiceWorkInfoBean serviceBean;

    private DelayHandler handler;
    /**
     * Read from the launching intent, with -1 when an extra is absent. swrId keys the detail
     * request and the cancel call, and uid keys the member lookup. All three are forwarded to the
     * finish screen.
     */
    private int swrId, pvsId, uid;

    private HousekeepingApplication application;

    private Loader<JzServiceWorkInfoBean> loader;
    private Loader<EmptyRequest> cancelLoader;// 取消工单
    private Loader<StringRequest> systimeLoader;

    private HorizontalListView horListView;// 水平listView

    private horAdapter adapter;

    /**
     * Photos shown in the strip. Entries with id 0 come from the picker, and each picker result
     * replaces all of them. Entries with any other id are kept across picks.
     */
    private ArrayList<Attach> paths;

    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Upper bound on the size of paths; showAllPics refuses to open the picker once the list
     * reaches it.
     */
    private static final int MAX_PIC = 10;
    /**
     * Prefix that turns a stored local path into a file URI for ImageLoader.
     */
    private static final String FILE_HEAD = "file://";
    /**
     * Server time text set by the time load; fillData subtracts the actual start time from it.
     */
    private String sysTime;
    // 提交、取消购买
    private TextView submitBtn, cancelBtn;
    /**
     * Request codes that onActivityResult uses to tell the picker result from the viewer result.
     */
    private static final int REQUEST_CHECK_PHOTO = 102;
    private static final int REQUEST_SHOW_PHOTO = 103;

    private CountLayout countLayout;
    /**
     * The values from here to itemActualPrices are computed in fillData and forwarded as extras by
     * the finish click. The counter rewrites itemAmounts and paymentAmountS again.
     */
    private String paymentType;
    private String paymentAmountS;
    private String itemIds;
    private String itemAmounts;
    private String itemActualPrices;
    /**
     * Raw payment status from the detail. Any value other than 1 is shown as unpaid, but the raw
     * value is what gets forwarded.
     */
    private int payState;// 订单支付信息
    private Loader<MemberInforBean> loaderMember;
    /**
     * Member level name from the member load, or empty after that load fails; used in the member
     * price label.
     */
    private String levelName;
    private LinearLayout llSerPayState;

    private View viewLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_order_detail_state_waiting);
        super.onCreate(savedInstanceState);

        // 获取焦点软件盘隐藏
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setActivityTitle("工单详情");
        registerBackBtn();

        application = HousekeepingApplication
                .getApplication();

        // Each instance has its own handler, which holds the activity only weakly; id 0 means it
        // reacts to MSG_REFRESH_LIST itself.
        handler = new DelayHandler(this, 0);
        swrId = getIntent().getIntExtra("swrId", -1);
        pvsId = getIntent().getIntExtra("pvsId", -1);
        uid = getIntent().getIntExtra("uid", -1);
        init();
        // Starts the detail, server time and member chain. fillData runs only at its end, so the
        // text views stay empty until then.
        loadData();

        paths = new ArrayList<Attach>();

        imageLoader = ImageLoader.getInstance();
        // Every state (loading, empty URI, failure) shows the launcher icon. Images are cached in
        // memory and on disk, and EXIF data is applied.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();// 设置图片下载期间显示的图片
        horListView = findViewById(R.id.hrv_h);
        // The adapter reads paths from the activity, so paths has to be assigned before the list
        // first asks for its count.
        adapter = new horAdapter(getApplicationContext());
        horListView.setAdapter(adapter);

        // 当购买状态发生变化的时候，finsh掉当前页面
        IntentFilter filter = new IntentFilter("breadcast_refresh");
        // This activity closes itself whenever "breadcast_refresh" arrives, including the one
        // cancelOrder sends after a successful cancel. The receiver is unregistered in onDestroy.
        registerOwnReceiver(this, broadcastReceiver, filter);
    }

    /**
     * 更新UI
     */
    private void fillData() {
        // Without a detail nothing is written. The chain only reaches this method after the detail
        // load has stored a non-null bean.
        if (serviceBean != null) {
            // Two fixed decimals, e.g. 30 is shown as "30.00".
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            Double d = serviceBean.getPaymentAmount();// 获取默认支付
            String memberPrice = "";
            // Unit member price. When isGDFSPackage holds, it is the paid total split over the
            // quantity, e.g. paymentAmount 90.0 and amount 3 give "30.00"; an amount of zero or
            // less gives "0" instead of dividing. Otherwise the price comes from the local
            // database, looked up by msiId and by the card level that loadUserInfo just stored. An
            // empty result is treated below as having no member price.
            if (StrUtils.isGDFSPackage(this)) {
                if (serviceBean.getAmount() > 0) {

                    memberPrice = decimalFormat
                            .format(d / serviceBean.getAmount());
                } else {
                    memberPrice = "0";
                }
            } else {
                // 获取该产品的会员价
                memberPrice = application.getDBAdapter().getProducePrice(
                        serviceBean.getMsiId() + "", SPUtils.getCardLevel(this));
            }

            txProNum.setText(StrUtils.defIfEmpty(serviceBean.getOrderNO(), ""));
            txCusName
                    .setText(StrUtils.defIfEmpty(serviceBean.getClientName(), ""));
            txCusPhone
                    .setText(StrUtils.defIfEmpty(serviceBean.getPhoneNum(), ""));
            txCusAddress
                    .setText(StrUtils.defIfEmpty(serviceBean.getAddress(), ""));
            txProName
                    .setText(StrUtils.defIfEmpty(serviceBean.getItemName(), ""));
            // 加入一次服务时间
            txSerTime.setText(StrUtils.deleteLastNDigits(
                    serviceBean.getServiceTimeStart(), 3));
            txSerNum.setText("" + serviceBean.getAmount());
            // Four outcomes: a member without a member price, a member when isJSYXPackage holds,
            // any other member, and a non-member. In every one, paymentAmountS is the order's
            // paymentAmount unchanged; only itemActualPrices and the labels differ.
            if (isMember) {
                // 订单价是默认值
                if ("".equals(memberPrice)) {
                    paymentAmountS = String.valueOf(d);
                    itemActualPrices = "" + serviceBean.getItemprice();
                    txSerMemberPrice.setText("?" + memberPrice + "（"
                            + levelName + "会员价）");
                    txSerMemberPrice.setVisibility(View.GONE);
                    txSerPrice.setText("?"
                            + decimalFormat.format(serviceBean.getItemprice()));
                    txSerCosts.setText("?" + decimalFormat.format(d));
                } else {
                    // 订单价是会员价
                    if (StrUtils.isJSYXPackage(this)) {
                        paymentAmountS = String.valueOf(d);
                        // 计算应为商品实际价格
                        itemActualPrices = serviceBean.getItemprice() + "";
                        txSerMemberPrice.setVisibility(View.GONE);
                        txSerPrice.setText("?"
                                + decimalFormat.format(serviceBean.getItemprice()));
                        txSerCosts.setText("?" + decimalFormat.format(d));
                    } else {
                        paymentAmountS = String.valueOf(d);
                        // 计算应为商品实际价格
                        itemActualPrices = memberPrice;
                        txSerMemberPrice.setText("?" + memberPrice + "（"
                                + levelName + "会员价）");
                        txSerMemberPrice.setVisibility(View.VISIBLE);
                        txSerPrice.setText("?"
                                + decimalFormat.format(serviceBean.getItemprice()));
                        // 服务原价显示中间横线
                        txSerPrice.getPaint().setFlags(
                                Paint.STRIKE_THRU_TEXT_FLAG);
                        txSerCosts.setText("?" + decimalFormat.format(d));
                    }
                }
            } else {
                // Non-member: the regular item price is the actual unit price, and the member
                // label is filled but hidden.
                paymentAmountS = String.valueOf(d);
                itemActualPrices = serviceBean.getItemprice() + "";
                txSerMemberPrice.setText("?" + memberPrice + "（" + levelName
                        + "会员价）");
                txSerMemberPrice.setVisibility(View.GONE);
                txSerPrice.setText("?"
                        + decimalFormat.format(serviceBean.getItemprice()));
                txSerCosts.setText("?" + decimalFormat.format(d));
            }

            payState = serviceBean.getPaymentStatus();
            // Only 1 reads as paid; 0 and any unknown value read as unpaid.
            if (payState == 0) {
                txSerPayState.setText("未支付");
            } else if (payState == 1) {
                txSerPayState.setText("已支付");
            } else {
                txSerPayState.setText("未支付");// 默认
            }
            txSerRequest.setText(StrUtils.defIfEmpty(
                    serviceBean.getRequirement(), ""));
            txSerStartTime.setText(StrUtils.deleteLastNDigits(
                    serviceBean.getActualTimeStart(), 3));
            try {
                // Elapsed service minutes: server time minus actual start, in milliseconds,
                // divided by 60000. For example, times 45 minutes apart give 2,700,000 / 60000 =
                // 45. If either string fails to parse, the label keeps its old text.
                txServicedTime
                        .setText(((TimeUtil.dateToStamp(sysTime) - TimeUtil
                                .dateToStamp(serviceBean.getActualTimeStart())) / 60000)
                                + "分钟");
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Seeds the counter with the ordered quantity and makes its text and left image
            // visible.
            countLayout.getEditText().setText("" + serviceBean.getAmount());
            countLayout.getEditText().setVisibility(View.VISIBLE);
            countLayout.getLeftImageView().setVisibility(View.VISIBLE);

            // 产品id、数量、售价
            itemIds = "" + serviceBean.getMsiId();
            // Together with itemActualPrices, these describe the single item sent on to the finish
            // screen; the counter later rewrites itemAmounts.
            itemAmounts = "" + serviceBean.getAmount();

            // Forwarded as is; the finish click turns a null or empty type into an empty string.
            paymentType = serviceBean.getPaymentType();
        }
    }

    /**
     * Binds the views and sets their visibility from StrUtils package checks. When isQHJTPackage
     * holds, the cancel button and the quantity counter appear and the plain quantity text is
     * hidden. When isJSYXPackage holds, the payment status row and its divider are hidden.
     */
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

        txSerStartTime = findViewById(R.id.tx_order_toservice_project_starttime);

        txServicedTime = findViewById(R.id.tx_order_toservice_project_servicedtime);

        countLayout = findViewById(R.id.cl_detailcommodity_price);

        llSerPayState = findViewById(R.id.ll_order_toservice_detail_payState);

        viewLine = findViewById(R.id.view_order_toservice_detail_payState);

        lyAddress = findViewById(R.id.ly_address);

        submitBtn = findViewById(R.id.tx_service_finish);
        submitBtn.setOnClickListener(this);

        lyAddress.setOnClickListener(this);

        cancelBtn = findViewById(R.id.tx_service_cancel);
        cancelBtn.setOnClickListener(this);

        if (StrUtils.isQHJTPackage(this)) {
            cancelBtn.setVisibility(View.VISIBLE);
        } else {
            cancelBtn.setVisibility(View.GONE);
        }
        if (StrUtils.isJSYXPackage(this)) {
            llSerPayState.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        } else {
            llSerPayState.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
        }
        if (StrUtils.isQHJTPackage(this)) {
            // INVISIBLE rather than GONE keeps the text's space in the layout while the counter
            // shows.
            txSerNum.setVisibility(View.INVISIBLE);
            countLayout.setVisibility(View.VISIBLE);
        } else {
            txSerNum.setVisibility(View.VISIBLE);
            countLayout.setVisibility(View.GONE);
        }
        countLayout.setOnCountClickListener(new MyOnCountClickListener());
    }

    // 获取系统时间
    public void loadSysTime() {
        // The loader is created once and reused by later calls.
        if (systimeLoader == null) {
            initTimeLoader();
        }
        LoadConfig config = LoadConfig.getInstance();
        String httpStr = HttpOperation.BASE_URL_RES + GlobalValue.URL_CUR_SYS_TIME;
        systimeLoader.loadAssessByAsync(httpStr, this, config);
    }

    /**
     * Requests the order detail for swrId; the result arrives in the loader built by initLoader.
     */
    public void loadData() {
        if (loader == null) {
            initLoader();
        }
        LoadConfig config = LoadConfig.getInstance();
        String httpStr = HttpOperation.BASE_URL_RES + "/admin/housekeeping/record/detail"
                + "?swrId=" + swrId;
        loader.loadAssessByAsync(httpStr, this, config);
    }

    /**
     * On success, stores the detail and continues the chain with the server time. A null result
     * stops the chain, so fillData does not run. Errors are only shown as a toast.
     */
    private void initLoader() {
        loader = new Loader<JzServiceWorkInfoBean>() {
            @Override
            public void onSuccess(JzServiceWorkInfoBean request) {
                super.onSuccess(request);
                if (request != null) {
                    serviceBean = request;
                    // 获取系统时间
                    loadSysTime();
                }
            }

            public void onError(final String error) {
                super.onError(error);
                showToast(error);
            }
        };
    }

    /**
     * Stores the server time text and continues with the member lookup for uid, which ends by
     * filling the views.
     */
    private void initTimeLoader() {
        systimeLoader = new Loader<StringRequest>() {
            @Override
            public void onSuccess(StringRequest request) {
                super.onSuccess(request);
                sysTime = request.getResults();
                // 获取用户支付状态
                loadUserInfo(uid);
            }

            public void onError(final String error) {
                super.onError(error);
                showToast(error);
            }
        };
    }

    /**
     * Latest cancel confirmation; each cancel click builds a new popup and overwrites this field.
     */
    private PopupWindow popupWindow = null;// 取消购买弹窗
    /**
     * False until a member lookup succeeds. It selects fillData's pricing branch and is forwarded
     * to the finish screen.
     */
    private boolean isMember = false;

    /**
     * 显示所有照片
     */
    private void showAllPics() {
        // At the limit the picker is not opened at all.
        if (paths.size() >= MAX_PIC) {
            showToast("最多选择10张照片");
            return;
        }
        Intent intent = new Intent(this, PhotosActivity.class);
        // Only picker-sourced entries (id 0) are sent back as pre-checked, because the picker
        // result replaces exactly those.
        ArrayList<String> pStrings = new ArrayList<String>();
        for (Attach attach : paths) {
            if (attach.getId() == 0) {
                pStrings.add(attach.getPath());
            }
        }
        // Slots the picker may fill: the free ones plus the ones already checked. For example, 3
        // photos of which 2 have id 0 give 10 - 3 + 2 = 9.
        intent.putExtra("max", MAX_PIC - paths.size() + pStrings.size());
        intent.putStringArrayListExtra("checked_paths", pStrings);
        startActivityForResult(intent, REQUEST_CHECK_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker result: drops every id-0 entry and appends the returned paths as new id-0
        // entries. Entries with other ids stay first, in their old order.
        if (requestCode == REQUEST_CHECK_PHOTO && resultCode == RESULT_OK) {
            List<String> newpaths = data.getStringArrayListExtra("checked_urls");
            List<Attach> removes = new ArrayList<Attach>();
            for (Attach attach : paths) {
                if (attach.getId() == 0) {
                    removes.add(attach);
                }
            }
            paths.removeAll(removes);
            for (String str : newpaths) {
                Attach attach = new Attach();
                attach.setId(0);
                attach.setPath(str);
                paths.add(attach);
            }
            // The redraw is posted 500 ms later through the handler; if the activity has been
            // collected by then, the handler does nothing.
            handler.sendEmptyMessageDelayed(DelayHandler.MSG_REFRESH_LIST, 500);
        }

        // Viewer result: removes every entry whose path matches a path deleted in the viewer,
        // including duplicates of that path.
        if (requestCode == REQUEST_SHOW_PHOTO && resultCode == RESULT_OK) {
            List<Attach> attachs = data.getParcelableArrayListExtra("del_attachs");

            List<Attach> removes = new ArrayList<Attach>();
            for (Attach attach : attachs) {
                for (Attach att : paths) {
                    if (attach.getPath().equals(att.getPath())) {
                        removes.add(att);
                    }
                }
            }
            paths.removeAll(removes);
            handler.sendEmptyMessageDelayed(DelayHandler.MSG_REFRESH_LIST, 500);
        }
    }

    /**
     * Holds the activity only through a weak reference, so pending delayed messages do not keep it
     * alive. A message whose what equals MSG_REFRESH_LIST plus id triggers refreshList; other
     * messages are ignored.
     */
    public static class DelayHandler extends Handler {

        private WeakReference<MyorderServeringActivity> reference;

        private int id;
        public static final int MSG_REFRESH_LIST = 1013;

        public DelayHandler(MyorderServeringActivity activity, int id) {
            reference = new WeakReference<MyorderServeringActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the activity has been collected, the message is dropped.
            MyorderServeringActivity activity = reference.get();
            if (activity == null) {
                return;
            }
            int code = msg.what;
            if (code == MSG_REFRESH_LIST + id) {
                activity.refreshList();
            }
        }
    }

    /**
     * Redraws the photo strip from paths; does nothing before the adapter exists.
     */
    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Photo strip adapter. Position 0 is the add tile and position n shows paths entry n - 1, so
     * the count is one more than the list size; e.g. 2 photos give 3 tiles. It reads the
     * activity's paths directly, so changes show after notifyDataSetChanged.
     */
    public class horAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private Context mContext;

        public horAdapter(Context context) {
            super();
            mContext = context;
            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return paths.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled view carries its holder in its tag, so the child lookups run only when a
            // view is first inflated.
            if (convertView == null) {

                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_img_choose, null);
                viewHolder.picImg = convertView
                        .findViewById(R.id.iv_pic);
                viewHolder.hintImg = convertView
                        .findViewById(R.id.iv_hint_cloud);
                viewHolder.delImg = convertView
                        .findViewById(R.id.iv_hint_del);
                viewHolder.contentLayout = convertView
                        .findViewById(R.id.rl_content_ord);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // 添加是第0 个
            if (position == 0) {
                viewHolder.picImg.setImageResource(R.drawable.icon_pic_add);
                viewHolder.hintImg.setVisibility(View.GONE);
                viewHolder.delImg.setVisibility(View.GONE);
                // Listeners and badges are set again on every bind, because a recycled view may
                // have shown a different tile.
                viewHolder.contentLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showAllPics();
                    }
                });
            } else {
                final Attach attach = paths.get(position - 1);
                // Entries with id -1 show the delete badge, and all others hide both badges. Both
                // kinds load their path as a local file.
                if (attach.getId() == -1) {
                    viewHolder.hintImg.setVisibility(View.GONE);
                    viewHolder.delImg.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(FILE_HEAD + attach.getPath(),
                            viewHolder.picImg, options);
                } else {
                    imageLoader.displayImage(FILE_HEAD + attach.getPath(),
                            viewHolder.picImg, options);
                    viewHolder.hintImg.setVisibility(View.GONE);
                    viewHolder.delImg.setVisibility(View.GONE);
                }
                // Opens the viewer on the whole list at this photo's index; its deletions come
                // back through REQUEST_SHOW_PHOTO.
                viewHolder.contentLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        List<String> paths = new ArrayList<String>();
                        paths.add(attach.getPath());
                        Intent intent = new Intent(getApplicationContext(),
                                ShowPhotoActivity.class);
                        intent.putParcelableArrayListExtra("photo_attachs",
                                MyorderServeringActivity.this.paths);
                        intent.putExtra("tag", "de");
                        intent.putExtra("position", position - 1);
                        startActivityForResult(intent, REQUEST_SHOW_PHOTO);
                    }
                });

            }

            return convertView;
        }

        public class ViewHolder {
            private ImageView picImg, hintImg, delImg;
            private RelativeLayout contentLayout;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Finish requires a loaded detail, a known swrId and a paymentAmountS set by fillData.
            // A quantity below 1 is refused with a toast.
            case R.id.tx_service_finish:
                if (serviceBean == null) {
                    return;
                }
                if (swrId == -1) {
                    return;
                }
                if (TextUtils.isEmpty(paymentAmountS)) {
                    return;
                }

                if (serviceBean.getAmount() < 1) {
                    showToast("服务数量不能小于1");
                    return;
                }
                if (TextUtils.isEmpty(paymentType)) {
                    paymentType = "";
                }
                Intent intent;
                // When isQHJTPackage holds, the next screen is StartServiceQHActivity and it also
                // gets a one-element list copied from the detail, with the item marked as chosen.
                // Otherwise StartServiceActivity opens. Both receive the same extras below.
                if (StrUtils.isQHJTPackage(this)) {
                    intent = new Intent(this, StartServiceQHActivity.class);
                    List<JzServiceWorkInfoBean.SingleOrderDetailBean> singleOrderDetailBeanList = new ArrayList<JzServiceWorkInfoBean.SingleOrderDetailBean>();
                    JzServiceWorkInfoBean.SingleOrderDetailBean singleOrderDetailBean = new JzServiceWorkInfoBean.SingleOrderDetailBean();
                    singleOrderDetailBean.setActualTimeEnd(serviceBean.getActualTimeEnd());
                    singleOrderDetailBean.setActualTimeStart(serviceBean.getActualTimeStart());
                    singleOrderDetailBean.setAmount(serviceBean.getAmount());
                    singleOrderDetailBean.setChoose(true);
                    singleOrderDetailBean.setId(serviceBean.getId());
                    singleOrderDetailBean.setItemName(serviceBean.getItemName());
                    singleOrderDetailBean.setItemprice(serviceBean.getItemprice());
                    singleOrderDetailBean.setMsiId(serviceBean.getMsiId());
                    singleOrderDetailBean.setOrderNO(serviceBean.getOrderNO());
                    singleOrderDetailBean.setPaymentAmount(serviceBean.getPaymentAmount());
                    singleOrderDetailBean.setPaymentStatus(serviceBean.getPaymentStatus());
                    singleOrderDetailBean.setPaymentType(serviceBean.getPaymentType());
                    singleOrderDetailBean.setRequirement(serviceBean.getRequirement());
                    singleOrderDetailBean.setServiceTimeStart(serviceBean.getServiceTimeStart());
                    singleOrderDetailBean.setUid(serviceBean.getUid());
                    singleOrderDetailBeanList.add(singleOrderDetailBean);
                    intent.putExtra("serviceList", (Serializable) singleOrderDetailBeanList);
                } else {
                    intent = new Intent(this, StartServiceActivity.class);
                }
                intent.putExtra("paths", paths);
                intent.putExtra("swrId", swrId);
                intent.putExtra("pvsId", pvsId);
                intent.putExtra("uid", uid);
                intent.putExtra("bean", serviceBean);
                intent.putExtra("scanstatus", serviceBean.getScanstatus());// 账户是否能够扫描二维码
                intent.putExtra("JUMP_FROM_STRING",
                        "JUMP_F_ORDER_FOR_SECOND");

                // These values reflect any counter taps, because the counter updates
                // paymentAmountS, itemAmounts and the bean together.
                intent.putExtra("paymentAmount", paymentAmountS);// 计算出总价格和实际商品价格再进入下一页面
                intent.putExtra("itemIds", itemIds);// 商品id
                intent.putExtra("itemAmounts", itemAmounts);// 商品数量
                intent.putExtra("itemActualPrices", itemActualPrices);// 商品实际价格
                intent.putExtra("paymentType", paymentType);// 支付类型传入
                intent.putExtra("paymentStatus", payState);// 支付状态传入
                intent.putExtra("isMember", isMember);
                intent.putExtra("orgId", serviceBean.getOrgId());
                startActivity(intent);
                break;
            case R.id.ly_address:
                if (serviceBean == null) {
                    return;
                }
                // Opens the route map for the order address with start coordinates from the
                // detail.
                Intent addressIntent = new Intent(this, RouteMapActivity.class);
                addressIntent.putExtra("address", serviceBean.getAddress());
                addressIntent.putExtra("orderState", 1);
                addressIntent.putExtra("startLongitude",
                        serviceBean.getStartLongitude());
                addressIntent.putExtra("startLatitude",
                        serviceBean.getStartLatitude());
                startActivity(addressIntent);
                break;
            case R.id.tx_service_cancel:
                if (serviceBean == null) {
                    return;
                }
                // Nothing is sent yet; the request goes out only from the popup's confirm button.
                initPopupCancel("确认取消服务工单吗？");
                break;
            default:
                break;
        }
    }

    /**
     * 获取用户信息
     */
    private void loadUserInfo(int uid) {
        // The loader is built once, and later calls reuse its callbacks.
        if (loaderMember == null) {
            loaderMember = new Loader<MemberInforBean>() {
                @Override
                public void onSuccess(MemberInforBean request) {
                    super.onSuccess(request);
                    if (request != null) {
                        MemberLevelBean memberLevel = request.getMemberLevel();
                        // The card level, card number and member flag are saved through SPUtils;
                        // fillData reads the level back to look up the member price.
                        SPUtils.setCardLevel(MyorderServeringActivity.this,
                                String.valueOf(memberLevel.getId()));
                        SPUtils.setCardNo(MyorderServeringActivity.this,
                                String.valueOf(request.getCardNO()));
                        SPUtils.setCardMember(MyorderServeringActivity.this, true);
                        levelName = memberLevel.levelName;
                        isMember = true;
                    }
                    // Runs on success even when the body is null; in that case isMember and
                    // levelName keep their previous values.
                    fillData();
                }

                public void onError(final String error) {
                    super.onError(error);
                    // Failure counts as not a member, and the views are still filled at the
                    // regular price.
                    SPUtils.setCardMember(MyorderServeringActivity.this, false);
                    isMember = false;
                    levelName = "";
                    fillData();
                }
            };
        }
        String url = Url.GET_USERINFO_FORUID + "?uid=" + uid;
        // Member data is fetched without cache and with the login check on.
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        loaderMember.loadAssessByAsync(url, this, config);
    }

    /**
     * Builds and shows a centred confirmation popup with the given text, dimming the window behind
     * it.
     */
    private void initPopupCancel(String mContent) {
        LayoutInflater mLayoutInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup menuView = (ViewGroup) mLayoutInflater.inflate(
                R.layout.popu_ensure_return_order, null, true);
        // 标题文字
        TextView mTextView = menuView
                .findViewById(R.id.tx_content_popu);
        TextView mTxcancel_popu = menuView
                .findViewById(R.id.tx_popu_cancel);
        TextView mTxEnsure_popu = menuView
                .findViewById(R.id.tx_popu_ensure);

        mTextView.setText(mContent);
        int width = getWindowManager().getDefaultDisplay().getWidth();

        // Width is five sevenths of the display width in integer arithmetic, e.g. 1080 px gives
        // 5400 / 7 = 771.
        popupWindow = new PopupWindow(menuView, 5 * width / 7,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // Focusable and outside-touchable together let a tap outside close the popup. The dismiss
        // listener then restores full opacity, so every way of closing undoes the dim.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        popupWindow.showAtLocation(this.getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);

        // popupWindow弹出后，背景变灰
        backgroundAlpha(0.4f);

        // 为取消按钮添加事件监听
        mTxcancel_popu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        backgroundAlpha(1f);
                    }
                }
            }
        });

        // 确认事件
        mTxEnsure_popu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The request is sent before the popup closes, and its result arrives later in
                // cancelOrder's loader.
                cancelOrder(swrId, uid);
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        backgroundAlpha(1f);
                    }
                }
            }

        });

    }

    /**
     * 取消服务，退单
     */
    private void cancelOrder(int id, int uid) {
        // Form body built from the arguments, e.g. id 57 and uid 12 give "id=57&uid=12&status=8".
        StringBuffer buffer = new StringBuffer();
        buffer.append("id=");
        buffer.append(id);
        buffer.append("&").append("uid=");
        buffer.append(uid);
        buffer.append("&").append("status=");
        buffer.append("8");
        // Created once; the body is rebuilt on each call, so later calls send the current ids.
        if (cancelLoader == null) {
            cancelLoader = new Loader<EmptyRequest>() {
                @Override
                public void onSuccess(EmptyRequest request) {
                    super.onSuccess(request);
                    // 取消成功，发送广播
                    Intent intent = new Intent("breadcast_refresh");
                    sendBroadcast(intent);
                    // After broadcasting, MainActivity is opened and this screen finishes.
                    Intent mIntent = new Intent(MyorderServeringActivity.this,
                            MainActivity.class);
                    startActivity(mIntent);
                    finish();
                }

                public void onError(final String error) {
                    super.onError(error);
                    showToast(error);
                }
            };
        }
        String httpStr = HttpOperation.BASE_URL + "/housekeeping/record/jzcancel";
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        // Sent as a POST with the form body, without cache and with the login check on.
        cancelLoader.loadAssessByPostAsync(httpStr, buffer.toString(), this, config);
    }

    /**
     * 设置背景颜色
     */
    public void backgroundAlpha(float bgAlpha) {
        // Alpha below 1 makes the activity window translucent and 1 restores it. FLAG_DIM_BEHIND
        // is added on each call.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    // 当前页面销毁时，广播注销掉
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    // 广播接收
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes on any delivered intent; the filter registered in onCreate limits delivery
            // to "breadcast_refresh".
            MyorderServeringActivity.this.finish();
        }
    };

    /**
     * Applies counter taps to the order. The new count becomes the amount, and the total is
     * recomputed from itemActualPrices; e.g. count 3 at "45.5" gives 136.5, shown as ?136.50. If
     * fillData has not yet set a unit price, only the amount and itemAmounts change.
     */
    private final class MyOnCountClickListener implements
            CountLayout.OnCountClickListener {

        @Override
        public void onCountClick(int count, boolean isLess) {
            // The counter shows before the detail has loaded (QHJT build); until then serviceBean
            // is null and the tap changes nothing here.
            if (serviceBean == null) {
                return;
            }
            serviceBean.setAmount(count);
            itemAmounts = serviceBean.getAmount() + "";
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            if (!TextUtils.isEmpty(itemActualPrices)) {
                // 按数量和实际单价重新计算支付金额
                Double paymentAmount = serviceBean.getAmount()
                        * Double.parseDouble(itemActualPrices);
                serviceBean.setPaymentAmount(paymentAmount);
                paymentAmountS = String.valueOf(serviceBean.getPaymentAmount());
                txSerCosts.setText("?" + decimalFormat.format(paymentAmount));
            }
        }

    }

}
