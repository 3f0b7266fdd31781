package com.obrevan.housekeeping.serviceorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.widget.MListView;
import com.obrevan.housekeeping.main.MainActivity;
import com.obrevan.housekeeping.serviceorder.bean.FilterOrderItemBean;
import com.obrevan.housekeeping.serviceorder.bean.JzServiceWorkInfoListBean;
import com.obrevan.housekeeping.serviceorder.bean.PlanOrderBean;
import com.obrevan.housekeeping.startservice.StartServiceActivity;
import com.talbeza.housekeeping.JobTest;
import com.talbeza.housekeeping.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The order tab of the main screen: its three lists, the service-item filter, and the row actions. */
public class OrderListJobsTest extends JobTest {

    /**
     * Runs before and after each test; see resetEventBus.
     */
    @Before
    @After
    public void freshEventBus() throws Exception {
        resetEventBus();
    }

    @Test
    public void listsShowTheStaffsOwnOrdersPagedAndRefreshed() {
        MListView list = orderList(login("zhangsan", "123456"));
        waitUntil(() -> ids(list).equals(Arrays.asList(9, 3, 2, 1)));
        list.getRootView().findViewById(R.id.rl_order_plan).performClick();
        // The plan tab's rows are PlanOrderBean items, so these ids are plan ids, not order ids.
        waitUntil(() -> ids(list).equals(Arrays.asList(2, 1)));

        list.getRootView().findViewById(R.id.rl_all_order).performClick();
        // The first page of all orders holds five rows.
        waitUntil(() -> ids(list).equals(Arrays.asList(9, 6, 5, 4, 3)));
        footer(list).performClick();
        // The footer loads the next page and appends it below the first.
        waitUntil(() -> ids(list).equals(Arrays.asList(9, 6, 5, 4, 3, 2, 1)));
        pullDown(list);
        // A pull-down reloads only the first page and drops the page the footer added.
        waitUntil(() -> ids(list).equals(Arrays.asList(9, 6, 5, 4, 3)));
    }

