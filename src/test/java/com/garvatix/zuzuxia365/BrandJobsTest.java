/*
 * Drives the brand screens end to end against the local backend. It covers the directory reached
 * by tapping 品牌 on MainActivity, the same directory as BrandActivity, and a brand's page with its
 * goods grid, tabs, follow box and collect hearts. Static helpers read adapter data, place touches
 * on the letter side bar, wrap a ServiceProvider so that only the brand list fails, and check the
 * grid's new tags. To inject failures the tests swap an activity's apiFactory and put the live
 * provider back afterwards, and the goods helpers are shared through static imports from
 * GoodsJobsTest.
 */
package com.garvatix.zuzuxia365;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bigkoo.quicksidebar.QuickSideBarView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.garvatix.zuzuxia365.activity.BaseActivity;
import com.garvatix.zuzuxia365.activity.BrandActivity;
import com.garvatix.zuzuxia365.activity.BrandDetailActivity;
import com.garvatix.zuzuxia365.activity.LoginActivity;
import com.garvatix.zuzuxia365.activity.MainActivity;
import com.garvatix.zuzuxia365.api.BrandApi;
import com.garvatix.zuzuxia365.entity.BrandFormat;
import com.garvatix.zuzuxia365.entity.GoodsEntity;
import com.garvatix.zuzuxia365.util.ServiceProvider;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;

import static com.garvatix.zuzuxia365.GoodsJobsTest.favouriteBrands;
import static com.garvatix.zuzuxia365.GoodsJobsTest.favourites;
import static com.garvatix.zuzuxia365.GoodsJobsTest.row;
import static com.garvatix.zuzuxia365.GoodsJobsTest.rows;
import static com.garvatix.zuzuxia365.GoodsJobsTest.view;
import static com.garvatix.zuzuxia365.GoodsJobsTest.waitForGoods;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Brand jobs H7 and H8: the A–Z brand directory and a brand's page. */
public class BrandJobsTest extends AppTest {

    /**
     * Reads the English names straight from the adapter's data list, so it gives the loaded order
     * whether or not the rows are laid out.
     */
    static List<String> enames(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (Object brand : ((BaseQuickAdapter) rv.getAdapter()).getData()) {
            names.add(((BrandFormat) brand).getEname());
        }
        return names;
    }

    /** Touches the side bar on its letter at index (the bar spreads its letters evenly, centred). */
    static void touchLetter(QuickSideBarView bar, int index, int count) {
        // Each letter row is 18 dp, shrunk to an even share when the bar is too short for count
        // rows. At xhdpi (density 2) that is 36 px, and a 640 px bar with 6 entries gives min(36,
        // 106.7) = 36.
        float row = Math.min(18 * bar.getResources().getDisplayMetrics().density, (float) bar.getHeight() / count);
        // The rows form a block centred vertically, and the touch lands mid-row. With height 640,
        // row 36 and count 6, the top gap is (640 − 216) / 2 = 212, so index 4 gives y = 212 + 36
        // × 4.5 = 374.
        float y = (bar.getHeight() - row * count) / 2 + row * (index + 0.5f);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart and at the bar's horizontal centre, are
        // dispatched straight to the bar rather than through the window.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        idle();
    }

