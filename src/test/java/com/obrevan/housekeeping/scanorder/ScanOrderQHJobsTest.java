/*
 * Opens the QH variants of the scan-order screens directly with hand-built intents and drives them
 * as pages of several orders, one row per swrId in all_order_list_layout. Tests pick photos per
 * row, bump a row's counter and uncheck rows. They then either finish through
 * StartServiceQHActivity with a scanned QR or cancel through a confirmation popup, and check the
 * stored statuses afterwards. pickPhoto and photos share one layout convention: position 0 of a
 * row's strip is the add tile, followed by one view per photo.
 */
package com.obrevan.housekeeping.scanorder;

import static com.obrevan.housekeeping.startservice.StartServiceJobsTest.forgetStarted;
import static com.obrevan.housekeeping.startservice.StartServiceJobsTest.order;
import static com.obrevan.housekeeping.startservice.StartServiceJobsTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevan.housekeeping.main.MainActivity;
import com.obrevan.housekeeping.photo.PhotosActivity;
import com.obrevan.housekeeping.startservice.StartServiceQHActivity;
import com.talbeza.housekeeping.JobTest;
import com.talbeza.housekeeping.R;

import org.junit.Test;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;


/**
 * The QH flavour's screens, reached only in its package: each is opened with the intent its callers
 * build. Several orders of one client are started, detailed, completed and cancelled together.
 */
public class ScanOrderQHJobsTest extends JobTest {

    private void staffLogin() {
        // forgetStarted runs after login, before any screen under test opens.
        login("zhangsan", "123456");
        forgetStarted();
    }

