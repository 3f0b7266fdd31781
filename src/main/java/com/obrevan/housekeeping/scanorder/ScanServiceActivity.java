/*
 * Opens the scan-to-start-service screen. Ids and work type come from SPUtils, msiId comes from
 * the intent (-1 when absent), and jumpFrom is fixed to the add-order value. onCreate loads the
 * client's type service item bindings, and only on success is the capture fragment placed in
 * rl_content with that list and zero coordinates. The scanner therefore does not appear while the
 * request is pending or after it fails.
 */
package com.obrevan.housekeeping.scanorder;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.obrevan.housekeeping.scanorder.bean.TypeServiceItemBean;
import com.obrevan.housekeeping.startservice.MipcaFragmentCapture;
import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.talbeza.housekeeping.R;
import com.talbeza.mobilepos.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 开始服务－扫码开始服务
 *
 */

public final class ScanServiceActivity extends BaseActivity {

    private FragmentTransaction tran;
    private int pvsId, spId, msiId;
    private int orgId;
    private String jumpFrom;
    private int workType;
    private Loader<TypeServiceItemBean> loaderService;
    private List<TypeServiceItemBean> dtos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_service);
        registerBackBtn();
        getDataFromJump();
        setTitle();
        loadService();
    }

    private void setTitle() {
        setActivityTitle("开始服务");
    }

    private void getDataFromJump() {
        // The fragment always opens in the add-order flow, whatever the intent carries.
        jumpFrom = "JUMP_F_ORDER_FOR_ADD";
        spId = SPUtils.getSPId(this);
        pvsId = SPUtils.getPVSId(this);
        orgId = SPUtils.getOrgId(this);
        workType = SPUtils.getMajorType(this);
        msiId = getIntent().getIntExtra("msiId", -1);
    }

    private void initView() {
        tran = getSupportFragmentManager().beginTransaction();
        // The fragment gets the same dtos list object, already filled before the transaction is
        // committed.
        tran.replace(R.id.rl_content, MipcaFragmentCapture.newInstance(jumpFrom, spId, pvsId, msiId, workType, orgId, dtos, 0.0, 0.0));
        tran.commit();
    }

    private void loadService() {
        if (loaderService == null) {
            loaderService = new Loader<TypeServiceItemBean>(this) {
                @Override
                public void onSuccess(List<TypeServiceItemBean> result) {
                    super.onSuccess(result);
                    // Results are appended, so each successful reload adds them again; the new
                    // fragment replaces any one already in the container, e.g. one the system
                    // restored after a rotation.
                    dtos.addAll(result);
                    initView();
                }

                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    showToast(msg);
                }
            };
        }
        String url = HttpOperation.BASE_URL + "/housekeeping/record/getclienttypeserviceitembind";
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        // The loader is created once and reused; an error only shows a toast and leaves the
        // container empty.
        loaderService.loadAssessByAsync(url, this, config);
    }

    /**
     * The start position of an order the capture fragment adds: fixed at 0.0 (see initView).
     */
    public String getLongitude() {
        return "0.0";
    }

    /**
     * Fixed at 0.0 like getLongitude, matching the coordinates passed in initView.
     */
    public String getLatitude() {
        return "0.0";
    }
}
