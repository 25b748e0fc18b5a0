/*
 * Drives the home tab and the screens it opens (goods detail, topic, hot rentals, new arrivals,
 * star photos) under Robolectric. Most checks tap something and then assert which activity was
 * started and with which extra. The static helpers wrap the base class's launch, wait and tap
 * calls, and some are package-visible so other tests can reuse them. Tests that hold network
 * replies or fake the clock swap RxJava scheduler handlers and always undo them in a finally
 * block, so later tests get normal scheduling. Several tests also depend on the order of calls,
 * for example tapping a second heart before the first reply arrives.
 */
package com.garvatix.zuzuxia365;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TabHost;

import com.garvatix.zuzuxia365.activity.BrandDetailActivity;
import com.garvatix.zuzuxia365.activity.DissertationActivity;
import com.garvatix.zuzuxia365.activity.GoodsDetailActivity;
import com.garvatix.zuzuxia365.activity.GoodsRezuActivity;
import com.garvatix.zuzuxia365.activity.GoodsRezuNewActivity;
import com.garvatix.zuzuxia365.activity.GoodsXinpinActivity;
import com.garvatix.zuzuxia365.activity.HomeActivity;
import com.garvatix.zuzuxia365.activity.LoginActivity;
import com.garvatix.zuzuxia365.activity.MainActivity;
import com.garvatix.zuzuxia365.activity.StarsActivity;
import com.garvatix.zuzuxia365.entity.GoodsEntity;
import com.garvatix.zuzuxia365.fragment.GoodsRezuFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * H1 to H5: the home page and the pages it opens.
 */
public class HomeJobsTest extends AppTest {

    /** Launches, closes the coupon offer a logged-out user gets, and waits for the home lists. */
    static MainActivity home() {
        // A logged-out launch shows the coupon offer first, so its text must appear before its "×"
        // can be tapped.
        MainActivity main = (MainActivity) launch();
        waitForText(main, "租表优惠券礼包");
        tapText(main, "×");
        // Waiting for a known goods name means the lists are loaded before callers tap into them.
        waitForText(main, "潜航者型 黑水鬼 40mm");
        return main;
    }

    /** The intent {@code from} started last, which must be for {@code type}. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        // Robolectric's getNextStartedActivity removes the intent from its queue, so each call
        // checks one start, and a second call for the same tap fails with "nothing started".
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        // The check compares class names, so a wrong target fails with both names shown.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the item of a list (under {@code root}) that shows the text. */
    static void tapIn(View root, String text) {
        View v = findText(root, text);
        assertNotNull(text, v);
        // The loop climbs from the text view to the nearest clickable ancestor, since list rows
        // usually take the click on the row view rather than the label. It assumes that some
        // ancestor is clickable.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    /**
     * This is a depth-first, pre-order search that includes the root itself, returns the first
     * view of the given type, and returns null when there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Swipes the banner to a page and taps it. */
    static void tapBanner(Activity activity, int position) {
        // The code assumes the Banner's first child is its ViewPager.
        ViewPager pages = (ViewPager) find(activity.getWindow().getDecorView(), Banner.class).getChildAt(0);
        // Passing false turns off the smooth scroll, so after idle() the pages already sit at
        // their final offsets.
        pages.setCurrentItem(position, false);
        idle();
        for (int i = 0; i < pages.getChildCount(); i++) {
            // A child's index need not match its page number, so the page is found by offset
            // instead: page n sits at left = n × width, e.g. page 2 of a 1080-wide pager has left
            // 2160.
            if (pages.getChildAt(i).getLeft() == position * pages.getWidth()) {
                pages.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        fail("no banner page " + position);
    }

    /** The view of the list item at that position, scrolled into view first. */
    static View item(final RecyclerView list, final int position) {
        // Scrolling first makes the RecyclerView bind a holder for the position, and the wait
        // polls until that holder exists.
        list.scrollToPosition(position);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static List<?> data(RecyclerView list) {
        // Every list passed here must use a BaseQuickAdapter, or the cast throws. Its getData is
        // the list the rows are drawn from.
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }

    static void waitForCount(final RecyclerView list, final int count) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait asks for exactly this count, so a list that grows past it never
                // matches.
                return data(list).size() == count;
            }
        });
    }

