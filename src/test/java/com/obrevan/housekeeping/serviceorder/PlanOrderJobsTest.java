/*
 * Drives the plan-order flows of the order tab through the real screens, then reads the server's
 * record of the order to check what each flow changed. The tests open the plan list, open a plan's
 * detail, book a time and start a plan by scan, and they check the period labels the adapter puts
 * on plan rows. The list, row, popup and order helpers come from OrderListJobsTest, and scan comes
 * from OrderLifecycleJobsTest. Only the booking test registers this class on EventBus, so that
 * subscriber failures land in subscriberErrors.
 */
package com.obrevan.housekeeping.serviceorder;

import static com.obrevan.housekeeping.serviceorder.OrderLifecycleJobsTest.scan;
import static com.obrevan.housekeeping.serviceorder.OrderListJobsTest.confirmPopup;
import static com.obrevan.housekeeping.serviceorder.OrderListJobsTest.ids;
import static com.obrevan.housekeeping.serviceorder.OrderListJobsTest.order;
import static com.obrevan.housekeeping.serviceorder.OrderListJobsTest.orderList;
import static com.obrevan.housekeeping.serviceorder.OrderListJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanrefen.healson.widget.MListView;
import com.obrevan.housekeeping.main.MainActivity;
import com.obrevan.housekeeping.serviceorder.adapter.PlanOrderAdapter;
import com.obrevan.housekeeping.serviceorder.bean.PlanOrderBean;
import com.obrevan.housekeeping.startservice.StartServiceActivity;
import com.talbeza.housekeeping.JobTest;
import com.talbeza.housekeeping.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The plan orders of the order tab: their detail, booking a time, and starting one by the client's QR. */
public class PlanOrderJobsTest extends JobTest {

    /**
     * Runs before and after each test, so this object's registration and any sticky events end
     * with the test that made them; resetEventBus nulls the default instance, and the next
     * getDefault builds a new bus.
     */
    @Before
    @After
    public void freshEventBus() throws Exception {
        OrderListJobsTest.resetEventBus();
    }

    /**
     * JUnit creates a new instance for each test method, so the list starts empty in every test;
     * it fills only while this object is registered.
     */
    private final List<Throwable> subscriberErrors = new ArrayList<>();

    /** EventBus reports here what a subscriber threw while it handled an event. */
    @Subscribe
    public void onSubscriberException(SubscriberExceptionEvent event) {
        // event.throwable is the exception the failing subscriber threw.
        subscriberErrors.add(event.throwable);
    }

    @Test
    public void planDetailBooksATimeThatTheNewOrderKeeps() {
        // Must come before the booking flow so that the final assertion on subscriberErrors covers
        // every event that flow posts.
        EventBus.getDefault().register(this);
        MListView list = orderList(login("zhangsan", "123456"));
        list.getRootView().findViewById(R.id.rl_order_plan).performClick();
        // The plan list shows plans 2 and 1 in that order, so row index 1 is plan 1.
        waitUntil(() -> ids(list).equals(Arrays.asList(2, 1)));
        // ListView positions count header rows, so the position is offset by the header count;
        // row() adds that offset itself.
        list.performItemClick(row(list, 1), list.getHeaderViewsCount() + 1, 1);
        PlanOrderDetailActivity detail = open(PlanOrderDetailActivity.class, nextStarted(PlanOrderDetailActivity.class));
        assertEquals("王阿姨", text(detail, R.id.tx_order_servicing_name));
        assertEquals("每周", text(detail, R.id.tx_order_toservice_lifecycle));
        assertEquals("¥40.00元", text(detail, R.id.tx_order_toservice_project_costs));

        detail.findViewById(R.id.tx_plan_order).performClick();
        PlanOrderBookingActivity booking = open(PlanOrderBookingActivity.class, nextStarted(PlanOrderBookingActivity.class));
        // The time is read before booking, so it can be compared with the time on the new order's
        // row.
        String time = text(booking, R.id.tx_order_toservice_bookingtime);
        booking.findViewById(R.id.tx_booking).performClick();

        // Back on a new main screen, whose order tab takes the refresh the booking posted.
        MListView after = orderList(open(MainActivity.class, nextStarted(MainActivity.class)));
        // Five rows means the four in-service orders plus the booked one, which the list shows
        // first.
        waitUntil(() -> ids(after).size() == 5);
        int booked = ids(after).get(0);
        assertEquals(time, ((TextView) row(after, 0).findViewById(R.id.tx_order_servicing_time)).getText().toString());
        JsonObject o = order(booked);
        assertEquals(4, o.get("status").getAsInt());
        // rtid 1 ties the new order to plan 1, the plan that was booked.
        assertEquals(1, o.get("rtid").getAsInt());
        // An empty list means no subscriber threw while the booking's refresh was handled.
        assertEquals(Arrays.asList(), subscriberErrors);
    }

