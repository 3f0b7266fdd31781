/*
 * Loads the service items for the stored organisation and work type, then groups them by item type
 * into header rows, each holding its own sub-items, for the list adapter. Taps on items toggle ids
 * in msiIds through setOrderId. The start-scan button posts a record-add request with those ids,
 * the intent extras and the latest location fix. On success it posts a sticky refresh event and
 * opens the detail screen with the returned order. Location updates run from onCreate, are stopped
 * in onPause, restarted in onStart and released in onDestroy, so latitude and longitude stay 0.0
 * until a first successful fix arrives.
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
import com.obrevan.housekeeping.scanorder.adapter.ListViewQHAdapter;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 扫码下单 选择服务项目
 */
public class ScanChooseServerQHActivity extends BaseActivity implements View.OnClickListener {
    private ListView childListView = null;
    private ListViewQHAdapter childAdapter = null;
    /**
     * Both loaders are created lazily on first use and reused for later requests.
     */
    private Loader<ServiceItemBean> loader;
    private Loader<MemberOrderBean> addOrderLoader;
    private DictServer dictServer;
    private TextView tvScan;

    private List<ServiceItemBean> list = new ArrayList<>();
    private List<ListDataInfo> list_result = new ArrayList<>();
    private List<GridDataInfo> grid_src = new ArrayList<>();
    /**
     * Read from the intent with -1 as the default when an extra is missing, and forwarded
     * unchanged to the add request.
     */
    private int spId,pvsId,uid;
    private String scanstatus;

    /**
     * -1 means no organisation is known, and onClick refuses to submit in that case; it is set
     * from preferences in fillData and overwritten by every setOrderId call.
     */
    private int orgId = -1;

