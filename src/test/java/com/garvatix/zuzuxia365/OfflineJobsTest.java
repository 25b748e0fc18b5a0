/*
 * Runs start-up and two home screens against a base URL that no server answers. The URL is set as
 * a system property before any app exists here and is put back to a live BackendServer afterwards.
 * The first test checks what start-up leaves unset, then how the home retry either shows a
 * no-network dialog or loads again, depending on the active network Robolectric reports. The
 * second checks that the new-arrivals spinner stops on an empty list.
 */
package com.garvatix.zuzuxia365;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;

import com.garvatix.zuzuxia365.activity.GoodsXinpinActivity;
import com.garvatix.zuzuxia365.util.PrefsUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.BackendServer;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start and home jobs when the server can't be reached: the app is pointed at a closed port
 * of 127.0.0.1 before it is created.
 */
public class OfflineJobsTest extends AppTest {

    @BeforeClass
    public static void serverOutOfReach() {
        // Must run before launch() builds the app in either test, since the property is set here
        // rather than per test.
        System.setProperty("zuzuxia365.baseUrl", "http://127.0.0.1:1/api/");
    }

    @AfterClass
    public static void serverBack() {
        // Later test classes in the same JVM read this property, so it is pointed back at a
        // running BackendServer URL rather than simply cleared.
        System.setProperty("zuzuxia365.baseUrl", BackendServer.start());
    }

    // S1, S2 and H1 without a network
    @Test
    public void appStillOpensAndHomeRetriesOrAsksForNetwork() {
        // Start-up without a server leaves the stored chat token empty, the default settings null
        // and no coupon offer on screen, while the home list shows its retry text.
        final Activity main = launch();
        // no chat token, no settings, no coupon offer
        assertEquals("", PrefsUtil.getString(app(), "rongyun_token"));
        waitForText(main, "加载失败，点击重试");
        assertNull(((MyApplication) app()).getDefaultSetting());
        assertNull(findText(main.getWindow().getDecorView(), "租表优惠券礼包"));

        // The real active network is kept so the second half of the test can restore it after
        // pretending to be offline.
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A disconnected Wi-Fi NetworkInfo is the state the retry tap must recognise as "no
        // network".
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        tapText(main, "加载失败，点击重试");
        // The tap opens a dialog instead of reloading; it is taken as the latest dialog so the
        // later check can tell whether any new one appeared.
        Dialog wifi = ShadowDialog.getLatestDialog();
        assertTrue(wifi.isShowing());
        assertNotNull(findText(wifi.getWindow().getDecorView(), "当前无网络"));
        wifi.dismiss();

        // with the network back a retry loads again (and fails again)
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the saved network restored, the same tap reloads, and since the URL is still
        // unreachable the retry text comes back.
        tapText(main, "加载失败，点击重试");
        waitForText(main, "加载失败，点击重试");
        // No new dialog replaced the dismissed one, which shows that the online retry took the
        // load path and not the dialog path.
        assertEquals(wifi, ShadowDialog.getLatestDialog());
        assertFalse(wifi.isShowing());
    }

    // H4 without a network: the spinner stops on the empty grid
    @Test
    public void newArrivalsStopRefreshing() {
        final Activity fresh = Robolectric.buildActivity(GoodsXinpinActivity.class).setup().get();
        final SwipeRefreshLayout refresh = fresh.findViewById(R.id.srl_xinpin);
        // Polls until the refresh layout stops spinning; a failed load must still end the refresh,
        // or this wait would time out.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !refresh.isRefreshing();
            }
        });
        waitForText(fresh, "暂无数据");
    }
}
