/*
 * Robolectric tests that drive the app's start flow against a local GameServer stub: the consent
 * dialog on the splash, the splash ad screen for each ad channel, sign-in through a simulated
 * WeChat reply, the agreement and privacy links, and the main screen. Before each test, setUp
 * clears ApiClient's cached service, resets the stub's splash settings and the stored user, then
 * starts a fresh server that tearDown stops. Private helpers launch screens, read the next started
 * intent through Robolectric's shadows, and advance the main looper's clock so timed steps such as
 * the ad countdown run.
 */
package com.galmetra.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galmetra.ActivityManager;
import com.galmetra.App;
import com.galmetra.activity.LoginActivity;
import com.galmetra.activity.MainActivity;
import com.galmetra.activity.MoreActivity;
import com.galmetra.activity.SplashAdActivity;
import com.galmetra.bean.UserInfo;
import com.galmetra.bean.ad.AdStrategy;
import com.galmetra.control.BusProvider;
import com.galmetra.event.LoginEvent;
import com.galmetra.event.RefreshUserInfoEvent;
import com.galmetra.listener.LoginHelper;
import com.galmetra.network.ApiClient;
import com.galmetra.network.NetWorkConfig;
import com.galmetra.preference.PreferencesUtils;
import com.galmetra.stubserver.GameServer;
import com.galmetra.ui.AboutUsFragment;
import com.galmetra.ui.MainFragment;
import com.galmetra.ui.TownPage;
import com.galmetra.ui.WebTestBase;
import com.galmetra.ui.WebViewFragment;
import com.galmetra.utils.JsonUtils;
import com.galmetra.utils.SP2Util;
import com.galmetra.warmtown.R;
import com.galmetra.warmtown.wxapi.WXEntryActivity;
import com.google.common.io.ByteStreams;
import com.squareup.otto.Subscribe;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: consent, splash ad, WeChat sign-in, agreement links and the main screen, from the start. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * Package name of the fake WeChat install. The test requires the login request intent to
     * target this package, and the simulated reply names it as its sender.
     */
    private static final String WX = "com.tencent.mm";
    /**
     * Robolectric's application for the test; its shadowed package manager receives the fake
     * WeChat package.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new server is started in setUp and stopped in tearDown, so users and codes from one test
     * never reach the next.
     */
    private GameServer server;

    /**
     * Runs once for the class, before any setUp calls GameServer.start.
     */
    @BeforeClass
    public static void trustWeChatsHost() throws Exception {
        GameServer.tlsKey();
    }

    @Before
    public void setUp() throws Exception {
        // ApiClient keeps its service while the server address stays; each test is a new process
        // here, whose App.httpClient (trusting WeChat's host, see trustWeChatsHost) it is built on.
        Field service = ApiClient.class.getDeclaredField("service");
        // getDeclaredField finds the field whatever its access; setAccessible lets the reflective
        // write go through.
        service.setAccessible(true);
        // The field is an instance field, so it is cleared on the ApiClient.api instance rather
        // than statically.
        service.set(ApiClient.api, null);
        // Defaults: the stub reports the topon splash channel and fills it. Tests that need
        // another channel or no fill change these before calling adScreen.
        GameServer.splashChannel = "topon";
        GameServer.splashNoFill = false;
        // Starts every test signed out, which is why an ad screen without signIn leads to
        // LoginActivity.
        LoginHelper.clearUserData();
        // Started after the splash statics are set, so the server sees this test's values.
        server = GameServer.start();
    }

    @After
    public void tearDown() {
        // Undoes the pause set by the main-screen test, so later tests get frames again.
        ShadowChoreographer.setPaused(false);
        server.stop();
    }

    @Test
    public void consentOkStoresTheAgreementAndGoesOnAndALaterStartSkipsIt() throws Exception {
        Activity splash = AppStart.launch(server);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // While the consent dialog is showing, the splash has started nothing.
        assertNull(next(splash));
        consent.findViewById(R.id.dialog_ok).performClick();
        assertTrue(SP2Util.getBoolean("agree_user_agreement"));
        assertNext(splash, SplashAdActivity.class);
        assertTrue(splash.isFinishing());
        // The ad strategy arrives from the stub in the background; idleUntil runs the looper for
        // up to 10000 ms until it is set. The position id then matches the topon channel chosen in
        // setUp.
        assertTrue(AppStart.idleUntil(() -> AdStrategy.get() != null, 10000));
        assertEquals("stub_topon_splash", AdStrategy.get().splash.adPosition.positionId);

        Activity again = AppStart.launch(server);
        // The latest dialog is still the first one, so the second launch showed no consent dialog
        // because the stored flag skipped it.
        assertSame(consent, ShadowDialog.getLatestDialog());
        assertNext(again, SplashAdActivity.class);
    }

    @Test
    public void consentCancelShowsTheAgreementWhoseRefuseExitsAndWhoseAgreeGoesOn() throws Exception {
        Activity splash = AppStart.launch(server);
        // Cancel does not exit at once; it opens a second dialog with not_agree and i_know
        // buttons.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.not_agree).performClick();
        assertTrue(splash.isFinishing());
        // Refusing finishes the splash without starting any screen and leaves the flag false.
        assertNull(next(splash));
        assertFalse(SP2Util.getBoolean("agree_user_agreement"));

        splash = AppStart.launch(server);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        // In the same dialog, i_know counts as agreeing: the flag is stored and the ad screen
        // follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.i_know).performClick();
        assertTrue(SP2Util.getBoolean("agree_user_agreement"));
        assertNext(splash, SplashAdActivity.class);
    }

    @Test
    public void pangleSplashShowsUntilItsTimeIsOverThenLogin() throws Exception {
        GameServer.splashChannel = "TOUTIAO";
        Activity ad = adScreen();
        assertTrue(AppStart.texts(ad.findViewById(R.id.rl_ad_layout)).contains("开屏广告"));
        assertNull(next(ad));
        // Advancing the looper clock three seconds ends the ad's display. No user is signed in, so
        // the next screen is LoginActivity.
        idle(3);
        assertNext(ad, LoginActivity.class);
        assertTrue(ad.isFinishing());
    }

    @Test
    public void toponAndGdtSplashesShowThenTheMainScreenForAUser() throws Exception {
        // Signing in first makes MainActivity, not LoginActivity, the screen after each ad.
        signIn(server.login("openid_ads"));
        GameServer.splashChannel = "topon";
        Activity ad = adScreen();
        assertTrue(AppStart.texts(ad.findViewById(R.id.rl_ad_layout)).contains("开屏广告"));
        // Skipping moves on at once, without waiting for the countdown.
        ad.findViewById(R.id.tv_skip_ad).performClick();
        assertNext(ad, MainActivity.class);

        GameServer.splashChannel = "QQ";
        ad = adScreen();
        // The QQ channel renders into splash_container, not rl_ad_layout.
        assertTrue(AppStart.texts(ad.findViewById(R.id.splash_container)).contains("开屏广告"));
        idle(3);
        assertNext(ad, MainActivity.class);
    }

    @Test
    public void aSplashWithoutFillTriesTheRepairChannelAndAnAdFreeUserSkipsTheAd() throws Exception {
        GameServer.splashChannel = "TOUTIAO";
        GameServer.splashNoFill = true;
        Activity ad = adScreen();
        // Even with no fill, an ad still shows in splash_container, so another channel has filled
        // it.
        assertTrue(AppStart.texts(ad.findViewById(R.id.splash_container)).contains("开屏广告"));
        idle(3);
        assertNext(ad, LoginActivity.class);

        // The same login JSON with is_noad_mode set to 1; the next ad screen starts MainActivity
        // without any idling.
        signIn(server.login("openid_noad").replace("\"is_noad_mode\":0", "\"is_noad_mode\":1"));
        ad = adScreen();
        assertNext(ad, MainActivity.class);
    }

    @Test
    public void weChatSignInSavesTheUserPostsItsEventsAndOpensTheMainScreen() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WX;
        // The signature is the certificate read from the OpenSDK class, so the installed package
        // passes the SDK's WeChat check.
        weChat.signatures = new Signature[]{new Signature(weChatCert())};
        shadowOf(app.getPackageManager()).installPackage(weChat);
        Activity ad = adScreen();
        ad.findViewById(R.id.tv_skip_ad).performClick();
        // The login screen is built from the intent the ad screen started after the skip.
        Activity login = Robolectric.buildActivity(LoginActivity.class, next(ad)).setup().get();

        // This first click unchecks the box, as the refused login below shows. The click after the
        // asserts checks it again before the WeChat replies.
        login.findViewById(R.id.agreementCheckView).performClick();
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("[请先勾选用户协议]", toast());
        assertNotNull(login.findViewById(R.id.agreementView).getAnimation());
        assertNull(next(login));
        login.findViewById(R.id.agreementCheckView).performClick();

        // Each failing error code ends with a toast and saves no user: cancel gives one text,
        // while sent-failed and auth-denied share another.
        answerAsWeChat(login, BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("[授权已取消]", toast());
        answerAsWeChat(login, BaseResp.ErrCode.ERR_SENT_FAILED);
        assertEquals("[授权失败]", toast());
        answerAsWeChat(login, BaseResp.ErrCode.ERR_AUTH_DENIED);
        assertEquals("[授权失败]", toast());
        assertFalse(App.hasUser());

        Events events = new Events();
        // Registered only around the successful reply. The finally block unregisters it even if
        // the wait fails, so it never stays on the bus.
        BusProvider.register(events);
        try {
            answerAsWeChat(login, BaseResp.ErrCode.ERR_OK);
            // The code exchange goes through the stub server in the background, so the looper runs
            // for up to 15000 ms until a user is held.
            assertTrue(AppStart.idleUntil(App::hasUser, 15000));
        } finally {
            BusProvider.unregister(events);
        }
        String uid = App.getCurrentUser().uid;
        assertEquals(uid, SP2Util.getString("uid"));
        // The same user is also kept as UserInfo JSON under preference 102.
        assertEquals(uid, JsonUtils.fromJson(PreferencesUtils.getString(102), UserInfo.class).uid);
        assertNotNull(server.user(uid));
        // Both events are posted, RefreshUserInfoEvent first.
        assertEquals("[RefreshUserInfoEvent, LoginEvent]", events.got.toString());
        assertNext(login, MainActivity.class);
    }

    @Test
    public void agreementAndPrivacyLinksOpenTheirPages() throws Exception {
        // Stores the stub's base URL under preference 71 before the login screen is built.
        PreferencesUtils.putString(71, server.baseUrl());
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertLinksOpen(login, login.findViewById(R.id.tv_agreement));
        // Called from the login screen, startFragment records a MoreActivity intent; that intent
        // builds the about screen.
        MoreActivity.startFragment(login, AboutUsFragment.class, null);
        Activity about = Robolectric.buildActivity(MoreActivity.class, next(login)).setup().get();
        assertLinksOpen(about, about.findViewById(R.id.tv_agreement));
    }

    @Test
    public void mainScreenHostsTheTownAfterThePermissionRequestRefreshesTheUserAndExitsOnTwoBacks() throws Exception {
        // The town's endless animations would otherwise run frame after frame inside one idle.
        ShadowChoreographer.setPaused(true);
        PreferencesUtils.putString(71, server.baseUrl());
        String json = server.login("openid_main");
        // A copy of the login JSON with score 0. The refreshes asserted below must replace it with
        // the server's 50.
        String stale = json.replace("\"score\":\"50\"", "\"score\":\"0\"");
        signIn(stale);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        MainActivity main = controller.get();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(home instanceof MainFragment);
        // Before the permission result, the home fragment holds no child page.
        assertNull(home.getChildFragmentManager().findFragmentById(R.id.container));
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // An int array is zero-filled and PERMISSION_GRANTED is 0, so the result reports every
        // requested permission granted.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        idle(1);
        assertTrue(home.getChildFragmentManager().findFragmentById(R.id.container) instanceof TownPage);
        // A later start shows the town at once.
        assertFalse(SP2Util.getBoolean("first_start_app_permission", true));

        // The main screen refreshes the user from the server, so the stale score becomes the
        // server's 50.
        until(() -> "50".equals(App.getCurrentUser().score));
        signIn(stale);
        // Saving the stale user again, then pausing and resuming, shows that a resume refreshes
        // the user too.
        controller.pause().resume();
        until(() -> "50".equals(App.getCurrentUser().score));

        main.onBackPressed();
        assertEquals("[再按一次退出程序]", toast());
        // Three seconds pass, so the next back press starts the two-press count over and does not
        // exit. Only the third press, right after it, finishes the screen.
        idle(3);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Exiting leaves ActivityManager holding no activities.
        assertFalse(ActivityManager.getInstance().hasActivities());
    }

    /** Records the login events the bus delivers. */
    public static class Events {
        /**
         * Names in the order the bus delivered them, compared as a list string by the sign-in
         * test.
         */
        final List<String> got = new ArrayList<>();

        @Subscribe
        public void onLogin(LoginEvent event) {
            got.add("LoginEvent");
        }

        @Subscribe
        public void onRefresh(RefreshUserInfoEvent event) {
            got.add("RefreshUserInfoEvent");
        }
    }

    /** A later start (consent stored): the splash, the server's ad strategy kept, then the ad screen it opened. */
    private Activity adScreen() throws Exception {
        // Stores consent first, so the splash skips the dialog and goes straight to the ad screen.
        SP2Util.putBoolean("agree_user_agreement", true);
        Activity splash = AppStart.launch(server);
        // Captured before waiting because a strategy from an earlier adScreen call in the same
        // test may still be held. Only one whose channel matches the current setting ends the
        // wait.
        String channel = GameServer.splashChannel;
        assertTrue(AppStart.idleUntil(() -> AdStrategy.get() != null && channel.equals(AdStrategy.get().splash.adPosition.channel), 10000));
        Activity ad = Robolectric.buildActivity(SplashAdActivity.class, next(splash)).setup().get();
        // Runs the tasks the ad screen posted during setup, so the ad has rendered before the
        // caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return ad;
    }

    /**
     * Plays WeChat, the sign-in host: taps login, takes the SendAuth request the OpenSDK sent to
     * WeChat and answers it to WXEntryActivity as WeChat does (a code from the sign-in service for OK).
     */
    private void answerAsWeChat(Activity login, int errCode) throws Exception {
        // Runs pending main-thread work, such as an earlier reply, before the next tap.
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.login_btn).performClick();
        Intent sent = next(login);
        assertEquals(WX, sent.getComponent().getPackageName());
        // The request is rebuilt from the sent extras to read its state and transaction.
        SendAuth.Req req = new SendAuth.Req(sent.getExtras());
        String content = sent.getStringExtra("_mmessage_content");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        // State and transaction are echoed back so the reply matches the request it answers.
        resp.state = req.state;
        resp.transaction = req.transaction;
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            // Only an OK reply carries a code. The stub issues it for the appid taken from the
            // content URI's query.
            resp.code = server.wxCode(Uri.parse(content).getQueryParameter("appid"));
        }
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The extras imitate the reply WeChat sends. The checksum comes from a.a called with the
        // same content, SDK version 1 and package as the other extras, so all of them must agree.
        Intent back = new Intent(app, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", WX)
                .putExtra("_mmessage_checksum", a.a(content, 1, WX));
        // Building WXEntryActivity with this intent delivers the reply to the app.
        Robolectric.buildActivity(WXEntryActivity.class, back).setup();
    }

    /** WeChat's signing certificate as the OpenSDK compares it (the hex string its class holds). */
    private static String weChatCert() throws Exception {
        // Reads the OpenSDK class file's raw bytes from the classpath through a.class.
        try (InputStream in = a.class.getResourceAsStream("/com/tencent/mm/opensdk/openapi/WXApiImplComm.class")) {
            // ISO-8859-1 maps each byte to one char, so a hex run in the class file stays intact
            // in the string. The pattern needs the four-char prefix plus at least 1000 more hex
            // digits.
            Matcher m = Pattern.compile("3082[0-9a-f]{1000,}").matcher(new String(ByteStreams.toByteArray(in), StandardCharsets.ISO_8859_1));
            assertTrue(m.find());
            return m.group();
        }
    }

    private static void assertLinksOpen(Activity from, TextView links) throws Exception {
        Spanned text = (Spanned) links.getText();
        // Each entry pairs a link's visible label with the URL its page must receive.
        String[][] pages = {{"用户协议", NetWorkConfig.userAgreementUrl}, {"隐私政策", NetWorkConfig.privacyPolicyUrl}};
        for (String[] page : pages) {
            // Every clickable span whose text contains the label is clicked. The next intent is
            // then checked, so exactly one intent per label is expected.
            for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().contains(page[0])) {
                    span.onClick(links);
                }
            }
            Intent open = next(from);
            assertEquals(WebViewFragment.class.getName(), open.getStringExtra(MoreActivity.EXTRA_CLASS));
            assertEquals(page[1], open.getStringExtra("url"));
            // Loads the opened URL and checks that the page shows the label text.
            WebTestBase.assertPageShows(WebTestBase.loadedUrl(open), page[0]);
        }
    }

    private static void signIn(String json) {
        // Saves the user directly, without the WeChat flow, so tests can start signed in.
        LoginHelper.saveUserInfo(JsonUtils.fromJson(json, UserInfo.class));
    }

    private static Intent next(Activity activity) {
        // Each call consumes one started intent, so consecutive calls return later starts, or null
        // when none remain.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertNext(Activity activity, Class<? extends Activity> cls) {
        Intent intent = next(activity);
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    private static String toast() {
        return AppStart.texts(ShadowToast.getLatestToast().getView()).toString();
    }

    /** Runs the main looper on its clock (frames come only as it moves) until the condition holds. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms of looper time, about 10 s in all. The real sleep gives
        // background threads time to deliver replies between rounds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Fails the test when the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    private static void idle(int seconds) {
        // Moves the looper's clock forward and runs every task due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
