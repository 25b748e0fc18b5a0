/*
 * Drives the order screens under Robolectric against the in-process BackendServer, tapping views
 * as a user does. Each test checks what the screens show and what the backend now holds, which the
 * static helpers read back through the app's own ServiceProvider and OrderApi. Screens are reached
 * with next or started, and replies are awaited with waitUntil polls. Some tests hold replies on
 * TestSchedulers or give a screen an offline api factory, or make PayTask or WXAPIFactory answer
 * paid; each of these switches is undone in a finally block so later tests get the defaults.
 */
package com.garvatix.zuzuxia365;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.allen.library.SuperTextView;
import com.garvatix.zuzuxia365.activity.AddressActivity;
import com.garvatix.zuzuxia365.activity.AppreciationActivity;
import com.garvatix.zuzuxia365.activity.CommentListActivity;
import com.garvatix.zuzuxia365.activity.GoodsDetailActivity;
import com.garvatix.zuzuxia365.activity.MainActivity;
import com.garvatix.zuzuxia365.activity.MyCouponActivity;
import com.garvatix.zuzuxia365.activity.MyOrderActivity;
import com.garvatix.zuzuxia365.activity.MyOrderDealActivity;
import com.garvatix.zuzuxia365.activity.MyOrderDepositActivity;
import com.garvatix.zuzuxia365.activity.MyOrderDetailActivity;
import com.garvatix.zuzuxia365.activity.MyOrderHistoryActivity;
import com.garvatix.zuzuxia365.activity.MyOrderPayActivity;
import com.garvatix.zuzuxia365.activity.MyOrderReturnActivity;
import com.garvatix.zuzuxia365.activity.MyOrderWuliuActivity;
import com.garvatix.zuzuxia365.activity.OrderHistoryActivity;
import com.garvatix.zuzuxia365.api.CommentApi;
import com.garvatix.zuzuxia365.api.OrderApi;
import com.garvatix.zuzuxia365.entity.CommentDetailEntity;
import com.garvatix.zuzuxia365.entity.OrderDetailEntity;
import com.garvatix.zuzuxia365.entity.OrderEntity;
import com.garvatix.zuzuxia365.util.ServiceProvider;
import com.garvatix.zuzuxia365.wxapi.WXPayEntryActivity;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.BackendServer;

import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The order jobs O1–O8 as the user reaches them, with orders the app itself creates from goods
 * detail and the seed's orders past unpaid (demo user 13800138000). The backend keeps its state for
 * the whole JVM, so each test changes a seed order no other test here relies on.
 */
public class OrderJobsTest extends AppTest {

    /**
     * Goods names as their detail and order screens show them, matched by waitForText; the tests
     * order them by id 101 (SUBMARINER), 402 (TANK), 502 (PRX) and 103 (DAYTONA).
     */
    static final String SUBMARINER = "潜航者型 黑水鬼 40mm";
    static final String TANK = "坦克系列 小号";
    static final String PRX = "PRX系列 40mm";
    static final String DAYTONA = "宇宙计型 迪通拿 白盘";

