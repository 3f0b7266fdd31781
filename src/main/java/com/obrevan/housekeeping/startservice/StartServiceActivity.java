package com.obrevan.housekeeping.startservice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.obrevan.housekeeping.main.MainActivity;
import com.obrevan.housekeeping.photo.Attach;
import com.obrevan.housekeeping.photo.Upload;
import com.obrevan.housekeeping.serviceorder.bean.EmptyBeanForRefresh;
import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.load.Constant;
import com.lanrefen.healson.load.EmptyRequest;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.StrUtils;
import com.talbeza.housekeeping.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 扫码开始/完成服务：hosts the QR scanner (MipcaFragmentCapture) for the flow named by the extra
 * JUMP_FROM_STRING: shop payment, starting an order, starting a plan order, or completing an
 * order. For the order flows a second tab offers the NFC prompt. Completing uploads the order's
 * photos first and then submits the completion.
 */
public class StartServiceActivity extends BaseActivity implements View.OnClickListener, Upload.UploadListener {

    /**
     * Null when the starter sent no JUMP_FROM_STRING. The shop check then fails and both tabs
     * show.
     */
    protected String jumpFrom;
    protected int swrId;
    protected int pvsId;
    protected int uid;
    protected int orgId;
    protected String scanstatus;
    protected String itemAmounts;//项目数量
    protected String paymentAmount;//实际应付金额
    protected String itemIds;//项目id
    protected String itemActualPrices;//项目单价
    protected String paymentType;//支付方式
    protected int paymentStatus;//支付状态
    protected boolean isMember;//是否为会员
    /**
     * Status code of the second scan, sent with the completion: 0 when it matches the first
     * scan's code (or none was stored), 4 when it differs.
     */
    protected int code;
    /**
     * Null when no "paths" extra came, in which case joinImgIds sends an empty imgIds.
     */
    private ArrayList<Attach> paths;
    private Upload upload;
    private Loader<EmptyRequest> submitLoader;

