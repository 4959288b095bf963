/*
 * Robolectric tests of app-wide behaviour for a user signed in through the GameServer stub: the
 * crash handler's log, crash counting and process kill, foreground time tracking, date helpers,
 * the splash shown when returning after a long absence, the user refresh on a network change,
 * parcelling and stored tabs, fragment containers, and the toast helpers. setUp starts the server,
 * stores its base URL under preference 71 and saves the user from its login. tearDown stops the
 * server and resets Glide and App's statics. Several tests wait on background work through
 * AppStart.idleUntil.
 */
package com.galmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import com.galmetra.App;
import com.galmetra.activity.MainActivity;
import com.galmetra.activity.MoreActivity;
import com.galmetra.activity.MoreAdActivity;
import com.galmetra.activity.SplashActivity;
import com.galmetra.bean.BottomTab;
import com.galmetra.bean.UserInfo;
import com.galmetra.control.util.DateUtils;
import com.galmetra.listener.LoginHelper;
import com.galmetra.network.NetUtils;
import com.galmetra.network.model.ApiError;
import com.galmetra.preference.AppFileManager;
import com.galmetra.preference.PreferencesUtils;
import com.galmetra.start.AppStart;
import com.galmetra.stubserver.GameServer;
import com.galmetra.ui.debug.DebugListFragment;
import com.galmetra.utils.AppTrackUtil;
import com.galmetra.utils.JsonUtils;
import com.galmetra.utils.SP2Util;
import com.galmetra.utils.ToastUtils;
import com.galmetra.warmtown.R;
import com.reyun.tracking.sdk.Tracking;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 13, jobs 1-4: the crash handler, the activity lifecycle, network changes, the toasts. */
@RunWith(RobolectricTestRunner.class)
public class AppBehaviourTest {
    /**
     * Used twice: off the main thread the process survives, and on the main thread the process is
     * killed.
     */
    private static final String LAYER = "Unable to create layer for BridgeWebView"; // one of App's ignored messages
    private GameServer server;
    /**
     * Kept so the toast test can change userstype and save the user again.
     */
    private UserInfo user;

    @Before
    public void setUp() {
        server = GameServer.start();
        // Preference 71 holds the custom server address; the crash test later checks that it is
        // cleared.
        PreferencesUtils.putString(71, server.baseUrl());
        user = JsonUtils.fromJson(server.login("openid_app"), UserInfo.class);
        LoginHelper.saveUserInfo(user);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Glide allows its view tag id (set in App.onCreate) only before a first request.
        Field used = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
        used.setAccessible(true);
        used.setBoolean(null, false);
        // Together with the flag reset above, this lets the next test's App.onCreate set Glide's
        // tag id again.
        Glide.tearDown();
        // The toast test switches debug mode on, so it is switched off here for the next test.
        App.setDebugMode(false);
        // App keeps these statics for the process's life; the next test is a new process.
        for (String name : new String[]{"channelId", "userId", "currentUser"}) {
            Field f = App.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Lets background work (the app's thread pool, replies) finish while the main looper runs. */
    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // Waits up to 5000 ms and returns whether the condition held, leaving the assert to the
        // caller.
        return AppStart.idleUntil(done, 5000);
    }

    @Test
    public void crashHandlerWritesTheLogCountsAndEndsTheProcess() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // App has installed itself as the default handler for uncaught exceptions.
        assertSame(app, Thread.getDefaultUncaughtExceptionHandler());
        // An open screen lets the test check that a counted crash finishes open activities.
        Activity open = Robolectric.buildActivity(MoreActivity.class).setup().get();
        File log = AppFileManager.crashLogPath;
        int pid = android.os.Process.myPid();

        // An ignored message on another thread is still written to the log, but neither kills the
        // process nor counts as a crash.
        app.uncaughtException(new Thread(), new IllegalStateException(LAYER));
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains(LAYER));
        assertFalse(ShadowProcess.wasKilled(pid));
        assertEquals(0, SP2Util.getInt("APP_CRASH_COUNT", 0));
        // On the main thread the same message has ended its looper: the process ends.
        app.uncaughtException(Thread.currentThread(), new IllegalStateException(LAYER));
        assertTrue(ShadowProcess.wasKilled(pid));
        // Resets the kill record and the counter, so the next crash is checked from zero.
        ShadowProcess.clearKilledProcesses();
        SP2Util.putInt("APP_CRASH_COUNT", 0);

        // A counted crash logs the stack trace, sets the count to 1 with a time, finishes
        // activities and kills the process.
        app.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("java.lang.IllegalStateException: boom"));
        assertTrue(text.contains("at com.galmetra.ui.AppBehaviourTest"));
        assertEquals(1, SP2Util.getInt("APP_CRASH_COUNT", 0));
        assertTrue(SP2Util.getLong("APP_CRASH_TIME") > 0);
        assertTrue(open.isFinishing());
        assertTrue(ShadowProcess.wasKilled(pid));

