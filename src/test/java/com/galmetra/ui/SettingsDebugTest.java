/*
 * Robolectric tests that drive the settings, about-us and debug screens, the update dialog and the
 * Lottie player against a local GameServer stub with a logged-in user. setUp starts a helper
 * process whose pid ShadowProcess reports and runs the main looper past deferred startup work. It
 * then starts the stub, stores its base URL and saves the user from its login; tearDown stops both
 * and clears Glide and App statics. Static helpers open fragments inside MoreActivity, click views
 * and drain the main looper, read the latest toast and consume started intents. Each test acts on
 * a screen through these helpers and then checks views, preferences, App state or the intents
 * Robolectric recorded.
 */
package com.galmetra.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import com.galmetra.App;
import com.galmetra.activity.LoginActivity;
import com.galmetra.activity.MoreActivity;
import com.galmetra.activity.PlayerActivity;
import com.galmetra.activity.SplashActivity;
import com.galmetra.adapter.adapter.DebugListAdapter;
import com.galmetra.bean.CenterPopup;
import com.galmetra.bean.UserInfo;
import com.galmetra.bean.Version;
import com.galmetra.listener.LoginHelper;
import com.galmetra.preference.PreferencesUtils;
import com.galmetra.start.AppStart;
import com.galmetra.stubserver.GameServer;
import com.galmetra.ui.debug.DebugAppInfoFragment;
import com.galmetra.ui.debug.DebugConfigFragment;
import com.galmetra.ui.debug.DebugEntranceFragment;
import com.galmetra.ui.debug.DebugInfoFragment;
import com.galmetra.ui.debug.DebugListFragment;
import com.galmetra.ui.debug.DebugOtherFragment;
import com.galmetra.ui.dialog.UpdateDialog;
import com.galmetra.utils.JsonUtils;
import com.galmetra.utils.SP2Util;
import com.galmetra.warmtown.R;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.ui.BetaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: settings, about us, the debug list and its screens, the update dialog, the Lottie player. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.galmetra.ui.settingsdebugtest") // a package of its own: its own sandbox
public class SettingsDebugTest {
    /**
     * Stub backend started in setUp and stopped in tearDown; its baseUrl feeds the stored server
     * URL and the download and animation URLs below.
     */
    private GameServer server;
    /**
     * Logged-in user parsed from the stub's login reply; screen text is compared against its
     * fields, and the about-us test changes its userstype.
     */
    private UserInfo user;
    /**
     * Helper OS process whose argv[0] is the package name; it sleeps 300 s so it outlives any
     * single test, and tearDown destroys it.
     */
    private Process named;

    @Before
    public void setUp() throws Exception {
        // Bugly's Beta starts only in the app's main process, found by /proc/<pid>/cmdline, which
        // Robolectric's pid 0 lacks: the app runs under a pid whose cmdline names it, as on a device.
        // Bugly.init runs once per sandbox: this class has its own (see @Config).
        named = new ProcessBuilder("bash", "-c", "exec -a com.galmetra.warmtown sleep 300").start();
        // Process.pid() returns a long, narrowed here to the int that ShadowProcess.setPid takes;
        // Process.myPid() in app code then reports this helper's pid.
        ShadowProcess.setPid((int) named.pid());
        // The app has been up a while: Bugly's deferred Beta start (Beta.initDelay) has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The stub must be running before its baseUrl is read and stored.
        server = GameServer.start();
        // Points preference key 71 at the stub, so the app's requests reach it; the server-config
        // test later reads this key back.
        PreferencesUtils.putString(71, server.baseUrl());
        // Logs in through the stub with a fixed openid and parses the JSON reply into UserInfo.
        user = JsonUtils.fromJson(server.login("openid_settings"), UserInfo.class);
        // Saving makes this the current user, so settings and about us show its fields.
        LoginHelper.saveUserInfo(user);
    }

