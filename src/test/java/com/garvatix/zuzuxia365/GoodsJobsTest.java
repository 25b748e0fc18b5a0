/*
 * Robolectric tests for the goods tab: its sort, paging, filter drawer, crowd, style and brand
 * pickers, the goods page, rent and buy orders, and comments. Static helpers here are shared with
 * FavorJobsTest. view, rows, row, waitForGoods, firstIs and enabled all wrap the inherited
 * waitUntil poll, so a check holds only once the app's asynchronous loads have landed. favourites
 * and favouriteBrands query the server with the logged-in token, so server state is checked apart
 * from what the screen shows. drawFramesUntil renders the window on every poll, which lets
 * frame-driven animations such as the drawer finish.
 */
package com.garvatix.zuzuxia365;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.quicksidebar.QuickSideBarView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.garvatix.zuzuxia365.activity.BaseActivity;
import com.garvatix.zuzuxia365.activity.CommentDetailActivity;
import com.garvatix.zuzuxia365.activity.CommentListActivity;
import com.garvatix.zuzuxia365.activity.GoodsBrandActivity;
import com.garvatix.zuzuxia365.activity.GoodsCrowdActivity;
import com.garvatix.zuzuxia365.activity.GoodsDetailActivity;
import com.garvatix.zuzuxia365.activity.GoodsDetailImageActivity;
import com.garvatix.zuzuxia365.activity.LoginActivity;
import com.garvatix.zuzuxia365.activity.MainActivity;
import com.garvatix.zuzuxia365.activity.MyOrderActivity;
import com.garvatix.zuzuxia365.api.FavorApi;
import com.garvatix.zuzuxia365.entity.CommentDetailEntity;
import com.garvatix.zuzuxia365.entity.FavorBrandEntity;
import com.garvatix.zuzuxia365.entity.FavorEntity;
import com.garvatix.zuzuxia365.entity.GoodsEntity;
import com.garvatix.zuzuxia365.event.CrowdFilterEvent;
import com.garvatix.zuzuxia365.util.ServiceProvider;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.garvatix.zuzuxia365.BrandJobsTest.touchLetter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goods jobs G1-G5: the 选表 tab, its filters, the goods page, ordering and comments. */
public class GoodsJobsTest extends AppTest {

