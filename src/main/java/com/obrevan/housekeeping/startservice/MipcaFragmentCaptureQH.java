/*
 * Runs a camera barcode scanner inside a fragment and turns each decoded code into one of several
 * order actions. onCreateView sets up the camera manager, onResume opens the camera as soon as a
 * preview surface exists, and onPause stops the decode handler and closes the camera. A decoded
 * text is split on commas. The first field is treated as a client uid and the second as a scan
 * status, and the JUMP_FROM_STRING argument decides the route: member checkout, adding a work
 * order, or starting, planning or completing a service. The split array stays in a field because
 * the network callbacks read it later. Every error path ends in a popup whose confirm button
 * finishes the host activity.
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
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obrevan.housekeeping.scanorder.ScanChooseServerActivity;
import com.obrevan.housekeeping.scanorder.ScanChooseServerQHActivity;
import com.obrevan.housekeeping.scanorder.ScanOrderDetailActivity;
import com.obrevan.housekeeping.scanorder.ScanOrderDetailQHActivity;
import com.obrevan.housekeeping.scanorder.bean.MemberOrderBean;
import com.obrevan.housekeeping.scanorder.bean.ServiceItemBean;
import com.obrevan.housekeeping.scanorder.bean.TypeServiceItemBean;
import com.obrevan.housekeeping.serviceorder.bean.EmptyBeanForRefresh;
import com.obrevan.housekeeping.serviceorder.bean.JzServiceWorkInfoBean;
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
import com.talbeza.housekeeping.zxing.decoding.CaptureActivityQHHandler;
import com.talbeza.housekeeping.zxing.decoding.InactivityTimer;
import com.talbeza.housekeeping.zxing.view.ViewfinderView;
import com.talbeza.mobilepos.mallorder.OrderToPayActivity;
import com.talbeza.mobilepos.utils.SPUtils;
import com.talbeza.mobilepos.utils.StringUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;

/**
 * 扫码启动服务-扫码界面
 */
public class MipcaFragmentCaptureQH extends Fragment implements SurfaceHolder.Callback {

    /**
     * Overlay drawn above the preview; drawViewfinder redraws it.
     */
    private ViewfinderView viewfinderView;
    /**
     * Created in initCamera only after the camera opens, and set back to null in onPause.
     * previewQRScan posts to it, so it needs a camera that is open.
     */
    private CaptureActivityQHHandler handler;
    /**
     * Shows whether a preview surface currently exists. onResume uses it to choose between opening
     * the camera now and waiting for surfaceCreated.
     */
    private boolean hasSurface;
    /**
     * Reset to null in each onResume before the handler is built, then passed to the handler's
     * constructor.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    /**
     * Created in onCreateView, told about activity on each decode and shut down in onDestroy.
     */
    private InactivityTimer inactivityTimer;
    /**
     * Created once by initBeepSound. It stays null if beeping is off or the sound fails to load,
     * and playBeepSoundAndVibrate checks for that.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set to false in onResume when the ringer mode is not normal, which suppresses both creating
     * and starting the beep player.
     */
    private boolean playBeep;
    /**
     * Applied as both the left and the right channel volume of the beep player.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private boolean vibrate;
    /**
     * Vibration length in milliseconds, passed to Vibrator.vibrate.
     */
    private static final long VIBRATE_DURATION = 200L;
    /**
     * Compared as a string with the first scanned field in the start and complete flows. In the
     * add-order flow a successful client lookup overwrites it.
     */
    private int uid;//用户id
    private int pvsId;//服务点id
    private View groupView;
    private View indicator;
    private PopupWindow popupWindow = null;
    private Loader<EmptyRequest> submitLoader;
    private Loader<ServiceItemBean> loaderService;
    private Loader<EmptyRequest> submitPlanLoader;
    private Loader<ClientInforBean> clientLoader;
    private Loader<MemberInforBean> loader;
    private Loader<MemberOrderBean> addOrderLoader;
    /**
     * Filled only outside the add-order flow and sent by startPlanOrder as the rtid parameter.
     */
    private List<Integer> swrId;
    /**
     * Starts as an empty list and is replaced from the arguments in every flow except add-order.
     */
    private List<JzServiceWorkInfoBean.SingleOrderDetailBean> serviceList = new ArrayList<>();
    private Context mContext;
    private int msiId;
    private int orgId;
    private int spId;
    private int workType;
    /**
     * Service item choices for the add-order flow. loadClientInfo matches the scanned client's
     * type against them.
     */
    private List<TypeServiceItemBean> dtos = new ArrayList<>();
    /**
     * Scan status recorded by an earlier scan. The complete-service flow compares it with the
     * second field of the new scan.
     */
    private String scanstatus;//码的类型
	  private String isPos;
    /**
     * Written by handleDecode and read later by the asynchronous callbacks. Because only text
     * containing a comma is split, and with limit -1, it always has at least two entries, so
     * split[1] exists.
     */
    String[] split;
    /**
     * Read from the arguments in onViewCreated. Every routing decision in judgeFrom and
     * onViewCreated depends on it.
     */
    private String jumpFrom;