    @Test
    public void filterDrawerPostsTheChosenItemsAndTheListReloadsWithThem() {
        MainActivity main = login("zhangsan", "123456");
        MListView list = orderList(main);
        waitUntil(() -> ids(list).equals(Arrays.asList(9, 3, 2, 1)));
        main.findViewById(R.id.tx_filter_order_open).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.RIGHT));

        GridView grid = main.findViewById(R.id.gridview);
        // The filter items arrive from the server, so the grid is empty until they load.
        waitUntil(() -> grid.getAdapter().getCount() == 5);
        // The item is picked by name, so the order in which the server sends the items does not
        // matter.
        for (int i = 0; i < 5; i++) {
            if ("日常保洁".equals(((FilterOrderItemBean) grid.getAdapter().getItem(i)).getItemName())) {
                grid.performItemClick(child(grid, i), i, i);
            }
        }
        main.findViewById(R.id.tx_complete).performClick();
        // Only order 1 carries the chosen item.
        waitUntil(() -> ids(list).equals(Arrays.asList(1)));
    }

    @Test
    public void returnedAndCancelledOrdersLeaveTheList() {
        MListView list = orderList(login("zhangsan", "123456"));
        waitUntil(() -> ids(list).equals(Arrays.asList(9, 3, 2, 1)));
        // Row index 3 is order 1.
        row(list, 3).findViewById(R.id.rl_return_order).performClick();
        confirmPopup();
        waitUntil(() -> ids(list).equals(Arrays.asList(9, 3, 2)));
        assertEquals(3, order(1).get("status").getAsInt());

        // The cancel control of an in-service row is shown in the QHJT build only.
        row(list, 1).findViewById(R.id.rl_cancelorder).performClick();
        confirmPopup();
        // Order 3 leaves the list, and the server holds it with status 8.
        waitUntil(() -> ids(list).equals(Arrays.asList(9, 2)));
        assertEquals(8, order(3).get("status").getAsInt());
    }

    @Test
    public void finishingASecondOrderHandsOnThatOrdersItemAndPrice() {
        MListView list = orderList(login("zhangsan", "123456"));
        waitUntil(() -> ids(list).equals(Arrays.asList(9, 3, 2, 1)));
        // An in-service order of a client without a member card (孙女士), made as a scan would.
        new HttpOperation().getDatabyNet("POST", HttpOperation.BASE_URL + "/housekeeping/record/add",
                "uid=2003&msiId=3&pvsId=11&status=5");
        // The order added through the server shows only after the list reloads.
        pullDown(list);
        waitUntil(() -> ids(list).size() == 5);
        // The new order comes first, so it is row 0.
        int added = ids(list).get(0);

        // Order 3 is found by id, because the new row shifted the row indices.
        row(list, ids(list).indexOf(3)).findViewById(R.id.rl_finishorder).performClick();
        Intent member = nextStarted(StartServiceActivity.class);
        assertEquals(3, member.getIntExtra("swrId", -1));
        // Order 3's client has a member card. The new order's client has none, and only that path
        // hands over the item ids and actual prices.
        assertTrue(member.getBooleanExtra("isMember", false));

        row(list, 0).findViewById(R.id.rl_finishorder).performClick();
        Intent other = nextStarted(StartServiceActivity.class);
        assertEquals(added, other.getIntExtra("swrId", -1));
        assertEquals("3", other.getStringExtra("itemIds"));
        // The price is sent as a string formatted from a double, so 80 becomes "80.0".
        assertEquals("80.0", other.getStringExtra("itemActualPrices"));
        assertFalse(other.getBooleanExtra("isMember", true));
    }

    @Test
    public void rowDialogsClosedWithBackLeaveTheScreenUndimmed() {
        MainActivity main = login("zhangsan", "123456");
        MListView list = orderList(main);
        waitUntil(() -> ids(list).equals(Arrays.asList(9, 3, 2, 1)));
        row(list, 3).findViewById(R.id.rl_return_order).performClick();
        closeWithBack(main);
        row(list, 1).findViewById(R.id.rl_cancelorder).performClick();
        closeWithBack(main);
        // Back closed both dialogs without confirming, so the list is unchanged.
        assertEquals(Arrays.asList(9, 3, 2, 1), ids(list));
    }

    // ------------------------------------------------------------------ helpers

    /** Closes the latest popup with Back, as its window takes the key, and checks the screen's dimming is gone. */
    static void closeWithBack(Activity screen) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Idling first lets the popup show and the screen dim before the key is sent.
        shadowOf(Looper.getMainLooper()).idle();
        View root = popup.getContentView().getRootView();
        // A down and an up event, as a real press of Back delivers, sent to the popup's own window
        // root.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(popup.isShowing());
        // An alpha of 1 means the dimming set when the popup opened has been undone.
        assertEquals(1f, screen.getWindow().getAttributes().alpha, 0f);
    }

    static void confirmPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tx_popu_ensure).performClick();
    }

    /** A fresh EventBus per test, so sticky events and subscribers of one test do not reach the next. */
    static void resetEventBus() throws Exception {
        // Clearing the static field makes the next EventBus.getDefault() build a new bus.
        // Subscribers left by one test therefore never receive the next test's events.
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * The order tab's list. The intents started so far (the main screen's permission request) are
     * dropped, so that the next one a test waits for is the app's next screen.
     */
    static MListView orderList(MainActivity main) {
        // The empty body is intended. Each call removes one started intent, so the loop empties
        // the queue.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        return main.findViewById(R.id.mlv_server_myorder);
    }

    /** Ids of the rows the list shows, work orders or plans. */
    static List<Integer> ids(MListView list) {
        List<Integer> ids = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Header and footer positions are skipped. A null adapter, before the first load, gives an
        // empty list.
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            Object item = adapter.getItem(i);
            // Plan rows are PlanOrderBean and all others JzServiceWorkInfoListBean. Any other item
            // type throws ClassCastException.
            ids.add(item instanceof PlanOrderBean ? ((PlanOrderBean) item).getId() : ((JzServiceWorkInfoListBean) item).getId());
        }
        return ids;
    }

    /** The row view the list shows for the index-th order. */
    static View row(MListView list, int index) {
        // The index counts from the first order and skips the header views.
        return child(list, list.getHeaderViewsCount() + index);
    }

    static View footer(MListView list) {
        // Called only to lay the list out. The last child wraps the footer, and its first child
        // takes the click.
        child(list, 0);
        return ((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0);
    }

    /** The index-th child view a list shows once laid out on a 1080 x 5000 px screen. */
    static View child(ViewGroup group, int index) {
        // Rows exist as children only after layout. A 5000 px height lays out every row of these
        // short lists at once, so a child index matches the adapter position.
        group.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        group.layout(0, 0, 1080, 5000);
        return group.getChildAt(index);
    }

    /** The server's view of a work order, read through the detail path the app reads it from. */
    static JsonObject order(int id) {
        // Reads the server's record, not what a screen shows.
        String json = new HttpOperation().getDatabyNet("GET",
                HttpOperation.BASE_URL_RES + "/admin/housekeeping/record/detail?swrId=" + id, "");
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("results");
    }
}
