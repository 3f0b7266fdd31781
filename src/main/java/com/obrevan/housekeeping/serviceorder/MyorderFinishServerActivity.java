/*
 * Displays one finished service work order. It reads swrId from the intent, fetches the record
 * with a GET request, then fills the text fields and a horizontal strip of attachment photos.
 * onCreate builds the image options, binds views in init and starts loadData; the loader's success
 * callback stores the result in serviceBean and calls fillData. The paths list is shared state:
 * fillData refills it from the record's attachments, horAdapter draws one thumbnail per entry, and
 * showPhoto passes the whole list to the photo viewer. Tapping the address opens a route map once
 * the record has loaded.
 */
package com.obrevan.housekeeping.serviceorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.gdmap.RouteMapActivity;
import com.obrevan.housekeeping.photo.ShowPhotodelActivity;
import com.obrevan.housekeeping.serviceorder.bean.JzServiceWorkInfoBean;
import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.data.TimeUtil;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.StrUtils;
import com.lanrefen.healson.view.HorizontalListView;
import com.talbeza.housekeeping.R;
import com.talbeza.mobilepos.utils.SPUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 完成工单详情
 */
public class MyorderFinishServerActivity extends BaseActivity implements View.OnClickListener {

    private TextView txProNum;        //工单编号

    private TextView txCusName;        //客户姓名
    private TextView txCusPhone;//客户电话
    private TextView txCusAddress; //客户地址

    private TextView txProName;        //服务项目
    private TextView txSerTime;        //服务时间
    private TextView txSerNum;        //分钟数/次数
    private TextView txSerRequest;//服务要求
    private TextView txSerCosts;    //服务费用
    private TextView txSerPayState;//支付状态
    private TextView txSerStartTime; //开始服务时间
    private TextView endTime; //结束服务时间
    private TextView txServicedTime; //已服务时间

    private HousekeepingApplication housekeepingApp;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private LinearLayout lyAddress;
    /**
     * Defaults to -1 when the intent carries no swrId, and that value then goes into the request
     * URL.
     */
    private int swrId;
    private int pvsId;
    private Loader<JzServiceWorkInfoBean> loader;
    private JzServiceWorkInfoBean serviceBean;
    private horAdapter adapter;
    private HorizontalListView horListView;

