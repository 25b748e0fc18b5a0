/*
 * Drives the favourites tab of MainActivity (tab index 2) through Robolectric. It covers the
 * logged-out empty state, the login that the manage tile asks for, following brands in
 * GoodsBrandActivity, a ten-per-page favourite list with a failed load and a retry, pull to
 * refresh, and taps that open goods, brand and manager screens. Server state is set and read
 * directly through a FavorApi built from the activity's own apiFactory, so the shown lists are
 * checked against ids known to be stored. View lookups and waits come from GoodsJobsTest and the
 * inherited AppTest helpers.
 */
package com.garvatix.zuzuxia365;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.garvatix.zuzuxia365.activity.BaseActivity;
import com.garvatix.zuzuxia365.activity.BrandDetailActivity;
import com.garvatix.zuzuxia365.activity.GoodsBrandActivity;
import com.garvatix.zuzuxia365.activity.GoodsDetailActivity;
import com.garvatix.zuzuxia365.activity.LoginActivity;
import com.garvatix.zuzuxia365.activity.MainActivity;
import com.garvatix.zuzuxia365.api.FavorApi;
import com.garvatix.zuzuxia365.entity.FavorEntity;
import com.garvatix.zuzuxia365.util.ServiceProvider;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.garvatix.zuzuxia365.GoodsJobsTest.favouriteBrands;
import static com.garvatix.zuzuxia365.GoodsJobsTest.row;
import static com.garvatix.zuzuxia365.GoodsJobsTest.rows;
import static com.garvatix.zuzuxia365.GoodsJobsTest.view;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F1: the 装备单 tab, favourite goods and my brands. */
public class FavorJobsTest extends AppTest {

    /**
     * Reads ids from the adapter's backing data rather than from attached child views, so rows
     * scrolled off screen still count. The cast assumes every item is a
     * FavorEntity.Favor.DataBean.
     */
    static List<Long> shownIds(RecyclerView rv) {
        List<Long> ids = new ArrayList<>();
        for (Object goods : ((BaseQuickAdapter) rv.getAdapter()).getData()) {
            ids.add(((FavorEntity.Favor.DataBean) goods).getGoods_id());
        }
        return ids;
    }

