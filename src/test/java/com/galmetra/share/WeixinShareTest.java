/*
 * Tests the app's WeChat sharing, login check and mini-program paths through the OpenSDK, with
 * WeChat's side faked inside the test's package manager. installWeChat registers a package whose
 * certificate and SDK level the SDK checks, a launcher activity, and a content provider that
 * records mini-program launches. Tests then use WebTestBase's call to run share methods with a
 * JSON card, and read each intent the SDK started through nextStarted. answer builds WeChat's
 * reply and starts the app's WXEntryActivity with it, closing the loop for callbacks.
 */
package com.galmetra.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.galmetra.activity.MoreActivity;
import com.galmetra.preference.PreferencesUtils;
import com.galmetra.ui.WebAdFragment;
import com.galmetra.ui.WebTestBase;
import com.galmetra.ui.WebViewFragment;
import com.galmetra.utils.ClipboardUtil;
import com.galmetra.utils.JsonUtils;
import com.galmetra.utils.ShareUtils;
import com.galmetra.warmtown.R;
import com.galmetra.warmtown.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.objectweb.asm.ClassReader;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12, job 6: sharing to WeChat through the real OpenSDK, the WeChat app's part played here. */
@RunWith(RobolectricTestRunner.class)
public class WeixinShareTest extends WebTestBase {
    /**
     * Package name that every faked WeChat component is built from.
     */
    private static final String WX = "com.tencent.mm";
    /**
     * Selection arguments of each mini-program launch query the provider received, in order. The
     * list is static because Robolectric, not the test, creates the provider; installWeChat clears
     * it.
     */
    static final List<String[]> miniProgramLaunches = new ArrayList<>();