    @After
    public void tearDown() throws Exception {
        // Stops the stub first, before the process and the statics it served are torn down.
        server.stop();
        // Ends the helper whose pid ShadowProcess reported, so no sleeping process stays behind.
        named.destroy();
        // Glide allows its view tag id (set in App.onCreate) only before a first request.
        Field used = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
        used.setAccessible(true);
        // The null target works because the field is static; false lets the next App.onCreate set
        // its tag id without Glide rejecting it.
        used.setBoolean(null, false);
        // Drops Glide's singleton so the next test builds a fresh one.
        Glide.tearDown();
        // App keeps these statics for the process's life; the next test is a new process.
        for (String name : new String[]{"channelId", "userId", "currentUser"}) {
            Field f = App.class.getDeclaredField(name);
            f.setAccessible(true);
            // Clearing each static leaves the next test's App with no channel, uid or user from
            // this one.
            f.set(null, null);
        }
    }

    static void idle() {
        // Runs every task already due on the paused main looper without moving its clock; delayed
        // tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the fragment in MoreActivity the way the app does (MoreActivity.startFragmentActivity). */
    static Activity open(Fragment fragment) {
        // A MoreActivity taken through create, start and resume serves only as the launcher.
        Activity host = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // Robolectric records the started intent instead of launching it; AppStart.current then
        // yields the page activity for it.
        MoreActivity.startFragmentActivity(host, fragment);
        Activity page = AppStart.current(host);
        // Lets the page's queued work run, so its views are filled before it is returned.
        idle();
        return page;
    }

    /** Clicks a view (ButterKnife's debounce is released by the idle that follows). */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** The fragment class and extras of the MoreActivity page the activity started last. */
    static Intent nextPage(Activity a, Class<?> fragment) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // page and repeated calls walk through them.
        Intent next = shadowOf(a).getNextStartedActivity();
        // Fails when nothing was started since the last call.
        assertNotNull(next);
        // Every page is a MoreActivity; only the EXTRA_CLASS string tells which fragment it hosts.
        assertEquals(fragment.getName(), next.getStringExtra(MoreActivity.EXTRA_CLASS));
        return next;
    }

    static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // A toast with a custom view holds its text in R.id.tv_content; otherwise Robolectric's
        // record of a plain text toast is used.
        TextView tv = toast.getView() == null ? null : toast.getView().findViewById(R.id.tv_content);
        return tv != null ? tv.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** A debug screen opened from its row of the debug list. */
    static Activity debugScreen(int row) {
        // A fresh debug list each call, so row clicks never queue onto an earlier list.
        Activity list = open(new DebugListFragment());
        ListView lv = list.findViewById(R.id.list);
        // The clicked row's view, position and id all equal row; getChildAt finds it only when the
        // row is laid out, which holds for the five rows here.
        lv.performItemClick(lv.getChildAt(row), row, row);
        return AppStart.current(list);
    }

