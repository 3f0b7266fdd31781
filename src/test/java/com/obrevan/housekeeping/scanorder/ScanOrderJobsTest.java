/*
 * Drives the scan-to-order screens under Robolectric. Each test opens every activity from the
 * intent the previous screen started, feeds QR text to capture fragments through scan(), and
 * checks the server's order record fetched with order(). The scan, order and forgetStarted helpers
 * come from StartServiceJobsTest, and staffLogin pairs login with forgetStarted before each test.
 * The statuses checked are 5 for a newly created or in-service order, 6 after completion and 8
 * after cancellation; scanstatus reads "1" while a scan order is open and "0" once it is
 * completed.
 */
package com.obrevan.housekeeping.scanorder;

import static com.obrevan.housekeeping.startservice.StartServiceJobsTest.forgetStarted;
import static com.obrevan.housekeeping.startservice.StartServiceJobsTest.order;
import static com.obrevan.housekeeping.startservice.StartServiceJobsTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.obrevan.housekeeping.gdmap.RouteMapActivity;
import com.obrevan.housekeeping.main.MainActivity;
import com.obrevan.housekeeping.photo.PhotosActivity;
import com.obrevan.housekeeping.startservice.StartServiceActivity;
import com.talbeza.housekeeping.JobTest;
import com.talbeza.housekeeping.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Scan-created orders: ScanServiceActivity -> client's QR -> ScanChooseServerActivity -> the new order's
 * ScanOrderDetailActivity, and that screen's photos, counter, finish (the completion through
 * StartServiceActivity SECOND), cancel and route.
 */
public class ScanOrderJobsTest extends JobTest {

    private MainActivity staffLogin() {
        // forgetStarted is called only after login, so whatever it resets is cleared before any
        // screen under test opens.
        MainActivity main = login("zhangsan", "123456");
        forgetStarted();
        return main;
    }

    /** A JPEG picture on the device, as the photo picker hands its path back. */
    static String photo(Context context, String name) throws Exception {
        // ImageIO writes a blank 64 x 48 RGB image as a JPEG; only its being a decodable picture
        // matters, not its content.
        File file = new File(context.getExternalFilesDir(null), name);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getPath();
    }

    @Test
    public void scanOfAClientCreatesTheChosenOrder() {
        MainActivity main = staffLogin();
        // The right-hand title icon on the main screen starts the scanner.
        main.findViewById(R.id.ll_title_right_img).performClick();
        ScanServiceActivity scanner = open(ScanServiceActivity.class, nextStarted(ScanServiceActivity.class));
        // The capture fragment lands in rl_content only after setup, so scanning waits until it is
        // present.
        waitUntil(() -> scanner.getSupportFragmentManager().findFragmentById(R.id.rl_content) != null);
        // In the QR text "2001,1", 2001 is the uid that the created order later carries.
        scan(scanner, R.id.rl_content, "2001,1");

        ScanChooseServerActivity chooser = open(ScanChooseServerActivity.class, nextStarted(ScanChooseServerActivity.class));
        ListView types = chooser.findViewById(R.id.listView);
        // Three service types must arrive from the server before any row is inspected.
        waitUntil(() -> types.getAdapter().getCount() == 3);
        View row = types.getAdapter().getView(0, null, types);
        assertEquals("保洁服务", ((TextView) row.findViewById(R.id.scan_tv)).getText().toString());
        AdapterView<?> items = row.findViewById(R.id.scan_gridView);
        // Picks position 1 of the first type's grid; the item name checked on the created order
        // comes from this choice.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        chooser.findViewById(R.id.tx_start_scan).performClick();

        Intent detail = nextStarted(ScanOrderDetailActivity.class);
        // The detail intent carries the new order's swrId, which is used to fetch the stored
        // record.
        JsonObject created = order(detail.getIntExtra("swrId", -1));
        assertEquals("深度保洁", created.get("itemName").getAsString());
        assertEquals(2001, created.get("uid").getAsInt());
        assertEquals(11, created.get("pvsId").getAsInt());
        assertEquals(5, created.get("status").getAsInt());
        assertEquals("1", created.get("scanstatus").getAsString());
    }

    /**
     * Opens one order's detail with the pvsId and uid the tests use, and returns only once the
     * elapsed-time text ends in the minutes suffix, which shows the detail has loaded.
     */
    private ScanOrderDetailActivity detail(int swrId) {
        ScanOrderDetailActivity detail = open(ScanOrderDetailActivity.class, new Intent(app, ScanOrderDetailActivity.class)
                .putExtra("swrId", swrId).putExtra("pvsId", 11).putExtra("uid", 2001));
        TextView elapsed = detail.findViewById(R.id.tx_order_toservice_project_servicedtime);
        waitUntil(() -> elapsed.getText().toString().endsWith("分钟"));
        return detail;
    }

    /** Order 3 (in service since 08:35 today) gets a photo and one more unit, then is completed. */
    @Test
    public void detailShowsTheOrderAndItsFinishCompletesIt() throws Exception {
        staffLogin();
        ScanOrderDetailActivity detail = detail(3);
        assertEquals("王阿姨", ((TextView) detail.findViewById(R.id.tx_order_toservicie_customer_name)).getText().toString());
        String started = order(3).get("actualTimeStart").getAsString();
        // Recomputes elapsed minutes from the stored start string in the same format; for example,
        // a start 125 minutes ago gives 125.
        long minutes = (System.currentTimeMillis() - new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(started).getTime()) / 60000;
        String shown = ((TextView) detail.findViewById(R.id.tx_order_toservice_project_servicedtime)).getText().toString();
        // Allows one minute either way, because the screen and this check read the clock at
        // different moments, possibly across a minute boundary.
        assertTrue(shown, Math.abs(Long.parseLong(shown.replace("分钟", "")) - minutes) <= 1);

        AdapterView<?> strip = detail.findViewById(R.id.hrv_h);
        // Position 0 of the photo strip is the add tile, and its click starts the picker.
        strip.getAdapter().getView(0, null, strip).findViewById(R.id.rl_content_ord).performClick();
        Intent picker = nextStarted(PhotosActivity.class);
        String picked = photo(app, "ward.jpg");
        // Answers the picker as PhotosActivity would, with the chosen path under checked_urls.
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("checked_urls", new ArrayList<>(Collections.singletonList(picked))));
        // Half a second of main-looper time lets the screen handle the result; a count of 2 then
        // means the add tile plus one photo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, strip.getAdapter().getCount());

