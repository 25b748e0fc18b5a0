/*
 * Drives the address, coupon and footprint screens the same way as AccountJobsTest and reuses its
 * static helpers, with each test logging in a mobile of its own. MyOrderDealActivity and
 * MyOrderPayActivity are built directly to test the paths where a list hands its choice back. The
 * helpers at the end reach into RecyclerView view holders, the region picker's WheelViews and
 * SuperTextView children.
 */
package com.garvatix.zuzuxia365;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allen.library.SuperTextView;
import com.bigkoo.pickerview.lib.WheelView;
import com.garvatix.zuzuxia365.activity.AddressActivity;
import com.garvatix.zuzuxia365.activity.AddressAddActivity;
import com.garvatix.zuzuxia365.activity.CouponActivity;
import com.garvatix.zuzuxia365.activity.FootprintActivity;
import com.garvatix.zuzuxia365.activity.GoodsDetailActivity;
import com.garvatix.zuzuxia365.activity.MyCouponActivity;
import com.garvatix.zuzuxia365.activity.MyOrderDealActivity;
import com.garvatix.zuzuxia365.activity.MyOrderPayActivity;
import com.garvatix.zuzuxia365.activity.MainActivity;
import com.garvatix.zuzuxia365.api.AddressApi;
import com.garvatix.zuzuxia365.entity.AddressEntity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static com.garvatix.zuzuxia365.AccountJobsTest.find;
import static com.garvatix.zuzuxia365.AccountJobsTest.openMine;
import static com.garvatix.zuzuxia365.AccountJobsTest.type;
import static com.garvatix.zuzuxia365.AccountJobsTest.waitForToast;
import static com.garvatix.zuzuxia365.AccountJobsTest.waitUntilFinished;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * M6 addresses, M7 coupons and M8 footprints, reached from the Mine tab.
 */
public class AddressCouponJobsTest extends AppTest {

