/*
 * Loads the service items for the user's organization and work type and groups them by item type
 * into rows for the list adapter. setOrderId records the chosen item. The scan button then posts
 * one work order carrying the device's last location. On success it sends a sticky refresh event,
 * opens the order detail screen and closes this one. A location client is built in onCreate,
 * started in onResume, stopped in onPause and released in onDestroy.
 */
package com.obrevan.housekeeping.scanorder;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.obrevan.housekeeping.scanorder.adapter.ListViewAdapter;
import com.obrevan.housekeeping.scanorder.bean.GridDataInfo;
import com.obrevan.housekeeping.scanorder.bean.ListDataInfo;
import com.obrevan.housekeeping.scanorder.bean.MemberOrderBean;
import com.obrevan.housekeeping.scanorder.bean.ServiceItemBean;
import com.obrevan.housekeeping.serviceorder.bean.EmptyBeanForRefresh;
import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.data.TimeUtil;
import com.lanrefen.healson.db.dict.DictServer;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.talbeza.housekeeping.R;
import com.talbeza.mobilepos.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 扫码下单 选择服务项目: one service item is chosen for the scanned client, and one work order is
 * created for it.
 */
public class ScanChooseServerActivity extends BaseActivity implements View.OnClickListener {
    private ListView childListView = null;
    private ListViewAdapter childAdapter = null;
    private Loader<ServiceItemBean> loader;
    private Loader<MemberOrderBean> addOrderLoader;
    private DictServer dictServer;
    private TextView tvScan;

    /**
     * Raw items from the last load.
     */
    private List<ServiceItemBean> list = new ArrayList<>();
    /**
     * One row per distinct item type whose dictionary name is non-empty. Each row holds the grid
     * of its items.
     */
    private List<ListDataInfo> list_result = new ArrayList<>();
    /**
     * Every raw item, including repeats of a type, so each item can land in its type's grid.
     */
    private List<GridDataInfo> grid_src = new ArrayList<>();
    /**
     * Taken from intent extras; -1 when the extra is missing.
     */
    private int spId, pvsId, uid;
    private String scanstatus;

