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
import com.garvatix.zuzuxia365.activity.BrandActivity;
import com.garvatix.zuzuxia365.activity.BrandDetailActivity;
import com.garvatix.zuzuxia365.activity.LoginActivity;
import com.garvatix.zuzuxia365.activity.MainActivity;
import com.garvatix.zuzuxia365.entity.BrandFormat;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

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

    static List<String> enames(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (Object brand : ((BaseQuickAdapter) rv.getAdapter()).getData()) {
            names.add(((BrandFormat) brand).getEname());
        }
        return names;
    }

    /** Touches the side bar on its letter at index (the bar spreads its letters evenly, centred). */
    static void touchLetter(QuickSideBarView bar, int index, int count) {
        float row = Math.min(18 * bar.getResources().getDisplayMetrics().density, (float) bar.getHeight() / count);
        float y = (bar.getHeight() - row * count) / 2 + row * (index + 0.5f);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        idle();
    }

    // H7
    @Test
    public void brandDirectoryShowsNewPopularAndLetterGroupsWithSideBar() {
        MainActivity main = (MainActivity) launch();
        tapText(main, "品牌");
        final RecyclerView rv = view(main, R.id.brand_rv);
        rows(rv, 5);
        assertEquals(Arrays.asList("Cartier", "Longines", "Omega", "Rolex", "Tissot"), enames(rv));
        final RecyclerView fresh = (RecyclerView) main.findViewById(R.id.viewpager);
        final RecyclerView popular = (RecyclerView) main.findViewById(R.id.rv_renqi);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() { // brand/index answers apart from brand/get
                return fresh.getAdapter().getItemCount() == 3 && popular.getAdapter().getItemCount() == 3;
            }
        });
        // Each letter group (one brand each here) gets room for its sticky letter header.
        View cartier = row(rv, "Cartier");
        assertTrue(rv.getLayoutManager().getTopDecorationHeight(cartier) > 0);

        // A fling down brings the side bar; a letter jumps there, 推荐 back to the top.
        final QuickSideBarView bar = (QuickSideBarView) main.findViewById(R.id.quickSideBarView);
        rv.smoothScrollBy(0, 3000);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && bar.getVisibility() == View.VISIBLE;
            }
        });
        final LinearLayoutManager layout = (LinearLayoutManager) rv.getLayoutManager();
        touchLetter(bar, 0, 6);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return layout.findFirstCompletelyVisibleItemPosition() == 0;
            }
        });
        touchLetter(bar, 4, 6);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return layout.findFirstVisibleItemPosition() > 0 && findText(rv, "Rolex") != null;
            }
        });

        row(rv, "Omega").performClick();
        assertEquals("2", next(main, BrandDetailActivity.class).getIntent().getStringExtra("brandId"));
        popular.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("1", next(main, BrandDetailActivity.class).getIntent().getStringExtra("brandId"));

        // BrandActivity, the same directory as a screen of its own.
        BrandActivity screen = Robolectric.buildActivity(BrandActivity.class).setup().get();
        RecyclerView list = view(screen, R.id.brand_rv);
        rows(list, 5);
        assertEquals(Arrays.asList("Cartier", "Longines", "Omega", "Rolex", "Tissot"), enames(list));
        final RecyclerView pager = view(screen, R.id.viewpager);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.findViewHolderForAdapterPosition(0) != null;
            }
        });
        pager.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("3", next(screen, BrandDetailActivity.class).getIntent().getStringExtra("brandId"));
    }

    /** The 收藏 box of the goods card at this place of the grid (after the header). */
    static CheckBox collectBox(RecyclerView rv, int index) {
        return (CheckBox) rv.findViewHolderForAdapterPosition(1 + index).itemView.findViewById(R.id.item_like);
    }

    // H8
    @Test
    public void brandPageFiltersByKeywordFollowsTheBrandAndCollectsGoods() {
        MainActivity main = (MainActivity) launch();
        tapText(main, "品牌");
        RecyclerView directory = view(main, R.id.brand_rv);
        rows(directory, 5);
        directory.scrollToPosition(8);
        row(directory, "Rolex").performClick();
        final BrandDetailActivity page = next(main, BrandDetailActivity.class);
        final RecyclerView rv = view(page, R.id.rv_detail);
        waitForGoods(rv, "潜航者型 黑水鬼 40mm", "日志型 36mm 蓝盘", "宇宙计型 迪通拿 白盘");
        waitForText(page, "Rolex");
        final TextView fans = (TextView) page.findViewById(R.id.brand_fensi);
        final int before = Integer.parseInt(fans.getText().toString().substring(3));

        TabLayout tabs = (TabLayout) page.findViewById(R.id.brand_search_one);
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(2).select();
        waitForGoods(rv, "潜航者型 黑水鬼 40mm", "宇宙计型 迪通拿 白盘");
        tabs.getTabAt(1).select();
        waitForGoods(rv, "日志型 36mm 蓝盘");
        tabs.getTabAt(0).select();
        waitForGoods(rv, "潜航者型 黑水鬼 40mm", "日志型 36mm 蓝盘", "宇宙计型 迪通拿 白盘");

        // Logged out, collecting goods goes to login; following is sent once logged in.
        CheckBox collect = collectBox(rv, 0);
        collect.performClick();
        assertFalse(collect.isChecked());
        assertOpened(page, LoginActivity.class);
        shadowOf(page).getNextStartedActivity();
        final CheckBox follow = (CheckBox) page.findViewById(R.id.brand_collect);
        follow.performClick();
        assertFalse(follow.isChecked());
        login("13910100011");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return follow.isChecked() && follow.isEnabled()
                        && fans.getText().toString().equals("粉丝 " + (before + 1));
            }
        });
        assertEquals(Arrays.asList(1L), favouriteBrands(page));

        // Logged in: collect two goods, then take one back.
        rows(rv, 3);
        final CheckBox first = collectBox(rv, 0);
        first.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first.isEnabled() && favourites(page).equals(Arrays.asList(101L));
            }
        });
        final CheckBox third = collectBox(rv, 2);
        third.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return third.isEnabled() && favourites(page).equals(Arrays.asList(103L, 101L));
            }
        });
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
    }
}
