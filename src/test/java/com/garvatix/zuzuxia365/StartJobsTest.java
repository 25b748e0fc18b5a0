/*
 * Robolectric tests drive the app from the welcome screen to the main screen and check what the
 * push broadcast receivers do. Each test builds activities with Robolectric and moves time forward
 * with the main looper or an RxJava TestScheduler. It then reads results from shared preferences,
 * started intents, dialogs and the view tree. Some tests change process-wide state, such as the
 * chat connect answer, the backend's latest version and the computation scheduler handler, and
 * reset it in a finally block so later tests see the defaults. Reading an activity's started
 * intents removes them from its shadow queue, so each helper that reads that queue changes what
 * later checks see.
 */
package com.garvatix.zuzuxia365;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import com.garvatix.zuzuxia365.activity.LoginActivity;
import com.garvatix.zuzuxia365.activity.MainActivity;
import com.garvatix.zuzuxia365.activity.MyOrderActivity;
import com.garvatix.zuzuxia365.activity.WelcomeActivity;
import com.garvatix.zuzuxia365.broadcast.ReturnBroadcastReceiver;
import com.garvatix.zuzuxia365.database.RegionDomain;
import com.garvatix.zuzuxia365.database.RegionDomainDao;
import com.garvatix.zuzuxia365.database.UpgradeHelperUtil;
import com.garvatix.zuzuxia365.util.AppUtils;
import com.garvatix.zuzuxia365.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.rong.imlib.RongIMClient;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * S1 to S4: what happens from the launcher to the first screen, and the push hosts' broadcasts.
 */
public class StartJobsTest extends AppTest {

