/*
 * Shows one housekeeping service work order, lets the worker attach up to ten local photos to it
 * and submit them, and on some package variants lets the worker cancel the order. onCreate binds
 * the views and starts a chain of async loads: order detail, then server time, then member info.
 * Member info ends in fillData, which fills in prices, payment state and elapsed service time. The
 * shared paths list holds the photos and is drawn by horAdapter behind a leading add tile; results
 * from the picker and the viewer rewrite paths, and DelayHandler refreshes the list later. Finish
 * runs Upload, whose finished callback posts the image ids, while cancel confirms in a popup and
 * then posts the cancellation.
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
import com.obrevan.housekeeping.photo.ShowPhotodelActivity;
import com.obrevan.housekeeping.photo.Upload;
import com.obrevan.housekeeping.serviceorder.bean.JzServiceWorkInfoBean;
import com.obrevan.housekeeping.serviceorder.bean.JzServiceWorkInfoListBean;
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

public class MyorderPictureActivity extends BaseActivity implements OnClickListener, Upload.UploadListener {
    /**
     * Prepended to every local photo path so ImageLoader reads it as a file URI rather than a
     * network URL.
     */
    private static final String FILE_HEAD = "file://";
    /**
     * Cap on the total number of entries in paths, checked in showAllPics before the picker opens
     * and used to compute how many more it may return.
     */
    private static final int MAX_PIC = 10;
    /**
     * Request codes that onActivityResult uses to tell the picker result from the viewer result.
     */
    private static final int REQUEST_CHECK_PHOTO = 0X66;// 选择照片
    private static final int REQUEST_SHOW_PHOTO = 0X67;// 查看照片
    /**
     * Delays list refreshes after photo results; it holds the activity only weakly.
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
    private TextView txSerMemberPrice; //会员价
    private TextView txSerRequest;
    private TextView txSerCosts;
    private TextView txSerPayState;
    private TextView txSerStartTime;
    private TextView txServicedTime;
    private HorizontalListView horListView;
    /**
     * Photo entries shown after the add tile. Entries created by onActivityResult carry id 0,
     * which showAllPics and the picker branch treat as this session's replaceable picks; submit
     * sends the id of every entry.
     */
    private ArrayList<Attach> paths;
    private horAdapter adapter;
    private TextView submitBtn,cancelBtn;
    private Upload upload;
    private Loader<EmptyRequest> submitLoad;
    /**
     * Read from the launch intent with -1 when missing. uid selects the member lookup and the
     * cancel request, and finishing is refused while swrId is -1.
     */
    private int swrId,pvsId,uid;
    /**
     * Server time string from systimeLoader; fillData subtracts the actual start time from it to
     * show elapsed minutes.
     */
    private String sysTime;

    private LinearLayout lyAddress;
    private Loader<JzServiceWorkInfoBean> loader;//订单详情信息。
    private Loader<MemberInforBean> loaderMember;//获取会员信息。
    private Loader<StringRequest> systimeLoader;//获取系统时间。
    private JzServiceWorkInfoBean serviceBean;
    private DisplayImageOptions options;                             // DisplayImageOptions是用于设置图片显示的类
    private ImageLoader imageLoader;
    private HorizontalListView hrv_h_old;//原图
    private CountLayout countLayout;

    private String itemIds;//项目项id
    private String itemAmounts;//项目数量
    /**
     * Filled only by fillData and the count listener, so onClick's finish branch returns silently
     * while it is still empty, that is before the load chain has completed.
     */
    private String paymentAmountS;//实际应付金额
    /**
     * Per-unit price used by MyOnCountClickListener to recompute the total; it is the member price
     * only in fillData's struck-through branch, otherwise the list price.
     */
    private String itemActualPrices;//项目单价
    private String paymentType;//支付方式
    private LinearLayout llSerPayState; //支付状态View
    private View viewLine;
    /**
     * Payment status copied from the order; fillData maps 1 to paid and every other value to
     * unpaid.
     */
    private int payState; //支付状态
    /**
     * Set only by the member loader; it picks the pricing branch in fillData.
     */
    private boolean isMember = false; //是否为会员
    private String levelName; //会员名称
    private HousekeepingApplication ia;
    private JzServiceWorkInfoListBean jzServiceWorkInfoListBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_detail_state_waiting);
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though the count control
        // contains an editable field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setActivityTitle("工单详情");
        registerBackBtn();
        ia = HousekeepingApplication.getApplication();
        // The id argument is not stored by DelayHandler, so its messages match MSG_REFRESH_LIST
        // exactly.
        handler = new DelayHandler(this, 0);
        swrId = getIntent().getIntExtra("swrId", -1);
        pvsId = getIntent().getIntExtra("pvsId", -1);
        uid = getIntent().getIntExtra("uid", -1);
        // Order list bean handed on unchanged to Upload.beginSY when the photos are uploaded.
        jzServiceWorkInfoListBean = (JzServiceWorkInfoListBean) getIntent().getSerializableExtra("bean");
        // Binds every text view before the loads start, because fillData writes into these views
        // when the chain finishes.
        init();
        horListView = findViewById(R.id.hrv_h);
        hrv_h_old = findViewById(R.id.hrv_h_old_lv);
        adapter = new horAdapter(getApplicationContext());
        horListView.setAdapter(adapter);
        paths = new ArrayList<Attach>();
        // This starts the load chain: order detail, then server time, then member info, then
        // fillData. Each step starts from the previous step's success callback, so fillData always
        // has sysTime and the member state.
        loadData();

        imageLoader = ImageLoader.getInstance();

        // Shows the launcher icon while an image loads, for an empty URI and on failure; images
        // are cached in memory and on disk and rotated by their EXIF data.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        // Same action that cancelOrder broadcasts, so a cancel here or any other sender of this
        // action closes the screen.
        IntentFilter intentFilter = new IntentFilter("breadcast_refresh");

        // Registered for the activity's lifetime; onDestroy unregisters it.
        registerOwnReceiver(this, broadcastReceiver, intentFilter);
    }

    /**
     * Any matching broadcast simply finishes the activity, whatever its extras.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Runs once, from the member loader's success or error callback, and does nothing if no order
     * was loaded. In the GDFS package the unit price is total divided by amount, for example 150.0
     * / 3 gives "50.00", and an amount of 0 gives "0" instead of dividing by zero. Otherwise the
     * member price comes from the local database keyed by item id and the stored card level, which
     * the member loader has just written on success. On error that stored level is left as it was.
     */
    private void fillData() {
        if (serviceBean != null) {

            DecimalFormat df = new DecimalFormat("0.00");
            Double paymentAmount = serviceBean.getPaymentAmount();
            String mPrice = "";
            if (StrUtils.isGDFSPackage(this)){
                if (serviceBean.getAmount() > 0) {
                    mPrice = df.format(paymentAmount / serviceBean.getAmount());
                } else {
                    mPrice = "0";
                }
            } else {
                //判断原有的会员等级是否是项目项里的等级。
                mPrice = ia.getDBAdapter().getProducePrice(String.valueOf(serviceBean.getMsiId()), SPUtils.getCardLevel(this));
            }
            txProNum.setText(StrUtils.defIfEmpty(serviceBean.getOrderNO(), ""));
            txCusName.setText(StrUtils.defIfEmpty(serviceBean.getClientName(), ""));
            txCusPhone.setText(StrUtils.defIfEmpty(serviceBean.getPhoneNum(), ""));
            txCusAddress.setText(StrUtils.defIfEmpty(serviceBean.getAddress(), ""));
            txProName.setText(StrUtils.defIfEmpty(serviceBean.getItemName(), ""));
            txSerTime.setText(StrUtils.deleteLastNDigits(serviceBean.getServiceTimeStart(), 3));
            txSerNum.setText(serviceBean.getAmount()+"");
            // Four cases. A member with no database price, or a member in the JSYX package, sees
            // only the list price. Any other member sees the member price, and the list price is
            // struck through. A non-member sees the list price. In every case the shown total and
            // paymentAmountS are the server's payment amount. In GDFS, mPrice is never empty, so
            // members there always reach the price branches.
            if (isMember) {
                if ("".equals(mPrice)){
                    paymentAmountS = String.valueOf(paymentAmount);
                    itemActualPrices = serviceBean.getItemprice() + "";
                    txSerMemberPrice.setText("¥"+mPrice + "（"+levelName+"会员价）");
                    txSerMemberPrice.setVisibility(View.GONE);
                    txSerPrice.setText("¥"+df.format(serviceBean.getItemprice()));
                    txSerCosts.setText("¥"+df.format(paymentAmount));
                } else {
                    if(StrUtils.isJSYXPackage(this)){
                        paymentAmountS = String.valueOf(paymentAmount);
                        itemActualPrices = serviceBean.getItemprice() + "";
                        txSerMemberPrice.setVisibility(View.GONE);
                        txSerPrice.setText("¥"+df.format(serviceBean.getItemprice()));
                        txSerCosts.setText("¥"+df.format(paymentAmount));
                    } else {
                        paymentAmountS = String.valueOf(paymentAmount);
                        // Only in this branch does the count listener multiply by the member price
                        // instead of the list price.
                        itemActualPrices = mPrice;
                        txSerMemberPrice.setText("¥"+mPrice + "（"+levelName+"会员价）");
                        txSerMemberPrice.setVisibility(View.VISIBLE);
                        txSerPrice.setText("¥"+df.format(serviceBean.getItemprice()));
                        // Strikes through the list price to show that the member price below it
                        // applies instead.
                        txSerPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        txSerCosts.setText("¥"+df.format(paymentAmount));
                    }
                }
            } else {
                paymentAmountS = String.valueOf(paymentAmount);
                itemActualPrices = serviceBean.getItemprice() + "";
                txSerMemberPrice.setText("¥"+mPrice + "（"+levelName+"会员价）");
                txSerMemberPrice.setVisibility(View.GONE);
                txSerPrice.setText("¥"+df.format(serviceBean.getItemprice()));
                txSerCosts.setText("¥"+df.format(paymentAmount));
            }
                // Any status other than 0 or 1 also shows as unpaid.
                payState = serviceBean.getPaymentStatus();
                if (payState == 0){
                    txSerPayState.setText("未支付");
                }else if (payState == 1){
                    txSerPayState.setText("已支付");
                }else{
                    txSerPayState.setText("未支付");
                }

            txSerRequest.setText(StrUtils.defIfEmpty(serviceBean.getRequirement(), ""));
            txSerStartTime.setText(StrUtils.deleteLastNDigits(serviceBean.getActualTimeStart(), 3));
            try {
                // Both times become millisecond stamps and the difference is integer-divided into
                // whole minutes; for example 5,400,000 ms gives 90 and the text "90分钟". If either
                // string fails to parse, the exception is printed and the field keeps its previous
                // text.
                long time = (TimeUtil.dateToStamp(sysTime) - TimeUtil.dateToStamp(serviceBean.getActualTimeStart())) / 60000L;
                txServicedTime.setText(time + "分钟");
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Seeds the count editor with the ordered amount; init shows this control only in the
            // QHJT package.
            countLayout.getEditText().setText(serviceBean.getAmount()+"");
            countLayout.getEditText().setVisibility(View.VISIBLE);
            countLayout.getLeftImageView().setVisibility(View.VISIBLE);

            // Snapshot of item id, amount and payment type kept for the finish and count paths;
            // the count listener later overwrites itemAmounts.
            itemIds = serviceBean.getMsiId()+"";
            itemAmounts = serviceBean.getAmount()+"";
            paymentType = serviceBean.getPaymentType();
            // Server-side photos already on the order; the old-photo strip is made visible only
            // when at least one exists.
            if (serviceBean.getAttachmentList() != null && serviceBean.getAttachmentList().size() != 0){
                hrv_h_old.setVisibility(View.VISIBLE);
                horOldAdapter oldAdapter = new horOldAdapter(getApplicationContext(), serviceBean.getAttachmentList());
                hrv_h_old.setAdapter(oldAdapter);
            }

        }

    }

    /**
     * Binds the views and applies per-package visibility. QHJT shows the cancel button and the
     * count editor, and hides the plain number with INVISIBLE so its space stays reserved. JSYX
     * hides the payment-status row together with its divider line.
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
        countLayout = findViewById(R.id.cl_detailcommodity_price); //服务数量增减控件
        llSerPayState = findViewById(R.id.ll_order_toservice_detail_payState);
        viewLine = findViewById(R.id.view_order_toservice_detail_payState);
        lyAddress = findViewById(R.id.ly_address);
        lyAddress.setOnClickListener(this);
        submitBtn = findViewById(R.id.tx_service_finish);
        submitBtn.setOnClickListener(this);
        cancelBtn = findViewById(R.id.tx_service_cancel);
        cancelBtn.setOnClickListener(this);
        if(StrUtils.isQHJTPackage(this)){
            cancelBtn.setVisibility(View.VISIBLE);
        } else {
            cancelBtn.setVisibility(View.GONE);
        }

        if(StrUtils.isJSYXPackage(this)){
            llSerPayState.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        } else {
            llSerPayState.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
        }

        if(StrUtils.isQHJTPackage(this)){
            txSerNum.setVisibility(View.INVISIBLE);
            countLayout.setVisibility(View.VISIBLE);
        } else {
            txSerNum.setVisibility(View.VISIBLE);
            countLayout.setVisibility(View.GONE);
        }

        // Count changes recompute the displayed total through MyOnCountClickListener.
        countLayout.setOnCountClickListener(new MyOnCountClickListener());
    }


    /**
     * Second step of the load chain, started from the order loader's success; the loader is
     * created once and reused.
     */
    public void loadSysTime(){
        if (systimeLoader == null) {
            initTimeLoader();
        }
        LoadConfig config = LoadConfig.getInstance();
        String url =  HttpOperation.BASE_URL_RES + GlobalValue.URL_CUR_SYS_TIME;
        systimeLoader.loadAssessByAsync(url, this, config);
    }

    /**
     * 加载工单详情
     */
    public void loadData() {
        if (loader == null) {
            initLoader();
        }
        LoadConfig config = LoadConfig.getInstance();
        String url = HttpOperation.BASE_URL_RES + "/admin/housekeeping/record/detail" + "?swrId="+swrId;
        loader.loadAssessByAsync(url, this, config);
    }

    /**
     * A null order on success stops the chain silently, and fillData never runs; an error only
     * shows a toast, so the screen stays unfilled.
     */
    private void initLoader() {
        loader = new Loader<JzServiceWorkInfoBean>() {
            @Override
            public void onSuccess(JzServiceWorkInfoBean bean) {
                super.onSuccess(bean);
                if (bean != null) {
                    serviceBean = bean;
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

    /**
     * Stores the server time and then starts the member lookup for the uid from the intent; an
     * error ends the chain with a toast.
     */
    private void initTimeLoader(){
        systimeLoader = new Loader<StringRequest>(){
            @Override
            public void onSuccess(StringRequest bean) {
                super.onSuccess(bean);
                sysTime = bean.getResults();
                loadUserInfo(uid);
            }
            @Override
            public void onError(String error) {
                super.onError(error);
                showToast(error);
            }
        };
    }

    /**
     * 查看原有照片
     */
    public void showPhoto(int pos, List<String> oldPaths) {
        ArrayList<String> checkedPaths = new ArrayList<String>();
        for (int i = 0; i < oldPaths.size(); i ++) {
            checkedPaths.add(oldPaths.get(i));
        }
        Intent intent = new Intent(this, ShowPhotodelActivity.class);
        intent.putStringArrayListExtra("photo_attach", checkedPaths);
        intent.putExtra("tag", "del");
        intent.putExtra("position", pos);
        startActivity(intent);
    }

    /**
     * 选择照片，可多选
     */
    private void showAllPics() {
        // Blocks the picker once paths holds MAX_PIC entries, whatever their ids.
        if (paths.size() >= MAX_PIC) {
            showToast("最多选择" + MAX_PIC + "张照片");
            return;
        }
        Intent intent = new Intent(this, PhotosActivity.class);
        // This session's picks are passed as pre-checked so the picker can show them again; its
        // result replaces them.
        List<String> localPaths = new ArrayList<String>();
        for (Attach path : paths) {
            if (path.getId() == 0) {
                localPaths.add(path.getPath());
            }
        }
        // 选择图片剩余张数
        int canCheck = MAX_PIC - paths.size() + localPaths.size();
        intent.putExtra("max", canCheck);
        intent.putStringArrayListExtra("checked_paths", (ArrayList<String>) localPaths);
        this.startActivityForResult(intent, REQUEST_CHECK_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Drops every id-0 entry and appends the returned paths as new id-0 entries, so the
        // picker's list fully replaces earlier picks while the other entries stay.
        if (requestCode == REQUEST_CHECK_PHOTO && resultCode == RESULT_OK) {
            ArrayList<String> checkedUrl = data.getStringArrayListExtra("checked_urls");
            List<Attach> removePaths = new ArrayList<Attach>();
            for (Attach path : paths) {
                if (path.getId() == 0) {
                    removePaths.add(path);
                }
            }
            paths.removeAll(removePaths);
            for (String url : checkedUrl) {
                Attach attach = new Attach();
                attach.setId(0);
                attach.setPath(url);
                paths.add(attach);
            }

            // The list is redrawn 500 ms later through DelayHandler rather than at once.
            handler.sendEmptyMessageDelayed(DelayHandler.MSG_REFRESH_LIST, 500);

        }
        // Removes every entry whose path equals a deleted one, so duplicates of the same path all
        // go.
        if (requestCode == REQUEST_SHOW_PHOTO && resultCode == RESULT_OK) {
            ArrayList<Attach> delAttach = data.getParcelableArrayListExtra("del_attachs");
            List<Attach> removePaths = new ArrayList<Attach>();
            for (Attach attach : delAttach) {
                for (Attach p : paths) {
                    if (attach.getPath().equals(p.getPath())) {
                        removePaths.add(p);
                    }
                }
            }
            paths.removeAll(removePaths);
            handler.sendEmptyMessageDelayed(DelayHandler.MSG_REFRESH_LIST, 500);

        }
    }

    public void refreshList() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Adapter over paths with one extra leading tile, so getCount is size plus one and position n
     * shows paths[n-1].
     */
    public class horAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context mContext;

        public horAdapter(Context context) {
            this.mContext = context;
            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return paths.size() + 1;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent; the view is reused through its ViewHolder tag.
                convertView = mInflater.inflate(R.layout.item_img_choose, null);
                holder.picImg = convertView.findViewById(R.id.iv_pic);
                holder.hintImg = convertView.findViewById(R.id.iv_hint_cloud);
                holder.delImg = convertView.findViewById(R.id.iv_hint_del);
                holder.contentLayout = convertView.findViewById(R.id.rl_content_ord);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Because rows are recycled, each branch resets the image, both badges and the click
            // listener, so a reused row never keeps another row's state.
            if (position == 0) {
                holder.picImg.setImageResource(R.drawable.icon_pic_add);
                holder.hintImg.setVisibility(View.GONE);
                holder.delImg.setVisibility(View.GONE);
                holder.contentLayout.setOnClickListener(new OnClickListener() {    // 点击图片进入拍照界面
                    @Override
                    public void onClick(View v) {
                        showAllPics();
                    }
                });
            } else {
                final Attach attach = paths.get(position - 1);
                // Only entries with id -1 show the delete badge; the id-0 entries made in
                // onActivityResult take the other branch.
                if (attach.getId() == -1) {

                    holder.hintImg.setVisibility(View.GONE);
                    holder.delImg.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(FILE_HEAD + attach.getPath(), holder.picImg, options);

                } else {
                    imageLoader.displayImage(FILE_HEAD + attach.getPath(), holder.picImg, options);
                    holder.hintImg.setVisibility(View.GONE);
                    holder.delImg.setVisibility(View.GONE);
                }

                // Opens the viewer on the whole paths list at this entry's index; deletions come
                // back under REQUEST_SHOW_PHOTO.
                holder.contentLayout.setOnClickListener(new OnClickListener() {    // 点击图片进入显示大图片界面
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> temporaryPaths = new ArrayList<String>();
                        temporaryPaths.add(attach.getPath());
                        Intent intent = new Intent(getApplicationContext(), ShowPhotoActivity.class);
                        intent.putParcelableArrayListExtra("photo_attachs", paths);
                        intent.putExtra("tag", "de");
                        intent.putExtra("position", position - 1);
                        startActivityForResult(intent, REQUEST_SHOW_PHOTO);
                    }
                });
            }
            return convertView;
        }

        public class ViewHolder {
            private ImageView picImg; // 图片
            private ImageView hintImg; // 提示虚线框
            private ImageView delImg;
            private RelativeLayout contentLayout;
        }
    }

    /**
     * Adapter for the order's server photos. There is no add tile, so positions map directly, and
     * each URL is the resource base plus the stored relative path.
     */
    public class horOldAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context mContext;
        private List<String> oldPaths;

        public horOldAdapter(Context context, List<String> oldPaths) {
            this.oldPaths = oldPaths;
            this.mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return oldPaths.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_img_choose, null);
                holder.picImg = convertView.findViewById(R.id.iv_pic);
                holder.hintImg = convertView.findViewById(R.id.iv_hint_cloud);
                holder.delImg = convertView.findViewById(R.id.iv_hint_del);
                holder.contentLayout = convertView.findViewById(R.id.rl_content_ord);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            imageLoader.displayImage(HttpOperation.BASE_URL_RES + oldPaths.get(position), holder.picImg, options);
            holder.hintImg.setVisibility(View.GONE);
            holder.delImg.setVisibility(View.GONE);
            holder.contentLayout.setOnClickListener(new OnClickListener() {    // 点击图片进入显示大图片界面
                @Override
                public void onClick(View v) {
                    showPhoto(position, oldPaths);
                }
            });
            return convertView;
        }

        public class ViewHolder {
            private ImageView picImg; // 图片
            private ImageView hintImg; // 提示虚线框
            private ImageView delImg;
            private RelativeLayout contentLayout;
        }
    }


    /**
     * Finish returns silently until the order is loaded, swrId is known and fillData has set
     * paymentAmountS, and it refuses an amount below 1 with a toast. The loading indicator shown
     * here is dismissed by submit's callbacks.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_service_finish://完成服务工单。
                if (serviceBean == null)return;
                if (swrId == -1)return;
                if (TextUtils.isEmpty(paymentAmountS)) return;
                if (serviceBean.getAmount() < 1){
                    showToast("服务数量不能小于1");
                    return;
                }
                if (TextUtils.isEmpty(paymentType)) {paymentType = "";}


                showLoading();
                completeServiceAndUploadPic();

                break;
            case R.id.ly_address:
                if (serviceBean == null)return;
                Intent intent = new Intent(this, RouteMapActivity.class);
                intent.putExtra("address", serviceBean.getAddress());
                // Opens the route map with the order address and its start coordinates; orderState
                // is fixed at 1.
                intent.putExtra("orderState", 1);
                intent.putExtra("startLongitude", serviceBean.getStartLongitude());
                intent.putExtra("startLatitude", serviceBean.getStartLatitude());
                startActivity(intent);
                break;
            case R.id.tx_service_cancel:
                if (serviceBean == null)return;
                initPopupCancel("确认取消服务工单吗？");
                break;
        }

    }


    /**
     * 上传照片，完成后提交工单照片
     */
    public void completeServiceAndUploadPic() {
        if (upload == null) upload = new Upload(this);
        upload.beginSY(paths,jzServiceWorkInfoListBean);
    }
    @Override
    public void refreshAll() {
    }

    @Override
    public void updateProgress(String message) {
    }

    /**
     * Submits whatever the counts, so failed uploads do not stop the request.
     */
    @Override
    public void finished(int success, int failed, int total) {
        submit();
    }

    /**
     * 完成服务工单
     */
    private void submit() {
        if (submitLoad == null) {
            submitLoad = new Loader<EmptyRequest>(this) {
                @Override
                public void onSuccess(EmptyRequest bean) {
                    super.onSuccess(bean);
                    finish();
                    dismissLoading();
                }

                @Override
                public void onError(String error) {
                    super.onError(error);
                    showToast(error);
                    dismissLoading();
                }
            };
        }

        StringBuffer sb = new StringBuffer()
                .append("id=").append(swrId) //工单id。
                ;
        String imgId = "";
        for (int i = 0; i < paths.size(); i++) {
            imgId = imgId + paths.get(i).getId()+",";
        }
        // Trims the trailing comma, but only when at least one id was appended.
        if (!"".equals(imgId)) {
            imgId = imgId.substring(0, imgId.length() -1);
        }
        sb.append("&imgIds=").append(imgId);//照片id
        String urlPath = HttpOperation.BASE_URL + "/housekeeping/record/updateWorkOrderImages";
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);


        submitLoad.loadAssessByPostAsync(urlPath, sb.toString(), this, config);
    }

    /**
     * Static with a weak reference, so a delayed refresh still pending after the activity is gone
     * neither keeps it alive nor touches it.
     */
    public static class DelayHandler extends Handler {
        public static final int MSG_REFRESH_LIST = 1013;
        private WeakReference<MyorderPictureActivity> reference;
        /**
         * Stays at its default of 0 because the constructor ignores its id argument.
         */
        private int id;

        public DelayHandler(MyorderPictureActivity activity, int id) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyorderPictureActivity activity = reference.get();
            if (activity == null) return;
            if (msg.what == MSG_REFRESH_LIST + id) {
                activity.refreshList();
            }
        }
    }

    /**
     * Writes the new count into the order and recomputes the total as count times
     * itemActualPrices; for example, 3 times "50.00" shows "¥150.00". If fillData has not set a
     * unit price yet, the amount is still updated, but the total is not. The isLess flag is not
     * consulted.
     */
    private final class MyOnCountClickListener implements CountLayout.OnCountClickListener {

        @Override
        public void onCountClick(int count, boolean isLess) {
            if (serviceBean == null) return;
            serviceBean.setAmount(count);
            itemAmounts = serviceBean.getAmount()+"";//项目数量
            DecimalFormat df = new DecimalFormat("0.00");
            if (TextUtils.isEmpty(itemActualPrices)) return;
            Double paymentAmount = serviceBean.getAmount() * Double.parseDouble(itemActualPrices);
            serviceBean.setPaymentAmount(paymentAmount);
            paymentAmountS = String.valueOf(serviceBean.getPaymentAmount());
            txSerCosts.setText("¥"+df.format(paymentAmount));
        }
    }

    /**
     * Last step of the chain. On success with a bean it stores the card level id, the card number
     * and the member flag, and marks the user a member. A null bean leaves isMember as it was. An
     * error clears the member flag and the level name. Every path ends in fillData, so the screen
     * fills even when the lookup fails.
     */
    private void loadUserInfo(int uid){
        if(loaderMember == null) {
            loaderMember = new Loader<MemberInforBean>(){
                @Override
                public void onSuccess(MemberInforBean bean) {
                    super.onSuccess(bean);
                    if(bean!=null){
                        MemberLevelBean level = bean.getMemberLevel();
                        SPUtils.setCardLevel(MyorderPictureActivity.this, String.valueOf(level.getId()));
                        SPUtils.setCardNo(MyorderPictureActivity.this, String.valueOf(bean.getCardNO()));
                        SPUtils.setCardMember(MyorderPictureActivity.this, true);
                        levelName = level.levelName;
                        isMember = true;
                    }
                    fillData();
                }
                @Override
                public void onError(String error) {
                    super.onError(error);
                    SPUtils.setCardMember(MyorderPictureActivity.this, false);
                    isMember = false;
                    levelName = "";
                    fillData();
                }
            };
        }
        String url = Url.GET_USERINFO_FORUID+"?uid="+uid;
        LoadConfig config = LoadConfig.getInstance()
                .setCache(false)
                .setCheckLogin(true);
        loaderMember.loadAssessByAsync(url, this, config);
    }

    /**
     * 取消工单PopupWindow
     * @param message
     */
    private void initPopupCancel(String message) {
        LayoutInflater inflater;
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.popu_ensure_return_order, null, true);
        TextView tx_content_popu = layout.findViewById(R.id.tx_content_popu);
        TextView tx_popu_cancel = layout.findViewById(R.id.tx_popu_cancel);
        TextView tx_popu_ensure = layout.findViewById(R.id.tx_popu_ensure);

        tx_content_popu.setText(message);

        //展示PopupWindow
        final View parent = getWindow().getDecorView();
        int width = getWindowManager().getDefaultDisplay().getWidth();

        popupWindow = new PopupWindow(layout, width * 5 / 7, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        backgroundAlpha(0.4f);
        tx_popu_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    backgroundAlpha(1f);
                }
            }
        });
        tx_popu_ensure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder(swrId, uid);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    backgroundAlpha(1f);//恢复亮度
                }
            }
        });
    }

    /**
     * Kept in a field so both button listeners can check whether it is still showing and dismiss
     * it.
     */
    private PopupWindow popupWindow = null;

    /**
     * Posts the order id, uid and status 8. On success it broadcasts the refresh action, which
     * also fires this activity's own receiver, opens MainActivity and finishes. On error it only
     * shows a toast.
     */
    private void cancelOrder(int id, int uid) {
        StringBuffer sb = new StringBuffer()
                .append("id=").append(id)//工单id。
                .append("&uid=").append(uid)//用户id。
                .append("&status=").append(8);
        if (cancelLoader == null) {
            cancelLoader = new Loader<EmptyRequest>() {
                @Override
                public void onSuccess(EmptyRequest bean) {
                    super.onSuccess(bean);
                    Intent intent = new Intent("breadcast_refresh");
                    sendBroadcast(intent);
                    Intent intent2 = new Intent(MyorderPictureActivity.this, MainActivity.class);
                    startActivity(intent2);
                    finish();
                }

                @Override
                public void onError(String error) {
                    super.onError(error);
                    showToast(error);
                }
            };
        }

        String urlPath = HttpOperation.BASE_URL + "/housekeeping/record/jzcancel";
        LoadConfig config = LoadConfig.getInstance()
                .setCache(false)
                .setCheckLogin(true);
        cancelLoader.loadAssessByPostAsync(urlPath, sb.toString(), this, config);
    }
    private Loader<EmptyRequest> cancelLoader;

    /**
     * Sets the whole window's alpha and the dim-behind flag; 0.4 is used while the popup is open,
     * and 1 restores the window.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        unregisterReceiver(broadcastReceiver);
    }
}