    /** Runs the main looper on, its clock advancing, until the condition holds (10 s at most). */
    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 100 ms looper time, so the clock moves at most 10 s; the 20 ms
        // real sleep lets network or download threads post their results meanwhile.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checked once more, so a condition met during the last round still returns true.
        return done.getAsBoolean();
    }

    /** Runs an action that ends the process with System.exit; the exit is stopped there, as the host ends it. */
    static int runUntilExit(Runnable action) {
        // A one-element array lets the anonymous manager write the exit code; -1 stays when the
        // action never calls System.exit.
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing stops System.exit before the JVM ends, after the code is recorded.
                throw new SecurityException("exit " + code);
            }
        });
        try {
            // The exception unwinds the action at the exit call, so app code after System.exit
            // does not run.
            action.run();
        } catch (SecurityException ended) {
            // the process would end here
        } finally {
            // Removed in finally, so later code runs without it even when the action throws
            // something else.
            System.setSecurityManager(null);
        }
        // The server-config test expects -1 for the empty-URL click, which never exits, and 0 for
        // each accepted choice.
        return status[0];
    }

    @Test
    public void settingsShowsUserAndRunsItsRows() throws Exception {
        Activity page = open(new SettingFragment());
        TextView name = page.findViewById(R.id.user_name);
        // The name fills in asynchronously; this waits up to 5000 ms for any text before comparing
        // it with the user's nickname.
        assertTrue(AppStart.idleUntil(() -> name.getText().length() > 0, 5000));
        assertEquals(user.nickname, name.getText().toString());
        assertEquals("邀请码： " + user.invite_code, ((TextView) page.findViewById(R.id.user_uid)).getText().toString());
        assertEquals("v1.0.1", ((TextView) page.findViewById(R.id.app_version)).getText().toString());

        click(page, R.id.uid_copy);
        ClipboardManager cm = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the invite code on the clipboard and shows its own toast.
        assertEquals(user.invite_code, cm.getText().toString());
        assertEquals("复制成功", toastText());

        // Bugly starts Beta on a thread of its own: the check answers once that has run.
        for (long end = System.currentTimeMillis() + 30000; !ShadowToast.showedToast(Beta.strToastCheckingUpgrade)
                && System.currentTimeMillis() < end; Thread.sleep(200)) {
            // Clicks again every 200 ms, for up to 30 s, until Bugly's checking-upgrade toast has
            // shown once.
            click(page, R.id.check_version);
        }
        // Asserted after the loop, since the loop also ends when the 30 s run out.
        assertTrue(ShadowToast.showedToast(Beta.strToastCheckingUpgrade));
        // The upgrade screen that Bugly opens when its cloud has an upgrade, declared as its AAR declares it.
        ComponentName upgrade = new ComponentName(page, BetaActivity.class);
        // The theme is read from the manifest entry that the package manager reports for
        // BetaActivity.
        assertEquals(android.R.style.Theme_Translucent, page.getPackageManager().getActivityInfo(upgrade, 0).theme);
        // Launched directly with no upgrade to show, the activity is finishing by the end of
        // setup.
        assertTrue(Robolectric.buildActivity(BetaActivity.class, new Intent().setComponent(upgrade)).setup().get().isFinishing());

        click(page, R.id.item_about_us);
        // Each row starts a MoreActivity page; the two document rows open WebViewFragment on URLs
        // ending in their hash routes.
        nextPage(page, AboutUsFragment.class);
        click(page, R.id.item_customer_rules);
        assertTrue(nextPage(page, WebViewFragment.class).getStringExtra("url").endsWith("#/privacypolicy"));
        click(page, R.id.item_customer_service);
        assertTrue(nextPage(page, WebViewFragment.class).getStringExtra("url").endsWith("#/useragreement"));

        click(page, R.id.bind_uid);
        // bind_uid shows a dialog holding an invite_code field; it is dismissed and idled so it
        // does not stay showing.
        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(invite.isShowing());
        assertNotNull(invite.findViewById(R.id.invite_code));
        invite.dismiss();
        idle();

        click(page, R.id.tv_logout);
        // Logout starts LoginActivity, clears the current user and leaves preference key 102
        // empty.
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertNull(App.getCurrentUser());
        assertTrue(TextUtils.isEmpty(PreferencesUtils.getString(102)));
    }

    @Test
    public void aboutUsShowsVersionChannelLinksAndHiddenDebugEntry() {
        Activity page = open(new AboutUsFragment());
        assertEquals("v1.0.1", ((TextView) page.findViewById(R.id.tv_app_version)).getText().toString());
        // The channel label joins a fixed prefix with App.getChannel.
        assertEquals("渠道：" + App.getChannel(), ((TextView) page.findViewById(R.id.setting_channel)).getText().toString());

        TextView agreement = page.findViewById(R.id.tv_agreement);
        // The agreement text carries exactly two clickable spans.
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // Both links fire before any intent is read, so first and second hold them in start order.
        links[0].onClick(agreement);
        links[1].onClick(agreement);
        String first = nextPage(page, WebViewFragment.class).getStringExtra("url");
        String second = nextPage(page, WebViewFragment.class).getStringExtra("url");
        // Either order passes, so the check does not depend on where each link sits in the text.
        assertTrue(first.endsWith("#/useragreement") && second.endsWith("#/privacypolicy")
                || first.endsWith("#/privacypolicy") && second.endsWith("#/useragreement"));

        View appName = page.findViewById(R.id.tv_app_name);
        // Five taps by this user start nothing.
        for (int i = 0; i < 5; i++) appName.performClick();
        assertNull(shadowOf(page).getNextStartedActivity());

        user.userstype = "1";
        // Saving userstype 1 as the current user unlocks the hidden entry.
        LoginHelper.saveUserInfo(user);
        for (int i = 0; i < 4; i++) appName.performClick();
        // Four further taps still start nothing; the fifth opens the debug list.
        assertNull(shadowOf(page).getNextStartedActivity());
        appName.performClick();
        nextPage(page, DebugListFragment.class);
    }

    @Test
    public void debugListRowsOpenTheirScreens() {
        Activity list = open(new DebugListFragment());
        ListView lv = list.findViewById(R.id.list);
        // Five rows, in the order of the screens array below.
        assertEquals(5, lv.getAdapter().getCount());
        Class<?>[] screens = {DebugAppInfoFragment.class, DebugInfoFragment.class, DebugConfigFragment.class,
                DebugOtherFragment.class, DebugEntranceFragment.class};
        for (int i = 0; i < screens.length; i++) {
            // Each row starts its page from the same list activity; nextPage consumes it before
            // the next row is clicked.
            lv.performItemClick(lv.getChildAt(i), i, i);
            nextPage(list, screens[i]);
        }
        // Built without sub-infos, as its constructor allows: each row shows its title alone.
        DebugListAdapter bare = new DebugListAdapter(list, new ArrayList<>(Arrays.asList("甲", "乙")), null);
        // With a null sub-info list, row 1 still renders its title.
        assertEquals("乙", ((TextView) bare.getView(1, null, lv).findViewById(R.id.tv_title)).getText().toString());

        Activity info = debugScreen(0);
        // AppStart.texts gathers the texts under the decor view into one string, which also serves
        // as the failure message.
        String texts = AppStart.texts(info.getWindow().getDecorView()).toString();
        assertTrue(texts, texts.contains("应用信息"));
        assertTrue(texts, texts.contains("渠道：" + App.getChannel()));
        // Version name 1.0.1 and code 1 match the v1.0.1 shown on the settings and about pages.
        assertTrue(texts, texts.contains("版本名：1.0.1") && texts.contains("版本号：1"));
        assertTrue(texts, texts.contains("包名：com.galmetra.warmtown"));
    }

    @Test
    public void infoSwitchesStoreTheirPrefs() {
        Activity page = debugScreen(1);
        // Three switch rows turned on by a click each.
        click(page, R.id.dl_debug);
        click(page, R.id.dl_cache);
        click(page, R.id.dl_error_url);
        View adRole = page.findViewById(R.id.sv_load_ad_role);
        long t = SystemClock.uptimeMillis();
        // The ad-role switch gets a real touch, down then up at (5, 5) 50 ms apart, rather than
        // performClick.
        adRole.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        adRole.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Each switch stored true: keys 55, 65, 78 and 148; key 55 moves together with
        // App.isDebugMode.
        assertTrue(PreferencesUtils.getBoolean(55));
        assertTrue(App.isDebugMode());
        assertTrue(PreferencesUtils.getBoolean(65));
        assertTrue(PreferencesUtils.getBoolean(78));
        assertTrue(PreferencesUtils.getBoolean(148));
        click(page, R.id.dl_debug);
        // The default of true makes a false result prove a stored false rather than a missing key.
        assertFalse(PreferencesUtils.getBoolean(55, true));
        assertFalse(App.isDebugMode());
    }

    @Test
    public void serverConfigStoresTheChoiceBeforeTheExit() {
        Activity page = debugScreen(2);
        EditText field = page.findViewById(R.id.et_server_url);
        // With the field empty, the use button never exits (-1) and animates the field instead;
        // the stored URL and the user are left as they were.
        assertEquals(-1, runUntilExit(() -> page.findViewById(R.id.btn_use).performClick()));
        assertNotNull(field.getAnimation());
        assertEquals(server.baseUrl(), PreferencesUtils.getString(71));
        assertNotNull(App.getCurrentUser());

        field.setText("http://10.0.2.2:8080/");
        // A typed URL is stored under key 71 and the current user cleared before the exit with
        // code 0.
        assertEquals(0, runUntilExit(() -> page.findViewById(R.id.btn_use).performClick()));
        assertEquals("http://10.0.2.2:8080/", PreferencesUtils.getString(71));
        assertNull(App.getCurrentUser());

        // The debug-server button stores its fixed URL and sets key 55 before exiting.
        assertEquals(0, runUntilExit(() -> page.findViewById(R.id.btn_debug_url).performClick()));
        assertEquals("http://test.server.example", PreferencesUtils.getString(71));
        assertTrue(PreferencesUtils.getBoolean(55));

        // Default empties key 71, sets key 55 false, and leaves key 48 holding the production URL.
        assertEquals(0, runUntilExit(() -> page.findViewById(R.id.btn_default).performClick()));
        assertTrue(TextUtils.isEmpty(PreferencesUtils.getString(71)));
        assertFalse(PreferencesUtils.getBoolean(55, true));
        assertEquals("http://prod.server.example", PreferencesUtils.getString(48));
    }

    @Test
    public void otherScreenMocksUidAndChannelOpensUrlsAndClearsUser() {
        Activity page = debugScreen(3);
        ((EditText) page.findViewById(R.id.et_mock_uid)).setText("777");
        page.findViewById(R.id.mock_uid_button).performClick();
        // Mock uid kills the process (ShadowProcess records it) and restarts at SplashActivity,
        // after which App.getUid reports 777.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(SplashActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals("777", App.getUid());

        ((EditText) page.findViewById(R.id.et_mock_channel)).setText("c9999");
        page.findViewById(R.id.mock_channel_button).performClick();
        // Channel mocking also starts an activity; popping it leaves only the URL pages for the
        // checks below.
        shadowOf(page).getNextStartedActivity();
        assertEquals("c9999", App.getChannel());

        ((EditText) page.findViewById(R.id.et_url_1)).setText("http://page.example/one");
        page.findViewById(R.id.open_url_1).performClick();
        // The first URL field opens in WebViewFragment and the second in WebAdFragment.
        assertEquals("http://page.example/one", nextPage(page, WebViewFragment.class).getStringExtra("url"));
        ((EditText) page.findViewById(R.id.et_url_2)).setText("http://page.example/two");
        page.findViewById(R.id.open_url_2).performClick();
        assertEquals("http://page.example/two", nextPage(page, WebAdFragment.class).getStringExtra("url"));

        page.findViewById(R.id.tv_clear_user).performClick();
        // Idled so the clearing and its toast have run before the checks.
        idle();
        assertNull(App.getCurrentUser());
        assertTrue(TextUtils.isEmpty(PreferencesUtils.getString(102)));
        assertEquals("清除成功", toastText());
    }

    @Test
    public void entranceOpensUpdateDialogAndPlayer() {
        Activity page = debugScreen(4);
        page.findViewById(R.id.tv_download).performClick();
        // The download entry shows an UpdateDialog with fixed version data.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
        assertEquals("新版本来了", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // The dialog prefixes V to the version (2.0 shows as V2.0 below), so this version value
        // already begins with v.
        assertEquals("Vv5.5.0.1", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
        dialog.findViewById(R.id.tv_close).performClick();
        idle();
        assertFalse(dialog.isShowing());

        page.findViewById(R.id.tv_test_lottie).performClick();
        // The Lottie entry starts PlayerActivity with a CenterPopup whose source is a zip.
        Intent player = shadowOf(page).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(((CenterPopup) player.getParcelableExtra("item")).source.endsWith(".zip"));
    }

    @Test
    public void updateDialogDownloadsThenInstalls() throws Exception {
        // The system binds FileDownloader's service for the app.
        Intent bind = new Intent(App.getAppContext(), FileDownloadService.SeparateProcessService.class);
        // Created but not bound by Robolectric; its binder is registered below so bindService can
        // return it.
        ServiceController<FileDownloadService.SeparateProcessService> service =
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create();
        // A bindService call for this component now receives this service's binder, so
        // FileDownloader talks to an in-process service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(), service.get().onBind(bind));

        Activity host = Robolectric.buildActivity(MoreActivity.class).setup().get();
        Version version = new Version();
        // The stub serves the apk under /files.
        version.url = server.baseUrl() + "/files/app.apk";
        version.app_version = "2.0";
        version.title = "新版本";
        UpdateDialog dialog = new UpdateDialog(host, version);
        dialog.show();
        idle();
        // The version line is V followed by app_version: 2.0 shows as V2.0.
        assertEquals("V2.0", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
        dialog.findViewById(R.id.tv_download).performClick();

        // The install intent marks a finished download; waitFor allows up to 10 s of looper time
        // for it.
        assertTrue(waitFor(() -> shadowOf(host).peekNextStartedActivity() != null));
        assertFalse(dialog.isShowing());
        // With the update dialog gone, the latest dialog is the progress one, closed at 100%.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_progress)).getText().toString());
        assertFalse(progress.isShowing());
        Intent install = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk URI uses the app's FileProvider authority.
        assertEquals("com.galmetra.warmtown.fileprovider", install.getData().getAuthority());
        // The file sits at the path FileDownManager derives from the URL and is not empty.
        File apk = new File(com.galmetra.control.download.FileDownManager.getDownloadPath(version.url));
        assertTrue(apk.length() > 0);

        // A download that fails says so.
        server.stop();
        // The URL still names the stopped stub, so this download fails and the failure toast
        // shows.
        version.url = server.baseUrl() + "/files/next.apk";
        UpdateDialog failing = new UpdateDialog(host, version);
        failing.show();
        idle();
        failing.findViewById(R.id.tv_download).performClick();
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null && "操作失败，请稍后重试".equals(toastText())));
        // Unbinds and destroys the service so no binding carries into later tests.
        FileDownloader.getImpl().unBindService();
        service.destroy();
    }

    static ActivityController<PlayerActivity> player(String source) {
        // Builds the player with an item whose source is the given URL and whose link is fixed;
        // null leaves the extra out. setup runs it through resume.
        Intent intent = new Intent(App.getAppContext(), PlayerActivity.class);
        if (source != null) intent.putExtra("item", new CenterPopup(source, "http://page.example/item", false));
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    /** Moves the clock on a frame at a time (frames lift the window's layout barrier) until the player animates. */
    static boolean playing(LottieAnimationView view) throws InterruptedException {
        // Up to 300 frames of 16 ms, about 4.8 s of looper time, with 10 ms real sleeps for the
        // loader thread.
        for (int i = 0; i < 300 && !view.isAnimating(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(10);
        }
        return view.isAnimating();
    }

    @Test
    public void playerPlaysOpensTheUrlOnTapAndFinishes() throws Exception {
        // Frames only as the clock moves on (else Robolectric plays a whole animation in one idle).
        ShadowChoreographer.setPaused(true);
        PlayerActivity tapped = player(server.baseUrl() + "/files/anim.json?tap").get();
        LottieAnimationView view = tapped.findViewById(R.id.animationView);
        assertTrue(playing(view));
        assertEquals(View.VISIBLE, view.getVisibility());
        // A tap while playing opens the item's link in WebViewFragment and finishes the player.
        view.performClick();
        assertEquals("http://page.example/item", nextPage(tapped, WebViewFragment.class).getStringExtra("url"));
        assertTrue(tapped.isFinishing());

        PlayerActivity played = player(server.baseUrl() + "/files/anim.json?end").get();
        assertTrue(playing(played.findViewById(R.id.animationView)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Still open 500 ms after playing starts; finished after a further second, so it closes on
        // its own between those two times.
        assertFalse(played.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(played.isFinishing());

        PlayerActivity broken = player(server.baseUrl() + "/files/broken.zip").get();
        // A broken zip finishes the player without it ever animating.
        assertTrue(waitFor(broken::isFinishing));
        assertFalse(broken.<LottieAnimationView>findViewById(R.id.animationView).isAnimating());
        // With no item extra the player finishes during setup.
        assertTrue(player(null).get().isFinishing());
        // Resumed so the choreographer runs normally again for later tests.
        ShadowChoreographer.setPaused(false);
    }
}