    /**
     * Ids keep the order in which they were selected and are sent as one List.toString value, for
     * example "[3, 7]".
     */
    public List<Integer> msiIds = new ArrayList<>();//记录选中服务项目的Id
    private int workType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_choose_server);
        registerBackBtn();
        setActivityTitle("选择服务项目");
        // initView must run before fillData, because the load callback fills childAdapter, which
        // initView creates.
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
        dictServer = DictServer.getInstance(getApplicationContext());
        // Needs orgId and workType, which are read just above.
        loadTypeDatas(orgId, workType);
    }

    private void initView() {
        childListView = findViewById(R.id.listView);
        tvScan = findViewById(R.id.tx_start_scan);

        childAdapter = new ListViewQHAdapter(this);
        childListView.setAdapter(childAdapter);

        tvScan.setOnClickListener(this);
    }

    /**
     * 将数据保存到相应的集合中，供listView显示
     */
    private void initData() {
        // Works on a copy because the full list, including items with repeated types, is still
        // needed to build grid_src below.
        List<ServiceItemBean> targetList = new ArrayList<>();
        targetList.addAll(list);
        //去除重复的数据
        for (int i = 0; i < targetList.size() - 1; i++) {
            for (int j = targetList.size() - 1; j > i; j--) {
                if (targetList.get(j).getItemtype().equals(targetList.get(i).getItemtype())) {
                    targetList.remove(j);
                }
            }
        }

        //剔除字典表中不存在的数据
        for (ServiceItemBean serviceItemBean : targetList) {
            // A header row is made only for types whose "FWXMLX" dictionary name is non-empty, so
            // items of other types never appear in the list.
            if (!TextUtils.isEmpty(dictServer.queryCodeName("FWXMLX", serviceItemBean.getItemtype()))) {
                ListDataInfo listDataInfo = new ListDataInfo();
                listDataInfo.setId(serviceItemBean.getId());
                listDataInfo.setOrgId(serviceItemBean.getOrgId());
                listDataInfo.setItemtype(serviceItemBean.getItemtype());
                listDataInfo.setIsLimit(serviceItemBean.getIsLimit());
                list_result.add(listDataInfo);
            }
        }

        // Every loaded item goes into grid_src, including items whose type got no header row.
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

        childAdapter.setChildList(list_result);
        childAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_start_scan://开始扫码
                // Submission needs at least one selected item and a known organisation.
                if (msiIds.size() == 0 || orgId == -1) {
                    showToast("请选择服务项目");
                } else {
                    // Disabled so repeated taps cannot send duplicate orders; both addOrder
                    // callbacks re-enable it.
                    tvScan.setClickable(false);
                    // Amount is fixed at 1 and status at 5; both start times and the submit time
                    // each come from a separate TimeUtil.getTime call.
                    addOrder(uid,           msiIds,            workType,   1,   TimeUtil.getTime(),                       TimeUtil.getTime(),       spId,    pvsId,        TimeUtil.getTime(), 5 ,orgId);
                }
                break;
            default:
                break;
        }
    }

    /** 获取数据 */
    private void loadTypeDatas(int orgId, int majorType) {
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
                    dismissLoading();
                }
            };
        }
        // Query values are joined in by plain string concatenation.
        String url = HttpOperation.BASE_URL + "/memberserviceitemmgr/listBypvsid" +
                "?orgId=" + orgId +
                "&workType=" + majorType ;
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        // Paired with dismissLoading in both loader callbacks, so the indicator closes on success
        // and on error.
        showLoading();
        loader.loadAssessByAsync(url, this, config);
    }


    /**
     * 提交服务记录，创建订单，成功后跳转订单详情
     */
    private void addOrder(int uid, List<Integer> msiIds, int workType, int amount, String serviceTimeStart, String actualTimeStart, int spId,int pvsId, String submitTime ,int status, int orgId) {
        if (addOrderLoader == null) {
            addOrderLoader = new Loader<MemberOrderBean>() {
                @Override
                public void onSuccess(MemberOrderBean s) {
                    super.onSuccess(s);
                    tvScan.setClickable(true);
                    // Sticky, so a subscriber that registers later still receives the refresh.
                    EventBus.getDefault().postSticky(new EmptyBeanForRefresh());
                    //订单创建成功后跳转订单详情,传递 定单详情 给详情界面
                    List<Integer> swrIds = new ArrayList<>();
                    Intent intent = new Intent(ScanChooseServerQHActivity.this, ScanOrderDetailQHActivity.class);

                    // Collects the id of every returned work record for the detail screen.
                    for (int i = 0; i < s.getServiceWorkInfoDto().size(); i++) {
                        swrIds.add(s.getServiceWorkInfoDto().get(i).getId());

                    }
                    intent.putExtra("swrId", (Serializable)swrIds);
                    intent.putExtra("pvsId",s.getPvsId());
                    // Takes uid from the first record, so the response must hold at least one
                    // record or get(0) throws.
                    intent.putExtra("uid",s.getServiceWorkInfoDto().get(0).getUid());
                    intent.putExtra("member_order_bean", s);
                    startActivity(intent);
                    // Finishing removes this screen, so going back from the detail screen skips
                    // it.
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
        String url = HttpOperation.BASE_URL + "/housekeeping/record/add";
        // msiIds is appended as its toString form, and longitude and latitude are the last
        // successful fix or 0.0.
        String params = "uid=" + uid +
                "&msiId=" + msiIds +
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
                "&startLatitude=" +latitude;
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        addOrderLoader.loadAssessByPostAsync(url, params, this, config);
    }

    /**
     * 切换服务项目的选中状态，同时记录机构Id
     */
    public void setOrderId(int msiId, int orgId) {
        // Removes by position, found with indexOf, so the id value is never read as an index.
        // Example: [5, 9] toggling 9 finds index 1 and leaves [5].
        if (msiIds.contains(msiId)) {
            msiIds.remove(msiIds.indexOf(msiId));
        } else {
            msiIds.add(msiId);
        }
        // Last call wins, even when the call deselects an item.
        this.orgId =orgId;

    }

    /**
     * 获取经纬度的相关内容
     */
    private double latitude;//纬度
    private double longitude;//经度

    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;

    /**
     * Called on every fix; only error code 0 updates the coordinates, and on any other code the
     * previous values are kept.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    int type = aMapLocation.getLocationType();//获取当前定位结果来源
                    latitude = aMapLocation.getLatitude();//获取纬度
                    longitude = aMapLocation.getLongitude();//获取经度
                    float sudu = aMapLocation.getAccuracy();
                } else {
                    //显示错误信息ErrCode是错误码，errInfo是错误信息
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
        //初始化client
        mLocationClient = new AMapLocationClient(this.getApplicationContext());
        // 设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        // Continuous updates, so the coordinates keep refreshing while the screen is active.
        mLocationOption.setOnceLocation(false);// 设置是否只定位一次
        mLocationOption.setWifiActiveScan(true);// 设置是否强制刷新WIFI
        mLocationOption.setMockEnable(false);// 设置是否允许模拟位置
        // One update every 2000 ms.
        mLocationOption.setInterval(2000);// 设置定位间隔,单位毫秒
        mLocationClient.setLocationOption(mLocationOption);
        // 设置定位参数
        mLocationClient.startLocation();// 启动定位
    }

    @Override
    protected void onStart() {
        super.onStart();
        //采集定位信息
        if (null != mLocationClient) {
            // Restarts updates that onPause stopped; on the first start the client is already
            // running from onCreate.
            mLocationClient.startLocation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //停止定位
        if (null != mLocationClient) {
            // Stops updates while the screen is not in the foreground.
            mLocationClient.stopLocation();
        }
    }

    // 销毁后台定位
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate never reached getCurrentLocationLatLng.
        if (null != mLocationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            mLocationClient.onDestroy();
        }
    }
}