    /** The view with this id once the screen shows it. */
    @SuppressWarnings("unchecked")
    static <V extends View> V view(final Activity activity, final int id) {
        // Polls until the id is found. The unchecked cast to V means a wrong view type only shows
        // up as a ClassCastException where the caller uses the result.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(id) != null;
            }
        });
        return (V) activity.findViewById(id);
    }

    /** The rows of a list once it holds at least n of them. */
    static List<?> rows(final RecyclerView rv, final int n) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts the adapter's data rather than laid-out children, so it returns once a
                // page is in the data, and the list it returns is the adapter's live one.
                return ((BaseQuickAdapter) rv.getAdapter()).getData().size() >= n;
            }
        });
        return ((BaseQuickAdapter) rv.getAdapter()).getData();
    }

    static List<String> goodsNames(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (Object goods : ((BaseQuickAdapter) rv.getAdapter()).getData()) {
            // The cast assumes the grid's adapter holds GoodsEntity.GoodsWarp.Goods items.
            names.add(((GoodsEntity.GoodsWarp.Goods) goods).getGoods_name());
        }
        return names;
    }

    /** Waits until the goods grid lists exactly these names. */
    static void waitForGoods(final RecyclerView rv, String... names) {
        // Equality is exact and ordered. With no names given, it waits for an empty grid, which is
        // how the tests await a filter that matches nothing.
        final List<String> wanted = Arrays.asList(names);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return goodsNames(rv).equals(wanted);
            }
        });
    }

    /** The shown row of a list that carries the text. */
    static View row(final RecyclerView rv, final String text) {
        // A one-element array lets the anonymous Callable hand the found view back out, since a
        // captured local must be final.
        final View[] found = new View[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only children attached to the list are searched, so callers scroll the wanted
                // row into view first. The first matching child wins.
                for (int i = 0; i < rv.getChildCount(); i++) {
                    if (findText(rv.getChildAt(i), text) != null) {
                        found[0] = rv.getChildAt(i);
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    static List<Long> favourites(Activity activity) {
        // Asks for page 1 with 10 per page, so at most ten ids return, which covers the tests that
        // hold one favourite at a time.
        FavorEntity entity = ((BaseActivity) activity).apiFactory.create(FavorApi.class)
                .getFavorites(((MyApplication) app()).getToken(), 1, 10).blockingFirst();
        List<Long> ids = new ArrayList<>();
        for (FavorEntity.Favor.DataBean goods : entity.getData().getData()) {
            ids.add(goods.getGoods_id());
        }
        return ids;
    }

    // G1
    @Test
    public void goodsTabSortsPagesFiltersAndFavours() throws InterruptedException {
        MainActivity main = (MainActivity) launch();
        // Tab index 1 is the goods grid.
        main.setCurrentTab(1);
        RecyclerView rv = view(main, R.id.goods_rv);
        // Cheapest rent first, ten a page; reaching the end of the grid loads the eleventh, and
        // after a failed load (no network) the retry asks for that same page.
        rows(rv, 10);
        assertEquals("PRX系列 40mm", goodsNames(rv).get(0));
        // Keeps the live factory so it can be put back after the offline page load fails.
        ServiceProvider online = main.apiFactory;
        main.apiFactory = offline();
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        waitForText(main, "加载失败，请点我重试");
        main.apiFactory = online;
        tapText(main, "加载失败，请点我重试");
        // Exactly eleven rows shows that the retry asked for the second page; a repeated first
        // page would give twenty.
        assertEquals(11, rows(rv, 11).size());
        tap(main, R.id.goods_zujia);
        // The sort button reorders the grid, and the wait holds until the new first item shows.
        waitUntil(firstIs(rv, "宇宙计型 迪通拿 白盘"));

        // The drawer: style 运动 with rent up to 500 yuan.
        tap(main, R.id.goods_shaixuan);
        // The drawer slides open only on drawn frames, so its fields are touched only after it is
        // fully open.
        drawFramesUntilOpen(main);
        tapText(main, "运动");
        // A price too large for a number is refused with a message.
        ((EditText) main.findViewById(R.id.maxprice)).setText("99999999999");
        tap(main, R.id.baocunshaixuan);
        assertEquals("请输入正确的价格", ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.maxprice)).setText("500");
        tap(main, R.id.baocunshaixuan);
        waitForGoods(rv, "海马300米潜水表 42mm", "康卡斯潜水系列 女款");
        // A lower bound above every rent leaves nothing: the empty view shows.
        tap(main, R.id.goods_shaixuan);
        drawFramesUntilOpen(main);
        ((EditText) main.findViewById(R.id.minprice)).setText("600");
        tap(main, R.id.baocunshaixuan);
        waitForGoods(rv);
        waitForText(main, "暂无数据");
        tap(main, R.id.goods_shaixuan);
        drawFramesUntilOpen(main);
        // Reset followed by save lifts every filter, so a full first page of ten comes back.
        tap(main, R.id.chongzhi);
        tap(main, R.id.baocunshaixuan);
        rows(rv, 10);

        // Logged out the heart stays off and login opens; logged in it adds and removes.
        CheckBox heart = (CheckBox) row(rv, "1色  宇宙计型 迪通拿 白盘").findViewById(R.id.item_like);
        heart.performClick();
        // Logged out, the click leaves the heart off and opens the login screen instead.
        assertFalse(heart.isChecked());
        assertOpened(main, LoginActivity.class);
        login("13910100001");
        // Login reloads the grid. The test waits for the same first row, then fetches its heart
        // again, because the old view may have been replaced.
        waitUntil(firstIs(rv, "宇宙计型 迪通拿 白盘"));
        heart = (CheckBox) row(rv, "1色  宇宙计型 迪通拿 白盘").findViewById(R.id.item_like);
        // A second heart tapped before the first one's reply is set back; the reply frees the first.
        CheckBox other = (CheckBox) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_like);
        heart.performClick();
        other.performClick();
        // The first heart stays on while its request runs, and the second, tapped meanwhile, is
        // set back off.
        assertTrue(heart.isChecked());
        assertFalse(other.isChecked());
        final MainActivity screen = main;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 103 is the goods id of the first row, and the only favourite once the first
                // reply lands.
                return favourites(screen).equals(Arrays.asList(103L));
            }
        });
        // The heart is off while its request runs. Waiting for it to be enabled makes sure the
        // reply has landed before the next step.
        waitUntil(enabled(heart));
        // Scrolled away and back, the row still shows the heart on.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        idle();
        rv.scrollToPosition(0);
        idle();
        // Looked up again because the recycled row may be a different view.
        heart = (CheckBox) row(rv, "1色  宇宙计型 迪通拿 白盘").findViewById(R.id.item_like);
        assertTrue(heart.isChecked());
        heart.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return favourites(screen).isEmpty();
            }
        });

        // The tab closed while its list loads drops the reply.
        Fragment goods = main.getSupportFragmentManager().findFragmentByTag("选表");
        // Starts a reload and then removes the fragment synchronously with commitNow, so the reply
        // arrives after the tab is gone.
        main.findViewById(R.id.goods_zujia).performClick();
        main.getSupportFragmentManager().beginTransaction().remove(goods).commitNow();
        assertNull(lateReplyCrash());
    }

    /**
     * Draws the screen between looper steps until the condition holds: slides and spinners
     * (the filter drawer, pull-to-refresh) advance on drawn frames, which Robolectric does not
     * draw by itself.
     */
    static void drawFramesUntil(Activity activity, final Callable<Boolean> condition) {
        final View screen = activity.getWindow().getDecorView();
        // One bitmap the size of the window is reused for every poll. createBitmap throws if the
        // window has zero width or height, so the window must already be laid out.
        final Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Drawing the decor view runs the frame work that drawer slides and refresh
                // spinners advance on.
                screen.draw(new Canvas(frame));
                return condition.call();
            }
        });
    }

    static void drawFramesUntilOpen(Activity activity) {
        final DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawFramesUntil(activity, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Gravity.RIGHT: the filter drawer opens from the right edge.
                return drawer.isDrawerOpen(Gravity.RIGHT);
            }
        });
    }

    /** The view takes taps again (it is off while its request runs). */
    static Callable<Boolean> enabled(final View view) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.isEnabled();
            }
        };
    }

    static Callable<Boolean> firstIs(final RecyclerView rv, final String name) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> names = goodsNames(rv);
                return !names.isEmpty() && names.get(0).equals(name);
            }
        };
    }

    /** Takes the filter choices that the pickers post. */
    public static class PostedFilter {
        /**
         * Holds only the last event received; it stays null if nothing was posted.
         */
        CrowdFilterEvent event;

        @Subscribe
        public void onEvent(CrowdFilterEvent event) {
            this.event = event;
        }
    }

    // G2
    @Test
    public void crowdAndBrandPickersNarrowTheGoodsList() {
        MainActivity main = (MainActivity) launch();
        main.setCurrentTab(1);
        RecyclerView rv = view(main, R.id.goods_rv);
        rows(rv, 10);

        tap(main, R.id.goods_renqun);
        GoodsCrowdActivity crowd = next(main, GoodsCrowdActivity.class);
        RecyclerView crowdRv = view(crowd, R.id.crowd_rv);
        row(crowdRv, "女士").findViewById(R.id.crowd_cb).performClick();
        tap(crowd, R.id.baocunshaixuan);
        // Saving finishes the picker, and the grid narrows to the two women's goods.
        assertTrue(crowd.isFinishing());
        waitForGoods(rv, "康卡斯潜水系列 女款", "蓝气球系列 33mm");
        // Opened again and saved as it is, 女士 keeps its place in the list.
        tap(main, R.id.goods_renqun);
        crowd = next(main, GoodsCrowdActivity.class);
        // The picker's data rows; the indexOf below expects them to hold the labels as strings.
        List<?> crowds = rows((RecyclerView) view(crowd, R.id.crowd_rv), 1);
        PostedFilter posted = new PostedFilter();
        // Registered only around the save tap, so the event captured is the one that save posts.
        EventBus.getDefault().register(posted);
        tap(crowd, R.id.baocunshaixuan);
        EventBus.getDefault().unregister(posted);
        assertEquals("女士", posted.event.value);
        // The posted position must match the label's index in the picker's own list.
        assertEquals(crowds.indexOf("女士"), posted.event.position);
        // Opened with no choices, 重置 leaves the screen as it is.
        tap(Robolectric.buildActivity(GoodsCrowdActivity.class).setup().get(), R.id.chongzhi);

        tap(main, R.id.goods_brand);
        // Landscape is set before the brand picker is created, so its list is short enough to
        // scroll; portrait is restored before saving.
        RuntimeEnvironment.setQualifiers("+land"); // a short screen, where the brand list scrolls
        GoodsBrandActivity brands = next(main, GoodsBrandActivity.class);
        RecyclerView brandRv = view(brands, R.id.brand_rv);
        row(brandRv, "Cartier").findViewById(R.id.checked).performClick();
        // The picker's letter side bar shows, and T scrolls the list down to Tissot.
        QuickSideBarView bar = (QuickSideBarView) brands.findViewById(R.id.quickSideBarView);
        assertTrue(bar.isShown());
        touchLetter(bar, 4, 5);
        final LinearLayoutManager brandLayout = (LinearLayoutManager) brandRv.getLayoutManager();
        // A first visible position above 0 shows that the side-bar touch scrolled the list.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return brandLayout.findFirstVisibleItemPosition() > 0;
            }
        });
        row(brandRv, "Tissot").findViewById(R.id.checked).performClick();
        RuntimeEnvironment.setQualifiers("+port");
        tap(brands, R.id.baocunshaixuan);
        // Cartier and Tissot on top of the women's filter leave a single goods.
        waitForGoods(rv, "蓝气球系列 33mm");

        // Opened again, the picker shows the two brands ticked; 重置 and save lifts the brand filter.
        tap(main, R.id.goods_brand);
        brands = next(main, GoodsBrandActivity.class);
        brandRv = view(brands, R.id.brand_rv);
        assertTrue(((CheckBox) row(brandRv, "Cartier").findViewById(R.id.checked)).isChecked());
        assertTrue(((CheckBox) row(brandRv, "Tissot").findViewById(R.id.checked)).isChecked());
        assertFalse(((CheckBox) row(brandRv, "Longines").findViewById(R.id.checked)).isChecked());
        tap(brands, R.id.chongzhi);
        tap(brands, R.id.baocunshaixuan);
        // With brands cleared, the crowd filter alone applies again, giving back the two goods.
        waitForGoods(rv, "康卡斯潜水系列 女款", "蓝气球系列 33mm");

        // Style 休闲 on top of 女士 matches nothing.
        tap(main, R.id.goods_fengge);
        // The style picker is the same GoodsCrowdActivity class, reached from another button.
        GoodsCrowdActivity style = next(main, GoodsCrowdActivity.class);
        row((RecyclerView) view(style, R.id.crowd_rv), "休闲").findViewById(R.id.crowd_cb).performClick();
        tap(style, R.id.baocunshaixuan);
        // The style and crowd filters together match nothing: the grid empties and the empty view
        // shows.
        waitForGoods(rv);
        waitForText(main, "暂无数据");
    }
    /** Opens the goods page of the grid row with this label, as a tap on the 选表 tab does. */
    static GoodsDetailActivity openGoods(MainActivity main, int position, String label) {
        main.setCurrentTab(1);
        RecyclerView rv = view(main, R.id.goods_rv);
        rows(rv, 10);
        // Scrolling first attaches the row, since row searches attached children only.
        rv.scrollToPosition(position);
        row(rv, label).performClick();
        return next(main, GoodsDetailActivity.class);
    }

    static List<Long> favouriteBrands(Activity activity) {
        // Asks the server for the logged-in user's followed brands, keeping the server's order.
        FavorBrandEntity entity = ((BaseActivity) activity).apiFactory.create(FavorApi.class)
                .getFavorBrands(((MyApplication) app()).getToken()).blockingFirst();
        List<Long> ids = new ArrayList<>();
        for (FavorBrandEntity.FavorBrand brand : entity.getData()) {
            ids.add(brand.getId());
        }
        return ids;
    }

    // G3
    @Test
    public void goodsPageShowsImagesCommentsAndTakesFavourLikeFollowAndShare() throws InterruptedException {
        MainActivity main = (MainActivity) launch();
        final GoodsDetailActivity detail = openGoods(main, 6, "2色  蓝气球系列 33mm");
        waitForText(detail, "蓝气球系列 33mm");
        // The comment count "(1)" appears once the comments load, so the later asserts wait on it.
        waitForText(detail, "(1)");
        assertEquals("450-800元", ((TextView) detail.findViewById(R.id.detail_money)).getText().toString());
        assertEquals("(1)", ((TextView) detail.findViewById(R.id.detail_comment_count)).getText().toString());
        assertEquals("100%", ((TextView) detail.findViewById(R.id.detail_comment_present)).getText().toString());
        // One comment plus the 查看更多 cell.
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.detail_comment)).getAdapter().getItemCount());

        // The second of three photos opens the viewer there; a tap on the photo closes it.
        RecyclerView pager = (RecyclerView) detail.findViewById(R.id.detail_viewpager);
        assertEquals(3, pager.getAdapter().getItemCount());
        // Scrolled and idled first, so a view holder exists at position 1;
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        pager.scrollToPosition(1);
        idle();
        pager.findViewHolderForAdapterPosition(1).itemView.performClick();
        GoodsDetailImageActivity viewer = next(detail, GoodsDetailImageActivity.class);
        RecyclerView photos = (RecyclerView) viewer.findViewById(R.id.rvp_goods);
        assertEquals(3, photos.getAdapter().getItemCount());
        // The viewer opens at the tapped photo, index 1 of 3.
        assertEquals(1, ((LinearLayoutManager) photos.getLayoutManager()).findFirstVisibleItemPosition());

        // Scrolling down fades the tab bar in.
        View tabs = detail.findViewById(R.id.detail_tab);
        // At the top of the page the tab bar is hidden; after a 1000 px scroll it is shown at full
        // opacity.
        assertEquals(View.INVISIBLE, tabs.getVisibility());
        ((NestedScrollView) detail.findViewById(R.id.scrollview)).scrollTo(0, 1000);
        idle();
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(1f, tabs.getAlpha(), 0.01f);

        // Favour while logged out goes to login and is sent once logged in.
        final CheckBox favour = (CheckBox) detail.findViewById(R.id.footer_favor);
        favour.performClick();
        assertFalse(favour.isChecked());
        assertOpened(detail, LoginActivity.class);
        // Logging in sends the favour that was waiting.
        login("13910100002");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three must hold: the box is checked, it is enabled again (the request is
                // done), and the server lists goods 401.
                return favour.isChecked() && favour.isEnabled() && favourites(detail).equals(Arrays.asList(401L));
            }
        });
        // A login with nothing waiting reloads the comments in place of the shown ones.
        login("13910100002");

        final CheckBox like = (CheckBox) detail.findViewById(R.id.dianzan);
        // The count shows with two leading spaces, so it is trimmed to parse. After the reply the
        // expected text is "  " + (likes + 1); for example 5 becomes "  6".
        final int likes = Integer.parseInt(like.getText().toString().trim());
        waitUntil(enabled(like));
        like.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return like.getText().toString().equals("  " + (likes + 1));
            }
        });

        // Still two items after the second login, so the reload replaced the comments rather than
        // adding to them.
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.detail_comment)).getAdapter().getItemCount());

        tap(detail, R.id.brand_focus);
        waitForText(detail, "已关注");
        // Following the brand adds brand 4, the only one this account follows.
        assertEquals(Arrays.asList(4L), favouriteBrands(detail));

        tap(detail, R.id.footer_fenxiang);
        tapText(detail, "复制链接");
        // The clipboard must hold the goods page address carrying goods_id 401.
        assertEquals("http://www.shop.example/h5/mine/commodity.html?goods_id=401",
                ((ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("复制链接成功", ShadowToast.getTextOfLatestToast());
        tap(detail, R.id.footer_fenxiang);
        tapText(detail, "微信");
        // The toast is passed as the assert message, so a mismatch prints what was shown.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("失败"));

        // Left while a like is on its way, the page drops the reply.
        ActivityController<GoodsDetailActivity> left = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent(app(), GoodsDetailActivity.class).putExtra("goodsID", 401L)).setup();
        waitForText(left.get(), "蓝气球系列 33mm");
        // The like button is off until the page loads, so the click must wait for it.
        waitUntil(enabled(left.get().findViewById(R.id.dianzan)));
        left.get().findViewById(R.id.dianzan).performClick();
        // Destroyed right after the click, before the like reply can arrive.
        left.pause().stop().destroy();
        assertNull(lateReplyCrash());
    }

    // G4
    @Test
    public void rentAndBuyCreateOrdersAndOpenTheMatchingOrderTab() {
        MainActivity main = (MainActivity) launch();
        GoodsDetailActivity detail = openGoods(main, 2, "2色  康卡斯潜水系列 女款");
        waitForText(detail, "康卡斯潜水系列 女款");

        // Rent while logged out: login first, then the order is sent. A second rent option
        // replaces the first.
        tap(detail, R.id.footer_woyaozu);
        tapText(detail, "320元/15天");
        // One selected tag means the second rent option replaced the first rather than adding to
        // it.
        assertEquals(1, ((TagFlowLayout) detail.findViewById(R.id.price_flowlayout)).getSelectedList().size());
        tap(detail, R.id.comfire);
        assertOpened(detail, LoginActivity.class);
        // Pops the login intent so the next started activity read is the order screen.
        shadowOf(detail).getNextStartedActivity();
        login("13910100003");
        MyOrderActivity rent = next(detail, MyOrderActivity.class);
        // Type 1 marks a rent order; the buy below opens with type 2.
        assertEquals(1, rent.getIntent().getIntExtra("type", 0));
        waitForText(rent, "租期：320元/15天");

        // Buy: untapping the chosen colour leaves nothing to order; 粉盘 then goes through.
        tap(detail, R.id.footer_woyaomai);
        // Tapping 白盘 untaps the colour already chosen, so confirm starts no activity; peek looks
        // without consuming the queue.
        tapText(detail, "白盘");
        tap(detail, R.id.comfire);
        idle();
        assertNull(shadowOf(detail).peekNextStartedActivity());
        tap(detail, R.id.footer_woyaomai);
        tapText(detail, "粉盘");
        tap(detail, R.id.comfire);
        MyOrderActivity buy = next(detail, MyOrderActivity.class);
        assertEquals(2, buy.getIntent().getIntExtra("type", 0));
        waitForText(buy, "康卡斯潜水系列 女款");
    }
    static List<String> commentTexts(RecyclerView rv) {
        List<String> texts = new ArrayList<>();
        for (Object comment : ((BaseQuickAdapter) rv.getAdapter()).getData()) {
            // The cast assumes the list's adapter holds CommentDetailEntity.CommentDetail items.
            texts.add(((CommentDetailEntity.CommentDetail) comment).getContent());
        }
        return texts;
    }

    // G5
    @Test
    public void goodsCommentsShowRatingLikesShareAndPhotos() {
        MainActivity main = (MainActivity) launch();
        GoodsDetailActivity detail = openGoods(main, 9, "2色  潜航者型 黑水鬼 40mm");
        waitForText(detail, "潜航者型 黑水鬼 40mm");
        tap(detail, R.id.detail_comment_present);
        CommentListActivity list = next(detail, CommentListActivity.class);
        RecyclerView rv = view(list, R.id.comment_rv);
        rows(rv, 2);
        assertTrue(commentTexts(rv).containsAll(Arrays.asList("表况非常好，几乎全新，戴了一周舍不得还。", "物流稍慢，表本身没问题。")));
        // The all-tab header must show the number of comments actually loaded.
        waitForText(list, "全部(" + commentTexts(rv).size() + ")");
        assertEquals("100%", ((TextView) list.findViewById(R.id.comment_rate)).getText().toString());

        // Logged out a like goes to login.
        View first = row(rv, "表况非常好，几乎全新，戴了一周舍不得还。");
        ((CheckBox) first.findViewById(R.id.dianzan)).performClick();
        assertFalse(((CheckBox) first.findViewById(R.id.dianzan)).isChecked());
        assertOpened(list, LoginActivity.class);
        // Pops the login intent and finishes this list, because after login a fresh list is opened
        // from the goods page.
        shadowOf(list).getNextStartedActivity();
        list.finish();

        login("13910100005");
        tap(detail, R.id.detail_comment_present);
        list = next(detail, CommentListActivity.class);
        rv = view(list, R.id.comment_rv);
        rows(rv, 2);
        first = row(rv, "表况非常好，几乎全新，戴了一周舍不得还。");
        // Two rows liked one after the other: each reply counts on its own row.
        final CheckBox like = (CheckBox) first.findViewById(R.id.dianzan);
        final CheckBox like2 = (CheckBox) row(rv, "物流稍慢，表本身没问题。").findViewById(R.id.dianzan);
        final int likes = Integer.parseInt(like.getText().toString().trim());
        final int likes2 = Integer.parseInt(like2.getText().toString().trim());
        // Both likes are sent before either reply arrives. Each row must then be enabled and one
        // higher, so a reply counted on the wrong row fails the wait.
        like.performClick();
        like2.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return like.isEnabled() && like.getText().toString().equals("  " + (likes + 1))
                        && like2.isEnabled() && like2.getText().toString().equals("  " + (likes2 + 1));
            }
        });

        // Share (the share host is not there) and the photo viewer at the tapped photo.
        first.findViewById(R.id.share).performClick();
        tapText(list, "微信");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "分享失败，请检查是否有安装应用".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        RecyclerView photos = (RecyclerView) first.findViewById(R.id.user_post);
        assertEquals(2, photos.getAdapter().getItemCount());
        // Child 1 is the second photo; the viewer gets it as toIndex 1.
        photos.getChildAt(1).performClick();
        GoodsDetailImageActivity viewer = next(list, GoodsDetailImageActivity.class);
        assertEquals(1, viewer.getIntent().getIntExtra("toIndex", -1));
        assertEquals(2, ((RecyclerView) viewer.findViewById(R.id.rvp_goods)).getAdapter().getItemCount());

        // A comment without photos has no share card: the share fails without a crash.
        row(rv, "物流稍慢，表本身没问题。").findViewById(R.id.share).performClick();
        tapText(list, "朋友圈");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "分享失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    // G5: comments that can't be loaded (no network) say so
    @Test
    public void commentsThatFailToLoadSaySo() throws Exception {
        // The private appHelper field is swapped by reflection for an offline one before the list
        // is built, so its load fails. It is restored after setup so later requests reach the
        // server again.
        Field helper = MyApplication.class.getDeclaredField("appHelper");
        helper.setAccessible(true);
        Object online = helper.get(app());
        helper.set(app(), offline());
        Intent intent = new Intent(app(), CommentListActivity.class);
        intent.putExtra("goodsId", 401L);
        Robolectric.buildActivity(CommentListActivity.class, intent).setup();
        helper.set(app(), online);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "服务器开小差了~".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    // G5: goodsId -1 lists my own posts; CommentDetailActivity shows one of them
    @Test
    public void myPostsAndOneCommentsDetail() {
        MainActivity main = (MainActivity) launch();
        login("13900139000");
        // Tab index 3 holds the entry to my own posts.
        main.setCurrentTab(3);
        view(main, R.id.wodepinglun).performClick();
        CommentListActivity mine = next(main, CommentListActivity.class);
        waitForText(mine, "我的晒单");
        RecyclerView rv = view(mine, R.id.comment_rv);
        rows(rv, 2);
        // The exact order in which my two posts are listed.
        assertEquals(Arrays.asList("海马的波浪纹表盘在阳光下很漂亮。", "表况非常好，几乎全新，戴了一周舍不得还。"), commentTexts(rv));
        row(rv, "海马的波浪纹表盘在阳光下很漂亮。").findViewById(R.id.shangpin).performClick();
        // Tapping the goods part of the post opens goods 201.
        assertEquals(201L, next(mine, GoodsDetailActivity.class).getIntent().getLongExtra("goodsID", 0));

        Intent intent = new Intent(app(), CommentDetailActivity.class);
        intent.putExtra("orderSn", "S20240001");
        intent.putExtra("goodsId", 101L);
        CommentDetailActivity detail = Robolectric.buildActivity(CommentDetailActivity.class, intent).setup().get();
        waitForText(detail, "表况非常好，几乎全新，戴了一周舍不得还。");
        assertEquals("腕间时光", ((TextView) detail.findViewById(R.id.user_name)).getText().toString());
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.user_post)).getAdapter().getItemCount());
        // Another order's number finds no comment: the server's message shows.
        intent.putExtra("orderSn", "S20240004");
        Robolectric.buildActivity(CommentDetailActivity.class, intent).setup();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "评论不存在".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
