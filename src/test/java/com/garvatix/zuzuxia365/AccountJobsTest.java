/*
 * Drives the account screens end to end under Robolectric against the BackendServer backend. Tests
 * start from MainActivity or from an activity built directly, type into fields and tap views, then
 * poll with waitUntil until a toast, a text, an SMS code or a finishing state appears. Backend
 * switches such as setCaptchaRequired and UMShareAPI.setProfileAnswer are set inside try blocks
 * and reset in finally blocks. The static helpers at the end are shared with AddressCouponJobsTest
 * through static imports.
 */
package com.garvatix.zuzuxia365;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garvatix.zuzuxia365.activity.BindMobileActivity;
import com.garvatix.zuzuxia365.activity.ChangeMobileActivity;
import com.garvatix.zuzuxia365.activity.LoginActivity;
import com.garvatix.zuzuxia365.activity.MainActivity;
import com.garvatix.zuzuxia365.activity.ProtocolActivity;
import com.garvatix.zuzuxia365.activity.UserInfoActivity;
import com.garvatix.zuzuxia365.api.UserApi;
import com.garvatix.zuzuxia365.util.PrefsUtil;
import com.garvatix.zuzuxia365.util.ServiceProvider;
import com.lzy.imagepicker.bean.ImageItem;
import com.umeng.socialize.UMShareAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * M2 login and M3 user info, run as the user reaches them from the Mine tab.
 */
public class AccountJobsTest extends AppTest {

    // M2
    @Test
    public void loginBySmsWithCaptchaAgreementAndSevenDayAccount() throws Exception {
        Activity main = launch();
        openMine(main);
        tap(main, R.id.profile_image);
        // With no one logged in, tapping the avatar must open the login screen.
        LoginActivity login = next(main, LoginActivity.class);

        tap(login, R.id.login_xieyi);
        ProtocolActivity protocol = next(login, ProtocolActivity.class);
        // The agreement link opens ProtocolActivity with the agreement page loaded in its WebView.
        assertEquals("http://www.rentalshop.example/h5/mine/365.html",
                shadowOf((WebView) protocol.findViewById(R.id.protocol)).getLastLoadedUrl());

        // A number that is not 11 digits sends nothing.
        String mobile = "13900002001";
        // Seven digits: the send button stays enabled, which shows that no countdown began.
        type(login, R.id.login_phone, "1390000");
        tap(login, R.id.login_send);
        assertTrue(login.findViewById(R.id.login_send).isEnabled());
        type(login, R.id.login_phone, mobile);
        tap(login, R.id.login_send);
        String code = waitForSms(mobile);
        waitForCountdown(login, R.id.login_send);

        // Login stays off until the agreement is ticked; a wrong code shows the server's message.
        type(login, R.id.login_code, code.equals("000000") ? "111111" : "000000");
        // The code typed above surely differs from the real one: if the server sent 000000, 111111
        // went in, otherwise 000000.
        assertFalse(login.findViewById(R.id.login_btn).isEnabled());
        tap(login, R.id.agree);
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
        tap(login, R.id.login_btn);
        waitForToast("验证码错误");
        assertFalse(login.isFinishing());
        // A refused code stores no token.
        assertEquals("", ((MyApplication) app()).getToken());

        type(login, R.id.login_code, code);
        tap(login, R.id.login_btn);
        waitUntilFinished(login);
        // The Mine tab then shows the default nickname, which ends in the mobile's last four
        // digits, 2001.
        waitForText(main, "用户2001");

        // The image captcha, when the backend asks for one: a wrong answer brings a new picture.
        String other = "13900002002";
        BackendServer.setCaptchaRequired(true);
        try {
            // Built through a controller so its lifecycle can be driven later; the backend now
            // asks for a picture captcha before any SMS.
            ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
            LoginActivity again = controller.get();
            type(again, R.id.login_phone, other);
            tap(again, R.id.login_send);
            waitForText(again, "请输入图片验证码");
            String captcha = BackendServer.lastCaptchaCode(other);
            EditText input = (EditText) again.findViewById(R.id.dialog_input);
            // The same trick with four digits makes the first answer surely wrong.
            input.setText(captcha.equals("0000") ? "1111" : "0000");
            tap(again, R.id.dialog_btn);
            waitForToast("图形验证码错误");
            assertEquals("", input.getText().toString());
            // Leaving the app and coming back keeps the shown dialog answering.
            controller.pause().stop().restart().start().resume();
            // The pause, stop, restart, start, resume chain above follows the order the platform
            // uses when an app goes to the background and comes back.
            input.setText(BackendServer.lastCaptchaCode(other));
            tap(again, R.id.dialog_btn);
            // The SMS arriving shows that the right captcha passed.
            waitForSms(other);
            waitForCountdown(again, R.id.login_send);
            assertNull(findText(again.getWindow().getDecorView(), "请输入图片验证码"));
        } finally {
            // Reset even when an assertion fails, since BackendServer state outlives this test.
            BackendServer.setCaptchaRequired(false);
        }

        // The account is kept across a restart for seven days, and dropped after.
        assertEquals(mobile, restart().getAccount().getMobile());
        // Backdates the login by 604,800,000 ms (seven days) plus 60,000 ms, one minute past the
        // limit; 1000L makes the product a long.
        PrefsUtil.put(app(), "login_time", System.currentTimeMillis() - 7 * 24 * 3600 * 1000L - 60000);
        assertNull(restart().getAccount());
    }