    /**
     * -1 means no organization. It is first read from preferences and then replaced by the chosen
     * item's organization.
     */
    private int orgId = -1;
    private int msiId = -1;//选中服务项目的Id
    private int workType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_choose_server);
        registerBackBtn();
        setActivityTitle("选择服务项目");
        // initView must run before fillData, because the load callback's initData writes to
        // childAdapter.
        initView();
        fillData();
        getCurrentLocationLatLng();
    }

    /**
     * 加载数据
     */
    private void fillData() {
        spId = getIntent().getIntExtra("spId", -1);
        pvsId = getIntent().getIntExtra("pvsId", -1);
        uid = getIntent().getIntExtra("uid", -1);
        scanstatus = getIntent().getStringExtra("scanstatus");
        orgId = SPUtils.getOrgId(this);
        workType = SPUtils.getMajorType(this);
        // Set before the load starts, because initData queries it when the load succeeds.
        dictServer = DictServer.getInstance(getApplicationContext());
        loadTypeDatas(orgId, workType);
    }

    private void initView() {
        childListView = findViewById(R.id.listView);
        tvScan = findViewById(R.id.tx_start_scan);

        childAdapter = new ListViewAdapter(this);
        childListView.setAdapter(childAdapter);

        tvScan.setOnClickListener(this);
    }

    /**
     * 将数据保存到相应的集合中，供listView显示
     */
    private void initData() {
        List<ServiceItemBean> targetList = new ArrayList<>();
        targetList.addAll(list);
        //去除重复的数据
        for (int i = 0; i < targetList.size() - 1; i++) {
            // Walks backwards from the end so removing index j does not skip an element. It keeps
            // the first item of each type: types A, B, A, C become A, B, C.
            for (int j = targetList.size() - 1; j > i; j--) {
                if (targetList.get(j).getItemtype().equals(targetList.get(i).getItemtype())) {
                    targetList.remove(j);
                }
            }
        }

        //剔除字典表中不存在的数据
        for (ServiceItemBean serviceItemBean : targetList) {
            // Drops types with no name in the FWXMLX dictionary, so no row appears without a
            // heading.
            if (!TextUtils.isEmpty(dictServer.queryCodeName("FWXMLX", serviceItemBean.getItemtype()))) {
                ListDataInfo listDataInfo = new ListDataInfo();
                listDataInfo.setId(serviceItemBean.getId());
                listDataInfo.setOrgId(serviceItemBean.getOrgId());
                listDataInfo.setItemtype(serviceItemBean.getItemtype());
                listDataInfo.setIsLimit(serviceItemBean.getIsLimit());
                list_result.add(listDataInfo);
            }
        }

        for (ServiceItemBean serviceItemBean : list) {
            GridDataInfo gridDataInfo = new GridDataInfo();
            gridDataInfo.setId(serviceItemBean.getId());
            gridDataInfo.setOrgId(serviceItemBean.getOrgId());
            gridDataInfo.setItemtype(serviceItemBean.getItemtype());
            gridDataInfo.setItemName(serviceItemBean.getItemName());
            grid_src.add(gridDataInfo);
        }

        //为每一项头部项目获取一个存储小项的 List 对象
        for (int i = 0; i < list_result.size(); i++) {
            List<GridDataInfo> itemTemp = new ArrayList<>();
            for (GridDataInfo gridDataInfo : grid_src) {
                if (list_result.get(i).getItemtype().equals(gridDataInfo.getItemtype())) {
                    itemTemp.add(gridDataInfo);
                }
            }
            list_result.get(i).setGridDataInfoList(itemTemp);
        }

        // The adapter gets this same list object, not a copy.
        childAdapter.setChildList(list_result);
        childAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_start_scan://开始扫码
                // Both stay -1 until setOrderId runs, unless orgId already came from preferences.
                if (msiId == -1 || orgId == -1) {
                    showToast("请选择服务项目");
                } else {
                    // Blocks repeat taps while the request is in flight.
                    tvScan.setClickable(false);
                    // Each TimeUtil.getTime() call is separate, so the three timestamps come from
                    // three calls. Amount 1 and status 5 are sent as fixed values.
                    addOrder(uid, msiId, workType, 1, TimeUtil.getTime(), TimeUtil.getTime(), spId, pvsId, TimeUtil.getTime(), 5, orgId);
                }
                break;
            default:
                break;
        }
    }

    /** 获取数据 */
    private void loadTypeDatas(int orgId, int majorType) {
        // Built once and reused on later loads.
        if (loader == null) {
            loader = new Loader<ServiceItemBean>() {

                @Override
                public void onSuccess(List<ServiceItemBean> arrays) {
                    super.onSuccess(arrays);
                    dismissLoading();
                    list.clear();
                    list.addAll(arrays);
                    initData();
                }

                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    // Both outcomes hide the loading indicator; on error the list keeps its
                    // earlier contents.
                    dismissLoading();
                }
            };
        }
        String url = HttpOperation.BASE_URL + "/memberserviceitemmgr/listBypvsid" +
                "?orgId=" + orgId +
                "&workType=" + majorType;
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        showLoading();
        loader.loadAssessByAsync(url, this, config);
    }

    /**
     * 提交服务记录，创建订单，成功后跳转订单详情
     */
    private void addOrder(int uid, int msiId, int workType, int amount, String serviceTimeStart, String actualTimeStart, int spId, int pvsId, String submitTime, int status, int orgId) {
        if (addOrderLoader == null) {
            addOrderLoader = new Loader<MemberOrderBean>() {
                @Override
                public void onSuccess(MemberOrderBean data) {
                    super.onSuccess(data);
                    // Re-enables the scan button that onClick disabled.
                    tvScan.setClickable(true);
                    // The event is sticky, so a subscriber that registers after this post still
                    // receives it.
                    EventBus.getDefault().postSticky(new EmptyBeanForRefresh());
                    Intent intent = new Intent(ScanChooseServerActivity.this, ScanOrderDetailActivity.class);
                    intent.putExtra("swrId", data.getId());
                    intent.putExtra("pvsId", data.getPvsId());
                    intent.putExtra("uid", data.getUid());
                    intent.putExtra("member_order_bean", data);
                    startActivity(intent);
                    // Closing this screen means going back from the detail screen skips it.
                    finish();
                }

                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    tvScan.setClickable(true);
                    showToast(msg);
                }
            };
        }
        String url;
        // One application package uses a different add endpoint, as in MipcaFragmentCapture.
        if ("cn.mhjy.yzyl.housekeeping".equals(getPackageName())) {
            url = HttpOperation.BASE_URL + "/housekeeping/record/yzAdd";
        } else {
            url = HttpOperation.BASE_URL + "/housekeeping/record/add";
        }
        String params = "uid=" + uid +
                "&msiId=" + msiId +
                "&workType=" + workType +
                "&amount=" + amount +
                "&serviceTimeStart=" + serviceTimeStart +
                "&actualTimeStart=" + actualTimeStart +
                "&spId=" + spId +
                "&pvsId=" + pvsId +
                "&submitTime=" + submitTime +
                "&status=" + status +
                "&orgId=" + orgId +
                "&scanstatus=" + scanstatus +
                "&startLongitude=" + longitude +
                "&startLatitude=" + latitude;
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        addOrderLoader.loadAssessByPostAsync(url, params, this, config);
    }

    /**
     * 选中服务项目，同时记录机构Id
     */
    public void setOrderId(int msiId, int orgId) {
        this.msiId = msiId;
        // Replaces the organization from preferences with the selected item's own.
        this.orgId = orgId;
    }

    /**
     * 获取经纬度的相关内容: the last fix, 0.0 until one arrives.
     */
    private double latitude;//纬度
    private double longitude;//经度

    private AMapLocationClient mLocationClient = null;

    /**
     * On error code 0 it stores the fix. Otherwise it logs the error and keeps the previous
     * coordinates.
     */
    private final AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    latitude = aMapLocation.getLatitude();
                    longitude = aMapLocation.getLongitude();
                } else {
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }
    };

    /**
     * 获取当前经纬度
     */
    private void getCurrentLocationLatLng() {
        mLocationClient = new AMapLocationClient(this.getApplicationContext());
        mLocationClient.setLocationListener(mLocationListener);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Continuous high-accuracy updates every 2000 ms with mock locations disabled. Updates
        // begin only when onResume starts the client.
        mLocationOption.setOnceLocation(false);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(2000);
        mLocationClient.setLocationOption(mLocationOption);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mLocationClient) {
            mLocationClient.startLocation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mLocationClient) {
            // Stops updates while the screen is not visible; onResume restarts them.
            mLocationClient.stopLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mLocationClient) {
            // Releases the client. This activity never uses it again after this.
            mLocationClient.onDestroy();
        }
    }
}
