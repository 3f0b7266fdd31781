/*
 * Drives StartServiceActivity and StartServiceQHActivity with scanned text and checks what the
 * server recorded through GET requests. scan() hands a decoded Result straight to the capture
 * fragment in the given container, which skips the camera. The one exception is the shop test,
 * which feeds a generated QR frame through the real decoding path. get() and order() send the
 * session id stored at login, so each test logs in first through staffLogin. start() builds the
 * intent with a fixed pvsId of 11 and orgId of 1; only the jump source, swrId and uid change.
 */
package com.obrevan.housekeeping.startservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanrefen.healson.load.Constant;
import com.lanrefen.healson.load.HttpOperation;
import com.obrevan.housekeeping.main.MainActivity;
import com.obrevan.housekeeping.serviceorder.MyorderServeringActivity;
import com.obrevan.housekeeping.serviceorder.bean.JzServiceWorkInfoBean;
import com.talbeza.housekeeping.JobTest;
import com.talbeza.housekeeping.R;
import com.talbeza.housekeeping.zxing.decoding.CaptureActivityHandler;
import com.talbeza.mobilepos.mallorder.OrderToPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * StartServiceActivity's own part of the scan jobs: a start (FIRST, PLAN), the shop's member card
 * and the scan rules. The completion (SECOND) runs from ScanOrderDetailActivity in ScanOrderJobsTest.
 */
public class StartServiceJobsTest extends JobTest {

    /** Hands the screen's scanner the text the decoding classes read from a code. */
    public static void scan(FragmentActivity screen, int container, String text) {
        // container is the id of the view the fragment was added to; the instanceof check below
        // decides which capture type the fragment is cast to.
        Object capture = screen.getSupportFragmentManager().findFragmentById(container);
        // Only the text and the QR format are filled in; the raw bytes and the result points are
        // null.
        Result result = new Result(text, null, null, BarcodeFormat.QR_CODE);
        // QH screens host MipcaFragmentCaptureQH, and any other fragment is cast to
        // MipcaFragmentCapture; a fragment of a third type would throw ClassCastException.
        if (capture instanceof MipcaFragmentCaptureQH) {
            ((MipcaFragmentCaptureQH) capture).handleDecode(result, null);
        } else {
            ((MipcaFragmentCapture) capture).handleDecode(result, null);
        }
    }