    /**
     * Relative attachment paths; the adapter prefixes each with BASE_URL_RES before loading it.
     */
    private ArrayList<String> paths = new ArrayList<>();
    private int uid;
    private Boolean isMember;
    private LinearLayout llSerPayState;
    private View viewLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_state_finish);
        setActivityTitle("工单详情");
        registerBackBtn();
        housekeepingApp = HousekeepingApplication.getApplication();
        swrId = getIntent().getIntExtra("swrId", -1);
        pvsId = getIntent().getIntExtra("pvsId", -1);
        uid = getIntent().getIntExtra("uid", -1);
        imageLoader = ImageLoader.getInstance();
        // Loading, empty and failed images all show the launcher icon, images are cached in memory
        // and on disk, and EXIF rotation is applied.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        // init must run before loadData because fillData writes into the views and adapter that
        // init creates.
        init();
        loadData();
    }

    public void loadData() {
        // The loader is built lazily once and reused on every later loadData call.
        if (loader == null) {
            initLoader();
        }
        // The config is used as getInstance returns it, with no cache or login setting applied
        // here.
        LoadConfig config = LoadConfig.getInstance();
        // The id goes in the query string, e.g. swrId 125 gives ".../record/detail?swrId=125".
        String url = HttpOperation.BASE_URL_RES + "/admin/housekeeping/record/detail?swrId=" + swrId;
        loader.loadAssessByAsync(url, this, config);
    }

    private void initLoader() {
        loader = new Loader<JzServiceWorkInfoBean>() {
            @Override
            public void onSuccess(JzServiceWorkInfoBean jzServiceWorkInfoBean) {
                super.onSuccess(jzServiceWorkInfoBean);
                // A null result is ignored, so the screen keeps whatever it showed before.
                if (jzServiceWorkInfoBean != null) {
                    serviceBean = jzServiceWorkInfoBean;
                    fillData();
                }
            }

            @Override
            public void onError(String errorString) {
                super.onError(errorString);
                showToast(errorString);
            }
        };
    }

    private void init() {
        txProNum = findViewById(R.id.tx_order_servicing_project_number);
        endTime = findViewById(R.id.tx_order_toservice_project_endtime);
        txCusName = findViewById(R.id.tx_order_toservicie_customer_name);
        txCusPhone = findViewById(R.id.tx_order_toservicie_customer_phone);
        txCusAddress = findViewById(R.id.tx_order_toservice_project_address);

        txProName = findViewById(R.id.tx_order_toservice_project_name);
        txSerTime = findViewById(R.id.tx_order_toservice_time);
        txSerNum = findViewById(R.id.tx_order_toservice_num);
        txSerRequest = findViewById(R.id.tx_order_service_detail_request);
        txSerCosts = findViewById(R.id.tx_order_toservice_project_costs);
        txSerPayState = findViewById(R.id.tx_order_service_detail_payState);
        txSerStartTime = findViewById(R.id.tx_order_toservice_project_starttime);
        txServicedTime = findViewById(R.id.tx_order_toservice_project_servicedtime);
        llSerPayState = findViewById(R.id.ll_order_toservice_detail_payState);
        viewLine = findViewById(R.id.view_order_toservice_detail_payState);

        lyAddress = findViewById(R.id.ly_address);
        lyAddress.setOnClickListener(this);

        horListView = findViewById(R.id.hrv_h);
        adapter = new horAdapter(getApplicationContext());
        horListView.setAdapter(adapter);

        // The payment-state row and its divider line are hidden when StrUtils.isJSYXPackage
        // returns true for this app, and shown otherwise.
        if (StrUtils.isJSYXPackage(this)){
            llSerPayState.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        }else {
            llSerPayState.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
        }
    }

    private void fillData() {
        if (serviceBean == null) {
            return;
        }
        serviceBean.getStatus();


        // Formats to two decimals, e.g. 12.5 becomes "12.50" and 8 becomes "8.00".
        DecimalFormat df = new DecimalFormat("0.00");
        Double price = serviceBean.getPaymentAmount();
        // Looks up a price in the local database, keyed by the item's msiId and the card level
        // stored in SPUtils.
        String memberPrice = housekeepingApp.getDBAdapter().getProducePrice(String.valueOf(serviceBean.getMsiId()),
                SPUtils.getCardLevel(this));
        isMember = SPUtils.getCardMember(this);

        txProNum.setText(StrUtils.defIfNull(serviceBean.getOrderNO(), ""));        //工单编号
        txCusName.setText(StrUtils.defIfNull(serviceBean.getClientName(), ""));        //客户姓名
        txCusPhone.setText(StrUtils.defIfNull(serviceBean.getPhoneNum(), ""));//客户电话
        txCusAddress.setText(StrUtils.defIfNull(serviceBean.getAddress(), ""));
        txProName.setText(StrUtils.defIfNull(serviceBean.getItemName(), ""));        //服务项目

        // The start, actual-start and actual-end times are all trimmed by the same 3 characters,
        // so they display in the same form.
        txSerTime.setText(StrUtils.deleteLastNDigits(serviceBean.getServiceTimeStart(), 3));        //服务时间
        // Concatenating with "" turns the number into text; passing a bare int to setText would be
        // taken as a string resource id.
        txSerNum.setText(serviceBean.getAmount() + "");        //分钟数/次数
        txSerRequest.setText(StrUtils.defIfNull(serviceBean.getRequirement(), ""));

        // The literal "?" is prefixed to the formatted price, e.g. 12.5 shows as "?12.50".
        txSerCosts.setText("?" + df.format(price));        //服务费用
        // Every branch sets the same text as the line above, so memberPrice and isMember do not change
        // what is shown.
        if ("".equals(memberPrice)) {
            txSerCosts.setText("?" + df.format(price));        //服务费用
        } else if (isMember) {
            txSerCosts.setText("?" + df.format(price));        //服务费用
        } else {
            txSerCosts.setText("?" + df.format(price));        //服务费用
        }

        // Only status 1 reads as paid; 0 and every other value read as unpaid.
        int payStatus = serviceBean.getPaymentStatus();
        if (payStatus == 0) {
            txSerPayState.setText("未支付");
        } else if (payStatus == 1) {
            txSerPayState.setText("已支付");
        } else {
            txSerPayState.setText("未支付");
        }

        txSerStartTime.setText(StrUtils.deleteLastNDigits(serviceBean.getActualTimeStart(), 3)); //开始服务时间
        endTime.setText(StrUtils.deleteLastNDigits(serviceBean.getActualTimeEnd(), 3));

        try {
            // Both times are converted to stamps and subtracted. The result is in milliseconds,
            // given the divide by 60 × 1000: start 09:00:00 and end 10:30:00 give 5,400,000 ms, so
            // the field shows 90分钟. Integer division drops partial minutes, so 90.5 minutes shows
            // as 90.
            long serviced = TimeUtil.dateToStamp(serviceBean.getActualTimeEnd());
            long start = TimeUtil.dateToStamp(serviceBean.getActualTimeStart());

            long totalTime = serviced - start;
            totalTime = totalTime / (60 * 1000);
            txServicedTime.setText(totalTime + "分钟");        //已服务时间
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A null attachment list leaves the previous photos; otherwise the strip is replaced with
        // the new paths.
        if (serviceBean.getAttachmentList() != null) {
            List<String> photox = serviceBean.getAttachmentList();
            paths.clear();
            paths.addAll(photox);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Inner, not static, so it reads the activity's paths, imageLoader and options directly.
     */
    public class horAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        public horAdapter(Context context) {
            mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the path stored there.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            private ImageView picImg, hintImg, delImg;
            private RelativeLayout contentLayout;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates and caches the child views only for a new row; recycled rows reuse the
            // holder stored in the tag.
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

            // Both overlay icons are hidden because this screen only displays photos.
            holder.hintImg.setVisibility(View.GONE);
            holder.delImg.setVisibility(View.GONE);
            imageLoader.displayImage(HttpOperation.BASE_URL_RES + paths.get(position), holder.picImg, options);
            // The listener is set again on every bind, so a recycled row opens the photo at its
            // current position.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPhoto(position);
                }
            });

            return convertView;
        }
    }

    /**
     * Opens the viewer with the full path list, the tapped index and the tag "del".
     */
    public void showPhoto(int position) {
        Intent ph = new Intent(MyorderFinishServerActivity.this, ShowPhotodelActivity.class);
        ph.putStringArrayListExtra("photo_attach", this.paths);
        ph.putExtra("tag", "del");
        ph.putExtra("position", position);
        startActivity(ph);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_address:
                // serviceBean is null until the detail has loaded; until then the tap does nothing.
                if (serviceBean == null) {
                    return;
                }
                Intent intent = new Intent(MyorderFinishServerActivity.this, RouteMapActivity.class);
                intent.putExtra("address", txCusAddress.getText().toString());
                // Passes order state 2 and the recorded finish coordinates along with the address
                // text.
                intent.putExtra("orderState", 2);
                intent.putExtra("finishLongitude", serviceBean.getFinishLongitude());
                intent.putExtra("finishLatitude", serviceBean.getFinishLatitude());
                startActivity(intent);

                break;
        }
    }
}
