/*
 * Checks two screens opened from the personal tab against the test server's data: the performance
 * screen, with its totals, pie chart and star-rated reviews, and the paged system message list.
 * Both lists are read and paged through rows and loadMore from HousekeepingCircleFrgTest. The last
 * page is recognised by the no-more-data toast while the row count stays the same.
 */
package com.obrevan.housekeeping.personalcenter;

import static com.obrevan.housekeeping.main.HousekeepingCircleFrgTest.loadMore;
import static com.obrevan.housekeeping.main.HousekeepingCircleFrgTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.lanrefen.healson.widget.MListView;
import com.obrevan.housekeeping.main.MainActivity;
import com.obrevan.housekeeping.set.SystemNewsActivity;
import com.talbeza.housekeeping.JobTest;
import com.talbeza.housekeeping.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Screens opened from the personal tab: performance and system messages. */
public class SettingFrgTest extends JobTest {

    MainActivity personalTab() {
        MainActivity main = login("zhangsan", "123456");
        main.findViewById(R.id.btn_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Returns the resource id the star's background drawable came from, so a lit star and an unlit
     * one are told apart by drawable id.
     */
    static int star(View row, int id) {
        return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void performanceShowsTotalsChartAndPagedReviews() {
        personalTab().findViewById(R.id.ll_performance).performClick();
        MyPerformanceActivity screen = open(MyPerformanceActivity.class, nextStarted(MyPerformanceActivity.class));
        MListView reviews = screen.findViewById(R.id.mlv_performance_conment);
        View head = screen.getWindow().getDecorView();
        // Waits until both reviews and the finished-order count are shown before reading the other
        // totals.
        waitUntil(() -> rows(reviews).getCount() == 2 && text(head, R.id.tv_finish_order_number).equals("3"));
        assertEquals("张秀兰的业绩情况", text(head, R.id.tv_title));
        assertEquals("1", text(head, R.id.tv_return_order_number));
        // 3 finished and 1 returned out of 4 orders give 75.0% and 25.0%.
        assertEquals("75.0%", text(head, R.id.tv_finish_order_precent));
        assertEquals("25.0%", text(head, R.id.tv_return_order_precent));
        // Only the format of the total is checked: the label, the currency sign, digits and two
        // decimals.
        assertTrue(text(head, R.id.tv_trade_pirce).matches("交易总额：¥\\d+\\.\\d\\d"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_icon_circle).getVisibility());
        PieDataSet slices = ((PieChart) screen.findViewById(R.id.PieChart)).getData().getDataSet();
        // The first slice holds the returned count 1 and the second the finished count 3.
        assertEquals(1f, slices.getEntryForIndex(0).getValue(), 0f);
        assertEquals(3f, slices.getEntryForIndex(1).getValue(), 0f);
        assertEquals("用户评价(2)", text(head, R.id.tv_commentnumber));

        View newest = rows(reviews).getView(0, null, reviews);
        assertEquals("服务很周到，老人很满意", text(newest, R.id.pc_conment));
        // The newest review has all five stars lit; the older one has its fourth star lit and its
        // fifth unlit.
        assertEquals(R.drawable.icon_onpress_star, star(newest, R.id.start5));
        View older = rows(reviews).getView(1, null, reviews);
        assertEquals(R.drawable.icon_onpress_star, star(older, R.id.start4));
        assertEquals(R.drawable.icon_star, star(older, R.id.start5));

        loadMore(reviews);
        waitUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, rows(reviews).getCount());
    }

    @Test
    public void systemMessagesArePaged() {
        personalTab().findViewById(R.id.ll_system_news).performClick();
        SystemNewsActivity screen = open(SystemNewsActivity.class, nextStarted(SystemNewsActivity.class));
        MListView news = screen.findViewById(R.id.mlv_sys_news);
        // The first page holds 5 messages, the second adds 2 for 7, and a third load adds nothing.
        waitUntil(() -> rows(news).getCount() == 5);
        assertEquals("您有一个新的工单：日常保洁（王阿姨），请按时服务",
                text(rows(news).getView(0, null, news), R.id.tv_sys_content));
        loadMore(news);
        waitUntil(() -> rows(news).getCount() == 7);
        assertEquals("您有一个新的工单：月嫂服务（王阿姨）", text(rows(news).getView(6, null, news), R.id.tv_sys_content));
        loadMore(news);
        waitUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, rows(news).getCount());
    }
}
