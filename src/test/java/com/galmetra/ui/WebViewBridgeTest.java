/*
 * Each test here opens one of the app's web pages through WebTestBase and plays the page's part
 * against it. Usually openWebView loads the bridge page served by the local GameServer, call
 * queues a handler call the way the page's script would, and reply waits for the app's answer. The
 * effects are then read back from several places: the activities the app starts (taken one at a
 * time with nextStarted, so checks must follow the order of the calls), the views, toasts,
 * clipboard and bus events, and the user's state on the server. The fields server, host, web and
 * page come from the base class setup. web and page only exist after openWebView or openNext, so
 * any call must come after one of those.
 */
package com.galmetra.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galmetra.activity.MainActivity;
import com.galmetra.activity.MoreActivity;
import com.galmetra.control.BusProvider;
import com.galmetra.control.download.FileDownManager;
import com.galmetra.control.myjsbridge.BridgeWebView;
import com.galmetra.control.myjsbridge.JsBridge;
import com.galmetra.event.CheckTapEvent;
import com.galmetra.event.RefreshUserInfoEvent;
import com.galmetra.network.NetUtils;
import com.galmetra.preference.AppFileManager;
import com.galmetra.start.AppStart;
import com.galmetra.utils.ImageUtils;
import com.galmetra.warmtown.R;
import com.squareup.otto.Subscribe;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12, jobs 1-5: the bridge page, its handlers, the ad page, app downloads and images. */
@RunWith(RobolectricTestRunner.class)
public class WebViewBridgeTest extends WebTestBase {

    /**
     * The address already has a query, so the parameters the app adds are joined with "&" and not
     * "?".
     */
    private String pageUrl() {
        return server.baseUrl() + "/h5_view/index.html?page=bonus";
    }