    /** Row `row` of a detail screen's order list, its photo strip's add tile tapped, a picture picked. */
    private View pickPhoto(Activity detail, int row) throws Exception {
        ListView rows = detail.findViewById(R.id.all_order_list_layout);
        // Rows are rebuilt from the adapter rather than kept, so the view returned after picking
        // reflects the updated state.
        View view = rows.getAdapter().getView(row, null, rows);
        AdapterView<?> strip = view.findViewById(R.id.hrv_h);
        strip.getAdapter().getView(0, null, strip).findViewById(R.id.rl_content_ord).performClick();
        Intent picker = nextStarted(PhotosActivity.class);
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("checked_urls",
                new ArrayList<>(Collections.singletonList(ScanOrderJobsTest.photo(app, "row" + row + ".jpg")))));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return rows.getAdapter().getView(row, null, rows);
    }

    private static int photos(View row) {
        // Subtracts the add tile, so a strip holding one picked photo gives 1.
        return ((AdapterView<?>) row.findViewById(R.id.hrv_h)).getAdapter().getCount() - 1;
    }

    /** MyOrderFrg's start button for the client's waiting orders 1 and 9, in the QH package. */
    @Test
    public void waitingOrdersOfAClientStartTogether() throws Exception {
        staffLogin();
        // swrId goes as a Serializable list of order ids 1 and 9; the amounts travel as strings.
        Intent start = new Intent(app, ScanOrderDetailQHStartActivity.class)
                .putExtra("swrId", (Serializable) new ArrayList<>(Arrays.asList(1, 9))).putExtra("pvsId", 11).putExtra("itemAmounts", "2")
                .putExtra("paymentAmount", "80.0").putExtra("uid", 2001)
                .putExtra("JUMP_FROM_STRING", "JUMP_F_ORDER_FOR_FIRST").putExtra("orgId", 1);
        ScanOrderDetailQHStartActivity detail = open(ScanOrderDetailQHStartActivity.class, start);
        ListView rows = detail.findViewById(R.id.all_order_list_layout);
        // The adapter is set only once the orders load, so null is checked before its count.
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // Only the second row gets a photo.
        assertEquals(1, photos(pickPhoto(detail, 1)));

        detail.findViewById(R.id.tx_service_finish).performClick();
        Intent scanIntent = nextStarted(StartServiceQHActivity.class);
        // The scan screen receives the pvsId from the detail.
        assertEquals(11, scanIntent.getIntExtra("pvsId", -1));
        scan(open(StartServiceQHActivity.class, scanIntent), R.id.fl_start_service_content, "2001,1");

        Intent started = nextStarted(ScanOrderDetailQHActivity.class);
        // After the start scan, the in-service detail gets the same id list, and both orders are
        // now at status 5.
        assertEquals(Arrays.asList(1, 9), started.getSerializableExtra("swrId"));
        assertEquals(5, order(1).get("status").getAsInt());
        assertEquals(5, order(9).get("status").getAsInt());
    }

    /**
     * The QH chooser orders two items for the scanned client; on their detail each gets a photo, the
     * first one more unit, the second is unchecked, and only the first is completed, with its own photo.
     */
    @Test
    public void chosenItemsAreOrderedAndTheCheckedOneCompleted() throws Exception {
        staffLogin();
        ScanChooseServerQHActivity chooser = open(ScanChooseServerQHActivity.class, new Intent(app, ScanChooseServerQHActivity.class)
                .putExtra("spId", 1).putExtra("pvsId", 11).putExtra("uid", 2001).putExtra("scanstatus", "1"));
        ListView types = chooser.findViewById(R.id.listView);
        waitUntil(() -> types.getAdapter().getCount() == 3);
        AdapterView<?> cleaning = types.getAdapter().getView(0, null, types).findViewById(R.id.scan_gridView);
        AdapterView<?> care = types.getAdapter().getView(1, null, types).findViewById(R.id.scan_gridView);
        // Takes position 0 of the first and of the second type's grid, one item from each type.
        cleaning.performItemClick(cleaning.getAdapter().getView(0, null, cleaning), 0, 0);
        care.performItemClick(care.getAdapter().getView(0, null, care), 0, 0);
        chooser.findViewById(R.id.tx_start_scan).performClick();

        Intent created = nextStarted(ScanOrderDetailQHActivity.class);
        // The created intent lists the new order ids in choice order, so the second id is the item
        // taken from the second type.
        List<Integer> ids = (List<Integer>) created.getSerializableExtra("swrId");
        assertEquals("老人陪护", order(ids.get(1)).get("itemName").getAsString());
        ScanOrderDetailQHActivity detail = open(ScanOrderDetailQHActivity.class, created);
        ListView rows = detail.findViewById(R.id.all_order_list_layout);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        View first = pickPhoto(detail, 0);
        ((ViewGroup) first.findViewById(R.id.cl_detailcommodity_price)).getChildAt(2).performClick();
        pickPhoto(detail, 1);
        // Unchecking row 1 leaves its order out of the finish, so it stays at 5 while the first
        // order becomes 6.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.cb_boxx).performClick();

        detail.findViewById(R.id.tx_service_finish).performClick();
        Intent finish = nextStarted(StartServiceQHActivity.class);
        assertEquals(11, finish.getIntExtra("pvsId", -1));
        scan(open(StartServiceQHActivity.class, finish), R.id.fl_start_service_content, "2001,1");
        nextStarted(MainActivity.class);
        assertEquals(6, order(ids.get(0)).get("status").getAsInt());
        // Amount 2 after one plus tap, with only that row's own photo attached.
        assertEquals(2, order(ids.get(0)).get("amount").getAsInt());
        assertEquals(1, order(ids.get(0)).getAsJsonArray("attachmentList").size());
        assertEquals(5, order(ids.get(1)).get("status").getAsInt());
    }

    @Test
    public void checkedOrdersAreCancelled() {
        staffLogin();
        ScanOrderDetailQHActivity detail = open(ScanOrderDetailQHActivity.class, new Intent(app, ScanOrderDetailQHActivity.class)
                .putExtra("swrId", (Serializable) new ArrayList<>(Arrays.asList(3))).putExtra("pvsId", 11).putExtra("uid", 2001));
        ListView rows = detail.findViewById(R.id.all_order_list_layout);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        detail.findViewById(R.id.tx_service_cancel).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tx_popu_ensure).performClick();
        nextStarted(MainActivity.class);
        // Status 8 after the confirmed cancel.
        assertEquals(8, order(3).get("status").getAsInt());
    }

    /**
     * Orders 3 (with a member price) and 11 (none) of the member client: row 3's view reused for 11
     * shows 11's price plain; the cancel popup closed by a touch outside undims the screen.
     */
    @Test
    public void reusedRowDropsTheStrikeAndClosedCancelPopupUndims() {
        staffLogin();
        ScanOrderDetailQHActivity detail = open(ScanOrderDetailQHActivity.class, new Intent(app, ScanOrderDetailQHActivity.class)
                .putExtra("swrId", (Serializable) new ArrayList<>(Arrays.asList(3, 11))).putExtra("pvsId", 11).putExtra("uid", 2001));
        ListView rows = detail.findViewById(R.id.all_order_list_layout);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        View row = rows.getAdapter().getView(0, null, rows);
        TextView price = row.findViewById(R.id.tx_order_toservice_price);
        // Row 0 is order 3, whose member price is drawn with the strike-through flag.
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Passing row as convertView makes the adapter rebind it for order 11; the same view comes
        // back, so price still points at its text view.
        assertEquals(row, rows.getAdapter().getView(1, row, rows));
        assertEquals("¥80.00", price.getText().toString());
        // Rebinding must also clear the strike flag, not only replace the text.
        assertEquals(0, price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

        detail.findViewById(R.id.tx_service_cancel).performClick();
        shadowOf(app).getLatestPopupWindow().dismiss();
        // Back to full alpha after the popup closes.
        assertEquals(1f, detail.getWindow().getAttributes().alpha, 0.001f);
    }
}
