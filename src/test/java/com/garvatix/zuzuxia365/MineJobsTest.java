/*
 * Checks the Mine tab in both the logged-out and logged-in states, then the settings and feedback
 * screens reached from it. Most checks go through assertTapOpens, which clears Robolectric's queue
 * of started activities, taps a view and expects one activity type. Tests that change shared state
 * (the chat connect answer, the server's latest version, the app's sourceDir, external storage)
 * restore it in finally blocks. apkWithChannel builds a minimal install-package file so the
 * settings screen's channel reader can be tested without a real package.
 */
package com.garvatix.zuzuxia365;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.garvatix.zuzuxia365.activity.AddressActivity;
import com.garvatix.zuzuxia365.activity.AdviceActivity;
import com.garvatix.zuzuxia365.activity.CommentListActivity;
import com.garvatix.zuzuxia365.activity.ConversationServerActivity;
import com.garvatix.zuzuxia365.activity.CouponActivity;
import com.garvatix.zuzuxia365.activity.DiscoverListActivity;
import com.garvatix.zuzuxia365.activity.FootprintActivity;
import com.garvatix.zuzuxia365.activity.LoginActivity;
import com.garvatix.zuzuxia365.activity.MyCouponActivity;
import com.garvatix.zuzuxia365.activity.MyOrderActivity;
import com.garvatix.zuzuxia365.activity.MyOrderDepositActivity;
import com.garvatix.zuzuxia365.activity.OrderHistoryActivity;
import com.garvatix.zuzuxia365.activity.QuestionActivity;
import com.garvatix.zuzuxia365.activity.SettingsActivity;
import com.garvatix.zuzuxia365.activity.UserInfoActivity;
import com.garvatix.zuzuxia365.api.FavorApi;
import com.garvatix.zuzuxia365.util.PrefsUtil;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import backend.BackendServer;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import static com.garvatix.zuzuxia365.AccountJobsTest.openMine;
import static com.garvatix.zuzuxia365.AccountJobsTest.type;
import static com.garvatix.zuzuxia365.AccountJobsTest.waitForToast;
import static com.garvatix.zuzuxia365.AccountJobsTest.waitUntilFinished;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * M1 the Mine tab, M4 settings and M5 feedback, reached from the Mine tab.
 */
public class MineJobsTest extends AppTest {