    /** The stand-in's answer to a GET made with the app's session. */
    public static JsonElement get(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(HttpOperation.BASE_URL_RES + path).openConnection();
            // Constant.SESSION_ID is read at call time, so the request carries the session of the
            // latest login.
            c.setRequestProperty("Cookie", "JSESSIONID=" + Constant.SESSION_ID);
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                // Gson's JsonObject.get returns null when there is no "results" member.
                return JsonParser.parseReader(in).getAsJsonObject().get("results");
            }
        } catch (Exception e) {
            // Any I/O or parse failure fails the test, and no throws clause spreads to the
            // callers.
            throw new AssertionError(e);
        }
    }

    public static JsonObject order(int id) {
        // getAsJsonObject throws if "results" is not a JSON object.
        return get("/admin/housekeeping/record/detail?swrId=" + id).getAsJsonObject();
    }

    /** Forgets what the main screen started after the login (its permission request). */
    public static void forgetStarted() {
        // The loop body is empty on purpose; each call removes one recorded intent, and the loop
        // ends when none are left.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    private void staffLogin() {
        login("zhangsan", "123456");
        // After this, nextStarted sees only the intents that a test's own actions start.
        forgetStarted();
    }

    private StartServiceActivity start(String jumpFrom, int swrId, int uid) {
        Intent intent = new Intent(app, StartServiceActivity.class).putExtra("JUMP_FROM_STRING", jumpFrom)
                .putExtra("swrId", swrId).putExtra("pvsId", 11).putExtra("uid", uid).putExtra("orgId", 1);
        return open(StartServiceActivity.class, intent);
    }

    @Test
    public void firstAndPlanScansStartTheOrderAndThePlan() {
        staffLogin();
        // Order 1 belongs to client 2001, so the code "2001,1" matches it.
        StartServiceActivity first = start("JUMP_F_ORDER_FOR_FIRST", 1, 2001);
        scan(first, R.id.fl_start_service_content, "2001,1");
        assertEquals(1, nextStarted(MyorderServeringActivity.class).getIntExtra("swrId", -1));
        assertEquals(5, order(1).get("status").getAsInt());
        assertEquals("1", order(1).get("scanstatus").getAsString());

        StartServiceActivity plan = start("JUMP_F_ORDER_FOR_PLAN", 1, 2001);
        scan(plan, R.id.fl_start_service_content, "2001,1");
        // The plan start finishes the screen asynchronously, so the server state is read only
        // after it has finished.
        waitUntil(plan::isFinishing);
        JsonObject p = get("/admin/housekeeping/record/repetitivetasklist?pvsid=11&swrStatus=1")
                .getAsJsonObject().getAsJsonArray("datas").get(1).getAsJsonObject();
        assertEquals(1, p.get("id").getAsInt());
        assertEquals(4, p.get("servicecount").getAsInt());
    }

    /**
     * The shop's scan runs through the real decoding: the camera opens as the surface comes up, and
     * a preview frame (Robolectric's camera: 640x480) holding a QR image made by zxing's writer goes
     * through the fragment's own handler to the decoder and back to handleDecode.
     */
    @Test
    public void shopScanOfAMemberCardDecodesAndOpensPayment() throws Exception {
        staffLogin();
        // setup() runs create, start and resume, so the capture fragment is attached and has its
        // view.
        ActivityController<StartServiceActivity> shop = Robolectric.buildActivity(StartServiceActivity.class,
                new Intent(app, StartServiceActivity.class).putExtra("JUMP_FROM_STRING", "JUMP_F_SHOP_STRING")).setup();
        MipcaFragmentCapture capture = (MipcaFragmentCapture) shop.get().getSupportFragmentManager()
                .findFragmentById(R.id.fl_start_service_content);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back-facing camera must be registered before surfaceCreated, because that call opens
        // the camera.
        ShadowCamera.addCameraInfo(0, back);
        capture.surfaceCreated(((SurfaceView) capture.getView().findViewById(R.id.preview_view)).getHolder());

        // 640x480 is the preview size of Robolectric's camera; the code is drawn at 200x200.
        int width = 640, height = 480, side = 200;
        BitMatrix code = new QRCodeWriter().encode("2001,1", BarcodeFormat.QR_CODE, side, side);
        // A YUV 4:2:0 frame has width*height luma bytes plus half as many chroma bytes:
        // 640*480*3/2 = 460800. Only the luma plane is written, since zxing reads brightness from
        // it.
        byte[] yuv = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // These offsets centre the code: (640-200)/2 = 220 across and (480-200)/2 = 140
                // down.
                int qx = x - (width - side) / 2, qy = y - (height - side) / 2;
                boolean dark = qx >= 0 && qy >= 0 && qx < side && qy < side && code.get(qx, qy);
                // Dark modules become 0 and every other pixel becomes 255, so the code sits on a
                // white field.
                yuv[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        ((CaptureActivityHandler) capture.getHandler()).handlePreviewFrame(yuv, width, height);
        Intent pay = nextStarted(OrderToPayActivity.class);
        assertTrue(shop.get().isFinishing());
        shop.pause().stop().destroy(); // stops the decoder and closes the camera
        // The member card's details are passed to the payment screen as extras.
        assertEquals("8800001", pay.getStringExtra("clinetNO"));
        assertEquals("王阿姨", pay.getStringExtra("realName"));
        assertEquals("1000.00", pay.getStringExtra("balance"));
    }

    @Test
    public void scanRulesRejectAnotherClientAndMarkADifferentCode() {
        staffLogin();
        // The code's first field (2002) does not match the intent's uid (2001), so a mismatch
        // popup is shown.
        scan(start("JUMP_F_ORDER_FOR_FIRST", 1, 2001), R.id.fl_start_service_content, "2002,1");
        TextView text = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tx_content);
        assertEquals("该客户信息与工单不符！", text.getText().toString());
        // Status 4 is unchanged, so the rejected scan did not start the order.
        assertEquals(4, order(1).get("status").getAsInt());

        // The completion intent carries the first scan's scanstatus "1", an empty photo path list
        // and the amounts.
        Intent second = new Intent(app, StartServiceActivity.class).putExtra("JUMP_FROM_STRING", "JUMP_F_ORDER_FOR_SECOND")
                .putExtra("swrId", 3).putExtra("pvsId", 11).putExtra("uid", 2001).putExtra("scanstatus", "1")
                .putExtra("paths", new ArrayList<>()).putExtra("itemAmounts", "1").putExtra("paymentAmount", "100.0");
        // "2001,2" is a different code from the "2001,1" used at the start; the order still
        // completes (status 6), and scanstatus becomes "4".
        scan(open(StartServiceActivity.class, second), R.id.fl_start_service_content, "2001,2");
        nextStarted(MainActivity.class);
        assertEquals(6, order(3).get("status").getAsInt());
        assertEquals("4", order(3).get("scanstatus").getAsString());
    }

    @Test
    public void aCodeWhoseFirstFieldIsNoNumberIsAnotherClient() {
        staffLogin();
        // A first field that is not a number gets the same mismatch popup as a different client.
        scan(start("JUMP_F_ORDER_FOR_FIRST", 1, 2001), R.id.fl_start_service_content, "abc,1");
        assertEquals("该客户信息与工单不符！", popupText());

        JzServiceWorkInfoBean.SingleOrderDetailBean one = new JzServiceWorkInfoBean.SingleOrderDetailBean();
        one.setId(1);
        // The QH screen gets its orders as a serviceList, here the single order 1, instead of a
        // swrId.
        Intent qh = new Intent(app, StartServiceQHActivity.class).putExtra("JUMP_FROM_STRING", "JUMP_F_ORDER_FOR_FIRST")
                .putExtra("pvsId", 11).putExtra("uid", 2001).putExtra("serviceList", new ArrayList<>(Arrays.asList(one)));
        scan(open(StartServiceQHActivity.class, qh), R.id.fl_start_service_content, "abc,1");
        assertEquals("该客户信息与工单不符！", popupText());
        // After both rejections, order 1 still has status 4.
        assertEquals(4, order(1).get("status").getAsInt());
    }

    private String popupText() {
        TextView text = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tx_content);
        return text.getText().toString();
    }
}
