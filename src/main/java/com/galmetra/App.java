/*
 * Sets up process-wide state that the rest of the app reads through static accessors: the
 * application context, a shared OkHttp client, analytics, crash reporting, ad SDKs and cached
 * user, channel, session and device identifiers. onCreate stores the context and reads the debug
 * flag first, then hands most SDK setup to RunUtils.run and RunUtils.postOnUiThread rather than
 * running it inline. User id and channel are resolved lazily from memory, then stored preferences,
 * then defaults, and the "mock_uid" and "mock_channel" values in SP2Util override them. The class
 * is also the default uncaught exception handler: it writes a crash log, counts repeated crashes
 * and kills the process.
 */
package com.galmetra;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.multidex.MultiDex;

import com.anythink.core.api.ATSDK;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import com.bun.miitmdid.core.JLibrary;
import com.liulishuo.filedownloader.FileDownloader;
import com.meituan.android.walle.WalleChannelReader;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.reyun.tracking.sdk.Tracking;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.galmetra.activity.MainActivity;
import com.galmetra.activity.MoreActivity;
import com.galmetra.bean.UserAppConfig;
import com.galmetra.bean.UserInfo;
import com.galmetra.bean.ad.AdConfigNew;
import com.galmetra.control.Logcat;
import com.galmetra.control.util.DensityUtils;
import com.galmetra.helper.TTAdManagerHolder;
import com.galmetra.listener.LoginHelper;
import com.galmetra.network.LogInterceptor;
import com.galmetra.network.action.Action1;
import com.galmetra.network.impl.InternetPermissionExceptionInterceptor;
import com.galmetra.preference.AppFileManager;
import com.galmetra.preference.PreferencesUtils;
import com.galmetra.utils.ActivityLifeCycle;
import com.galmetra.utils.DeviceUtils;
import com.galmetra.utils.IOUtils;
import com.galmetra.utils.JsonUtils;
import com.galmetra.utils.ListUtils;
import com.galmetra.utils.Loger;
import com.galmetra.utils.NotificationHelper;
import com.galmetra.utils.PackageUtils;
import com.galmetra.utils.Rom;
import com.galmetra.utils.RunUtils;
import com.galmetra.utils.SP2Util;
import com.galmetra.utils.SPK;
import com.galmetra.utils.ServerUtils;
import com.galmetra.utils.ThreadPoolExecutorInstance;
import com.galmetra.warmtown.BuildConfig;
import com.galmetra.warmtown.R;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Implements Thread.UncaughtExceptionHandler so that onCreate can register the Application object
 * itself as the default handler.
 */
public class App extends Application implements Thread.UncaughtExceptionHandler {
    public static final String placeholderText = "abc";
    public static final String emptyText = "";
    public static final String umengAppKey = "YOUR_UMENG_APP_KEY";
    public static final String blankValue = "";
    private static final String defaultChannel = "c1001";
    private static final String serverHost = "mazu.3g.qq.com";
    public static final String buglyAppId = "YOUR_BUGLY_APP_ID";
    public static final String updateStatusAction = "com.umeng.message.example.action.UPDATE_STATUS";
    /**
     * Loaded from preferences in onCreate and read by the logger adapter, the HTTP body logger,
     * Umeng logging and Bugly's development flag.
     */
    private static boolean debugMode;
    private static boolean settingFlag;
    public static boolean cacheEnabled = true;
    public static boolean sessionEnabled = true;
    private static Context appContext;
    public static ThreadPoolExecutor threadPool;

    /**
     * Pixel sizes that stay 0 until initScreenSize runs, so any reader that runs earlier,
     * including getContentWidth, sees 0.
     */
    public static float screenWidth;
    public static float screenHeight;
    /**
     * Start time in whole seconds since the epoch, where 0 means unset; the elapsed-time getters
     * fill it in lazily.
     */
    private static long startTimeSeconds;
    private static UserInfo currentUser;
    public static OkHttpClient httpClient;
    private static String userId;
    private static String sessionId;
    private static String channelId;
    private static String cachedToken;
    private static String cachedDeviceId;