    // M2: third-party sign-in, bound to a mobile on first use
    @Test
    public void thirdPartyLoginBindsMobileThenLogsInDirectly() throws Exception {
        Activity main = launch();
        openMine(main);
        tap(main, R.id.profile_image);
        LoginActivity login = next(main, LoginActivity.class);
        tap(login, R.id.login_weixin);
        // With no profile answer set, the test expects WeChat sign-in to fail as if its client
        // were missing.
        waitForToast("失败：WEIXIN 客户端未安装");

        Map<String, String> profile = new HashMap<>();
        profile.put("uid", "wx-2003");
        profile.put("name", "微信表友");
        profile.put("iconurl", "http://127.0.0.1/none.png");
        // The next WeChat sign-in answers with this profile, and its uid is what the bind screen
        // receives.
        UMShareAPI.setProfileAnswer(profile);
        try {
            tap(login, R.id.login_weixin);
            BindMobileActivity bind = next(login, BindMobileActivity.class);
            assertEquals("wx-2003", bind.getIntent().getStringExtra("uid"));
            String mobile = "13900002003";
            // With the agreement unticked the filled form binds nothing.
            tap(bind, R.id.agree);
            type(bind, R.id.bind_phone, mobile);
            tap(bind, R.id.bind_send);
            type(bind, R.id.bind_code, waitForSms(mobile));
            tap(bind, R.id.bind_btn);
            // Gives any bind reply time to arrive before the screen is checked.
            letRepliesLand();
            assertFalse(bind.isFinishing());
            // The agree box starts ticked here, since the earlier tap had to untick it; this tap
            // ticks it again.
            tap(bind, R.id.agree);
            tap(bind, R.id.bind_btn);
            waitUntilFinished(bind);
            // Binding closes both the bind screen and the login screen behind it, and the profile
            // name becomes the nickname.
            waitUntilFinished(login);
            waitForText(main, "微信表友");

            // Once bound, the same sign-in logs in without the bind screen.
            ((MyApplication) app()).setAccount(null);
            // The account was cleared only locally just before; the server keeps the binding made
            // above.
            LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
            tap(again, R.id.login_weixin);
            waitUntilFinished(again);
            assertEquals(mobile, ((MyApplication) app()).getAccount().getMobile());
        } finally {
            UMShareAPI.setProfileAnswer(null);
        }
    }

