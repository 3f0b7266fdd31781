/*
 * Shows a finished order made of several service records. It reads a list of swrId values from the
 * intent, posts them to the detail endpoint, and shows the customer fields plus one row per
 * service entry through AllOrderFinishQHAdapter. onCreate binds views in init and then calls
 * loadData. The success callback stores the record in serviceBean and calls fillData, which builds
 * a fresh list adapter each time. Tapping the address opens a route map once the record has
 * arrived.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevan.housekeeping.gdmap.RouteMapActivity;
import com.obrevan.housekeeping.serviceorder.adapter.AllOrderFinishQHAdapter;
import com.obrevan.housekeeping.serviceorder.bean.JzServiceWorkInfoBean;
import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.StrUtils;
import com.talbeza.housekeeping.R;
import com.talbeza.mobilepos.utils.SPUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 完成工单详情
 */
public class MyorderFinishServerQHActivity extends BaseActivity implements View.OnClickListener {

    private TextView txCusName;        //客户姓名
    private TextView txCusPhone;//客户电话
    private TextView txCusAddress; //客户地址

    private TextView endTime; //结束服务时间

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private LinearLayout lyAddress;
    /**
     * A list of record ids read with getIntegerArrayListExtra; it is null if the intent has no
     * such extra.
     */
    private ArrayList<Integer> swrId;
    private Loader<JzServiceWorkInfoBean> loader;
    private JzServiceWorkInfoBean serviceBean;
    private ListView all_order_list;
    private AllOrderFinishQHAdapter allOrderAdapter;

    private List<ArrayList<String>> paths = new ArrayList<>();
    private Boolean isMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_state_finish_qh);
        setActivityTitle("工单详情");
        registerBackBtn();
        // Unlike the single-order screen, this reads an integer list rather than one int.
        swrId = getIntent().getIntegerArrayListExtra("swrId");
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        init();
        loadData();
    }

    public void loadData() {
        if (loader == null) {
            initLoader();
        }
        // Caching is off so each visit fetches fresh data, and the login check is on.
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        String url = HttpOperation.BASE_URL_RES + "/admin/housekeeping/record/detail";
        StringBuffer reqParam = new StringBuffer();
        // Appending the list uses ArrayList.toString, so ids 12 and 15 produce the body
        // "swrId=[12, 15]", and a null list produces "swrId=null".
        reqParam.append("swrId=").append(swrId);
        // Sends the parameters as a POST body instead of in the URL.
        loader.loadAssessByPostAsync(url, reqParam.toString(), MyorderFinishServerQHActivity.this, config);
    }

    private void initLoader() {
        loader = new Loader<JzServiceWorkInfoBean>() {
            // A null result is ignored; an error is shown as a toast.
            @Override
            public void onSuccess(JzServiceWorkInfoBean jzServiceWorkInfoBean) {
                super.onSuccess(jzServiceWorkInfoBean);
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

    /**
     * Binds only the customer fields, end time, order list and address row; the per-service
     * details are drawn by the list adapter.
     */
    private void init() {
        endTime = findViewById(R.id.tx_order_toservice_project_endtime);
        txCusName = findViewById(R.id.tx_order_toservicie_customer_name);
        txCusPhone = findViewById(R.id.tx_order_toservicie_customer_phone);
        txCusAddress = findViewById(R.id.tx_order_toservice_project_address);
        all_order_list = findViewById(R.id.all_order_list_layout);

        lyAddress = findViewById(R.id.ly_address);
        lyAddress.setOnClickListener(this);
    }

    private void fillData() {
        if (serviceBean == null) {
            return;
        }
        serviceBean.getStatus();
        // The stored card-member flag is read on each fill and handed to the adapter with the
        // record's service entries.
        isMember = SPUtils.getCardMember(this);

        txCusName.setText(StrUtils.defIfNull(serviceBean.getClientName(), ""));        //客户姓名
        txCusPhone.setText(StrUtils.defIfNull(serviceBean.getPhoneNum(), ""));//客户电话
        txCusAddress.setText(StrUtils.defIfNull(serviceBean.getAddress(), ""));
        // A new adapter replaces the previous one on every successful load.
        allOrderAdapter = new AllOrderFinishQHAdapter(MyorderFinishServerQHActivity.this,
                serviceBean.getServiceWorkInfoDto(), isMember);
        all_order_list.setAdapter(allOrderAdapter);
    }

    /**
     * Inner adapter over the activity's paths list, prefixing BASE_URL_RES to each entry when
     * loading an image.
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
            // Inflates and caches the child views only for new rows; recycled rows reuse the
            // holder in the tag.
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

            holder.hintImg.setVisibility(View.GONE);
            holder.delImg.setVisibility(View.GONE);
            imageLoader.displayImage(HttpOperation.BASE_URL_RES + paths.get(position), holder.picImg, options);
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_address:
                // serviceBean is null until the detail has loaded; until then the tap does nothing.
                if (serviceBean == null) {
                    return;
                }
                Intent intent = new Intent(MyorderFinishServerQHActivity.this, RouteMapActivity.class);
                intent.putExtra("address", txCusAddress.getText().toString());
                // Passes order state 2 and the recorded finish coordinates along with the
                // displayed address.
                intent.putExtra("orderState", 2);
                intent.putExtra("finishLongitude", serviceBean.getFinishLongitude());
                intent.putExtra("finishLatitude", serviceBean.getFinishLatitude());
                startActivity(intent);

                break;
        }
    }
}
