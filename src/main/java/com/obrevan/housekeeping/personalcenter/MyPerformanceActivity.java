/*
 * Shows the logged-in staff member's performance: one request fetches a summary by staff id, and a
 * paged list of user comments sits under a header view. The summary fills the header's text views
 * and, unless both the completed and returned counts are "0", a two-slice pie chart of returned
 * versus completed orders. Comments come from two loaders over the shared dtos list that backs the
 * adapter. A refresh replaces the list from offset 0, and load-more appends from pageIndex.
 * setData must run before getPieData, because the pie slices are parsed from the strings setData
 * stores.
 */
package com.obrevan.housekeeping.personalcenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.login.bean.JzProviderStaffDto;
import com.obrevan.housekeeping.login.bean.LoginDto;
import com.obrevan.housekeeping.main.StaffPerformanceDto;
import com.obrevan.housekeeping.personalcenter.adapter.PerformanceCommentAdapter;
import com.obrevan.housekeeping.serviceorder.bean.JzServiceWorkInfoListBean;
import com.obrevan.housekeeping.serviceorder.bean.JzServiceWorkInfoPager;
import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.CalendarUtils;
import com.lanrefen.healson.util.StrUtils;
import com.lanrefen.healson.widget.MListView;
import com.talbeza.housekeeping.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MyPerformanceActivity extends BaseActivity {
    /**
     * Created once on the first loadData call and reused for later calls; its callbacks write to
     * the header views and the pie chart.
     */
    private Loader<StaffPerformanceDto> loader;
    private MListView listView;
    private PerformanceCommentAdapter adapter;
    private Loader<JzServiceWorkInfoPager> recordLoader;
    /**
     * refreshLoader replaces the comment list from the start, while recordLoader appends the next
     * slice; both write to dtos, pageIndex and the comment count header.
     */
    private Loader<JzServiceWorkInfoPager> refreshLoader;
    /**
     * The same list instance is handed to PerformanceCommentAdapter, so the loaders change it in
     * place and then call notifyDataSetChanged.
     */
    private List<JzServiceWorkInfoListBean> dtos;
    private int pageSize=5;
    /**
     * Holds how many comments are already in dtos, not a page number; it is sent as the pageIndex
     * query value for the next load-more request.
     */
    private int pageIndex=0;
    private LoginDto loginDto;
    public Double Allnumber;//所有订单数
    public JzProviderStaffDto info;
    public Double finishnumber;//完成订单数
    public Double returnnumber;//退单数
    /**
     * Raw count strings kept from the last summary so that getPieData can parse them into slice
     * values.
     */
    public String Piefinishnumber;//完成订单
    public String Piereturnnumber;//退单数
    private PieChart mChart;
    private LinearLayout ll_icon_circle;
    private LinearLayout ll_icon_circle_pic;
    private TextView mrecordcount;
    private TextView finish_order_precent;
    private TextView return_order_precent;
    private TextView mcomrecordcount;
    private TextView mrejectrecordcount;
    private TextView mrealamount;
    private TextView title;
    private TextView commentnumber;
    private TextView comrecordcount;
    private TextView rejectrecordcount;
    /**
     * Slice values for the pie: quarterly1 is the returned-order count and quarterly2 the
     * completed-order count.
     */
    public float quarterly1=0;
    public float quarterly2=0;
    /**
     * findView must run first because every loader callback writes to the views it looks up;
     * loadData and the first comment fetch are then both started, and their results arrive later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frg_myperformance);
        setActivityTitle("我的业绩");
        registerBackBtn();
        findView();
        loadData();
        initListView(true, true);
    }

    private void findView() {
        listView = findViewById(R.id.mlv_performance_conment);
        // The header is added before setAdapter is called in initListView, which a ListView needs
        // in order to show a header.
        View headView = LayoutInflater.from(this).inflate(R.layout.frg_myperformanceheard, null);
        listView.addHeaderView(headView);
        mChart=findViewById(R.id.PieChart);
        title= findViewById(R.id.tv_title);
        ll_icon_circle= findViewById(R.id.ll_icon_circle);
        commentnumber= findViewById(R.id.tv_commentnumber);
        comrecordcount= findViewById(R.id.tv_finish_order_number);
        mrecordcount= findViewById(R.id.details_total_number_value);
        rejectrecordcount= findViewById(R.id.tv_return_order_number);
        mcomrecordcount= findViewById(R.id.tv_details_finish_order_number_value);
        mrejectrecordcount= findViewById(R.id.tv_details_return_order_number_value);
        mrealamount= findViewById(R.id.tv_trade_pirce);

        finish_order_precent= findViewById(R.id.tv_finish_order_precent);
        return_order_precent= findViewById(R.id.tv_return_order_precent);
        ll_icon_circle_pic=findViewById(R.id.ll_icon_circle_pic);
    }

    private void initListView(boolean isLoadMore, final boolean isLoadRefresh) {
        // Resets list state before the first fetch; loadRefreshDatas runs before the adapter
        // exists, which relies on the response arriving asynchronously after setAdapter below.
        dtos = new ArrayList<>();
        pageIndex = 0;
        pageSize = 5;
        loadRefreshDatas();
        adapter = new PerformanceCommentAdapter(dtos);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(isLoadMore);
        listView.setPullRefreshEnable(isLoadRefresh);
        if (isLoadRefresh) {
            listView.setRefreshTime(CalendarUtils.getFormatNowTime());
        }

        // The callbacks check the flags again, so a pull gesture does nothing when refresh or
        // load-more was turned off for this list.
        listView.setXListViewListener(new MListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                if (isLoadRefresh) {
                    loadRefreshDatas();
                }
            }

            @Override
            public void onLoadMore() {
                if (isLoadMore) {
                    loadMore();
                }
            }
        });
    }

    private void loadRefreshDatas() {
        // Built once and reused; every call sends a new request through the same callbacks.
        if (refreshLoader == null) {
            refreshLoader = new Loader<JzServiceWorkInfoPager>() {
                /**
                 * 加载成功
                 *
                 * @param rs
                 */
                @Override
                public void onSuccess(JzServiceWorkInfoPager rs) {
                    super.onSuccess(rs);
                    dismissLoading();
                    if (rs != null) {
                        dtos.clear();
                        // After a refresh, the offset becomes the number of items just received,
                        // so with 5 received the next load-more asks from 5.
                        pageIndex=rs.getDatas().size();
                        dtos.addAll(rs.getDatas());
                        // Sets the header to the server's total, for example "用户评价(12)", not to
                        // the number of comments loaded so far.
                        commentnumber.setText(StrUtils.defIfNull("用户评价(" + rs.getTotal()+ ")",""));
                        adapter.notifyDataSetChanged();
                    }
                    // Called on both success and error so the pull-to-refresh indicator always
                    // stops.
                    listView.stopRefresh();
                }

                @Override
                public void onError(String message) {
                    super.onError(message);
                    dismissLoading();
                    showToast(message);
                    listView.stopRefresh();
                }
            };
        }
        // A refresh always asks for the first pageSize items, offset 0, whatever has been loaded
        // before.
        String url = HttpOperation.BASE_URL + "/housekeeping/record/interviewLevelpage?pageSize="+pageSize+"&pageIndex=" + 0;
        showLoading();
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        refreshLoader.loadAssessByAsync(url, this, config);
    }

    private void loadMore() {
        if (recordLoader == null) {
            recordLoader = new Loader<JzServiceWorkInfoPager>() {
                @Override
                public void onError(String message) {
                    super.onError(message);
                    dismissLoading();
                    showToast(message);
                    listView.stopLoadMore();
                }

                @Override
                public void onSuccess(JzServiceWorkInfoPager dto) {
                    super.onSuccess(dto);
                    dismissLoading();
                    if (dto != null) {
                        if(dto.getDatas().size()!=0) {
                            // The offset grows by the number actually received: from 5, a reply of
                            // 3 items makes it 8.
                            pageIndex += dto.getDatas().size();
                            dtos.addAll(dto.getDatas());
                            commentnumber.setText(StrUtils.defIfNull("用户评价(" + dto.getTotal() + ")",""));
                                  adapter.notifyDataSetChanged();
                        } else {
                            // An empty page leaves pageIndex and the list unchanged and only shows
                            // a toast.
                            showToast("没有更多数据了");
                        }
                    }
                    listView.stopLoadMore();
                }
            };
        }        String url = HttpOperation.BASE_URL + "/housekeeping/record/interviewLevelpage?pageSize="+pageSize+"&pageIndex=" + pageIndex;
        showLoading();
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        recordLoader.loadAssessByAsync(url, this, config);

    }
    public void loadData(){
        loginDto = HousekeepingApplication.getLoginDto();
        // The staff id for the summary request is read from the stored login data each time
        // loadData runs.
        int pvsId =loginDto.getProviderstaff().getId();
        if (loader == null) {
            loader = new Loader<StaffPerformanceDto>() {
                @Override
                public void onSuccess(StaffPerformanceDto entity) {
                    super.onSuccess(entity);
                    dismissLoading();
                    setData(entity);
                    // Matches the exact strings "0". When there are no completed and no returned
                    // orders, the chart is hidden and the placeholder layout is shown instead.
                    if(entity.getComrecordcount().equals("0")&&entity.getRejectrecordcount().equals("0")){
                        ll_icon_circle.setVisibility(View.GONE);
                        ll_icon_circle_pic.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }else {
                        ll_icon_circle.setVisibility(View.VISIBLE);
                        ll_icon_circle_pic.setVisibility(View.GONE);
                        // Runs after setData in this callback, which has just stored the strings
                        // that getPieData parses.
                        PieData pieData=getPieData(4, 100);
                        showChart(mChart,pieData);
                        adapter.notifyDataSetChanged();
                    }
                }
                @Override
                public void onError(String message) {
                    super.onError(message);
                    dismissLoading();
                    showToast(message);
                }
            };
        }
        String url = HttpOperation.BASE_URL + "/housekeeping/record/performancedetail?pvsId="+ pvsId;
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        showLoading();
        loader.loadAssessByAsync(url, this, config);
    }

    public void setData(StaffPerformanceDto info) {

        // The counts arrive as strings; Double.valueOf throws NumberFormatException on text that
        // is not numeric.
        Allnumber = Double.valueOf(info.getMrecordcount());
        finishnumber = Double.valueOf(info.getComrecordcount());
        returnnumber = Double.valueOf(info.getRejectrecordcount());

        DecimalFormat fnum = new DecimalFormat("0.0");
        // Shares use only completed plus returned orders as the base, not the total count: with 9
        // completed and 3 returned, this shows 75.0% and 25.0%.
        finish_order_precent.setText(fnum.format(finishnumber / (finishnumber + returnnumber) * 100)+"%");
        return_order_precent.setText(fnum.format(returnnumber / (finishnumber + returnnumber) * 100)+"%");
        Piefinishnumber = info.getComrecordcount();
        Piereturnnumber = info.getRejectrecordcount();

        comrecordcount.setText(StrUtils.defIfNull(info.getComrecordcount(),""));
        mrecordcount.setText(StrUtils.defIfNull(info.getMrecordcount(),""));
        rejectrecordcount.setText(StrUtils.defIfNull(info.getRejectrecordcount(),""));
        mcomrecordcount.setText(StrUtils.defIfNull(info.getMcomrecordcount(),""));
        mrejectrecordcount.setText(StrUtils.defIfNull(info.getMrejectrecordcount(),""));
        DecimalFormat decimalFormat2=new DecimalFormat("0.00");
        // The amount string is parsed and shown with two decimals, so "1234.5" becomes
        // "交易总额：¥1234.50".
        Double trade_pirce=Double.parseDouble(info.getMrealamount());
        mrealamount.setText(StrUtils.defIfNull("交易总额：¥"+ decimalFormat2.format(trade_pirce),""));
        // The title name comes from the logged-in staff record, not from the performance response.
        JzProviderStaffDto staff = HousekeepingApplication.getLoginDto().getProviderstaff();
        if (staff != null) {
            this.info = new JzProviderStaffDto(staff);
        }
        title.setText(StrUtils.defIfNull(this.info.getName()+"的业绩情况","" ));

    }


    private void showChart(PieChart pieChart, PieData pieData) {
//        open box radius
        float circleRadius=30f;
        // The hole is 30 and the semi-transparent ring around it is 4 larger, which leaves a thin
        // band between hole and slices.
        pieChart.setHoleRadius(circleRadius);
        pieChart.setTransparentCircleRadius(circleRadius + 4);

        pieChart.getDescription().setText("");
        // Slice values are drawn as their share of the sum: 3 and 9 appear as 25% and 75%.
        pieChart.setUsePercentValues(true);
        pieChart.setExtraOffsets(5, 10, 5, 5);
        pieChart.setHighlightPerTapEnabled(false);
        // Tap highlighting and rotation are turned off, so the chart stays fixed and only displays
        // data.
        pieChart.setRotationEnabled(false);

        pieChart.setData(pieData);
        pieChart.invalidate();
        // The legend is disabled because the header's own text views already label the counts.
        Legend legend= mChart.getLegend();
        legend.setEnabled(false);
    }


    private PieData getPieData(int count, float range) {

        ArrayList<String> xValues = new ArrayList<String>();

        for (int i = 0; i < count; i++) {
            xValues.add("Quarterly" + (i+1));
        }
        ArrayList<PieEntry> yValues = new ArrayList<PieEntry>();  //yVals用来表示封装每个饼块的实际数据


        // Only two entries are built: returned orders first, completed second. The count and range
        // arguments do not change them.
        quarterly1 = Float.parseFloat(Piereturnnumber);
        quarterly2 = Float.parseFloat(Piefinishnumber);

        yValues.add(new PieEntry(quarterly1, 0));
        yValues.add(new PieEntry(quarterly2, 1));

        //y轴的集合
        PieDataSet pieDataSet = new PieDataSet(yValues, "");
        pieDataSet.setSliceSpace(0f); //设置个饼状图之间的距离


        // Colors follow entry order, so returned orders are orange and completed orders are blue.
        ArrayList<Integer> colors = new ArrayList<Integer>();

        // 饼图颜色
        colors.add(android.graphics.Color.rgb(255, 135,8)); //橙色
        colors.add(android.graphics.Color.rgb(0, 180, 242)); //蓝色
        pieDataSet.setColors(colors);
        // 选中态多出的长度
        pieDataSet.setSelectionShift(getResources().getDisplayMetrics().densityDpi / 160f * 5f);
        PieData pieData = new PieData(pieDataSet);
        // PercentFormatter appends a percent sign to each value; setUsePercentValues in showChart
        // makes that value the slice's share of the whole.
        pieData.setValueFormatter(new PercentFormatter());
        // 饼图上字体大小
        pieData.setValueTextSize(14f);

        return pieData;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
