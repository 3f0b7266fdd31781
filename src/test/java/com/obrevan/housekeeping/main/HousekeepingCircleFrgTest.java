/*
 * Tests the housekeeping circle tab of the main screen and its topic detail screen against the
 * stub server. openCircleTab logs in, switches to the tab and waits for the first page of five
 * rows. rows unwraps an MListView's header/footer adapter so counts and positions cover topics
 * only, and loadMore taps the footer. The tests page, refresh, like, comment on and share a topic,
 * and check that a recreated main screen shows only one tab fragment. A @Before step clears the
 * fragment's static instance, so no test sees one left by an earlier test.
 */
package com.obrevan.housekeeping.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.widget.MListView;
import com.obrevan.housekeeping.circle.CircleContentInfoActivity;
import com.obrevan.housekeeping.serviceorder.MyOrderFrg;
import com.talbeza.housekeeping.JobTest;
import com.talbeza.housekeeping.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class HousekeepingCircleFrgTest extends JobTest {

    /** The circle fragment is one per process; each test is a fresh start of the app. */
    @Before
    public void freshProcess() throws Exception {
        // The field is found by name through reflection; renaming it makes getDeclaredField throw
        // NoSuchFieldException and fail every test here.
        Field f = HousekeepingCircleFrg.class.getDeclaredField("housekeepingCircleFrg");
        f.setAccessible(true);
        f.set(null, null);
    }

    public static ListAdapter rows(MListView list) {
        // Counts and positions from the wrapped adapter exclude the list's header and footer
        // views.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Taps "查看更多" under the list. */
    public static void loadMore(MListView list) {
        ListAdapter all = list.getAdapter();
        ((ViewGroup) all.getView(all.getCount() - 1, null, list)).getChildAt(0).performClick();
    }

    MListView openCircleTab() {
        MainActivity main = login("zhangsan", "123456");
        main.findViewById(R.id.btn_nurse).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MListView list = main.findViewById(R.id.mlv_housekeepingcircle);
        // The first page holds five topics.
        waitUntil(() -> rows(list).getCount() == 5);
        return list;
    }

    @Test
    public void circleListPagesAndRefreshes() {
        MListView list = openCircleTab();
        View first = rows(list).getView(0, null, list);
        assertEquals("冬季家居保洁小窍门", text(first, R.id.hkc_title));
        assertEquals("1", text(first, R.id.praiseCount));
        assertEquals("1", text(first, R.id.commentCount));

        loadMore(list);
        // The second page adds two topics, for seven; a third request brings only the no-more-data
        // toast and leaves the count at seven.
        waitUntil(() -> rows(list).getCount() == 7);
        assertEquals("夏季防暑小知识", text(rows(list).getView(6, null, list), R.id.hkc_title));
        loadMore(list);
        waitUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, rows(list).getCount());

        pullDown(list);
        // A pull-down refresh reloads just the first page, so the count falls back to five.
        waitUntil(() -> rows(list).getCount() == 5);
    }

    static int iconRes(ImageView icon) {
        // The shadow bitmap records which drawable resource it was decoded from, which identifies
        // the icon shown; the icon's drawable must be a BitmapDrawable.
        return shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void topicDetailLikesCommentsAndShares() {
        MListView list = openCircleTab();
        // performItemClick takes a position in the full adapter, so the first topic sits after the
        // header views.
        list.performItemClick(rows(list).getView(0, null, list), list.getHeaderViewsCount(), 0);
        CircleContentInfoActivity detail = open(CircleContentInfoActivity.class, nextStarted(CircleContentInfoActivity.class));
        MListView comments = detail.findViewById(R.id.mlv_circle);
        waitUntil(() -> rows(comments).getCount() == 1);
        assertEquals("来源：阳光家政", text(detail.getWindow().getDecorView(), R.id.tv_hkc_detail_origin));
        // The topic body passed to the WebView carries an 80% width style.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data
                .contains("style=\"width:80%\""));
        ImageView like = detail.findViewById(R.id.iv_dianzan);
        assertEquals(R.drawable.tubiao_dianzan, iconRes(like));

        like.performClick();
        TextView praiseCount = detail.findViewById(R.id.tv_hkc_detail_praiseCount);
        waitUntil(() -> "2".equals(praiseCount.getText().toString()));
        assertEquals(R.drawable.tubiao_dianzan_orange, iconRes(like));

        // An empty comment is refused with a toast while the dialog stays open, so it is cancelled
        // before the next comment.
        comment(detail, "", false);
        assertEquals(app.getString(R.string.comment_null), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dlg_cancel).performClick();
        TextView commentCount = detail.findViewById(R.id.tv_hkc_detail_commentCount);
        comment(detail, "写得好", false);
        waitUntil(() -> "2".equals(commentCount.getText().toString()) && rows(comments).getCount() == 2);
        comment(detail, "受益匪浅 & 实用", true);
        waitUntil(() -> "3".equals(commentCount.getText().toString()) && rows(comments).getCount() == 3);
        // The newest comment comes first, and an anonymous one shows 匿名: as its author.
        View newest = rows(comments).getView(0, null, comments);
        assertEquals("匿名:", text(newest, R.id.tv_author));
        assertEquals("受益匪浅 & 实用", text(newest, R.id.tv_content));
        assertEquals("张秀兰", text(rows(comments).getView(1, null, comments), R.id.tv_author));
        // The list row picks up the new comment and like counts from the detail screen.
        waitUntil(() -> "3".equals(text(rows(list).getView(0, null, list), R.id.commentCount)));
        assertEquals("2", text(rows(list).getView(0, null, list), R.id.praiseCount));

        // No WeChat here: the timeline choice falls back to a friend share, which the SDK hands to
        // WeChat's entry activity.
        detail.findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_ll_circle).performClick();
        Intent wx = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        assertEquals(HttpOperation.BASE_URL_INIT + "app/topic/1", wx.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("冬季家居保洁小窍门", wx.getStringExtra("_wxobject_title"));
        assertEquals(0, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    /**
     * This assumes the dialog content's first child holds the text box at index 0 and the
     * anonymous check box at index 1.
     */
    static void comment(CircleContentInfoActivity detail, String text, boolean anonymous) {
        detail.findViewById(R.id.ll_pinlun).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        ViewGroup box = (ViewGroup) ((ViewGroup) dlg.findViewById(R.id.widget_dlg_content)).getChildAt(0);
        ((EditText) box.getChildAt(0)).setText(text);
        ((CheckBox) box.getChildAt(1)).setChecked(anonymous);
        dlg.findViewById(R.id.widget_dlg_ok).performClick();
    }

    /** The tab fragments shown in the main screen's content area. */
    static List<Fragment> shownTabs(MainActivity main) {
        List<Fragment> shown = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only fragments in the rl_content container that are not hidden count as shown.
            if (f.getId() == R.id.rl_content && !f.isHidden()) {
                shown.add(f);
            }
        }
        return shown;
    }

    @Test
    public void recreatedMainScreenShowsOneTab() {
        login("zhangsan", "123456");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        main.get().findViewById(R.id.btn_nurse).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate the restored fragments must still leave just the circle tab visible, and
        // switching tabs must again show exactly one.
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = shownTabs(main.get());
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof HousekeepingCircleFrg);
        main.get().findViewById(R.id.btn_work).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shown = shownTabs(main.get());
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof MyOrderFrg);
    }
}