    /** Lets animations and scrolls run on as a screen's frames do. */
    static void frames(Activity activity) {
        // The 360x640 bitmap is only a drawing target. Drawing the decor view ten times, each time
        // after idling, gives drawer and animation code repeated frames, so a state change started
        // by a tap or a back press can settle before it is checked.
        Bitmap frame = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            idle();
            activity.getWindow().getDecorView().draw(new Canvas(frame));
        }
    }

    static boolean homeStarted(Activity from) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call in a
        // row can return false. A null intent, or one without the home category, counts as no home
        // launch.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent != null && intent.hasCategory(Intent.CATEGORY_HOME);
    }

    // S1
    @Test
    public void launchKeepsDeviceIdAndChatTokenAndBackOnGoodsTabClosesFilterFirst() {
        // The chat client is set to answer connect with "guest", and the finally block sets it
        // back to null so other tests do not inherit it.
        RongIMClient.setConnectAnswer("guest");
        try {
            // All four permissions are granted before the activity is built, unlike
            // partlyGrantedPermissionsOpenMainOnce, which grants two and passes the permission
            // result in by hand.
            shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CALL_PHONE);
            Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // The token reaches preferences later than setup returns, so the test polls for a
            // non-empty value instead of checking at once.
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !PrefsUtil.getString(app(), "rongyun_token").isEmpty();
                }
            });
            // connected: the welcome screen stays for 2 s more
            assertNull(shadowOf(welcome).peekNextStartedActivity());
            // Advancing the main looper by the 2 seconds noted above is what lets the welcome
            // screen start MainActivity, which next then returns.
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
            MainActivity main = next(welcome, MainActivity.class);
            assertTrue(welcome.isFinishing());
            // The stored device id must be non-empty and equal to the one the application object
            // returns, so both sides read the same id.
            String deviceId = PrefsUtil.getString(app(), "diy_device_id");
            assertFalse(deviceId.isEmpty());
            assertEquals(deviceId, ((MyApplication) app()).getAppDeviceId());
            // the token rcloud/getToken gave this device, kept after the chat connected
            assertTrue(PrefsUtil.getString(app(), "rongyun_token").startsWith("rc-guest-"));

            // Tab 1 holds the goods filter button, and idling first lets the tab switch finish
            // before the tap.
            main.setCurrentTab(1);
            idle();
            tap(main, R.id.goods_shaixuan);
            frames(main);
            DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
            assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
            // The first back press must only close the right-hand drawer without starting home.
            // The second one, with the drawer closed, must start a home-category intent.
            main.onBackPressed();
            frames(main);
            assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
            assertFalse(homeStarted(main));
            main.onBackPressed();
            assertTrue(homeStarted(main));
        } finally {
            RongIMClient.setConnectAnswer(null);
        }
    }

    // S1: with some permissions granted and others denied the token is asked for once and the
    // main screen opens once
    @Test
    public void partlyGrantedPermissionsOpenMainOnce() throws Exception {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
        // Only the two storage permissions are granted on the shadow app. The result passed in
        // below also marks phone state and call phone as denied, which gives a mixed case.
        shadowOf(app()).grantPermissions(perms[0], perms[1]);
        final Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The permission names and the results line up index by index, and the request code is 0.
        welcome.onRequestPermissionsResult(0, perms, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // A one-element array lets the anonymous Callable add to a count the method reads later.
        // Each poll advances 2 s and reads all started intents through mainsStarted, so every
        // MainActivity start is counted exactly once.
        final int[] mains = new int[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
                mains[0] += mainsStarted(welcome);
                return mains[0] > 0;
            }
        });
        // After the first start, late replies are let in and 2 more seconds pass, so a second,
        // delayed start would be counted too. The total must still be 1.
        letRepliesLand();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(1, mains[0] + mainsStarted(welcome));
    }

    // S2
    @Test
    public void newerVersionShowsUpgradeAndDownloadsTheApk() {
        // Storage must be mounted because the apk is written under getExternalStorageDirectory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A backend version one above the installed version code makes the app see a newer build.
        // The finally block puts the version back to 1.
        BackendServer.setLatestVersion(AppUtils.getVersionCode(app()) + 1);
        try {
            Activity main = launch();
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
                }
            });
            Dialog upgrade = ShadowDialog.getLatestDialog();
            assertNotNull(findText(upgrade.getWindow().getDecorView(), "发现新版本"));
            // the upgrade comes first: no coupon offer in the same run
            assertNull(findText(main.getWindow().getDecorView(), "租表优惠券礼包"));
            upgrade.findViewById(R.id.app_update).performClick();
            idle();
            // the progress dialog, closed by the finished download
            final Dialog download = ShadowDialog.getLatestDialog();
            // After the update click, the latest dialog is the progress one, recognized by its
            // arrow_download_button. The test then waits until the finished download has dismissed
            // it.
            assertNotNull(download.findViewById(R.id.arrow_download_button));
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !download.isShowing();
                }
            });
            // A null latest toast text means no toast appeared during the download.
            assertNull(ShadowToast.getTextOfLatestToast());
            // The file is looked for at this exact path, with the folder name spelled as given. A
            // non-zero length shows that bytes were written.
            File apk = new File(Environment.getExternalStorageDirectory(), "ZDownlaod/zushixiong.apk");
            assertTrue(apk.length() > 0);
        } finally {
            BackendServer.setLatestVersion(1);
        }
    }

    // S2: the coupon offer, once a day, to a logged-out user
    @Test
    public void couponOfferShowsOnceADayAndItsButtonOpensLogin() {
        Activity main = launch();
        waitForText(main, "租表优惠券礼包");
        // Tapping the offer's button must open LoginActivity and set coupon_get in preferences.
        tapText(main, "立即领取");
        assertOpened(main, LoginActivity.class);
        assertTrue(PrefsUtil.getBoolean(app(), "coupon_get"));

        // A second MainActivity waits until the default settings have loaded and a product name is
        // on screen, so the offer has had its chance to show. Its absence then shows it is not
        // repeated.
        final Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((MyApplication) app()).getDefaultSetting() != null
                        && findText(again.getWindow().getDecorView(), "潜航者型 黑水鬼 40mm") != null;
            }
        });
        assertNull(findText(again.getWindow().getDecorView(), "租表优惠券礼包"));
    }

    // S3
    @Test
    public void regionAssetIsImportedOnceForThePicker() {
        // Polls until had_init_region is set, which marks the region import as done.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PrefsUtil.getBoolean(app(), "had_init_region");
            }
        });
        UpgradeHelperUtil db = UpgradeHelperUtil.getInstance(app());
        RegionDomainDao dao = db.getDao(RegionDomainDao.class);
        // The table holds 29 rows, and 4 of them are at level "1".
        assertEquals(29, dao.count());
        // the picker's three levels: provinces, then each one's cities, then districts
        List<String> provinces = new ArrayList<>();
        for (RegionDomain p : dao.queryBuilder().where(RegionDomainDao.Properties.Level.eq("1")).list()) {
            provinces.add(p.getFull_name());
        }
        assertEquals(4, provinces.size());
        assertTrue(provinces.contains("北京市"));
        // The Beijing row at level "2", the city sharing the province's name, is fetched with
        // unique(), which expects a single match. Its id is the Pid of its 4 district rows.
        RegionDomain beijing = dao.queryBuilder().where(RegionDomainDao.Properties.Full_name.eq("北京市"),
                RegionDomainDao.Properties.Level.eq("2")).unique();
        List<String> districts = new ArrayList<>();
        for (RegionDomain d : dao.queryBuilder().where(RegionDomainDao.Properties.Pid.eq(beijing.getId())).list()) {
            districts.add(d.getFull_name());
        }
        assertTrue(districts.contains("海淀区"));
        assertEquals(4, districts.size());
        db.close();
    }

    // S4: JPush's registration id and custom messages for the home page's ticker
    @Test
    public void pushRegistrationIsKeptAndMessagesRunInTheHomeTicker() {
        Activity main = launch();
        // Two registration broadcasts carry different ids, and the stored value stays "rid-1", so
        // a later id does not overwrite one that is already kept.
        app().sendBroadcast(jpush("cn.jpush.android.intent.REGISTRATION", "cn.jpush.android.REGISTRATION_ID", "rid-1"));
        idle();
        app().sendBroadcast(jpush("cn.jpush.android.intent.REGISTRATION", "cn.jpush.android.REGISTRATION_ID", "rid-2"));
        idle();
        assertEquals("rid-1", PrefsUtil.getString(app(), "registration_id"));

        // With the computation scheduler replaced by a TestScheduler, timed Rx work runs only when
        // clock is advanced. The handler must be reset in finally, or other tests would keep the
        // frozen clock.
        final TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) {
                return clock;
            }
        });
        try {
            // The message payload is JSON with a list of two entries, each with an avatar and
            // content, and the ticker shows their contents in order.
            app().sendBroadcast(jpush("cn.jpush.android.intent.MESSAGE_RECEIVED", "cn.jpush.android.EXTRA",
                    "{\"list\":[{\"avatar\":\"a.png\",\"content\":\"138****0000 租了 劳力士\"},"
                            + "{\"avatar\":\"b.png\",\"content\":\"139****0001 买了 欧米茄\"}]}"));
            idle();
            // Timeline: at 2 s the first entry shows, 11 s later the second one, and 11 s after
            // that the bulletin is hidden, so two entries end the ticker after 24 s of clock time.
            clock.advanceTimeBy(2, TimeUnit.SECONDS);
            TextView bulletin = main.findViewById(R.id.bulletin_text);
            waitForText(main, "138****0000 租了 劳力士");
            clock.advanceTimeBy(11, TimeUnit.SECONDS);
            waitForText(main, "139****0001 买了 欧米茄");
            clock.advanceTimeBy(11, TimeUnit.SECONDS);
            idle();
            assertFalse(bulletin.isShown());
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    // S4: a chat push about an order opens the rent orders, where returns are
    @Test
    public void chatPushClickOpensRentOrders() {
        login("13900009001");
        // The empty loop reads off every intent the login started, so later reads see only what
        // the push clicks start.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // what the login left
        }
        // A click on a PRIVATE conversation push must start nothing. Only PUSH_SERVICE leads to
        // MyOrderActivity.
        app().sendBroadcast(rongPush(RongPushClient.ConversationType.PRIVATE));
        idle();
        assertNull(shadowOf(app()).getNextStartedActivity());

        app().sendBroadcast(rongPush(RongPushClient.ConversationType.PUSH_SERVICE));
        idle();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(MyOrderActivity.class.getName(), started.getComponent().getClassName());
        // type 1 and currentIndex 3 select the orders list and the tab checked at the end. Android
        // requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity context
        // such as a receiver.
        assertEquals(1, started.getIntExtra("type", 0));
        assertEquals(3, started.getIntExtra("currentIndex", 0));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Building MyOrderActivity from the started intent replays the click's extras.
        Activity orders = Robolectric.buildActivity(MyOrderActivity.class, started).setup().get();
        waitForText(orders, "待归还");
    }

    /**
     * Reads the activity's whole queue of started intents and counts only those whose component is
     * MainActivity. Intents with no component or another class are dropped from the queue as well.
     */
    static int mainsStarted(Activity from) {
        int count = 0;
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && MainActivity.class.getName().equals(intent.getComponent().getClassName())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds a broadcast with the given action, the app's package string as its category and one
     * string extra.
     */
    static Intent jpush(String action, String key, String value) {
        Intent intent = new Intent(action);
        intent.addCategory("com.garvatix.zuzuxia365");
        intent.putExtra(key, value);
        return intent;
    }

    /**
     * Builds the click broadcast for ReturnBroadcastReceiver, carrying a PushNotificationMessage
     * of the given conversation type under "message".
     */
    static Intent rongPush(RongPushClient.ConversationType type) {
        Intent intent = new Intent(ReturnBroadcastReceiver.ACTION_CLICKED);
        intent.putExtra("message", new PushNotificationMessage(type, "您的订单即将到期，请及时归还"));
        return intent;
    }
}
