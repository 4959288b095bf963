package com.galmetra.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import com.galmetra.activity.MoreActivity;
import com.galmetra.bean.UserInfo;
import com.galmetra.listener.LoginHelper;
import com.galmetra.preference.PreferencesUtils;
import com.galmetra.share.AuthorizeManager;
import com.galmetra.start.AppStart;
import com.galmetra.stubserver.GameServer;
import com.galmetra.utils.JsonUtils;
import com.galmetra.utils.ToastUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's and the H5 page's parts for the web-page tests: a logged-in user on the server
 * stand-in, the FileDownloader service bound as the system would bind it, and the page side of
 * the JS bridge (shared/map/jsbridge.md) played through the WebViewClient the app installed.
 */
@Config(shadows = WebTestBase.LoadedUrls.class)
public abstract class WebTestBase {
    private static final String FROM_NATIVE = "javascript:WebViewJavascriptBridge._handleMessageFromNative('";

    protected GameServer server;
    protected Application app;
    protected String token;
    protected Activity host;
    protected WebView web;
    protected ShadowWebView page;
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private ServiceController<FileDownloadService.SeparateProcessService> downloads;
    private int ids;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = GameServer.start();
        PreferencesUtils.putString(71, server.baseUrl());
        UserInfo user = JsonUtils.fromJson(server.login("openid_web"), UserInfo.class);
        LoginHelper.saveUserInfo(user);
        token = user.token_sign;
        // Robolectric keeps static state between tests: no authorizer bound to an old context, no
        // FileProvider roots of old dirs, no toast texts held back for a (here never attached)
        // toast view.
        ((Map<?, ?>) field(AuthorizeManager.class, "authorizers").get(AuthorizeManager.get())).clear();
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        ((Collection<?>) field(ToastUtils.class, "shownMessages").get(null)).clear();
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        downloads = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), downloads.get().onBind(bind));
        // Service and app share one process here: the service took over the message flow that
        // the app's side receives; messages go straight to the app's side again.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        host = start(Activity.class, null);
    }

    @After
    public void stopServer() throws Exception {
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        server.stop();
        // The downloader's connection and Glide are process-wide; a next test binds them anew.
        FileDownloader.getImpl().unBindService();
        idle(100);
        downloads.destroy();
        // Glide allows its view tag id (App.onCreate of the next test sets it) only before a first
        // request.
        field(ViewTarget.class, "isTagUsedAtLeastOnce").setBoolean(null, false);
        Glide.tearDown();
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    protected ActivityController<?> controller(Activity activity) {
        for (ActivityController<?> c : controllers) {
            if (c.get() == activity) {
                return c;
            }
        }
        return null;
    }

    /** Starts the next activity the app asked for (a MoreActivity page) and finds its WebView. */
    @SuppressWarnings("unchecked")
    protected Activity openNext() throws Exception {
        Intent next = nextStarted();
        Activity a = start((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
        idle(200);
        web = find(a.getWindow().getDecorView());
        page = web == null ? null : shadowOf(web);
        return a;
    }

    /** Opens url as MoreActivity.startWebViewWithTitle does and lets the page finish loading. */
    protected Activity openWebView(String url) throws Exception {
        MoreActivity.startWebViewWithTitle(host, "", url);
        Activity a = openNext();
        client().onPageFinished(web, page.getLastLoadedUrl());
        return a;
    }

    protected WebViewClient client() {
        return page.getWebViewClient();
    }

    /** The page queues a call and signals the app; the app fetches the queue. Returns its callbackId. */
    protected String call(String handler, String data) throws Exception {
        String cb = "cb_" + (++ids);
        JSONArray queue = new JSONArray().put(new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", cb));
        assertTrue(client().shouldOverrideUrlLoading(web, "wkd://__QUEUE_MESSAGE__/"));
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();", page.getLastLoadedUrl());
        client().shouldOverrideUrlLoading(web, "wkd://return/_fetchQueue/" + URLEncoder.encode(queue.toString(), "UTF-8"));
        return cb;
    }

    /** Every message the app sent to the page (javascript: URLs passed to loadUrl), in order. */
    protected List<JSONObject> messages() throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String url : ((LoadedUrls) Shadow.extract(web)).urls) {
            if (url.startsWith(FROM_NATIVE)) {
                out.add(new JSONObject(unescape(url.substring(FROM_NATIVE.length(), url.length() - "');".length()))));
            }
        }
        return out;
    }

    /** Reads a JavaScript single-quoted string literal's content as the page would. */
    private static String unescape(String js) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < js.length(); i++) {
            char ch = js.charAt(i);
            if (ch == '\\') {
                ch = js.charAt(++i);
                if (ch == 'n') {
                    ch = '\n';
                } else if (ch == 'u') {
                    ch = (char) Integer.parseInt(js.substring(i + 1, i + 5), 16);
                    i += 4;
                }
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    /** The app's answer to the call with this callbackId, waiting for it; null if none came. */
    protected String reply(String cb) throws Exception {
        String[] data = new String[1];
        waitFor(() -> {
            try {
                for (JSONObject m : messages()) {
                    if (cb.equals(m.optString("responseId"))) {
                        data[0] = m.optString("responseData");
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 60);
        return data[0];
    }

    /** The last handler the app called on the page, and its message. */
    protected JSONObject lastCallOnPage() throws Exception {
        JSONObject last = null;
        for (JSONObject m : messages()) {
            if (m.has("handlerName")) {
                last = m;
            }
        }
        return last;
    }

    protected String calledOnPage() throws Exception {
        JSONObject m = lastCallOnPage();
        return m == null ? null : m.getString("handlerName");
    }

    protected void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Advances the main looper (ad plays, downloads) until the condition holds or time is up. */
    protected boolean waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            idle(500);
            Thread.sleep(30);
        }
        return done.getAsBoolean();
    }

    protected Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 20);
        return next[0];
    }

    protected String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        return t.getView() != null ? String.join(" ", AppStart.texts(t.getView())) : ShadowToast.getTextOfLatestToast();
    }

    /** The page's own call to the server (form POST to v1/<path> with the user's token). */
    protected String api(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/v1/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("token_sign=" + token + "&" + form).getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.next();
        }
    }

    /** Opens the page the app asked for (a MoreActivity page) and returns the address its WebView was told to load. */
    public static String loadedUrl(Intent next) {
        Activity a = Robolectric.buildActivity(MoreActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowOf(find(a.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /**
     * Fetches url as a WebView does (the hash stays with the page) and checks that the page's hash
     * route (up to "?", as its script takes it) names a section with this title, that the host has
     * one slash after it and that each parameter comes once.
     */
    public static void assertPageShows(String url, String title) throws Exception {
        Uri uri = Uri.parse(url);
        assertTrue(url, uri.getPath().startsWith("/h5_view/"));
        String[] hash = uri.getFragment().substring(1).split("\\?", 2);
        List<String> keys = new ArrayList<>();
        for (String pair : hash[1].split("&")) {
            String key = pair.split("=")[0];
            assertFalse(url, keys.contains(key));
            keys.add(key);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertTrue(c.getContentType(), c.getContentType().startsWith("text/html"));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            String html = in.next();
            assertTrue(html, html.contains("<section id=\"" + hash[0] + "\"><h1>" + title + "</h1>"));
        }
    }

    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    protected static WebView find(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /**
     * ShadowWebView keeps only the last URL; this keeps every URL passed to loadUrl, and refuses a
     * call off the main thread as a real WebView does. As on a device, a javascript: URL runs in
     * the page and leaves getUrl() at the page's address.
     */
    @Implements(WebView.class)
    public static class LoadedUrls extends ShadowWebView {
        final List<String> urls = new ArrayList<>();
        private String pageUrl;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("A WebView method was called on thread " + Thread.currentThread().getName());
            }
            urls.add(url);
            if (url.startsWith("javascript:")) {
                pageUrl = getUrl();
            }
            super.loadUrl(url);
        }

        @Implementation
        @Override
        protected String getUrl() {
            String url = super.getUrl();
            return url != null && url.startsWith("javascript:") ? pageUrl : url;
        }
    }
}
