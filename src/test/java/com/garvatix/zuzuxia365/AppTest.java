/*
 * Gives the job tests shared machinery: a Robolectric run whose main looper is paused, so nothing
 * posted to it runs until a helper idles it, plus helpers that drive screens the way a user would.
 * Most helpers end by idling the looper. waitUntil is the core loop: it alternates looper idling
 * with real sleeps so background network calls can post their results, and the text, tap, next and
 * login helpers are built on it. Some helpers change process-wide hooks (RxJavaPlugins handlers
 * and the zuzuxia365.baseUrl system property), so the order in which a test installs and restores
 * them matters.
 */
package com.garvatix.zuzuxia365;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.garvatix.zuzuxia365.activity.LoginActivity;
import com.garvatix.zuzuxia365.util.ServiceProvider;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowViewGroup;

import backend.BackendServer;

import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: runs the app under Robolectric against the backend stand-in, the way a
 * user reaches its screens (start from the launcher, tap, wait for the backend's answer).
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {AppTest.RealTabHost.class, AppTest.RealTabSpec.class})
public abstract class AppTest {

    /**
     * Robolectric's own TabHost shadow puts each tab button on the TabHost instead of its
     * TabWidget, so MainActivity's tab bar neither shows nor takes taps; these empty shadows let
     * the framework's TabHost run as on a device.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * Lets the replies still on their way land while this test's screens exist; one landing in
     * the next test's start would lay out a screen of this one there.
     */
    @After
    public void letRepliesLand() throws InterruptedException {
        // Ten rounds of a 30 ms real sleep followed by idle() give replies from worker threads
        // about 300 ms to be posted. Each is then run, because idle() runs whatever is due on the
        // looper at that moment.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // The application Robolectric created for the current test; login casts it to MyApplication to
    // read the token.
    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's services on a closed port of 127.0.0.1: every request through them fails on the network. */
    protected static ServiceProvider offline() {
        // The saved value is written back in the finally block even if the constructor throws.
        // Because of that, only this one ServiceProvider is built against the closed port, and the
        // runner's address stays in force for everything else.
        String url = System.getProperty("zuzuxia365.baseUrl");
        System.setProperty("zuzuxia365.baseUrl", "http://127.0.0.1:1/api/");
        try {
            return new ServiceProvider(app());
        } finally {
            System.setProperty("zuzuxia365.baseUrl", url);
        }
    }

    /**
     * Runs the main looper a second and returns what a reply threw there, which on a device
     * would end the app.
     */
    protected static Throwable lateReplyCrash() throws InterruptedException {
        // A one-slot array lets the anonymous handler pass the error out, since a captured local
        // must be effectively final. Only the last error reported during the second is kept.
        final Throwable[] crash = new Throwable[1];
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) {
                crash[0] = t;
            }
        });
        // Twenty rounds of a 50 ms sleep and a 100 ms idle take about one second of real time and
        // move the looper clock 2000 ms.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idle();
        }
        // Passing null puts back RxJava's default handling, which hands undeliverable errors to
        // the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(null);
        return crash[0];
    }

    /** Holds the requests made from now on, as a slow network would, until the returned clock runs them. */
    protected static TestScheduler holdRequests() {
        // Every Schedulers.newThread() requested after this returns the same TestScheduler. Work
        // subscribed on it runs only when the caller calls triggerActions or advanceTimeBy, and
        // this method does not remove the handler.
        final TestScheduler network = new TestScheduler();
        RxJavaPlugins.setNewThreadSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) {
                return network;
            }
        });
        return network;
    }

    /** Grants what the launcher asks for, starts WelcomeActivity and waits for it to open MainActivity. */
    protected static Activity launch() {
        // The permissions are granted before the activity is built, so the launcher finds them
        // already held when it checks during setup.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE);
        // setup() takes WelcomeActivity through create, start, resume and visible in one call.
        Activity welcome = Robolectric.buildActivity(
                com.garvatix.zuzuxia365.activity.WelcomeActivity.class).setup().get();
        return next(welcome, com.garvatix.zuzuxia365.activity.MainActivity.class);
    }

    /**
     * Logs in as a user does on LoginActivity: phone, 发送验证码, the code the backend sent,
     * the agreement box, 登录. Returns once the app holds the account.
     */
    protected static void login(final String mobile) {
        // A fresh LoginActivity is built here, not the one a screen started. The token ends up in
        // MyApplication, which every activity shares, so the caller's screens see the login.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(mobile);
        // Sending the code is asynchronous, so the loop polls the backend's record of the last
        // code for this number until one exists. That code is then typed in.
        tap(login, R.id.login_send);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BackendServer.lastSmsCode(mobile) != null;
            }
        });
        ((EditText) login.findViewById(R.id.login_code)).setText(BackendServer.lastSmsCode(mobile));
        tap(login, R.id.agree);
        // Login counts as done only when the token is non-empty. The check calls isEmpty()
        // directly, so getToken() must return a non-null value before login as well.
        tap(login, R.id.login_btn);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !((MyApplication) app()).getToken().isEmpty();
            }
        });
    }

    /** Waits until {@code from} starts an activity of {@code type}, then creates and shows it. */
    protected static <T extends Activity> T next(Activity from, final Class<T> type) {
        // Holds the intent found inside the condition so that it is still available after
        // waitUntil returns.
        final Intent[] started = new Intent[1];
        final Activity source = from;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent = shadowOf(source).getNextStartedActivity();
                // Started intents that target other activities, and implicit ones with no
                // component, are drained and dropped. getNextStartedActivity consumes the queue,
                // so a skipped intent is gone for later checks.
                while (intent != null && (intent.getComponent() == null
                        || !type.getName().equals(intent.getComponent().getClassName()))) {
                    intent = shadowOf(source).getNextStartedActivity();
                }
                started[0] = intent;
                return intent != null;
            }
        });
        // The activity is built from the exact intent that was started, so its extras (such as
        // brandId) reach it.
        T activity = Robolectric.buildActivity(type, started[0]).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper a little, moving its clock on by 100 ms. */
    protected static void idle() {
        // In PAUSED mode the looper clock moves only through calls like this one. Any task due
        // within the next 100 ms also runs.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper (and lets background calls to the backend finish) until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) {
        // The budget is 15 s of real time. Each pass idles 100 ms of looper time, tests the
        // condition, then sleeps 20 ms so network threads can make progress.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception thrown by the condition, or an interrupt during the sleep, becomes an
            // AssertionError that fails the test.
            throw new AssertionError(e);
        }
        // Reached only when the 15 s pass without the condition holding.
        fail("condition not met in time");
    }

    /** Waits until a shown view carries the text. */
    protected static TextView waitForText(final Activity activity, final String text) {
        final TextView[] found = new TextView[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = findText(activity.getWindow().getDecorView(), text);
                return found[0] != null;
            }
        });
        return found[0];
    }

    protected static TextView findText(View view, String text) {
        // A match must be shown itself (attached, with it and its ancestors visible), and its text
        // is compared after trimming. The walk is depth-first and returns the first match in child
        // order.
        if (view instanceof TextView && view.isShown() && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) view).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The texts a user sees on the screen, in layout order. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view cuts off its whole subtree. Empty texts are skipped, and texts are kept
        // untrimmed, unlike in findText.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the shown view with this text (or its clickable parent). */
    protected static void tapText(Activity activity, String text) {
        View v = waitForText(activity, text);
        // Climbs from the matched label to its nearest clickable ancestor, so a text inside a
        // clickable row or tab taps the row. If no ancestor is clickable, it stops at the decor
        // view, whose parent is not a View.
        while (v != null && !v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        assertNotNull(v);
        v.performClick();
        idle();
    }

    protected static void tap(Activity activity, int id) {
        View v = activity.findViewById(id);
        // The failure message names the id's resource entry, so a missing view is identified.
        assertNotNull("view " + activity.getResources().getResourceEntryName(id), v);
        v.performClick();
        idle();
    }

    protected static void assertOpened(Activity from, Class<? extends Activity> type) {
        // peek leaves the intent queued, unlike getNextStartedActivity. A later next() or drain
        // still sees it, and only the first queued intent is checked.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }
}