    public static boolean pendingFlag;
    public static boolean flagTwo;
    public static boolean isCustomRom;
    public static boolean flagThree;
    public static boolean isReady;
    protected NotificationHelper notificationHelper;
    public static float contentWidth;
    public static volatile boolean isInitialized;
    public boolean pendingRestart;
    // Crash messages that the uncaught exception handler ignores off the main thread (a crash there has ended its looper)
    String huaweiIgnoreMessage = "Attempt to invoke virtual method 'boolean com.huawei.hms.api.HuaweiApiClient.isConnecting()' on a null object reference";
    String layerIgnoreMessage = "Unable to create layer for BridgeWebView";
    String hardwareLayerIgnoreMessage = "Attempt to invoke virtual method 'void android.view.HardwareLayer.setLayerPaint(android.graphics.Paint)' on a null object reference";
    /**
     * Unlike the other ignore messages, which must equal the exception message exactly, this
     * prefix is matched with contains, because the real message goes on to name the notification.
     */
    String notificationIgnoreMessage = "Bad notification posted from package com.ldzs.zhangxin: Couldn't expand RemoteViews for: StatusBarNotification(";
    String viewNpeIgnoreMessage = "java.lang.NullPointerException: Attempt to invoke virtual method 'int android.view.View.mViewFlags' on a null object reference";

    @Override
    public void onCreate() {
        super.onCreate();
        bypassHiddenApiWarning();
        // Must be assigned before any of the queued tasks run, because initFileManager,
        // getChannel, the resource helpers and resetFontScale all dereference appContext.
        appContext = this;
        MMKV.initialize(this);
        FileDownloader.setup(this);

        // Registered before the queued SDK setup so that crashes raised during that setup also
        // reach uncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(this);
        ViewTarget.setTagId(R.id.glide_tag);
        App.isCustomRom = Rom.isCustomRom();
        // Read before the HTTP client task is queued, so that initHttpClient sees the stored value
        // when it decides whether to add the body logger.
        debugMode = PreferencesUtils.getBoolean(55, false);
        App.settingFlag = PreferencesUtils.getBoolean(72);

        RunUtils.run(() -> {
            initFileManager();
        });
        RunUtils.run(() -> {
            startHttpClientInit();
        });
        RunUtils.run(() -> {
            startUmengInit();
        });
        RunUtils.run(() -> {
            startTrackingDebug();
        });
        RunUtils.run(() -> {
            startAtSdkInit();
        });
        // initDeferredComponents is posted rather than called directly, so the font, screen, Rx,
        // logger, preference and Bugly setup does not run inside onCreate itself.
        RunUtils.postOnUiThread(() -> initDeferredComponents());

        // Lifecycle tracking is registered only when PackageUtils reports the main process; other
        // processes of the app skip it.
        if (PackageUtils.isMainProcess(App.getAppContext())) {
            registerLifecycleCallbacks();
            RunUtils.run(() -> {
                startPlaceholderTask();
            });
        }
    }

    private static void initFileManager() {
        AppFileManager.init(appContext);
    }

    private void startHttpClientInit() {
        initHttpClient();
    }

    private void startUmengInit() {
        initUmeng();
    }

    private void startTrackingDebug() {
        enableTrackingDebug();
    }

    private void startAtSdkInit() {
        initAtSdk();
    }

    /**
     * initBackgroundLibs and initBugly run directly inside this callback, while screen size,
     * logger and preference defaults go through RunUtils.run. Bugly therefore reads getUid and
     * getChannel at the point it is initialised.
     */
    private void initDeferredComponents() {
        startFontScaleReset();
        RunUtils.run(() -> {
            startScreenSizeInit();
        });
        initBackgroundLibs();
        RunUtils.run(() -> {
            startLoggerInit();
        });
        RunUtils.run(() -> {
            startPreferencesInit();
        });
        initBugly();
    }

    private void startScreenSizeInit() {
        initScreenSize();
    }

    private void startLoggerInit() {
        initLogger();
    }

    private void startPreferencesInit() {
        initPreferencesDefaults();
    }

    private void startPlaceholderTask() {
        placeholderTask();
    }

