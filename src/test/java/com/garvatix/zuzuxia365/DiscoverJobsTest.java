/*
 * Drives the 晒图 photo wall and the discover-post screens under Robolectric, the way a user reaches
 * them, and checks the results against the backend through DiscoverApi. The tests call DiscoverApi
 * directly to seed posts, likes and pages, and to read back what the backend holds after the UI
 * acts. Each test logs in with its own number, so its posts and likes stay apart from the other
 * tests' posts and likes. The private helpers at the end find list rows by their text, wait on
 * like boxes and finished screens, write picture files for the picker's result, and swap a
 * screen's request factory to make the network fail.
 */
package com.garvatix.zuzuxia365;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.classichu.lineseditview.LinesEditView;
import com.garvatix.zuzuxia365.activity.BaseActivity;
import com.garvatix.zuzuxia365.activity.DiscoverActivity;
import com.garvatix.zuzuxia365.activity.DiscoverDetailActivity;
import com.garvatix.zuzuxia365.activity.DiscoverListActivity;
import com.garvatix.zuzuxia365.activity.DiscoverReportActivity;
import com.garvatix.zuzuxia365.activity.GoodsDetailImageActivity;
import com.garvatix.zuzuxia365.activity.LoginActivity;
import com.garvatix.zuzuxia365.activity.MainActivity;
import com.garvatix.zuzuxia365.api.DiscoverApi;
import com.garvatix.zuzuxia365.entity.CommentDetailEntity;
import com.garvatix.zuzuxia365.fragment.HomeAppreciateFragment;
import com.garvatix.zuzuxia365.widget.ShareView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * H6 (晒图 page) and M9 (discover posts): run as the user reaches them from the launcher. The
 * methods run by name: the paging test's posts push the seed posts off the feed's first page, so it
 * comes after the tests that use them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DiscoverJobsTest extends AppTest {

    // H6
    @Test
    public void photoWallShowsReviewsAndPostsWithLikesShareReportViewerAndLogin() {
        // The app starts logged out here, so every like and post action below first has to pass
        // through login.
        Activity main = launch();
        tapText(main, "×"); // the day's coupon offer
        tapText(main, "晒图");
        // The fragment is searched by type through nested fragment managers, and its one home_rv
        // list serves both the 欣赏 and 发现 tabs.
        final View page = fragment((FragmentActivity) main, HomeAppreciateFragment.class).getView();
        // Waiting for a known row first makes sure the first page has arrived before the adapter's
        // data is read.
        View review = waitForRow(page, "蓝气球太美了，约会戴很加分。");
        RecyclerView list = (RecyclerView) page.findViewById(R.id.home_rv);
        final BaseQuickAdapter reviews = (BaseQuickAdapter) list.getAdapter();
        // The list object itself is kept, so that later a reference inequality with getData()
        // shows the adapter was given a newly loaded list.
        final List<?> reviewsBefore = reviews.getData();
        List<String> contents = new ArrayList<>();
        for (Object r : reviewsBefore) {
            contents.add(((CommentDetailEntity.CommentDetail) r).getContent());
        }
        assertTrue(contents.contains("表况非常好，几乎全新，戴了一周舍不得还。"));
        assertFalse(contents.contains("物流稍慢，表本身没问题。")); // no photos, so not on the wall

        // logged out: a like goes to login and the box stays off
        CheckBox like = (CheckBox) review.findViewById(R.id.dianzan);
        like.performClick();
        // idle lets the click's handler run, so the start of LoginActivity is recorded before the
        // assert reads it.
        idle();
        assertFalse(like.isChecked());
        // getNextStartedActivity consumes the recorded intent, so each later check sees only the
        // start that follows it.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the second photo of a review opens the viewer on that photo
        RecyclerView strip = (RecyclerView) review.findViewById(R.id.user_post);
        // Child 1 of the photo strip is the row's second photo; the viewer gets toIndex 1 and the
        // row's whole photo list, which has three entries for this seeded row.
        strip.getChildAt(1).performClick();
        Intent viewer = next(main, GoodsDetailImageActivity.class).getIntent();
        assertEquals(1, viewer.getIntExtra("toIndex", -1));
        assertEquals(3, viewer.getParcelableArrayListExtra("StarListBeanListBean").size());

        // share to WeChat: the share card is drawn and the share stand-in reports no WeChat
        review.findViewById(R.id.share).performClick();
        // idle lets the share sheet show before its 微信 item is tapped.
        idle();
        tapText(main, "微信");
        // The toast appears only after the share card has been drawn, so the test waits for it
        // rather than asserting at once.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "分享失败，请检查是否有安装应用".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // 发现: the grid of posts; like and the post button go to login first
        tapText(main, "发现");
        // After the tab switch, home_rv's adapter is read again, and its data reference is kept
        // for the same reload check as the 欣赏 list.
        View post = waitForRow(page, "今天的搭配：黑水鬼 + 牛仔外套");
        final BaseQuickAdapter posts = (BaseQuickAdapter) list.getAdapter();
        final List<?> postsBefore = posts.getData();
        ((CheckBox) post.findViewById(R.id.dianzan)).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The discover button also sends a logged-out user to login.
        tap(main, R.id.discover);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        login("13900012601");
        // once logged in, the post screen opens by itself
        next(main, DiscoverActivity.class).finish();
        // Login reloads both tabs; until both data lists are replaced, the rows found could still
        // be bound to the logged-out data.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reviews.getData() != reviewsBefore && posts.getData() != postsBefore; // both reloaded
            }
        });

        // The reload rebinds the rows, so the post row and its like box are found again.
        post = waitForRow(page, "今天的搭配：黑水鬼 + 牛仔外套");
        like = (CheckBox) post.findViewById(R.id.dianzan);
        // Counts are shown with two leading spaces, so the text is trimmed before parsing and the
        // expected text is rebuilt as "  " plus the number; for example, 5 likes becomes "  6".
        int likes = Integer.parseInt(like.getText().toString().trim());
        like.performClick();
        // The box is enabled again only when the like request has ended, so the count is read
        // after that.
        waitForLiked(like);
        assertEquals("  " + (likes + 1), like.getText().toString());

        // report: the sheet's 举报 opens the report screen for this post
        post.findViewById(R.id.discover_report).performClick();
        // idle lets the report sheet show before jubao is tapped.
        idle();
        tap(main, R.id.jubao);
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(DiscoverReportActivity.class.getName(), report.getComponent().getClassName());
        // The report screen gets the post's id as commentId, and this seeded post has id 1.
        assertEquals(1L, report.getLongExtra("commentId", -1));

        // a post opens its detail
        post.performClick();
        assertEquals(DiscoverDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // back on 欣赏, logged in now: a like counts
        tapText(main, "欣赏");
        // Back on 欣赏, the row is found again because that list was also reloaded at login.
        review = waitForRow(page, "蓝气球太美了，约会戴很加分。");
        like = (CheckBox) review.findViewById(R.id.dianzan);
        likes = Integer.parseInt(like.getText().toString().trim());
        like.performClick();
        waitForLiked(like);
        assertEquals("  " + (likes + 1), like.getText().toString());
    }

    // H6: two likes tapped before the first answers each count on their own row; a grid page that
    // fails on the network shows the footer's retry, which asks for that same page again
    @Test
    public void postsGridRetriesAFailedPageAndQuickLikesCountOnTheirOwnRows() {
        // Logging in before launch means the 晒图 page opens already logged in.
        login("13900012621");
        DiscoverApi api = ((MyApplication) app()).getAppHelper().create(DiscoverApi.class);
        String token = ((MyApplication) app()).getToken();
        // Ten new posts by this user are the newest, so they fill the grid's first page and push
        // the seeded posts onto the next page.
        for (int i = 1; i <= 10; i++) {
            api.addDiscover(token, "第" + i + "条 12621", new ArrayList<String>()).blockingFirst();
        }
        Activity main = launch();
        tapText(main, "晒图");
        View page = fragment((FragmentActivity) main, HomeAppreciateFragment.class).getView();
        CheckBox first = (CheckBox) waitForRow(page, "蓝气球太美了，约会戴很加分。").findViewById(R.id.dianzan);
        CheckBox second = (CheckBox) waitForRow(page, "表况非常好，几乎全新，戴了一周舍不得还。").findViewById(R.id.dianzan);
        int firstLikes = Integer.parseInt(first.getText().toString().trim());
        int secondLikes = Integer.parseInt(second.getText().toString().trim());
        // The second like is tapped before the first one has answered; each box must still end up
        // one higher on its own row.
        first.performClick();
        second.performClick();
        waitForLiked(first);
        waitForLiked(second);
        assertEquals("  " + (firstLikes + 1), first.getText().toString());
        assertEquals("  " + (secondLikes + 1), second.getText().toString());

        tapText(main, "发现");
        // "第10条" is the last post added, so it appears on the first page once the grid has loaded.
        waitForRow(page, "第10条 12621");
        RecyclerView grid = (RecyclerView) page.findViewById(R.id.home_rv);
        final BaseQuickAdapter posts = (BaseQuickAdapter) grid.getAdapter();
        // The network goes down before scrolling, so the load-more request for page 2 fails and
        // the footer shows its retry text.
        network((BaseActivity) main, false);
        // Scrolling to the last item makes the adapter ask for the next page.
        grid.scrollToPosition(posts.getItemCount() - 1);
        waitForText(main, "加载失败，请点我重试");
        network((BaseActivity) main, true);
        // The network is back up before the retry is tapped, so the repeated request can succeed.
        tapText(main, "加载失败，请点我重试");
        // The first id of page 2 with 10 per page is read straight from the backend; if the retry
        // asked for any other page, index 10 would hold a different post.
        final long eleventh = api.getDiscoverList(token, 2, 10).blockingFirst().getData().getData().get(0).getId();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than 10 items means the retried page has been appended after the first 10.
                return posts.getData().size() > 10;
            }
        });
        assertEquals(eleventh, ((CommentDetailEntity.CommentDetail) posts.getData().get(10)).getId());
    }

    // H6, M9: a second share to several platforms on the same share card goes round them again
    @Test
    public void shareCardSharesToSeveralPlatformsAgain() throws Exception {
        Activity main = launch();
        // A one-element array lets the anonymous callback count finished shares.
        final int[] finished = new int[1];
        ShareView card = new ShareView((BaseActivity) main);
        card.setShareCallBackListener(new ShareView.ShareCallback() {
            @Override
            public void onShareFinished(boolean success) {
                finished[0]++;
            }
        });
        String picture = picture(120, 80).path;
        ArrayList<SHARE_MEDIA> platforms = new ArrayList<>(Arrays.asList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ));
        // The card is reused for a second round over the same two platforms.
        for (int i = 1; i <= 2; i++) {
            card.showForPlatforms(picture, picture, "晒图", "分享", platforms);
            final int times = i;
            // Each round must report exactly one finish, so the count reaches 1 after the first
            // round and 2 after the second; a card that stopped after one round would leave this
            // wait stuck.
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return finished[0] == times;
                }
            });
        }
    }

    // M9
    @Test
    public void postWithPhotosAndTextOnlyThenListDetailLikeAndReport() throws Exception {
        Activity main = launch();
        tapText(main, "×");
        login("13900012602");
        ((MainActivity) main).setCurrentTab(3);
        tapText(main, "我的发现");
        DiscoverListActivity list = next(main, DiscoverListActivity.class);
        // This number has not posted before, so the counter reads 0 before anything is published.
        waitForText(list, "已发 0");

        // a post with two photos picked through the picker
        tap(list, R.id.fabu);
        DiscoverActivity post = next(list, DiscoverActivity.class);
        ((LinesEditView) post.findViewById(R.id.et_app)).getEditText().setText("两张图 12602");
        GridView grid = (GridView) post.findViewById(R.id.gv_app);
        // On an empty grid, tile 0 is the add tile, and tapping it starts the picker for a result.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(picture(300, 200));
        picked.add(picture(200, 400));
        // receiveResult hands the two picture items back as if the picker had returned them.
        shadowOf(post).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, picked));
        assertEquals(3, grid.getAdapter().getCount()); // two photos and the add tile
        tap(post, R.id.deal_btn);
        // A successful publish finishes the post screen, so the test waits on that.
        waitUntilFinished(post);

        // and one with text only
        tap(list, R.id.fabu);
        post = next(list, DiscoverActivity.class);
        ((LinesEditView) post.findViewById(R.id.et_app)).getEditText().setText("只有字 12602");
        tap(post, R.id.deal_btn);
        waitUntilFinished(post);
        // The list is closed and opened again so that its counter and rows are loaded anew.
        list.finish();

        // 我的发现 lists both
        tapText(main, "我的发现");
        list = next(main, DiscoverListActivity.class);
        waitForText(list, "已发 2");
        waitForRow(list.findViewById(R.id.discover_rv), "两张图 12602");
        waitForRow(list.findViewById(R.id.discover_rv), "只有字 12602");

        // the 晒图 grid has them; the photo post opens with its photos, a like and more posts
        ((MainActivity) main).setCurrentTab(0);
        tapText(main, "晒图");
        tapText(main, "发现");
        View page = fragment((FragmentActivity) main, HomeAppreciateFragment.class).getView();
        waitForRow(page, "两张图 12602").performClick();
        DiscoverDetailActivity detail = next(main, DiscoverDetailActivity.class);
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.discover_vp)).getAdapter().getCount());
        waitForRow(detail.findViewById(R.id.discover_rv), "只有字 12602"); // more posts
        CheckBox like = (CheckBox) detail.findViewById(R.id.dianzan);
        // A new post starts with no likes, so the detail screen shows "  0".
        assertEquals("  0", like.getText().toString());
        like.performClick();
        waitForLiked(like);
        assertEquals("  1", like.getText().toString());
        // The like made on the detail screen must also show on the grid row of the same post.
        waitForRow(page, "两张图 12602", "  1"); // the grid row follows

        // report it with a reason
        tap(detail, R.id.discover_report);
        tap(detail, R.id.jubao);
        DiscoverReportActivity report = next(detail, DiscoverReportActivity.class);
        tap(report, R.id.deal_btn);
        // Submitting without a ticked reason only shows the toast, and the screen stays open.
        assertEquals("请选择举报的内容", ShadowToast.getTextOfLatestToast());
        RecyclerView reasons = (RecyclerView) report.findViewById(R.id.report_rv);
        // Child 1 is the second reason in the list; ticking its box is enough to allow submit.
        reasons.getChildAt(1).findViewById(R.id.report_check).performClick();
        tap(report, R.id.deal_btn);
        waitUntilFinished(report);
        assertEquals("您的举报租师兄已经收到", ShadowToast.getTextOfLatestToast());

        // the text-only post opens too
        detail.finish();
        waitForRow(page, "只有字 12602").performClick();
        detail = next(main, DiscoverDetailActivity.class);
        // A text-only post gives the pager no pages.
        assertEquals(0, ((ViewPager) detail.findViewById(R.id.discover_vp)).getAdapter().getCount());
        waitForText(detail, "只有字 12602");
    }

    /** M9 rules: no text keeps the post back, sharing needs a photo, five photos fill the grid, my list pages by 10. */
    @Test
    public void postNeedsTextFivePhotosFillTheGridAndMyListPages() throws Exception {
        login("13900012603");
        // The list screen is built directly, without going through the launcher.
        DiscoverListActivity list = Robolectric.buildActivity(DiscoverListActivity.class).setup().get();
        waitForText(list, "已发 0");
        tap(list, R.id.fabu);
        DiscoverActivity post = next(list, DiscoverActivity.class);
        // An empty text blocks the publish with a toast.
        tap(post, R.id.deal_btn);
        assertEquals("请填写评价内容", ShadowToast.getTextOfLatestToast());
        // Ticking the share option with no photo is refused with a toast, and the screen does not
        // close.
        tap(post, R.id.circle_app);
        assertEquals("请至上传图片，才能进行分享", ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());

        ((LinesEditView) post.findViewById(R.id.et_app)).getEditText().setText("五张图 12603");
        GridView grid = (GridView) post.findViewById(R.id.gv_app);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ArrayList<ImageItem> picked = new ArrayList<>();
        // Widths 100 to 500 give the files the names pick_100x100.png to pick_500x100.png, so the
        // five pictures do not overwrite each other.
        for (int i = 1; i <= 5; i++) {
            picked.add(picture(100 * i, 100));
        }
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent,
                ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, picked));
        idle();
        // With five photos, the grid shows five tiles and drops the add tile.
        assertEquals(5, grid.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(View.VISIBLE, grid.getChildAt(i).findViewById(R.id.deleteView).getVisibility()); // no add tile
        }
        tap(post, R.id.deal_btn);
        waitUntilFinished(post);

        DiscoverApi api = ((MyApplication) app()).getAppHelper().create(DiscoverApi.class);
        String token = ((MyApplication) app()).getToken();
        // Ten more posts after the photo post make 11, which is one more than the page of 10.
        for (int i = 1; i <= 10; i++) {
            assertEquals(0, api.addDiscover(token, "第" + i + "条 12603", new ArrayList<String>()).blockingFirst().getCode());
        }
        list.finish();
        list = Robolectric.buildActivity(DiscoverListActivity.class).setup().get();
        // The list is opened anew so that its counter reflects all 11 posts.
        waitForText(list, "已发 11");
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.discover_rv);
        final BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
        assertEquals(10, adapter.getData().size());
        // Scrolling to the end asks for page 2, which holds only the oldest post.
        rv.scrollToPosition(adapter.getItemCount() - 1);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getData().size() == 11;
            }
        });
        // The list is newest first, so the photo post, published before the ten text posts, is at
        // index 10.
        CommentDetailEntity.CommentDetail first = (CommentDetailEntity.CommentDetail) adapter.getData().get(10);
        assertEquals("五张图 12603", first.getContent());
        assertEquals(5, first.getImages().size());
    }

    /** M9 detail: a like tapped while logged out is sent once the user has logged in. */
    @Test
    public void detailLikeWhileLoggedOutIsSentAfterLogin() {
        Activity main = launch();
        View page = discoverGrid(main);
        View row = waitForRow(page, "第一次租表，体验很棒，包装很用心");
        int likes = Integer.parseInt(((CheckBox) row.findViewById(R.id.dianzan)).getText().toString().trim());
        row.performClick();
        DiscoverDetailActivity detail = next(main, DiscoverDetailActivity.class);
        CheckBox like = (CheckBox) detail.findViewById(R.id.dianzan);
        like.performClick();
        // A logged-out tap leaves the box unchecked and opens login instead.
        assertFalse(like.isChecked());
        assertOpened(detail, LoginActivity.class);
        login("13900012604");
        // After login, the like waits and is sent; the count then rises by one from the grid's
        // value.
        waitForLiked(like);
        assertEquals("  " + (likes + 1), like.getText().toString());
    }

    /** The same for a user who had liked the post before: the like stays, counted once, as the backend holds it. */
    @Test
    public void detailLikeAfterLoginKeepsAnEarlierLike() {
        login("13900012605");
        DiscoverApi api = ((MyApplication) app()).getAppHelper().create(DiscoverApi.class);
        String token = ((MyApplication) app()).getToken();
        // The like is placed through the API first, and then setAccount(null) logs the app out
        // while the token is kept for the checks.
        api.likeDiscover(token, 3).blockingFirst();
        ((MyApplication) app()).setAccount(null);

        Activity main = launch();
        View page = discoverGrid(main);
        View row = waitForRow(page, "名匠月相的蓝钢指针在灯下会变色");
        int likes = Integer.parseInt(((CheckBox) row.findViewById(R.id.dianzan)).getText().toString().trim());
        row.performClick();
        DiscoverDetailActivity detail = next(main, DiscoverDetailActivity.class);
        CheckBox like = (CheckBox) detail.findViewById(R.id.dianzan);
        like.performClick();
        // Logging in again as the same user sends the pending like for a post this user has
        // already liked.
        login("13900012605");
        waitForLiked(like);
        // The count stays at the grid's value, so the earlier like is not counted twice.
        assertEquals("  " + likes, like.getText().toString());
        CommentDetailEntity.CommentDetail held = null;
        // Goes through the first 50 posts and keeps the one with id 3.
        for (CommentDetailEntity.CommentDetail post : api.getDiscoverList(token, 1, 50).blockingFirst().getData().getData()) {
            held = post.getId() == 3 ? post : held;
        }
        assertTrue(held.is_like());
        assertEquals(likes, held.getLike_num());
    }

    /** Closes the day's coupon offer and opens 首页 › 晒图 › 发现. */
    private static View discoverGrid(Activity main) {
        // The "×" closes the coupon offer, which appears on launch.
        tapText(main, "×");
        tapText(main, "晒图");
        tapText(main, "发现");
        return fragment((FragmentActivity) main, HomeAppreciateFragment.class).getView();
    }

    /** Waits until the like box is checked and its request has ended. */
    private static void waitForLiked(final CheckBox like) {
        // Checked alone is not enough: the box is disabled while its request is running, so a box
        // that is enabled again has its final count.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return like.isChecked() && like.isEnabled();
            }
        });
    }

    /** A picture file the picker would return, written under the app's cache dir. */
    private static ImageItem picture(int width, int height) throws Exception {
        ImageItem item = new ImageItem();
        // The name is built from the size, so two pictures of the same size share one file.
        item.name = "pick_" + width + "x" + height + ".png";
        item.path = new File(app().getCacheDir(), item.name).getPath();
        // A solid blue bitmap gives a picture file that decodes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // try-with-resources closes the stream even if compress fails; for PNG, Android ignores
        // the quality argument.
        try (FileOutputStream out = new FileOutputStream(item.path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return item;
    }

    private static void waitUntilFinished(final Activity activity) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isFinishing turns true once finish() has been called, before the activity is
                // destroyed.
                return activity.isFinishing();
            }
        });
    }

    /** Waits until the row with the text shows the like count. */
    private static void waitForRow(final View root, final String text, final String likes) {
        // Each poll finds the row again, because rebinding can move the text to a different view.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The row is found first, and then its like box's text is compared with the
                // expected count, two leading spaces included.
                return likes.equals(((CheckBox) waitForRow(root, text).findViewById(R.id.dianzan)).getText().toString());
            }
        });
    }

    /** The shown row of a list under {@code root} that carries the text. */
    private static View waitForRow(final View root, final String text) {
        // A one-element array carries the found row out of the Callable.
        final View[] row = new View[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // While the text is not shown, findText yields no view, v stays null, and the wait
                // goes on.
                TextView t = findText(root, text);
                View v = t;
                // Climbs from the TextView to the ancestor whose parent is a RecyclerView, which
                // is the list's item view.
                while (v != null && !(v.getParent() instanceof RecyclerView)) {
                    // A parent that is not a View ends the climb with null, so text outside any
                    // list never counts as a row.
                    v = v.getParent() instanceof View ? (View) v.getParent() : null;
                }
                row[0] = v;
                return v != null;
            }
        });
        return row[0];
    }

    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        // A missing fragment fails with its class's simple name as the message.
        F found = find(activity.getSupportFragmentManager(), type);
        assertNotNull(type.getSimpleName(), found);
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F find(FragmentManager manager, Class<F> type) {
        // Searches depth-first and returns the first match; child managers are searched before
        // later siblings.
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return (F) f;
            }
            // isInstance is false for a null entry, and the null check keeps the search from
            // reading a child manager of a null entry.
            F inner = f == null ? null : find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** M9: a failed compression, upload or publish ends the wait; the retry publishes just the photos still shown. */
    @Test
    public void postScreenFailuresEndTheWaitAndTheRetryPublishesTheShownPhotos() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: a file that is no picture does not decode
        login("13900012607");
        final DiscoverActivity post = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        ((LinesEditView) post.findViewById(R.id.et_app)).getEditText().setText("重试 12607");
        ArrayList<ImageItem> broken = new ArrayList<>();
        // The file is first written as a real picture and then overwritten, so the picked path
        // exists but does not decode.
        broken.add(picture(100, 100));
        try (FileOutputStream out = new FileOutputStream(broken.get(0).path)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        // Every call to pick hands in the grid tile position that opens the picker.
        pick(post, 0, broken);
        tap(post, R.id.deal_btn); // before compression ends: the upload is to publish
        // The toast must appear and the progress dialog must close, so that submit can be tapped
        // again.
        waitForFailure("评价失败！");

        ArrayList<ImageItem> three = new ArrayList<>();
        three.add(picture(110, 100));
        three.add(picture(120, 100));
        three.add(picture(130, 100));
        // With the network down, the three new photos are picked and their upload fails at submit.
        network(post, false);
        pick(post, 1, three);
        tap(post, R.id.deal_btn);
        waitForFailure("评价失败！"); // the upload failed

        network(post, true);
        pick(post, 3, three);
        // The upload must succeed before the network goes down again, so that only the publish
        // step fails.
        waitUntilUploaded(post);
        network(post, false);
        tap(post, R.id.deal_btn);
        waitForFailure("服务器开小差了"); // the publish failed

        network(post, true);
        GridView grid = (GridView) post.findViewById(R.id.gv_app);
        // Deleting tile 0 shifts the other tiles down, so deleting tile 1 afterwards removes the
        // third photo and leaves only the 120-wide one.
        grid.getChildAt(0).findViewById(R.id.deleteView).performClick();
        idle();
        grid.getChildAt(1).findViewById(R.id.deleteView).performClick(); // the third photo
        idle();
        tap(post, R.id.deal_btn);
        waitUntilFinished(post);
        DiscoverApi api = ((MyApplication) app()).getAppHelper().create(DiscoverApi.class);
        // The newest post comes first, so index 0 is the post this screen just published.
        CommentDetailEntity.CommentDetail published = api.getMyDiscoverList(((MyApplication) app()).getToken(), 1, 10)
                .blockingFirst().getData().getData().get(0);
        assertEquals("重试 12607", published.getContent());
        assertEquals(1, published.getImages().size());
        // The URL ends with the kept picture's file name, which shows that only the photo still
        // shown was published.
        assertTrue(published.getImages().get(0).getUrl().endsWith("/" + three.get(1).name));
    }

    /** M9: with a platform ticked, the screen closes once both the share and the publish have ended, in either order. */
    @Test
    public void postSharedToAPlatformClosesOnceSharedAndPublished() throws Exception {
        login("13900012608");
        // The first round shares successfully; the second makes the share fail, so that both ways
        // of ending close the screen.
        for (String text : new String[]{"先分享 12608", "分享失败 12608"}) {
            DiscoverActivity post = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
            ((LinesEditView) post.findViewById(R.id.et_app)).getEditText().setText(text);
            ArrayList<ImageItem> one = new ArrayList<>();
            // 140 plus the text's length gives each round its own file: 9 characters give 149, and
            // 10 give 150.
            one.add(picture(140 + text.length(), 100));
            pick(post, 0, one);
            waitUntilUploaded(post);
            // circle_app is ticked only after the upload, so the share card has a photo to use.
            tap(post, R.id.circle_app);
            if (text.startsWith("分享失败")) {
                // the photo and Glide's copies are gone, so the share card cannot load it
                assertTrue(new File(one.get(0).path).delete());
                Glide.get(app()).clearMemory();
                // Glide's disk cache is cleared on a separate thread, since Glide does not allow
                // that call on the main thread; join waits until it is done.
                Thread clear = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(app()).clearDiskCache();
                    }
                });
                clear.start();
                clear.join();
            }
            final boolean[] shared = new boolean[1];
            // Reflection reaches the screen's private shareDialog to read its callback.
            java.lang.reflect.Field field = DiscoverActivity.class.getDeclaredField("shareDialog");
            field.setAccessible(true);
            ShareView card = (ShareView) field.get(post);
            final ShareView.ShareCallback screen = card.getShareCallBackListener();
            // The wrapper records that the share has ended and then passes the result on to the
            // screen's own callback.
            card.setShareCallBackListener(new ShareView.ShareCallback() {
                @Override
                public void onShareFinished(boolean success) {
                    shared[0] = true;
                    screen.onShareFinished(success);
                }
            });
            TestScheduler network = holdRequests(); // the publish waits until the share has ended
            tap(post, R.id.deal_btn);
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shared[0];
                }
            });
            // idle lets the screen act on the share result while the publish is still held.
            idle();
            // The screen stays open while the publish has not ended.
            assertFalse(post.isFinishing());
            // Releasing the held requests lets the publish finish, and the screen then closes.
            network.triggerActions();
            waitUntilFinished(post);
            // Resetting the RxJava hooks keeps the next round and the blocking call below from
            // being held on the test scheduler.
            RxJavaPlugins.reset();
            DiscoverApi api = ((MyApplication) app()).getAppHelper().create(DiscoverApi.class);
            assertEquals(text, api.getMyDiscoverList(((MyApplication) app()).getToken(), 1, 10)
                    .blockingFirst().getData().getData().get(0).getContent());
        }
        // The latest toast comes from the second round's failed share.
        assertEquals("同时分享失败", ShadowToast.getTextOfLatestToast());
    }

    /** Waits until the picked photos are uploaded and the screen has not published them yet. */
    private static void waitUntilUploaded(final DiscoverActivity post) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Both private flags are read: photos that were uploaded and then changed do not
                // count as uploaded.
                java.lang.reflect.Field uploaded = DiscoverActivity.class.getDeclaredField("uploadSucceeded");
                java.lang.reflect.Field changing = DiscoverActivity.class.getDeclaredField("imagesChanged");
                uploaded.setAccessible(true);
                changing.setAccessible(true);
                return uploaded.getBoolean(post) && !changing.getBoolean(post);
            }
        });
    }

    /** M9: a page of my list that fails to load is asked for again on retry. */
    @Test
    public void postScreenListRetriesAFailedPage() {
        login("13900012608");
        DiscoverApi api = ((MyApplication) app()).getAppHelper().create(DiscoverApi.class);
        // Eleven posts, one more than a page of 10, leave exactly one post for the second page.
        for (int i = 1; i <= 11; i++) {
            assertEquals(0, api.addDiscover(((MyApplication) app()).getToken(), "第" + i + "条 12608", new ArrayList<String>()).blockingFirst().getCode());
        }
        DiscoverListActivity list = Robolectric.buildActivity(DiscoverListActivity.class).setup().get();
        waitForText(list, "已发 11");
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.discover_rv);
        final BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
        // The network goes down before the scroll, so the load of page 2 fails.
        network(list, false);
        rv.scrollToPosition(adapter.getItemCount() - 1);
        waitForText(list, "加载失败，请点我重试");
        network(list, true);
        tapText(list, "加载失败，请点我重试");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getData().size() == 11;
            }
        });
        // The oldest post, 第1条, is the only item on page 2, so it is at index 10.
        assertEquals("第1条 12608", ((CommentDetailEntity.CommentDetail) adapter.getData().get(10)).getContent());
    }

    /** M9 detail: photos swiped away leave the pager; two grid likes sent together each count on their own post. */
    @Test
    public void postScreenDetailPagerAndGridLikes() {
        login("13900012609");
        String token = ((MyApplication) app()).getToken();
        CommentDetailEntity.CommentDetail three = null;
        // Keeps the last post among the first 50 that has exactly three photos.
        for (CommentDetailEntity.CommentDetail p : ((MyApplication) app()).getAppHelper().create(DiscoverApi.class)
                .getDiscoverList(token, 1, 50).blockingFirst().getData().getData()) {
            three = p.getImages().size() == 3 ? p : three;
        }
        DiscoverDetailActivity detail = Robolectric.buildActivity(DiscoverDetailActivity.class,
                new Intent().putExtra("commentDetail", three)).setup().get();
        idle();
        ViewPager pager = (ViewPager) detail.findViewById(R.id.discover_vp);
        // Jumps to the third photo and back without animation, with idle between the steps so that
        // the pager settles.
        pager.setCurrentItem(2, false);
        idle();
        pager.setCurrentItem(0, false);
        idle();
        assertEquals(2, pager.getChildCount()); // the first photo and the one next to it

        final RecyclerView rv = (RecyclerView) detail.findViewById(R.id.discover_rv);
        // Waits until at least two rows of other posts are shown before their like boxes are used.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rv.getChildCount() >= 2;
            }
        });
        CheckBox first = (CheckBox) rv.getChildAt(0).findViewById(R.id.dianzan);
        CheckBox second = (CheckBox) rv.getChildAt(1).findViewById(R.id.dianzan);
        int firstLikes = Integer.parseInt(first.getText().toString().trim());
        int secondLikes = Integer.parseInt(second.getText().toString().trim());
        first.performClick();
        // Tapped before the first like has answered, so both requests are open at the same time.
        second.performClick(); // before the first reply
        waitForLiked(first);
        waitForLiked(second);
        assertEquals("  " + (firstLikes + 1), first.getText().toString());
        assertEquals("  " + (secondLikes + 1), second.getText().toString());
    }

    /** Opens the picker from the grid tile at position and returns the pictures to the screen. */
    private static void pick(DiscoverActivity post, int position, ArrayList<ImageItem> pictures) {
        // idle lets the grid lay out its tiles before one of them is clicked.
        idle();
        GridView grid = (GridView) post.findViewById(R.id.gv_app);
        // The child view passed is always tile 0; the position argument decides which tile the
        // click is for.
        grid.performItemClick(grid.getChildAt(0), position, 0);
        // Answers the picker's start with the given pictures as its result.
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent,
                ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, pictures));
    }

    /** Waits for the toast, with the progress dialog gone so submit can be tapped again. */
    private static void waitForFailure(final String toast) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // Clearing the toast keeps the next wait from matching this one's text.
        ShadowToast.reset();
    }

    /** Points the screen's requests at a closed port, or back at the backend. */
    private static void network(BaseActivity screen, boolean up) {
        // Swapping apiFactory changes where this screen's later requests go.
        screen.apiFactory = up ? ((MyApplication) app()).getAppHelper() : offline();
    }
}
