/*
 * Shows a camera barcode-scanner screen, reads a scanned code of the form "uid,scanstatus", and
 * sends the user into one of several order flows chosen by the jumpFrom argument. The shop mode
 * fetches member data and opens payment. The add-order mode fetches client data and either places
 * an order directly or opens a service chooser. The remaining modes require the scanned uid to
 * match the work order's uid before they start or complete service. The decoded parts are kept in
 * the shared split field, which the asynchronous loader callbacks read later. Camera state moves
 * through onCreateView (CameraManager.init), then onResume or surfaceCreated (open camera, build
 * the handler), then onPause (stop the handler, close the driver).
 */
package com.obrevan.housekeeping.startservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obrevan.housekeeping.scanorder.ScanChooseServerActivity;
import com.obrevan.housekeeping.scanorder.ScanChooseServerQHActivity;
import com.obrevan.housekeeping.scanorder.ScanOrderDetailActivity;
import com.obrevan.housekeeping.scanorder.ScanServiceActivity;
import com.obrevan.housekeeping.scanorder.bean.MemberOrderBean;
import com.obrevan.housekeeping.scanorder.bean.ServiceItemBean;
import com.obrevan.housekeeping.scanorder.bean.TypeServiceItemBean;
import com.obrevan.housekeeping.serviceorder.MyorderServeringActivity;
import com.obrevan.housekeeping.serviceorder.bean.EmptyBeanForRefresh;
import com.obrevan.housekeeping.startservice.bean.ClientInforBean;
import com.obrevan.housekeeping.startservice.bean.MemberBean;
import com.obrevan.housekeeping.startservice.bean.MemberInforBean;
import com.obrevan.housekeeping.startservice.bean.MemberLevelBean;
import com.lanrefen.healson.data.TimeUtil;
import com.lanrefen.healson.data.Url;
import com.lanrefen.healson.load.EmptyRequest;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.LogUtils;
import com.lanrefen.healson.util.StrUtils;
import com.talbeza.housekeeping.R;
import com.talbeza.housekeeping.zxing.camera.CameraManager;
import com.talbeza.housekeeping.zxing.decoding.CaptureActivityHandler;
import com.talbeza.housekeeping.zxing.decoding.InactivityTimer;
import com.talbeza.housekeeping.zxing.view.ViewfinderView;
import com.talbeza.mobilepos.mallorder.OrderToPayActivity;
import com.talbeza.mobilepos.utils.SPUtils;
import com.talbeza.mobilepos.utils.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;

public class MipcaFragmentCapture extends Fragment implements SurfaceHolder.Callback {
    /**
     * Created only after the camera opens in initCamera and set back to null in onPause, so it is
     * null whenever no preview is running.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * Tracks whether the preview surface exists, so onResume can open the camera at once instead
     * of waiting for surfaceCreated.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    private PopupWindow popupWindow = null;
    private int swrId;
    private int pvsId;
    private int uid;
    private String scanstatus;
    /**
     * Parts of the last decoded text; index 1 is read later as scanstatus by the loader callbacks,
     * so it must be set before any request is sent.
     */
    String[] split;
    private int orgId;
    private int spId;
    private int msiId;
    private int workType;
    private double itemAmounts;  //商品金额
    private double paymentAmount;  //实付金额
    /**
     * Starts as an empty list and is replaced from the arguments only in add-order mode;
     * loadClientInfo matches its client types against the fetched client.
     */
    private List<TypeServiceItemBean> dtos = new ArrayList<TypeServiceItemBean>();
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;
    private String isPos;
    private Context mContext;
    private View groupView;
    /**
     * Each loader is created lazily on first use and reused afterwards, so its callbacks stay
     * bound to this fragment instance.
     */
    private Loader<MemberInforBean> loader;
    private Loader<EmptyRequest> submitLoader;
    private Loader<MemberOrderBean> addOrderLoader;
    private Loader<ClientInforBean> clientLoader;
    private Loader<ServiceItemBean> loaderService;
    private Loader<EmptyRequest> submitPlanLoader;
    private String jumpFrom;
    private View indicator;
    /**
     * Builds arguments for the modes that work on an existing work order (swrId plus the expected
     * scanstatus); spId, msiId, workType and orgId are left unset.
     */
    public static MipcaFragmentCapture newInstance(String jumpFrom, int swrId, int pvsId, int uid, String scanstatus, double itemAmounts, double paymentAmount) {
        MipcaFragmentCapture fragmentCapture = new MipcaFragmentCapture();
        Bundle bundle = new Bundle();
        bundle.putString("scanstatus", scanstatus);
        bundle.putString("JUMP_FROM_STRING", jumpFrom);
        bundle.putInt("swrId", swrId);
        bundle.putInt("pvsId", pvsId);
        bundle.putInt("uid", uid);
        bundle.putDouble("itemAmounts", itemAmounts);
        bundle.putDouble("paymentAmount", paymentAmount);
        fragmentCapture.setArguments(bundle);
        return fragmentCapture;
    }