    @Test
    public void opensWithCommonParamsAndOpenSourceUrlTypes() throws Exception {
        openWebView(pageUrl());
        String loaded = page.getLastLoadedUrl();
        // The common parameters must come after the page's own query. For example,
        // "...index.html?page=bonus" is loaded as "...index.html?page=bonus&uid=...".
        assertTrue(loaded, loaded.startsWith(pageUrl() + "&"));
        assertTrue(loaded, loaded.contains("uid=100001") && loaded.contains("token_sign=" + token));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // Worked example of NetUtils.appendParams: "?page=bonus" plus the pair (uid, 100001) gives
        // "?page=bonus&uid=100001".
        assertEquals(pageUrl() + "&uid=100001", NetUtils.appendParams(pageUrl(), new ArrayList<>(Arrays.asList(new Pair<>("uid", "100001")))));

        String other = server.baseUrl() + "/h5_view/index.html?page=useragreement";
        // The type picks where the link opens. 0 opens a WebViewFragment page, 1 opens a
        // WebAdFragment page, and 2 opens the system browser through ACTION_VIEW. Each started
        // intent is taken right after its call, so the three do not mix.
        call("openSourceUrl", "{\"url\":\"" + other + "\",\"type\":0}");
        // This local Intent hides the field web. call still reaches the page's WebView through
        // client(), which reads page.
        Intent web = nextStarted();
        assertEquals(WebViewFragment.class.getName(), web.getStringExtra(MoreActivity.EXTRA_CLASS));
        assertEquals(other, web.getStringExtra("url"));
        call("openSourceUrl", "{\"url\":\"" + other + "\",\"type\":1}");
        assertEquals(WebAdFragment.class.getName(), nextStarted().getStringExtra(MoreActivity.EXTRA_CLASS));
        call("openSourceUrl", "{\"url\":\"" + other + "\",\"type\":2}");
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(other), browser.getData());
    }

    @Test
    public void anOffSitePageInTheViewGetsNoBridge() throws Exception {
        openWebView(pageUrl());
        // The WebView now shows a page from another site, so the app must not answer a queue
        // signal from it.
        web.loadUrl("https://example.com/other.html");
        assertTrue(client().shouldOverrideUrlLoading(web, "wkd://__QUEUE_MESSAGE__/"));
        // The signal is still consumed, but no _fetchQueue URL is loaded, so the last address is
        // still the off-site page.
        assertEquals("https://example.com/other.html", page.getLastLoadedUrl());
    }

    @Test
    public void aStrayResponseAndAWorkerThreadsCallLoseNoMessage() throws Exception {
        openWebView(pageUrl());
        // The queue is built by hand here, in place of call, so that it can start with a response
        // whose responseId matches no call the app made.
        assertTrue(client().shouldOverrideUrlLoading(web, "wkd://__QUEUE_MESSAGE__/"));
        JSONArray queue = new JSONArray().put(new JSONObject().put("responseId", "JAVA_CB_1_0").put("responseData", "again"))
                .put(new JSONObject().put("handlerName", "isNotificationEnabled").put("data", "").put("callbackId", "cb_next"));
        client().shouldOverrideUrlLoading(web, "wkd://return/_fetchQueue/" + URLEncoder.encode(queue.toString(), "UTF-8"));
        // The stray response must not stop the handler call queued after it. "1" is the
        // notification state before the test changes anything.
        assertEquals("1", reply("cb_next"));

        // LoadedUrls throws on loadUrl off the main thread, so the app has to hand this call to
        // the main looper. idle(100) then runs it.
        Thread worker = new Thread(() -> ((BridgeWebView) web).callHandler("shareCallback", "1", null));
        worker.start();
        worker.join();
        idle(100);
        assertEquals("shareCallback", calledOnPage());
    }

    @Test
    public void titleBarBackCloseAndErrorViewRetry() throws Exception {
        Activity a = openWebView(pageUrl());
        // A host-lookup failure on the main frame should swap the page for the retry view.
        client().onReceivedError(web, mainFrame(), new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        assertEquals(View.VISIBLE, a.findViewById(R.id.repeat_container).getVisibility());
        // Retry reloads the WebView once and shows the page container again.
        a.findViewById(R.id.tv_try).performClick();
        assertEquals(1, page.getReloadInvocations());
        assertEquals(View.VISIBLE, a.findViewById(R.id.container).getVisibility());

        // Two history entries give the WebView somewhere to go back to. The back arrow then calls
        // goBack and does not close the activity.
        page.pushEntryToHistory(pageUrl());
        page.pushEntryToHistory(pageUrl() + "#/detail");
        a.findViewById(R.id.iv_back).performClick();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(a.isFinishing());
        // The close button finishes the activity even though history is left.
        a.findViewById(R.id.tv_close).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void titleBarButtonAgentBackAndResumeCallThePage() throws Exception {
        Activity a = openWebView(pageUrl());
        String button = "{\"is_show\":1,\"text\":\"规则\",\"text_color\":\"#ff0000\",\"callback_function\":\"showRule\"}";
        call("setTitleBarButton", button);
        TextView right = a.findViewById(R.id.right_textView);
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals("规则", right.getText().toString());
        right.performClick();
        assertEquals("showRule", calledOnPage());
        assertEquals(button, lastCallOnPage().getString("data"));

        // With agentBackEvent set to "1", a back press is handed to the page as clickBack and does
        // not close the window.
        call("agentBackEvent", "1");
        a.onBackPressed();
        assertEquals("clickBack", calledOnPage());
        assertFalse(a.isFinishing());

        // A pause followed by a resume tells the page through webOnResume.
        controller(a).pause().resume();
        assertEquals("webOnResume", calledOnPage());
    }

    @Test
    public void deviceHandlersAnswerThePage() throws Exception {
        openWebView(pageUrl());
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        // Installs a package with this name, so appInstall can answer "1" for it and "0" for a
        // name that is not installed.
        shadowOf(app.getPackageManager()).installPackage(game);

        JSONObject info = new JSONObject(reply(call("get_mobile_info", "")));
        assertEquals("com.galmetra.warmtown", info.getString("apppackage"));
        assertEquals(String.valueOf(app.getResources().getDisplayMetrics().widthPixels), info.getString("screenwidth"));
        // The answer repeats the index it was given, so the page can match answers to requests.
        assertEquals("{\"is_install\":\"1\",\"index\":\"3\"}", reply(call("appInstall", "{\"pkg\":\"com.example.game\",\"index\":\"3\"}")));
        assertEquals("{\"is_install\":\"0\",\"index\":\"4\"}", reply(call("appInstall", "{\"pkg\":\"com.example.none\",\"index\":\"4\"}")));
        // appInstalls answers with one single-key object per package, in the order the packages
        // were asked for.
        assertEquals("[{\"com.example.game\":\"1\"},{\"com.example.none\":\"0\"}]",
                reply(call("appInstalls", "[\"com.example.game\",\"com.example.none\"]")));
        assertEquals("1", reply(call("isNotificationEnabled", "")));
        shadowOf(app.getSystemService(android.app.NotificationManager.class)).setNotificationsEnabled(false);
        idle(600); // a repeated call with the same data within 500 ms is dropped
        assertEquals("0", reply(call("isNotificationEnabled", "")));

        // A task_id in the data gets back a header with device-platform and a non-empty "p". Empty
        // data gets back no "p".
        JSONObject aes = new JSONObject(reply(call("getEncryptParamsByAES", "{\"task_id\":\"7\"}")));
        assertEquals("android", aes.getJSONObject("header").getString("device-platform"));
        assertFalse(aes.getString("p").isEmpty());
        assertFalse(new JSONObject(reply(call("getEncryptParamsByAES", ""))).has("p"));
    }

    @Test
    public void pageActionHandlers() throws Exception {
        Activity a = openWebView(pageUrl());
        List<Object> events = new ArrayList<>();
        // The anonymous listener records the bus events the handlers post, in the order they
        // arrive.
        Object listener = new Object() {
            @Subscribe
            public void onTab(CheckTapEvent e) {
                events.add(e.tabName);
            }

            @Subscribe
            public void onUser(RefreshUserInfoEvent e) {
                events.add(e);
            }
        };
        // The listener is removed in finally, so a failed assertion does not leave it registered
        // on the bus.
        BusProvider.register(listener);
        try {
            call("copyText", "W100001");
            ClipboardManager clip = app.getSystemService(ClipboardManager.class);
            assertEquals("W100001", clip.getText().toString());
            call("setTextFontSize", "3");
            // Size step "3" maps to a base zoom of 118, scaled by the font scale. For example, a
            // fontScale of 1.0 gives a text zoom of 118.
            assertEquals((int) (118 * app.getResources().getConfiguration().fontScale), web.getSettings().getTextZoom());
            call("RefreshUserInfo", "");
            call("to_home_page", "");
            assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
            call("to_tab_page", "{\"tab_name\":\"task\"}");
            assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
            // Lets anything posted to the main looper run before the events are counted.
            idle(100);
            assertEquals(3, events.size());
            assertTrue(events.get(0) instanceof RefreshUserInfoEvent);
            // The events come in call order: the user refresh first, then the "home" tab from
            // to_home_page, then the "task" tab from to_tab_page.
            assertEquals(Arrays.asList("home", "task"), events.subList(1, 3));
        } finally {
            BusProvider.unregister(listener);
        }
        call("open_withdraw_record", "");
        assertEquals(WithDrawRecordFragment.class.getName(), nextStarted().getStringExtra(MoreActivity.EXTRA_CLASS));
        // The listener is gone by now, so closeWindow only has to finish the activity.
        call("closeWindow", "");
        assertTrue(a.isFinishing());
    }

    @Test
    public void playRewardVideoAnswersWithTheServersReward() throws Exception {
        openWebView(pageUrl());
        // First asks the server for an ad, the way the page would, with the reward info
        // base64-encoded. Then that ad and its reward info go to the app to play.
        JSONObject ad = new JSONObject(api("task/video_ad", "video_reward_info=" + b64("{\"type\":\"box\"}"))).getJSONObject("items");
        String cb = call("play_reward_video", new JSONObject().put("reward_video_ad", ad.getJSONObject("video_ad").toString())
                .put("video_reward_info", ad.getString("video_reward_info")).toString());
        JSONObject model = new JSONObject(reply(cb));
        assertEquals("宝箱奖励", model.getJSONObject("items").getString("title"));
        // The reward is granted on the server, so the user's gold is read back from the server.
        assertEquals(70, ((Number) server.user("100001").get("gold")).intValue());
    }

    @Test
    public void getRewardInfoAndPlayAsksTheServerThenPlays() throws Exception {
        openWebView(pageUrl());
        // video_reward_info is itself a JSON string, so its quotes are escaped once for Java and
        // once for JSON.
        String cb = call("getRewardInfoAndPlay", "{\"video_reward_info\":\"{\\\"type\\\":\\\"boat\\\"}\"}");
        JSONObject model = new JSONObject(reply(cb));
        assertEquals("30", model.getJSONObject("items").getString("reward_num"));
        assertEquals(80, ((Number) server.user("100001").get("gold")).intValue());
    }

    @Test
    public void badAdInputAnswersFailure() throws Exception {
        openWebView(pageUrl());
        // The first call has no reward_video_ad. The second has one whose channel the app does not
        // play. Each gets a failure answer with success 0 instead of an ad.
        assertEquals("{\"success\":0,\"msg\":\"广告位信息错误\"}", reply(call("play_reward_video", "{\"video_reward_info\":\"x\"}")));
        assertEquals("{\"success\":0,\"msg\":\"不支持的广告类型\"}", reply(call("play_reward_video",
                "{\"reward_video_ad\":\"{\\\"channel\\\":\\\"baidu\\\",\\\"positionId\\\":\\\"1\\\"}\",\"video_reward_info\":\"x\"}")));
    }

    @Test
    public void cashWechatCashesThroughTheServer() throws Exception {
        openWebView(pageUrl());
        // Unlocks, produces and harvests the land through the server, with the server's clock
        // moved on in between, so there is something to sell for cash.
        api("land/unlock_land", "land_id=2001");
        api("land/produce", "land_id=2001");
        server.advance(100);
        api("land/harvest", "land_id=2001");
        // A successful cash_wechat answers with an empty string. The result is read from the
        // user's cash on the server.
        assertEquals("", reply(call("cash_wechat", "{\"cash_type\":\"sell_cash\",\"sell_id\":\"1\"}")));
        assertEquals(30, ((Number) server.user("100001").get("cash")).intValue());
    }

    @Test
    public void webAdPageLoadsWithJsBridgeRoutesLinksAndMenu() throws Exception {
        String url = pageUrl();
        // startUrl opens the ad page, which loads the address exactly as given, without the common
        // parameters that openWebView's page gets.
        MoreActivity.startUrl(host, url);
        Activity a = openNext();
        assertEquals(url, page.getLastLoadedUrl());
        assertTrue(page.getJavascriptInterface("android") instanceof JsBridge);
        // An ordinary https link stays in the WebView (false). A weixin: link and an .apk link are
        // handed to the system as ACTION_VIEW intents.
        assertFalse(client().shouldOverrideUrlLoading(web, "https://example.com/next.html"));
        assertTrue(client().shouldOverrideUrlLoading(web, "weixin://dl/business"));
        assertEquals(Uri.parse("weixin://dl/business"), nextStarted().getData());
        assertTrue(client().shouldOverrideUrlLoading(web, "https://example.com/game.apk"));
        assertEquals(Uri.parse("https://example.com/game.apk"), nextStarted().getData());

        // Each menu item is reached by opening the overflow menu again through menuItem.
        menuItem(a, R.id.tv_refresh).performClick();
        assertEquals(1, page.getReloadInvocations());
        menuItem(a, R.id.tv_browser).performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(url), browser.getData());
    }

    @Test
    public void webAdPageForAnExternalLinkShowsTheStatusBarInsteadOfTheTitle() throws Exception {
        // For an ad page opened this way, the title bar is hidden and a status bar placeholder is
        // shown instead.
        MoreActivity.startFragmentActivity(host, WebAdFragment.newInstance(pageUrl()));
        Activity a = openNext();
        assertEquals(View.GONE, a.findViewById(R.id.new_title).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fake_status_bar).getVisibility());
    }

    @Test
    public void downloadAppOnWifiInstallsAndADownloadedFileInstallsAtOnce() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Puts the device on a connected Wi-Fi network, the case this test covers.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        openWebView(pageUrl());
        String apk = server.baseUrl() + "/files/game.apk";
        call("downloadApp", "{\"url\":\"" + apk + "\",\"title\":\"小游戏\"}");
        assertInstall(nextStarted());
        // The file the server sends is 4096 bytes long, and the whole file must be on disk before
        // install starts.
        assertEquals(4096, FileDownManager.getDownloadFile(apk).length());

        // With the server stopped, the second install can only come from the file already
        // downloaded for the same URL.
        server.stop();
        page.getDownloadListener().onDownloadStart(apk, "Mozilla", "", "application/vnd.android.package-archive", 4096);
        assertInstall(nextStarted());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveImageAsksForStorageThenSavesIntoTheGallery() throws Exception {
        // Saving needs mounted external storage. Without it the save could not reach the gallery
        // folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity a = openWebView(pageUrl());
        call("saveImage", server.baseUrl() + "/files/photo.png");
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Saving starts only after the app receives the grant. Granting the permission and sending
        // the result are both needed.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        File gallery = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
        // The image is fetched and written asynchronously, so the success toast is awaited.
        waitFor(() -> app.getString(R.string.download_image_suc).equals(toast()), 20);
        assertEquals(app.getString(R.string.download_image_suc), toast());
        File[] saved = gallery.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        // The saved file must also be registered in MediaStore under the same display name.
        assertGalleryInsert(saved[0].getName());
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("com.galmetra.warmtown.fileprovider", open.getData().getAuthority());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageBrowserShowsTheListAndSavesTheCurrentImage() throws Exception {
        FragmentActivity a = (FragmentActivity) openWebView(pageUrl());
        ArrayList<String> images = new ArrayList<>(Arrays.asList(server.baseUrl() + "/files/a.png", server.baseUrl() + "/files/b.png", server.baseUrl() + "/files/c.png"));
        // Index 1 is the second of three images, so the browser shows "2/3".
        ImageUtils.showImageBrowser(a, null, images, 1);
        Activity browser = openNext();
        assertTrue(AppStart.texts(browser.getWindow().getDecorView()).contains("2/3"));
        // The permission is granted before the tap, so saving starts without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        browser.findViewById(R.id.iv_download).performClick();
        idle(100);
        assertEquals(app.getString(R.string.download_image_suc), toast());
        File[] saved = AppFileManager.IMAGE_DIR.listFiles();
        assertEquals(1, saved.length);
        assertGalleryInsert(saved[0].getName());
    }

    /**
     * An install request is a view intent with the APK MIME type and a URI from the app's
     * FileProvider.
     */
    private static void assertInstall(Intent install) {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.galmetra.warmtown.fileprovider", install.getData().getAuthority());
    }

    /**
     * Only the most recent insert is checked, since earlier tests' calls may also have inserted
     * rows.
     */
    private void assertGalleryInsert(String name) {
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        assertFalse(inserts.isEmpty());
        ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(name, insert.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
    }

    private static View menuItem(Activity a, int id) {
        // Each call opens the overflow menu again and reads the newest popup, so the id is looked
        // up in a menu that is showing.
        a.findViewById(R.id.iv_more).performClick();
        PopupWindow menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(menu);
        return menu.getContentView().findViewById(id);
    }

    private static String b64(String s) {
        // URL_SAFE uses "-" and "_" in place of "+" and "/", and NO_WRAP leaves out line breaks,
        // so the value fits in a form field.
        return android.util.Base64.encodeToString(s.getBytes(), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
    }

    /**
     * A request for the main frame, so the error counts as the page's own load failing and not a
     * sub-resource's.
     */
    private static WebResourceRequest mainFrame() {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse("http://127.0.0.1/");
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }
}