    //启动服务
    public static MipcaFragmentCaptureQH newInstance(String jumpFromString, ArrayList<Integer> swrId, int pvsId, int uid, String scanstatus, List<JzServiceWorkInfoBean.SingleOrderDetailBean> serviceList) {

        // Factory for the start, plan and complete flows. The keys stored here are the ones
        // onViewCreated reads in its else branch.
        MipcaFragmentCaptureQH mipcaFragmentCapture = new MipcaFragmentCaptureQH();
        Bundle bundle = new Bundle();
        bundle.putString("scanstatus", scanstatus);
        bundle.putString("JUMP_FROM_STRING", jumpFromString);
        bundle.putIntegerArrayList("swrId", swrId);
        bundle.putInt("pvsId",pvsId);
        bundle.putInt("uid", uid);
        // The cast to Serializable needs the runtime list class to implement it, or a
        // ClassCastException is thrown; ArrayList does.
        bundle.putSerializable("serviceList", (Serializable) serviceList);
        mipcaFragmentCapture.setArguments(bundle);

        return mipcaFragmentCapture;
    }

    //添加工单
    public static MipcaFragmentCaptureQH newInstance(String jumpFromString, int spId, int pvsId, int msiId, int workType, int orgId,List<TypeServiceItemBean> typeServiceItemBeans, double itemamount, double payamount) {
        // Factory for the add-order flow. It stores the item list under the same "serviceList" key
        // as the other factory but as a Parcelable list, so onViewCreated must read it with the
        // matching getter for this jumpFrom.
        MipcaFragmentCaptureQH mipcaFragmentCapture = new MipcaFragmentCaptureQH();
        Bundle bundle = new Bundle();
        bundle.putString("JUMP_FROM_STRING", jumpFromString);
        bundle.putInt("spId", spId);
        bundle.putInt("pvsId", pvsId);
        bundle.putInt("msiId", msiId);
        bundle.putInt("workType", workType);
        bundle.putInt("orgId", orgId);
        // The cast needs the caller's list to be an ArrayList whose elements are Parcelable, or
        // putting it here fails at runtime.
        bundle.putParcelableArrayList("serviceList", (ArrayList<? extends Parcelable>) typeServiceItemBeans);
        bundle.putDouble("itemAmounts", itemamount);
        bundle.putDouble("paymentAmount", payamount);
        mipcaFragmentCapture.setArguments(bundle);

        return mipcaFragmentCapture;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the context for the loaders and for the SPUtils writes in purchaseService.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent and kept in groupView, so onResume can look up
        // the preview surface in it.
        groupView = View.inflate(getActivity(), R.layout.frg_capture, null);

        isPos = getActivity().getApplication().getResources().getString(R.string.is_pos);

        // Must run before any CameraManager.get() call in initCamera or onPause. The is_pos
        // resource string is handed to it unchanged.
        CameraManager.init(getActivity().getApplication(),isPos);

        viewfinderView = groupView.findViewById(R.id.viewfinder_view);
        // No surface exists yet, so the first onResume registers the surface callback instead of
        // opening the camera.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(getActivity());
        return groupView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read here rather than in onCreate. Which keys are read depends on
        // jumpFrom.
        jumpFrom = getArguments().getString("JUMP_FROM_STRING");//扫码从哪个页面跳转过来的
        uid = getArguments().getInt("uid");//获取uid用于判断是否是当前老人
        pvsId = getArguments().getInt("pvsId");
        // Only the add-order flow reads spId, msiId, workType, orgId and dtos. The other flows
        // leave those at zero or their defaults and read scanstatus, swrId and serviceList
        // instead.
        if ("JUMP_F_ORDER_FOR_ADD".equals(jumpFrom)){//添加工单
            spId = getArguments().getInt("spId");
            msiId = getArguments().getInt("msiId");
            workType = getArguments().getInt("workType");
            orgId = getArguments().getInt("orgId");
            dtos = getArguments().getParcelableArrayList("serviceList");
        } else{
            scanstatus = getArguments().getString("scanstatus");
            swrId = getArguments().getIntegerArrayList("swrId");
            serviceList = (List<JzServiceWorkInfoBean.SingleOrderDetailBean>) getArguments().getSerializable("serviceList");
        }
    }

