/*
 * Drives the item detail screen from the shop tab of a logged-in session. A tap on an item row
 * opens the detail with the intent the shop built. The detail's add and buy actions are checked
 * against the shared cart table, the shop's counters and the cart popup. The second case changes a
 * count inside a detail's cart popup, then checks that the shop tab and a newly opened detail both
 * show the new total and that nothing was logged under the EventBus tag.
 */
package com.talbeza.mobilepos.commodity;

import static com.talbeza.mobilepos.mallorder.ShopFrgTest.cart;
import static com.talbeza.mobilepos.mallorder.ShopFrgTest.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obrevan.housekeeping.startservice.StartServiceActivity;
import com.talbeza.housekeeping.JobTest;
import com.talbeza.housekeeping.R;
import com.talbeza.mobilepos.mallorder.ShopFrgTest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

public class DetailCommodityActivityTest extends JobTest {

    @Test
    public void itemRowOpensItsDetailWhichAddsToTheCartAndBuys() {
        View shop = ShopFrgTest.shop(login("zhangsan", "123456"));
        ListView items = shop.findViewById(R.id.list_fragment_detailcommodity);
        // One + on the first item row puts one of that item in the cart, which is why the detail's
        // counter starts at 1 rather than 0.
        ShopFrgTest.count(items, 1, 1);
        // Child 2 is the second item row, because child 0 of this list sits ahead of the items.
        items.performItemClick(items.getChildAt(2), 2, 2);
        DetailCommodityActivity detail = open(DetailCommodityActivity.class, nextStarted(DetailCommodityActivity.class));
        View root = detail.getWindow().getDecorView();
        assertEquals("深度保洁", text(root, R.id.tx_detail_commodity_item));
        assertEquals("120.00次", text(root, R.id.tx_detail_commodity_price));
        assertEquals("全屋深度清洁，含油烟机", text(root, R.id.tx_detail_commodity_content));
        assertEquals(View.GONE, root.findViewById(R.id.rl_detail_commodity_remark).getVisibility());
        assertEquals("1", text(root, R.id.tx_num_commodity));

        root.findViewById(R.id.tx_detail_commodity_add2car).performClick();
        root.findViewById(R.id.tx_detail_commodity_add2car).performClick();
        // Two adds take the shown item from 0 to 2 beside the first item's 1, so the counter reads
        // 3 and the popup total is 50.00 + 2 × 120.00 = 290.00.
        assertEquals("日常保洁×1 深度保洁×2", cart());
        assertEquals("3", text(root, R.id.tx_num_commodity));
        root.findViewById(R.id.rl_detail_commodity_car).performClick();
        idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertEquals("已选服务(3)", text(popup.getContentView(), R.id.tx_popu_selected_item));
        assertEquals("¥290.00", text(popup.getContentView(), R.id.tx_price_commodity));
        popup.dismiss();

        root.findViewById(R.id.tx_detail_commodity_buy).performClick();
        // Buying hands over to the start-service screen marked as coming from the shop, the same
        // hand-off that settling uses.
        assertEquals("JUMP_F_SHOP_STRING", nextStarted(StartServiceActivity.class).getStringExtra("JUMP_FROM_STRING"));
    }
    @Test
    @Config(qualifiers = "h900dp")
    public void aCountChangedInADetailsCartRefreshesTheShopAndTheNextDetailWithoutAnError() {
        View shop = ShopFrgTest.shop(login("zhangsan", "123456"));
        ListView items = shop.findViewById(R.id.list_fragment_detailcommodity);
        for (int row = 1; row <= 3; row++) {
            ShopFrgTest.count(items, row, 1);
        }
        items.performItemClick(items.getChildAt(1), 1, 1);
        View first = open(DetailCommodityActivity.class, nextStarted(DetailCommodityActivity.class)).getWindow().getDecorView();
        first.findViewById(R.id.rl_detail_commodity_car).performClick();
        idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // + on the popup's first row raises the cart from 3 units to 4 while the detail is still
        // open.
        ShopFrgTest.count(popup.getContentView().findViewById(R.id.lv_popu_shop_car), 0, 1);
        assertEquals("4", text(shop, R.id.tx_num_commodity));
        popup.dismiss();

        items.performItemClick(items.getChildAt(2), 2, 2);
        View second = open(DetailCommodityActivity.class, nextStarted(DetailCommodityActivity.class)).getWindow().getDecorView();
        assertEquals("4", text(second, R.id.tx_num_commodity));
        assertEquals(new ArrayList<>(), ShadowLog.getLogsForTag("EventBus"));
    }
}