    // M2: the send button comes back after a check, or a send, that can't reach the server
    @Test
    public void sendButtonComesBackAfterAFailedCheckOrSend() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView send = (TextView) login.findViewById(R.id.login_send);
        // apiFactory is a field the test swaps so that the next request reaches the server or
        // fails.
        ServiceProvider online = login.apiFactory;
        ServiceProvider offline = offline();
        type(login, R.id.login_phone, "13900002004");
        // Offline, the number check fails, and the send button must come back enabled.
        login.apiFactory = offline;
        tap(login, R.id.login_send);
        waitUntilEnabled(send);
        // the check is answered, the send that follows fails
        login.apiFactory = online;
        // The click starts the check online; the swap right after it sends the SMS request that
        // follows the check to the offline provider.
        send.performClick();
        login.apiFactory = offline;
        waitUntilEnabled(send);
        // No code was recorded, so the send never reached the backend.
        assertNull(BackendServer.lastSmsCode("13900002004"));
    }

    static void waitUntilEnabled(final View view) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.isEnabled();
            }
        });
    }

    // M3
    @Test
    public void userInfoChangesNicknameAvatarAndMobile() throws Exception {
        Activity main = launch();
        // Logs the mobile in before the Mine tab opens, so the tab shows that account.
        login("13900003001");
        openMine(main);
        tap(main, R.id.mine_info);
        UserInfoActivity info = next(main, UserInfoActivity.class);
        waitForText(info, "13900003001");
        waitForText(info, "用户3001");

        // An empty nickname is refused; a new one is saved and shown.
        tap(info, R.id.user_nickname_layout);
        // Two spaces count as empty, so the check trims the input before testing it.
        setNickname("  ");
        waitForToast("昵称不能为空");
        tap(info, R.id.user_nickname_layout);
        setNickname("表友小王");
        waitForToast("修改成功");
        waitForText(info, "表友小王");
        assertEquals("表友小王", ((TextView) main.findViewById(R.id.welcome)).getText().toString());

        // The avatar picked in the image picker is uploaded.
        tap(info, R.id.user_avatar_layout);
        // The picker intent is taken from what UserInfoActivity started for a result, so the reply
        // can be delivered back to it.
        Intent picker = shadowOf(info).getNextStartedActivityForResult().intent;
        File png = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The upload needs an existing file; its content is a few fixed bytes.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        ImageItem item = new ImageItem();
        item.path = png.getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // Replies as the image picker does: request code 1004, with the picked items under
        // extra_result_items.
        shadowOf(info).receiveResult(picker, 1004, new Intent().putExtra("extra_result_items", items));
        final UserApi api = ((MyApplication) app()).getAppHelper().create(UserApi.class);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads the user straight from the server until the avatar path points into
                // /upload/, which shows the file reached the backend.
                return api.getUserInfo(((MyApplication) app()).getToken()).blockingFirst().getData().getAvatar()
                        .contains("/upload/");
            }
        });

        // The mobile is changed on ChangeMobileActivity; a wrong code keeps it open.
        tap(info, R.id.user_mobile_layout);
        ChangeMobileActivity change = next(info, ChangeMobileActivity.class);
        // The screen opens showing the current mobile.
        assertEquals("13900003001", ((TextView) change.findViewById(R.id.old_phoe)).getText().toString());
        String mobile = "13900003002";
        type(change, R.id.bind_phone, mobile);
        tap(change, R.id.bind_send);
        String code = waitForSms(mobile);
        // The same wrong-code choice as in the login test.
        type(change, R.id.bind_code, code.equals("000000") ? "111111" : "000000");
        tap(change, R.id.bind_btn);
        waitForToast("验证码错误");
        assertFalse(change.isFinishing());
        type(change, R.id.bind_code, code);
        tap(change, R.id.bind_btn);
        waitUntilFinished(change);
        waitForText(info, mobile);
        // The new mobile is stored in the local account, not only shown on screen.
        assertEquals(mobile, ((MyApplication) app()).getAccount().getMobile());
    }

    /** Types into the nickname dialog and presses 确定. */
    private static void setNickname(String nickname) {
        // Relies on the nickname dialog being the most recent dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
        input.setText(nickname);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The first shown view of that type under root. */
    static <T extends View> T find(View root, Class<T> type) {
        // Searches depth-first in child order, checking the root before its children; it returns
        // null when nothing matches and does not look at visibility.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A new application process reading what the last one saved. */
    private static MyApplication restart() {
        // Attaching the running app's base context lets the fresh instance read the same saved
        // preferences; onCreate is called by hand to run its start-up.
        MyApplication fresh = new MyApplication();
        fresh.attachBaseContext(app().getBaseContext());
        fresh.onCreate();
        return fresh;
    }

    /** Switches MainActivity to its 我 tab and waits for MineFragment's views. */
    static void openMine(final Activity main) {
        ((MainActivity) main).setCurrentTab(3);
        // Polls until the profile image exists, since the fragment's views may not be created yet
        // when setCurrentTab returns.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.profile_image) != null;
            }
        });
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String waitForSms(final String mobile) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BackendServer.lastSmsCode(mobile) != null;
            }
        });
        // Read again after the wait, because the condition only reported that a code exists.
        return BackendServer.lastSmsCode(mobile);
    }

    static void waitForToast(final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matches only the latest toast, so an earlier toast with the same text passes at
                // once; callers reset ShadowToast when a repeat must be told apart.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits until the send button is locked and counts down to a resend. */
    static void waitForCountdown(final Activity activity, final int id) {
        final TextView send = (TextView) activity.findViewById(id);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions must hold, so a button that is merely disabled while a request
                // is under way does not pass.
                return !send.isEnabled() && send.getText().toString().endsWith("秒后重发");
            }
        });
    }

    static void waitUntilFinished(final Activity activity) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isFinishing turns true once finish is called, before the activity is destroyed.
                return activity.isFinishing();
            }
        });
    }
}