    /** The app's services, but brand/get fails as when the network drops. */
    static ServiceProvider brandListFails(final ServiceProvider live) {
        // Built with the same application. Every service comes from live, and only BrandApi is
        // wrapped in a dynamic proxy.
        return new ServiceProvider(app()) {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T create(Class<T> service) {
                final T real = live.create(service);
                return service != BrandApi.class ? real : (T) Proxy.newProxyInstance(service.getClassLoader(),
                        new Class<?>[]{service}, new InvocationHandler() {
                            @Override
                            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                                // Only getBrandList is replaced, by a Flowable that fails with
                                // IOException. Every other BrandApi method, and Object methods,
                                // run on the real service.
                                return method.getName().equals("getBrandList")
                                        ? Flowable.error(new IOException("offline")) : method.invoke(real, args);
                            }
                        });
            }
        };
    }

    // H7
    @Test
    public void brandDirectoryShowsNewPopularAndLetterGroupsWithSideBar() throws Exception {
        MainActivity main = (MainActivity) launch();
        // The A–Z list fails while the new and popular brands come; a retry brings the list and
        // leaves those two as they were.
        ServiceProvider live = ((BaseActivity) main).apiFactory;
        ((BaseActivity) main).apiFactory = brandListFails(live);
        // The failing provider is already in place when 品牌 is tapped, which is when the
        // directory's requests go out.
        tapText(main, "品牌");
        waitForText(main, "加载失败，点击重试");
        final RecyclerView fresh = (RecyclerView) main.findViewById(R.id.viewpager);
        final RecyclerView popular = (RecyclerView) main.findViewById(R.id.rv_renqi);
        Callable<Boolean> threeEach = new Callable<Boolean>() {
            @Override
            public Boolean call() { // brand/index answers apart from brand/get
                // Both lists hold three brands in the backend's data. Seeing them filled after the
                // brand-list failure shows that the failure did not clear them.
                return fresh.getAdapter().getItemCount() == 3 && popular.getAdapter().getItemCount() == 3;
            }
        };
        waitUntil(threeEach);
        ((BaseActivity) main).apiFactory = live;
        // With the live provider back, tapping the failure text retries the brand list against the
        // backend.
        tapText(main, "加载失败，点击重试");
        final RecyclerView rv = view(main, R.id.brand_rv);
        rows(rv, 5);
        // Five brands in alphabetical order, one each under C, L, O, R and T.
        assertEquals(Arrays.asList("Cartier", "Longines", "Omega", "Rolex", "Tissot"), enames(rv));
        // Lets any late reply arrive. The counts must still be three each afterwards, so the retry
        // neither reloaded nor duplicated those lists.
        letRepliesLand();
        assertTrue(threeEach.call());
        // Each letter group (one brand each here) gets room for its sticky letter header.
        View cartier = row(rv, "Cartier");
        // A positive top decoration height means an item decoration reserved space above this row.
        assertTrue(rv.getLayoutManager().getTopDecorationHeight(cartier) > 0);

        // A fling down brings the side bar; a letter jumps there, 推荐 back to the top.
        final QuickSideBarView bar = (QuickSideBarView) main.findViewById(R.id.quickSideBarView);
        // A 3000 px smooth scroll. The wait needs both the scroll settled and the side bar made
        // visible.
        rv.smoothScrollBy(0, 3000);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && bar.getVisibility() == View.VISIBLE;
            }
        });
        final LinearLayoutManager layout = (LinearLayoutManager) rv.getLayoutManager();
        // Six entries on the bar: one before the five letters, then C, L, O, R and T. Index 0 is
        // judged by item 0 being fully visible again.
        touchLetter(bar, 0, 6);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return layout.findFirstCompletelyVisibleItemPosition() == 0;
            }
        });
        // Index 4 of six falls on R. The wait needs the list moved off the top with Rolex on
        // screen.
        touchLetter(bar, 4, 6);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return layout.findFirstVisibleItemPosition() > 0 && findText(rv, "Rolex") != null;
            }
        });

        row(rv, "Omega").performClick();
        // next() drains MainActivity's started intents up to the BrandDetailActivity one. Each of
        // the two taps is therefore matched with its own intent: "2" for Omega and "1" for the
        // first popular brand.
        assertEquals("2", next(main, BrandDetailActivity.class).getIntent().getStringExtra("brandId"));
        popular.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("1", next(main, BrandDetailActivity.class).getIntent().getStringExtra("brandId"));

        // BrandActivity, the same directory as a screen of its own.
        BrandActivity screen = Robolectric.buildActivity(BrandActivity.class).setup().get();
        // A separate activity built directly; it loads the same five brands by itself.
        RecyclerView list = view(screen, R.id.brand_rv);
        rows(list, 5);
        assertEquals(Arrays.asList("Cartier", "Longines", "Omega", "Rolex", "Tissot"), enames(list));
        final RecyclerView pager = view(screen, R.id.viewpager);
        // The pager fills asynchronously, so its first item is awaited before it is clicked.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.findViewHolderForAdapterPosition(0) != null;
            }
        });
        pager.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("3", next(screen, BrandDetailActivity.class).getIntent().getStringExtra("brandId"));
    }

    /** Waits for the grid's cards, then checks that each shows its new tag just when its goods is new. */
    static void assertNewTags(final RecyclerView rv) {
        // Adapter position 0 is a header, so goods i sits at position 1 + i. Waiting for position
        // goods.size() means the last card has been bound.
        final List<?> goods = ((BaseQuickAdapter) rv.getAdapter()).getData();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rv.findViewHolderForAdapterPosition(goods.size()) != null;
            }
        });
        for (int i = 0; i < goods.size(); i++) {
            GoodsEntity.GoodsWarp.Goods g = (GoodsEntity.GoodsWarp.Goods) goods.get(i);
            View tag = rv.findViewHolderForAdapterPosition(1 + i).itemView.findViewById(R.id.item_new);
            // The goods name is the failure message. A card must show item_new exactly when is_new
            // or is_just_new is set.
            assertEquals(g.getGoods_name(), g.getIs_new() || g.is_just_new(), tag.getVisibility() == View.VISIBLE);
        }
    }

    /** The 收藏 box of the goods card at this place of the grid (after the header). */
    static CheckBox collectBox(RecyclerView rv, int index) {
        // Uses the same 1 + index offset for the header as assertNewTags.
        return (CheckBox) rv.findViewHolderForAdapterPosition(1 + index).itemView.findViewById(R.id.item_like);
    }

    // H8
    @Test
    public void brandPageFiltersByKeywordFollowsTheBrandAndCollectsGoods() {
        MainActivity main = (MainActivity) launch();
        tapText(main, "品牌");
        RecyclerView directory = view(main, R.id.brand_rv);
        rows(directory, 5);
        // Scrolls toward the end of the directory so the Rolex row is laid out before row() looks
        // for it.
        directory.scrollToPosition(8);
        row(directory, "Rolex").performClick();
        final BrandDetailActivity page = next(main, BrandDetailActivity.class);
        final RecyclerView rv = view(page, R.id.rv_detail);
        waitForGoods(rv, "潜航者型 黑水鬼 40mm", "日志型 36mm 蓝盘", "宇宙计型 迪通拿 白盘");
        waitForText(page, "Rolex");
        waitForText(page, "瑞士日内瓦的传奇制表品牌，以坚固耐用与精准走时闻名，蚝式表壳是其标志。");
        final TextView fans = (TextView) page.findViewById(R.id.brand_fensi);
        // The label is a three-character prefix followed by the count. For example, "粉丝 12" gives
        // substring(3) = "12", so before = 12.
        final int before = Integer.parseInt(fans.getText().toString().substring(3));

        TabLayout tabs = (TabLayout) page.findViewById(R.id.brand_search_one);
        assertEquals(3, tabs.getTabCount());
        assertNewTags(rv);
        // A tab chosen before the last one's goods came shows its own goods; cards reused for
        // other goods show the new tag as their goods has it.
        tabs.getTabAt(1).select();
        tabs.getTabAt(2).select();
        waitForGoods(rv, "潜航者型 黑水鬼 40mm", "宇宙计型 迪通拿 白盘");
        assertNewTags(rv);
        tabs.getTabAt(1).select();
        waitForGoods(rv, "日志型 36mm 蓝盘");
        assertNewTags(rv);
        tabs.getTabAt(0).select();
        waitForGoods(rv, "潜航者型 黑水鬼 40mm", "日志型 36mm 蓝盘", "宇宙计型 迪通拿 白盘");
        assertNewTags(rv);

        // Logged out, following goes to login and is sent once logged in, even after a goods
        // heart tapped meanwhile went to login too.
        final CheckBox follow = (CheckBox) page.findViewById(R.id.brand_collect);
        follow.performClick();
        assertFalse(follow.isChecked());
        assertOpened(page, LoginActivity.class);
        // Drains the LoginActivity intent that assertOpened only peeked at, so the next
        // assertOpened checks the intent the heart starts.
        shadowOf(page).getNextStartedActivity();
        final CheckBox collect = collectBox(rv, 0);
        collect.performClick();
        assertFalse(collect.isChecked());
        assertOpened(page, LoginActivity.class);
        login("13910100011");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After login the follow is sent: the box ends checked and enabled again and fans
                // rise by one. The heart tapped while logged out stays unchecked.
                return follow.isChecked() && follow.isEnabled() && !collect.isChecked()
                        && fans.getText().toString().equals("粉丝 " + (before + 1));
            }
        });
        // The account then follows exactly brand id 1, the Rolex brand opened here.
        assertEquals(Arrays.asList(1L), favouriteBrands(page));

        // Logged in: collect two goods, then take one back. A heart tapped while another is
        // being sent is set back and sends nothing.
        rows(rv, 3);
        final CheckBox first = collectBox(rv, 0);
        final CheckBox third = collectBox(rv, 2);
        // first's send starts. third, tapped while it is in flight, is unticked at once and sends
        // nothing.
        first.performClick();
        third.performClick();
        assertFalse(third.isChecked());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isEnabled() waits for first to come back after its send. Goods ids 101 and 103
                // are the first and third cards.
                return first.isEnabled() && favourites(page).equals(Arrays.asList(101L));
            }
        });
        third.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The expected list has the newer favourite, 103, before 101.
                return third.isEnabled() && favourites(page).equals(Arrays.asList(103L, 101L));
            }
        });
        // Tapping first again takes 101 back, leaving only 103.
        first.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first.isEnabled() && favourites(page).equals(Arrays.asList(103L));
            }
        });
        // Unfollowing takes the brand back.
        follow.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fans.getText().toString().equals("粉丝 " + before) && favouriteBrands(page).isEmpty();
            }
        });

        // Sent while the network is down, a heart or the follow box goes back as it was.
        ServiceProvider live = page.apiFactory;
        // Services on a closed port, so these sends fail at connect time.
        page.apiFactory = offline();
        final CheckBox second = collectBox(rv, 1);
        second.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The failed send must leave the heart enabled and unchecked, as it was before the
                // tap.
                return second.isEnabled() && !second.isChecked();
            }
        });
        follow.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return follow.isEnabled() && !follow.isChecked();
            }
        });
        // Restores the live provider for anything the page does after the test.
        page.apiFactory = live;
    }
}
