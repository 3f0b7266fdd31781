/*
 * Walks service orders through the order-list screens: the to-serve detail, the start scan, the
 * in-service screen, the finishing scan, and the finished and extra-picture screens. List access,
 * row lookup and server order records come from OrderListJobsTest helpers, and its resetEventBus
 * runs around every test. addPhoto answers the picker with a tiny PNG written to the app's
 * pictures folder, and scan hands QR text straight to the capture fragment's decode handler. The
 * last tests check that screens without their detail ignore taps and that dialogs closed with back
 * leave statuses unchanged.
 */
package com.obrevan.housekeeping.serviceorder;

import static com.obrevan.housekeeping.serviceorder.OrderListJobsTest.child;
import static com.obrevan.housekeeping.serviceorder.OrderListJobsTest.ids;
import static com.obrevan.housekeeping.serviceorder.OrderListJobsTest.order;
import static com.obrevan.housekeeping.serviceorder.OrderListJobsTest.orderList;
import static com.obrevan.housekeeping.serviceorder.OrderListJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lanrefen.healson.widget.MListView;
import com.obrevan.housekeeping.main.MainActivity;
import com.obrevan.housekeeping.photo.PhotosActivity;
import com.obrevan.housekeeping.startservice.MipcaFragmentCapture;
import com.obrevan.housekeeping.startservice.StartServiceActivity;
import com.talbeza.housekeeping.JobTest;
import com.talbeza.housekeeping.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.HousekeepingServer;

/** A work order from the list through start, service and finish, and a finished order's pictures. */
public class OrderLifecycleJobsTest extends JobTest {

    @Before
    @After
    public void freshEventBus() throws Exception {
        OrderListJobsTest.resetEventBus();
    }

    @Test
    public void startingAnOrderScansTheClientAndPutsItInService() {
        MListView list = orderList(login("zhangsan", "123456"));
        // The default list shows orders 9, 3, 2 and 1 in that order; tests wait for it before
        // tapping.
        waitUntil(() -> ids(list).equals(Arrays.asList(9, 3, 2, 1)));
        // The position adds the header count because performItemClick counts header views; row 3
        // of [9, 3, 2, 1] is order 1.
        list.performItemClick(row(list, 3), list.getHeaderViewsCount() + 3, 3);
        MyorderToServerActivity detail = open(MyorderToServerActivity.class, nextStarted(MyorderToServerActivity.class));
        waitUntil(() -> "王阿姨".equals(text(detail, R.id.tx_order_toservicie_customer_name)));
        assertEquals("2", text(detail, R.id.tx_order_toservice_num));

        detail.findViewById(R.id.tx_start_order).performClick();
        Intent start = nextStarted(StartServiceActivity.class);
        // The start scan is tagged JUMP_F_ORDER_FOR_FIRST, and the finishing scan below uses
        // ..._SECOND.
        assertEquals("JUMP_F_ORDER_FOR_FIRST", start.getStringExtra("JUMP_FROM_STRING"));
        StartServiceActivity scanner = open(StartServiceActivity.class, start);
        scan(scanner, "2001,1");
        MyorderServeringActivity serving = open(MyorderServeringActivity.class, nextStarted(MyorderServeringActivity.class));
        // Just started, so the elapsed time shows 0 minutes.
        waitUntil(() -> "0分钟".equals(text(serving, R.id.tx_order_toservice_project_servicedtime)));

        JsonObject o = order(1);
        assertEquals(5, o.get("status").getAsInt());
        assertEquals(2, o.get("amount").getAsInt());
        // The screen shows the start time to the minute, which is the first 16 characters,
        // yyyy-MM-dd HH:mm, of the stored timestamp.
        assertEquals(o.get("actualTimeStart").getAsString().substring(0, 16), text(serving, R.id.tx_order_toservice_project_starttime));
        assertTrue(o.has("startLongitude") && o.has("startLatitude"));
    }

    @Test
    public void finishingAnOrderUploadsItsPhotosAndCompletesIt() throws IOException {
        MListView list = orderList(login("zhangsan", "123456"));
        waitUntil(() -> ids(list).equals(Arrays.asList(9, 3, 2, 1)));
        // Row 1 of [9, 3, 2, 1] is order 3, which is already in service.
        list.performItemClick(row(list, 1), list.getHeaderViewsCount() + 1, 1);
        MyorderServeringActivity serving = open(MyorderServeringActivity.class, nextStarted(MyorderServeringActivity.class));
        waitUntil(() -> text(serving, R.id.tx_order_toservice_project_servicedtime).endsWith("分钟"));
        assertEquals("王阿姨", text(serving, R.id.tx_order_toservicie_customer_name));

        addPhoto(serving, (ViewGroup) serving.findViewById(R.id.hrv_h), "finish.png");
        serving.findViewById(R.id.tx_service_finish).performClick();
        Intent finish = nextStarted(StartServiceActivity.class);
        assertEquals("JUMP_F_ORDER_FOR_SECOND", finish.getStringExtra("JUMP_FROM_STRING"));
        scan(open(StartServiceActivity.class, finish), "2001,1");
        nextStarted(MainActivity.class);

        JsonObject o = order(3);
        assertEquals(6, o.get("status").getAsInt());
        // The photo added on the in-service screen is uploaded as the order's one attachment.
        assertEquals(1, o.getAsJsonArray("attachmentList").size());
        assertTrue(o.get("actualTimeEnd").getAsString().length() > 0);
    }