        ((ViewGroup) detail.findViewById(R.id.cl_detailcommodity_price)).getChildAt(2).performClick();
        // The third child of the price row is the plus. After one tap the cost reads ¥200.00, and
        // the stored order below has amount 2 and payment 200, which is 100 per unit.
        assertEquals("¥200.00", ((TextView) detail.findViewById(R.id.tx_order_toservice_project_costs)).getText().toString());

        detail.findViewById(R.id.tx_service_finish).performClick();
        StartServiceActivity finish = open(StartServiceActivity.class, nextStarted(StartServiceActivity.class));
        // Finishing goes through StartServiceActivity with a second scan of the same client QR.
        scan(finish, R.id.fl_start_service_content, "2001,1");
        nextStarted(MainActivity.class);
        JsonObject done = order(3);
        assertEquals(6, done.get("status").getAsInt());
        assertEquals(2, done.get("amount").getAsInt());
        assertEquals(200, done.get("paymentAmount").getAsInt());
        assertEquals("0", done.get("scanstatus").getAsString());
        // The photo picked above is now the order's only attachment.
        assertEquals(1, done.getAsJsonArray("attachmentList").size());
    }

    @Test
    public void detailRoutesToTheAddressAndCancels() {
        staffLogin();
        ScanOrderDetailActivity detail = detail(3);
        detail.findViewById(R.id.ly_address).performClick();
        Intent route = nextStarted(RouteMapActivity.class);
        assertEquals("北京市东城区安定门街道5号楼2单元301", route.getStringExtra("address"));
        // Besides the address, the route screen gets orderState 1 for this order.
        assertEquals(1, route.getIntExtra("orderState", 0));

        detail.findViewById(R.id.tx_service_cancel).performClick();
        // Cancelling asks for confirmation in a popup; the ensure button in its content view
        // confirms.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tx_popu_ensure).performClick();
        nextStarted(MainActivity.class);
        assertEquals(8, order(3).get("status").getAsInt());
        assertTrue(detail.isFinishing());
    }

    private static Stream<Fragment> captures(ActivityController<ScanServiceActivity> scanner) {
        // Only fragments placed in rl_content count as capture fragments; more than one would mean
        // a duplicate was added.
        return scanner.get().getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.rl_content);
    }

    /** A fragment's identity, kept when the system restores it: toString gives "Name{hash} (who id=..)". */
    private static String who(Fragment fragment) {
        // The regex keeps the first non-space run after the opening parenthesis; for example,
        // "Name{1a} (xyz id=0x1)" yields "xyz".
        return fragment.toString().replaceAll(".*\\((\\S+).*", "$1");
    }

    /** The scanner screen recreated (a rotation) keeps one capture fragment after its reload. */
    @Test
    public void recreatedScannerKeepsOneCaptureFragment() {
        staffLogin();
        ActivityController<ScanServiceActivity> scanner = Robolectric.buildActivity(ScanServiceActivity.class,
                new Intent(app, ScanServiceActivity.class)).setup();
        waitUntil(() -> captures(scanner).count() == 1);
        String first = who(captures(scanner).findFirst().get());
        scanner.recreate();
        // Waits until a fragment with a different identity appears, which means the reload has
        // run; counting straight after recreate could see only the restored fragment.
        waitUntil(() -> captures(scanner).anyMatch(f -> !who(f).equals(first)));
        // Exactly one remains, so the restored fragment and the reloaded one do not coexist.
        assertEquals(1, captures(scanner).count());
    }

    /** The counter of an order whose detail did not load does nothing; a closed cancel popup undims. */
    @Test
    public void counterWaitsForTheOrderAndClosedCancelPopupUndims() {
        staffLogin();
        ShadowToast.reset();
        // swrId 999 gives no detail, so the load ends in a toast, and that toast is the signal the
        // load has finished.
        ScanOrderDetailActivity missing = open(ScanOrderDetailActivity.class, new Intent(app, ScanOrderDetailActivity.class)
                .putExtra("swrId", 999).putExtra("pvsId", 11).putExtra("uid", 2001));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        ((ViewGroup) missing.findViewById(R.id.cl_detailcommodity_price)).getChildAt(2).performClick();
        // The cost text stays empty because the plus does nothing without a loaded order.
        assertEquals("", ((TextView) missing.findViewById(R.id.tx_order_toservice_project_costs)).getText().toString());

        ScanOrderDetailActivity detail = detail(3);
        detail.findViewById(R.id.tx_service_cancel).performClick();
        // Opening the cancel popup dims the window to alpha 0.4; dismissing it must restore 1.
        assertEquals(0.4f, detail.getWindow().getAttributes().alpha, 0.001f);
        shadowOf(app).getLatestPopupWindow().dismiss(); // a touch outside it, or back
        assertEquals(1f, detail.getWindow().getAttributes().alpha, 0.001f);
    }
}