    /**
     * The indicator's height is taken off the usable preview height in initCamera, so it only
     * counts if it is set before the camera opens.
     */
    public void setIndicator(View indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onResume() {
        super.onResume();
        SurfaceView surfaceView = groupView.findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();

        // When the surface survived the pause, the camera is reopened at once. Otherwise
        // surfaceCreated opens it once the new surface is ready.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Both are cleared before the handler is created, so the handler always gets null format
        // and charset values.
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getActivity().getSystemService(getActivity().AUDIO_SERVICE);
        // The beep only plays in normal ringer mode. Vibration is switched on regardless, two
        // lines below.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Must come after playBeep is set, because initBeepSound reads it.
        initBeepSound();
        vibrate = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The decode handler is stopped before the camera is closed. It is set to null so the next
        // initCamera builds a fresh one.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        // Releases the camera every time the fragment pauses, even if it never opened.
        CameraManager.get().closeDriver();
    }

    /**
     * 重新开始二维码扫描
     *
     * @param time 再次扫描的时长
     */
    public void previewQRScan(int time) {
        // Delay is in milliseconds. A zero or negative time falls back to 1000, so
        // previewQRScan(0) restarts scanning after one second.
        if (time > 0) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, time);
        } else {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, 1000);
        }
    }

    @Override
    public void onDestroy() {
        // The inactivity timer is shut down before the fragment's own teardown.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * Handler scan result
     */
    public void handleDecode(Result result, Bitmap barcode) {
        // Feedback comes first, so the user hears or feels every decode, even one that later
        // fails.
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String content = result.getText();
        LogUtils.d(content);
        // Scanned text is expected to hold a uid, a comma and a scan status. Text without a comma
        // goes straight to the error popup.
        if (content.contains(",")) {
            // Limit -1 keeps trailing empty fields: "1024,3" gives ["1024","3"] and "1024," gives
            // ["1024",""], so split[1] is always present.
            split = content.split(",", -1);
            // An empty first field, as in ",3", has no uid to look up and shows the popup instead.
            if (!TextUtils.isEmpty(split[0])) {
                judgeFrom(split[0]);
            }else{
                initPopup("\u4e8c\u7ef4\u7801\u89e3\u6790\u5f02\u5e38\uff01");
            }
        }else{
            initPopup("\u67e5\u65e0\u6b64\u4eba\uff01");
        }
    }

    /*判断返回是添加订单/启动服务至支付 还是扫码第一码/扫码第二码*/
    private void judgeFrom(String scannerUid) {
        // The shop flow skips the uid match and looks the scanned uid up directly as a member.
        if ("JUMP_F_SHOP_STRING".equals(jumpFrom)){
            loadUserInfo(scannerUid);
        }else if ("JUMP_F_ORDER_FOR_ADD".equals(jumpFrom)){
            // The app package decides which client lookup runs. loadClientInfo matches service
            // items by client type, while loadClientInfoMain goes straight to the service chooser.
            if (StrUtils.isJSYXPackage(getActivity())){
                loadClientInfo(scannerUid);
            }else{
                loadClientInfoMain(scannerUid);
            }
        }else{
            // Compared as strings, so with uid 1024 a scan of "1024,..." passes but "01024,..."
            // shows the mismatch popup.
            if (String.valueOf(uid).equals(scannerUid)){
                if ("JUMP_F_ORDER_FOR_FIRST".equals(jumpFrom)){
                    startserver();
                }else if ("JUMP_F_ORDER_FOR_PLAN".equals(jumpFrom)){//启动预约
                    startPlanOrder();
                }else if ("JUMP_F_ORDER_FOR_SECOND".equals(jumpFrom)) {//完成服务
                    // The host must be StartServiceQHActivity, or this cast throws.
                    StartServiceQHActivity activity = (StartServiceQHActivity) getActivity();
                    // No stored status means nothing to compare, so the service completes with
                    // code 0. A matching second field also gives 0, and any other value gives code
                    // 4.
                    if (StrUtils.isEmpty(scanstatus)) {
                        activity.completeServiceAndUploadPic(0);

                    } else if (scanstatus.equals(split[1])) {
                        activity.completeServiceAndUploadPic(0);//扫码第二码(高亮)

                    } else {
                        //如果第一次和第二次扫描码不一致 提示
                        activity.completeServiceAndUploadPic(4);
                    }
                }
            }else{
                initPopup("\u8be5\u5ba2\u6237\u4fe1\u606f\u4e0e\u5de5\u5355\u4e0d\u7b26\uff01");
            }
        }
    }

    /**
     * 根据 uid 获取用户信息
     */
    private void loadUserInfo(String scannerUid) {
        // The loader is built on the first scan and reused afterwards. Its callbacks call back
        // into this fragment.
        if (loader == null) {
            loader = new Loader<MemberInforBean>() {
                @Override
                public void onSuccess(MemberInforBean memberInforBean) {
                    super.onSuccess(memberInforBean);

                    // A null body does nothing at all: no popup and no navigation.
                    if (memberInforBean != null) {
                        purchaseService(memberInforBean);
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    super.onError(errorMessage);
                    initPopup(errorMessage);
                }
            };

        }
        // The scanned uid is appended to the query as raw text.
        String url = Url.GET_USERINFO_FORUID + "?uid=" + scannerUid;
        LoadConfig config = LoadConfig.getInstance()
                .setCache(false).setCheckLogin(true);
        loader.loadAssessByAsync(url, mContext, config);
    }

    /**
     * Stores the member's card number, payment password, limit, name and level in SPUtils, then
     * opens checkout with the member details as extras. It returns silently when either the member
     * or the member level is missing.
     */
    private void purchaseService(MemberInforBean memberInforBean) {
        MemberBean member = memberInforBean.getMember();
        MemberLevelBean memberLevel = memberInforBean.getMemberLevel();
        if (member == null || memberLevel == null) {
            return;
        }
        SPUtils.setCardNo(mContext, memberInforBean.getCardNO() + "");
        SPUtils.setPayPwd(mContext, memberInforBean.getConsumepassword());
        SPUtils.setPayLimit(mContext, memberInforBean.getConsumethreshold());
        SPUtils.setCardName(mContext, member.getRealName());
        SPUtils.setCardLevel(mContext, memberLevel.getId() + "");//会员级别
        if (member != null && memberLevel != null) {
            Intent intent = new Intent(mContext, OrderToPayActivity.class);
            intent.putExtra("address",memberInforBean.getAddress());
            intent.putExtra("realName", member.getRealName());
            intent.putExtra("clinetNO", memberInforBean.getCardNO());
            intent.putExtra("phone", member.getPhoneNum() + "");//电话
            intent.putExtra("orgId", memberInforBean.getOrgId() + "");
            intent.putExtra("LevelName", memberLevel.getLevelName());
            intent.putExtra("uid", memberInforBean.getUid());
            intent.putExtra("balance", StringUtil.floatToString(memberInforBean.getBalance()));
            // Finishing the host removes the scanner from the back stack, so Back does not return
            // to it.
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * 出现提示框让其点击确定关闭该页面
     */
    private void initPopup(String content) {
        // Builds a confirm-only dialog for every error message in this fragment.
        View contentView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popu_ensure, null, true);
        TextView ensure = contentView.findViewById(R.id.tx_popu_ensure);
        TextView popuptextview = contentView.findViewById(R.id.tx_content);
        int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        popuptextview.setText(content);
        // Width is five sevenths of the screen in integer maths: a 1080-pixel screen gives 5400 /
        // 7 = 771 pixels.
        popupWindow = new PopupWindow(contentView, w * 5 / 7, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Dims the window behind the popup to 40 percent opacity until confirm restores it.
        backgroundAlpha(0.4f);
        ensure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Confirming restores full opacity and finishes the host activity, so each error
                // ends the scan screen.
                popupWindow.dismiss();
                backgroundAlpha(1f);
                getActivity().finish();
            }
        });
    }

    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the host window's own layout params, which fades the whole screen,
        // not only the popup.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 开启服务
     */
    private void startserver() {
        // Start and stop coordinates come from the host activity, which must be a
        // StartServiceQHActivity.
        StartServiceQHActivity activity = (StartServiceQHActivity) getActivity();
        if (submitLoader == null) {
            submitLoader = new Loader<EmptyRequest>() {
                @Override
                public void onSuccess(EmptyRequest emptyRequest) {
                    super.onSuccess(emptyRequest);
                    // Posted as sticky, so a subscriber that registers after this screen finishes
                    // still gets the refresh.
                    EventBus.getDefault().postSticky(new EmptyBeanForRefresh());//刷新工单列表
                    Intent intent = new Intent(getActivity(), ScanOrderDetailQHActivity.class);
                    // Ids are collected again from serviceList for the detail screen, not taken
                    // from the swrId argument.
                    List<Integer> swrIds = new ArrayList<>();
                    for (int i = 0; i < serviceList.size(); i++) {
                        swrIds.add(serviceList.get(i).getId());
                    }
                    intent.putExtra("swrId", (Serializable) swrIds);
                    intent.putExtra("pvsId", pvsId);
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                    getActivity().finish();
                }

                @Override
                public void onError(String errorMessage) {
                    super.onError(errorMessage);
                    initPopup(errorMessage);

                }
            };
        }

        String url = HttpOperation.BASE_URL
				+ "/housekeeping/record/servicestart";

        // Builds the JSON array by hand. Each item ends with a comma, and the last one is cut off
        // before "]" is added: two items give list=[{...},{...}].
        String params = "list=[";

        for (int i = 0; i < serviceList.size(); i++) {
            JzServiceWorkInfoBean.SingleOrderDetailBean singleOrderDetailBean = serviceList.get(i);
            // Status is fixed at 5. The second scanned field is inserted as-is, without quotes,
            // next to the item's amounts and the host's coordinates.
            params += "{\"id\":" + singleOrderDetailBean.getId() + ","
                    + "\"pvsId\":" + pvsId + ","
                    + "\"status\":" + 5 + ","
                    + "\"scanstatus\":" + split[1] + ","
                    + "\"amount\":" + singleOrderDetailBean.getAmount() + ","
                    + "\"paymentAmount\":" + singleOrderDetailBean.getPaymentAmount() + ","
                    + "\"startLongitude\":" + activity.getLongitude() + ","
                    + "\"startLatitude\":" + activity.getLatitude() + ""
                    + "},";
        }
        params = params.substring(0, params.length() - 1);
        params += "]";

        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        submitLoader.loadAssessByPostAsync(url, params, getActivity(), config);
    }

    /**
     * 打开预约
     */
    private void startPlanOrder() {
        // Reads coordinates from the host activity through a StartServiceActivity cast.
        StartServiceActivity activity = (StartServiceActivity) getActivity();
        if (submitPlanLoader == null) {
            submitPlanLoader = new Loader<EmptyRequest>() {
                @Override
                public void onSuccess(EmptyRequest emptyRequest) {
                    super.onSuccess(emptyRequest);
                    // On success the lists are refreshed and the scanner closes, without opening a
                    // detail screen.
                    EventBus.getDefault().postSticky(new EmptyBeanForRefresh());
                    getActivity().finish();

                }

                @Override
                public void onError(String errorMessage) {
                    super.onError(errorMessage);
                    initPopup(errorMessage);
                }
            };
        }

        // Form-encoded body. rtid takes the string form of the swrId list, and scanstatus takes
        // the second scanned field.
        String params = "rtid=" + swrId + "&startLongitude="
                + activity.getLongitude() + "&startLatitude="
                + activity.getLatitude()+ "&scanstatus=" + split[1];

        String url = HttpOperation.BASE_URL
				+ "/housekeeping/record/servicestart/submit";

        LoadConfig config = LoadConfig.getInstance()
                .setCache(false).setCheckLogin(true);

        submitPlanLoader.loadAssessByPostAsync(url, params, getActivity(), config);
    }

    /**
     * 如果是智慧养老,需要根据当前登录的养老机构关联的套餐,判断此老人属于哪种服务模式
     */
    private void loadClientInfo(String scannerUid) {
        // Looks up the client and checks its type against each item in dtos. On a match it takes
        // that item's msiId and orgId, together with the client's uid, for the order.
        if (clientLoader == null) {
            clientLoader = new Loader<ClientInforBean>() {

                @Override
                public void onError(String errorMessage) {
                    super.onError(errorMessage);
                    initPopup(errorMessage);
                }

                @Override
                public void onSuccess(ClientInforBean clientInforBean) {
                    super.onSuccess(clientInforBean);
                    if (clientInforBean != null && dtos.size() >= 0) {
                        boolean isHave = false;
                        // The loop does not stop at the first match, so if several items share the
                        // client type, the last one's msiId and orgId win.
                        for (TypeServiceItemBean typeServiceItemBean : dtos) {

                            if (typeServiceItemBean.getClientType().equals(clientInforBean.getType())) {
                                uid = clientInforBean.getUid();
                                msiId = typeServiceItemBean.getMsiId();
                                orgId = typeServiceItemBean.getOrgId();
                                isHave = true;
                            }
                        }
                        // A match goes on to check that the item is really offered. With no match
                        // the user picks a service manually, and the scanned status is passed
                        // along.
                        if (isHave) {
                            loadTypeDatas();
                        } else {
                            Intent intent = new Intent(getActivity(), ScanChooseServerActivity.class);
                            intent.putExtra("spId", spId);
                            intent.putExtra("pvsId", pvsId);
                            intent.putExtra("uid", clientInforBean.getUid());
                            intent.putExtra("scanstatus", split[1]);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    } else {
                        initPopup("\u6570\u636e\u89e3\u6790\u5931\u8d25");
                    }
                }
            };
        }
        // Unlike loadClientInfoMain, this lookup sends no orgId.
        String url = Url.GET_CLIENT_FORUID + "?uid=" + scannerUid;
        LoadConfig config = LoadConfig.getInstance()
                .setCache(false).setCheckLogin(true);
        clientLoader.loadAssessByAsync(url, mContext, config);
    }

    /**
     * Looks the client up within the org code stored in SPUtils, then always opens a service
     * chooser. The app package decides which chooser. A null body shows a popup instead.
     */
    private void loadClientInfoMain(String scannerUid) {
        if (clientLoader == null) {
            clientLoader = new Loader<ClientInforBean>() {

                @Override
                public void onError(String errorMessage) {
                    super.onError(errorMessage);
                    initPopup(errorMessage);
                }

                @Override
                public void onSuccess(ClientInforBean clientInforBean) {
                    super.onSuccess(clientInforBean);
                    if (clientInforBean != null) {
                        Intent intent;
                        if (StrUtils.isQHJTPackage(getActivity())){
                            intent = new Intent(getActivity(), ScanChooseServerQHActivity.class);
                        }else{
                            intent = new Intent(getActivity(), ScanChooseServerActivity.class);
                        }
                        intent.putExtra("spId", spId);
                        intent.putExtra("pvsId", pvsId);
                        intent.putExtra("uid", clientInforBean.getUid());
                        intent.putExtra("scanstatus", split[1]);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    } else {
                        initPopup("\u83b7\u53d6\u8001\u4eba\u4fe1\u606f\u5931\u8d25!");
                    }
                }
            };
        }
        String url = Url.GET_CLIENT_FORUID + "?uid=" + scannerUid + "&orgId=" + SPUtils.getOrgCode(getActivity());
        LoadConfig config = LoadConfig.getInstance()
                .setCache(false).setCheckLogin(true);
        clientLoader.loadAssessByAsync(url, mContext, config);
    }

    /**
     * 添加工单正式版
     */
    private void addOrder(int uid, int msiId, int workType, int amount, String serviceTimeStart, String actualTimeStart, int spId, int pvsId, String submitTime, int status, int orgId) {
        // Posts a new work order and, on success, opens its detail screen with the order returned
        // by the server.
        StartServiceActivity activity = (StartServiceActivity) getActivity();
        if (addOrderLoader == null) {
            addOrderLoader = new Loader<MemberOrderBean>() {
                @Override
                public void onSuccess(MemberOrderBean memberOrderBean) {
                    super.onSuccess(memberOrderBean);
                    EventBus.getDefault().postSticky(new EmptyBeanForRefresh());
                    Intent intent = new Intent(getActivity(), ScanOrderDetailActivity.class);
                    intent.putExtra("swrId", memberOrderBean.getId());
                    intent.putExtra("pvsId", memberOrderBean.getPvsId());
                    intent.putExtra("uid", memberOrderBean.getUid());
                    intent.putExtra("member_order_bean", memberOrderBean);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }

                @Override
                public void onError(String errorMessage) {
                    super.onError(errorMessage);
                    initPopup(errorMessage);
                }
            };
        }
        String url = HttpOperation.BASE_URL + "/housekeeping/record/add";
        // Every value is concatenated into the form body without encoding. The scan status comes
        // from the shared split array and the coordinates from the host activity.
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
                "&scanstatus=" + split[1] +
                "&startLongitude=" + activity.getLongitude() +
                "&startLatitude=" + activity.getLatitude();
        LoadConfig config = LoadConfig.getInstance()
                .setCache(false).setCheckLogin(true);
        addOrderLoader.loadAssessByPostAsync(url, params, getActivity(), config);
    }

    /**
     * 获取服务项目列表，判断所选服务项目是否可用
     */
    private void loadTypeDatas() {

        // Fetches the items offered for orgId and workType, and accepts only if one item has both
        // the chosen msiId and the chosen orgId.
        if (loaderService == null) {
            loaderService = new Loader<ServiceItemBean>() {

                @Override
                public void onError(String errorMessage) {
                    super.onError(errorMessage);
                    initPopup(errorMessage);
                }

                @Override
                public void onSuccess(List<ServiceItemBean> serviceItemBeans) {
                    super.onSuccess(serviceItemBeans);
                    boolean isHave = false;
                    for (ServiceItemBean serviceItemBean : serviceItemBeans) {
                        if (serviceItemBean.getId() == msiId && serviceItemBean.getOrgId() == orgId) {
                            isHave = true;
                        }
                    }
                    if (isHave) {
                        // An order is added with amount 1 and status 5. Each timestamp comes from
                        // its own TimeUtil.getTime() call.
                        addOrder(uid, msiId, workType, 1, TimeUtil.getTime(), TimeUtil.getTime(), spId, pvsId, TimeUtil.getTime(), 5, orgId);

                    } else {
                        Intent intent;
                        // The item is not offered, so the user is sent to the package-specific
                        // service chooser with the client's uid.
                        if (StrUtils.isQHJTPackage(getActivity())){
                            intent = new Intent(getActivity(), ScanChooseServerQHActivity.class);
                        }else{
                            intent = new Intent(getActivity(), ScanChooseServerActivity.class);
                        }
                        intent.putExtra("spId", spId);
                        intent.putExtra("pvsId", pvsId);
                        intent.putExtra("uid", uid);
                        intent.putExtra("scanstatus", split[1]);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                }

            };
        }

        // Item list filtered by the orgId and workType the add-order flow currently holds.
        String url = HttpOperation.BASE_URL + "/memberserviceitemmgr/listBypvsid?orgId=" + orgId + "&workType=" + workType;
        LoadConfig config = LoadConfig.getInstance()
                .setCache(false).setCheckLogin(true);
        loaderService.loadAssessByAsync(url, getActivity(), config);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    /**
     * Callback contract for reporting a decoded result and its bitmap as success or failure.
     */
    public interface OnQRScanFinishListener {
        void onScanSucceed(Result result, Bitmap bitmap);

        void onScanFailed(Result result, Bitmap bitmap);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard makes the camera open only once per surface lifetime.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume waits for a new surface instead of opening the camera on a
        // destroyed one.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Returns null whenever the camera is not open, for example between onPause and the next
     * initCamera.
     */
    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Sizes the scan frame from the fragment's measured view minus the indicator, then opens the
     * camera. For example, a 1080x1920 view with a 120-pixel indicator gives 1080x1800, so the
     * frame limits are 720 and 900.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            View view = getView();
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            if (indicator != null) {
                height = height - indicator.getHeight();
            }
            Point point = new Point(width, height);
            // The static limits are set before openDriver so that the camera uses them. Integer
            // division means a width of 1000 gives 333 * 2 = 666.
            CameraManager.MAX_FRAME_WIDTH = point.x / 3 * 2;
            CameraManager.MAX_FRAME_HEIGHT = point.y / 2;
            CameraManager.get().openDriver(surfaceHolder, point);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // Reuses an existing handler instead of creating a second decode loop.
        if (handler == null) {
            handler = new CaptureActivityQHHandler(this, decodeFormats,
                    characterSet);
        }
    }

    private final OnCompletionListener beepListener = new OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds after each play so the next decode can start the beep from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            // Points the hardware volume keys at the music stream the beep uses.
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            // Reads the beep straight from the raw resource through its file descriptor, offset
            // and length.
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // The descriptor is closed once the data source is set, because the player does
                // not need it afterwards.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // On a load failure the player is dropped, so scans still vibrate but play no
                // sound.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        // The start is skipped when beeping is off or the player failed to load.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        // vibrate is set to true in every onResume, so a vibration follows each decode after the
        // first resume.
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

}