    @Test
    public void finishedOrderShowsItsDetailAndTakesMorePictures() throws IOException {
        MListView list = orderList(login("zhangsan", "123456"));
        waitUntil(() -> ids(list).equals(Arrays.asList(9, 3, 2, 1)));
        // rl_all_order switches the list to all orders, giving 9, 6, 5, 4, 3.
        list.getRootView().findViewById(R.id.rl_all_order).performClick();
        waitUntil(() -> ids(list).equals(Arrays.asList(9, 6, 5, 4, 3)));
        // Row 3 of that list is order 4.
        list.performItemClick(row(list, 3), list.getHeaderViewsCount() + 3, 3);
        Intent intent = nextStarted(MyorderFinishServerActivity.class);
        MyorderFinishServerActivity finished = open(MyorderFinishServerActivity.class, intent);
        waitUntil(() -> "孙女士".equals(text(finished, R.id.tx_order_toservicie_customer_name)));
        assertEquals("115分钟", text(finished, R.id.tx_order_toservice_project_servicedtime));
        assertEquals(2, ((AdapterView<?>) finished.findViewById(R.id.hrv_h)).getAdapter().getCount());

        // The row's entry to this screen (补传图片) is shown in one customer's build only; it sends the
        // row's extras as the tap on the row does.
        intent.setClass(app, MyorderPictureActivity.class);
        MyorderPictureActivity pictures = open(MyorderPictureActivity.class, intent);
        waitUntil(() -> "孙女士".equals(text(pictures, R.id.tx_order_toservicie_customer_name)));
        addPhoto(pictures, (ViewGroup) pictures.findViewById(R.id.hrv_h), "more.png");
        pictures.findViewById(R.id.tx_service_finish).performClick();
        waitUntil(pictures::isFinishing);
        // Order 4 holds three attachments after this upload.
        assertEquals(3, order(4).getAsJsonArray("attachmentList").size());
    }

    @Test
    public void screensWithoutTheirDetailIgnoreTapsOnTheAddressAndTheCounter() {
        // With the server stopped, every screen opened below stays without its detail.
        HousekeepingServer.stop(); // no detail request comes back
        Intent order = new Intent().putExtra("swrId", 3).putExtra("pvsId", 11).putExtra("uid", 2001);
        open(MyorderFinishServerActivity.class, new Intent(order).setClass(app, MyorderFinishServerActivity.class))
                .findViewById(R.id.ly_address).performClick();
        open(MyorderFinishServerQHActivity.class, new Intent(app, MyorderFinishServerQHActivity.class)
                .putIntegerArrayListExtra("swrId", new ArrayList<>(Arrays.asList(3)))).findViewById(R.id.ly_address).performClick();
        // The counter shows from the start in the QHJT build; its plus is the last of its views.
        for (Class<? extends Activity> type : Arrays.asList(MyorderToServerActivity.class, MyorderServeringActivity.class,
                MyorderPictureActivity.class)) {
            ((ViewGroup) open(type, new Intent(order).setClass(app, type)).findViewById(R.id.cl_detailcommodity_price))
                    .getChildAt(2).performClick();
        }
        // Neither address tap nor any of the three counter taps started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void orderScreenDialogsClosedWithBackLeaveTheScreenUndimmed() {
        login("zhangsan", "123456");
        Intent order = new Intent().putExtra("swrId", 1).putExtra("pvsId", 11).putExtra("uid", 2001);
        MyorderToServerActivity detail = open(MyorderToServerActivity.class, new Intent(order).setClass(app, MyorderToServerActivity.class));
        waitUntil(() -> "王阿姨".equals(text(detail, R.id.tx_order_toservicie_customer_name)));
        // tx_return_order opens a dialog, and closeWithBack dismisses it.
        detail.findViewById(R.id.tx_return_order).performClick();
        OrderListJobsTest.closeWithBack(detail);
        // The cancel control of the in-service screen is shown in the QHJT build only.
        order.putExtra("swrId", 3);
        MyorderServeringActivity serving = open(MyorderServeringActivity.class, new Intent(order).setClass(app, MyorderServeringActivity.class));
        serving.findViewById(R.id.tx_service_cancel).performClick();
        OrderListJobsTest.closeWithBack(serving);
        // Order 1 is still 4 and order 3 still 5, so backing out of either dialog changed neither
        // order.
        assertEquals(4, order(1).get("status").getAsInt());
        assertEquals(5, order(3).get("status").getAsInt());
    }

    // ------------------------------------------------------------------ helpers

    /** Taps the add tile of a photo strip and answers the picker with one photo from the device. */
    void addPhoto(Activity screen, ViewGroup strip, String name) throws IOException {
        // Child 0 of the strip is the add tile.
        child(strip, 0).findViewById(R.id.rl_content_ord).performClick();
        Intent picker = nextStarted(PhotosActivity.class);
        File photo = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The decoded PNG bytes are written out, so the picker result points at a real image
            // file.
            out.write(Base64.decode(PNG, Base64.DEFAULT));
        }
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(photo.getPath()));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("checked_urls", urls));
        // A full second of looper time, after which the strip must hold the add tile plus the new
        // photo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, ((AdapterView<?>) strip).getAdapter().getCount());
    }

    /** A 1 x 1 px PNG image. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    /** Hands the scanner fragment the text its decoder read from a QR code. */
    static void scan(StartServiceActivity scanner, String text) {
        // The capture fragment is added to fl_start_service_content after setup, so the lookup
        // waits for it.
        waitUntil(() -> scanner.getSupportFragmentManager().findFragmentById(R.id.fl_start_service_content) != null);
        MipcaFragmentCapture capture = (MipcaFragmentCapture) scanner.getSupportFragmentManager()
                .findFragmentById(R.id.fl_start_service_content);
        // Calls handleDecode directly with a Result holding only the text and the QR format; no
        // raw bytes, result points or bitmap are passed.
        capture.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
    }
}