    /**
     * Builds arguments for add-order mode; uid is not stored, so onViewCreated reads the Bundle
     * default of 0 until a client lookup sets it.
     */
    public static MipcaFragmentCapture newInstance(String jumpFrom, int spId, int pvsId, int msiId, int workType, int orgId, List<TypeServiceItemBean> dtos, double itemAmounts, double paymentAmount) {
        MipcaFragmentCapture fragmentCapture = new MipcaFragmentCapture();
        Bundle bundle = new Bundle();
        bundle.putString("JUMP_FROM_STRING", jumpFrom);
        bundle.putInt("spId", spId);
        bundle.putInt("pvsId", pvsId);
        bundle.putInt("msiId", msiId);
        bundle.putInt("workType", workType);
        bundle.putInt("orgId", orgId);
        bundle.putParcelableArrayList("serviceList", (ArrayList<TypeServiceItemBean>) dtos);
        bundle.putDouble("itemAmounts", itemAmounts);
        bundle.putDouble("paymentAmount", paymentAmount);
        fragmentCapture.setArguments(bundle);
        return fragmentCapture;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so the loaders have a Context to request with.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        groupView = View.inflate(getActivity(), R.layout.frg_capture, null);
        isPos = getActivity().getApplication().getResources().getString(R.string.is_pos);
        // CameraManager.init must run before any CameraManager.get() in initCamera or onPause.
        CameraManager.init(getActivity().getApplication(),isPos);
        viewfinderView = groupView.findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(getActivity());
        return groupView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fields common to both factory methods are always read; mode-specific ones are read only
        // for the matching mode.
        jumpFrom = getArguments().getString("JUMP_FROM_STRING");
        uid = getArguments().getInt("uid");
        pvsId = getArguments().getInt("pvsId");
        itemAmounts = getArguments().getDouble("itemAmounts");
        paymentAmount = getArguments().getDouble("paymentAmount");
        if ("JUMP_F_ORDER_FOR_ADD".equals(jumpFrom)) {
            spId = getArguments().getInt("spId");
            msiId = getArguments().getInt("msiId");
            workType = getArguments().getInt("workType");
            orgId = getArguments().getInt("orgId");
            dtos = getArguments().getParcelableArrayList("serviceList");

        } else {
            scanstatus = getArguments().getString("scanstatus");
            swrId = getArguments().getInt("swrId");
        }
    }

