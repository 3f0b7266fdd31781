/*
 * Shows a staff member's work orders in one list that switches among three tabs: in-service orders
 * (status 4 and 5), plan orders, and all orders (status 4 to 7, paged). clickServicing, clickPlan
 * and clickAllOrder set isPlan and index, swap the list adapter, reset the pull gestures and fire
 * a Loader request whose callback refills the shared dtos or planOrderlist in place and notifies
 * the adapter. Row buttons in the adapters call back into click(), which stores the row position
 * in tag or selectPos. It then opens a confirmation popup, posts a return or cancel, or looks up
 * the customer's member info before opening the service screen. A broadcast, sticky EventBus
 * events and successful posts re-run a tab to refresh it; fillData and onActivityCreated read the
 * views, adapters and preferences that initView sets up, so initView has to run first.
 */
package com.obrevan.housekeeping.serviceorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.gdmap.RouteMapActivity;
import com.obrevan.housekeeping.login.SpUtils;
import com.obrevan.housekeeping.login.bean.JzProviderStaffDto;
import com.obrevan.housekeeping.main.MainActivity;
import com.obrevan.housekeeping.photo.Attach;
import com.obrevan.housekeeping.scanorder.ScanOrderDetailQHStartActivity;
import com.obrevan.housekeeping.scanorder.ScanServiceActivity;
import com.obrevan.housekeeping.serviceorder.adapter.JzServiceWorkInfoAdapter;
import com.obrevan.housekeeping.serviceorder.adapter.PlanOrderAdapter;
import com.obrevan.housekeeping.serviceorder.bean.EmptyBeanForRefresh;
import com.obrevan.housekeeping.serviceorder.bean.FilterOrderItemBean;
import com.obrevan.housekeeping.serviceorder.bean.JzServiceWorkInfoBean;
import com.obrevan.housekeeping.serviceorder.bean.JzServiceWorkInfoListBean;
import com.obrevan.housekeeping.serviceorder.bean.JzServiceWorkInfoPager;
import com.obrevan.housekeeping.serviceorder.bean.PlanOrderBean;
import com.obrevan.housekeeping.serviceorder.bean.PlanOrderListBean;
import com.obrevan.housekeeping.startservice.StartServiceActivity;
import com.obrevan.housekeeping.startservice.StartServiceQHActivity;
import com.obrevan.housekeeping.startservice.bean.MemberInforBean;
import com.obrevan.housekeeping.startservice.bean.MemberLevelBean;
import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.base.BaseFrg;
import com.lanrefen.healson.data.Url;
import com.lanrefen.healson.db.dict.DictServer;
import com.lanrefen.healson.db.user.UserCache;
import com.lanrefen.healson.load.EmptyRequest;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.CalendarUtils;
import com.lanrefen.healson.util.LogUtils;
import com.lanrefen.healson.util.StrUtils;
import com.lanrefen.healson.widget.MListView;
import com.talbeza.housekeeping.R;
import com.talbeza.mobilepos.utils.SPUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的工单
 */
public class MyOrderFrg extends BaseFrg implements View.OnClickListener, JzServiceWorkInfoAdapter.Callback, PlanOrderAdapter.PlanOrderCallback {
    /**
     * Profile header views: pvs_grade is filled by loadData, servertyper and headUrl by
     * fillInfoData.
     */
    private TextView pvs_grade;
    private TextView servertyper;
    private ImageView headUrl;

    // 全部订单
    private TextView txAllOrder;
    // 正在服务
    private TextView txServerOrder;
    // 计划单
    private TextView txPlanOrder;
    /**
     * Loader for the staff detail request in loadData; like every loader field here it is built on
     * first use and reused for later requests.
     */
    private Loader<JzProviderStaffDto> pvsrecordLoader;
    private MListView listView;
    private UserCache user;
    /**
     * refreshLoader fetches the first page of all orders and replaces dtos.
     */
    private Loader<JzServiceWorkInfoPager> refreshLoader;
    /**
     * recordLoader fetches the next page of all orders and appends to dtos.
     */
    private Loader<JzServiceWorkInfoPager> recordLoader;
    private ImageLoader imageLoader;
    private JzServiceWorkInfoAdapter adapter;
    private PlanOrderAdapter planAdapter;
    private DisplayImageOptions options;
    /**
     * pvsId, swrId and selectUid are copied from the row chosen for finishing in click(), and
     * loadUserInfo's callbacks send them on to the service screen.
     */
    int pvsId, swrId, selectUid;
    /**
     * Backing list of JzServiceWorkInfoAdapter, shared by the in-service and all-orders tabs.
     * Loads clear or append to this same list object, never replace it, so the adapter built over
     * it in initView sees the new rows after notifyDataSetChanged.
     */
    private List<JzServiceWorkInfoListBean> dtos = new ArrayList<>();
    /**
     * Backing list of PlanOrderAdapter, refilled in place by loadPlanOrders.
     */
    private List<PlanOrderBean> planOrderlist = new ArrayList<>();
    /**
     * pageSize is the number of rows asked for per all-orders request; initListView resets it to
     * 5.
     */
    private int pageSize = 5;
    /**
     * pageIndex is an item offset, not a page number: after a first page of 5 rows it becomes 5,
     * and each non-empty loadMore adds the count returned, e.g. 5 then 10 then 12 if the third
     * page holds only 2.
     */
    private int pageIndex = 0;
    private JzProviderStaffDto info;
    private DictServer dictServer;
    private Loader<EmptyRequest> submitLoader;
    private Loader<EmptyRequest> submitPlanLoader;
    /**
     * Underline views under the three tab headers; each tab method shows its own and hides the
     * other two.
     */
    private View viewServicingCount, viewAllOrder, viewPlan;
    /**
     * sp holds the setting_refresh flag read by onResume, fillData and onActivityCreated.
     */
    public SharedPreferences sp;
    /**
     * Sent as the paths extra when loadUserInfo opens StartServiceActivity.
     */
    private ArrayList<Attach> paths = new ArrayList<>();
    /**
     * Only one confirmation popup at a time is tracked here; initPopup and initPopupCancel each
     * replace it, and their buttons dismiss the current one.
     */
    private PopupWindow popupWindow = null;
    /**
     * index is 0 while the in-service tab is active and 1 for all orders; pull-to-refresh, the
     * broadcast receiver and the return and cancel callbacks use it to pick which list to reload.
     * clickPlan also sets it to 0, so a broadcast received while the plan tab shows reloads the
     * in-service tab.
     */
    private int index = 0;
    /**
     * Comma-joined service-item ids from the sticky filter event, sent as msiIds in every list
     * query; with no item selected the parameter is sent empty.
     */
    private String msiIds = "";
    private boolean isPlan = false;//是否是计划单
    /**
     * Position in planOrderlist of the plan row whose button was tapped; the popup's confirm
     * button and startPlanOrder read it later.
     */
    private int selectPos;
    private LinearLayout search_ll;
    private ImageButton search_commodity;
    private EditText commodity_editText;
    /**
     * Values 1, 2 and 3 match the in-service, plan and all-orders tabs, so the search button can
     * rerun the active tab with the current search text.
     */
    private int chooseNum = 1;//记录选中的条目

    private TextView txServicingCount;// 待服务订单数量
    private TextView txPlanCount;// 计划单订单数量