    /** WeChat's provider, through which the SDK launches mini programs. */
    public static class WeChatProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Only queries whose path ends in launchWXMiniprogram are recorded; returning null gives
         * the SDK no cursor.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.getPath().endsWith("launchWXMiniprogram")) {
                miniProgramLaunches.add(args);
            }
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** WeChat installed as the SDK checks it: its certificate, its SDK level, a launcher and its provider. */
    private void installWeChat() throws Exception {
        // Package info holding what the SDK reads: signatures for the certificate check, and
        // metadata carrying the SDK level, set to the SDK's own Build.SDK_INT so the two match.
        PackageInfo wx = new PackageInfo();
        wx.packageName = WX;
        wx.versionName = "8.0.40";
        wx.signatures = new Signature[]{new Signature(weChatCertificate())};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = WX;
        wx.applicationInfo.metaData = new Bundle();
        wx.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(wx);
        // A MAIN/LAUNCHER activity gives startWx something to start; the mini-program test checks
        // the started intent's package.
        ComponentName launcher = new ComponentName(WX, WX + ".ui.LauncherUI");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, main);
        // Cleared on each install so launches from earlier tests do not count, since the list is
        // static.
        miniProgramLaunches.clear();
        // Registers the provider under the authority the SDK queries for mini-program launches.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
    }

    /** The certificate the SDK accepts as WeChat's, read from the SDK's own class. */
    private static String weChatCertificate() throws Exception {
        // Reads the SDK's compiled class from the classpath with ASM and scans its constant pool
        // for the first String constant starting with "3082".
        try (InputStream in = WXEntryActivity.class.getClassLoader().getResourceAsStream("com/tencent/mm/opensdk/openapi/WXApiImplComm.class")) {
            ClassReader reader = new ClassReader(in);
            // Buffer sized to the longest string in the pool, as readConst requires.
            char[] buf = new char[reader.getMaxStringLength()];
            // Pool indices start at 1, since entry 0 is unused in the class file format.
            for (int i = 1; i < reader.getItemCount(); i++) {
                try {
                    // Entries that readConst cannot read throw, and are skipped.
                    Object c = reader.readConst(i, buf);
                    if (c instanceof String && ((String) c).startsWith("3082")) {
                        return (String) c;
                    }
                } catch (RuntimeException notAConstant) {
                    // other pool entries
                }
            }
        }
        // Fails the test if no such constant is found.
        throw new AssertionError("no certificate in the SDK");
    }

    /** The message the SDK handed to WeChat's entry activity. */
    private SendMessageToWX.Req sentToWeChat() throws Exception {
        // The next started intent must target WeChat's entry stub. The request is rebuilt from its
        // extras with fromBundle, so tests can check scene and message.
        Intent sent = nextStarted();
        assertEquals(new ComponentName(WX, WX + ".plugin.base.stub.WXEntryActivity"), sent.getComponent());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(sent.getExtras());
        return req;
    }

    /** WeChat's answer, delivered to the app's WXEntryActivity as WeChat delivers it. */
    private Activity answer(BaseResp resp) {
        // The reply's fields go into extras through toBundle, then the message extras WeChat would
        // add are put beside them.
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        // The checksum extra comes from the SDK's own helper, fed the same content, SDK level and
        // package set above, so all four must stay in step.
        Intent intent = new Intent(app, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", WX)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, WX));
        // Returns the started entry activity so tests can check that it finished.
        return start(WXEntryActivity.class, intent);
    }

    private String card(String more) {
        return "{\"id\":\"9\",\"title\":\"暖暖小镇\",\"url\":\"https://example.com/invite\",\"thumb\":\""
                + server.baseUrl() + "/files/thumb.png\"" + more + "}";
    }

    @Test
    public void webCardsGoToTheTimelineAndToFriends() throws Exception {
        installWeChat();
        openWebView(server.baseUrl() + "/h5_view/index.html");
        // shareWxf must send a webpage object to the timeline; thumbData is non-empty only if the
        // thumb was downloaded from the server.
        call("shareWxf", card(""));
        assertEquals(app.getString(R.string.open_wx), toast());
        SendMessageToWX.Req timeline = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
        assertEquals("暖暖小镇", timeline.message.title);
        assertEquals("https://example.com/invite", ((WXWebpageObject) timeline.message.mediaObject).webpageUrl);
        assertTrue(timeline.message.thumbData.length > 0);

        // shareWxhy sends the same card to a friend session.
        call("shareWxhy", card(""));
        assertEquals(SendMessageToWX.Req.WXSceneSession, sentToWeChat().scene);
    }

    @Test
    public void imageShareDownloadsTheThumbThenCallsThePageBackOnWeChatsAnswer() throws Exception {
        installWeChat();
        openWebView(server.baseUrl() + "/h5_view/index.html");
        // shareImgWx sends the downloaded image as image data to a session; shareImgWxf below
        // sends to the timeline.
        call("shareImgWx", card(""));
        SendMessageToWX.Req req = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The reply carries the request's transaction, as WeChat's own reply would. On ERR_OK the
        // page's shareCallback runs and the entry activity finishes.
        resp.transaction = req.transaction;
        Activity entry = answer(resp);
        assertEquals("shareCallback", calledOnPage());
        assertTrue(entry.isFinishing());

        call("shareImgWxf", card(""));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sentToWeChat().scene);
    }

    @Test
    public void miniProgramShareStartWxAndJumpToWeapp() throws Exception {
        installWeChat();
        openWebView(server.baseUrl() + "/h5_view/index.html");
        // The extra fields add a mini-program block. serid becomes the user name and the path
        // gains .html, as asserted below.
        call("shareMiniProgram", card(",\"share_way_wechat\":2,\"miniProgram\":{\"serid\":\"gh_town\",\"path\":\"pages/index\",\"miniprogramType\":0}"));
        SendMessageToWX.Req req = sentToWeChat();
        WXMiniProgramObject mini = (WXMiniProgramObject) req.message.mediaObject;
        assertEquals("gh_town@app", mini.userName); // the SDK marks an app user name
        assertEquals("pages/index.html", mini.path);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);

        call("startWx", "");
        assertEquals(WX, nextStarted().getComponent().getPackageName());
        // jumpToWeapp goes through WeChat's provider, so it shows up as one recorded query whose
        // first four arguments are app id, serid, path and type.
        call("jumpToWeapp", "{\"appId\":\"wx_town\",\"serid\":\"gh_town\",\"path\":\"pages/task\",\"miniprogramType\":0}");
        assertEquals(1, miniProgramLaunches.size());
        assertEquals(Arrays.asList("wx_town", "gh_town", "pages/task", "0"), Arrays.asList(miniProgramLaunches.get(0)).subList(0, 4));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void oneKeySharesOpenWeChatsShareScreens() throws Exception {
        installWeChat();
        // With the hint turned off, each one-key call starts WeChat's share screen directly.
        PreferencesUtils.putBoolean(180, true); // the share hint was turned off earlier
        openWebView(server.baseUrl() + "/h5_view/index.html");
        call("share2WeChatFriendsByOneKey", card(""));
        // Friends get title and URL as text joined by a newline, the timeline gets a file URI with
        // the same text under Kdescription, and the friends image share gets a file URI.
        Intent text = nextStarted();
        assertEquals(new ComponentName(WX, WX + ".ui.tools.ShareImgUI"), text.getComponent());
        assertEquals("暖暖小镇\nhttps://example.com/invite", text.getStringExtra(Intent.EXTRA_TEXT));

        call("share2WeChatTimelineByOneKey", card(""));
        Intent timeline = nextStarted();
        assertEquals(new ComponentName(WX, WX + ".ui.tools.ShareToTimeLineUI"), timeline.getComponent());
        assertEquals(Intent.ACTION_SEND, timeline.getAction());
        assertEquals("file", ((Uri) timeline.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertEquals("暖暖小镇\nhttps://example.com/invite", timeline.getStringExtra("Kdescription"));

        call("share2WeChatFriendsImageByOneKey", card(""));
        Intent image = nextStarted();
        assertEquals(new ComponentName(WX, WX + ".ui.tools.ShareImgUI"), image.getComponent());
        assertEquals("file", ((Uri) image.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void imagesSharedTwiceAreTheSameImages() throws Exception {
        installWeChat();
        ShareInfo info = JsonUtils.fromJson(card(",\"thumbs\":[\"" + server.baseUrl() + "/files/a.png\"]"), ShareInfo.class);
        for (int i = 0; i < 2; i++) {
            // Each share runs on its own thread, joined for up to 20 s, because shareImgToWeChat
            // downloads images. Both runs must start an intent with two streams.
            Thread share = new Thread(() -> ShareUtils.shareImgToWeChat(host, info));
            share.start();
            share.join(20000);
            assertEquals(2, nextStarted().getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        }
    }

    @Test
    public void smsShareAddressesTheMessageToTheSmsApp() throws Exception {
        // No WeChat is installed here; SMS share needs only the smsto: URI and the sms_body extra.
        ClipboardUtil.shareBySms(host, "暖暖小镇");
        Intent sms = nextStarted();
        assertEquals(Uri.parse("smsto:"), sms.getData());
        assertEquals("暖暖小镇", sms.getStringExtra("sms_body"));
    }

    @Test
    public void miniProgramAnswerOpensItsUrl() throws Exception {
        // With is_wap 1 the URL opens in WebViewFragment, and with 0 in WebAdFragment, both named
        // to MoreActivity through EXTRA_CLASS. The entry activity finishes after starting it.
        String url = server.baseUrl() + "/h5_view/index.html?page=bonus";
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "{\"is_wap\":1,\"url\":\"" + url + "\"}";
        assertTrue(answer(resp).isFinishing());
        Intent page = nextStarted();
        assertEquals(WebViewFragment.class.getName(), page.getStringExtra(MoreActivity.EXTRA_CLASS));
        assertEquals(url, page.getStringExtra("url"));

        resp.extMsg = "{\"is_wap\":0,\"url\":\"" + url + "\"}";
        answer(resp);
        assertEquals(WebAdFragment.class.getName(), nextStarted().getStringExtra(MoreActivity.EXTRA_CLASS));
    }

    @Test
    public void withoutWeChatLoginAndShareToast() throws Exception {
        // WeChat is not installed, so the login click must end in the no-support toast once
        // idle(100) has run the click's work.
        Activity login = start(com.galmetra.activity.LoginActivity.class, null);
        login.findViewById(R.id.login_btn).performClick();
        idle(100);
        assertEquals(app.getString(R.string.wx_no_support), toast());

        openWebView(server.baseUrl() + "/h5_view/index.html");
        call("shareWxhy", card(""));
        // The share path shows its toast later, so the test waits for it before checking.
        waitFor(() -> app.getString(R.string.wechat_client_inavailable).equals(toast()), 10);
        assertEquals(app.getString(R.string.wechat_client_inavailable), toast());
    }
}