    /**
     * The indicator's height is subtracted from the scan area in initCamera, so it must be set
     * before the camera opens to take effect.
     */
    public void setIndicator(View indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onResume() {
        super.onResume();
        SurfaceView surfaceView = groupView.findViewById(R.id.preview_view);
        int height = getResources().getDisplayMetrics().heightPixels;
        // On very tall screens shrink the preview vertically
        if (1920 < height) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            layoutParams.topMargin = layoutParams.bottomMargin = height / 5;
            surfaceView.setLayoutParams(layoutParams);
        }
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // When the surface already exists (for example, on resume after a pause), the camera opens
        // at once; otherwise surfaceCreated will open it.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Null formats and charset are passed to the handler built in initCamera, which leaves
        // format selection to it.
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) getActivity().getSystemService(getActivity().AUDIO_SERVICE);
        // The beep is allowed only in normal ringer mode; silent or vibrate mode turns it off for
        // this resume.
        if (audioService.getRingerMode() != audioService.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops decoding before the driver closes; clearing the field makes the next initCamera
        // build a fresh handler.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    /**
     * Requires a live handler, so it is valid only between a successful initCamera and onPause. A
     * delay of zero or less falls back to 1000 ms.
     */
    public void previewQRScan(int delayMs) {
        if (delayMs > 0) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMs);
        } else {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, 1000);
        }
    }

    @Override
    public void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * Called with each decoded result. The limit of -1 keeps trailing empty parts, so "42," gives
     * ["42", ""] and split[1] always exists once a comma is present. Text without a comma, or with
     * an empty first part such as ",x", ends in an error popup.
     */
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String content = result.getText();
        LogUtils.d(content);
        if (content.contains(",")) {
            split = content.split(",", -1);
            if (!TextUtils.isEmpty(split[0])) {
                judgeFrom(split[0]);
            } else {
                initPopup("二维码解析异常！");
            }
        } else {
            initPopup("查无此人！");
        }
    }

    /**
     * Routes on jumpFrom. Shop and add-order modes look up the scanned uid on the server; every
     * other mode compares it as text with the uid from the arguments, so 42 matches "42" but not
     * "042".
     */
    private void judgeFrom(String scannerUid) {
        if ("JUMP_F_SHOP_STRING".equals(jumpFrom)) {
            loadUserInfo(scannerUid);
        } else if ("JUMP_F_ORDER_FOR_ADD".equals(jumpFrom)) {
            if(StrUtils.isJSYXPackage(getActivity())){
                loadClientInfo(scannerUid);
            }else {
                loadClientInfoMain(scannerUid);
            }

        } else {
            if (String.valueOf(uid).equals(scannerUid)) {
                if ("JUMP_F_ORDER_FOR_FIRST".equals(jumpFrom)) {
                    startserver();
                } else if ("JUMP_F_ORDER_FOR_PLAN".equals(jumpFrom)) {
                    startPlanOrder();
                } else if ("JUMP_F_ORDER_FOR_SECOND".equals(jumpFrom)) {
                    // Completion code 4 is passed when an expected scanstatus exists and differs
                    // from the scanned one; otherwise 0 is passed. The host must be
                    // StartServiceActivity.
                    if (!StrUtils.isEmpty(scanstatus) && !scanstatus.equals(split[1])) {
                        ((StartServiceActivity) getActivity()).completeServiceAndUploadPic(4);
                    } else {
                        ((StartServiceActivity) getActivity()).completeServiceAndUploadPic(0);
                    }
                }
            } else {
                initPopup("该客户信息与工单不符！");
            }
        }
    }

    /**
     * A null result from a successful request is ignored without any popup; an error message is
     * shown in the popup.
     */
    private void loadUserInfo(String scannerUid) {
        if (loader == null) {
            loader = new Loader<MemberInforBean>() {
                @Override
                public void onSuccess(MemberInforBean data) {
                    super.onSuccess(data);
                    if (data != null) {
                        purchaseService(data);
                    }
                }

                @Override
                public void onError(String message) {
                    super.onError(message);
                    initPopup(message);
                }
            };
        }
        // The uid is URL-encoded, so characters such as '&' cannot add extra query parameters.
        String url = Url.GET_USERINFO_FORUID + "?uid=" + encodeParam(scannerUid);
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        loader.loadAssessByAsync(url, mContext, config);
    }

    /**
     * 获取用户信息成功后   跳转至消费界面
     *
     * @param data
     */
    private void purchaseService(MemberInforBean data) {
        MemberBean member = data.getMember();
        MemberLevelBean memberLevel = data.getMemberLevel();

        // Both member and level must be present; otherwise nothing is saved and the screen stays
        // open.
        if (null != member && null != memberLevel) {
            String cardNo = data.getCardNO();
            String pwd = data.getConsumepassword();
            float payLimit = data.getConsumethreshold();
            String realName = member.getRealName();
            String levelId = String.valueOf(memberLevel.getId());
            // The card details are stored in preferences before OrderToPayActivity opens, so that
            // screen can read them alongside the extras.
            SPUtils.setCardNo(mContext, String.valueOf(cardNo));
            SPUtils.setPayPwd(mContext, pwd);
            SPUtils.setPayLimit(mContext, payLimit);
            SPUtils.setCardName(mContext, realName);
            SPUtils.setCardLevel(mContext, levelId);

            Intent intent = new Intent(mContext, OrderToPayActivity.class);
            intent.putExtra("address", data.getAddress());
            intent.putExtra("realName", member.getRealName());
            intent.putExtra("clinetNO", data.getCardNO());
            intent.putExtra("phone", member.getPhoneNum() + "");
            intent.putExtra("orgId",data.getOrgId()+"");
            intent.putExtra("LevelName", memberLevel.getLevelName());
            intent.putExtra("uid", data.getUid());
            intent.putExtra("balance", StringUtil.floatToString(data.getBalance()));
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Shows a centered message over a dimmed window. Confirming dismisses it, restores full
     * brightness and finishes the host activity, so every error path ends the scan screen.
     */
    private void initPopup(String message) {
        LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        ViewGroup popuView = (ViewGroup) mLayoutInflater.inflate(R.layout.popu_ensure, null, true);
        TextView popuTxt = popuView.findViewById(R.id.tx_popu_ensure);
        TextView txContent = popuView.findViewById(R.id.tx_content);
        WindowManager manager = getActivity().getWindowManager();
        Display display = manager.getDefaultDisplay();
        int width = display.getWidth();
        txContent.setText(message);
        // Example: a 1080-pixel-wide display gives a popup width of 1080 * 5 / 7 = 771.
        popupWindow = new PopupWindow(popuView, width * 5 / 7, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        backgroundAlpha(0.4f);
        popuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                backgroundAlpha(1.0f);
                getActivity().finish();
            }
        });
    }

    /**
     * Changes the whole host window's alpha; initPopup dims it to 0.4 and restores it to 1.0 on
     * confirm.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Starts service on an existing work order. It needs StartServiceActivity as host for the
     * coordinates and a prior handleDecode for split[1].
     */
    private void startserver() {
        String longitude = ((StartServiceActivity) getActivity()).getLongitude();
        String latitude = ((StartServiceActivity) getActivity()).getLatitude();
        if (submitLoader == null) {
            submitLoader = new Loader<EmptyRequest>() {
                @Override
                public void onSuccess(EmptyRequest data) {
                    super.onSuccess(data);
                    // A sticky event is posted, so an order list registered later still receives
                    // the refresh.
                    EventBus.getDefault().postSticky(new EmptyBeanForRefresh());
                    Intent intent = new Intent(getActivity(), MyorderServeringActivity.class);
                    intent.putExtra("swrId", swrId);
                    intent.putExtra("pvsId", pvsId);
                    intent.putExtra("uid", uid);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }

                @Override
                public void onError(String message) {
                    super.onError(message);
                    initPopup(message);
                }
            };
        }
        String url;
        // The endpoint depends on the running application's package name.
        if("cn.mhjy.yzyl.housekeeping".equals(getActivity().getPackageName())){
            url = HttpOperation.BASE_URL + "/housekeeping/record/serviceStartNew";
        }else {
            url = HttpOperation.BASE_URL + "/housekeeping/record/servicestart";
        }
        // Form body with a fixed status of 5. Only scanstatus is URL-encoded; the ids, amounts and
        // coordinates are inserted as produced.
        String params = "id=" + swrId + "&pvsId=" + pvsId + "&status=5&scanstatus=" + encodeParam(split[1]) + "&amount=" + itemAmounts + "&paymentAmount=" + paymentAmount + "&startLongitude=" + longitude + "&startLatitude=" + latitude;
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        submitLoader.loadAssessByPostAsync(url, params, getActivity(), config);

    }

    /**
     * Plan-order start: swrId is sent as rtid. On success, a refresh event is posted and the host
     * finishes without opening another screen.
     */
    private void startPlanOrder() {
        String longitude = ((StartServiceActivity) getActivity()).getLongitude();
        String latitude = ((StartServiceActivity) getActivity()).getLatitude();
        if (submitPlanLoader == null) {
            submitPlanLoader = new Loader<EmptyRequest>() {

                @Override
                public void onSuccess(EmptyRequest data) {
                    super.onSuccess(data);
                    EventBus.getDefault().postSticky(new EmptyBeanForRefresh());
                    getActivity().finish();

                }

                @Override
                public void onError(String message) {
                    super.onError(message);
                    initPopup(message);
                }
            };
        }
        String url;
        String params = "rtid=" + swrId + "&startLongitude=" + longitude + "&startLatitude=" + latitude+
                "&scanstatus="+encodeParam(split[1]);
        if("cn.mhjy.yzyl.housekeeping".equals(getActivity().getPackageName())){
            url = HttpOperation.BASE_URL + "/housekeeping/record/servicestart/submitNew";
        }else {
            url = HttpOperation.BASE_URL + "/housekeeping/record/servicestart/submit";
        }
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        submitPlanLoader.loadAssessByPostAsync(url, params, getActivity(), config);

    }

    /**
     * 通过uid去获取老人信息
     *
     * @param scannerUid
     */
    private void loadClientInfo(String scannerUid) {
        // clientLoader is shared with loadClientInfoMain, so whichever method creates it first
        // decides the onSuccess behaviour for all later lookups.
        if (clientLoader == null) {
            clientLoader = new Loader<ClientInforBean>() {
                @Override
                public void onSuccess(ClientInforBean data) {
                    super.onSuccess(data);
                    boolean flag;
                    if (data != null && dtos.size() >= 0) {
                        flag = false;
                        // Every matching entry overwrites uid, msiId and orgId, so the last entry
                        // whose client type matches the fetched client's type wins.
                        for (TypeServiceItemBean bean : dtos) {
                            if (bean.getClientType().equals(data.getType())) {
                                flag = true;
                                uid = data.getUid();
                                msiId = bean.getMsiId();
                                orgId = bean.getOrgId();
                            }
                        }
                        // With a match, loadTypeDatas checks whether that service is offered; with
                        // no match, the user picks a service in ScanChooseServerActivity.
                        if (flag) {
                            loadTypeDatas();
                        } else {
                            Intent intent = new Intent(getActivity(), ScanChooseServerActivity.class);
                            intent.putExtra("spId", spId);
                            intent.putExtra("pvsId", pvsId);
                            intent.putExtra("uid", data.getUid());
                            intent.putExtra("scanstatus", split[1]);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    } else {
                        initPopup("数据解析失败");
                    }
                }

                @Override
                public void onError(String message) {
                    super.onError(message);
                    initPopup(message);
                }
            };
        }
        String url = Url.GET_CLIENT_FORUID + "?uid=" + encodeParam(scannerUid);
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        clientLoader.loadAssessByAsync(url, mContext, config);
    }
    /**
     * 通过uid去获取老人信息
     * @param scannerUid
     */
    private void loadClientInfoMain(String scannerUid) {
        // Same lookup as loadClientInfo, but it also sends the stored org code and always opens a
        // chooser screen rather than placing an order.
        if (clientLoader == null) {
            clientLoader = new Loader<ClientInforBean>() {
                @Override
                public void onSuccess(ClientInforBean data) {
                    super.onSuccess(data);
                        if (data != null) {
                            Intent intent = null;
                            // The chooser variant depends on a package check in StrUtils.
                            if(StrUtils.isQHJTPackage(getActivity())){
                                intent = new Intent(getActivity(), ScanChooseServerQHActivity.class);
                            }else {
                                intent = new Intent(getActivity(), ScanChooseServerActivity.class);
                            }
                            intent.putExtra("spId", spId);
                            intent.putExtra("pvsId", pvsId);
                            intent.putExtra("uid", data.getUid());
                            intent.putExtra("scanstatus", split[1]);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        } else {
                            initPopup("获取老人信息失败!");
                        }
                }
                @Override
                public void onError(String message) {
                    super.onError(message);
                    initPopup(message);
                }
            };
        }
        String url = Url.GET_CLIENT_FORUID + "?uid=" + encodeParam(scannerUid)+ "&orgId=" + SPUtils.getOrgCode(getActivity());
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        clientLoader.loadAssessByAsync(url, mContext, config);
    }

    /**
     * 提交新订单，成功后跳转至订单详情
     */
    private void addOrder(final int uid, final int msiId, int workType, int amount, String serviceTimeStart, String actualTimeStart, final int spId, final int pvsId, String submitTime, int status, final int orgId) {
        // The add-order flow is hosted by ScanServiceActivity.
        String longitude = ((ScanServiceActivity) getActivity()).getLongitude();
        String latitude = ((ScanServiceActivity) getActivity()).getLatitude();
        // The success callback opens the order detail with the id, pvsId and uid returned by the
        // server, plus the whole bean.
        if (addOrderLoader == null) {
            addOrderLoader = new Loader<MemberOrderBean>() {

                @Override
                public void onSuccess(MemberOrderBean data) {
                    super.onSuccess(data);

                    EventBus.getDefault().postSticky(new EmptyBeanForRefresh());
                    Intent intent = new Intent(getActivity(), ScanOrderDetailActivity.class);
                    intent.putExtra("swrId", data.getId());
                    intent.putExtra("pvsId", data.getPvsId());
                    intent.putExtra("uid", data.getUid());
                    intent.putExtra("member_order_bean", data);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }

                @Override
                public void onError(String message) {
                    super.onError(message);
                    initPopup(message);
                }
            };
        }
        String addUrl;
        if("cn.mhjy.yzyl.housekeeping".equals(getActivity().getPackageName())){
            addUrl = HttpOperation.BASE_URL + "/housekeeping/record/yzAdd";
        }else{
            addUrl = HttpOperation.BASE_URL + "/housekeeping/record/add";
        }

        // Only scanstatus is URL-encoded; times and coordinates are inserted as returned by
        // TimeUtil and the host activity.
        String addParam = "uid=" + uid + "&msiId=" + msiId + "&workType=" + workType
                + "&amount=" + amount + "&serviceTimeStart=" + serviceTimeStart + "&actualTimeStart=" + actualTimeStart + "&spId=" + spId
                + "&pvsId=" + pvsId + "&submitTime=" + submitTime + "&status=" + status + "&orgId=" + orgId + "&scanstatus=" + encodeParam(split[1])+
                "&startLongitude=" + longitude + "&startLatitude=" + latitude;

        LoadConfig addConfig = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        addOrderLoader.loadAssessByPostAsync(addUrl, addParam, getActivity(), addConfig);
    }

    /**
     * 加载服务项目列表，若包含当前项目则直接下单，否则跳转选择服务
     */
    private void loadTypeDatas() {
        // Overrides the list form of onSuccess, so the response is handled as a list of service
        // items.
        if (loaderService == null) {
			loaderService = new Loader<ServiceItemBean>() {
				@Override
				public void onSuccess(List<ServiceItemBean> data) {
					super.onSuccess(data);
					boolean flags = false;
					for (ServiceItemBean serviceItemBean : data) {
						// A match needs both the service id and the org to equal the values chosen
						// in loadClientInfo.
						if (serviceItemBean.getId() == msiId && serviceItemBean.getOrgId() == orgId) {
							flags = true;
						}
					}
					if (flags) {
						// Places the order directly with amount 1, status 5, and the current time
						// for service start, actual start and submit time.
						addOrder(uid, msiId, workType, 1, TimeUtil.getTime(), TimeUtil.getTime(), spId, pvsId, TimeUtil.getTime(), 5, orgId);
					} else {
                        Intent intent = null;
                        if (StrUtils.isQHJTPackage(getActivity())) {
                            intent = new Intent(getActivity(), ScanChooseServerQHActivity.class);
                        } else {
                            intent = new Intent(getActivity(), ScanChooseServerActivity.class);
                        }
						intent.putExtra("spId", spId);
						intent.putExtra("pvsId", pvsId);
						intent.putExtra("uid", uid);
						// Falls back to the chooser with the uid already taken from the client
						// lookup.
						intent.putExtra("scanstatus", split[1]);
						getActivity().startActivity(intent);
						getActivity().finish();
					}
				}

				@Override
				public void onError(String message) {
					super.onError(message);
					initPopup(message);
				}

			};
        }
        String url = HttpOperation.BASE_URL + "/memberserviceitemmgr/listBypvsid?orgId=" + orgId + "&workType=" + workType;
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        loaderService.loadAssessByAsync(url, getActivity(), config);
    }

    /**
     * Initialize the camera.
     *
     * @param surfaceHolder The surface object which the camera will draw preview frames into.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        // Opens the driver for the current surface and builds the decode handler once. If opening
        // fails with an IOException or RuntimeException, it returns before the handler is built,
        // so no decoding happens until the next attempt.
        try {
            int frameWidth = getView().getMeasuredWidth();
            int frameHeight = getView().getMeasuredHeight();
            if (indicator != null) {
                frameHeight -= indicator.getHeight();
            }
            Point viewResolution = new Point(frameWidth, frameHeight);
            // Integer division runs before multiplication. Example: a 1080x1920 view with a
            // 120-pixel indicator gives 1800 height, a maximum frame width of 1080 / 3 * 2 = 720
            // and a maximum frame height of 900.
            CameraManager.MAX_FRAME_WIDTH = viewResolution.x / 3 * 2;
            CameraManager.MAX_FRAME_HEIGHT = viewResolution.y / 2;
            CameraManager.get().openDriver(surfaceHolder, viewResolution);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard stops a second camera open when the callback fires again for a surface already
        // handled.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume registers the callback and waits for a new surface.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * UTF-8 is required on every Java platform, so the wrapped exception is not expected. Spaces
     * become '+' and commas become "%2C".
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * May return null outside the camera-active period; see handler.
     */
    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }


    /**
     * Prepares the beep player once, and only while the beep is allowed. If loading fails, the
     * player stays null and playBeepSoundAndVibrate skips the sound.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            // The music stream is attached to the host activity's volume keys, so they adjust the
            // beep level.
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinding lets the next start() replay the beep from its beginning.
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Runs on every decode. Vibration lasts 200 ms and is always on after onResume, while the
     * sound depends on the ringer check.
     */
    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Callback contract that receives the raw decode result and the captured barcode bitmap on
     * failure or success.
     */
    public interface OnQRScanFinishListener {
        void onScanFailed(Result rawResult, Bitmap barcode);

        void onScanSucceed(Result rawResult, Bitmap barcode);
    }

}
