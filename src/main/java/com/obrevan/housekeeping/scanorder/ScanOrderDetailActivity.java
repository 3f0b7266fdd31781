/*
 * Shows one scanned housekeeping work order and lets the worker attach photos, change the
 * quantity, open navigation, cancel the order or go on to the start-service screen. onCreate reads
 * the record id and user id from the intent and starts an asynchronous chain of loaders; its last
 * callback calls fillData. fillData fills the views and sets the price, amount and payment fields
 * that the quantity stepper and the submit button later read. Photo picker and viewer results edit
 * the shared paths list, which the horizontal adapter draws. A DelayHandler refreshes that list
 * after a short delay.
 */
package com.obrevan.housekeeping.scanorder;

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

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Order detail screen. Loading is chained: record detail, then server time, then member info, and
 * only then fillData. Each step starts from the previous one's success, so fillData never runs
 * before serviceBean and sysTime are set.
 */
public class ScanOrderDetailActivity extends BaseActivity implements View.OnClickListener{
    // 显示最大照片数
    private static final int MAX_PIC = 10;
    /**
     * Cancel button, made visible only for the QHJT package in init; a click opens a confirmation
     * popup instead of cancelling at once.
     */
    private TextView cancelBtn;
    /**
     * Feeds the horizontal photo strip from the activity's paths list: slot 0 is always the add
     * button, and each later slot shows the paths entry at position - 1.
     */
    public class horAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        public horAdapter(Context context) {
            this.mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // 多出一项用于显示添加图标
            return paths.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not an Attach, so getItem gives an Integer to any
            // caller.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // The list recycles views and recovers their holders from the tag, so both branches
            // below reset visibility and the click listener on every bind.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_img_choose, null);
                viewHolder.picImg = convertView.findViewById(R.id.iv_pic);
                viewHolder.hintImg = convertView.findViewById(R.id.iv_hint_cloud);
                viewHolder.delImg = convertView.findViewById(R.id.iv_hint_del);
                viewHolder.contentLayout = convertView.findViewById(R.id.rl_content_ord);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // 显示添加图标
            if (position == 0) {
                // The add cell opens the picker through showAllPics, which refuses once MAX_PIC
                // attachments exist.
                viewHolder.picImg.setImageResource(R.drawable.icon_pic_add);
                viewHolder.hintImg.setVisibility(View.GONE);
                viewHolder.delImg.setVisibility(View.GONE);
                viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAllPics();
                    }
                });
            } else {
                final Attach attach = paths.get(position - 1);
                // Entries whose id is TYPE_DELETE show the delete badge; any other id shows only
                // the image. Both cases load the path as a local file URI through FILE_HEAD.
                if (attach.getId() == Attach.TYPE_DELETE) {
                    viewHolder.hintImg.setVisibility(View.GONE);
                    viewHolder.delImg.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(FILE_HEAD + attach.getPath(), viewHolder.picImg, options);
                } else {
                    imageLoader.displayImage(FILE_HEAD + attach.getPath(), viewHolder.picImg, options);
                    viewHolder.hintImg.setVisibility(View.GONE);
                    viewHolder.delImg.setVisibility(View.GONE);
                }
                viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<String> photoPaths = new ArrayList<String>();
                        photoPaths.add(attach.getPath());

                        // The viewer gets the whole attachment list and this entry's index in
                        // paths, which is position - 1 because slot 0 is the add cell; its result
                        // comes back under REQUEST_SHOW_PHOTO.
                        Intent photoIntent = new Intent(getApplicationContext(),ShowPhotoActivity.class);
                        photoIntent.putParcelableArrayListExtra("photo_attachs", ScanOrderDetailActivity.this.paths);
                        photoIntent.putExtra("tag", "de");
                        photoIntent.putExtra("position", position-1);
                        startActivityForResult(photoIntent, REQUEST_SHOW_PHOTO);
                    }
                });
            }
            return convertView;
        }

        public class ViewHolder {
            private ImageView picImg;
            private ImageView hintImg;
            private ImageView delImg;
            private RelativeLayout contentLayout;
        }
    }
    private static final String FILE_HEAD = "file://";

    private HousekeepingApplication application;

    /**
     * Request codes that let onActivityResult tell the picker's result apart from the viewer's
     * result.
     */
    private static final int REQUEST_CHECK_PHOTO = 102;
    private static final int REQUEST_SHOW_PHOTO = 103;
    /**
     * One per screen; it holds the activity only through a WeakReference, so a pending delayed
     * refresh does not keep a finished screen alive.
     */
    private DelayHandler handler;

    private TextView txProNum;
    private TextView txCusName;
    private TextView txCusPhone;
    private TextView txCusAddress;
    private TextView txProName;
    private TextView txSerTime;
    private TextView txSerNum;
    private TextView txSerPrice;
    private TextView txSerMemberPrice;
    private TextView txSerCosts;
    private TextView txSerRequest;
    private TextView txSerStartTime;
    private TextView txServicedTime;
    private TextView submitBtn;
    private TextView txSerPayState;
    private LinearLayout llSerPayState;

    /**
     * Work record id from the launching intent, -1 when absent; it goes into the detail URL and
     * the cancel request, and the submit button refuses while it is -1.
     */
    private int swrId;
    /**
     * Taken from the intent (default -1) only to be passed on to StartServiceActivity.
     */
    private int pvsId;
    // 获取账号 id
    private int uid;
    // 显示可以添加的照片集合
    private ArrayList<Attach> paths;
    /**
     * Created in onCreate; refreshList checks it for null because the delayed message may arrive
     * while it is still unset.
     */
    private horAdapter adapter;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private Loader<JzServiceWorkInfoBean> loader;
    private JzServiceWorkInfoBean serviceBean;
    private LinearLayout lyAddress;
    private HorizontalListView horListView;
    /**
     * Closes this screen when any "breadcast_refresh" broadcast arrives, including the one
     * cancelOrder sends after a successful cancel.
     */
    BroadcastReceiver broadcastReceiver =new  BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    /**
     * Server's current time string, set by the time loader before member lookup; fillData
     * subtracts the actual start time from it to show the elapsed minutes.
     */
    private String sysTime;
    private Loader<StringRequest> systimeLoader;
    // 实际单价
    private String itemActualPrices;
    // 下单数量
    private String itemAmounts;
    private Loader<MemberInforBean> loaderMember;
    // 支付方式
    private String paymentType;
    // 服务id
    private String itemIds;
    // 支付金额
    private String paymentAmountS;
    /**
     * Member level name used in the member-price label; set to empty when member lookup fails.
     */
    private String levelName;
    /**
     * Set only by the member lookup callbacks before fillData runs; it selects the pricing branch
     * in fillData and is forwarded to StartServiceActivity.
     */
    private boolean isMember = false;
    private View viewLine;
    // 支付状态
    private int payState;
    /**
     * Quantity stepper, shown only for the QHJT package; its clicks recompute the total through
     * MyOnCountClickListener.
     */
    private CountLayout countLayout;
    private Loader<EmptyRequest> cancelLoader;
    /**
     * Holds the current cancel confirmation popup so its buttons can dismiss it; each
     * initPopupCancel call replaces it.
     */
    private PopupWindow popupWindow = null;

    /**
     * 填充数据
     */
    private void fillData() {
        // Besides filling views, this sets paymentAmountS, itemActualPrices, itemIds, itemAmounts,
        // paymentType and payState. The submit button and the quantity stepper depend on these,
        // and until this runs paymentAmountS stays null and submit does nothing.
        if (null != serviceBean) {
            DecimalFormat fnum = new DecimalFormat("0.00");
            Double paymentTt = serviceBean.getPaymentAmount();
            String itemPrice="";
            // For the GDFS package the unit price is total / amount, e.g. 150.0 over amount 3
            // gives "50.00", and an amount of zero or less yields "0" rather than dividing.
            // Otherwise the price is read from the local DB by item id and the card level that
            // member lookup just stored in preferences.
            if(StrUtils.isGDFSPackage(this)){
                if(serviceBean.getAmount() >0 ){
                    itemPrice =fnum.format(paymentTt /serviceBean.getAmount());
                }else{
                    itemPrice ="0";
                }
             }else{
                itemPrice = application.getDBAdapter().getProducePrice(String.valueOf(serviceBean.getMsiId()), SPUtils.getCardLevel(this));
            }

            txProNum.setText(StrUtils.defIfEmpty(serviceBean.getOrderNO(), ""));
            txCusName.setText(StrUtils.defIfEmpty(serviceBean.getClientName(), ""));
            txCusPhone.setText(StrUtils.defIfEmpty(serviceBean.getPhoneNum(), ""));
            txCusAddress.setText(StrUtils.defIfEmpty(serviceBean.getAddress(), ""));
            txProName.setText(StrUtils.defIfEmpty(serviceBean.getItemName(), ""));
            txSerTime.setText(StrUtils.deleteLastNDigits(serviceBean.getServiceTimeStart(), 3));
            txSerNum.setText(serviceBean.getAmount() + "");

            // Three outcomes. Without membership, or when no level price exists, the list price is
            // used and the member label is hidden. For the JSYX package the same happens. For any
            // other member with a level price, that price becomes itemActualPrices and the list
            // price is struck through. In every branch paymentAmountS is the server total, not
            // recomputed here.
            if(isMember){
                //取不到会员价格判断是否有选择某类会员卡
                    if("".equals(itemPrice)){
                        //如果没有某类会员卡价格
                        paymentAmountS = String.valueOf(paymentTt);
                        itemActualPrices = serviceBean.getItemprice() + "";
                        // The label text is set even though it is hidden right after.
                        txSerMemberPrice.setText("¥" + itemPrice + "（" + levelName + "会员价）");
                        txSerMemberPrice.setVisibility(View.GONE);
                        txSerPrice.setText("¥" + fnum.format(serviceBean.getItemprice()));
                        txSerCosts.setText("¥" + fnum.format(paymentTt));
                    }else{
                        if(StrUtils.isJSYXPackage(this)){
                            //JSYX 包不显示会员单价
                            paymentAmountS = String.valueOf(paymentTt);
                            itemActualPrices = serviceBean.getItemprice() + "";
                            txSerMemberPrice.setVisibility(View.GONE);
                            txSerPrice.setText("¥" + fnum.format(serviceBean.getItemprice()));
                            txSerCosts.setText("¥" + fnum.format(paymentTt));
                        }else{
                            //有某类会员卡
                            paymentAmountS = String.valueOf(paymentTt);
                            itemActualPrices = itemPrice;
                            txSerMemberPrice.setText("¥" + itemPrice + "（" + levelName + "会员价）");
                            txSerMemberPrice.setVisibility(View.VISIBLE);
                            txSerPrice.setText("¥" + fnum.format(serviceBean.getItemprice()));
                            // The strike-through flag is added to the paint's other flags and never
                            // cleared. Because TextView state survives, a later call through another
                            // branch keeps the line.
                            txSerPrice.setPaintFlags(txSerPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            txSerCosts.setText("¥" + fnum.format(paymentTt));

                        }
                    }
             }else{
                paymentAmountS = String.valueOf(paymentTt);
                itemActualPrices = serviceBean.getItemprice() + "";
                txSerMemberPrice.setText("¥" + itemPrice + "（" + levelName + "会员价）");
                txSerMemberPrice.setVisibility(View.GONE);
                txSerPrice.setText("¥" + fnum.format(serviceBean.getItemprice()));
                txSerCosts.setText("¥" + fnum.format(paymentTt));
            }

            //getPaymentStatus()支付状态 0.未支付 1.已支付
            int state = serviceBean.getPaymentStatus();
            payState = state;
            if(state == 0){
                txSerPayState.setText("未支付");
            }else if(state == 1){
                txSerPayState.setText("已支付");
            }else{
                // Any status other than 0 or 1 is also shown as unpaid, while payState keeps the
                // raw value for StartServiceActivity.
                txSerPayState.setText("未支付");
            }

            txSerRequest.setText(StrUtils.defIfEmpty(serviceBean.getRequirement(), ""));
            txSerStartTime.setText(StrUtils.deleteLastNDigits(serviceBean.getActualTimeStart(), 3));

            try {
                // Elapsed time is the difference of the two timestamps divided by 60000 ms; e.g.
                // server time 10:45 and start 10:00 give 2,700,000 ms, shown as "45分钟". A parse
                // failure is only logged and leaves the text as it was.
                txServicedTime.setText(((TimeUtil.dateToStamp(sysTime) - TimeUtil.dateToStamp(serviceBean.getActualTimeStart()))/ (60 * 1000)) + "分钟");
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Seeds the stepper with the order amount so later clicks start from the loaded
            // quantity.
            countLayout.getEditText().setText(serviceBean.getAmount() + "");
            countLayout.getEditText().setVisibility(View.VISIBLE);
            countLayout.getLeftImageView().setVisibility(View.VISIBLE);

            // These copies are what the submit button forwards; itemAmounts is later overwritten
            // by the stepper.
            itemIds = serviceBean.getMsiId() + "";
            itemAmounts = serviceBean.getAmount() + "";
            paymentType = serviceBean.getPaymentType();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_detail_state_waiting);
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setActivityTitle("工单详情");
        registerBackBtn();
        application = HousekeepingApplication.getApplication();
         // Handler id 0 matches the "+ 0" added to the refresh message ids in onActivityResult.
         handler =new DelayHandler(this, 0);
        // Missing extras become -1; loadData still requests with that id, and the submit button
        // refuses to continue while swrId is -1.
        swrId = getIntent().getIntExtra("swrId", -1);
        pvsId = getIntent().getIntExtra("pvsId", -1);
        uid = getIntent().getIntExtra("uid", -1);
        init();
        // Starts the asynchronous detail → time → member chain, which ends in fillData.
        loadData();

        // The attachment list starts empty on every creation; nothing restores it from
        // savedInstanceState.
        paths = new ArrayList<Attach>();
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)  //设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.ic_launcher)  //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.ic_launcher)  //设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)  //设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)  //设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build();
        horListView = findViewById(R.id.hrv_h);
        adapter = new horAdapter(getApplicationContext());
        horListView.setAdapter(adapter);
        // Registered through the base class helper and unregistered in onDestroy.
        IntentFilter filter=new IntentFilter("breadcast_refresh");
        registerOwnReceiver(this, broadcastReceiver, filter);
    }

    // 初始化控件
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
        lyAddress.setOnClickListener(this);

        submitBtn = findViewById(R.id.tx_service_finish);
        submitBtn.setOnClickListener(this);

        cancelBtn = findViewById(R.id.tx_service_cancel);
        cancelBtn.setOnClickListener(this);
        // The cancel button and the quantity stepper are QHJT-only, and the payment-state row and
        // its divider are hidden for the JSYX package.
        if(StrUtils.isQHJTPackage(this)){
            cancelBtn.setVisibility(View.VISIBLE);
        }else{
            cancelBtn.setVisibility(View.GONE);
        }

        if (StrUtils.isJSYXPackage(this)) {
            llSerPayState.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        }else{
            llSerPayState.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
        }
        
        if(StrUtils.isQHJTPackage(this)){
            // INVISIBLE keeps the plain number's space in the layout while the stepper is shown in
            // its place.
            txSerNum.setVisibility(View.INVISIBLE);
            countLayout.setVisibility(View.VISIBLE);
        }else{
            txSerNum.setVisibility(View.VISIBLE);
            countLayout.setVisibility(View.GONE);
        }
        countLayout.setOnCountClickListener(new MyOnCountClickListener());
    }

    /**
     * 获取系统时间
     */
    public void loadSysTime() {
        // The loader is built once and reused, so repeated calls share the same callbacks.
        if (systimeLoader == null) {
            initTimeLoader();
        }
        LoadConfig config = LoadConfig.getInstance();
        String url = HttpOperation.BASE_URL_RES + GlobalValue.URL_CUR_SYS_TIME;
        systimeLoader.loadAssessByAsync(url, this, config);
    }

    // 获取数据
    public void loadData() {
        if (loader == null) {
            initLoader();
        }
        LoadConfig config = LoadConfig.getInstance();
        // swrId is appended as is, so a missing intent extra sends "-1".
        String url = HttpOperation.BASE_URL_RES + "/admin/housekeeping/record/detail" + "?swrId=" + swrId;
        loader.loadAssessByAsync(url, this, config);
    }

    //加载数据
    private void initLoader() {
        loader = new Loader<JzServiceWorkInfoBean>() {
            @Override
            public void onSuccess(JzServiceWorkInfoBean jzServiceWorkInfo) {
                super.onSuccess(jzServiceWorkInfo);
                // A null result stops the chain: no time request, no member lookup and no
                // fillData. onError also stops it after the toast.
                if (jzServiceWorkInfo != null) {
                    serviceBean = jzServiceWorkInfo;
                    loadSysTime();
                }
            }
            @Override
            public void onError(String error) {
                super.onError(error);
                showToast(error);
            }
        };
    }

    private void initTimeLoader() {
        systimeLoader = new Loader<StringRequest>() {
            @Override
            public void onSuccess(StringRequest stringRequest) {
                super.onSuccess(stringRequest);
                // Stores the server time, then starts member lookup; a time error ends the chain,
                // so the detail is never shown.
                sysTime = stringRequest.getResults();
                loadUserInfo(uid);
            }
            @Override
            public void onError(String error) {
                super.onError(error);
                showToast(error);
            }
        };
    }

    // 选择照片
    private void showAllPics() {
        // Counts every attachment, not only local picks, so the picker will not open while MAX_PIC
        // or more entries exist.
        if (paths.size() >= MAX_PIC) {
            showToast("最多选择" + MAX_PIC + "张照片");
            return;
        }
        Intent intent = new Intent(this, PhotosActivity.class);
        ArrayList<String> checkedPicPaths = new ArrayList<String>();
        for (Attach pic : paths) {
            if (pic.getId() == Attach.TYPE_LOCAL) {
                checkedPicPaths.add(pic.getPath());
            }
        }
        // The picker gets back all current local picks, so its limit is the free slots plus those
        // picks; e.g. 2 local and 3 other entries give 10 - 5 + 2 = 7, and the merged total stays
        // at most 10.
        intent.putExtra("max", MAX_PIC - paths.size() + checkedPicPaths.size());
        intent.putStringArrayListExtra("checked_paths", checkedPicPaths);
        // 跳转到选择照片 activity
        startActivityForResult(intent, REQUEST_CHECK_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns the full set of local picks, so every TYPE_LOCAL entry is removed
        // first and the returned ones are appended. Entries of other types keep their positions.
        if (requestCode == REQUEST_CHECK_PHOTO && resultCode == RESULT_OK) {
            List<String> selectUrls = data.getStringArrayListExtra("checked_urls");
            List<Attach> unSelects = new ArrayList<Attach>();
            for (Attach pic : paths) {
                if (pic.getId() == Attach.TYPE_LOCAL) {
                    unSelects.add(pic);
                }
            }
            paths.removeAll(unSelects);
            for (String url : selectUrls) {
                Attach attach = new Attach();
                attach.setId(Attach.TYPE_LOCAL);
                attach.setPath(url);
                paths.add(attach);
            }
            // The message id is MSG_REFRESH_LIST plus 0, the handler id given in onCreate, which
            // is what handleMessage checks for.
            handler.sendEmptyMessageDelayed(DelayHandler.MSG_REFRESH_LIST + 0, 500);
        }
        //查看图片返回的
        if (requestCode == REQUEST_SHOW_PHOTO && resultCode == RESULT_OK) {
            List<Attach> delAttachs = data.getParcelableArrayListExtra("del_attachs");
            List<Attach> unSelects = new ArrayList<Attach>();
            // Matches by path, so every paths entry sharing a deleted path is removed, duplicates
            // included.
            for (Attach pic : delAttachs) {
                for (Attach picture : paths) {
                    if (pic.getPath().equals(picture.getPath()))
                    unSelects.add(picture);
                }
            }
            paths.removeAll(unSelects);
            handler.sendEmptyMessageDelayed(DelayHandler.MSG_REFRESH_LIST + 0, 500);
        }
    }

    /**
     * Static, so it holds no implicit reference to the outer activity; the activity is reached
     * only through the WeakReference.
     */
    public static class DelayHandler extends Handler {
        public static final int MSG_REFRESH_LIST = 1013;
        private int id;
        private WeakReference<ScanOrderDetailActivity> reference;

        public DelayHandler(ScanOrderDetailActivity activity, int handlerId) {
            this.reference = new WeakReference<ScanOrderDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // When the activity has been collected, the delayed refresh is dropped.
            ScanOrderDetailActivity activity = reference.get();
            if (activity == null) {
                return;
            }
            if (msg.what == MSG_REFRESH_LIST + id) {
                activity.refreshList();
            }
        }
    }

    public void refreshList() {
        // Redraws the strip from paths after the picker or viewer has changed it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //确认开始服务
            case R.id.tx_service_finish:
                // Submit runs only once the detail has loaded, a record id exists, fillData or the
                // stepper has set paymentAmountS, and the amount is at least 1.
                if (null == serviceBean) {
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
                // A null payment type is replaced with an empty string, so the extra is always a
                // string.
                if (TextUtils.isEmpty(paymentType)) {
                    paymentType = "";
                }

                Intent intent1 = new Intent(this, StartServiceActivity.class);
                intent1.putExtra("paths", paths);
                intent1.putExtra("swrId", swrId);
                intent1.putExtra("pvsId", pvsId);
                intent1.putExtra("uid", uid);
                // The bean carries any stepper change, because MyOnCountClickListener writes the
                // new amount into it.
                intent1.putExtra("bean", serviceBean);
                intent1.putExtra("scanstatus",serviceBean.getScanstatus());
                intent1.putExtra("JUMP_FROM_STRING", "JUMP_F_ORDER_FOR_SECOND");

                intent1.putExtra("paymentAmount",paymentAmountS);

                intent1.putExtra("itemIds",itemIds);
                intent1.putExtra("itemAmounts",itemAmounts);
                intent1.putExtra("itemActualPrices",itemActualPrices);
                intent1.putExtra("paymentType",paymentType);
                intent1.putExtra("paymentStatus",payState);
                intent1.putExtra("isMember",isMember);
                startActivity(intent1);
                break;
            //跳转导航定位
            case R.id.ly_address:
                if (serviceBean == null) {
                    return;
                }
                Intent intent = new Intent(this, RouteMapActivity.class);
                intent.putExtra("address", serviceBean.getAddress());
                intent.putExtra("orderState", 1);
                intent.putExtra("startLongitude", serviceBean.getStartLongitude());
                intent.putExtra("startLatitude", serviceBean.getStartLatitude());
                startActivity(intent);
                break;
            //取消工单
            case R.id.tx_service_cancel:
                if (serviceBean == null) {
                    return;
                }
                //弹窗询问是否取消工单
                initPopupCancel("确认取消服务工单吗？");
                break;
        }
    }

    /**
     * 获取用户信息
     */
    private void loadUserInfo(int uid2) {
        // Built once. Both callbacks end in fillData, so the screen still fills when member lookup
        // fails, with isMember false.
        if (loaderMember == null) {
            loaderMember = new Loader<MemberInforBean>() {
                @Override
                public void onSuccess(MemberInforBean memberInfor) {
                    super.onSuccess(memberInfor);
                  if (memberInfor != null) {
                        MemberLevelBean memberLevel = memberInfor.getMemberLevel();
                        // The card level is written to preferences before fillData, which reads it
                        // back through SPUtils.getCardLevel to look up the member price, so this
                        // order matters.
                        SPUtils.setCardLevel(ScanOrderDetailActivity.this, String.valueOf(memberLevel.getId()));
                        SPUtils.setCardNo(ScanOrderDetailActivity.this, String.valueOf(memberInfor.getCardNO()));
                        SPUtils.setCardMember(ScanOrderDetailActivity.this, true);
                        levelName = memberLevel.levelName;
                        isMember=true;
                      }
                    fillData();
                }

                @Override
                public void onError(String error) {
                    super.onError(error);
                    // Only the member flag is reset in preferences; the stored card level and card
                    // number stay as they were.
                    SPUtils.setCardMember(ScanOrderDetailActivity.this, false);
                    isMember = false;
                    levelName ="";
                    fillData();
                }
            };
        }
        String url = Url.GET_USERINFO_FORUID + "?uid=" + uid2;
        // Member info is fetched without cache and with the login check enabled.
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        loaderMember.loadAssessByAsync(url, this, config);
    }

    private final class MyOnCountClickListener implements CountLayout.OnCountClickListener {

        @Override
        public void onCountClick(int countNum, boolean isleft) {
            // The counter shows before the detail has loaded; fillData sets it from the order.
            if (serviceBean == null) {
                return;
            }
            // Writes the new amount into the bean, so the submit button and the amount guard see
            // it.
            serviceBean.setAmount(countNum);
            itemAmounts = serviceBean.getAmount() + "";
            DecimalFormat fnum = new DecimalFormat("0.00");
            Double paymentAmount;
            // Total = amount × actual unit price; e.g. 4 × "50.00" gives 200.0, shown as
            // "¥200.00". Until fillData sets itemActualPrices, only the amount changes.
            if (!TextUtils.isEmpty(itemActualPrices)) {
                paymentAmount = (double) serviceBean.getAmount() * Double.parseDouble(itemActualPrices);
                serviceBean.setPaymentAmount(paymentAmount);
                paymentAmountS = String.valueOf(serviceBean.getPaymentAmount());
                txSerCosts.setText("¥" + fnum.format(paymentAmount));
            }
            
            
        } 
    }

    private void initPopupCancel(String content) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.popu_ensure_return_order, null, true);
        TextView tx_content = viewGroup.findViewById(R.id.tx_content_popu);
        TextView tx_cancel = viewGroup.findViewById(R.id.tx_popu_cancel);
        TextView tx_ensure = viewGroup.findViewById(R.id.tx_popu_ensure);
        tx_content.setText(content);
        int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
        // The popup is 5/7 of the display width in integer arithmetic, e.g. 1080 px gives 5400 / 7
        // = 771 px.
        popupWindow = new PopupWindow(viewGroup, windowWidth * 5 / 7, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, so back or a tap outside also dismisses it and fires
        // the dismiss listener.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Dims the activity window behind the popup. Any dismiss (a button, a touch outside or
        // back) restores alpha to 1.
        backgroundAlpha(0.4f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        // 取消
        tx_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The alpha is also restored by the dismiss listener.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    backgroundAlpha(1f);
                }
            }
        });
        tx_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // 执行取消订单操作
                    cancelOrder(swrId, uid);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    backgroundAlpha(1f);
                }
            }
        });
    }

    private void cancelOrder(int swrId2, int uid2) {
        StringBuffer parms = new StringBuffer();
        // Builds a form body such as "id=12&uid=5&status=8" from the record id, user id and fixed
        // status value.
        parms.append("id").append("=").append(swrId2)
                .append("&").append("uid").append("=").append(uid2)
                .append("&").append("status").append("=").append(8);
        if (cancelLoader == null) {
            cancelLoader = new Loader<EmptyRequest>() {
                @Override
                public void onSuccess(EmptyRequest data) {
                    super.onSuccess(data);

                    // On success it broadcasts the refresh action (which this screen's own
                    // receiver also hears), opens MainActivity and finishes. On error only a toast
                    // is shown and the screen stays.
                    Intent intent=new Intent("breadcast_refresh");
                    sendBroadcast(intent);
                    Intent intent1=new Intent(ScanOrderDetailActivity.this,MainActivity.class);
                    startActivity(intent1);

                    finish();
                }
                @Override
                public void onError(String error) {
                    super.onError(error);
                    showToast(error);
                }
            };
        }
        // Posts to BASE_URL, while the detail and time loads use BASE_URL_RES.
        String url = HttpOperation.BASE_URL + "/housekeeping/record/jzcancel";
        LoadConfig config = LoadConfig.getInstance()
                .setCache(false)
                .setCheckLogin(true);
        cancelLoader.loadAssessByPostAsync(url, parms.toString(), this, config);
    }
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window. FLAG_DIM_BEHIND is added on every call
        // and never cleared, so calling with 1f restores the alpha but leaves the flag set.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerOwnReceiver call in onCreate.
        unregisterReceiver(broadcastReceiver);
    }


}
