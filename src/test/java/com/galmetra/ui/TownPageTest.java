/*
 * Exercises MainActivity's town page under Robolectric against a local GameServer that each test
 * starts fresh in login(). A test seeds land state over HTTP with serverLand, opens the activity
 * with open(), taps the page's views, and then checks both the views and the server's own record
 * read through server.user(uid). Replies arrive on other threads, so waits go through until(),
 * which keeps running the main looper until a condition holds. The Rx computation scheduler is the
 * shared TestScheduler ticks and the Choreographer is paused, so timers and frames advance only
 * when a test moves them. stop() undoes both hooks and tears down the activity and the server.
 */
package com.galmetra.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmetra.activity.MainActivity;
import com.galmetra.activity.MoreActivity;
import com.galmetra.bean.UserInfo;
import com.galmetra.Constans;
import com.galmetra.bean.WithdrawShopItem;
import com.galmetra.control.BusProvider;
import com.galmetra.control.util.DateUtils;
import com.galmetra.event.RefreshSellInfoEvent;
import com.galmetra.event.RefreshUserInfoEvent;
import com.galmetra.helper.MediaPlayerHelper;
import com.galmetra.listener.LoginHelper;
import com.galmetra.preference.PreferencesUtils;
import com.galmetra.start.AppStart;
import com.galmetra.stubserver.GameServer;
import com.galmetra.ui.dialog.DailyTaskDialog;
import com.galmetra.ui.dialog.LuckTaskDialog;
import com.galmetra.utils.JsonUtils;
import com.galmetra.utils.SP2Util;
import com.galmetra.warmtown.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The town (TownPage) against the server stand-in: a logged-in user, MainActivity started, the
 * permission request answered, then each job through the page's own views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TownPageTest {
    /**
     * One server per test, started in login() and stopped in stop().
     */
    GameServer server;
    /**
     * Parsed from the login reply; its token_sign and uid address every direct server call below.
     */
    UserInfo user;
    MainActivity activity;
    /**
     * Set by open(); a non-null controller means there is an activity still to destroy.
     */
    ActivityController<MainActivity> controller;
    /**
     * Real time of the last tap, which click() uses to space taps out.
     */
    long lastClick;
    /**
     * Reassigned on each open(), so it always refers to the current activity's page.
     */
    TownPage town;
    /** Rx timers (countdowns, the trouble draw, the chest's wait) run only when the test moves this clock. */
    final TestScheduler ticks = new TestScheduler();

    @Before
    public void login() {
        // Endless animations would otherwise run frame after frame inside one idle.
        ShadowChoreographer.setPaused(true);
        // Installed before any activity exists, so every Rx timer the page creates runs on ticks.
        RxJavaPlugins.setComputationSchedulerHandler(s -> ticks);
        // Every media source reports a 1000 ms duration and no preparation delay, so the music and
        // sounds can play without real files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        GameServer.rewardChannel = "topon";
        server = GameServer.start();
        // Stored under preference key 71 before MainActivity starts.
        PreferencesUtils.putString(71, server.baseUrl());
        // The login reply is saved as the current user, so the activity starts logged in instead
        // of showing a login step.
        user = JsonUtils.fromJson(server.login("openid_town"), UserInfo.class);
        LoginHelper.saveUserInfo(user);
    }

    @After
    public void stop() {
        // Off the app's bus: the pages of this test must not answer the next test's events.
        if (controller != null) {
            // Pause, stop and destroy must run in this lifecycle order for the controller to
            // accept them.
            controller.pause().stop().destroy();
        }
        // Passing null restores the default schedulers and error handling for the next test,
        // including the collector installed by failedRequestsToastAndReachNoGlobalHandler.
        RxJavaPlugins.setComputationSchedulerHandler(null);
        RxJavaPlugins.setErrorHandler(null);
        ShadowChoreographer.setPaused(false);
        server.stop();
    }

    /** A returning player who went through the new-user guide. */
    void guideDone() {
        // The inclusive bound sets six flags, show_guide_view0 through show_guide_view5; the guide
        // test expects flag 5 to be set once the full guide finishes.
        for (int i = 0; i <= 5; i++) {
            SP2Util.putBoolean("show_guide_view" + i, true);
        }
    }

    /** MainActivity as the app starts it; the user allows MainFragment's request; the town loads. */
    void open() {
        // open() may run twice in one test, as in the music test, so the earlier activity is torn
        // down first and its page stops answering bus events.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Whichever comes first ends the wait: either the town already shows, or a permission
        // request is pending and must be answered.
        until(() -> findTown() != null || shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            // new int[n] is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
            // requested permission is reported as granted.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        }
        // The assignment inside the condition stores the page, and the wait lasts until the home
        // reply has built land 2001 and bound the accelerate button.
        until(() -> (town = findTown()) != null && land(2001) != null && town.accelerateButton != null);
    }

    TownPage findTown() {
        // The page sits one level down, among the child fragments of the activity's fragments.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment c : f.getChildFragmentManager().getFragments()) {
                // A TownPage whose view is not created yet is skipped, so callers only ever
                // receive a page with views.
                if (c instanceof TownPage && c.getView() != null) return (TownPage) c;
            }
        }
        return null;
    }

    View land(int id) {
        // Lands are looked up by their land id used as a view id, for example 2001 to 2005 for
        // shops and 1001 and 1002 for the warehouse and the ship.
        return town.area_frame.findViewById(id);
    }

    /** Runs the main looper for ms of its clock. */
    void idle(long ms) {
        // This advances the looper's own clock and runs every message due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (frame by frame) while replies arrive, until the condition holds. */
    void until(BooleanSupplier done) {
        // The 20 s limit is real time; each round runs 20 ms of looper time, then sleeps 5 ms of
        // real time so that HTTP threads can deliver their replies.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(20);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A tap; the page's listener drops a second tap within a second (of real time). */
    void click(View v) throws InterruptedException {
        // For example, with lastClick at 10 000 and the time now at 10 400, it sleeps 700 ms; once
        // more than 1.1 s has passed, max() makes the sleep zero.
        Thread.sleep(Math.max(0, lastClick + 1100 - System.currentTimeMillis()));
        lastClick = System.currentTimeMillis();
        // performClick returns true only when a click listener ran, so tapping a view that has no
        // listener fails the test.
        assertTrue(v.performClick());
    }

    /** Moves the Rx clock one second at a time. */
    void tick(int seconds) {
        for (int i = 0; i < seconds; i++) {
            // Advancing one second at a time, with a looper pass after each, lets every second's
            // emission reach the main thread before the next one.
            ticks.advanceTimeBy(1, TimeUnit.SECONDS);
            idle(20);
        }
    }

    /** The rewarded video's stand-in plays about 15 s. */
    void watchVideo() {
        // 16 000 ms of looper time covers the roughly 15 s video with some margin.
        idle(16000);
    }

    /** The showing dialog whose texts hold this title. */
    Dialog dialog(String title) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searching from the newest dialog lets the top one win when two share a title; the method
        // returns null when nothing matching is showing, which callers use as a wait condition.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && AppStart.texts(d.getWindow().getDecorView()).contains(title)) return d;
        }
        return null;
    }

    String toast() {
        // Reads the app's custom toast layout; it throws when no toast has shown yet, so callers
        // check getLatestToast() first.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_content)).getText().toString();
    }

    /** Waits for the app's failure toast, then clears it; the same text shows again a second (of real time) on. */
    void failureToasted() throws InterruptedException {
        until(() -> ShadowToast.getLatestToast() != null && "操作失败，请稍后重试".equals(toast()));
        ShadowToast.reset();
        Thread.sleep(1000);
    }

    String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    boolean shown(View parent, int id) {
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    int image(View parent, int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, which the tests
        // compare with R.drawable ids.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Calls the stand-in's land/<action> for each land as the app does: the state a test starts from. */
    void serverLand(String action, int... ids) throws Exception {
        for (int id : ids) {
            // Each land gets its own form POST carrying token_sign and land_id, and the test fails
            // on the first reply that lacks "success":true.
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/v1/land/" + action).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("token_sign=" + user.token_sign + "&land_id=" + id).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                String r = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(action + ": " + r, r.contains("\"success\":true"));
            }
        }
    }

    /** A number from the stand-in's state of the user. */
    int num(String key) {
        // Values may be stored as any Number type, so intValue() reads them the same way.
        return ((Number) server.user(user.uid).get(key)).intValue();
    }

    int gold() {
        return num("gold");
    }

    /** A value of the land on the server; a locked land has none (0). */
    int onServer(int id, String key) {
        // Scans the user_land list; a land with no entry yields 0, which is why a land that stays
        // locked reads as status 0.
        for (Object o : (List<?>) server.user(user.uid).get("user_land")) {
            Map<?, ?> l = (Map<?, ?>) o;
            if (((Number) l.get("land_id")).intValue() == id) return ((Number) l.get(key)).intValue();
        }
        return 0;
    }

    int status(int id) {
        return onServer(id, "status");
    }

    int stock(int id) {
        // Warehouse keys are land ids as strings; a land with no key throws here instead of
        // returning 0.
        return ((Number) ((Map<?, ?>) server.user(user.uid).get("warehouse")).get(String.valueOf(id))).intValue();
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void homeLoadShowsTheServersTown() throws Exception {
        serverLand("unlock_land", 2001, 2002);
        serverLand("produce", 2001);
        guideDone();
        open();

        assertEquals("40", town.user_gold.getText().toString());
        assertEquals("3", town.small_rocket.getText().toString());
        // producing, with its countdown and progress
        View producing = land(2001);
        ProgressBar bar = producing.findViewById(R.id.progress_bar);
        // The bar's maximum is the seconds left when the page loaded; for example, a maximum of 75
        // must read "01:15".
        int served = bar.getMax();
        assertTrue(served > 0 && served <= 100);
        assertEquals(String.format("%02d:%02d", served / 60, served % 60), text(producing, R.id.progress_text));
        assertEquals(R.drawable.jianzhu_11, image(producing, R.id.area_house));
        // idle
        assertEquals("生产", text(land(2002), R.id.product_state_txt));
        assertFalse(shown(land(2002), R.id.progress_bar_layout));
        // next to unlock, with name and price; the rest locked
        assertTrue(shown(land(2003), R.id.unlock_layout));
        assertEquals("面包店", text(land(2003), R.id.unlock_shop_name));
        assertEquals("10", text(land(2003), R.id.unlock_shop_gold));
        assertFalse(shown(land(2004), R.id.unlock_layout));
        assertEquals(R.drawable.suoding, image(land(2004), R.id.area_house));
        // the two shop rows from home_sell (a reply of its own)
        until(() -> town.shop_item_content.getChildCount() > 0);
        assertEquals(1, town.shop_item_content.getChildCount());
        assertEquals("0/1", text(town.shop_item_content.getChildAt(0), R.id.goods_count_1));
        assertEquals("0.3元", town.task_reward.getText().toString());
        assertEquals(2, town.shop_item_content_1.getChildCount());
        assertEquals("下级0.5元", town.task_reward_1.getText().toString());
        // ship now, chest after three seconds
        assertTrue(shown(land(1002), R.id.float_view));
        // 3100 ms of looper time takes the clock past the chest's three-second delay.
        idle(3100);
        assertEquals(View.VISIBLE, town.float_chest.getVisibility());
        screenshot(new File("target/town.png"));

        // Near its end (before the 5 s trouble draw), the countdown runs out and reloads the home.
        server.advance(onServer(2001, "count_down") - 3);
        BusProvider.post(new RefreshUserInfoEvent());
        until(() -> bar.getMax() <= 3);
        // The server finishes the last 3 s, then the local countdown ticks one second past the bar
        // so that it reaches zero and reloads the home.
        server.advance(3);
        tick(bar.getMax() + 1);
        until(() -> !shown(producing, R.id.progress_bar_layout));
        assertEquals(R.drawable.wupin_01, image(producing, R.id.product_img));
        // 300 is the status this test and the speed-up tests expect once production has finished.
        assertEquals(300, status(2001));
    }

    void screenshot(File png) throws Exception {
        idle(100);
        View decor = activity.getWindow().getDecorView();
        // Native graphics mode makes draw() fill the bitmap with real pixels at the decor's size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates the target folder before the file is written.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void failedCallToastsTheServersMessage() throws Exception {
        serverLand("unlock_land", 2001, 2002, 2003, 2004);
        guideDone();
        open();
        // 15 gold, and 2004 costs 20 to produce: the stand-in answers success:false
        click(land(2004));
        Dialog produce = dialog("生产商品");
        produce.findViewById(R.id.use_gold_layout).performClick();
        until(() -> ShadowToast.getLatestToast() != null && "金币不足".equals(toast()));
        // The dialog stays open and the land stays at 100, the idle state that unlock leaves it
        // in.
        assertTrue(produce.isShowing());
        assertEquals(100, status(2004));
    }

    @Test
    public void failedRequestsToastAndReachNoGlobalHandler() throws Exception {
        serverLand("unlock_land", 2001);
        serverLand("produce", 2001);
        serverLand("quicken", 2001);
        serverLand("harvest", 2001);
        guideDone();
        open();
        List<Throwable> unhandled = new ArrayList<>();
        // Collects every error Rx raises with no handler of its own; the last assertion expects
        // none.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        // A sale goes through; the server is gone before the shop list and the home rows reload.
        click(town.shop_layout);
        until(() -> dialog("商店") != null);
        idle(100);
        ((RecyclerView) dialog("商店").findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.task_btn).performClick();
        // The sale completes on another thread without the looper running, so this polls the
        // server's record for up to 5 s of real time.
        for (int i = 0; i < 500 && num("cash") != 30; i++) Thread.sleep(10);
        assertEquals(30, num("cash"));
        Thread.sleep(300);
        // With the server gone, every request from here on fails.
        server.stop();
        failureToasted();

        // Each posted event starts a reload whose failure must show the toast.
        BusProvider.post(new RefreshUserInfoEvent());
        failureToasted();
        BusProvider.post(new RefreshSellInfoEvent());
        failureToasted();
        // the trouble report that a random draw sends
        Method report = TownPage.class.getDeclaredMethod("requestAndRefresh", int.class);
        report.setAccessible(true);
        report.invoke(town, 2001);
        failureToasted();
        // Each of these taps starts a request that now fails.
        for (View v : new View[]{town.shop_layout, land(1001), town.daily_task, town.luck_task}) {
            click(v);
            failureToasted();
        }
        // "[]" means no failure reached RxJavaPlugins.
        assertEquals("[]", unhandled.toString());
    }

    @Test
    public void guideResumesAtItsFirstOpenStep() throws Exception {
        // With only flag 0 set, the guide skips its welcome dialog and shows the unlock prompt
        // that the full guide shows right after it.
        SP2Util.putBoolean("show_guide_view0", true);
        open();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The guide's step overlay is added as the decor's last child.
        until(() -> AppStart.texts(decor.getChildAt(decor.getChildCount() - 1)).contains("请先解锁店铺，才能生产商品"));
    }

    @Test
    public void unlockWithEnoughGoldElseCoinLack() throws Exception {
        serverLand("unlock_land", 2001, 2002, 2003);
        guideDone();
        open();
        // With enough gold, tapping the next land unlocks it directly, with no dialog, and leaves
        // 15 gold.
        click(land(2004));
        until(() -> "15".equals(town.user_gold.getText().toString()));
        assertEquals(100, status(2004));
        assertEquals("生产", text(land(2004), R.id.product_state_txt));
        assertTrue(shown(land(2005), R.id.unlock_layout));

        // At 15 gold the next land is too dear, so a dialog opens and neither the land nor the
        // gold changes on the server.
        click(land(2005));
        assertNotNull(dialog("金币不足"));
        assertEquals(0, status(2005));
        assertEquals(15, gold());
    }

    @Test
    public void produceWithGoldOrFreeThroughVideo() throws Exception {
        serverLand("unlock_land", 2001, 2002);
        guideDone();
        open();
        click(land(2001));
        Dialog produce = dialog("生产商品");
        // Producing on 2001 costs 5 gold, which leaves the counter at 40 afterwards.
        assertEquals("5", text(produce.getWindow().getDecorView(), R.id.use_gold));
        produce.findViewById(R.id.use_gold_layout).performClick();
        until(() -> shown(land(2001), R.id.progress_bar_layout));
        assertFalse(produce.isShowing());
        assertEquals(200, status(2001));
        assertEquals(40, gold());

        click(land(2002));
        Dialog free = dialog("生产商品");
        // The video route produces on 2002 and leaves the gold at 40.
        free.findViewById(R.id.play_reward_video).performClick();
        until(() -> !free.isShowing());
        watchVideo();
        until(() -> shown(land(2002), R.id.progress_bar_layout));
        assertEquals(200, status(2002));
        assertEquals(40, gold());
    }

    @Test
    public void speedUpWithRocketElseThroughVideo() throws Exception {
        serverLand("unlock_land", 2001, 2002);
        // Each cycle's quicken spends one rocket, so two cycles take the count from 3 down to the
        // 1 asserted after open().
        for (int i = 0; i < 2; i++) {
            serverLand("produce", 2001);
            serverLand("quicken", 2001);
            serverLand("harvest", 2001);
        }
        serverLand("produce", 2001, 2002);
        // 300 s and 400 s to go: a rocket takes 300 s off
        server.advance(-200);
        guideDone();
        open();
        assertEquals("1", town.small_rocket.getText().toString());

        click(land(2001));
        // buling is the finish effect the page shows once the rocket has finished 2001.
        until(() -> shown(land(2001), R.id.buling));
        assertEquals(300, status(2001));
        until(() -> "0".equals(town.small_rocket.getText().toString()));

        click(land(2002));
        Dialog small = dialog("加速器不足");
        // With no rockets left, the dialog offers video speed-ups, five left today; using one
        // leaves free_quicken_count at 4.
        assertTrue(text(small.getWindow().getDecorView(), R.id.receive_remain).contains("今日剩余5次"));
        small.findViewById(R.id.btn_receive).performClick();
        until(() -> !small.isShowing());
        watchVideo();
        until(() -> shown(land(2002), R.id.buling));
        until(() -> status(2002) == 300 && !shown(land(2002), R.id.progress_bar_layout));
        assertEquals(4, num("free_quicken_count"));
    }

    @Test
    public void brokenLandFromTheDrawIsRepairedThroughVideo() throws Exception {
        serverLand("unlock_land", 2001);
        serverLand("produce", 2001);
        // Setting the server clock back 1000 s keeps production far from done, so no completion
        // reload interferes while the loop draws.
        server.advance(-1000);
        guideDone();
        open();
        // Each home load draws once, five seconds on, whether to report trouble (10 in 95).
        long end = System.currentTimeMillis() + 60000;
        // Each round reloads the home and ticks five seconds, reaching that load's draw, for up to
        // 60 s of real time.
        while (!shown(land(2001), R.id.product_state_stop)) {
            assertTrue("no trouble drawn", System.currentTimeMillis() < end);
            BusProvider.post(new RefreshUserInfoEvent());
            tick(5);
        }
        // A drawn trouble leaves the land at status 201 and shows wupin_10 as its product image.
        assertEquals(201, status(2001));
        assertEquals(R.drawable.wupin_10, image(land(2001), R.id.product_img));

        click(land(2001));
        Dialog fix = dialog("店铺停电");
        assertEquals("您的糖果店断电了，生产停止", text(fix.getWindow().getDecorView(), R.id.shop_hint));
        fix.findViewById(R.id.play_reward_video).performClick();
        until(() -> !fix.isShowing());
        watchVideo();
        until(() -> !shown(land(2001), R.id.product_state_stop));
        // After the repair video the land leaves status 201.
        assertNotEquals(201, status(2001));
        assertEquals(55, gold());
    }

    @Test
    public void harvestCreditsGoldAndStocksTheGood() throws Exception {
        serverLand("unlock_land", 2001);
        serverLand("produce", 2001);
        serverLand("quicken", 2001);
        guideDone();
        open();
        // The land was already quickened, so a tap harvests it.
        View ready = land(2001);
        click(ready);
        // Waits on the server's stock because the harvest reply arrives on another thread.
        until(() -> stock(2001) == 1);
        assertEquals(55, gold());
        assertEquals(100, status(2001));
        // the +gold label and the coins flying to the counter, then the reload
        until(() -> shown(ready, R.id.reward_layout) && town.float_view.getChildCount() > 1);
        assertEquals("10", text(ready, R.id.gold_count));
        // The counter changes only when the reload that follows the harvest arrives.
        until(() -> "55".equals(town.user_gold.getText().toString()));
        assertEquals("生产", text(ready, R.id.product_state_txt));
    }

    @Test
    public void globalSpeedUpThroughVideo() throws Exception {
        serverLand("unlock_land", 2001);
        serverLand("produce", 2001);
        // 800 s to go: the global speed-up takes 900 s off
        server.advance(-700);
        guideDone();
        open();
        click(town.accelerateButton);
        Dialog all = dialog("全体加速");
        assertTrue(text(all.getWindow().getDecorView(), R.id.receive_remain).contains("今日剩余3次"));
        all.findViewById(R.id.play_reward_video).performClick();
        until(() -> !all.isShowing());
        watchVideo();
        until(() -> !shown(land(2001), R.id.progress_bar_layout));
        assertEquals(300, status(2001));
        // The server's rocket count after the global speed-up is 2.
        assertEquals(2, num("rocket_count"));
    }

    @Test
    public void chestAndShipThroughVideoThenRewardDialog() throws Exception {
        guideDone();
        open();
        // Lets the chest appear before it is tapped.
        idle(3100);
        click(town.float_chest);
        Dialog box = dialog("宝箱");
        box.findViewById(R.id.play_reward_video).performClick();
        until(() -> !box.isShowing());
        watchVideo();
        until(() -> dialog("恭喜获得") != null);
        Dialog reward = dialog("恭喜获得");
        assertEquals("20", text(reward.getWindow().getDecorView(), R.id.reward_count));
        assertEquals(R.drawable.icon_gold, image(reward.getWindow().getDecorView(), R.id.reward_icon));
        // The chest's 20 on top of the 50 gold leaves 70; the ship's 30 below brings it to 100.
        assertEquals(70, gold());
        idle(3100);
        // The chest stays hidden even after another 3.1 s have passed.
        assertNotEquals(View.VISIBLE, town.float_chest.getVisibility());
        reward.findViewById(R.id.close_view).performClick();

        click(land(1002));
        Dialog ship = dialog("商船到港");
        ship.findViewById(R.id.play_reward_video).performClick();
        until(() -> !ship.isShowing());
        watchVideo();
        until(() -> dialog("恭喜获得") != null);
        assertEquals("30", text(dialog("恭喜获得").getWindow().getDecorView(), R.id.reward_count));
        assertEquals(100, gold());
        assertFalse(shown(land(1002), R.id.float_view));

        // both come back once their wait is over
        server.advance(120);
        // an earlier reload still on its way may land last: reload again until the wait shows over
        int[] polls = {0};
        until(() -> {
            if (polls[0]++ % 25 == 0) BusProvider.post(new RefreshUserInfoEvent());
            return shown(land(1002), R.id.float_view);
        });
        // The chest shows again 3 s after the reload.
        idle(3100);
        assertEquals(View.VISIBLE, town.float_chest.getVisibility());
    }

    @Test
    public void warehouseShowsTheGoodsOwned() throws Exception {
        serverLand("unlock_land", 2001, 2002);
        serverLand("produce", 2001, 2002);
        // Harvesting 2001 twice and 2002 once leaves stock of 2 and 1, the two grid entries and
        // texts checked below.
        server.advance(200);
        serverLand("harvest", 2001, 2002);
        serverLand("produce", 2001);
        server.advance(100);
        serverLand("harvest", 2001);
        guideDone();
        open();
        // Land 1001 opens the warehouse.
        click(land(1001));
        until(() -> dialog("仓库") != null);
        Dialog warehouse = dialog("仓库");
        // Lets the RecyclerView lay out its children before they are read.
        idle(100);
        RecyclerView grid = warehouse.findViewById(R.id.recyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());
        List<String> texts = AppStart.texts(grid);
        assertTrue(texts.toString(), texts.contains("2") && texts.contains("1"));
    }

    @Test
    public void shopSellsARowInStockElseRefuses() throws Exception {
        serverLand("unlock_land", 2001);
        serverLand("produce", 2001);
        serverLand("quicken", 2001);
        serverLand("harvest", 2001);
        guideDone();
        open();
        click(town.shop_layout);
        until(() -> dialog("商店") != null);
        Dialog shop = dialog("商店");
        idle(100);
        RecyclerView rows = shop.findViewById(R.id.recyclerView);
        // The first row sells 2001's single good and adds cash, which is 30 afterwards.
        rows.getChildAt(0).findViewById(R.id.task_btn).performClick();
        until(() -> ShadowToast.getLatestToast() != null && "售卖成功".equals(toast()));
        assertEquals(0, stock(2001));
        assertEquals(30, num("cash"));
        // the home rows and the shop's list move on to the next row
        until(() -> "0.5元".equals(town.task_reward.getText().toString()));
        // The shop's own list shows the next row with two decimals, while the home row shows
        // "0.5元".
        until(() -> "0.50元".equals(text(rows.getChildAt(0), R.id.task_reward)));

        // With 2001's stock now 0, the next row is refused and cash stays at 30.
        rows.getChildAt(0).findViewById(R.id.task_btn).performClick();
        until(() -> "售卖条件不足".equals(toast()));
        assertEquals(30, num("cash"));
    }

    @Test
    public void musicSwitchPlaysPausesAndKeepsTheChoice() throws Exception {
        guideDone();
        open();
        // Music starts on, and each tap on the switch writes the choice to music_state.
        assertTrue(town.voice_control.isChecked());
        assertTrue(MediaPlayerHelper.getSecondaryInstance().mPlayer.isPlaying());
        town.voice_control.performClick();
        assertFalse(MediaPlayerHelper.getSecondaryInstance().mPlayer.isPlaying());
        assertFalse(SP2Util.getBoolean("music_state", true));
        town.voice_control.performClick();
        assertTrue(MediaPlayerHelper.getSecondaryInstance().mPlayer.isPlaying());
        // The third tap leaves the music off, so the reopened activity must read off and stay
        // silent.
        town.voice_control.performClick();

        open();
        assertFalse(town.voice_control.isChecked());
        assertFalse(MediaPlayerHelper.getSecondaryInstance().mPlayer.isPlaying());
    }

    @Test
    public void soundsPlayAgainAfterTheirPlayerWasReleased() throws Exception {
        MediaPlayerHelper helper = new MediaPlayerHelper();
        // Playing after release() must build a new player instead of failing.
        helper.release();
        helper.playRawResource(R.raw.golden);
        assertTrue(helper.mPlayer != null && helper.mPlayer.isPlaying());
    }

    @Test
    public void countdownOfADayOrMoreKeepsItsDaysInTheHours() {
        // 90061 s is 25 × 3600 + 60 + 1, so the hours show 25 instead of rolling over into days.
        assertEquals("25:01:01", DateUtils.formatCountdown(90061));
    }

    @Test
    public void newUserGuideRunsUnlockProduceSpeedUpHarvestSell() throws Exception {
        // No guide flags are set, so the whole guide runs from its welcome dialog.
        open();
        until(() -> dialog("欢迎来到温暖小镇") != null);
        dialog("欢迎来到温暖小镇").findViewById(R.id.rl_container).performClick();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        String[] steps = {"请先解锁店铺，才能生产商品", "解锁成功，开始生产商品吧", "生产的速度有点慢哦，使用加速器，\n 试试加速",
                "生产完成，可以收获商品啦", "商品到手，可以在店铺，进行售卖"};
        // Each step waits for its text in the top overlay, then taps that overlay to go on.
        for (int i = 0; i < steps.length; i++) {
            final String step = steps[i];
            until(() -> AppStart.texts(decor.getChildAt(decor.getChildCount() - 1)).contains(step));
            decor.getChildAt(decor.getChildCount() - 1).performClick();
            // At the second step, the tap opens the produce dialog without its video option, and
            // the step is paid with gold.
            if (i == 1) {
                Dialog produce = dialog("生产商品");
                assertFalse(shown(produce.getWindow().getDecorView(), R.id.play_reward_video));
                produce.findViewById(R.id.use_gold_layout).performClick();
            }
        }
        // The guide ends in the shop dialog with the good harvested and the land idle again.
        until(() -> dialog("商店") != null);
        assertEquals(1, stock(2001));
        assertEquals(100, status(2001));
        assertEquals(2, num("speeds"));
        assertTrue(SP2Util.getBoolean("show_guide_view5", false));
    }

    @Test
    public void buttonsOpenTasksCheckInSettingsAndBonus() throws Exception {
        guideDone();
        open();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        click(town.daily_task);
        // These two dialogs are views added to the decor rather than Dialog objects, so the check
        // is on the decor's top child.
        until(() -> decor.getChildAt(decor.getChildCount() - 1) instanceof DailyTaskDialog);
        click(town.luck_task);
        until(() -> decor.getChildAt(decor.getChildCount() - 1) instanceof LuckTaskDialog);

        click(town.sign_make_money);
        // getNextStartedActivity consumes the intent, so each assertion reads the intent from the
        // tap just before it; MoreActivity gets the fragment class in EXTRA_CLASS.
        assertEquals(DakaFragment.class.getName(), shadowOf(activity).getNextStartedActivity().getStringExtra(MoreActivity.EXTRA_CLASS));
        click(town.user_avatar);
        assertEquals(SettingFragment.class.getName(), shadowOf(activity).getNextStartedActivity().getStringExtra(MoreActivity.EXTRA_CLASS));
        click(town.daily_fenhong);
        Intent bonus = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewFragment.class.getName(), bonus.getStringExtra(MoreActivity.EXTRA_CLASS));
        assertTrue(bonus.getStringExtra(Constans.WEBVIEW_URL).contains("h5_view/index.html#/bonus"));
        // The bonus page is loaded from the intent's URL and must show its title text.
        WebTestBase.assertPageShows(WebTestBase.loadedUrl(bonus), "每日分红");
    }

    @Test
    public void shopRowCanCashOnlyWithEveryGoodInStock() {
        // Row 1 needs 3 of 2001 and 3 are owned, so it can cash; row 2 also needs one 2002, of
        // which none is owned, so it cannot.
        List<WithdrawShopItem> rows = WithdrawShopItem.get("{\"warehouse\":{\"2001\":3,\"2002\":0},\"sell_list\":["
                + "{\"sell_id\":1,\"cash\":\"0.30\",\"pro\":{\"2001\":3}},"
                + "{\"sell_id\":2,\"cash\":\"0.50\",\"pro\":{\"2001\":2,\"2002\":1}}]}");
        assertTrue(rows.get(0).canCash);
        assertFalse(rows.get(1).canCash);
        assertEquals(2, rows.get(1).products.size());
        // A product's count is the owned stock, so 2002 reads 0 even though the row needs one.
        assertEquals(0, rows.get(1).products.get(1).count);
    }
}