    // H1
    @Test
    public void homeListsOpenTheirPages() {
        MainActivity main = home();
        for (String shown : new String[]{"日志型 36mm 蓝盘", "海马300米潜水表 42mm", "凹槽外圈，五珠链表带",
                "入门第一块机械表怎么选"}) {
            waitForText(main, shown);
        }
        tapText(main, "日志型 36mm 蓝盘");
        // 0 is the default, so a missing goodsID extra fails here instead of passing.
        assertEquals(102, started(main, GoodsDetailActivity.class).getLongExtra("goodsID", 0));
        tapText(main, "入门第一块机械表怎么选");
        assertEquals("1", started(main, DissertationActivity.class).getStringExtra("dissertationId"));
        tapText(main, "热租榜  查看全部 ›");
        started(main, GoodsRezuNewActivity.class);
        tapText(main, "新品尝鲜  查看全部 ›");
        started(main, GoodsXinpinActivity.class);
        // Position 1 is the second star in the row.
        item((RecyclerView) main.findViewById(R.id.rv_stars), 1).performClick();
        // the second star's photos after its cover
        assertEquals(2, started(main, StarsActivity.class).getParcelableArrayListExtra("StarListBeanListBean").size());

        // ad/info 1: the banner's three pages; ad/info 2: the footer
        tapBanner(main, 2);
        // Banner page 2 opens the older hot-rental page. Page 0 goes to login while logged out.
        started(main, GoodsRezuActivity.class);
        tapBanner(main, 0);
        started(main, LoginActivity.class);
        // The footer's brand id arrives as a string extra, not a number.
        main.findViewById(R.id.home_footer).performClick();
        assertEquals("1", started(main, BrandDetailActivity.class).getStringExtra("brandId"));
    }