        // A second crash within 300 s drops the custom server and the counters.
        app.uncaughtException(Thread.currentThread(), new IllegalStateException("again"));
        assertEquals("", PreferencesUtils.getString(71));
        // With preference 71 empty, the base URL falls back to an https address.
        assertTrue(NetUtils.getBaseUrl().startsWith("https://"));
        assertEquals(0, SP2Util.getInt("APP_CRASH_COUNT", 0));
        assertEquals(0, SP2Util.getLong("APP_CRASH_TIME"));

        // One after a crash ten minutes back starts counting anew.
        long before = System.currentTimeMillis();
        SP2Util.putInt("APP_CRASH_COUNT", 1);
        SP2Util.putLong("APP_CRASH_TIME", before - 600_000);
        app.uncaughtException(Thread.currentThread(), new IllegalStateException("later"));
        assertEquals(1, SP2Util.getInt("APP_CRASH_COUNT", 0));
        assertTrue(SP2Util.getLong("APP_CRASH_TIME") >= before);
    }

    @Test
    public void foregroundTimeIsAddedToTheDaysTotal() throws Exception {
        // The total is stored per day under a key that starts with today's date string.
        String key = DateUtils.getTodayString() + "-app_use_time_total_2";
        ActivityController<MoreActivity> page = Robolectric.buildActivity(MoreActivity.class).setup();
        Thread.sleep(300);
        page.pause().stop();
        long first = SP2Util.getLong(key, 0);
        // 300 ms of real time in the foreground, with an upper bound that tolerates slow setup.
        assertTrue(first >= 300 && first < 5000);
        page.restart().resume();
        Thread.sleep(200);
        page.pause().stop();
        long total = SP2Util.getLong(key, 0);
        // A second foreground stretch is added to the first, not written over it.
        assertTrue(total >= first + 200);
        AppTrackUtil.getInstance().reportAppDuration();
        // The reported value is the last tracked event, in the form setAppDuration: followed by
        // the number.
        String reported = Tracking.EVENTS.get(Tracking.EVENTS.size() - 1);
        // The reported duration may exceed the stored total by at most 1000 ms.
        assertTrue(reported, Long.parseLong(reported.substring("setAppDuration:".length())) <= total + 1000);
    }

    @Test
    public void dateHelpersKeepTheYearTheMonthAndLongDurations() {
        long mar5 = DateUtils.parseDateTime("2026-03-05 10:00");
        // The same day of the month in another month is not the same day, so the month takes part
        // in the check.
        assertFalse(DateUtils.isSameDay(mar5, DateUtils.parseDateTime("2026-04-05 10:00")));
        assertTrue(DateUtils.isSameDay(mar5, DateUtils.parseDateTime("2026-03-05 23:00")));
        String year = DateUtils.formatWithPattern("yyyy", System.currentTimeMillis());
        assertEquals(year + "-01-01 00:00", DateUtils.formatWithPattern("yyyy-MM-dd HH:mm", DateUtils.getYearStartMillis()));
        // 20 days plus 1 hour plus 1 minute is shown unit by unit, with no overflow into months.
        assertEquals("20天1小时1分钟", DateUtils.formatDuration(20L * DateUtils.DAY_MILLIS + DateUtils.HOUR_MILLIS + DateUtils.MINUTE_MILLIS));
        assertEquals("03月05日 10:00:00", DateUtils.formatChineseDateTime(mar5));
    }

    @Test
    public void returningToMainAfterLongAbsenceWakesTheSplash() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Activity activity = main.get();
        main.pause().stop();
        // The leave time is stored in the background after stop, so the test waits until it is
        // set.
        assertTrue(waitFor(() -> SP2Util.getLong("LEAVE_TIME", 0) > 0));
        Thread.sleep(100);
        main.restart().resume();
        Thread.sleep(300);
        // A return after well under the limit starts no splash.
        assertNull(splashStarted(activity));

        main.pause().stop();
        Thread.sleep(300);
        // The user stays away longer than LEAVE_APP_CHECK (180 s by default).
        SP2Util.putLong("LEAVE_TIME", SP2Util.getLong("LEAVE_TIME", 0) - 181_000);
        main.restart().resume();
        Intent[] splash = new Intent[1];
        // A one-slot array carries the found intent out of the lambda.
        assertTrue(waitFor(() -> (splash[0] = splashStarted(activity)) != null));
        // The splash started on return is marked with WAKE_APP.
        assertTrue(splash[0].getBooleanExtra("WAKE_APP", false));
    }

    @Test
    public void returningToMainFromAnotherScreenWakesNoSplash() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The other screen starts before main stops, so main is left for a screen inside the app,
        // not for the background.
        main.pause();
        ActivityController<MoreActivity> other = Robolectric.buildActivity(MoreActivity.class).setup();
        main.stop();
        Thread.sleep(300);
        // The user stays on the other screen longer than LEAVE_APP_CHECK (180 s by default).
        SP2Util.putLong("LEAVE_TIME", SP2Util.getLong("LEAVE_TIME", 0) - 181_000);
        // Main resumes before the other screen stops, as in a back navigation within the app.
        other.pause();
        main.restart().resume();
        other.stop().destroy();
        Thread.sleep(300);
        assertNull(splashStarted(main.get()));
    }

    private static Intent splashStarted(Activity activity) {
        Intent next;
        // Drains started intents until a SplashActivity one is found; any other intents it reads
        // are consumed.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && SplashActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void networkChangeRefreshesTheUser() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The condition never holds, so this simply runs the looper and background work for one
        // second.
        AppStart.idleUntil(() -> false, 1000);
        // After the first sign-in, the stored user is still marked as newly registered.
        assertEquals("1", App.getCurrentUser().is_register);
        server.login("openid_app"); // a second sign-in: the server's user is no longer new
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = cm.getActiveNetworkInfo();

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppStart.idleUntil(() -> false, 1000);
        // Losing the network triggers no refresh, so the user keeps the old value.
        assertEquals("1", App.getCurrentUser().is_register);

        shadowOf(cm).setActiveNetworkInfo(wifi);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The restored connection triggers a refresh, which reads the server's updated
        // is_register.
        assertTrue(waitFor(() -> "0".equals(App.getCurrentUser().is_register)));
        main.pause().stop().destroy();
    }

    @Test
    public void aParcelledUserAndStoredTabsReadBack() throws Exception {
        UserInfo notified = JsonUtils.fromJson("{\"uid\":\"100001\",\"notice_info\":{\"lottery_dlq_count\":2}}", UserInfo.class);
        Parcel parcel = Parcel.obtain();
        notified.writeToParcel(parcel, 0);
        // Rewinds the parcel so the read starts where writing began.
        parcel.setDataPosition(0);
        // The nested notice_info survives the parcel round trip.
        assertEquals(2, UserInfo.CREATOR.createFromParcel(parcel).notice_info.lottery_dlq_count);
        parcel.recycle();

        // Stores the first two default tabs; they are read back asynchronously, hence the wait.
        BottomTab.handleBottomTabs(new ArrayList<>(BottomTab.getDefaultTab().subList(0, 2)));
        assertTrue(waitFor(() -> BottomTab.getBottomTabs().size() == 2));
    }

    /** The fragment a container shows after a new intent asks it for another one. */
    static Fragment shownAfterNewIntent(Class<? extends FragmentActivity> container) {
        // The first intent asks for AboutUsFragment; the new intent reuses it with
        // DebugListFragment as the class.
        Intent first = new Intent(RuntimeEnvironment.getApplication(), container).putExtra(MoreActivity.EXTRA_CLASS, AboutUsFragment.class.getName());
        ActivityController<? extends FragmentActivity> page = Robolectric.buildActivity(container, first).setup();
        page.newIntent(new Intent(first).putExtra(MoreActivity.EXTRA_CLASS, DebugListFragment.class.getName()));
        // Runs the fragment transaction the new intent queued before the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        return page.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void containersShowTheFragmentOfANewIntent() {
        assertTrue(shownAfterNewIntent(MoreActivity.class) instanceof DebugListFragment);
        assertTrue(shownAfterNewIntent(MoreAdActivity.class) instanceof DebugListFragment);
    }

    static String toastText(int id) {
        View view = ShadowToast.getLatestToast().getView();
        // Reads a text view by id from the custom view of the latest toast.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void toastsShowTheirTextsOnceAndDebugOnesOnlyForTesters() {
        ToastUtils.showToast("已保存");
        assertEquals("已保存", toastText(R.id.tv_content));

        ToastUtils.showPrompt("提示", "金币不足");
        assertEquals("提示", toastText(R.id.tv_text));
        assertEquals("金币不足", toastText(R.id.tv_text_des));
        // The shown count before repeating the identical prompt.
        int shown = ShadowToast.shownToastCount();
        ToastUtils.showPrompt("提示", "金币不足");
        assertEquals(shown, ShadowToast.shownToastCount()); // the same prompt is dropped while it shows

        ToastUtils.showCoinToast("金币", "+10");
        assertEquals("金币", toastText(R.id.coin_count));
        assertEquals("+10", toastText(R.id.toast_des));

        ToastUtils.showStayToast("长提示");
        Toast stay = ShadowToast.getLatestToast();
        assertEquals("长提示", toastText(R.id.msg));
        // The stay toast uses the long duration, and its close button cancels it.
        assertEquals(Toast.LENGTH_LONG, stay.getDuration());
        stay.getView().findViewById(R.id.close).performClick();
        assertTrue(shadowOf(stay).isCancelled());
        shown = ShadowToast.shownToastCount();
        // Empty text shows no toast: the count stays unchanged.
        ToastUtils.showStayToast("");
        assertEquals(shown, ShadowToast.shownToastCount());

        ToastUtils.showDebugToast("调试");
        // A debug toast shows only in debug mode or for a user whose userstype is 1.
        assertFalse(ShadowToast.showedToast("调试"));
        App.setDebugMode(true);
        ToastUtils.showDebugToast("调试");
        assertTrue(ShadowToast.showedToast("调试"));
        App.setDebugMode(false);
        user.userstype = "1";
        LoginHelper.saveUserInfo(user);
        ToastUtils.showDebugToast("测试用户");
        assertTrue(ShadowToast.showedToast("测试用户"));

        ApiError error = new ApiError();
        error.setMessage("今日次数已用完");
        // The ApiError message appears whether it was set by setMessage or passed to the
        // constructor.
        ToastUtils.showError(error);
        assertEquals("今日次数已用完", toastText(R.id.tv_content));
        ToastUtils.showError(new ApiError("金币不足"));
        assertEquals("金币不足", toastText(R.id.tv_content));
        ToastUtils.showError(new java.io.IOException("timeout"));
        // Errors other than ApiError show a fixed fallback text instead of their own message.
        assertEquals("操作失败，请稍后重试", toastText(R.id.tv_content));
    }
}