    private RelativeLayout rlAllOrder, rlPlan, rlServicing;
    /**
     * Loads plan orders for the list; planCountLoader below loads the same query only for the
     * badge.
     */
    private Loader<PlanOrderListBean> planLoader;
    /**
     * Posts cancellations; unlike submitLoader it is built without the base activity.
     */
    private Loader<EmptyRequest> cancelLoader;//取消工单
    private String itemIds;//商品iD
    private String itemAmounts;//商品数量
    private String paymentAmountS;//商品金额
    /**
     * itemActualPrices and paymentType are set by loadUserInfo's callbacks just before they are
     * sent to the service screen.
     */
    private String itemActualPrices,paymentType;
    private String scanStatus;
    int paymentStatus;
    /**
     * Position in dtos of the order row whose button was tapped. It is set in click() before any
     * popup or member lookup and read later by their callbacks, so it must still point at the same
     * row when they fire.
     */
    private int tag;
    private Loader<MemberInforBean> loaderMember;
    private JzServiceWorkInfoListBean memberOrder;//loaderMember 所建时的工单
    private boolean isMember=false;
    /**
     * Logged-in user id from initData; loadData refuses to query when it is 0 or less, and the
     * plan queries send it as uid.
     */
    int uid;
    /**
     * Loader for the in-service list; its response is a list rather than a pager.
     */
    private Loader<JzServiceWorkInfoListBean> servingLoader;
    private Loader<PlanOrderListBean> planCountLoader;
    /**
     * The chosen row's org id, sent as orgId by the success branch of loadUserInfo.
     */
    int itemOrgId;