    // H1: the same login banner takes a logged-in user to the 我 tab
    @Test
    public void loginBannerSwitchesToMineTabOnceLoggedIn() {
        MainActivity main = home();
        // The login happens after the home screen is built, so the same banner handler now sees a
        // logged-in user.
        login("13900009002");
        tapBanner(main, 0);
        idle();
        // Tab index 3 is the fourth tab, 我, in the order that LaunchTest checks.
        assertEquals(3, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    // H1: after 推荐 → 品牌 → 推荐 (and another tab and back) the home page still has its lists and gets pushes
    @Test
    public void homePageKeepsWorkingAfterBrandTab() {
        MainActivity main = home();
        tapText(main, "品牌");
        StartJobsTest.frames(main);
        tapText(main, "推荐");
        StartJobsTest.frames(main);
        // setCurrentTab(1) and then 0 leaves the home tab and comes back to it directly, without
        // going through the tab labels.
        main.setCurrentTab(1);
        idle();
        main.setCurrentTab(0);
        StartJobsTest.frames(main);
        waitForText(main, "潜航者型 黑水鬼 40mm");

        // From here on, Schedulers.computation() returns this TestScheduler, so delays on it pass
        // only when the test advances the clock.
        final TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) {
                return clock;
            }
        });
        try {
            // The push is sent as an app broadcast with a JSON list holding one avatar and one
            // line of text.
            app().sendBroadcast(StartJobsTest.jpush("cn.jpush.android.intent.MESSAGE_RECEIVED",
                    "cn.jpush.android.EXTRA", "{\"list\":[{\"avatar\":\"a.png\",\"content\":\"138****0000 租了 浪琴\"}]}"));
            idle();
            // This advances the fake clock by 2 seconds, so work delayed on the computation
            // scheduler within that time runs now.
            clock.advanceTimeBy(2, TimeUnit.SECONDS);
            waitForText(main, "138****0000 租了 浪琴");
        } finally {
            // Setting null restores the default computation scheduler even when the wait fails.
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    // H1: the home screen is gone (turned or closed) before its replies come: they land nowhere
    @Test
    public void homeRepliesAfterTheScreenIsGoneAreDropped() throws InterruptedException {
        // Until triggerActions is called, the requests the screen starts are held on this
        // scheduler.
        TestScheduler network = holdRequests();
        try {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            idle();
            // The screen is destroyed before the held replies are released, so every reply arrives
            // after the screen is gone.
            main.pause().stop().destroy();
            network.triggerActions();
            // lateReplyCrash must report nothing, meaning no late reply failed when it reached the
            // destroyed screen.
            assertNull(lateReplyCrash());
        } finally {
            // reset() clears every RxJava plugin handler, including the one holdRequests
            // installed.
            RxJavaPlugins.reset();
        }
        // once the footer ad has come, its link in the image's tag lets the screen close
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        // On a normally loaded screen, the footer's tag is set once the footer ad arrives.
        final View footer = shown.get().findViewById(R.id.home_footer);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return footer.getTag() != null;
            }
        });
        // The screen is destroyed only after the footer's tag is set, so closing runs with the
        // footer ad already in place.
        shown.pause().stop().destroy();
    }

    // HomeActivity (not a job, nothing opens it) opens and shows its lists with the coupon row
    @Test
    public void olderHomeScreenOpens() {
        Activity older = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The older screen is built directly, and it is expected to load exactly one coupon row
        // and six hot-rental items.
        waitForCount((RecyclerView) older.findViewById(R.id.rv_youhuijuan), 1);
        waitForCount((RecyclerView) older.findViewById(R.id.rv_rezu), 6);
    }

    // H2
    @Test
    public void topicPageShowsItsGoodsAfterThePage() {
        MainActivity main = home();
        tapText(main, "入门第一块机械表怎么选");
        DissertationActivity topic = next(main, DissertationActivity.class);
        final WebView web = topic.findViewById(R.id.aw);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The page URL is loaded some time after setup, so the test polls for it.
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("h5/topic/1.html"));
        // the WebView reports the page finished
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        idle();
        RecyclerView goods = topic.findViewById(R.id.rv_zhuanti);
        // The grid must hold exactly three goods before the two prices are checked.
        waitForCount(goods, 3);
        waitForText(topic, "80元/7天");
        waitForText(topic, "220元/7天");
        tapIn(goods, "220元/7天");
        assertEquals(301, started(topic, GoodsDetailActivity.class).getLongExtra("goodsID", 0));

        // a topic the server does not have: its message, no grid
        Activity gone = Robolectric.buildActivity(DissertationActivity.class,
                new Intent(app(), DissertationActivity.class).putExtra("dissertationId", "99")).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "专题不存在".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A null last URL shows the WebView never loaded a page for the missing topic.
        assertNull(shadowOf((WebView) gone.findViewById(R.id.aw)).getLastLoadedUrl());
    }

    // H3: the hot list by keyword tabs, and the older page the ad opens
    @Test
    public void hotRentalsByKeywordTabs() {
        MainActivity main = home();
        tapText(main, "热租榜  查看全部 ›");
        final GoodsRezuNewActivity hot = next(main, GoodsRezuNewActivity.class);
        // The keyword tabs come from a reply, so the test waits for one of them before tapping
        // another.
        waitForText(hot, "商务");
        tapText(hot, "女士");
        StartJobsTest.frames(hot);
        // The one-element array lets the anonymous Callable hand the found view out, since locals
        // it captures must be final.
        final View[] women = new View[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The fragment manager can hold fragments for several tabs at once. The 女士
                // fragment is picked by its "keyword" argument and by a view that already shows
                // the goods.
                for (Fragment f : hot.getSupportFragmentManager().getFragments()) {
                    if (f instanceof GoodsRezuFragment && "女士".equals(f.getArguments().getString("keyword"))
                            && f.getView() != null
                            && findText(f.getView(), "蓝气球系列 33mm") != null) {
                        women[0] = f.getView();
                        return true;
                    }
                }
                return false;
            }
        });
        // The 女士 tab's list holds exactly one goods, and its "01" text is shown with it.
        assertEquals(1, data((RecyclerView) women[0].findViewById(R.id.rvp_goods)).size());
        assertNotNull(findText(women[0], "01"));
        tapIn(women[0], "蓝气球系列 33mm");
        assertEquals(401, started(hot, GoodsDetailActivity.class).getLongExtra("goodsID", 0));

        // The home activity was never finished under Robolectric, so its banner can still be
        // tapped after the hot page opened.
        tapBanner(main, 2);
        GoodsRezuActivity older = next(main, GoodsRezuActivity.class);
        waitForText(older, "运动");
        final RecyclerView pages = older.findViewById(R.id.rvp_goods);
        // Page 0 of the older page's pager holds six goods.
        assertEquals(6, data((RecyclerView) item(pages, 0).findViewById(R.id.rv_goods_rezu)).size());
        tapText(older, "运动");
        StartJobsTest.frames(older);
        // After 运动 is tapped, that tab's list is the one at pager position 3.
        final RecyclerView sport = item(pages, 3).findViewById(R.id.rv_goods_rezu);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(sport, "海马300米潜水表 42mm") != null;
            }
        });
        // The 运动 list must not show goods from another tab.
        assertNull(findText(sport, "日志型 36mm 蓝盘"));
        assertNotNull(find(older.findViewById(R.id.banner), ViewPager.class).getAdapter());
        // The older page's banner is expected to have two pages.
        assertEquals(2, find(older.findViewById(R.id.banner), ViewPager.class).getAdapter().getCount());
    }

    // H3: on the older page 男士 and then 女士 are turned to before 男士's reply: each gets its own goods
    @Test
    public void olderHotPageTabsTurnedBeforeTheReply() {
        // The first load runs without holding, so the tabs are shown before any request is held.
        Activity older = Robolectric.buildActivity(GoodsRezuActivity.class).setup().get();
        waitForText(older, "运动");
        RecyclerViewPager pages = older.findViewById(R.id.rvp_goods);
        TestScheduler network = holdRequests();
        try {
            // Both positions are scrolled to before any reply is released, so the 男士 and 女士
            // requests are both pending when triggerActions runs.
            pages.scrollToPosition(1);
            pages.scrollToPosition(2);
            network.triggerActions();
            idle();
            // Each page has to end up with its own reply: one goods on position 2 (女士) and four on
            // position 1 (男士).
            assertEquals(1, data((RecyclerView) item(pages, 2).findViewById(R.id.rv_goods_rezu)).size());
            // 男士 holds its own reply (a new request for it would wait on the held network)
            assertEquals(4, data((RecyclerView) item(pages, 1).findViewById(R.id.rv_goods_rezu)).size());
        } finally {
            // Clearing the new-thread handler ends the hold, so later requests run without waiting
            // for triggerActions.
            RxJavaPlugins.setNewThreadSchedulerHandler(null);
        }
    }

    // H4
    @Test
    public void newArrivalsByTabWithCollectBehindLogin() {
        MainActivity main = home();
        tapText(main, "新品尝鲜  查看全部 ›");
        GoodsXinpinActivity fresh = next(main, GoodsXinpinActivity.class);
        final RecyclerView grid = fresh.findViewById(R.id.rv_xinpin);
        waitForText(fresh, "休闲");
        waitForText(fresh, "2色  日志型 36mm 蓝盘");
        tapText(fresh, "女士");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test first waits for the old tab's item to disappear, so the next check
                // cannot match goods left over from the previous tab.
                return findText(grid, "2色  日志型 36mm 蓝盘") == null;
            }
        });
        waitForText(fresh, "2色  康卡斯潜水系列 女款");
        // logged out, the heart asks for login
        item(grid, 0).findViewById(R.id.item_like).performClick();
        idle();
        started(fresh, LoginActivity.class);
    }

    // H4: a logged-in user's heart adds and removes the favourite on the server
    @Test
    public void collectToggleIsKeptByTheServer() {
        // The login happens before the screen is built, so the grid loads with this account's
        // favourites.
        login("13900009003");
        Activity fresh = Robolectric.buildActivity(GoodsXinpinActivity.class).setup().get();
        final RecyclerView grid = fresh.findViewById(R.id.rv_xinpin);
        waitForText(fresh, "2色  日志型 36mm 蓝盘");
        final CheckBox like = item(grid, 0).findViewById(R.id.item_like);
        assertFalse(like.isChecked());
        like.performClick();
        // The heart is expected to be disabled while its request is pending, so it being enabled
        // again shows the reply has arrived.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return like.isEnabled();
            }
        });
        // what the server now says, on the page opened again
        Activity again = Robolectric.buildActivity(GoodsXinpinActivity.class).setup().get();
        waitForText(again, "2色  日志型 36mm 蓝盘");
        assertTrue(((CheckBox) item((RecyclerView) again.findViewById(R.id.rv_xinpin), 0).findViewById(R.id.item_like)).isChecked());
    }

    // H4: a second heart tapped, or a second tab, before the first one's reply
    @Test
    public void newArrivalsRepliesActOnWhatTheyWereFor() {
        login("13900009005");
        Activity fresh = Robolectric.buildActivity(GoodsXinpinActivity.class).setup().get();
        final RecyclerView grid = fresh.findViewById(R.id.rv_xinpin);
        waitForText(fresh, "休闲");
        final CheckBox first = item(grid, 1).findViewById(R.id.item_like);
        CheckBox second = item(grid, 2).findViewById(R.id.item_like);
        // The second heart is tapped while the first one's request is still pending.
        first.performClick();
        second.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first.isEnabled();
            }
        });
        assertTrue(first.isChecked());
        // nothing was sent for the second one, so it shows what the server keeps
        assertFalse(second.isChecked());
        assertTrue(second.isEnabled());

        // 女士, then 休闲 before 女士's reply, whose reply comes last
        TabLayout tabs = fresh.findViewById(R.id.tl_xinpin);
        // Each holdRequests call returns a new scheduler, so the 女士 request waits on women and the
        // 休闲 request waits on leisure.
        TestScheduler women = holdRequests();
        try {
            // Tab index 2 is 女士 and tab index 3 is 休闲, as the heading comment says.
            tabs.getTabAt(2).select();
            TestScheduler leisure = holdRequests();
            tabs.getTabAt(3).select();
            // 休闲's reply is released first and 女士's reply last, so the reply for a tab no longer
            // shown arrives after the selected tab's reply.
            leisure.triggerActions();
            idle();
            women.triggerActions();
            idle();
        } finally {
            RxJavaPlugins.setNewThreadSchedulerHandler(null);
        }
        // The grid must end with the single goods 502, which shows the late 女士 reply did not
        // replace it.
        waitForCount(grid, 1);
        assertEquals(502, ((GoodsEntity.GoodsWarp.Goods) data(grid).get(0)).getGoods_id());
    }

    // H5
    @Test
    public void starPhotosLinkToTheSameGoods() {
        MainActivity main = home();
        // The second star is tapped, as in the first home test, and the photo page is expected to
        // open on its cover.
        item((RecyclerView) main.findViewById(R.id.rv_stars), 1).performClick();
        StarsActivity stars = next(main, StarsActivity.class);
        waitForText(stars, "坦克配西装，低调的讲究");
        RecyclerView pager = stars.findViewById(R.id.rvp_stars);
        // the pager settled on the second photo, as after a swipe
        pager.scrollToPosition(1);
        idle();
        waitForText(stars, "PRX的一体表带真的很显手腕细");
        tapText(stars, "同款推荐");
        // The link opens the goods belonging to the second photo, not the cover's.
        assertEquals(502, started(stars, GoodsDetailActivity.class).getLongExtra("goodsID", 0));
    }
}