    // M6
    @Test
    public void addressesAddEditDefaultDeleteAndPickForAnOrder() {
        Activity main = launch();
        login("13900006001");
        openMine(main);
        tap(main, R.id.wodedizhi);
        final AddressActivity list = next(main, AddressActivity.class);
        // A new mobile starts with no addresses, so the empty-list message shows.
        waitForText(list, "还没有收货地址，点右上角新增");

        // A mobile that is not 11 digits, or no region, keeps the address from being sent.
        tapText(list, "新增");
        AddressAddActivity add = next(list, AddressAddActivity.class);
        assertFalse(add.findViewById(R.id.querentianjia).isEnabled());
        type(add, R.id.shouhuoren, "王小明");
        type(add, R.id.shoujihaoma, "1390000");
        type(add, R.id.xiangxidizhi, "科技园路1号");
        tap(add, R.id.querentianjia);
        assertEquals("请填写相应的信息", ShadowToast.getTextOfLatestToast());
        type(add, R.id.shoujihaoma, "13900006001");
        // Cleared so the next assertion sees a new toast rather than the one from before.
        ShadowToast.reset();
        tap(add, R.id.querentianjia);
        assertEquals("请填写相应的信息", ShadowToast.getTextOfLatestToast());
        // Moves the city wheel one row down and the district wheel two rows down from where the
        // picker opens.
        pickRegion(add, 1, 2);
        assertEquals("南山区", ((SuperTextView) add.findViewById(R.id.suozaidiqu)).getRightString());
        tap(add, R.id.querentianjia);
        waitUntilFinished(add);
        resume(list);
        waitForText(list, "广东省 深圳市 南山区");

        tapText(list, "新增");
        add = next(list, AddressAddActivity.class);
        type(add, R.id.shouhuoren, "李小红");
        type(add, R.id.shoujihaoma, "13900006002");
        type(add, R.id.xiangxidizhi, "文一西路2号");
        // Zero rows leaves both wheels where they open, so turn sends no touch.
        pickRegion(add, 0, 0);
        tap(add, R.id.querentianjia);
        waitUntilFinished(add);
        resume(list);
        waitForText(list, "李小红");

        // The first address became the default; 编辑 changes the street and keeps the region.
        assertTrue(row(list, 0).findViewById(R.id.default_address).isShown());
        assertFalse(row(list, 1).findViewById(R.id.default_address).isShown());
        row(list, 1).findViewById(R.id.bianji).performClick();
        add = next(list, AddressAddActivity.class);
        // Editing reuses AddressAddActivity, and the confirm label switches to its edit wording.
        assertEquals("确认修改", ((TextView) add.findViewById(R.id.querentianjia)).getText().toString());
        type(add, R.id.xiangxidizhi, "文一西路8号");
        tap(add, R.id.querentianjia);
        waitUntilFinished(add);
        resume(list);
        waitForText(list, "文一西路8号");

        // Tapping another row asks, then makes it the default.
        row(list, 1).findViewById(R.id.select_address).performClick();
        // Outside an order flow, tapping a row asks first; the question is the latest dialog, and
        // its positive button confirms.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(row(list, 0).findViewById(R.id.default_address).isShown());
        assertTrue(row(list, 1).findViewById(R.id.default_address).isShown());

        // Deleting the default leaves one address, which becomes the default.
        row(list, 1).findViewById(R.id.btnDelete).performClick();
        // The row deleted was the default after the step above, so the default passes to the
        // remaining row.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) list.findViewById(R.id.address_rv)).getAdapter().getItemCount() == 1;
            }
        });
        assertTrue(row(list, 0).findViewById(R.id.default_address).isShown());
        assertEquals("王小明", ((TextView) row(list, 0).findViewById(R.id.xingming)).getText().toString());

        // For an order, the picker hands the tapped address to the order screen.
        MyOrderDealActivity deal = Robolectric.buildActivity(MyOrderDealActivity.class).setup().get();
        // The right text of the SuperTextView carries the click listener, so that child is clicked
        // rather than the whole view.
        rightText((SuperTextView) deal.findViewById(R.id.deal_add_address)).performClick();
        AddressActivity picker = next(deal, AddressActivity.class);
        waitForText(picker, "王小明");
        // In an order flow, the same row tap returns the address and closes the list without
        // asking.
        row(picker, 0).findViewById(R.id.select_address).performClick();
        waitUntilFinished(picker);
        waitForText(deal, "收货人：王小明");
    }

    // M6: two rows deleted before the first reply comes: each reply removes its own row
    @Test
    public void quickDeletesRemoveTheirOwnRows() {
        login("13900006003");
        // Addresses are created straight through the API and waited on with blockingFirst, so all
        // three exist before the list opens.
        AddressApi api = ((MyApplication) app()).getAppHelper().create(AddressApi.class);
        for (String name : new String[]{"赵一", "钱二", "孙三"}) {
            AddressEntity.Address address = new AddressEntity.Address();
            address.setConsignee(name);
            address.setMobile("13900006003");
            address.setAddress("建国路1号");
            address.setProvince(110000);
            address.setCity(110100);
            address.setDistrict(110105);
            api.addAddress(((MyApplication) app()).getToken(), address).blockingFirst();
        }
        final AddressActivity list = Robolectric.buildActivity(AddressActivity.class).setup().get();
        waitForText(list, "孙三");
        // Both taps happen with no idle between them, so positions 0 and 1 still refer to the
        // first two of three rows, and both delete requests are under way together.
        row(list, 0).findViewById(R.id.btnDelete).performClick();
        row(list, 1).findViewById(R.id.btnDelete).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) list.findViewById(R.id.address_rv)).getAdapter().getItemCount() == 1;
            }
        });
        // Lets the list rebind after the last removal, so row 0 shows the remaining address.
        idle();
        // The remaining address must be the third one added, and it becomes the default.
        assertEquals("孙三", ((TextView) row(list, 0).findViewById(R.id.xingming)).getText().toString());
        assertTrue(row(list, 0).findViewById(R.id.default_address).isShown());
    }

    // M7
    @Test
    public void couponsClaimedListedAndPickedForAnOrder() {
        Activity main = launch();
        login("13900007001");
        openMine(main);
        tap(main, R.id.lingjuanzhongxin);
        CouponActivity centre = next(main, CouponActivity.class);
        tapText(centre, "新人租表券");
        waitForToast("领取成功");
        ShadowToast.reset();
        tapText(centre, "新人租表券");
        waitForToast("您已经领取过该优惠券");
        tapText(centre, "购表立减券");
        waitForToast("领取成功");

        tap(main, R.id.wodeyouhuijuan);
        MyCouponActivity mine = next(main, MyCouponActivity.class);
        // Both tab labels must show, along with the claimed coupons.
        waitForText(mine, "未使用");
        waitForText(mine, "已使用/已过期");
        waitForText(mine, "购表立减券");
        tapText(mine, "新人租表券");
        // Outside an order flow, tapping a coupon does not close the list.
        assertFalse(mine.isFinishing());

        // For a rent order only a rent coupon can be picked; it shows on the pay screen.
        MyOrderPayActivity pay = Robolectric.buildActivity(MyOrderPayActivity.class).setup().get();
        rightText((SuperTextView) pay.findViewById(R.id.youhui_sum)).performClick();
        MyCouponActivity pick = next(pay, MyCouponActivity.class);
        // The list learns the order type from the orderType extra, which is 1 on this pay screen.
        assertEquals(1, pick.getIntent().getIntExtra("orderType", 0));
        tapText(pick, "购表立减券");
        // The buying coupon is refused for this order, and the list stays open.
        assertFalse(pick.isFinishing());
        tapText(pick, "新人租表券");
        waitUntilFinished(pick);
        // The picked coupon's name shows as the right text of the discount row.
        assertEquals("新人租表券", ((SuperTextView) pay.findViewById(R.id.youhui_sum)).getRightString());
    }

    // M8
    @Test
    public void footprintsListTheGoodsViewedToday() {
        Activity main = launch();
        login("13900008001");
        openMine(main);
        tap(main, R.id.zuji);
        FootprintActivity empty = next(main, FootprintActivity.class);
        waitForText(empty, "暂无数据");

        ((MainActivity) main).setCurrentTab(0);
        // Goods are opened from tab 0 by their titles.
        for (final String goods : new String[]{"潜航者型 黑水鬼 40mm", "日志型 36mm 蓝盘"}) {
            tapText(main, goods);
            final GoodsDetailActivity detail = next(main, GoodsDetailActivity.class);
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Waits until the detail screen shows the goods' title before going on to the
                    // next goods.
                    return visibleTexts(detail.getWindow().getDecorView()).toString().contains(goods);
                }
            });
        }
        openMine(main);
        tap(main, R.id.zuji);
        FootprintActivity footprint = next(main, FootprintActivity.class);
        waitForText(footprint, "日志型 36mm 蓝盘");
        List<String> texts = visibleTexts(footprint.getWindow().getDecorView());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The date label comes before the newest item, items run newest first, and one date label
        // covers both, since they were viewed on the same day.
        assertTrue(texts.toString(), texts.indexOf(today) < texts.indexOf("日志型 36mm 蓝盘"));
        assertTrue(texts.indexOf("日志型 36mm 蓝盘") < texts.indexOf("潜航者型 黑水鬼 40mm"));
        assertEquals(texts.indexOf(today), texts.lastIndexOf(today));
    }

    /** The list comes to the front again once the add screen has closed. */
    private static void resume(Activity activity) {
        // Calls the activity's onResume through the instrumentation, with no real change of
        // lifecycle state.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    private static View row(AddressActivity list, int position) {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.address_rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The right-hand text of a SuperTextView, where its right-text listener sits. */
    private static View rightText(SuperTextView view) {
        return view.getChildAt(view.getChildCount() - 1);
    }

    /**
     * Opens the region picker (it starts on 广东省), turns the city and district wheels down by
     * the given number of rows, and confirms.
     */
    private static void pickRegion(final AddressAddActivity add, int cities, int districts) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Clicks again on each poll until a dialog is showing, so a click made before the
                // picker can open is retried.
                add.findViewById(R.id.suozaidiqu).performClick();
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The wheels share one parent; its children 1 and 2 are taken as the city and district
        // wheels.
        ViewGroup wheels = (ViewGroup) find(picker.getWindow().getDecorView(), WheelView.class).getParent();
        turn((WheelView) wheels.getChildAt(1), cities);
        turn((WheelView) wheels.getChildAt(2), districts);
        // Confirms by clicking the view showing 确定, then idles so the choice reaches the add
        // screen.
        findText(picker.getWindow().getDecorView(), "确定").performClick();
        idle();
    }

    /** Drags the wheel up slowly by that many rows and lets it settle. */
    private static void turn(WheelView wheel, int rows) {
        // Zero rows sends no touch at all, so the wheel is not nudged.
        if (rows == 0) {
            return;
        }
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        // Takes a row as one seventh of the wheel height: turning a 700 px wheel by 2 rows drags
        // from 350 up to 150.
        float to = y - rows * wheel.getHeight() / 7f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The move comes at 2 s and the release at 4 s, which makes a slow drag, so the wheel does
        // not fling past the target.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_UP, x, to, 0));
        // Several idles let the wheel's settle animation finish before the next step reads it.
        for (int i = 0; i < 10; i++) {
            idle();
        }
    }
}
