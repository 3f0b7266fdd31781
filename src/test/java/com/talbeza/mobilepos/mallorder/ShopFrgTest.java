/*
 * Tests the shop tab reached after logging in, and shares its helpers with the other shop tests:
 * shop opens the tab, count taps a row's count control, cart reads back the cart table, rows lists
 * the item names shown and scan feeds a QR result to the capture fragment. Each tap is followed by
 * idle, so the main looper runs posted work before the next step reads a view or the table. The
 * two cases cover category and search browsing, then the cart popup's changes, its clear button
 * and settling through the member's QR into the pay screen's intent.
 */
package com.talbeza.mobilepos.mallorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.main.MainActivity;
import com.obrevan.housekeeping.startservice.MipcaFragmentCapture;
import com.obrevan.housekeeping.startservice.StartServiceActivity;
import com.talbeza.housekeeping.JobTest;
import com.talbeza.housekeeping.R;
import com.talbeza.mobilepos.commodity.bean.SaleServiceInfoBean;

import org.junit.Test;

/** The shop tab: categories, items, search, the cart popup and settling through the member's QR. */
public class ShopFrgTest extends JobTest {

    /**
     * Opens the shop tab of the main screen reached by logging in (the start-up chain filled the shop
     * tables); returns the tab's view (the work tab uses the same ids).
     */
    public static View shop(MainActivity main) {
        // Each call removes one queued started activity, so the loop empties the queue and a later
        // nextStarted sees only the activities that the test's own taps start.
        while (shadowOf(main.getApplication()).getNextStartedActivity() != null) {
            // MainActivity's permission request
        }
        main.findViewById(R.id.btn_shop).performClick();
        idle();
        // The tab's fragment is looked up by its tag only after the click has been idled through;
        // the tests search its view for ids.
        return main.getSupportFragmentManager().findFragmentByTag("HINT_TAG").getView();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the + (or, with a negative count, the -) of the count control in the list's child row. */
    public static void count(ListView list, int child, int times) {
        ViewGroup count = list.getChildAt(child).findViewById(R.id.cl_detailcommodity_price);
        for (int i = 0; i < Math.abs(times); i++) {
            // Child 2 of the count control is the + and child 0 the -, so a count of -1 taps -
            // once; each tap is idled so the next one sees the updated row.
            count.getChildAt(times > 0 ? 2 : 0).performClick();
            idle();
        }
    }

    /** Cart rows as "name×count". */
    public static String cart() {
        StringBuilder sb = new StringBuilder();
        // Built from the cart table rather than from any view, in the order the adapter returns;
        // an empty cart gives the empty string.
        for (SaleServiceInfoBean b : HousekeepingApplication.getApplication().getDBAdapter().getShopCar()) {
            sb.append(sb.length() > 0 ? " " : "").append(b.getItemName()).append("×").append(b.getCountIncart());
        }
        return sb.toString();
    }

    static String rows(ListView list, int first) {
        StringBuilder sb = new StringBuilder();
        // Starts at the given child so that the row ahead of the items can be skipped; only rows
        // laid out as children are read.
        for (int i = first; i < list.getChildCount(); i++) {
            sb.append(i > first ? " " : "").append(text(list.getChildAt(i), R.id.text_detailcommodity_itemName));
        }
        return sb.toString();
    }

    /** Hands the scanner the app opened for the shop the member's QR, as the decoder does. */
    public static void scan(StartServiceActivity start, String qr) {
        assertEquals("JUMP_F_SHOP_STRING", start.getIntent().getStringExtra("JUMP_FROM_STRING"));
        MipcaFragmentCapture capture = (MipcaFragmentCapture) start.getSupportFragmentManager()
                .findFragmentById(R.id.fl_start_service_content);
        // The result carries the QR text alone, with no raw bytes or points, and null is passed as
        // the second argument.
        capture.handleDecode(new Result(qr, null, null, BarcodeFormat.QR_CODE), null);
    }

    @Test
    public void browseCategoriesAndSearchPutItemsInTheCart() {
        View shop = shop(login("zhangsan", "123456"));
        ListView classify = shop.findViewById(R.id.list_fragment_classify);
        ListView items = shop.findViewById(R.id.list_fragment_detailcommodity);
        assertEquals(3, classify.getCount());
        assertEquals("保洁服务", text(classify.getChildAt(0), R.id.text_list_fragment_classify));
        // The first category's list holds one extra row ahead of its three items, so item rows
        // begin at child 1.
        assertEquals(1 + 3, items.getCount());
        assertEquals("日常保洁", text(items.getChildAt(1), R.id.text_detailcommodity_itemName));

        classify.performItemClick(classify.getChildAt(1), 1, 1);
        idle();
        items = shop.findViewById(R.id.list_fragment_detailcommodity);
        assertEquals("老人陪护", rows(items, 1));
        count(items, 1, 2);
        assertEquals("老人陪护×2", cart());
        // Two taps on the only item give 120.00, so it costs 60.00 each.
        assertEquals("¥120.00", text(shop, R.id.tx_price_commodity));
        assertEquals("2", text(shop, R.id.tx_num_commodity));

        ((TextView) shop.findViewById(R.id.commodity_edit)).setText("保洁");
        shop.findViewById(R.id.imgbt_search_commodity).performClick();
        idle();
        items = shop.findViewById(R.id.list_fragment_detailcommodity);
        assertEquals("日常保洁 深度保洁", rows(items, 1));
        count(items, 2, 1);
        count(items, 1, 1);
        // The + and - on the first result cancel out and leave it out of the cart; the second
        // result adds 120.00, for 240.00 over three units.
        count(items, 1, -1);
        assertEquals("老人陪护×2 深度保洁×1", cart());
        assertEquals("¥240.00", text(shop, R.id.tx_price_commodity));
        assertEquals("3", text(shop, R.id.tx_num_commodity));
    }

    @Test
    public void cartPopupChangesClearsAndSettlesThroughTheMembersQr() {
        View shop = shop(login("zhangsan", "123456"));
        ListView items = shop.findViewById(R.id.list_fragment_detailcommodity);
        count(items, 1, 2);
        count(items, 2, 1);
        shop.findViewById(R.id.rl_conmmodity).performClick();
        idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View pop = popup.getContentView();
        assertEquals("已选服务(3)", text(pop, R.id.tx_popu_selected_item));
        ListView rows = pop.findViewById(R.id.lv_popu_shop_car);
        // + on the first popup row takes it from 2 to 3, and - on the second takes it from 1 to 0,
        // which drops it from the cart; three units remain at 50.00 each, for 150.00.
        count(rows, 0, 1);
        count(rows, 1, -1);
        assertEquals("日常保洁×3", cart());
        assertEquals("已选服务(3)", text(pop, R.id.tx_popu_selected_item));
        assertEquals("¥150.00", text(pop, R.id.tx_price_commodity));
        assertEquals("¥150.00", text(shop, R.id.tx_price_commodity));

        pop.findViewById(R.id.tx_popu_clean).performClick();
        idle();
        assertFalse(popup.isShowing());
        assertEquals("", cart());
        assertEquals(View.GONE, shop.findViewById(R.id.tx_num_commodity).getVisibility());
        // the item list no longer shows the cleared counts: + starts again from 0
        count(items, 1, 1);
        assertEquals("日常保洁×1", cart());
        assertEquals("¥50.00", text(shop, R.id.tx_price_commodity));

        shop.findViewById(R.id.rl_conmmodity).performClick();
        idle();
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tx_settle_commodity).performClick();
        // Settling goes through the start-service screen's scanner, and the member's details then
        // travel to the pay screen as intent extras.
        scan(open(StartServiceActivity.class, nextStarted(StartServiceActivity.class)), "2001,1");
        Intent pay = nextStarted(OrderToPayActivity.class);
        assertEquals("王阿姨", pay.getStringExtra("realName"));
        assertEquals("8800001", pay.getStringExtra("clinetNO"));
        assertEquals("金卡会员", pay.getStringExtra("LevelName"));
        assertEquals("1000.00", pay.getStringExtra("balance"));
        assertEquals("1", pay.getStringExtra("orgId"));
    }
}