    protected View indicator;
    private TextView txScan;
    private TextView txNfc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_service);
        registerBackBtn();
        setActivityTitle("扫一扫");
        // Extras are read before the views, since initView checks jumpFrom and builds the first
        // capture fragment from them.
        getDataFromJump();
        initView();
        // Only sets the client up. Locating starts in onResume, which follows onCreate.
        initLocation();
    }

    /**
     * Int extras a starter did not put read as -1; the amounts come as strings.
     */
    protected void getDataFromJump() {
        Intent intent = getIntent();
        jumpFrom = intent.getStringExtra("JUMP_FROM_STRING");
        swrId = intent.getIntExtra("swrId", -1);
        pvsId = intent.getIntExtra("pvsId", -1);
        uid = intent.getIntExtra("uid", -1);
        orgId = intent.getIntExtra("orgId", -1);
        scanstatus = intent.getStringExtra("scanstatus");
        itemAmounts = intent.getStringExtra("itemAmounts");
        paymentAmount = intent.getStringExtra("paymentAmount");
        itemIds = intent.getStringExtra("itemIds");
        itemActualPrices = intent.getStringExtra("itemActualPrices");
        paymentType = intent.getStringExtra("paymentType");
        paymentStatus = intent.getIntExtra("paymentStatus", -1);
        isMember = intent.getBooleanExtra("isMember", false);
        // Another Serializable type fails this cast. The elements are not checked until they are
        // used.
        paths = (ArrayList<Attach>) intent.getSerializableExtra("paths");
    }

    private void initView() {
        indicator = findViewById(R.id.ll_start_service_indicator);
        txScan = findViewById(R.id.tx_start_service_scan);
        txNfc = findViewById(R.id.tx_start_service_nfc);
        txScan.setOnClickListener(this);
        txNfc.setOnClickListener(this);
        // The shop payment has no work order to pass to the NFC prompt, so it only scans.
        if (Constant.JUMP_FROM_SHOP_STRING.equals(jumpFrom)) {
            indicator.setVisibility(View.GONE);
        }
        // The scan tab is shown first for every flow.
        showFragment(newCaptureFragment(), true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tx_start_service_scan) {
            // A tap on the tab already shown does nothing, so the open page is not rebuilt.
            if (!txScan.isSelected()) {
                showFragment(newCaptureFragment(), true);
            }
        } else if (id == R.id.tx_start_service_nfc) {
            if (!txNfc.isSelected()) {
                showFragment(newNfcFragment(), false);
            }
        }
    }

    private void showFragment(Fragment fragment, boolean scan) {
        // replace drops the other tab's fragment, so switching back builds a new one from the
        // extras.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_start_service_content, fragment)
                .commit();
        txScan.setSelected(scan);
        txNfc.setSelected(!scan);
        // Blue 0xFF2C9BF0 marks the selected tab and grey 0xFF666666 the other.
        txScan.setTextColor(scan ? 0xFF2C9BF0 : 0xFF666666);
        txNfc.setTextColor(scan ? 0xFF666666 : 0xFF2C9BF0);
    }

    protected Fragment newCaptureFragment() {
        MipcaFragmentCapture capture = MipcaFragmentCapture.newInstance(jumpFrom, swrId, pvsId, uid,
                scanstatus, parseAmount(itemAmounts), parseAmount(paymentAmount));
        // The scan area is the content below the tab strip.
        capture.setIndicator(indicator);
        return capture;
    }

    protected Fragment newNfcFragment() {
        return StartServiceForNFCFragment.newInstance(jumpFrom, swrId, pvsId, uid);
    }

    /**
     * An amount a starter did not send (or sent empty) counts as 0.
     */
    private static double parseAmount(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return 0;
        }
        // Text that is not a number throws NumberFormatException here: "12.50" gives 12.5, while
        // "12,5" throws.
        return Double.parseDouble(amount);
    }

    /**
     * 上传照片，完成后提交完成服务
     *
     * @param code 0 when the second scan matches the first one's code, 4 when it differs
     */
    public void completeServiceAndUploadPic(int code) {
        // Kept in a field because submit runs later, from the upload callback.
        this.code = code;
        // The loading dialog stays until the submit answers.
        showLoading();
        // Made once and reused when the completion is tried again.
        if (upload == null) upload = new Upload(this);
        upload.begin(paths);
    }

    /**
     * Progress and refresh callbacks are ignored; the loading dialog stands for the whole upload.
     */
    @Override
    public void updateProgress(String progressText) {
    }

    @Override
    public void refreshAll() {
    }

    /**
     * Submits once the upload ends, whatever the success and failure counts are; photos that
     * failed are left out of imgIds.
     */
    @Override
    public void finished(int sucNum, int errorNum, int trashNum) {
        submit();
    }

    /**
     * 完成服务工单
     */
    protected void submit() {
        // Missing extras go out as they were read, e.g. id=-1 for a missing swrId, "amount=" with
        // nothing after it, and 0.0 coordinates before any location arrives. Only paymentType is
        // percent-encoded; the rest is appended as it stands.
        StringBuffer sb = new StringBuffer()
                .append("id=").append(swrId)//工单id
                .append("&pvsId=").append(pvsId)
                .append("&uid=").append(uid)
                .append("&scanstatus=").append(code)
                .append("&amount=").append(StrUtils.defIfNull(itemAmounts, ""))
                .append("&paymentAmount=").append(StrUtils.defIfNull(paymentAmount, ""))
                .append("&paymentType=").append(encodeParam(StrUtils.defIfNull(paymentType, "")))
                .append("&paymentStatus=").append(paymentStatus)
                .append("&imgIds=").append(joinImgIds(paths))//照片id
                .append("&finishLongitude=").append(getLongitude())
                .append("&finishLatitude=").append(getLatitude());
        postSubmit(submitUrl(), sb.toString());
    }

    /**
     * The completion goes where a plan start goes: the server tells them apart by the order id
     * the body carries. One package posts to submitNew, as in MipcaFragmentCapture.
     */
    protected String submitUrl() {
        if ("cn.mhjy.yzyl.housekeeping".equals(getPackageName())) {
            return HttpOperation.BASE_URL + "/housekeeping/record/servicestart/submitNew";
        }
        return HttpOperation.BASE_URL + "/housekeeping/record/servicestart/submit";
    }

    protected void postSubmit(String url, String params) {
        // Made on the first submit and reused by later ones.
        if (submitLoader == null) {
            submitLoader = new Loader<EmptyRequest>(this) {
                @Override
                public void onSuccess(EmptyRequest bean) {
                    super.onSuccess(bean);
                    dismissLoading();
                    // The order lists refresh, the open order screens close on the broadcast,
                    // and the user is back at the lists.
                    EventBus.getDefault().postSticky(new EmptyBeanForRefresh());
                    sendBroadcast(new Intent(Constant.BROADCAST_REFRESH));
                    startActivity(new Intent(StartServiceActivity.this, MainActivity.class));
                    finish();
                }

                @Override
                public void onError(String error) {
                    super.onError(error);
                    // On failure the screen stays. Calling completeServiceAndUploadPic again runs
                    // the upload before the next submit.
                    dismissLoading();
                    showToast(error);
                }
            };
        }
        // No cache, so every completion reaches the server; the login check is on.
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        submitLoader.loadAssessByPostAsync(url, params, this, config);
    }

    /**
     * Ids of the uploaded photos joined with commas, e.g. "3,7"; "" when there are none.
     */
    protected static String joinImgIds(List<Attach> attachs) {
        StringBuilder imgIds = new StringBuilder();
        if (attachs != null) {
            for (Attach attach : attachs) {
                // Ids not above 0 are left out, so attaches with ids 3, 0 and 7 give "3,7".
                if (attach.getId() > 0) {
                    // A comma only goes between ids, never first or last.
                    if (imgIds.length() > 0) {
                        imgIds.append(",");
                    }
                    imgIds.append(attach.getId());
                }
            }
        }
        return imgIds.toString();
    }

    private static String encodeParam(String value) {
        try {
            // UTF-8 is always available on Java, so the catch is not reached in practice. "a b"
            // encodes as "a+b".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 获取经纬度的相关内容: the last fix, 0.0 until one arrives.
     */
    private double latitude;//纬度
    private double longitude;//经度
    private AMapLocationClient mLocationClient = null;

    private final AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                // Only a valid fix (error code 0) replaces the coordinates.
                if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    latitude = aMapLocation.getLatitude();
                    longitude = aMapLocation.getLongitude();
                } else {
                    // A failed reading only logs; the previous coordinates stay.
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }
    };

    public String getLongitude() {
        // Sent as text, and "0.0" until the first valid location arrives.
        return String.valueOf(longitude);
    }

    public String getLatitude() {
        return String.valueOf(latitude);
    }

    private void initLocation() {
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(mLocationListener);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Keeps locating rather than stopping after one result, so the coordinates stay current.
        mLocationOption.setOnceLocation(false);
        // Mock locations are not accepted.
        mLocationOption.setMockEnable(false);
        // One reading every 2000 ms, i.e. every 2 s while the screen is resumed.
        mLocationOption.setInterval(2000);
        mLocationClient.setLocationOption(mLocationOption);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mLocationClient != null) {
            // Locating runs only between onResume and onPause, so a paused screen keeps its last
            // coordinates.
            mLocationClient.startLocation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            // Frees the client; it is not started again after this.
            mLocationClient.onDestroy();
        }
    }
}
