/*
 * Shows a plan order passed in as a Parcelable extra, lets the user pick a service start time, and
 * posts the booking to the server. onCreate reads the bean, initView binds the views and routes
 * every tap to onClick, and fillData writes the order fields and the current time. A tap on the
 * time field builds a date picker that writes its choice back into that same text view.
 * submitBooking later reads that text as the start time, and on success posts a sticky refresh
 * event, opens MainActivity and finishes. A tap on the address opens RouteMapActivity with the
 * order's address.
 */
package com.obrevan.housekeeping.serviceorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevan.housekeeping.gdmap.RouteMapActivity;
import com.obrevan.housekeeping.main.MainActivity;
import com.obrevan.housekeeping.serviceorder.bean.EmptyBeanForRefresh;
import com.obrevan.housekeeping.serviceorder.bean.PlanOrderBean;
import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.load.EmptyRequest;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.CalendarUtils;
import com.lanrefen.healson.util.StrUtils;
import com.lanrefen.healson.widget.CustomDatePicker;
import com.talbeza.housekeeping.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 工单-计划工单预约中界面
 */
public class PlanOrderBookingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds this activity so the anonymous Loader callbacks can build intents; inside those
     * callbacks, this refers to the loader instead.
     */
    private Context mContext;

    private TextView txName;
    private TextView txPhone;
    private TextView txAddress;
    private TextView txProjectName;
    private TextView txRequirement;
    private TextView txCosts;
    private TextView txCostsUnit;
    private TextView txBookingTime;
    private TextView txBooking;
    /**
     * Assigned once in onCreate and read by fillData, submitBooking and the address tap.
     */
    private PlanOrderBean planOrderBean;
    /**
     * Replaced by a new picker on every tap of the time field, because initDatePicker assigns it
     * each time.
     */
    private CustomDatePicker customDatePicker;//预约时间选择器
    private LinearLayout lyAddress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_order_booking);
        mContext = this;
        registerBackBtn();
        setActivityTitle("工单预约");
        // The extra may be absent. fillData and submitBooking both return early on null, so in
        // that case the screen stays blank and submitting does nothing.
        planOrderBean = getIntent().getParcelableExtra("PlanOrderBean");
        // initView must run before fillData, because fillData writes into the view fields that
        // initView assigns.
        initView();
        fillData();
    }

    private void fillData() {
        if (planOrderBean == null) return;
        txName.setText(StrUtils.defIfNull(planOrderBean.getCustomerName(),""));
        txPhone.setText(StrUtils.defIfNull(planOrderBean.getPhonenum(),""));
        txAddress.setText(StrUtils.defIfNull(planOrderBean.getAddress(),""));
        txProjectName.setText(StrUtils.defIfNull(planOrderBean.getItemname(),""));
        txRequirement.setText(StrUtils.defIfNull(planOrderBean.getRequirement(),""));
        DecimalFormat format = new DecimalFormat("0.00");
        // Two fixed decimals, so a price of 12.5 displays as ¥12.50元.
        txCosts.setText("¥" + format.format(planOrderBean.getPrice())+"元");
        txCostsUnit.setText(StrUtils.defIfNull(planOrderBean.getUnit(),""));
        // This text is also the start time sent if the user never opens the picker. It uses the
        // same pattern as the picker, so the picker can open at this value.
        txBookingTime.setText(CalendarUtils.getFormatNowTime("yyyy-MM-dd HH:mm"));//初次初始化为当前时间
    }

    private void initView() {
        txName = findViewById(R.id.tx_order_servicing_name);
        txPhone = findViewById(R.id.tx_order_toservicie_customer_phone);
        txAddress = findViewById(R.id.tx_order_toservice_project_address);
        txProjectName = findViewById(R.id.tx_order_toservice_project_name);
        txRequirement = findViewById(R.id.tx_order_toservice_requirement);
        txCosts = findViewById(R.id.tx_order_toservice_project_costs);
        txCostsUnit = findViewById(R.id.tx_order_toservice_project_costs_unit);
        txBookingTime = findViewById(R.id.tx_order_toservice_bookingtime);
        txBooking = findViewById(R.id.tx_booking);
        lyAddress = findViewById(R.id.ly_address);

        // All three views share this activity as listener; onClick tells them apart by view id.
        txBooking.setOnClickListener(this);
        txBookingTime.setOnClickListener(this);
        lyAddress.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_order_toservice_bookingtime://预约时间选择
                // The picker opens at the text currently shown, so it starts at the last chosen
                // time or at the initial current time.
                CustomDatePicker picker = initDatePicker(txBookingTime);
                picker.show(txBookingTime.getText().toString());
                break;
            //预约
            case R.id.tx_booking:
                submitBooking();
                break;
            case R.id.ly_address:
                //所服务项目地址
                Intent intent = new Intent(PlanOrderBookingActivity.this, RouteMapActivity.class);
                // The raw address string is handed to the map screen under the key address.
                intent.putExtra("address", planOrderBean.getAddress());
                startActivity(intent);
                break;
        }
    }

    /**
     * 提交工单预约
     */
    private Loader<EmptyRequest> submitPlanLoader;
    /**
     * The loader is created on the first tap and reused afterwards. The parameters are rebuilt on
     * every call, so the latest chosen time is always sent.
     */
    private void submitBooking() {
        if (planOrderBean == null) return;
        if (submitPlanLoader == null) {//初始化
            submitPlanLoader = new Loader<EmptyRequest>() {

                @Override
                public void onSuccess(EmptyRequest emptyRequest) {
                    super.onSuccess(emptyRequest);
                    // The sticky post keeps the event for subscribers that register after it, so
                    // the order list can still receive it once MainActivity shows; this screen
                    // then finishes.
                    Intent intent = new Intent(mContext, MainActivity.class);
                    //发送一个空的消息去让工单列表刷新数据
                    EventBus.getDefault().postSticky(new EmptyBeanForRefresh());
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    // On failure the server's message is shown and the screen stays open, so the
                    // user can change the time and submit again.
                    showToast(msg);
                }
            };
        }
        // Form body built by concatenation, e.g. order id 42 gives rtid=42&serviceTimeStart=
        // followed by the time text exactly as displayed.
        String params = "rtid=" + planOrderBean.getId()+"&serviceTimeStart="+txBookingTime.getText().toString();
        String url = HttpOperation.BASE_URL + "/housekeeping/record/yuyue/submit";
        // The request skips the cache and requires a logged-in session.
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        submitPlanLoader.loadAssessByPostAsync(url, params, this, config);
    }

    /**
     * 初始化时间选择器
     */
    private CustomDatePicker initDatePicker(final TextView tView) {

        //日期格式为yyyy-MM-dd HH:mm
        final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
        String now = simpleDateFormat.format(new Date());

        // The picker is bounded by the two literal limits. Its handler writes the chosen
        // yyyy-MM-dd HH:mm string straight into the given view, which is where submitBooking reads
        // it.
        customDatePicker = new CustomDatePicker(mContext, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                tView.setText(time);
            }
        }, "2008-01-01 00:00", "2108-01-01 00:00");

        customDatePicker.showSpecificTime(true); // 显示时和分
        customDatePicker.setIsLoop(true); // 允许循环滚动
        return customDatePicker;
    }

}