    /** Orders goods from its detail page as the user does (我要租 or 我要买, 确定); returns the order screen it opens. */
    static MyOrderActivity order(long goodsId, String name, boolean rent) {
        // The goods id goes in as a long extra named goodsID, the same key the tests later read
        // back from started GoodsDetailActivity intents.
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent(app(), GoodsDetailActivity.class).putExtra("goodsID", goodsId)).setup().get();
        // Waiting for the name ensures the detail has loaded before the footer button is tapped;
        // tapping earlier could act on an empty page.
        waitForText(detail, name);
        tap(detail, rent ? R.id.footer_woyaozu : R.id.footer_woyaomai);
        tap(detail, R.id.comfire);
        return next(detail, MyOrderActivity.class);
    }

    /** The list row (child of a RecyclerView) that shows the text. */
    static View row(Activity activity, String text) {
        // The text must lie inside a RecyclerView; the loop climbs from the matching view one
        // parent at a time and stops at the direct child of the list, which is the whole row.
        View v = waitForText(activity, text);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The section row that follows a goods row in the history lists. */
    static View sectionOf(Activity activity, String goods) {
        // Relies on the list laying out each goods row directly followed by its section row; if
        // the goods row is the last attached child, getChildAt returns null.
        View row = row(activity, goods);
        RecyclerView list = (RecyclerView) row.getParent();
        return list.getChildAt(list.indexOfChild(row) + 1);
    }

    static void tapIn(View row, int id) {
        // Clicks the view inside the given row and lets the main looper run, so handlers the click
        // posts have run before the test goes on.
        row.findViewById(id).performClick();
        idle();
    }

    static List<String> texts(Activity a) {
        return visibleTexts(a.getWindow().getDecorView());
    }

    /**
     * The count shown in a row's item_zhi view changes only after the backend replies, so the
     * check is polled; the row is looked up again on each poll in case the list rebound it.
     */
    static void waitForCount(final Activity a, final String goods, final String count) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count.equals(((TextView) row(a, goods).findViewById(R.id.item_zhi)).getText().toString());
            }
        });
    }

    /** The unpaid order of a type (1 rent, 2 buy) as the backend now holds it, read with the app's api. */
    static ArrayList<OrderEntity.OrderWarpList.OrderWarp.Order> unpaid(int type) {
        // Reads straight from the backend with a blocking call, bypassing any screen, so it shows
        // what the server holds rather than what a list displays.
        OrderEntity.OrderWarpList data = new ServiceProvider(app()).create(OrderApi.class)
                .getOrders(((MyApplication) app()).getToken()).blockingFirst().getData();
        // Any type other than 1 reads the buy list. Only the first group is returned, and an empty
        // group list gives an empty ArrayList rather than failing on get(0).
        List<OrderEntity.OrderWarpList.OrderWarp> warps = type == 1 ? data.getRent_list() : data.getBuy_list();
        return warps.isEmpty() ? new ArrayList<OrderEntity.OrderWarpList.OrderWarp.Order>() : warps.get(0).getList();
    }

    static void confirm(AlertDialog dialog) {
        // Clicks the positive button and idles, so the dialog's listener and anything it posts
        // have run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens MyOrderActivity from the Mine tab's 租赁订单 (rent) or 购买订单 (buy) entry. */
    static MyOrderActivity myOrders(MainActivity main, boolean rent) {
        // Tab index 3 holds the Mine page with the order entries; idle lets the tab switch finish
        // before the entry is tapped.
        main.setCurrentTab(3);
        idle();
        tap(main, rent ? R.id.zulindingdan : R.id.goumaidingdan);
        MyOrderActivity orders = next(main, MyOrderActivity.class);
        // The screen's title text tells rent from buy, so waiting for it also checks that the
        // right entry was opened.
        waitForText(orders, rent ? "租赁订单" : "购买订单");
        return orders;
    }

    static Intent started(Activity from, Class<? extends Activity> type) {
        // Robolectric removes the intent from the queue, so each call checks the next start in
        // order; a null result, when nothing was started, fails with a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void pickRelet(Activity orders, int position) {
        ((Spinner) row(orders, SUBMARINER).findViewById(R.id.guihuan_spinner)).setSelection(position, false);
        idle();
        confirm((AlertDialog) ShadowDialog.getLatestDialog());
    }

    /** The right-hand value of a SuperTextView row of the pay footer. */
    static String right(Activity a, int id) {
        // Returns the right string as displayed, with its currency sign; callers strip the first
        // character to get the number.
        return ((SuperTextView) a.findViewById(id)).getRightString();
    }

    /** On a deal screen without an address: picks the demo user's address in AddressActivity. */
    static void pickAddress(MyOrderDealActivity deal) {
        // The deal screen opens AddressActivity; selecting the row holding the seed consignee's
        // name must finish it and fill the deal's consignee line.
        tapText(deal, "添加收货地址");
        AddressActivity addresses = next(deal, AddressActivity.class);
        tapIn(row(addresses, "王杰"), R.id.select_address);
        assertTrue(addresses.isFinishing());
        waitForText(deal, "收货人：王杰");
    }

    static void waitForToast(final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares with the latest toast only, so a later toast with other text would keep
                // this wait going.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The page the backend serves at a URL a WebView of the app loads. */
    static String page(String url) throws Exception {
        // The \A delimiter makes the first token the whole stream, so next() returns the entire
        // page; an empty reply would throw NoSuchElementException.
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            return in.next();
        }
    }

    /** Order numbers of the history (order/history) of a type, read with the app's api. */
    static List<String> historySns(int type) {
        // Asks for page 1 with 50 entries, so an order beyond the first 50 of its type would be
        // missed.
        List<String> sns = new ArrayList<>();
        for (OrderEntity.OrderWarpList.OrderWarp warp : new ServiceProvider(app()).create(OrderApi.class)
                .getOrderHistory(((MyApplication) app()).getToken(), 1, 50, type).blockingFirst().getData().getData()) {
            sns.add(warp.getOrder_sn());
        }
        return sns;
    }

    static void waitForTab(MyOrderActivity orders, final int position) {
        final TabLayout tabs = orders.findViewById(R.id.order_tabs);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled because the screen selects a tab itself after a server reply, not in
                // response to a test tap.
                return tabs.getSelectedTabPosition() == position;
            }
        });
    }

    /** The success dialog a paid answer shows, once it shows. */
    static AlertDialog paidDialog() {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The check takes both conditions because an earlier, dismissed dialog may still
                // be the latest one until the success dialog appears.
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        AlertDialog paid = (AlertDialog) ShadowDialog.getLatestDialog();
        // The text check makes sure this AlertDialog is the payment success dialog and not another
        // one, such as a relet picker.
        assertTrue(visibleTexts(paid.getWindow().getDecorView()).contains("租借成功，快递签收次日开始计费。"));
        return paid;
    }

    /** The trade number a screen cut from its Alipay answer, the one it sends to order/pay_query. */
    static Object tradeNo(Activity screen, String field) throws Exception {
        // getDeclaredField finds only fields declared on the screen's own class, not inherited
        // ones, and throws NoSuchFieldException for any other name; the tests also use this to
        // read the boolean uploadDone.
        Field f = screen.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(screen);
    }

    /**
     * Wrapped as a Callable so waitUntil can poll until a screen finishes itself after an
     * asynchronous reply.
     */
    static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    static OrderHistoryActivity orderHistory(MainActivity main) {
        main.setCurrentTab(3);
        idle();
        tap(main, R.id.order_history);
        return next(main, OrderHistoryActivity.class);
    }

    /** A picture on the device, as the image picker hands it back. */
    static ImageItem picture(String name, int color) throws Exception {
        // Written to the app's external files dir so the path handed back in the ImageItem points
        // to a readable PNG.
        File file = new File(app().getExternalFilesDir(null), name);
        // A small 40×30 bitmap filled with one colour is enough for the upload; distinct colours
        // and names keep the files apart.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.path = file.getPath();
        item.name = name;
        return item;
    }

    // O1
    @Test
    public void myOrdersRentAndBuyTabsQuantityDeleteAndLinks() {
        launch();
        // This phone number is used by no other test, so the unpaid lists below hold only the
        // orders this test creates.
        login("13900001301");
        // A purchase order shows on the 购买订单 tab, and its quantity and deal are its own
        MyOrderActivity buy = order(502, PRX, false);
        waitForText(buy, PRX);
        assertTrue(texts(buy).containsAll(asList("购买订单", "待签收", "历史订单")));
        tapIn(row(buy, PRX), R.id.item_jia);
        waitForCount(buy, PRX, "2");
        // The + tap reaches the server: the buy order now has quantity 2.
        assertEquals(2, unpaid(2).get(0).getGoods_num());
        tap(buy, R.id.order_btn);
        MyOrderDealActivity buyDeal = next(buy, MyOrderDealActivity.class);
        // The buy deal screen shows only the purchase order and its buy-specific submit label.
        assertTrue(texts(buyDeal).containsAll(asList(PRX, "￥：2980", "提交购买订单")));

        // A second rent order is added first, so the rent list shows two rows and the delete below
        // can be checked against the row that stays.
        order(402, TANK, true);
        final MyOrderActivity rent = order(101, SUBMARINER, true);
        waitForText(rent, TANK);
        assertTrue(texts(rent).containsAll(asList("租赁订单", "待签收", "待归还", "历史订单")));
        tapIn(row(rent, SUBMARINER), R.id.item_jia);
        waitForCount(rent, SUBMARINER, "2");
        tapIn(row(rent, SUBMARINER), R.id.item_jian);
        waitForCount(rent, SUBMARINER, "1");
        // − at 1 sends nothing (the backend would refuse it with a message)
        tapIn(row(rent, SUBMARINER), R.id.item_jian);
        tapIn(row(rent, TANK), R.id.item_del);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(rent.getWindow().getDecorView(), TANK) == null;
            }
        });
        // Checks that no toast has been shown at any point so far, which covers the − tap at 1 and
        // the delete.
        assertNull(ShadowToast.getTextOfLatestToast());
        // After the delete only goods 101 is left unpaid, with its count back to 1 after +1 and
        // −1.
        List<OrderEntity.OrderWarpList.OrderWarp.Order> held = unpaid(1);
        assertEquals(1, held.size());
        assertEquals(101, held.get(0).getGoods_id());
        assertEquals(1, held.get(0).getGoods_num());
        // Rent edits left the buy order's quantity untouched.
        assertEquals(2, unpaid(2).get(0).getGoods_num());

        tapIn(row(rent, SUBMARINER), R.id.zulin_iv);
        assertEquals(101, started(rent, GoodsDetailActivity.class).getLongExtra("goodsID", 0));
        tap(rent, R.id.order_btn);
        MyOrderDealActivity rentDeal = next(rent, MyOrderDealActivity.class);
        List<String> dealTexts = texts(rentDeal);
        assertTrue(dealTexts.containsAll(asList(SUBMARINER, "租期：680元/7天", "提交租赁订单")));
        // The rent deal takes only rent goods, never the purchase order made earlier by the same
        // user.
        assertTrue(!dealTexts.contains(PRX));
    }
    // O1: the seed's orders past unpaid, on the 待签收, 待归还 and 历史订单 tabs
    @Test
    public void myOrdersSignReturnAndHistoryTabs() throws Exception {
        MainActivity main = (MainActivity) launch();
        // The seed user's orders in later states are shared, so each test changes a different seed
        // order.
        login("13800138000");
        final MyOrderActivity orders = myOrders(main, true);
        tapText(orders, "待签收");
        View signed = row(orders, "海马300米潜水表 42mm");
        tapIn(signed, R.id.daishou_iv);
        assertEquals(201, started(orders, GoodsDetailActivity.class).getLongExtra("goodsID", 0));
        // A click on the row itself, not on its image, opens the order detail, keyed by orderSn.
        signed.performClick();
        assertEquals("S20240101", started(orders, MyOrderDetailActivity.class).getStringExtra("orderSn"));
        View section = row(orders, "查看物流");
        tapIn(section, R.id.daishou_wuliu);
        assertEquals("S20240101", started(orders, MyOrderWuliuActivity.class).getStringExtra("orderSn"));

        tapText(orders, "待归还");
        // "请选择" is the relet spinner's default entry, shown before any period is picked.
        assertTrue(texts(orders).containsAll(asList("剩余2天", "请选择")));
        pickRelet(orders, 2);
        assertTrue(texts(orders).contains("续租：1180元/15天"));
        tap(orders, R.id.pay_ali);
        // Without a result status set, the Alipay answer is unpaid and the screen shows this
        // toast.
        waitForToast("支付失败");
        pickRelet(orders, 1);
        tap(orders, R.id.pay_wechat);
        waitForToast("微信支付失败!!!");
        // The return form gets both the order number and the goods id, the latter as a long extra.
        tapIn(row(orders, SUBMARINER), R.id.guihuan_huan);
        Intent back = started(orders, MyOrderReturnActivity.class);
        assertEquals("S20240102", back.getStringExtra("orderSn"));
        assertEquals(101, back.getLongExtra("goodsId", 0));
        tapIn(row(orders, SUBMARINER), R.id.guihuan_mai);
        assertEquals(101, started(orders, GoodsDetailActivity.class).getLongExtra("goodsID", 0));

        tapText(orders, "历史订单");
        tapIn(row(orders, "查看评价"), R.id.daishou_wuliu);
        // The history row's comment link sends goodsId −1 as an explicit extra; it is not
        // getLongExtra's default of 0.
        assertEquals(-1L, started(orders, CommentListActivity.class).getLongExtra("goodsId", 0));

        // Confirming receipt moves the order on to 待归还
        tapText(orders, "待签收");
        // The confirm button lives in the section row that follows the goods row, hence sectionOf.
        tapIn(sectionOf(orders, "海马300米潜水表 42mm"), R.id.daishou_queren);
        confirm((AlertDialog) ShadowDialog.getLatestDialog());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() { // the app moves on to 历史订单 once the server confirms
                // The rent list has four tabs (unpaid, 待签收, 待归还, 历史订单), so position 3 is the
                // history page.
                return ((RecyclerViewPager) orders.findViewById(R.id.order_viewpager)).getCurrentPosition() == 3;
            }
        });
        tapText(orders, "待归还");
        waitForText(orders, "海马300米潜水表 42mm");
        // The newly confirmed order starts its countdown: this row reads 7 days.
        assertEquals("剩余7天", ((TextView) row(orders, "海马300米潜水表 42mm").findViewById(R.id.guihuan_shengyu)).getText().toString());

        // A relet paid by Alipay adds the chosen 15 days once the provider's notice comes
        PayTask.setResultStatus("9000");
        try {
            pickRelet(orders, 2);
            tap(orders, R.id.pay_ali);
            AlertDialog paid = paidDialog();
            // The backend's payment notice for S20240102 returns a trade number, and it must match
            // the one the screen kept in its tradeNo field.
            assertEquals(BackendServer.notifyPaid("S20240102"), tradeNo(orders, "tradeNo"));
            confirm(paid);
        } finally {
            // Reset in finally so a failed assertion cannot leave later tests with payments that
            // succeed.
            PayTask.setResultStatus(null);
        }
        // The relet adds 15 days to the 2 left on S20240102, so the row now shows 2 + 15 = 17
        // days.
        waitForText(orders, "剩余17天");
    }

    // O1: + and 删除 tapped on two rows before the first reply comes: each reply acts on its own row
    @Test
    public void myOrdersTapsOnTwoRowsBeforeTheReplies() {
        launch();
        login("13900001311");
        order(402, TANK, true);
        MyOrderActivity rent = order(101, SUBMARINER, true);
        waitForText(rent, TANK);
        // Requests started from here on wait on this scheduler until triggerActions, so both taps
        // are made before either reply arrives.
        TestScheduler network = holdRequests();
        try {
            tapIn(row(rent, TANK), R.id.item_jia);
            tapIn(row(rent, SUBMARINER), R.id.item_jia);
            // Both + replies are released together; each must update its own row, not whichever
            // row was tapped last.
            network.triggerActions();
            idle();
            assertEquals("2", ((TextView) row(rent, TANK).findViewById(R.id.item_zhi)).getText().toString());
            assertEquals("2", ((TextView) row(rent, SUBMARINER).findViewById(R.id.item_zhi)).getText().toString());
            tapIn(row(rent, TANK), R.id.item_del);
            tapIn(row(rent, SUBMARINER), R.id.item_del);
            network.triggerActions();
            idle();
        } finally {
            // Clears the hook that holdRequests set up, so later requests run on real threads
            // again.
            RxJavaPlugins.setNewThreadSchedulerHandler(null);
        }
        assertNull(findText(rent.getWindow().getDecorView(), TANK));
        assertNull(findText(rent.getWindow().getDecorView(), SUBMARINER));
        // Both deletes reached the backend, leaving this user no unpaid rent order.
        assertTrue(unpaid(1).isEmpty());
    }

    // O2
    @Test
    public void dealScreenTakesTheDefaultOrAPickedAddressAndSavesIt() {
        launch();
        login("13800138000");
        order(202, "超霸系列 月球表", true);
        MyOrderActivity orders = order(102, "日志型 36mm 蓝盘", true);
        waitForText(orders, "超霸系列 月球表");
        tap(orders, R.id.order_btn);
        MyOrderDealActivity deal = next(orders, MyOrderDealActivity.class);
        assertTrue(texts(deal).containsAll(asList("超霸系列 月球表", "日志型 36mm 蓝盘", "提交租赁订单")));
        // No address yet: submitting only asks for one
        tap(deal, R.id.deal_btn);
        waitForText(deal, "请添加地址");
        assertNull(shadowOf(deal).getNextStartedActivity());
        pickAddress(deal);
        // The picked address's full text is now shown on the deal screen.
        assertTrue(texts(deal).contains("北京市 朝阳区 建国路88号SOHO现代城2号楼1203"));

        // The picked address is now the default, which the next deal screen shows at once
        tap(orders, R.id.order_btn);
        // A new deal screen opened from the same order list shows the consignee at once, so
        // picking the address also made it the default.
        MyOrderDealActivity again = next(orders, MyOrderDealActivity.class);
        assertTrue(texts(again).containsAll(asList("收货人：王杰", "13800138000")));
        tap(again, R.id.deal_btn);
        Intent pay = next(again, MyOrderPayActivity.class).getIntent();
        assertTrue(pay.getBooleanExtra("isRent", false));
        // The pay screen is given the backend's unpaid order number and isRent true; the order
        // detail read back confirms the consignee was saved on the order.
        assertEquals(unpaid(1).get(0).getOrder_sn(), pay.getStringExtra("orderSn"));
        OrderDetailEntity.OrderDetail saved = new ServiceProvider(app()).create(OrderApi.class)
                .getOrderDetail(((MyApplication) app()).getToken(), pay.getStringExtra("orderSn")).blockingFirst().getData();
        assertEquals("王杰", saved.getShipping().getConsignee());
    }

    // O3
    @Test
    public void payScreenTakesACouponAndPaysThroughTheBillingStandIns() throws Exception {
        MainActivity main = (MainActivity) launch();
        login("13800138000");
        MyOrderActivity orders = order(302, "康卡斯潜水系列 女款", true);
        waitForText(orders, "康卡斯潜水系列 女款");
        tap(orders, R.id.order_btn);
        MyOrderDealActivity deal = next(orders, MyOrderDealActivity.class);
        pickAddress(deal);
        tap(deal, R.id.deal_btn);
        final MyOrderPayActivity pay = next(deal, MyOrderPayActivity.class);
        waitForText(pay, "租金 ￥180");
        // The total is read from a right value such as "￥N" by dropping the currency sign; the
        // coupon below must lower the paid value by exactly 50.
        int total = Integer.parseInt(right(pay, R.id.zongjia_sum).substring(1));
        assertEquals("￥" + total, right(pay, R.id.shifu_sum));

        tapText(pay, "请选择");
        MyCouponActivity coupons = next(pay, MyCouponActivity.class);
        // The coupon screen is told the order type, 1 for rent, so it can list matching coupons.
        assertEquals(1, coupons.getIntent().getIntExtra("orderType", 0));
        tapText(coupons, "新人租表券");
        assertTrue(coupons.isFinishing());
        assertEquals("新人租表券", right(pay, R.id.youhui_sum));
        assertEquals("￥" + (total - 50), right(pay, R.id.shifu_sum));

        // Both billing services answer unpaid: the screens stay as they are
        tap(pay, R.id.deal_btn);
        tap(pay, R.id.pay_ali);
        waitForToast("支付失败");
        tap(pay, R.id.deal_btn);
        tap(pay, R.id.pay_wechat);
        waitForToast("微信支付失败!!!");
        assertTrue(!pay.isFinishing() && !deal.isFinishing());

        // Only when the test makes WeChat answer paid does its answer, through WXPayEntryActivity,
        // close the screens; with the provider's notice the order shows under 待签收.
        WXAPIFactory.setInstalled(true);
        WXAPIFactory.setPaid(true);
        try {
            tap(pay, R.id.deal_btn);
            tap(pay, R.id.pay_wechat);
            // WXPayEntryActivity receives the answer and finishes itself at once, and the pay
            // screen then shows the success dialog.
            assertTrue(next(pay, WXPayEntryActivity.class).isFinishing());
            AlertDialog paid = paidDialog();
            // notifyPaid is called before confirm, so the backend has the order as paid when the
            // screens reload.
            assertEquals(tradeNo(pay, "outTradeNo"), BackendServer.notifyPaid(pay.getIntent().getStringExtra("orderSn")));
            confirm(paid);
        } finally {
            WXAPIFactory.setInstalled(false);
            WXAPIFactory.setPaid(false);
        }
        assertTrue(pay.isFinishing() && deal.isFinishing());
        // Tab 1 is 待签收; the list switches there once the payment went through, and the row's
        // daishou_iv view marks it as a 待签收 row.
        waitForTab(orders, 1);
        assertNotNull(row(orders, "康卡斯潜水系列 女款").findViewById(R.id.daishou_iv)); // a 待签收 row
        assertTrue(unpaid(1).isEmpty());

        // Alipay likewise, and order/pay_query answers the trade number the app cut out as paid
        MyOrderActivity again = order(103, DAYTONA, true);
        waitForText(again, DAYTONA);
        tap(again, R.id.order_btn);
        MyOrderDealActivity deal2 = next(again, MyOrderDealActivity.class);
        // The default address from the earlier deal is shown at once, so no picking is needed
        // here.
        waitForText(deal2, "收货人：王杰");
        tap(deal2, R.id.deal_btn);
        MyOrderPayActivity pay2 = next(deal2, MyOrderPayActivity.class);
        waitForText(pay2, "租金 ￥1280");
        PayTask.setResultStatus("9000");
        try {
            tap(pay2, R.id.deal_btn);
            tap(pay2, R.id.pay_ali);
            AlertDialog paid = paidDialog();
            String no = BackendServer.notifyPaid(pay2.getIntent().getStringExtra("orderSn"));
            assertEquals(no, tradeNo(pay2, "outTradeNo"));
            // Queries payment with the app's own api factory; code 0 for the trade number the app
            // cut out means the server counts it as paid.
            assertEquals(0, pay2.apiFactory.create(OrderApi.class).queryPayment(((MyApplication) app()).getToken(), "ali", no)
                    .blockingFirst().getCode());
            confirm(paid);
        } finally {
            PayTask.setResultStatus(null);
        }
        waitForTab(again, 1);
        assertNotNull(row(again, DAYTONA).findViewById(R.id.daishou_iv));
    }

    // O4
    @Test
    public void depositsListAndRefund() {
        MainActivity main = (MainActivity) launch();
        login("13800138000");
        main.setCurrentTab(3);
        idle();
        tap(main, R.id.wodeyajin);
        MyOrderDepositActivity deposits = next(main, MyOrderDepositActivity.class);
        waitForText(deposits, "名匠系列 38.5mm 月相");
        List<String> shown = texts(deposits);
        assertTrue(shown.containsAll(asList(SUBMARINER, "押金：￥20000", TANK, "押金：￥8000", "押金：￥6000")));
        // Only the watch whose return the shop confirmed offers a refund
        assertEquals(1, Collections.frequency(shown, "申请退押金"));
        tapText(deposits, "申请退押金");
        final MyOrderDepositActivity screen = deposits;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() { // the refund reaches the server
                // Polls page 1 (10 per page) of the backend's deposits until some order has
                // pledge_status 1, the state the refund tap leads to.
                for (OrderEntity.OrderWarpList.OrderWarp warp : screen.apiFactory.create(OrderApi.class)
                        .getDeposits(((MyApplication) app()).getToken(), 1, 10).blockingFirst().getData().getData()) {
                    for (OrderEntity.OrderWarpList.OrderWarp.Order order : warp.getList()) {
                        if (order.getPledge_status() == 1) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        // A fresh screen loads the list again, so the refund state shown comes from the server,
        // not from the old screen's rows.
        MyOrderDepositActivity again = Robolectric.buildActivity(MyOrderDepositActivity.class).setup().get();
        waitForText(again, "退款中");
        assertTrue(!texts(again).contains("申请退押金"));
    }

    // O5
    @Test
    public void orderDetailConfirmsReceiptAndShowsLogistics() throws Exception {
        MainActivity main = (MainActivity) launch();
        login("13800138000");
        MyOrderActivity orders = myOrders(main, false);
        tapText(orders, "待签收");
        final View decor = orders.getWindow().getDecorView();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Rows carry their order number as a view tag; the poll waits until the 待签收 page
                // has bound the row for S20240106.
                return decor.findViewWithTag("S20240106") != null;
            }
        });
        decor.findViewWithTag("S20240106").performClick();
        MyOrderDetailActivity detail = next(orders, MyOrderDetailActivity.class);
        waitForText(detail, "卖家已发货");
        assertTrue(texts(detail).containsAll(asList("快件正在运输途中", "收件人：王杰 13800138000",
                "康卡斯潜水系列 女款", "粉盘", "￥14800", "实付款", "14800", "订单编号：S20240106")));

        tap(detail, R.id.daishou_wuliu);
        MyOrderWuliuActivity wuliu = next(detail, MyOrderWuliuActivity.class);
        assertTrue(texts(wuliu).containsAll(asList("收件物流", "返程物流")));
        // Child 0 of the logistics pager is the delivery page and child 1 is the return page; the
        // delivery page's URL is fetched directly to check what the backend serves.
        WebView delivery = (WebView) ((ViewGroup) wuliu.findViewById(R.id.wuliu_viewpager)).getChildAt(0);
        String html = page(shadowOf(delivery).getLastLoadedUrl());
        assertTrue(html, html.contains("配送快递：中通快递 ZT7300000106") && html.contains("快件正在运输途中"));
        // The page's courier link asks, through an alert, to dial the courier; each page's alerts
        // are answered, so its script goes on
        JsResult.ResultReceiver page = new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        };
        JsResult courier = new JsResult(page);
        shadowOf(delivery).getWebChromeClient().onJsAlert(delivery, "", "js://express?mobile=95311", courier);
        Intent dial = shadowOf(wuliu).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95311", dial.getDataString());
        // getResult true shows the alert was confirmed, so the page's script is not left waiting
        // on it.
        assertTrue(courier.getResult());
        WebView back = (WebView) ((ViewGroup) wuliu.findViewById(R.id.wuliu_viewpager)).getChildAt(1);
        assertTrue(shadowOf(back).getLastLoadedUrl().contains("type=2"));
        JsResult notice = new JsResult(page);
        shadowOf(back).getWebChromeClient().onJsAlert(back, "", "暂无返程物流", notice);
        assertTrue(notice.getResult());

        tap(detail, R.id.daishou_queren);
        confirm((AlertDialog) ShadowDialog.getLatestDialog());
        // Confirming receipt finishes the detail screen only after the server accepted it; the
        // order then shows in buy history (type 2).
        waitUntil(finishing(detail));
        assertTrue(historySns(2).contains("S20240106"));
        // The list follows: each order stands once under 历史订单
        final MyOrderActivity list = orders;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The buy list has three tabs, so its history page is position 2, unlike position
                // 3 in the rent list.
                return ((RecyclerViewPager) list.findViewById(R.id.order_viewpager)).getCurrentPosition() == 2
                        && texts(list).contains("S20240106");
            }
        });
        // Each order appears once, so a reload after the confirmation does not append to rows that
        // were already shown.
        assertEquals(1, Collections.frequency(texts(orders), "S20240105"));
        assertEquals(1, Collections.frequency(texts(orders), "S20240106"));

        // An order the shop has not sent yet cannot be confirmed: the server's answer shows
        tapText(orders, "待签收");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return decor.findViewWithTag("S20240103") != null;
            }
        });
        orders.getWindow().getDecorView().findViewWithTag("S20240103").performClick();
        MyOrderDetailActivity paid = next(orders, MyOrderDetailActivity.class);
        waitForText(paid, "买家已付款");
        tap(paid, R.id.daishou_queren);
        confirm((AlertDialog) ShadowDialog.getLatestDialog());
        // The server refuses to confirm an order not yet sent, and its message is shown while the
        // detail stays open.
        waitForToast("商家尚未发货");
        assertTrue(!paid.isFinishing());
    }

    // O6
    @Test
    public void returnFormSendsCourierAndNumberAndTheListRefreshes() {
        MainActivity main = (MainActivity) launch();
        login("13800138000");
        MyOrderActivity orders = myOrders(main, true);
        tapText(orders, "待归还");
        tapIn(row(orders, TANK), R.id.guihuan_huan);
        MyOrderReturnActivity form = next(orders, MyOrderReturnActivity.class);
        // An empty or half-filled form keeps 申请 off
        View submit = form.findViewById(R.id.sb_shenqing);
        // The submit button is enabled only once both courier and tracking number are filled; one
        // field alone is not enough.
        assertTrue(!submit.isEnabled());
        ((EditText) form.findViewById(R.id.et_kuaidi)).setText("顺丰速运");
        assertTrue(!submit.isEnabled());
        ((EditText) form.findViewById(R.id.et_danhao)).setText("SF1300009402");
        assertTrue(submit.isEnabled());
        tap(form, R.id.sb_shenqing);
        waitUntil(finishing(form));
        // After the form finishes, the list reloads and the row's return button shows a disabled
        // "已申请" label.
        waitForText(orders, "已申请归还");
        View returned = row(orders, TANK);
        assertEquals("已申请", ((TextView) returned.findViewById(R.id.guihuan_huan)).getText().toString());
        assertTrue(!returned.findViewById(R.id.guihuan_huan).isEnabled());
    }

    // O7
    @Test
    public void orderHistoryTabsWithCommentGoodsAndShareLinks() {
        MainActivity main = (MainActivity) launch();
        login("13800138000");
        OrderHistoryActivity history = orderHistory(main);
        waitForText(history, "名匠系列 38.5mm 月相");
        // The history opens on rent history with order number and deposit shown.
        assertTrue(texts(history).containsAll(asList("租赁历史", "购买历史", "S20240104", "押金：￥6000")));
        tapIn(row(history, "查看评价"), R.id.daishou_wuliu);
        assertEquals(-1L, started(history, CommentListActivity.class).getLongExtra("goodsId", 0));
        tapText(history, "购买历史");
        View bought = row(history, "力洛克系列 自动机械");
        assertTrue(texts(history).containsAll(asList("S20240105", "￥4980")));
        tapIn(bought, R.id.daishou_iv);
        assertEquals(501, started(history, GoodsDetailActivity.class).getLongExtra("goodsID", 0));

        // MyOrderHistoryActivity opened directly with type 2 shows purchase history and its "去晒单"
        // entry.
        MyOrderHistoryActivity mine = Robolectric.buildActivity(MyOrderHistoryActivity.class,
                new Intent(app(), MyOrderHistoryActivity.class).putExtra("type", 2)).setup().get();
        waitForText(mine, "力洛克系列 自动机械");
        assertTrue(texts(mine).containsAll(asList("购买历史", "去晒单")));
        tapIn(row(mine, "力洛克系列 自动机械"), R.id.daishou_iv);
        assertEquals(501, started(mine, GoodsDetailActivity.class).getLongExtra("goodsID", 0));
        // The section's link opens a share panel; with no QQ installed, the QQ choice ends in a
        // failure toast.
        tapIn(sectionOf(mine, "力洛克系列 自动机械"), R.id.daishou_wuliu);
        tapText(mine, "QQ");
        waitForToast("失败QQ 客户端未安装");
        tapIn(sectionOf(mine, "力洛克系列 自动机械"), R.id.daishou_wuliu);
        tapText(mine, "复制链接");
        waitForToast("复制链接成功");
        // Copying puts the goods page link for id 501 on the clipboard.
        assertEquals("http://shop.example/h5/mine/commodity.html?goods_id=501",
                ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }

    // O7: tabs switched while their first pages are still on the way each end up with their own orders,
    // also when the purchase tab's reply lands last, with the rent tab shown
    @Test
    public void orderHistoryTabsSwitchedMidLoadShowTheirOwnOrders() {
        MainActivity main = (MainActivity) launch();
        login("13800138000");
        final List<TestScheduler> network = new ArrayList<>();
        // Each new-thread scheduler request gets its own TestScheduler, and all of them are
        // recorded in order, so the test can tell which requests came from which tab switch.
        RxJavaPlugins.setNewThreadSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) {
                network.add(new TestScheduler());
                return network.get(network.size() - 1);
            }
        });
        OrderHistoryActivity history;
        try {
            history = orderHistory(main);
            // The count after opening is the number of schedulers the rent tab's load used; those
            // added during the buy tab switch are taken as the buy tab's.
            int rent = network.size();
            tapText(history, "购买历史");
            List<TestScheduler> bought = new ArrayList<>(network.subList(rent, network.size()));
            tapText(history, "租赁历史");
            // Everything except the buy tab's work is run first, then the buy replies land last
            // while the rent tab is showing.
            for (TestScheduler s : new ArrayList<>(network)) {
                if (!bought.contains(s)) {
                    s.triggerActions();
                }
            }
            idle();
            for (TestScheduler s : bought) {
                s.triggerActions();
            }
        } finally {
            RxJavaPlugins.setNewThreadSchedulerHandler(null);
        }
        waitForText(history, "名匠系列 38.5mm 月相");
        // The late buy reply must not replace the rent list on screen, and the buy tab later shows
        // only its own goods.
        assertNull(findText(history.getWindow().getDecorView(), "力洛克系列 自动机械"));
        tapText(history, "购买历史");
        waitForText(history, "力洛克系列 自动机械");
        assertNull(findText(history.getWindow().getDecorView(), "名匠系列 38.5mm 月相"));
    }

    // O8
    @Test
    public void appreciationWithStarsTagsTextAndPhotos() throws Exception {
        MainActivity main = (MainActivity) launch();
        login("13800138000");
        final OrderHistoryActivity history = orderHistory(main);
        waitForText(history, "名匠系列 38.5mm 月相");
        tapText(history, "购买历史");
        tapIn(sectionOf(history, "力洛克系列 自动机械"), R.id.daishou_wuliu);
        AppreciationActivity review = next(history, AppreciationActivity.class);
        assertEquals("S20240105", review.getIntent().getStringExtra("orderSn"));
        tap(review, R.id.deal_btn);
        // Submitting without stars is refused first; the stars and at least 5 characters of text
        // are both checked.
        waitForToast("请选择评分");
        ((RatingBar) review.findViewById(R.id.starts)).setRating(3);
        idle();
        // Three stars show their label and a question with selectable problem tags.
        assertTrue(texts(review).containsAll(asList("一般", "您遇到的问题（可多选一项）", "走时不准")));
        tapText(review, "走时不准");
        ((EditText) review.findViewById(R.id.et_app)).setText("走得快");
        tap(review, R.id.deal_btn);
        // "走得快" has 3 characters, below the 5-character minimum, so it is refused.
        waitForToast("请最少填写5个文字的评论内容");

        GridView photos = review.findViewById(R.id.gv_app);
        // At first the grid holds only the add tile at position 0; clicking it starts the image
        // picker for a result.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        Intent pick = shadowOf(review).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<ImageItem> chosen = new ArrayList<>();
        chosen.add(picture("dial.png", 0xFF3366CC));
        chosen.add(picture("strap.png", 0xFFCC6633));
        // The picker's answer comes back with request code 1004 and the chosen items under
        // extra_result_items.
        shadowOf(review).receiveResult(pick, 1004, new Intent().putExtra("extra_result_items", chosen));
        idle();
        // Two pictures plus the add tile make 3 grid items.
        assertEquals(3, photos.getCount());
        String text = "走时快了一点，表盘很漂亮";
        ((EditText) review.findViewById(R.id.et_app)).setText(text);
        tap(review, R.id.deal_btn);
        waitUntil(finishing(review));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After the comment is sent, the history section of that order offers "查看评价" in
                // place of the review link.
                return findText(sectionOf(history, "力洛克系列 自动机械"), "查看评价") != null;
            }
        });

        CommentDetailEntity.CommentDetail added = null;
        for (CommentDetailEntity.CommentDetail c : new ServiceProvider(app()).create(CommentApi.class)
                .getComments(((MyApplication) app()).getToken(), 501, 0, 1, 50).blockingFirst().getData().getData()) {
            if (text.equals(c.getContent())) {
                added = c;
            }
        }
        assertEquals(2, added.getImages().size());
    }

    /** Scrolls a list to its end and waits until a row there shows the text, running test-held requests. */
    static void waitForRow(Activity a, final int list, final String text, final TestScheduler network) {
        final View decor = a.getWindow().getDecorView();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll releases held requests and scrolls to the last item, which makes the
                // list ask for its next page or bind its footer row.
                network.triggerActions();
                RecyclerView rv = decor.findViewById(list);
                rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
                return findText(decor, text) != null;
            }
        });
    }

    /** On a review screen: taps the add tile and picks these pictures (the picker's whole new choice). */
    static void choose(AppreciationActivity review, ImageItem... items) {
        GridView photos = review.findViewById(R.id.gv_app);
        // The add tile is always the grid's last item, after any pictures already chosen.
        int add = photos.getCount() - 1;
        photos.performItemClick(photos.getChildAt(add), add, 0);
        Intent pick = shadowOf(review).getNextStartedActivityForResult().intent;
        // The result replaces the earlier choice, as the picker returns its whole new selection.
        shadowOf(review).receiveResult(pick, 1004, new Intent().putExtra("extra_result_items", new ArrayList<>(asList(items))));
        idle();
    }

    // O2, O4: failures on the network are told, and a failed page of deposits is asked for again on retry
    @Test
    public void dealAndDepositsOnANetworkFailure() throws Exception {
        launch();
        login("13800138000");
        // The deal screen is opened directly for seed order S20240103.
        MyOrderDealActivity deal = Robolectric.buildActivity(MyOrderDealActivity.class,
                new Intent(app(), MyOrderDealActivity.class).putExtra("orderSn", "S20240103")).setup().get();
        pickAddress(deal);
        // Swapped after the address was picked, so only the submit request fails.
        deal.apiFactory = offline();
        tap(deal, R.id.deal_btn);
        waitForToast("服务器开小差了");
        assertNull(shadowOf(deal).getNextStartedActivity());

        // one order group a page, so the seed's deposits take two pages or more
        org.robolectric.android.controller.ActivityController<MyOrderDepositActivity> controller =
                Robolectric.buildActivity(MyOrderDepositActivity.class);
        Field size = MyOrderDepositActivity.class.getDeclaredField("pageSize");
        size.setAccessible(true);
        // Set by reflection before setup, so the first load already asks for one group a page.
        size.setInt(controller.get(), 1);
        // The order number on page 2 is read from the backend now, to know which row the retry
        // must bring.
        String second = new ServiceProvider(app()).create(OrderApi.class)
                .getDeposits(((MyApplication) app()).getToken(), 2, 1).blockingFirst().getData().getData().get(0).getOrder_sn();
        TestScheduler network = holdRequests();
        MyOrderDepositActivity deposits;
        ServiceProvider online;
        try {
            deposits = controller.setup().get();
            online = deposits.apiFactory;
            // Page 1's request was made with the online factory and is held on the scheduler; the
            // swap makes the page 2 request, made after page 1 arrives, fail.
            deposits.apiFactory = offline(); // page 1 is already on its way; page 2 fails
            waitForRow(deposits, R.id.history_rv, "加载失败，请点我重试", network);
        } finally {
            RxJavaPlugins.setNewThreadSchedulerHandler(null);
        }
        deposits.apiFactory = online;
        // With the online factory back, the retry row asks for page 2 again and its order appears.
        tapText(deposits, "加载失败，请点我重试");
        waitForRow(deposits, R.id.history_rv, second, network);
    }

    // O8: stars dragged to none, a failed upload, and two uploaded pictures deleted before the
    // comment is sent
    @Test
    public void appreciationFailuresAndDeletedPictures() throws Exception {
        launch();
        login("13800138000");
        final AppreciationActivity review = Robolectric.buildActivity(AppreciationActivity.class, new Intent(app(),
                AppreciationActivity.class).putExtra("orderSn", "S20240102").putExtra("goodsId", 402L)).setup().get();
        RatingBar stars = review.findViewById(R.id.starts);
        // The stars go 2, 0, 4, so dragging to none in between must not leave an empty rating; the
        // submits below run with 4.
        stars.setRating(2);
        stars.setRating(0);
        stars.setRating(4);
        idle();
        String text = "表带很新，走时也准";
        ((EditText) review.findViewById(R.id.et_app)).setText(text);

        ServiceProvider online = review.apiClient;
        review.apiClient = offline();
        // With the offline client the picture upload and the comment fail together, giving the
        // failure toast.
        choose(review, picture("dial2.png", 0xFF3366CC));
        tap(review, R.id.deal_btn);
        waitForToast("评价失败！");
        review.apiClient = online;
        // new pictures upload, but the comment waits for the next tap
        choose(review, picture("case.png", 0xFF336633), picture("clasp.png", 0xFF663333), picture("box.png", 0xFF333366));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The same reflection helper reads the screen's uploadDone flag until the uploads
                // have finished.
                return (Boolean) tradeNo(review, "uploadDone");
            }
        });
        GridView photos = review.findViewById(R.id.gv_app);
        // Deleting grid item 0 twice removes the first two of the three new pictures, leaving
        // box.png.
        photos.getChildAt(0).findViewById(R.id.deleteView).performClick();
        idle();
        photos.getChildAt(0).findViewById(R.id.deleteView).performClick();
        idle();
        assertTrue(!review.isFinishing());
        tap(review, R.id.deal_btn);
        waitUntil(finishing(review));

        List<String> sent = null;
        for (CommentDetailEntity.CommentDetail c : new ServiceProvider(app()).create(CommentApi.class)
                .getComments(((MyApplication) app()).getToken(), 402, 0, 1, 50).blockingFirst().getData().getData()) {
            if (text.equals(c.getContent())) {
                // Only one comment with this text may exist, so the failed attempt did not post a
                // comment too.
                assertNull(sent);
                sent = new ArrayList<>();
                for (CommentDetailEntity.CommentDetail.CommentDetailImage image : c.getImages()) {
                    sent.add(image.getUrl());
                }
            }
        }
        // Only the picture still shown is sent with the comment, although all three were uploaded.
        assertEquals(1, sent.size());
        assertTrue(sent.toString(), sent.get(0).contains("box.png"));
    }

}
