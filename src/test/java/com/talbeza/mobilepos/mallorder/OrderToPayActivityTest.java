package com.talbeza.mobilepos.mallorder;

import static com.talbeza.mobilepos.mallorder.ShopFrgTest.cart;
import static com.talbeza.mobilepos.mallorder.ShopFrgTest.count;
import static com.talbeza.mobilepos.mallorder.ShopFrgTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanrefen.healson.data.Url;
import com.lanrefen.healson.load.HttpOperation;
import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.main.MainActivity;
import com.obrevan.housekeeping.startservice.StartServiceActivity;
import com.talbeza.housekeeping.JobTest;
import com.talbeza.housekeeping.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.HousekeepingServer;
import java.nio.charset.Charset;
import java.nio.file.Files;

/** Paying the cart with the member card (or cash) and the receipt screens. */
@Config(qualifiers = "h900dp")
public class OrderToPayActivityTest extends JobTest {

    private View root;

    /** From the shop tab: + taps on the item rows, settle, the member's QR; returns the pay screen. */
    private OrderToPayActivity pay(String qr, int... taps) {
        View shop = ShopFrgTest.shop(login("zhangsan", "123456"));
        ListView items = shop.findViewById(R.id.list_fragment_detailcommodity);
        for (int i = 0; i < taps.length; i++) {
            count(items, i + 1, taps[i]);
        }
        shop.findViewById(R.id.tx_settle_commodity).performClick();
        ShopFrgTest.scan(open(StartServiceActivity.class, nextStarted(StartServiceActivity.class)), qr);
        OrderToPayActivity pay = open(OrderToPayActivity.class, nextStarted(OrderToPayActivity.class));
        root = pay.getWindow().getDecorView();
        waitUntil(() -> text(root, R.id.tx_order_toservicie_customer_paystyle).length() > 0);
        return pay;
    }

    private PopupWindow submit() {
        root.findViewById(R.id.tx_order_bottom_submit).performClick();
        idle();
        return shadowOf(app).getLatestPopupWindow();
    }

    private static void password(PopupWindow popup, String pwd) {
        ((EditText) ((ViewGroup) popup.getContentView().findViewById(R.id.ed_popu_limit)).getChildAt(1)).setText(pwd);
        idle();
    }

    /** The card as the server holds it now. */
    private static String card(String uid) {
        return new HttpOperation().getDatabyNet("GET", Url.GET_USERINFO_FORUID + "?uid=" + uid, "");
    }