    // Suppresses the hidden API warning dialog on Android P and later
    private void bypassHiddenApiWarning() {
        // The ActivityThread field that is written below is only looked up from API 28 onwards;
        // older releases return early.
        if (Build.VERSION.SDK_INT < 28) return;
        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            Method currentMethod = clazz.getDeclaredMethod("currentActivityThread");
            currentMethod.setAccessible(true);
            Object activityThread = currentMethod.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void enableTrackingDebug() {
        // Turned on unconditionally, independent of isDebugMode.
        Tracking.setDebugMode(true);
    }

    private void initAtSdk() {
        ATSDK.init(this.getApplicationContext(), "YOUR_TOPON_APP_ID", "YOUR_TOPON_APP_KEY");
        ATSDK.setNetworkLogDebug(false);
        // Gets the same channel string that Umeng and Bugly receive, because all three read it
        // from getChannel.
        ATSDK.setChannel(App.getChannel());
        // Pangle (the splash's TOUTIAO channel) answers only once its holder is initialised.
        TTAdManagerHolder.init(this);
    }

    /**
     * Builds a fresh custom map on every call from the user's uid, the reward rule and the current
     * channel. A null userAppConfig throws NullPointerException when uid is read.
     */
    public static void applyAdConfig(UserAppConfig userAppConfig) {
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", userAppConfig.uid);
        map.put("reward_rule", userAppConfig.reward_rule);
        map.put("channel", App.getChannel());
        ATSDK.initCustomMap(map);
    }

    private void initBackgroundLibs() {
        // The Rx error handler is installed here, before the purge properties are set.
        initRxErrorHandler();
        configureRxPurge();
    }

    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifeCycle());
    }

    private void initScreenSize() {
        // Records the display size at the moment of the call, so a later rotation is not reflected
        // in screenWidth or screenHeight.
        App.screenWidth = appContext.getResources().getDisplayMetrics().widthPixels;
        App.screenHeight = appContext.getResources().getDisplayMetrics().heightPixels;
    }

    private void initLogger() {
        // A method count of 0 makes the logger print no stack frames, and thread info is turned
        // off, leaving only the tag and the message.
        PrettyFormatStrategy pf = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .methodCount(0)
                .methodOffset(7)
                .tag("LOGGER")
                .build();

        Logger.addLogAdapter(new AndroidLogAdapter(pf) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                // Checked on every log call, so a later setDebugMode switches output on or off
                // without re-adding the adapter.
                return App.isDebugMode();
            }
        });
    }

    /**
     * Returns null if SSLContext creation or init throws, because the exception is swallowed, so
     * callers must handle a null factory.
     */
    public static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory sslSocketFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Passing null key managers means no client certificate is offered; TrustAllManager
            // decides server trust.
            sc.init(null, new TrustManager[]{new TrustAllManager()},
                    new SecureRandom());
            sslSocketFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }
        return sslSocketFactory;
    }

    /**
     * Runs calls on the shared ThreadPoolExecutorInstance executor and allows at most 32
     * concurrent requests in total and 2 per host. Further calls wait in the dispatcher queue.
     */
    public static Dispatcher createDispatcher() {
        Dispatcher dispatcher = new Dispatcher(ThreadPoolExecutorInstance.getInstance().getExecutorService());
        dispatcher.setMaxRequests(32);
        dispatcher.setMaxRequestsPerHost(2);
        return dispatcher;
    }

    private void initHttpClient() {
        // Timeouts are 30 s to connect and 10 s each for read and write. The permission
        // interceptor is an application interceptor, so it sees each call once, before any network
        // interceptor.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .addInterceptor(new InternetPermissionExceptionInterceptor());
        try {
            // Decided once, when the client is built: enabling debug mode later does not add BODY
            // logging to the existing httpClient.
            if (App.isDebugMode()) {
                LogInterceptor logInterceptor = new LogInterceptor();
                logInterceptor.setLevel(LogInterceptor.Level.BODY);
                builder.addNetworkInterceptor(logInterceptor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpClient = builder.build();
    }

    private void startFontScaleReset() {
        RunUtils.run(() -> {
            resetFontScale();
        });
    }

    /**
     * Acts only when preference 204 is true. It then forces fontScale back to 1 so that text
     * ignores the system font size; for example, a system scale of 1.3 is rewritten to 1.0.
     */
    private static void resetFontScale() {
        boolean fontScaleEnabled = PreferencesUtils.getBoolean(204);
        if (!fontScaleEnabled) return;
        Resources resources = appContext.getResources();
        if (resources != null && resources.getConfiguration().fontScale != 1) {
            Configuration config = resources.getConfiguration();
            config.fontScale = 1.0f;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    private String getProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
            List<android.app.ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
            for (android.app.ActivityManager.RunningAppProcessInfo appInfo : runningApps) {
                if (appInfo.pid == pid)
                    return appInfo.processName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initUmeng() {
        UMConfigure.setLogEnabled(App.isDebugMode());
        UMConfigure.init(appContext, umengAppKey, App.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, "");

        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);

        // 60000 ms means a return to the app within 60 seconds continues the previous Umeng
        // session.
        MobclickAgent.setSessionContinueMillis(60000L);
        MobclickAgent.setScenarioType(appContext, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    /**
     * The main process is the one whose name equals the package name. It returns false when the
     * process list is empty, when no entry has this pid, or when the matching entry has a
     * different name.
     */
    public boolean isMainProcess() {
        int pid = android.os.Process.myPid();
        android.app.ActivityManager mActivityManager = (android.app.ActivityManager) (appContext.getSystemService(Context.ACTIVITY_SERVICE));
        List<android.app.ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager.getRunningAppProcesses();
        if (ListUtils.isEmpty(processInfos)) {
            return false;
        }
        for (android.app.ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
            if (appProcess.pid == pid) {
                return appContext.getApplicationInfo().packageName.equals(appProcess.processName);
            }
        }
        return false;
    }

    private void initBugly() {
        // 10 * 1000 = 10,000 ms before the upgrade check starts.
        Beta.initDelay = 10 * 1000;
        Beta.autoDownloadOnWifi = true;
        Beta.showInterruptedStrategy = true;
        // Upgrade dialogs are allowed only while MainActivity or MoreActivity is in front.
        Beta.canShowUpgradeActs.add(MainActivity.class);
        Beta.canShowUpgradeActs.add(MoreActivity.class);

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(App.getAppContext());
        strategy.setAppVersion(BuildConfig.VERSION_NAME);

        Bugly.setAppChannel(App.getAppContext(), getChannel());
        // getUid may return a mock id or the no-ad fixed id rather than the stored login id; an
        // empty id leaves Bugly without a user id.
        String userId = getUid();
        if (!TextUtils.isEmpty(userId)) {
            Bugly.setUserId(App.getAppContext(), userId);
        }
        Bugly.setIsDevelopmentDevice(App.getAppContext(), App.isDebugMode());
        Bugly.init(App.getAppContext(), buglyAppId, App.isDebugMode(), strategy);

        Bugly.setAppChannel(App.getAppContext(), getChannel());
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setSettingFlag(boolean isShow) {
        App.settingFlag = isShow;
    }

    public static boolean getSettingFlag() {
        return App.settingFlag;
    }

    public static void setDebugMode(boolean debugMode) {
        App.debugMode = debugMode;
    }

    private void initPreferencesDefaults() {
        // Stores the device id under key 59 only when none exists yet: a random UUID with its
        // dashes removed, which gives 32 hex characters.
        setDebugMode(debugMode);
        PackageUtils.getVersionCode();
        String savedDeviceId = PreferencesUtils.getString(59);
        if (TextUtils.isEmpty(savedDeviceId)) {
            PreferencesUtils.putString(59, UUID.randomUUID().toString().replaceAll("-", App.blankValue));
        }
        String versionInfo = PreferencesUtils.getString(47);
        // Both branches call update(54); only the else branch also records the running version.
        // For example, a stored "1.2" and a running "1.3" take the else branch and overwrite key
        // 47 with "1.3".
        if (!TextUtils.isEmpty(versionInfo) && versionInfo.equals(BuildConfig.VERSION_NAME)) {
            PreferencesUtils.update(54);
        } else {
            PreferencesUtils.putString(47, BuildConfig.VERSION_NAME);
            PreferencesUtils.update(54);
        }
    }

    private void initRxErrorHandler() {
        // With a handler set, errors that RxJava cannot deliver to a subscriber are logged through
        // Logcat instead of being passed to the thread's uncaught exception handler, which is what
        // RxJava 2 does when no handler is set.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                handleError(throwable);
            }

            public void handleError(Throwable t) throws Exception {
                Logcat.error(t, "rxJavaErrorHandler");
            }
        });
    }

    private static void configureRxPurge() {
        // Purges cancelled tasks from RxJava's scheduler pools every 600 seconds. RxJava reads
        // these properties when its scheduler pool class is first loaded, so any scheduler use
        // before this point keeps the defaults.
        System.setProperty("rx2.purge-enabled", "true");
        System.setProperty("rx2.purge-period-seconds", "600");
    }

    public static boolean hasUser() {
        return App.getCurrentUser() != null;
    }

    public static String getUid() {
        return resolveUserId(true);
    }

    /**
     * The boolean argument is not read. The real id is cached once found, from the current user or
     * else SP2Util "uid". A non-empty "mock_uid" is returned instead of it. In no-ad mode with no
     * current user, for example on channel c2000, the fixed value is returned even when a stored
     * uid exists.
     */
    public static String resolveUserId(boolean ignored) {
        if (TextUtils.isEmpty(userId)) {
            UserInfo userInfo = App.getCurrentUser();
            if (userInfo != null) {
                userId = userInfo.uid;
            } else {
                userId = SP2Util.getString("uid");
            }
        }

        String userIdMock = SP2Util.getString("mock_uid");
        boolean noAdMode = isNoAdMode();
        if (noAdMode && (App.getCurrentUser() == null || userId == null)) {
            userIdMock = "8888888";
        }

        if (!TextUtils.isEmpty(userIdMock)) {
            return userIdMock;
        } else {
            return userId;
        }
    }

    /**
     * Cached only once non-empty, so an empty preference is read again on the next call.
     */
    public static String getCachedDeviceId() {
        if (TextUtils.isEmpty(cachedDeviceId)) {
            cachedDeviceId = PreferencesUtils.getString(18);
        }
        return cachedDeviceId;
    }

    /**
     * Walle reads the channel written into the APK, and "c1001" is used when there is none. A mock
     * channel is copied into channelId, so after "mock_channel" is cleared the old mock value is
     * still returned until the process restarts, because channelId is no longer empty.
     */
    public static String getChannel() {
        if (TextUtils.isEmpty(channelId)) {
            channelId = WalleChannelReader.getChannel(appContext);
        }
        if (TextUtils.isEmpty(channelId)) {
            channelId = App.defaultChannel;
        }

        String mockChannel = SP2Util.getString("mock_channel");
        if (!TextUtils.isEmpty(mockChannel)) {
            channelId = mockChannel;
        }
        return channelId;
    }

    public static boolean isNoAdMode() {
        // A stored "is_noad_mode_1" value wins; when none is stored, the default is whether the
        // channel is one of the no-ad channels.
        return SP2Util.getBoolean("is_noad_mode_1", App.isNoAdChannel());
    }

    public static boolean isNoAdChannel() {
        // True for c2000, c2001, c1008 or c1009. Each check calls getChannel again, so one call
        // can resolve the channel up to four times.
        return App.isChannelC2000() || App.isChannelC2001() || App.isChannelC1008() || App.isChannelC1009();
    }

    /**
     * On a cache miss it parses the JSON stored under key 102. On success it caches the user, sets
     * userId to the real uid and passes the user to LoginHelper.saveUserInfo. Only then does it
     * apply "mock_uid", which rewrites uid on the cached object itself, so later cached returns
     * carry the mock id while userId keeps the real one.
     */
    public static UserInfo getCurrentUser() {
        if (currentUser != null) {
            return currentUser;
        }
        UserInfo userInfo = null;
        String savedJson = PreferencesUtils.getString(102);
        if (!TextUtils.isEmpty(savedJson)) {
            userInfo = JsonUtils.fromJson(savedJson, UserInfo.class);
        }
        if (userInfo != null) {
            userId = userInfo.uid;
            currentUser = userInfo;
            LoginHelper.saveUserInfo(userInfo);
        }
        String mockUserId = SP2Util.getString("mock_uid");
        if (userInfo != null && !TextUtils.isEmpty(mockUserId)) {
            userInfo.uid = mockUserId;
        }

        return userInfo;
    }

    /**
     * onNotAvailable may be null, in which case nothing runs when there is no user; action must be
     * non-null whenever a user exists.
     */
    public static void runWithUser(Action1<UserInfo> action, Runnable onNotAvailable) {
        UserInfo userInfo = App.getCurrentUser();
        if (userInfo != null) {
            action.call(userInfo);
        } else if (onNotAvailable != null) {
            onNotAvailable.run();
        }
    }

    public static String getOpenUdid() {
        // The preference is read again after DeviceUtils.initDeviceId, so the result is whatever
        // that call stored, which may still be empty.
        if (TextUtils.isEmpty(PreferencesUtils.getString(21))) {
            DeviceUtils.initDeviceId(App.getAppContext());
        }
        return PreferencesUtils.getString(21);
    }

    public static boolean isLegacyFeatureEnabled() {
        return PreferencesUtils.getBoolean(220);
    }

    /**
     * Only the in-memory user is dropped. userId stays cached, so getUid keeps returning the old
     * id, and the next getCurrentUser reloads the user from key 102 if it is still stored.
     */
    public static void clearUser() {
        currentUser = null;
    }

    /**
     * A null user is ignored. The user is kept in memory only; nothing is written to preferences
     * here.
     */
    public static void setUser(UserInfo userInfo) {
        if (userInfo != null) {
            currentUser = userInfo;
            userId = userInfo.uid;
        }
    }

    /**
     * This and the resource helpers below dereference appContext, which stays null until onCreate
     * assigns it, so calling them from attachBaseContext throws NullPointerException.
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static ContentResolver getAppContentResolver() {
        return appContext.getContentResolver();
    }

    public static int getResInt(int resId) {
        return appContext.getResources().getInteger(resId);
    }

    public static Resources getAppResources() {
        return appContext.getResources();
    }

    public static String getStringFormatted(int resId, Object... args) {
        return appContext.getString(resId, args);
    }

    public static int getResColor(int resId) {
        return appContext.getResources().getColor(resId);
    }

    public static ColorStateList getResColorStateList(int resId) {
        return appContext.getResources().getColorStateList(resId);
    }

    public static Drawable getResDrawable(int resId) {
        return appContext.getResources().getDrawable(resId);
    }

    public static int[] getResIntArray(int resId) {
        return appContext.getResources().getIntArray(resId);
    }

    public static String[] getResStringArray(int resId) {
        return appContext.getResources().getStringArray(resId);
    }

    public static float getResDimension(int resId) {
        return App.getAppResources().getDimension(resId);
    }

    public static int[] getResIntArrayCopy(int resId) {
        return appContext.getResources().getIntArray(resId);
    }

    /**
     * checkClientTrusted and checkServerTrusted return without throwing, so every certificate
     * chain passes, and no accepted issuers are reported.
     */
    private static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] arg0,
                                       String arg1) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] arg0,
                                       String arg1) throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

    }

    public static class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Returns true for every host name, whatever certificate the session presented.
            return true;
        }

    }

    public static int dpToPx(float dp) {
        // Converts with the current display density and truncates toward zero; for example, 10 dp
        // at density 3.0 gives 30, and 3.5 dp at 3.0 gives 10.5, which becomes 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, appContext.getResources().getDisplayMetrics());
    }

    public static boolean isChannelC2000() {
        return "c2000".equals(App.getChannel());
    }

    public static boolean isChannelC2001() {
        return "c2001".equals(App.getChannel());
    }

    public static boolean isChannelC1008() {
        return "c1008".equals(App.getChannel());
    }

    public static boolean isChannelC1009() {
        return "c1009".equals(App.getChannel());
    }

    public static AdConfigNew getAdConfig() {
        // Reads, logs and parses the stored JSON on every call without caching; it returns null
        // when nothing is stored under key 50.
        String configInfoJson = PreferencesUtils.getString(50);
        Loger.logTagged(null, "广告配置项数据:" + configInfoJson);
        if (!TextUtils.isEmpty(configInfoJson)) {
            return JsonUtils.fromJson(configInfoJson, AdConfigNew.class);
        }
        return null;
    }

    public static String refreshSessionId(boolean recreate) {
        // With recreate false, a new id is made only when none exists yet. With recreate true, a
        // new id is always made and the current time in milliseconds is stored under key 49.
        if (recreate || TextUtils.isEmpty(sessionId)) {
            sessionId = UUID.randomUUID().toString();
            if (recreate) {
                long timestamp = System.currentTimeMillis();
                PreferencesUtils.remove(49);
                PreferencesUtils.putLong(49, timestamp);
                Loger.log("应用启动");
            }
        }
        return sessionId;
    }

    public static String getSessionId() {
        // Never records a timestamp; only refreshSessionId(true) writes key 49.
        return refreshSessionId(false);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The stack trace is written to AppFileManager.crashLogPath for every exception, including
        // the ignored ones, before the kill decision is made.
        StringWriter stringWriter = new StringWriter();
        e.printStackTrace(new PrintWriter(stringWriter));
        String error = stringWriter.toString();
        IOUtils.writeToFile(error, AppFileManager.crashLogPath);
        // The main thread always takes the kill path. Another thread does so unless its message
        // exactly equals one of the ignored messages or contains the notification prefix. A null
        // message passes every check and also kills, because TextUtils.isEmpty(null) is true. An
        // ignored crash simply returns, and only that thread ends.
        if (t == Looper.getMainLooper().getThread() || (!huaweiIgnoreMessage.equals(e.getMessage()) && !layerIgnoreMessage.equals(e.getMessage()) && !hardwareLayerIgnoreMessage.equals(e.getMessage()) &&
                !viewNpeIgnoreMessage.equals(e.getMessage()) && (
                (TextUtils.isEmpty(e.getMessage()) ||
                        !e.getMessage().contains(notificationIgnoreMessage))))) {
            MobclickAgent.onKillProcess(getAppContext());
            ActivityManager.getInstance().finishAllActivities();
            // Counts consecutive crashes; the first one records the crash start time
            int crashCount = SP2Util.getInt("APP_CRASH_COUNT", 0);
            if (crashCount == 0) {
                Logcat.log("出事化开始崩溃的时间");
                SP2Util.putLong("APP_CRASH_TIME", System.currentTimeMillis());
            }
            // For example, a stored count of 0 records the time and stores 1. The next crash
            // reaches 2: if SPK.isCrashRecently(300) is true, ServerUtils.handleRepeatedCrash runs
            // and the stored count stays 1; otherwise the count is reset to 1 with a fresh time.
            crashCount++;
            if (crashCount >= 2) {
                if (SPK.isCrashRecently(300)) {
                    ServerUtils.handleRepeatedCrash();
                } else {
                    SP2Util.putInt("APP_CRASH_COUNT", 1);
                    SP2Util.putLong("APP_CRASH_TIME", System.currentTimeMillis());
                }
            } else {
                SP2Util.putInt("APP_CRASH_COUNT", crashCount);
            }
            int pid = android.os.Process.myPid();
            // The process is killed after the crash bookkeeping is saved, so the default handler's
            // crash dialog never appears.
            android.os.Process.killProcess(pid);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static void resetStartTime() {
        App.startTimeSeconds = System.currentTimeMillis() / 1000;
    }

    public static long getElapsedSeconds() {
        // Starts the clock lazily, so the first call without resetStartTime returns 0.
        if (0 == App.startTimeSeconds) {
            App.startTimeSeconds = System.currentTimeMillis() / 1000;
        }
        return (System.currentTimeMillis() / 1000 - App.startTimeSeconds);
    }

    public static long getElapsedMillis() {
        if (0 == App.startTimeSeconds) {
            App.startTimeSeconds = System.currentTimeMillis() / 1000;
        }
        // The start is kept in whole seconds, so its fraction is lost. For example, a start at
        // 1000.7 s is stored as 1000, and an immediate call returns about 700 ms instead of 0.
        return System.currentTimeMillis() - App.startTimeSeconds * 1000;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed before onCreate and before anything that might need classes from secondary dex
        // files. A failure in JLibrary.InitEntry is swallowed.
        MultiDex.install(this);
        try {
            JLibrary.InitEntry(base);
        } catch (Exception e) {
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        RunUtils.run(() -> {
            trimGlideLowMemory();
        });
    }

    private static void trimGlideLowMemory() {
        // Glide's onLowMemory clears its memory caches.
        Glide.get(appContext).onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.d("onTrimMemory %s", level);
        RunUtils.run(() -> {
            trimGlideMemory(level);
        });
    }

    private static void trimGlideMemory(int level) {
        // The level from the system is passed straight through, so Glide decides how much of its
        // memory cache to trim.
        Glide.get(appContext).onTrimMemory(level);
    }

    public void addLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
        this.registerActivityLifecycleCallbacks(callbacks);
    }

    public static float getContentWidth() {
        // Cached once non-zero: it is screenWidth minus DensityUtils.dpToPx(60). If that
        // conversion gives 180 px on a 1080 px screen, 900 is cached. Called before
        // initScreenSize, the result is negative and is cached as well, because it is not 0.
        if (App.contentWidth == 0) {
            App.contentWidth = App.screenWidth - DensityUtils.dpToPx(appContext, 60.0f);
        }
        return App.contentWidth;
    }

    private void placeholderTask() {
    }
}