    /**
     * Pulls the list down with a finger until the spinner shows. The spinner then settles in an
     * animation whose end calls the refresh listener; Robolectric draws no frames to end it, so
     * that call is made here.
     */
    static void pullDown(SwipeRefreshLayout pull) throws Exception {
        // Every event shares the down time t, and each move is stamped 16 ms after the last, about
        // one frame apart.
        long t = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        // Ten moves of 60 px take the finger from y=100 to y=700, a 600 px drag. The isRefreshing
        // assert after the release depends on this distance passing the layout's trigger.
        for (int i = 1; i <= 10; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 100 + i * 60, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 700, 0));
        assertTrue(pull.isRefreshing());
        // mListener is a private field of SwipeRefreshLayout read by reflection. If it is missing,
        // NoSuchFieldException leaves through the method's throws clause and fails the test.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
    }

    // F1
    @Test
    public void favouritesTabListsPagesRefreshesAndManagesBrands() throws Exception {
        final MainActivity main = (MainActivity) launch();
        main.setCurrentTab(2);
        // Logged out: no favourites, only the manage tile; 管理 asks for a login first.
        waitForText(main, "还没有收藏的装备，去选表逛逛吧");
        RecyclerView brands = view(main, R.id.common_rv);
        // One item is the manage tile alone, since no brand is followed yet.
        assertEquals(1, brands.getAdapter().getItemCount());
        tapText(main, "管理");
        assertOpened(main, LoginActivity.class);
        // Pops the LoginActivity intent off the started-activity queue, so the next() below finds
        // the manager that opens after login.
        shadowOf(main).getNextStartedActivity();
        login("13910100021");

        // Then the manager opens: follow Omega and Rolex.
        GoodsBrandActivity manager = next(main, GoodsBrandActivity.class);
        assertTrue(manager.getIntent().getBooleanExtra("manager", false));
        RecyclerView choices = view(manager, R.id.brand_rv);
        row(choices, "Omega").findViewById(R.id.checked).performClick();
        row(choices, "Rolex").findViewById(R.id.checked).performClick();
        tap(manager, R.id.baocunshaixuan);
        // Polls the server until the followed brands come back as [2, 1], in the order the server
        // returns them.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return favouriteBrands(main).equals(Arrays.asList(2L, 1L));
            }
        });

        // Eleven favourites (made through the app's own api); back on the tab, ten show and the
        // end of the grid loads the eleventh.
        FavorApi api = ((BaseActivity) main).apiFactory.create(FavorApi.class);
        String token = ((MyApplication) app()).getToken();
        // Eleven ids are one more than a page of ten, so the eleventh can only arrive through a
        // second page load.
        long[] all = {101, 102, 103, 201, 202, 301, 302, 401, 402, 501, 502};
        for (long id : all) {
            assertEquals(0, api.dealFavorGoods(token, id, "add").blockingFirst().getCode());
        }
        // Leaving the tab and coming back is what brings the list in after the favourites were
        // added behind its back.
        main.setCurrentTab(0);
        main.setCurrentTab(2);
        final RecyclerView rv = view(main, R.id.favor_rv);
        rows(rv, 10);
        // The newest addition comes first: 502 down to 102. 101 was added first, so it falls onto
        // page two.
        assertEquals(Arrays.asList(502L, 501L, 402L, 401L, 302L, 301L, 202L, 201L, 103L, 102L), shownIds(rv));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Three brand tiles means the manage tile plus the two followed brands.
                return ((RecyclerView) main.findViewById(R.id.common_rv)).getAdapter().getItemCount() == 3;
            }
        });
        // F1: the eleventh fails to load at first (the network drops) and comes on a tap to retry.
        ServiceProvider live = ((BaseActivity) main).apiFactory;
        ((BaseActivity) main).apiFactory = offline();
        // Scrolling to the last row triggers the next-page load, which fails while the offline
        // factory is in place.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        waitForText(main, "加载失败，请点我重试");
        ((BaseActivity) main).apiFactory = live;
        // The live factory is restored before the tap, so the retry goes online and brings in the
        // second page.
        tapText(main, "加载失败，请点我重试");
        rows(rv, 11);
        // Index 10 is the eleventh row, the lone item of page two.
        assertEquals(101L, (long) shownIds(rv).get(10));

        // One taken back elsewhere is gone after a pull to refresh.
        api.dealFavorGoods(token, 502, "del").blockingFirst();
        // The list must sit at its top, and the looper must settle, before a pull starts a
        // refresh.
        rv.scrollToPosition(0);
        idle();
        pullDown((SwipeRefreshLayout) rv.getParent());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After the refresh, 502 is gone and 101 moves up to be the tenth row of the first
                // page.
                return shownIds(rv).equals(Arrays.asList(501L, 402L, 401L, 302L, 301L, 202L, 201L, 103L, 102L, 101L));
            }
        });

        // A favourite opens its goods, a brand its page, the tile the manager with my brands ticked.
        row(rv, "力洛克系列 自动机械").performClick();
        assertEquals(501L, next(main, GoodsDetailActivity.class).getIntent().getLongExtra("goodsID", 0));
        brands = (RecyclerView) main.findViewById(R.id.common_rv);
        // Position 0 is the manage tile and position 1 the first followed brand, whose id travels
        // as the string extra "2".
        brands.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("2", next(main, BrandDetailActivity.class).getIntent().getStringExtra("brandId"));
        brands.findViewHolderForAdapterPosition(0).itemView.performClick();
        manager = next(main, GoodsBrandActivity.class);
        // The manager receives the followed ids as a long array, in the server's order.
        assertArrayEquals(new long[]{2, 1}, manager.getIntent().getLongArrayExtra("ids"));
        choices = view(manager, R.id.brand_rv);
        // Waits for five brand rows in the data before searching the attached children for Omega
        // and Cartier.
        rows(choices, 5);
        assertTrue(((android.widget.CheckBox) row(choices, "Omega").findViewById(R.id.checked)).isChecked());
        assertFalse(((android.widget.CheckBox) row(choices, "Cartier").findViewById(R.id.checked)).isChecked());
    }
}