    /** A swipe to the left over a row opens its delete button. */
    private static void swipe(View row) {
        long t = SystemClock.uptimeMillis();
        int y = row.getHeight() / 2;
        int[] xs = {row.getWidth() - 5, row.getWidth() / 2, 5, 5};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], xs[i], y, 0));
        }
    }

    @Test
    public void memberCardPaysLevelPricesWithThePasswordOverTheLimit() {
        pay("2001,1", 2, 1, 1);
        assertEquals("王阿姨 8800001 金卡会员 1000.00 会员卡", text(root, R.id.tx_order_servicing_name) + " "
                + text(root, R.id.tx_order_toservicie_customer_cardno) + " " + text(root, R.id.tx_order_toservicie_customer_level)
                + " " + text(root, R.id.tx_order_toservicie_customer_balance) + " " + text(root, R.id.tx_order_toservicie_customer_paystyle));
        ListView rows = root.findViewById(R.id.list_activity_order);
        assertEquals("¥40.00小时", text(rows.getChildAt(0), R.id.text_detailcommodity_price));
        assertEquals("¥50.00小时", text(rows.getChildAt(0), R.id.text_detailcommodity_unit));
        assertEquals("¥80.00次", text(rows.getChildAt(2), R.id.text_detailcommodity_price));
        assertEquals("¥260.00 4", text(root, R.id.tx_price_commodity) + " " + text(root, R.id.tx_num_commodity));

        swipe(rows.getChildAt(2));
        rows.getChildAt(2).findViewById(R.id.btnDelete).performClick();
        idle();
        count(rows, 1, 1);
        assertEquals("日常保洁×2 深度保洁×2", cart());
        assertEquals("¥280.00 4", text(root, R.id.tx_price_commodity) + " " + text(root, R.id.tx_num_commodity));

        root.findViewById(R.id.ly_paystyle).performClick();
        View ways = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("现金 银行卡", text(ways, R.id.tx_popu_payway_cash) + " " + text(ways, R.id.tx_popu_payway_card));
        assertTrue(ways.findViewById(R.id.img_order_popu_membercheck).isSelected());
        ways.findViewById(R.id.rl_popu_member).performClick();

        password(submit(), "111111");
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        password(submit(), "123456");
        Intent receipt = nextStarted(SettlementPosFinishActivity.class);
        assertEquals("日常保洁@深度保洁@ 2@2 40.00@100.00 280.0 会员卡", receipt.getStringExtra("itemNames") + " "
                + receipt.getStringExtra("itemAmounts") + " " + receipt.getStringExtra("itemActualPrices") + " "
                + receipt.getDoubleExtra("paymentAmount", 0) + " " + receipt.getStringExtra("paymentType"));
        assertTrue(card("2001"), card("2001").contains("\"balance\":720.0"));
    }

    @Test
    public void tooSmallABalanceOpensTheBalancePopupWhileCashPays() {
        pay("2002,1", 1);
        assertEquals("¥48.00 30.00", text(root, R.id.tx_price_commodity) + " " + text(root, R.id.tx_order_toservicie_customer_balance));
        PopupWindow balance = submit();
        assertTrue(balance.getContentView().findViewById(R.id.tx_popu_ensure) != null && balance.isShowing());
        balance.dismiss();

        root.findViewById(R.id.ly_paystyle).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rl_popu_cash).performClick();
        submit();
        assertEquals("现金", nextStarted(SettlementPosFinishActivity.class).getStringExtra("paymentType"));
        assertTrue(card("2002"), card("2002").contains("\"balance\":30.0"));
    }

    @Test
    public void submitWithNoSelectedRowOrNoPaymentMethodsStaysOnTheScreen() {
        OrderToPayActivity pay = pay("2001,1", 1);
        ContentValues cv = new ContentValues();
        cv.put("SHOP_CAR_id", "1");
        cv.put("SHOP_CAR_select", "false");
        HousekeepingApplication.getApplication().getDBAdapter().updateShopCarTable(cv);
        submit();
        assertEquals("请先选择服务项目", ShadowToast.getTextOfLatestToast());

        cv.put("SHOP_CAR_select", "true");
        HousekeepingApplication.getApplication().getDBAdapter().updateShopCarTable(cv);
        // with the server gone the payment methods never load
        HousekeepingServer.stop();
        root = open(OrderToPayActivity.class, pay.getIntent()).getWindow().getDecorView();
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        root.findViewById(R.id.ly_paystyle).performClick();
        assertSame(before, submit());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** Puts one row back in the cart, as a tap on + does. */
    private static void oneInCart() {
        ContentValues cv = new ContentValues();
        for (String[] kv : new String[][]{{"id", "3"}, {"itemName", "擦玻璃"}, {"islimit", "0"}, {"price", "80.0"},
                {"status", "1"}, {"countIncart", "1"}, {"select", "true"}}) {
            cv.put("SHOP_CAR_" + kv[0], kv[1]);
        }
        HousekeepingApplication.getApplication().getDBAdapter().updateShopCarTable(cv);
    }

    @Test
    public void receiptsShowPrintAndFinishBackToTheMainScreen() throws Exception {
        pay("2001,1", 1, 1);
        submit();
        Intent receipt = nextStarted(SettlementPosFinishActivity.class);
        File port = File.createTempFile("printer", ".bin");
        port.deleteOnExit();
        System.setProperty("hdx.printer.port", port.getPath());
        Class<?>[] screens = {SettlementPosFinishActivity.class, SettlementFinishActivity.class, SettlementPosNewFinishActivity.class};
        for (Class<?> screen : screens) {
            Activity done = open((Class<Activity>) screen, new Intent(receipt).setClass(app, screen));
            View v = done.getWindow().getDecorView();
            assertEquals("王阿姨 8800001 会员卡 消费", text(v, R.id.tx_project_cust_name) + " " + text(v, R.id.tx_project_cust_cardno)
                    + " " + text(v, R.id.tx_project_cust_spend_paystyle) + " " + text(v, R.id.tx_project_cust_spend_style));
            assertEquals(receipt.getStringExtra("serialNO"), text(v, R.id.tx_project_cust_trading));
            assertEquals("日常保洁\n\n深度保洁 1/¥40.00\n\n1/¥100.00 ¥40.00\n\n¥100.00 ¥140.00", text(v, R.id.tx_project_item) + " "
                    + text(v, R.id.tx_print_num) + " " + text(v, R.id.tx_print_price) + " " + text(v, R.id.tx_total));
            if (screen == SettlementPosFinishActivity.class) {
                assertEquals(receipt.getStringExtra("tradeDate"), text(v, R.id.tx_project_cust_tradedate));
                v.findViewById(R.id.tx_print_note).performClick();
                waitUntil(() -> new String(bytes(port), Charset.forName("GBK")).split("实付金额: 140.00").length == 3);
                String printed = new String(bytes(port), Charset.forName("GBK"));
                assertTrue(printed, printed.startsWith("\u001ba\u0001"));
                assertTrue(printed, printed.contains("阳光家政\n        会员订单小票凭证\n"));
                assertTrue(printed, printed.contains("会员姓名: 王阿姨\n会员卡号: 8800001\n"));
                assertTrue(printed, printed.contains("日常保洁     1/40.00    40.00\n"));
                assertTrue(printed, printed.contains("\n\u001dVB \u001dV0"));
            } else {
                oneInCart();
            }
            assertEquals(screen == SettlementFinishActivity.class ? View.GONE : View.VISIBLE,
                    v.findViewById(R.id.rl_print).getVisibility());
            v.findViewById(screen == SettlementFinishActivity.class ? R.id.action_back : R.id.tx_print_finish).performClick();
            assertEquals("", cart());
            nextStarted(MainActivity.class);
            assertTrue(done.isFinishing());
        }
        System.clearProperty("hdx.printer.port");
    }

    private static byte[] bytes(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
