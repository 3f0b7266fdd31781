package com.obrevan.housekeeping.startservice;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.obrevan.housekeeping.photo.Attach;
import com.obrevan.housekeeping.photo.UploadQH;
import com.obrevan.housekeeping.serviceorder.bean.JzServiceWorkInfoBean;
import com.lanrefen.healson.util.StrUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫码开始/完成服务（多工单）：the same screen for several work orders of one client at once,
 * hosting MipcaFragmentCaptureQH. The orders come in the extra serviceList; their photos in
 * paths, either one list per order or one flat list.
 */
public class StartServiceQHActivity extends StartServiceActivity implements UploadQH.UploadListener {

    private List<JzServiceWorkInfoBean.SingleOrderDetailBean> serviceList;
    private ArrayList<Integer> swrIds;
    private ArrayList<ArrayList<Attach>> pathGroups;
    private UploadQH uploadQH;

    @Override
    protected void getDataFromJump() {
        super.getDataFromJump();
        Intent intent = getIntent();
        // The serviceList extra is required, because the loop below iterates it. swrIds keep its
        // order, and newCaptureFragment receives both lists in that order.
        serviceList = (List<JzServiceWorkInfoBean.SingleOrderDetailBean>) intent.getSerializableExtra("serviceList");
        swrIds = new ArrayList<>();
        for (JzServiceWorkInfoBean.SingleOrderDetailBean bean : serviceList) {
            swrIds.add(bean.getId());
        }
        // Photos come either as one list per order or as one flat list; a flat list is uploaded
        // as one group.
        pathGroups = new ArrayList<>();
        List<?> paths = (List<?>) intent.getSerializableExtra("paths");
        ArrayList<Attach> flat = new ArrayList<>();
        if (paths != null) {
            for (Object item : paths) {
                if (item instanceof Attach) {
                    flat.add((Attach) item);
                } else {
                    // Any element that is not an Attach is cast to ArrayList<Attach>, so an
                    // element of another type throws ClassCastException here.
                    pathGroups.add((ArrayList<Attach>) item);
                }
            }
        }
        // Loose Attach items become one last group after the nested groups. For example, paths =
        // [g1, a, g2, b] gives pathGroups = [g1, g2, [a, b]].
        if (!flat.isEmpty()) {
            pathGroups.add(flat);
        }
    }

    @Override
    protected Fragment newCaptureFragment() {
        MipcaFragmentCaptureQH capture = MipcaFragmentCaptureQH.newInstance(jumpFrom, swrIds, pvsId, uid,
                scanstatus, serviceList);
        capture.setIndicator(indicator);
        return capture;
    }

    @Override
    protected Fragment newNfcFragment() {
        return StartServiceForNFCFragmentQH.newInstance(jumpFrom, swrIds, pvsId, uid);
    }

    /**
     * 上传照片，完成后提交完成服务
     *
     * @param code 0 when the second scan matches the first one's code, 4 when it differs
     */
    @Override
    public void completeServiceAndUploadPic(int code) {
        this.code = code;
        showLoading();
        // The uploader is made once and reused when the user completes again.
        if (uploadQH == null) uploadQH = new UploadQH(this);
        uploadQH.begin(pathGroups);
    }

    /**
     * 完成服务工单: one JSON object per order in list=[...], as the QH service start sends it.
     * When there is one photo list per order, each order gets its own photos; otherwise every
     * order gets all of them.
     */
    @Override
    protected void submit() {
        List<Attach> all = new ArrayList<>();
        for (ArrayList<Attach> group : pathGroups) {
            all.addAll(group);
        }
        // Groups are matched to orders by index only. With 3 orders and 3 groups, order i gets
        // group i. With 3 orders and one flat group, every order gets all photos. With one order
        // and one group, both rules give the same photos.
        boolean perOrder = pathGroups.size() == serviceList.size();
        StringBuffer list = new StringBuffer("list=[");
        for (int i = 0; i < serviceList.size(); i++) {
            JzServiceWorkInfoBean.SingleOrderDetailBean bean = serviceList.get(i);
            if (i > 0) {
                list.append(",");
            }
            list.append("{\"id\":").append(bean.getId())
                    .append(",\"pvsId\":").append(pvsId)
                    .append(",\"scanstatus\":").append(code)
                    .append(",\"amount\":").append(bean.getAmount())
                    .append(",\"paymentAmount\":").append(bean.getPaymentAmount())
                    .append(",\"paymentType\":\"").append(StrUtils.defIfNull(paymentType, "")).append("\"")
                    .append(",\"paymentStatus\":").append(paymentStatus)
                    .append(",\"imgIds\":\"").append(joinImgIds(perOrder ? pathGroups.get(i) : all)).append("\"")
                    .append(",\"finishLongitude\":").append(getLongitude())
                    .append(",\"finishLatitude\":").append(getLatitude())
                    .append("}");
        }
        list.append("]");
        // uid is sent as a separate form field after the list.
        list.append("&uid=").append(uid);
        postSubmit(submitUrl(), list.toString());
    }
}