    //定位相关
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    /**
     * latitude and longitude hold the last successful fix; they stay 0.0 until one arrives, and
     * startPlanOrder sends them as the start position.
     */
    private double latitude;
    private double longitude;
    /**
     * Only a result with error code 0 overwrites the stored coordinates; failures are logged and
     * the previous values are kept.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {// 定位成功回调信息，设置相关消息
                    aMapLocation.getLocationType();// 获取当前定位结果来源，如网络定位结果，详见定位类型表
                    latitude = aMapLocation.getLatitude(); // 获取纬度
                    longitude = aMapLocation.getLongitude(); // 获取经度
                    aMapLocation.getAccuracy();// 获取精度信息
                } else {
                    // 定位失败
                    Log.e("AmapError", "location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
                }
            }
        }
    };

    @Override
    public int getViewLayoutId() {
        // Layout inflated for this fragment, which holds every view looked up in findView.
        return R.layout.frg_myorder;
    }

    @Override
    public void initView(View parentView) {
        // The scan shortcut is added unless the app runs under this one package id; elsewhere the
        // same id switches to the ...New endpoints and the name search box.
        setFrgTitle("我的工单");
        if (!"cn.mhjy.yzyl.housekeeping".equals(getActivity().getPackageName())) {
            setFrgRightImg(R.drawable.icon_scan, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ScanServiceActivity.class);
                    startActivity(intent);
                }
            }, 6);
        }

        // Any broadcast with this action reloads a tab through broadcastReceiver; onDestroy
        // unregisters it.
        IntentFilter intentFilter = new IntentFilter("breadcast_refresh");
        BaseActivity.registerOwnReceiver(getActivity(), broadcastReceiver, intentFilter);

        // initData fills uid, imageLoader, options and sp, which fillData, onResume and
        // onActivityCreated read later.
        initData();

        // Location updates start only when StrUtils reports the JSYX package; otherwise
        // mLocationClient stays null and onStart, onPause and onDestroy skip it.
        if(StrUtils.isJSYXPackage(getActivity())){
            getCurrentLocationLatLng();
        }

        findView(parentView);

        if ("cn.mhjy.yzyl.housekeeping".equals(getActivity().getPackageName())) {
            search_ll.setVisibility(View.VISIBLE);
        }

        // Both adapters are created once over the shared lists; the tab methods only swap which
        // one the list view shows.
        adapter = new JzServiceWorkInfoAdapter(dtos, getActivity(), this);
        planAdapter = new PlanOrderAdapter(getActivity(), planOrderlist, this);

        // Registration delivers any sticky filter or refresh event already posted, which calls
        // clickServicing, so it must come after findView and adapter creation.
        EventBus.getDefault().register(this);
    }


    /**
     * Reads the logged-in user and prepares image loading; the avatar shows normalhead while
     * loading, for an empty URI and on failure, and is cached in memory and on disk.
     */
    private void initData() {
        user = HousekeepingApplication.getLoginDto().getUser();
        uid = user.getId();

        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.normalhead) // resource
                .showImageForEmptyUri(R.drawable.normalhead) // resource
                .showImageOnFail(R.drawable.normalhead) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        sp = SpUtils.getRefreshShare(getActivity());
    }

    /**
     * Binds the views by id and routes clicks of the three tab rows, the search button and the
     * filter text to onClick.
     */
    private void findView(View view) {
        pvs_grade = view.findViewById(R.id.pvs_grade);
        headUrl = view.findViewById(R.id.iv_headUrl);
        servertyper = view.findViewById(R.id.servertyper);
        txAllOrder = view.findViewById(R.id.pvs_all_order);
        txServerOrder = view.findViewById(R.id.tv_servicngcount);
        txPlanOrder = view.findViewById(R.id.pvs_plan_order);
        listView = view.findViewById(R.id.mlv_server_myorder);
        viewServicingCount = view.findViewById(R.id.view_servicngcount);
        viewAllOrder = view.findViewById(R.id.view_all_order);
        viewPlan = view.findViewById(R.id.view_plan_order);
        search_ll = view.findViewById(R.id.ss_ll);
        search_commodity = view.findViewById(R.id.imgbt_search_commodity);
        commodity_editText = view.findViewById(R.id.commodity_edit);


        txServicingCount = view.findViewById(R.id.tx_servicng_count);
        txPlanCount = view.findViewById(R.id.tx_plan_count);

        rlServicing = view.findViewById(R.id.rl_order_servcing);
        rlPlan = view.findViewById(R.id.rl_order_plan);
        rlAllOrder = view.findViewById(R.id.rl_all_order);

        search_commodity.setOnClickListener(this);
        view.findViewById(R.id.tx_filter_order_open).setOnClickListener(this);
        rlServicing.setOnClickListener(this);
        rlPlan.setOnClickListener(this);
        rlAllOrder.setOnClickListener(this);


    }

    /**
     * Resets paging to offset 0 and size 5 and sets which pull gestures the list allows. The
     * listener keeps the flags it was built with, so a disabled gesture does nothing even if the
     * list reports it; the in-service and plan tabs pass false for load-more because they load
     * their whole list at once.
     */
    private void initListView(final boolean isLoadMore, final boolean isLoadRefresh) {
        pageIndex = 0;
        pageSize = 5;
        listView.setPullLoadEnable(isLoadMore);
        listView.setPullRefreshEnable(isLoadRefresh);
        if (isLoadRefresh) {
            listView.setRefreshTime(CalendarUtils.getFormatNowTime());
        }
        listView.setXListViewListener(new MListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Refresh picks the request from the active tab: plan orders when isPlan is set,
                // the in-service list when index is 0, otherwise the first page of all orders.
                if (isLoadRefresh) {
                    pageIndex = 0;
                    if (isPlan) {//计划单
                        loadPlanOrders();
                    } else {
                        if (index == 0) {
                            loadServingOrders();
                        } else {
                            loadRefreshDatas();
                        }
                    }
                }
            }

            @Override
            public void onLoadMore() {
                // Only the all-orders tab enables this path, and it appends from the current
                // pageIndex.
                if (isLoadMore)
                    loadMore();
            }
        });
    }

    @Override
    public void onResume() {
        // Here the flag defaults to false, unlike fillData and onActivityCreated, where a missing
        // flag counts as true, so the header is reloaded on resume only when the flag was stored
        // as true.
        super.onResume();
        if (sp.getBoolean("setting_refresh", false)) {
            fillInfoData();
            SpUtils.refreshSetting(sp, true);
        }
    }

    //刷新
    public void loadRefreshDatas() {
        // Loads the first page of all orders (status 4 to 7) and replaces dtos; pageIndex becomes
        // the number of rows returned, so 5 rows let loadMore continue from offset 5.
        LogUtils.i("loadRefreshDatas");
        if (refreshLoader == null) {
            refreshLoader = new Loader<JzServiceWorkInfoPager>() {
                @Override
                public void onSuccess(JzServiceWorkInfoPager dto) {
                    super.onSuccess(dto);
                    // The list is cleared even when dto is null, so such a reply leaves the tab
                    // empty.
                    dtos.clear();
                    if (dto != null) {
                        pageIndex = dto.getDatas().size();
                        dtos.addAll(dto.getDatas());
                    }
                    adapter.notifyDataSetChanged();
                    // Ends the pull-to-refresh animation on both success and error.
                    listView.stopRefresh();
                }

                @Override
                public void onError(String errorInfo) {
                    super.onError(errorInfo);
                    showToast(errorInfo);
                    listView.stopRefresh();
                }
            };
        }

        // The package check picks the pageWorkRecordNew endpoint, which also carries the trimmed
        // search text as name; either URL always asks from offset 0.
        String url = "";
        if ("cn.mhjy.yzyl.housekeeping".equals(getActivity().getPackageName())) {
            url = HttpOperation.BASE_URL + "/housekeeping/record/pageWorkRecordNew?status=4,5,6,7" + "&pageSize=" + pageSize + "&pageIndex=" + 0 + "&msiIds=" + msiIds + "&name=" + commodity_editText.getText().toString().trim();
        } else {
            url = HttpOperation.BASE_URL + "/housekeeping/record/page?status=4,5,6,7" + "&pageSize=" + pageSize + "&pageIndex=" + 0 + "&msiIds=" + msiIds;
        }
        // Every request in this class disables caching and enables the login check through
        // LoadConfig.
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        refreshLoader.loadAssessByAsync(url, getActivity(), config);
    }

    //上拉加载
    private void loadMore() {
        // Requests pageSize rows starting at pageIndex and appends them to dtos.
        LogUtils.i("loadMore");
        if (recordLoader == null) {
            recordLoader = new Loader<JzServiceWorkInfoPager>() {
                @Override
                public void onSuccess(JzServiceWorkInfoPager dto) {
                    super.onSuccess(dto);
                    if (dto != null) {
                        // An empty page shows a toast and leaves pageIndex unchanged, so the next
                        // pull asks for the same offset again.
                        if (dto.getDatas().size() != 0) {// 数据获取成功 并加入内存缓存
                            pageIndex = pageIndex + dto.getDatas().size();
                            dtos.addAll(dto.getDatas());
                            adapter.notifyDataSetChanged();
                        } else {
                            showToast("没有更多数据了");
                        }
                    }
                    // Ends the load-more animation whether or not rows came back.
                    listView.stopLoadMore();
                }

                @Override
                public void onError(String errorInfo) {
                    super.onError(errorInfo);
                    showToast(errorInfo);
                    listView.stopLoadMore();
                }
            };
        }
        String url = "";
        if ("cn.mhjy.yzyl.housekeeping".equals(getActivity().getPackageName())) {
            url = HttpOperation.BASE_URL + "/housekeeping/record/pageWorkRecordNew?status=4,5,6,7" + "&pageSize=" + pageSize + "&pageIndex=" + pageIndex + "&msiIds=" + msiIds + "&name=" + commodity_editText.getText().toString().trim();
        } else {
            url = HttpOperation.BASE_URL + "/housekeeping/record/page?status=4,5,6,7" + "&pageSize=" + pageSize + "&pageIndex=" + pageIndex + "&msiIds=" + msiIds;
        }
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        recordLoader.loadAssessByAsync(url, getActivity(), config);
    }

    /**
     * Fills the job name and avatar from the provider-staff record cached by the application;
     * without that record the header is left unchanged.
     */
    private void fillInfoData() {
        info = HousekeepingApplication.getProviderStaffDto();
        if (info != null) {
            dictServer = DictServer.getInstance(getActivity());
            // The post-type code is looked up in the GWZC dictionary, and StrUtils.defIfNull
            // chooses between that name and the staff name.
            String jobname = dictServer.queryCodeName("GWZC", info.getPostType());
            servertyper.setText(StrUtils.defIfNull(jobname, info.getName()));
            Log.e("fillInfoData: ", info.getName());
            // The avatar path is appended to BASE_URL_RES; with no path the image view keeps
            // whatever it already shows.
            if (info.getHeadPhotoURL() != null) {
                imageLoader.displayImage(HttpOperation.BASE_URL_RES + info.getHeadPhotoURL(), headUrl, options);
            }
        }
    }

    /**
     * Fetches the staff detail by uid and shows its interview level in pvs_grade; a uid of 0 or
     * less stops with a toast and no request is sent.
     */
    public void loadData() {
        if (uid <= 0) {
            showToast("获取详情错误");
            return;
        }
        if (pvsrecordLoader == null) {
            pvsrecordLoader = new Loader<JzProviderStaffDto>() {
                @Override
                public void onSuccess(JzProviderStaffDto providerStaffDto) {
                    super.onSuccess(providerStaffDto);
                    pvs_grade.setText(StrUtils.defIfNull(providerStaffDto.getInterviewLevel(), ""));
                }

                @Override
                public void onError(String errorInfo) {
                    super.onError(errorInfo);
                    showToast(errorInfo);
                }
            };
        }
        String url = HttpOperation.BASE_URL + "/housekeeping/staff/detail?uid=" + uid;
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        pvsrecordLoader.loadAssessByAsync(url, getActivity(), config);
    }

    @Override
    public void fillData() {
        // Initial load: staff grade, then the in-service tab, which is the starting tab and also
        // sets its own count badge, then the plan count badge, then the header.
        loadData();
        clickServicing();
        loadPlanCount();
        fillInfoData();
        // With the flag missing this defaults to true, so the header is loaded once more before
        // refreshSetting is called.
        if (sp.getBoolean("setting_refresh", true)) {
            fillInfoData();
            SpUtils.refreshSetting(sp, true);
        }
    }


    /**
     * 计划单数量
     */
    private void loadPlanCount() {
        // Fetches every plan order (page size 9999) only to set txPlanCount; planOrderlist and the
        // list view are left alone.
        if (planCountLoader == null) {
            planCountLoader = new Loader<PlanOrderListBean>() {
                @Override
                public void onSuccess(PlanOrderListBean dto) {
                    super.onSuccess(dto);

                    // Badge rule shared with loadPlanOrders and loadServingOrders: hidden at 0,
                    // small background for 1 to 9, large background for 10 to 99 showing the
                    // number, and 99+ from 100 up; e.g. 7 shows a small 7, 42 a large 42, 150 a
                    // large 99+.
                    if (dto != null && dto.getDatas().size() != 0) {
                        txPlanCount.setVisibility(View.VISIBLE);
                        if (dto.getDatas().size() < 10) {
                            txPlanCount.setBackgroundResource(R.drawable.bg_tx_plan_oeder);
                            txPlanCount.setText(dto.getDatas().size() + "");
                        } else {
                            txPlanCount.setBackgroundResource(R.drawable.bg_tx_plan_oeder_big);

                            if (dto.getDatas().size() < 100) {
                                txPlanCount.setText(dto.getDatas().size() + "");
                            } else {
                                txPlanCount.setText("99+");
                            }
                        }
                    } else {
                        txPlanCount.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onError(String errorInfo) {
                    super.onError(errorInfo);
                    showToast(errorInfo);
                }
            };
        }
        // pvsid comes from the login record's provider staff and uid from the logged-in user;
        // swrStatus is fixed at 1 for both plan queries.
        String url = HttpOperation.BASE_URL + "/housekeeping/record/repetitivetasklist?msiIds=" + msiIds + "&pageIndex=0&pageSize=" + 9999 + "&swrStatus=1&uid=" + uid + "&pvsid=" + HousekeepingApplication.getLoginDto().getProviderstaff().getId();

        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        planCountLoader.loadAssessByAsync(url, getActivity(), config);
    }


    /**
     * 计划单
     * 一次加载全部
     */
    private void loadPlanOrders() {
        // Loads all plan orders in one request, replaces planOrderlist and updates txPlanCount by
        // the same badge rule, so the plan tab never pages.
        if (planLoader == null) {
            planLoader = new Loader<PlanOrderListBean>() {
                @Override
                public void onSuccess(PlanOrderListBean dto) {
                    super.onSuccess(dto);

                    // Cleared before the check, so a null or empty reply empties the plan list and
                    // hides the badge.
                    planOrderlist.clear();
                    if (dto != null && dto.getDatas().size() != 0) {
                        txPlanCount.setVisibility(View.VISIBLE);
                        if (dto.getDatas().size() < 10) {
                            txPlanCount.setBackgroundResource(R.drawable.bg_tx_plan_oeder);
                            txPlanCount.setText(dto.getDatas().size() + "");
                        } else {
                            txPlanCount.setBackgroundResource(R.drawable.bg_tx_plan_oeder_big);

                            if (dto.getDatas().size() < 100) {
                                txPlanCount.setText(dto.getDatas().size() + "");
                            } else {
                                txPlanCount.setText("99+");
                            }
                        }

                        planOrderlist.addAll(dto.getDatas());
                    } else {
                        txPlanCount.setVisibility(View.GONE);
                    }
                    // Ends the refresh animation before the adapter redraws; onError ends it too.
                    listView.stopRefresh();
                    planAdapter.notifyDataSetChanged();

                }

                @Override
                public void onError(String errorInfo) {
                    super.onError(errorInfo);
                    listView.stopRefresh();
                    showToast(errorInfo);
                }
            };
        }
        String url = "";
        // As with the other lists, the package check selects the ...New endpoint and adds the
        // trimmed search text as name.
        if ("cn.mhjy.yzyl.housekeeping".equals(getActivity().getPackageName())) {
            url = HttpOperation.BASE_URL + "/housekeeping/record/repetitiveTaskListNew?msiIds=" + msiIds + "&pageIndex=0&pageSize=" + 9999 + "&swrStatus=1&uid=" + uid + "&pvsid=" + HousekeepingApplication.getLoginDto().getProviderstaff().getId() + "&name=" + commodity_editText.getText().toString().trim();
        } else {
            url = HttpOperation.BASE_URL + "/housekeeping/record/repetitivetasklist?msiIds=" + msiIds + "&pageIndex=0&pageSize=" + 9999 + "&swrStatus=1&uid=" + uid + "&pvsid=" + HousekeepingApplication.getLoginDto().getProviderstaff().getId();
        }
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        planLoader.loadAssessByAsync(url, getActivity(), config);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Wires the row actions once the views exist: item taps open a detail screen chosen by tab
        // and status, address taps open the route map, and picture taps open the photo screen.
        super.onActivityCreated(savedInstanceState);
        // Same header reload as in fillData, with a missing flag counting as true.
        if (sp.getBoolean("setting_refresh", true)) {
            fillInfoData();
            SpUtils.refreshSetting(sp, true);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List-view positions count header rows, so the header count is subtracted to
                // index the backing lists; with one header, tapping the first data row gives
                // position 1 and index 0.
                int tempPosition = position - listView.getHeaderViewsCount();

                if (isPlan) {//计划单
                    Intent intent = new Intent(parent.getContext(), PlanOrderDetailActivity.class);
                    // The cast selects the Parcelable overload of putExtra for the plan bean.
                    intent.putExtra("PlanOrderBean", (Parcelable) planOrderlist.get(tempPosition));
                    startActivity(intent);
                } else {
                    // Status 4 opens MyorderToServerActivity, 5 opens MyorderServeringActivity,
                    // and 6 or 7 open MyorderFinishServerActivity; a row with any other status
                    // opens nothing.
                    if (dtos.get(tempPosition).getStatus() == 4) {
                        jumpToOrderActivity(parent, tempPosition, MyorderToServerActivity.class);
                    } else if (dtos.get(tempPosition).getStatus() == 5) {
                        jumpToOrderActivity(parent, tempPosition, MyorderServeringActivity.class);
                    } else if (dtos.get(tempPosition).getStatus() == 6 || dtos.get(tempPosition).getStatus() == 7) {
                        jumpToOrderActivity(parent, tempPosition, MyorderFinishServerActivity.class);
                    }
                }
            }
        });

        adapter.setOnItemAddressClickListener(new JzServiceWorkInfoAdapter.onItemAddressListener() {
            @Override
            public void onAddressClick(int position) {
                // For status 5 the map also gets orderState 1 and the start coordinates, for 6 or
                // 7 orderState 2 and the finish coordinates; for any other status only the address
                // is sent.
                Intent intent = new Intent(getActivity(), RouteMapActivity.class);
                intent.putExtra("address", dtos.get(position).getAddress());
                if (dtos.get(position).getStatus() == 5) {
                    intent.putExtra("orderState", 1);
                    intent.putExtra("startLongitude", dtos.get(position).getStartLongitude());
                    intent.putExtra("startLatitude", dtos.get(position).getStartLatitude());

                } else if (dtos.get(position).getStatus() == 6 || dtos.get(position).getStatus() == 7) {
                    intent.putExtra("orderState", 2);
                    intent.putExtra("finishLongitude", dtos.get(position).getFinishLongitude());
                    intent.putExtra("finishLatitude", dtos.get(position).getFinishLatitude());
                }
                startActivity(intent);
                adapter.notifyDataSetChanged();
            }
        });

        adapter.setOnItemPictureClickListener(new JzServiceWorkInfoAdapter.onItemPictureListener() {
            @Override
            public void onPictureClick(int position, ViewGroup parent) {
                // The adapter's position is passed straight to jumpToOrderActivity, which uses it
                // as an index into dtos.
                jumpToOrderActivity(parent, position, MyorderPictureActivity.class);
            }
        });

    }

    /**
     * Starts cls with the row's swrId, pvsId and uid plus the whole bean; position must already be
     * an index into dtos, so callers that receive list-view positions subtract the header rows
     * first.
     */
    private void jumpToOrderActivity(ViewGroup parent, int position, Class<?> cls) {
        Intent intent = new Intent(parent.getContext(), cls);
        intent.putExtra("swrId", dtos.get(position).getId());
        intent.putExtra("pvsId", dtos.get(position).getPvsId());
        intent.putExtra("uid", dtos.get(position).getUid());
        intent.putExtra("bean", dtos.get(position));
        parent.getContext().startActivity(intent);
    }


    /**
     * 正在服务
     */
    private void clickServicing() {
        // Switches to the in-service tab: in-service adapter, index 0, pull-refresh only, then a
        // request for the status 4 and 5 orders and the tab highlight.
        isPlan = false;
        listView.setAdapter(adapter);
        index = 0;
        initListView(false, true);
        loadServingOrders();
        viewAllOrder.setVisibility(View.GONE);
        viewServicingCount.setVisibility(View.VISIBLE);
        viewPlan.setVisibility(View.GONE);
        txServerOrder.setTextColor(getResources().getColor(R.color.title_bg_4));
        txAllOrder.setTextColor(getResources().getColor(R.color.text_black));
        txPlanOrder.setTextColor(getResources().getColor(R.color.text_black));

        // The active tab's row is made unclickable so tapping it again does nothing; the search
        // button, events and post callbacks still call this method directly.
        rlServicing.setClickable(false);
        rlPlan.setClickable(true);
        rlAllOrder.setClickable(true);
    }

    /**
     * 计划单
     */
    private void clickPlan() {
        // Switches to the plan tab with plan adapter and pull-refresh only, loads every plan order
        // and highlights the plan header.
        isPlan = true;
        listView.setAdapter(planAdapter);
        index = 0;
        initListView(false, true);
        loadPlanOrders();
        viewAllOrder.setVisibility(View.GONE);
        viewServicingCount.setVisibility(View.GONE);
        viewPlan.setVisibility(View.VISIBLE);
        txServerOrder.setTextColor(getResources().getColor(R.color.text_black));
        txAllOrder.setTextColor(getResources().getColor(R.color.text_black));
        txPlanOrder.setTextColor(getResources().getColor(R.color.title_bg_4));

        rlServicing.setClickable(true);
        rlPlan.setClickable(false);
        rlAllOrder.setClickable(true);
    }

    /**
     * Switches to all orders: index 1 enables both refresh and load-more, and the first page is
     * requested at offset 0.
     */
    private void clickAllOrder() {
        isPlan = false;
        listView.setAdapter(adapter);
        index = 1;
        initListView(true, true);
        loadRefreshDatas();
        viewAllOrder.setVisibility(View.VISIBLE);
        viewServicingCount.setVisibility(View.GONE);
        viewPlan.setVisibility(View.GONE);
        txServerOrder.setTextColor(getResources().getColor(R.color.text_black));
        txAllOrder.setTextColor(getResources().getColor(R.color.title_bg_4));
        txPlanOrder.setTextColor(getResources().getColor(R.color.text_black));

        rlServicing.setClickable(true);
        rlPlan.setClickable(true);
        rlAllOrder.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        // Tab taps clear the search text before reloading, while the search button keeps it and
        // reruns whichever tab chooseNum records. The filter text opens the host's drawer, so the
        // host must be a MainActivity for that cast.
        int id = v.getId();
        if (id == R.id.rl_order_servcing) {//正在服务
            chooseNum = 1;
            commodity_editText.setText("");
            clickServicing();
        } else if (id == R.id.rl_order_plan) {//计划单
            chooseNum = 2;
            commodity_editText.setText("");
            clickPlan();
        } else if (id == R.id.rl_all_order) {//所有订单
            chooseNum = 3;
            commodity_editText.setText("");
            clickAllOrder();
        } else if (id == R.id.imgbt_search_commodity) {//搜索
            // The reload reads commodity_editText when building its URL, so the typed text becomes
            // the name filter.
            if (1 == chooseNum) {
                clickServicing();
            } else if (2 == chooseNum) {
                clickPlan();
            } else if (3 == chooseNum) {
                clickAllOrder();
            }
        } else if (id == R.id.tx_filter_order_open) {//筛选
            ((MainActivity) getActivity()).openFilterDrawer();
        }
    }


    /**
     * Reloads a tab on any broadcast matching the filter registered in initView.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // index is 0 for both the in-service and plan tabs, so either of those reloads the
            // in-service list; index 1 reloads all orders.
            if (index == 0) {//正在服务
                clickServicing();
            } else {
                clickAllOrder();
            }
        }
    };

    /**
     * 正在服务
     */
    public void loadServingOrders() {
        // Loads the whole in-service list (status 4 and 5) without paging, replaces dtos and sets
        // txServicingCount by the badge rule.
        if (servingLoader == null) {
            servingLoader = new Loader<JzServiceWorkInfoListBean>() {

                @Override
                public void onSuccess(List<JzServiceWorkInfoListBean> dtoList) {
                    super.onSuccess(dtoList);

                    // dtos is cleared first, so an empty reply leaves an empty list and a hidden
                    // badge.
                    dtos.clear();
                    if (dtoList.size() != 0) {
                        txServicingCount.setVisibility(View.VISIBLE);
                        dtos.addAll(dtoList);
                        if (dtos.size() < 10) {
                            txServicingCount.setBackgroundResource(R.drawable.bg_tx_plan_oeder);
                            txServicingCount.setText(dtos.size() + "");
                        } else {
                            txServicingCount.setBackgroundResource(R.drawable.bg_tx_plan_oeder_big);
                            if (dtos.size() < 100) {
                                txServicingCount.setText(dtos.size() + "");
                            } else {
                                txServicingCount.setText("99+");
                            }
                        }
                    } else {
                        txServicingCount.setVisibility(View.GONE);
                    }

                    listView.stopRefresh();
                    adapter.notifyDataSetChanged();


                }

                @Override
                public void onError(String errorInfo) {
                    super.onError(errorInfo);
                    listView.stopRefresh();
                    showToast(errorInfo);

                }
            };
        }

        String url = "";

        // The package check picks listWorkRecordNew, which adds the trimmed search text as name;
        // the other endpoint filters only by msiIds.
        if ("cn.mhjy.yzyl.housekeeping".equals(getActivity().getPackageName())) {
            url = HttpOperation.BASE_URL + "/housekeeping/record/listWorkRecordNew?status=4,5" + "&msiIds=" + msiIds + "&name=" + commodity_editText.getText().toString().trim();
        } else {
            url = HttpOperation.BASE_URL + "/housekeeping/record/list?status=4,5" + "&msiIds=" + msiIds;
        }

        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        servingLoader.loadAssessByAsync(url, getActivity(), config);
    }

    /**
     * 确认弹窗：退回工单或开始计划单服务
     */
    private void initPopup(String content) {
        // One dialog serves two actions: confirm either opens the service screen for the plan row
        // at selectPos or returns the order at tag through returnOrder.
        LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.popu_ensure_return_order, null, true);
        TextView tx_content = view.findViewById(R.id.tx_content_popu);
        TextView tx_cancel = view.findViewById(R.id.tx_popu_cancel);
        TextView tx_ensure = view.findViewById(R.id.tx_popu_ensure);

        tx_content.setText(content);

        // The popup is 5/7 of the display width with integer division, e.g. 1080 px gives 771 px.
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        popupWindow = new PopupWindow(view, width * 5 / 7, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // The window is dimmed to 0.4 while the dialog is shown. However the dialog closes (a
        // button, Back or a tap outside), the dismiss listener restores it to 1.
        backgroundAlpha(0.4f);

        tx_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    backgroundAlpha(1f);
                }

            }
        });

        tx_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPlan is read when confirm is tapped, so the action follows the tab active at
                // that moment.
                if (isPlan) {//计划单
                    Intent intent = new Intent(getActivity(), StartServiceActivity.class);
                    intent.putExtra("swrId", planOrderlist.get(selectPos).getId());
                    intent.putExtra("pvsId", planOrderlist.get(selectPos).getPvsId());
                    intent.putExtra("uid", planOrderlist.get(selectPos).getUid());
                    // JUMP_FROM_STRING differs by entry point: the plan value here, the FIRST
                    // value from the start-order button in click(), and the SECOND value from
                    // loadUserInfo.
                    intent.putExtra("JUMP_FROM_STRING", "JUMP_F_ORDER_FOR_PLAN");
                    intent.putExtra("orgId", planOrderlist.get(selectPos).getOrgId());
                    getBaseActivity().startActivity(intent);
                } else {
                    returnOrder(dtos.get(tag).getId(), dtos.get(tag).getPvsId());
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    backgroundAlpha(1f);
                }

            }
        });

    }

    /**
     * 标记背景的透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Sets the host window's alpha (0.0 to 1.0) and adds FLAG_DIM_BEHIND; the popups call it
        // with 0.4 on show and 1 on dismiss.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }


    @Override
    public void click(View v) {
        // Adapter callback for row buttons; each button carries its row position as its view tag,
        // stored in tag for order rows or selectPos for plan rows so the follow-up step can find
        // the row.
        int id = v.getId();
        if (id == R.id.rl_finishorder) {//完成工单
            // Finish order: copies the row's ids, scan status, payment status and amounts into
            // fields, clears isMember, and lets loadUserInfo decide pricing and open the service
            // screen from its callback.
            tag = (int) v.getTag();
            swrId = dtos.get(tag).getId();
            pvsId = dtos.get(tag).getPvsId();
            selectUid = dtos.get(tag).getUid(); // 服务订单用户ID
            scanStatus = dtos.get(tag).getScanstatus();
            paymentStatus = dtos.get(tag).getPaymentStatus();
            paymentAmountS = dtos.get(tag).getPaymentAmount() + "";
            itemAmounts = dtos.get(tag).getAmount() + "";
            itemOrgId=dtos.get(tag).getOrgId();
            isMember = false;
            loadUserInfo(dtos.get(tag));

        } else if (id == R.id.rl_cancelorder) {//取消工单操作
            // Cancel only records the row and asks for confirmation; initPopupCancel's confirm
            // button does the post.
            tag = (int) v.getTag();
            initPopupCancel("确认取消服务工单吗？");
        } else if (id == R.id.rl_start_order) {//开始服务
            tag = (int) v.getTag();
            Intent intent;
            // For the QHJT package the row's comma-separated ids are parsed into a list of
            // integers sent as swrId, e.g. 12,15 gives [12, 15]; every part must be an integer.
            // Other packages send the single row id.
            if (StrUtils.isQHJTPackage(getActivity())) {
                intent = new Intent(getActivity(), ScanOrderDetailQHStartActivity.class);
                List<Integer> serList = new ArrayList<>();
                String[] ids = dtos.get(tag).getIds().split(",");
                for (int iu = 0; iu < ids.length; iu++) {
                    serList.add(Integer.valueOf(ids[iu]));
                }
                intent.putExtra("swrId", (Serializable) serList);
            } else {
                intent = new Intent(getActivity(), StartServiceActivity.class);
                intent.putExtra("swrId", dtos.get(tag).getId());
            }
            intent.putExtra("pvsId", dtos.get(tag).getPvsId());
            intent.putExtra("itemAmounts", dtos.get(tag).getAmount() + "");
            intent.putExtra("paymentAmount", dtos.get(tag).getPaymentAmount() + "");
            intent.putExtra("uid", dtos.get(tag).getUid());
            intent.putExtra("JUMP_FROM_STRING", "JUMP_F_ORDER_FOR_FIRST");
            intent.putExtra("orgId", dtos.get(tag).getOrgId());
            getBaseActivity().startActivity(intent);
        } else if (id == R.id.rl_return_order) {
            tag = (int) v.getTag();
            initPopup("确认退回服务工单？");
        } else if (id == R.id.rl_plan_order) {//计划单 - 预约
            // Booking opens PlanOrderBookingActivity with the plan bean at that position.
            selectPos = (int) v.getTag();
            Intent intents = new Intent(getActivity(), PlanOrderBookingActivity.class);
            intents.putExtra("PlanOrderBean", planOrderlist.get(selectPos));
            startActivity(intents);
        } else if (id == R.id.rl_start_order_plan) {//服务开始
            // Starting a plan order only records the row and shows the popup in plan mode.
            selectPos = (int) v.getTag();
            initPopup("确认开始服务吗？");
        }
    }

    /**
     * 退回工单
     *
     * @param id
     * @param pvsId
     */
    private void returnOrder(int id, int pvsId) {
        // Posts the row id and pvsId with status 3 to the rejection endpoint; on success it
        // reloads the tab given by index.
        StringBuffer params = new StringBuffer();
        params.append("id=").append(id)
                .append("&pvsId=").append(pvsId)
                .append("&status=").append(3);
        // This loader is built with the base activity, so the first activity seen is kept for
        // later posts.
        if (submitLoader == null) {
            submitLoader = new Loader<EmptyRequest>(getBaseActivity()) {
                @Override
                public void onSuccess(EmptyRequest dto) {
                    super.onSuccess(dto);
                    if (index == 0) {//正在服务
                        clickServicing();
                    } else {
                        clickAllOrder();
                    }
                }

                @Override
                public void onError(String errorInfo) {
                    super.onError(errorInfo);
                    showToast(errorInfo);
                }
            };
        }
        String url = HttpOperation.BASE_URL + "/housekeeping/record/rejection";
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        submitLoader.loadAssessByPostAsync(url, params.toString(), getActivity(), config);
    }


    /**
     * Posts the plan order at selectPos with the last stored coordinates as its start position,
     * both 0.0 if no fix has arrived; on success the plan tab is reloaded.
     */
    private void startPlanOrder() {

        if (submitPlanLoader == null) {
            submitPlanLoader = new Loader<EmptyRequest>(getBaseActivity()) {
                @Override
                public void onSuccess(EmptyRequest dto) {
                    super.onSuccess(dto);
                    clickPlan();
                }

                @Override
                public void onError(String errorInfo) {
                    super.onError(errorInfo);
                    showToast(errorInfo);
                }
            };
        }

        String paramsStr = "rtid=" + planOrderlist.get(selectPos).getId() + "&startLongitude=" + longitude + "&startLatitude=" + latitude;
        String url = "";
        // The package check selects submitNew instead of submit; the parameters are the same.
        if ("cn.mhjy.yzyl.housekeeping".equals(getActivity().getPackageName())) {
            url = HttpOperation.BASE_URL + "/housekeeping/record/servicestart/submitNew";

        } else {
            url = HttpOperation.BASE_URL + "/housekeeping/record/servicestart/submit";

        }
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        submitPlanLoader.loadAssessByPostAsync(url, paramsStr, getActivity(), config);
    }


    @Override
    public void onDestroy() {
        // Releases what initView and getCurrentLocationLatLng set up: the EventBus registration,
        // the location client when one was created, and the refresh receiver.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * 按选中的服务项拼接筛选ID并刷新正在服务列表
     *
     * @param list
     */
    @Subscribe(sticky = true)
    public void priceChange(ArrayList<FilterOrderItemBean> list) {

        // Sticky filter event: ids of the items marked clicked are joined with commas, e.g.
        // clicked ids 3 and 8 give 3,8 and none gives an empty string, then the in-service tab is
        // reloaded. Because the event is sticky, the last list posted is also delivered on
        // registration.
        msiIds = "";
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isClick()) {
                // The first id is added without a comma so the result never starts with one.
                if (msiIds.length() == 0) {
                    msiIds = msiIds + list.get(i).getId();
                } else {
                    msiIds = msiIds + "," + list.get(i).getId();
                }
            }
        }

        clickServicing();
    }

    /**
     * Sticky refresh event delivered on the main thread; it reloads the in-service tab whichever
     * tab is showing.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void priceChange(EmptyBeanForRefresh emptyBeanForRefresh) {
        Log.e("priceChange: ","怎么不刷新");
        clickServicing();  //刷新正在服务
    }


    /**
     * 取消工单的Popu
     */
    private void initPopupCancel(String content) {
        // Same layout, width and dimming as initPopup; confirm cancels the order at tag using that
        // row's uid.
        LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.popu_ensure_return_order, null, true);
        TextView tx_content = view.findViewById(R.id.tx_content_popu);
        TextView tx_cancel = view.findViewById(R.id.tx_popu_cancel);
        TextView tx_ensure = view.findViewById(R.id.tx_popu_ensure);

        tx_content.setText(content);

        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        popupWindow = new PopupWindow(view, width * 5 / 7, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        backgroundAlpha(0.4f);

        tx_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    backgroundAlpha(1f);
                }

            }
        });

        tx_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is read at confirm time through tag, so tag must not change while the
                // popup is open.
                cancelOrder(dtos.get(tag).getId(), dtos.get(tag).getUid());
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    backgroundAlpha(1f);
                }

            }
        });

    }

    /**
     * 取消工单
     *
     * @param id
     */
    private void cancelOrder(int id, int uid) {
        // Posts id, uid and status 8 to jzcancel; on success it reloads the tab given by index.
        StringBuffer params = new StringBuffer();
        params.append("id=").append(id)
                .append("&uid=").append(uid)
                .append("&status=").append(8);
        if (cancelLoader == null) {
            cancelLoader = new Loader<EmptyRequest>() {
                @Override
                public void onSuccess(EmptyRequest dto) {
                    super.onSuccess(dto);
                    if (index == 0) {//正在服务
                        clickServicing();
                    } else {
                        clickAllOrder();
                    }
                }

                @Override
                public void onError(String errorInfo) {
                    super.onError(errorInfo);
                    showToast(errorInfo);
                }
            };
        }
        String url = HttpOperation.BASE_URL + "/housekeeping/record/jzcancel";
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        cancelLoader.loadAssessByPostAsync(url, params.toString(), getActivity(), config);
    }


    /**
     * Looks up the order's customer by uid to decide member pricing, then opens the service screen
     * from either callback, so the screen opens whether or not the lookup succeeds.
     */
    private void loadUserInfo(final JzServiceWorkInfoListBean serviceBean) {
        // The callbacks read the order they were built for, so a loader is built anew for each order.
        if (loaderMember == null || memberOrder != serviceBean) {
            // Remembering the order lets the next call compare by reference and reuse this loader
            // only for the same bean.
            memberOrder = serviceBean;
            loaderMember = new Loader<MemberInforBean>() {
                @Override
                public void onSuccess(MemberInforBean dto) {
                    super.onSuccess(dto);
                    // A non-null reply stores card level, card number and the member flag through
                    // SPUtils; a null reply leaves them as they were and isMember stays false.
                    if (dto != null) {
                        MemberLevelBean bean = dto.getMemberLevel();
                        SPUtils.setCardLevel(getActivity(), String.valueOf(bean.getId()));
                        SPUtils.setCardNo(getActivity(), String.valueOf(dto.getCardNO()));
                        SPUtils.setCardMember(getActivity(), true);
                        // isMember is set only here; click() clears it for each order.
                        isMember = true;
                    }

                    // The 0.00 pattern pads and rounds to two decimals, e.g. 50.0 divided by 3
                    // gives 16.666 and formats as 16.67.
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足

                    Double paymentAmount = serviceBean.getPaymentAmount();//服务费
                    String p = "";

                    // GDFS package: the unit price is the payment amount divided by the amount, or
                    // 0 when the amount is not positive; e.g. 120.0 over 4 gives 30.00. Other
                    // packages read a price from the local database by item id and the stored card
                    // level.
                    if (StrUtils.isGDFSPackage(getActivity())) {
                        if (serviceBean.getAmount() > 0) {
                            p = decimalFormat.format(paymentAmount / serviceBean.getAmount());
                        } else {
                            p = "0";
                        }
                    } else {//其他
                        p = HousekeepingApplication.getApplication().getDBAdapter().getProducePrice(String.valueOf(serviceBean.getMsiId()), SPUtils.getCardLevel(getActivity()));
                    }

                    // The computed price p is used only for members outside the JSYX package and
                    // only when non-empty; every other case sends the order's own item price.
                    // paymentAmountS is the order's payment amount in every branch.
                    if (isMember) {
                        if ("".equals(p)) {
                            paymentAmountS = String.valueOf(paymentAmount);
                            itemActualPrices = serviceBean.getItemprice() + "";
                        } else {
                            if (StrUtils.isJSYXPackage(getActivity())) {
                                paymentAmountS = String.valueOf(paymentAmount);
                                itemActualPrices = serviceBean.getItemprice() + "";
                            } else {
                                paymentAmountS = String.valueOf(paymentAmount);
                                itemActualPrices = p;
                            }
                        }
                    } else {
                        paymentAmountS = String.valueOf(paymentAmount);
                        itemActualPrices = serviceBean.getItemprice() + "";
                    }
                    // itemIds and itemAmounts are rebuilt from the bean, overwriting the amount
                    // copied in click().
                    itemIds = serviceBean.getMsiId() + ""; //商品ID
                    itemAmounts = serviceBean.getAmount() + ""; //商品数量
                    paymentType = serviceBean.getPaymentType();
                    Intent intent;
                    // QHJT package: the order at tag is copied into a one-element
                    // SingleOrderDetailBean list marked as chosen, and an empty paths list is
                    // sent; other packages open StartServiceActivity with paths.
                    if (StrUtils.isQHJTPackage(getActivity())) {
                        intent = new Intent(getActivity(), StartServiceQHActivity.class);
                        List<JzServiceWorkInfoBean.SingleOrderDetailBean> singleOrderDetailBeans = new ArrayList<>();
                        JzServiceWorkInfoBean.SingleOrderDetailBean detailBean = new JzServiceWorkInfoBean.SingleOrderDetailBean();
                        detailBean.setActualTimeEnd(dtos.get(tag).getActualTimeEnd());
                        detailBean.setActualTimeStart(dtos.get(tag).getActualTimeStart());
                        detailBean.setAmount((int) dtos.get(tag).getAmount());
                        detailBean.setChoose(true);
                        detailBean.setId(dtos.get(tag).getId());
                        detailBean.setItemName(dtos.get(tag).getItemName());
                        detailBean.setItemprice(dtos.get(tag).getItemprice());
                        detailBean.setMsiId(dtos.get(tag).getMsiId());
                        detailBean.setOrderNO(dtos.get(tag).getOrderNO());
                        detailBean.setPaymentAmount(dtos.get(tag).getPaymentAmount());
                        detailBean.setPaymentStatus(dtos.get(tag).getPaymentStatus());
                        detailBean.setPaymentType(dtos.get(tag).getPaymentType());
                        detailBean.setRequirement(dtos.get(tag).getRequirement());
                        detailBean.setServiceTimeStart(dtos.get(tag).getServiceTimeStart());
                        detailBean.setUid(dtos.get(tag).getUid());
                        singleOrderDetailBeans.add(detailBean);
                        intent.putExtra("serviceList", (Serializable) singleOrderDetailBeans);
                        intent.putExtra("paths", new ArrayList<Attach>());
                    } else {
                        intent = new Intent(getActivity(), StartServiceActivity.class);
                        intent.putExtra("paths", paths);
                    }
                    // The ids copied in click() travel with the prices computed above, so click()
                    // must have run for this order.
                    intent.putExtra("swrId", swrId);
                    intent.putExtra("pvsId", pvsId);
                    intent.putExtra("uid", selectUid);
                    intent.putExtra("scanstatus", scanStatus);
                    intent.putExtra("JUMP_FROM_STRING", "JUMP_F_ORDER_FOR_SECOND");
                    intent.putExtra("paymentAmount", paymentAmountS);
                    intent.putExtra("itemIds", itemIds);
                    intent.putExtra("itemAmounts", itemAmounts);
                    intent.putExtra("itemActualPrices", itemActualPrices);
                    intent.putExtra("paymentType", paymentType);
                    intent.putExtra("paymentStatus", paymentStatus);
                    intent.putExtra("isMember", isMember);
                    intent.putExtra("orgId", itemOrgId);
                    startActivity(intent);
                }

                @Override
                public void onError(String errorInfo) {
                    super.onError(errorInfo);
                    // The stored member flag is cleared through SPUtils, while isMember keeps the
                    // false set in click().
                    SPUtils.setCardMember(getActivity(), false);

                    // On error no member pricing is computed. paymentAmountS keeps the value set
                    // in click(), and the price is the order's item price.
                    itemActualPrices = serviceBean.getItemprice() + "";
                    itemIds = serviceBean.getMsiId() + ""; //商品ID
                    itemAmounts = serviceBean.getAmount() + ""; //商品数量
                    paymentType = serviceBean.getPaymentType();
                    // The screen is chosen exactly as in onSuccess; this branch does not add
                    // orgId.
                    Intent intent;
                    if (StrUtils.isQHJTPackage(getActivity())) {
                        intent = new Intent(getActivity(), StartServiceQHActivity.class);
                        List<JzServiceWorkInfoBean.SingleOrderDetailBean> singleOrderDetailBeans = new ArrayList<>();
                        JzServiceWorkInfoBean.SingleOrderDetailBean detailBean = new JzServiceWorkInfoBean.SingleOrderDetailBean();
                        detailBean.setActualTimeEnd(dtos.get(tag).getActualTimeEnd());
                        detailBean.setActualTimeStart(dtos.get(tag).getActualTimeStart());
                        detailBean.setAmount((int) dtos.get(tag).getAmount());
                        detailBean.setChoose(true);
                        detailBean.setId(dtos.get(tag).getId());
                        detailBean.setItemName(dtos.get(tag).getItemName());
                        detailBean.setItemprice(dtos.get(tag).getItemprice());
                        detailBean.setMsiId(dtos.get(tag).getMsiId());
                        detailBean.setOrderNO(dtos.get(tag).getOrderNO());
                        detailBean.setPaymentAmount(dtos.get(tag).getPaymentAmount());
                        detailBean.setPaymentStatus(dtos.get(tag).getPaymentStatus());
                        detailBean.setPaymentType(dtos.get(tag).getPaymentType());
                        detailBean.setRequirement(dtos.get(tag).getRequirement());
                        detailBean.setServiceTimeStart(dtos.get(tag).getServiceTimeStart());
                        detailBean.setUid(dtos.get(tag).getUid());
                        singleOrderDetailBeans.add(detailBean);
                        intent.putExtra("serviceList", (Serializable) singleOrderDetailBeans);
                        intent.putExtra("paths", new ArrayList<Attach>());
                    } else {
                        intent = new Intent(getActivity(), StartServiceActivity.class);
                        intent.putExtra("paths", paths);
                    }
                    intent.putExtra("swrId", swrId);
                    intent.putExtra("pvsId", pvsId);
                    intent.putExtra("uid", selectUid);
                    intent.putExtra("scanstatus", scanStatus);
                    intent.putExtra("JUMP_FROM_STRING", "JUMP_F_ORDER_FOR_SECOND");
                    intent.putExtra("paymentAmount", paymentAmountS);
                    intent.putExtra("itemIds", itemIds);
                    intent.putExtra("itemAmounts", itemAmounts);
                    intent.putExtra("itemActualPrices", itemActualPrices);
                    intent.putExtra("paymentType", paymentType);
                    intent.putExtra("paymentStatus", paymentStatus);
                    intent.putExtra("isMember", isMember);
                    startActivity(intent);

                }
            };
        }

        // Queries by the order's customer uid, not the logged-in user's uid.
        String url = Url.GET_USERINFO_FORUID+"?uid="+serviceBean.getUid();
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        loaderMember.loadAssessByAsync(url, getActivity(), config);

    }

    /**
     * 获取当前定位经纬度
     */
    private void getCurrentLocationLatLng() {
        //初始化定位
        mLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(false);
        //设置是否强制刷新WIFI，默认为强制刷新
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);

        // Updates run continuously in high-accuracy mode every 2000 ms into mLocationListener,
        // starting at once; onStart restarts them, onPause stops them, and onDestroy releases the
        // client.
        mLocationClient.startLocation();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts updates only when location tracking was set up for this package.
        if (mLocationClient != null)
            mLocationClient.startLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops updates while the fragment is paused; the stored coordinates keep their last
        // values.
        if (mLocationClient != null)
            mLocationClient.stopLocation();
    }
}