    // M1
    @Test
    public void mineHeaderMenuInviteAndCustomerService() {
        final Activity main = launch();
        // The day's coupon dialog covers the tab at first; the user closes it.
        tapText(main, "×");
        // The Mine tab can be opened only after the coupon dialog's close view has left the
        // hierarchy.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.coupon_cancel) == null;
            }
        });
        openMine(main);
        assertEquals("Hi，欢迎你", text(main, R.id.welcome));
        assertEquals("你还不是会员，点击登录", text(main, R.id.nihaibushihuiyuan));
        // Each of these entries must send a logged-out user to login instead of its own screen.
        int[] behindLogin = {R.id.profile_image, R.id.mine_info, R.id.wodedizhi, R.id.order_history, R.id.zulindingdan,
                R.id.goumaidingdan, R.id.daiqianshou, R.id.daiguihuan, R.id.wodeyajin, R.id.wodeyouhuijuan, R.id.wodefaxian, R.id.lingjuanzhongxin,
                R.id.zuji, R.id.wodepinglun};
        for (int id : behindLogin) {
            assertTapOpens(main, id, LoginActivity.class);
        }
        // Settings, common questions and feedback open even when logged out.
        assertTapOpens(main, R.id.shezhi, SettingsActivity.class);
        assertTapOpens(main, R.id.changjianwenti, QuestionActivity.class);
        assertTapOpens(main, R.id.tousujianyi, AdviceActivity.class);

        // Invite: the share platform is absent here, so sharing reports it; copying the link works.
        tap(main, R.id.mine_invite);
        // No share client is installed in the test, so sharing reports failure through a toast.
        tap(main, R.id.footer_weixin);
        waitForToast("失败WEIXIN 客户端未安装");
        tap(main, R.id.mine_invite);
        tap(main, R.id.footer_url);
        // The copy confirmation is checked first, then the exact link placed on the system
        // clipboard.
        assertEquals("复制链接成功", ShadowToast.getTextOfLatestToast());
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.garvatix.zuzuxia365",
                ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // Customer service: a failed chat connect opens nothing; a connected one opens the chat.
        shadowOf(main).clearNextStartedActivities();
        tap(main, R.id.lianxikefu);
        idle();
        // With no connect answer set, the chat connect fails and nothing is started.
        assertNull(shadowOf(main).getNextStartedActivity());
        // A non-null connect answer makes the chat connect succeed, and it is always cleared in
        // finally along with the logout.
        RongIMClient.setConnectAnswer("kefu-user");
        try {
            tap(main, R.id.lianxikefu);
            idle();
            Intent chat = shadowOf(main).getNextStartedActivity();
            // The chat intent is resolved through the package manager, and its class is then set
            // explicitly so buildActivity gets a concrete component.
            ResolveInfo target = main.getPackageManager().resolveActivity(chat, 0);
            assertEquals(ConversationServerActivity.class.getName(), target.activityInfo.name);
            chat.setClassName(main, target.activityInfo.name);
            Activity conversation = Robolectric.buildActivity(ConversationServerActivity.class, chat).setup().get();
            assertTrue(visibleTexts(conversation.getWindow().getDecorView()).contains("在线客服"));
        } finally {
            RongIMClient.setConnectAnswer(null);
            RongIM.getInstance().logout();
        }

        // Logged in: the account's header, and each entry opens its own screen.
        login("13800138000");
        assertEquals("表友阿杰", text(main, R.id.welcome));
        assertEquals("邀请好友注册，双方各得一张租表优惠券", text(main, R.id.nihaibushihuiyuan));
        // Once logged in, the profile image is disabled, while logout (in the settings test)
        // enables it again.
        assertFalse(main.findViewById(R.id.profile_image).isEnabled());
        assertTapOpens(main, R.id.mine_info, UserInfoActivity.class);
        assertTapOpens(main, R.id.wodedizhi, AddressActivity.class);
        assertTapOpens(main, R.id.order_history, OrderHistoryActivity.class);
        // Both order entries open MyOrderActivity, and only the "type" extra tells them apart: 1
        // for rent orders, 2 for purchase orders.
        assertEquals(1, assertTapOpens(main, R.id.zulindingdan, MyOrderActivity.class).getIntExtra("type", 0));
        assertEquals(2, assertTapOpens(main, R.id.goumaidingdan, MyOrderActivity.class).getIntExtra("type", 0));
        assertTapOpens(main, R.id.wodeyajin, MyOrderDepositActivity.class);
        assertTapOpens(main, R.id.wodeyouhuijuan, MyCouponActivity.class);
        assertTapOpens(main, R.id.wodefaxian, DiscoverListActivity.class);
        assertTapOpens(main, R.id.lingjuanzhongxin, CouponActivity.class);
        assertTapOpens(main, R.id.zuji, FootprintActivity.class);
        // The comments entry passes goodsId -1 instead of a real goods.
        assertEquals(-1L, assertTapOpens(main, R.id.wodepinglun, CommentListActivity.class).getLongExtra("goodsId", 0));

        // 待签收 and 待归还 open the rent orders on their own tab.
        assertEquals(1, assertTapOpens(main, R.id.daiqianshou, MyOrderActivity.class).getIntExtra("currentIndex", 0));
        Intent returns = assertTapOpens(main, R.id.daiguihuan, MyOrderActivity.class);
        assertEquals(1, returns.getIntExtra("type", 0));
        // The 待归还 intent is used to build the order screen, whose pager and tabs must both settle
        // on position 2.
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, returns).setup().get();
        final RecyclerViewPager pager = (RecyclerViewPager) orders.findViewById(R.id.order_viewpager);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getCurrentPosition() == 2;
            }
        });
        assertEquals(2, ((TabLayout) orders.findViewById(R.id.order_tabs)).getSelectedTabPosition());
        // The text "剩余2天" appears only after that tab's orders have loaded.
        waitForText(orders, "剩余2天");
        assertTrue(visibleTexts(orders.getWindow().getDecorView()).contains("潜航者型 黑水鬼 40mm"));
    }

    // M4
    @Test
    public void settingsVersionClearFavouritesQuestionsChannelAndLogout() throws Exception {
        Activity main = launch();
        openMine(main);
        tap(main, R.id.shezhi);
        final SettingsActivity settings = next(main, SettingsActivity.class);

        // Logged out: clearing asks for a login, and logout does nothing.
        assertTapOpens(settings, R.id.qingchu, LoginActivity.class);
        tap(settings, R.id.login_out);
        // Logout while logged out leaves the screen open.
        assertFalse(settings.isFinishing());

        tapText(settings, "检查更新");
        waitForToast("已经是最新版本");
        // External storage is reported as mounted because the update download needs a folder
        // there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the download folder
        // With version 2 on the server, the same check shows the upgrade prompt. The finally block
        // sets it back to 1 so other tests see "已经是最新版本".
        BackendServer.setLatestVersion(2);
        try {
            tap(settings, R.id.banben);
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The prompt's message is read only after the dialog is showing.
                    return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
                }
            });
            TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals("请升级到最新版本(V1.1)", message.getText().toString());
            // The update is not forced, so back closes the prompt.
            ShadowDialog.getLatestDialog().onBackPressed();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            BackendServer.setLatestVersion(1);
        }

        tap(settings, R.id.jianjie);
        QuestionActivity blurb = next(settings, QuestionActivity.class);
        assertEquals("http://www.rentalshop.example/h5/mine/blurb.html",
                shadowOf((WebView) blurb.findViewById(R.id.web_content)).getLastLoadedUrl());
        assertTrue(visibleTexts(blurb.getWindow().getDecorView()).contains("租租侠简介"));
        tap(settings, R.id.yinsi);
        QuestionActivity privacy = next(settings, QuestionActivity.class);
        assertEquals("http://www.rentalshop.example/h5/mine/protect.html",
                shadowOf((WebView) privacy.findViewById(R.id.web_content)).getLastLoadedUrl());

        // The install path is swapped so the channel reader opens the generated package, and
        // restored in finally because the ApplicationInfo is shared.
        String installed = settings.getApplicationInfo().sourceDir;
        settings.getApplicationInfo().sourceDir = apkWithChannel("yingyongbao").getPath();
        try {
            // performLongClick returns true only when a long-click handler consumed the event.
            assertTrue(settings.findViewById(R.id.channel).performLongClick());
            assertEquals("yingyongbao", ShadowToast.getTextOfLatestToast());
        } finally {
            settings.getApplicationInfo().sourceDir = installed;
        }

        // The login that 清除收藏 asked for clears the favourites at once; later it asks first.
        login("13900004001");
        waitForToast("已经清除成功");
        // Toasts are reset so the next waitForToast cannot match the toast already shown.
        ShadowToast.reset();
        final String token = ((MyApplication) app()).getToken();
        final FavorApi favor = ((MyApplication) app()).getAppHelper().create(FavorApi.class);
        // Two favourites are added straight through the API, and blockingFirst waits for each
        // reply so the count of 2 is reliable.
        favor.dealFavorGoods(token, 101, "add").blockingFirst();
        favor.dealFavorGoods(token, 201, "add").blockingFirst();
        assertEquals(2, favor.getFavorites(token, 1, 10).blockingFirst().getData().getData().size());
        // Once logged in, 清除收藏 shows a confirmation dialog first, and only its positive button
        // clears.
        tap(settings, R.id.qingchu);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("已经清除成功");
        assertEquals(0, favor.getFavorites(token, 1, 10).blockingFirst().getData().getData().size());

        // Logout drops the account and brings the Mine tab back to logged out.
        tap(settings, R.id.login_out);
        // Logout is expected to finish the settings screen, clear the account, store "" as
        // account_info, and return the Mine header to its logged-out text with the profile image
        // enabled.
        waitUntilFinished(settings);
        assertNull(((MyApplication) app()).getAccount());
        assertEquals("", PrefsUtil.getString(app(), "account_info"));
        assertEquals("Hi，欢迎你", text(main, R.id.welcome));
        assertTrue(main.findViewById(R.id.profile_image).isEnabled());
    }

    // M5
    @Test
    public void adviceIsSentOnlyWithTextAndALogin() {
        Activity main = launch();
        openMine(main);
        tap(main, R.id.tousujianyi);
        AdviceActivity advice = next(main, AdviceActivity.class);
        // The submit button stays disabled for empty or blank text and turns on once there are
        // real characters.
        assertFalse(advice.findViewById(R.id.sb_advice).isEnabled());
        type(advice, R.id.et_advice, "   ");
        assertFalse(advice.findViewById(R.id.sb_advice).isEnabled());
        type(advice, R.id.et_advice, "希望多上一些复古表");
        assertTrue(advice.findViewById(R.id.sb_advice).isEnabled());
        // Sending while logged out goes to login instead.
        assertTapOpens(advice, R.id.sb_advice, LoginActivity.class);

        // After login, the same screen sends the advice, shows a thank-you toast and finishes.
        login("13900005001");
        tap(advice, R.id.sb_advice);
        waitForToast("提交成功，感谢您的反馈");
        waitUntilFinished(advice);
    }

    /** An install package whose signing block carries the channel, as channel packaging writes it. */
    private static File apkWithChannel(String channel) throws Exception {
        // The channel is wrapped as JSON, e.g. "yingyongbao" becomes a 25-byte value.
        byte[] value = ("{\"channel\":\"" + channel + "\"}").getBytes("UTF-8");
        // blockSize counts the block after its first size field: 8 for the pair length, 4 for the
        // id, the value, 8 for the repeated size and 16 for the two trailing constants, so 12 + 25
        // + 24 = 61.
        long blockSize = 12 + value.length + 24;
        // The buffer holds the leading 8-byte size, the block, and a 22-byte end record, e.g. 8 +
        // 61 + 22 = 91 bytes, all in little-endian order.
        ByteBuffer apk = ByteBuffer.allocate((int) (8 + blockSize + 22)).order(ByteOrder.LITTLE_ENDIAN);
        // The pair length 4 + value.length covers the id and the value, e.g. 29. The size is
        // written again after the pair, followed by the two fixed 8-byte constants.
        apk.putLong(blockSize).putLong(4 + value.length).putInt(0x71777777).put(value)
                .putLong(blockSize).putLong(0x20676953204b5041L).putLong(0x3234206b636f6c42L);
        // The end record's central-directory offset points just past the block, e.g. 69, and that
        // position is what a reader uses to find the block in front of it.
        int centralDirectory = apk.position();
        // The remaining end-record fields are written as zero, which keeps the record at 22 bytes.
        apk.putInt(0x06054b50).putLong(0).putInt(0).putInt(centralDirectory).putShort((short) 0);
        // The file goes to a temp location, and the caller points sourceDir at it only for the
        // duration of the check.
        File file = File.createTempFile("channel", ".apk");
        Files.write(file.toPath(), apk.array());
        return file;
    }

    private static String text(Activity activity, int id) {
        // The view with this id must be a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view and checks that the next started screen is of that type. */
    private static Intent assertTapOpens(Activity from, int id, Class<? extends Activity> type) {
        // Clearing the queue first means the intent checked below can only come from this tap.
        shadowOf(from).clearNextStartedActivities();
        tap(from, id);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The failure message is the tapped view's resource name, so a wrong target shows which
        // entry was tapped.
        assertEquals(from.getResources().getResourceEntryName(id), type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