    @Test
    public void planDetailsStartDialogClosedWithBackLeavesTheScreenUndimmed() {
        MListView list = orderList(login("zhangsan", "123456"));
        list.getRootView().findViewById(R.id.rl_order_plan).performClick();
        waitUntil(() -> ids(list).equals(Arrays.asList(2, 1)));
        list.performItemClick(row(list, 1), list.getHeaderViewsCount() + 1, 1);
        PlanOrderDetailActivity detail = open(PlanOrderDetailActivity.class, nextStarted(PlanOrderDetailActivity.class));
        detail.findViewById(R.id.tx_start_order).performClick();
        // closeWithBack also asserts that the popup is gone and that the window alpha is back at
        // 1.
        OrderListJobsTest.closeWithBack(detail);
        assertFalse(detail.isFinishing());
    }

    @Test
    public void plansWithoutAKnownPeriodShowNoPeriodLabel() {
        // The three beans cover a period with a label ("MZ"), no period at all, and a period
        // without a label ("MQ").
        PlanOrderBean weekly = new PlanOrderBean();
        weekly.setRepetitionPeriod("MZ");
        PlanOrderBean unset = new PlanOrderBean();
        PlanOrderBean other = new PlanOrderBean();
        other.setRepetitionPeriod("MQ");
        PlanOrderAdapter adapter = new PlanOrderAdapter(app, Arrays.asList(weekly, unset, other), null);
        ListView parent = new ListView(app);
        // This first view is passed back as convertView below, so the later calls test a recycled
        // row and not a fresh one.
        View row = adapter.getView(0, null, parent);
        assertEquals("每周", text(row, R.id.tx_order_servicing_repeat_time));
        assertEquals("", text(adapter.getView(1, row, parent), R.id.tx_order_servicing_repeat_time));
        // The weekly label is put back on the recycled row before "other" is bound, so the empty
        // text that follows shows the label was cleared and not just left empty.
        adapter.getView(0, row, parent);
        assertEquals("", text(adapter.getView(2, row, parent), R.id.tx_order_servicing_repeat_time));

        // Opening the detail screen for a plan with no period must not finish it.
        PlanOrderDetailActivity detail = open(PlanOrderDetailActivity.class,
                new Intent(app, PlanOrderDetailActivity.class).putExtra("PlanOrderBean", unset));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void startingAPlanOrderPutsANewOrderInService() {
        MListView list = orderList(login("zhangsan", "123456"));
        list.getRootView().findViewById(R.id.rl_order_plan).performClick();
        waitUntil(() -> ids(list).equals(Arrays.asList(2, 1)));
        // Row 1 is plan 1; its start control opens a popup, and confirmPopup presses its ensure
        // button.
        row(list, 1).findViewById(R.id.rl_start_order_plan).performClick();
        confirmPopup();
        Intent start = nextStarted(StartServiceActivity.class);
        assertEquals("JUMP_F_ORDER_FOR_PLAN", start.getStringExtra("JUMP_FROM_STRING"));
        StartServiceActivity scanner = open(StartServiceActivity.class, start);
        scan(scanner, "2001,1");
        waitUntil(scanner::isFinishing);

        // The order tab shows its in-service list again, with the plan's new order first.
        waitUntil(() -> ids(list).size() == 5);
        // The ids are read once, so subList and get(0) work on the same snapshot.
        List<Integer> ids = ids(list);
        assertEquals(Arrays.asList(9, 3, 2, 1), ids.subList(1, 5));
        JsonObject o = order(ids.get(0));
        assertEquals(5, o.get("status").getAsInt());
        assertEquals(1, o.get("rtid").getAsInt());
        // The start recorded a start location and a non-empty actual start time on the new order.
        assertTrue(o.has("startLongitude") && o.get("actualTimeStart").getAsString().length() > 0);
    }
}
