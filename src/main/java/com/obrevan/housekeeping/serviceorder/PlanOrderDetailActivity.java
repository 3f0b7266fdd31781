/*
 * Shows the details of a plan order received as a Parcelable extra, including a label derived from
 * its repetition code, and offers three actions. The address row opens RouteMapActivity. The
 * booking button forwards the same bean to PlanOrderBookingActivity under the key that screen
 * reads. The start button opens a centred confirmation popup that dims the window; confirming
 * launches StartServiceActivity with the order's ids and finishes this screen. onCreate must call
 * initView before fillData, since fillData writes into the views that initView binds.
 */
package com.obrevan.housekeeping.serviceorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrevan.housekeeping.gdmap.RouteMapActivity;
import com.obrevan.housekeeping.main.MainActivity;
import com.obrevan.housekeeping.serviceorder.bean.EmptyBeanForRefresh;
import com.obrevan.housekeeping.serviceorder.bean.PlanOrderBean;
import com.obrevan.housekeeping.startservice.StartServiceActivity;
import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.load.EmptyRequest;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.StrUtils;
import com.talbeza.housekeeping.R;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;

/**
 * 工单-计划工单待服务页面
 */
public class PlanOrderDetailActivity extends BaseActivity implements View.OnClickListener{
    /**
     * This activity, kept for the Loader callbacks, where this would mean the loader.
     */
    private Context mContext;
    private TextView txName;
    private TextView txPhone;
    private TextView txAddress;
    private TextView txProjectName;
    private TextView txRequirement;
    private TextView txLifecycle;
    private TextView txNumber;
    private TextView txCosts;
    private TextView txCostsUnit;
    /**
     * Read once in onCreate and forwarded unchanged to the booking screen and, in part, to the
     * start-service screen.
     */
    private PlanOrderBean planOrderBean;
    private TextView txPlan;
    private TextView txstart;
    /**
     * Refers to the most recently built popup, because each tap on the start button creates a new
     * one.
     */
    private PopupWindow popupWindow = null;
    private LinearLayout lyAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_order_detail);
        registerBackBtn();
        setActivityTitle("工单详情");
        mContext = this;
        planOrderBean = getIntent().getParcelableExtra("PlanOrderBean");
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
        // MN/MY/MZ/MT/BCHF
        //MN:每年
        //MY:每月
        //MZ:每周
        //MT:每天
        //BCHF:不重复
        switch (StrUtils.defIfNull(planOrderBean.getRepetitionPeriod(), "")){
            // Any code not listed here, or none, leaves the lifecycle text as the layout defines it.
            case "MN":
                // The switch value has null replaced by an empty string first, because switching
                // on a null String throws NullPointerException; code MN lands here.
                txLifecycle.setText("每年");
                break;
            case "MY":
                txLifecycle.setText("每月");
                break;
            case "MZ":
                txLifecycle.setText("每周");
                break;
            case "MT":
                txLifecycle.setText("每天");
                break;
            case "BCHF":
                txLifecycle.setText("不重复");
                break;
        }
        // The amount is shown from the bean's prepared string, unlike the price below, which is
        // formatted here.
        txNumber.setText(StrUtils.defIfEmpty(planOrderBean.getAmountStr(), ""));
        DecimalFormat format = new DecimalFormat("0.00");
        // Fixed two decimals, e.g. 8 shows as ¥8.00元.
        txCosts.setText("¥" + format.format(planOrderBean.getPrice())+"元");
        txCostsUnit.setText(StrUtils.defIfNull(planOrderBean.getUnit(),""));

    }

    private void initView() {
        txName = findViewById(R.id.tx_order_servicing_name);
        txPhone = findViewById(R.id.tx_order_toservicie_customer_phone);
        txAddress = findViewById(R.id.tx_order_toservice_project_address);
        txProjectName = findViewById(R.id.tx_order_toservice_project_name);
        txRequirement = findViewById(R.id.tx_order_toservice_requirement);
        txLifecycle = findViewById(R.id.tx_order_toservice_lifecycle);
        txNumber = findViewById(R.id.tx_order_service_detail_number);
        txCosts = findViewById(R.id.tx_order_toservice_project_costs);
        txCostsUnit = findViewById(R.id.tx_order_toservice_project_costs_unit);
        lyAddress = findViewById(R.id.ly_address);
        txPlan = findViewById(R.id.tx_plan_order);
        txstart = findViewById(R.id.tx_start_order);

        // All three actions go through onClick, which dispatches on the view id.
        txPlan.setOnClickListener(this);
        txstart.setOnClickListener(this);
        lyAddress.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //所服务项目地址
            case R.id.ly_address:
                Intent intent = new Intent(PlanOrderDetailActivity.this, RouteMapActivity.class);
                intent.putExtra("address", planOrderBean.getAddress());
                startActivity(intent);
                break;
            //工单预约,进入选择预约时间页面
            case R.id.tx_plan_order:
                Intent intentBooking = new Intent(PlanOrderDetailActivity.this, PlanOrderBookingActivity.class);
                // The key must match the one PlanOrderBookingActivity reads in onCreate, or that
                // screen opens blank.
                intentBooking.putExtra("PlanOrderBean", planOrderBean);
                startActivity(intentBooking);
                break;
            //开始服务,弹出Popupwindow弹窗,确认后进入开始服务页面
            case R.id.tx_start_order:
                // Builds and shows a fresh popup on each tap, with no service request sent until
                // the user confirms.
                initPopup();
                break;
        }
    }

    /**
     * @Description 功能描述 展示popupwindow
     */
    private void initPopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // 引入窗口配置文件
        View view = inflater.inflate(R.layout.popu_ensure_return_order, null, true);
        final TextView txContent = view.findViewById(R.id.tx_content_popu);
        TextView txCancel = view.findViewById(R.id.tx_popu_cancel);
        TextView txEnsure = view.findViewById(R.id.tx_popu_ensure);

        txContent.setText("确认开始当前服务吗？");

        // Multiplying before dividing keeps integer precision: a 1080 px display gives 5 * 1080 /
        // 7 = 771 px, whereas 1080 / 7 * 5 would give 770.
        int w = getWindowManager().getDefaultDisplay().getWidth();
        popupWindow = new PopupWindow(view, 5 * w / 7, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key events such as Back, so Back closes the popup first.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0F);
            }
        });
        // Anchored on the decor view so it centres over the whole window.
        popupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // The window is dimmed to 0.4 while the popup shows. The dismiss listener restores it to
        // 1.0 however the popup closes (cancel, confirm, Back or a tap outside).
        backgroundAlpha(0.4F);
        txCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the popup is still showing. dismiss also fires the dismiss
                // listener, which restores the same alpha.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    backgroundAlpha(1.0F);
                }
            }
        });

        txEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //准备数据
                Intent intent = new Intent(getApplicationContext(), StartServiceActivity.class);
                // The order id travels as swrId together with pvsId, uid and a fixed origin marker
                // string.
                intent.putExtra("swrId", planOrderBean.getId());
                intent.putExtra("pvsId",planOrderBean.getPvsId());
                intent.putExtra("uid",planOrderBean.getUid());
                intent.putExtra("JUMP_FROM_STRING", "JUMP_F_ORDER_FOR_PLAN");
                //跳转
                startActivity(intent);
                // This screen finishes right after launching, so leaving the service screen does
                // not return here; the popup is then closed so the window alpha is reset.
                finish();
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    backgroundAlpha(1.0F);
                }
            }
        });

    }


    //显示窗口的时候设置背景半透明
    public void backgroundAlpha(float bgAlpha) {
        // Changing alpha in the window's layout params fades the whole activity window. The change
        // takes effect only once setAttributes is called with the modified params.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * 开始服务工单,
     */
    private Loader<EmptyRequest> submitPlanLoader;
    private void startPlanOrder() {
        if (planOrderBean == null) return;
        if (submitPlanLoader == null) {//初始化
            submitPlanLoader = new Loader<EmptyRequest>() {

                @Override
                public void onSuccess(EmptyRequest emptyRequest) {
                    super.onSuccess(emptyRequest);
                    Intent intent = new Intent(mContext, MainActivity.class);
                    //发送一个空的消息去让工单列表刷新数据
                    EventBus.getDefault().postSticky(new EmptyBeanForRefresh());
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    showToast(msg);
                }
            };
        }
        String params = "rtid=" + planOrderBean.getId();
        String url = null;
        if ("cn.mhjy.yzyl.housekeeping".equals(getPackageName())) {
            url = HttpOperation.BASE_URL + "/housekeeping/record/servicestart/submitNew";
        } else {
            url = HttpOperation.BASE_URL + "/housekeeping/record/servicestart/submit";
        }
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        submitPlanLoader.loadAssessByPostAsync(url, params, this, config);
    }
}
