/*
 * Robolectric tests for the daily-task and lucky-task popups, the check-in page, the sell-record
 * list and the reward-ad dialog, run against the stub server provided by RewardTestBase. Helpers
 * fetch the task lists through ApiClient the way the town screen reads them, show popups through
 * XPopup, wait for RecyclerView rows and open fragments in MoreActivity. Tests set up server state
 * with watched and server.advance, then act on rows or buttons. They poll with runUntil until
 * counters read through state, toasts or adapter items change. Several stop the server mid-test to
 * check the failure toast and that loaded rows stay.
 */
package com.galmetra.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmetra.App;
import com.galmetra.activity.MoreActivity;
import com.galmetra.bean.DailyTask;
import com.galmetra.bean.DakaRecord;
import com.galmetra.bean.LuckTask;
import com.galmetra.bean.SubmitResponse;
import com.galmetra.bean.WithdrawRecord;
import com.galmetra.bean.ad.AdPosition;
import com.galmetra.control.BusProvider;
import com.galmetra.event.RefreshTaskEvent;
import com.galmetra.event.RefreshUserInfoEvent;
import com.galmetra.helper.RewardTestBase;
import com.galmetra.network.ApiClient;
import com.galmetra.start.AppStart;
import com.galmetra.ui.dialog.AdDialog568;
import com.galmetra.ui.dialog.AdUnionHelper;
import com.galmetra.ui.dialog.DailyTaskDialog;
import com.galmetra.ui.dialog.LuckTaskDialog;
import com.galmetra.utils.JsonUtils;
import com.galmetra.warmtown.R;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskScreensTest extends RewardTestBase {
    /**
     * Task payloads passed to watched: a sign-in, and lucky video task 1.
     */
    private static final String SIGN = "{\"type\":\"sign\"}";
    private static final String LUCKY = "{\"type\":\"lucky_task_video\",\"task_id\":1}";
    /**
     * Seconds in one day, passed to server.advance to move the stub's clock by a day.
     */
    private static final int DAY = 86400;
    /**
     * The toast the app shows when a request fails; matched against lastToast.
     */
    private static final String FAILED = "操作失败，请稍后重试";

    private MoreActivity host() {
        // A fresh MoreActivity on each call, taken through create, start and resume.
        return Robolectric.buildActivity(MoreActivity.class).setup().get();
    }

    /** The daily list as TownPage's daily_task button reads it. */
    private ArrayList<DailyTask> dailyTasks() throws Exception {
        // blockingFirst waits on the test thread for the reply; items is itself a JSON string, so
        // it is parsed again before task_list is read.
        JSONObject body = new JSONObject(ApiClient.api.service().getDailyTaskList().blockingFirst().string());
        return JsonUtils.parseList(new JSONObject(body.optString("items")).optString("task_list"), DailyTask.class);
    }

    /** The lucky tasks as TownPage's luck_task button reads them. */
    private LuckTask luckTask() throws Exception {
        JSONObject body = new JSONObject(ApiClient.api.service().getLuckyTaskList().blockingFirst().string());
        // The lucky tasks are the parsed items object of the reply.
        return JsonUtils.fromJson(body.optString("items"), LuckTask.class);
    }

    /** Shows a popup as TownPage does, then lets its list lay out. */
    private void shown(BasePopupView popup) throws Exception {
        new XPopup.Builder(popup.getContext()).asCustom(popup).show();
        RecyclerView list = popup.findViewById(R.id.recyclerView);
        // Rows appear only after layout, so this waits up to 3 s for at least one child.
        assertTrue(runUntil(() -> list.getChildCount() > 0, 3));
    }

    private void clickRow(RecyclerView list, int position, int id) throws Exception {
        // A row off screen has no view, so this waits up to 3 s for the row at that position
        // before clicking the given child in it.
        assertTrue(runUntil(() -> list.getLayoutManager().findViewByPosition(position) != null, 3));
        list.getLayoutManager().findViewByPosition(position).findViewById(id).performClick();
    }

    /** Opens a page in MoreActivity as the app does; the page's fragment once it is there. */
    private Fragment openFragment(Activity from, Fragment fragment) throws Exception {
        MoreActivity.startFragmentActivity(from, fragment);
        // The page builds its own fragment from the class name in EXTRA_CLASS, so it is searched
        // for by class, not by instance.
        FragmentActivity page = (FragmentActivity) AppStart.current(from);
        Fragment[] found = {null};
        assertTrue(runUntil(() -> {
            for (Fragment f : page.getSupportFragmentManager().getFragments()) {
                if (f.getClass() == fragment.getClass()) {
                    found[0] = f;
                }
            }
            // Polled for up to 3 s; the last fragment of a matching class wins.
            return found[0] != null;
        }, 3));
        return found[0];
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void dailyTaskClaimed() throws Exception {
        // One sign-in first, so daily row 1 starts claimable with status 1.
        watched(SIGN);
        MoreActivity activity = host();
        DailyTaskDialog dialog = new DailyTaskDialog(activity, dailyTasks());
        shown(dialog);
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        assertEquals(1, (int) ((DailyTask) adapter.getItem(1)).status);
        int speeds = state("speeds");
        clickRow(list, 1, R.id.task_btn);
        // Claiming moves the row to status 2, raises speeds by 2 and posts a user refresh.
        assertTrue(runUntil(() -> ((DailyTask) adapter.getItem(1)).status == 2, 5));
        assertEquals(speeds + 2, state("speeds"));
        assertTrue(count(RefreshUserInfoEvent.class) > 0);
    }

    @Test
    public void openDailyTasksJump() throws Exception {
        MoreActivity activity = host();
        DailyTaskDialog dialog = new DailyTaskDialog(activity, dailyTasks());
        shown(dialog);
        int gold = state("gold");
        clickRow(dialog.findViewById(R.id.recyclerView), 0, R.id.task_btn);
        // Row 0's button removes the popup, and the video that follows adds one video today and 10
        // gold; up to 30 s is allowed for that flow.
        assertNull(dialog.getParent());
        assertTrue(runUntil(() -> state("videos_today") == 1, 30));
        assertEquals(gold + 10, state("gold"));

        DailyTaskDialog again = new DailyTaskDialog(activity, dailyTasks());
        shown(again);
        // With no sign-in yet, row 1's button opens the check-in page instead of claiming.
        clickRow(again.findViewById(R.id.recyclerView), 1, R.id.task_btn);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DakaFragment.class.getName(), next.getStringExtra(MoreActivity.EXTRA_CLASS));
    }

    @Test
    public void luckyVideoTaskRaisesTheProgress() throws Exception {
        MoreActivity activity = host();
        LuckTaskDialog dialog = new LuckTaskDialog(activity, luckTask());
        shown(dialog);
        // Progress starts at 0/10; one video from row 0 moves it to 1/10, gives one star and sets
        // the row's finish_num to 1.
        assertEquals("0/10", text(dialog, R.id.task_progress_text));
        clickRow(dialog.findViewById(R.id.recyclerView), 0, R.id.task_btn);
        assertTrue(runUntil(() -> "1/10".equals(text(dialog, R.id.task_progress_text)), 30));
        assertEquals(1, state("stars"));
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        assertEquals(1, (int) ((LuckTask.TaskList) ((BaseQuickAdapter) list.getAdapter()).getItem(0)).finish_num);
    }

    @Test
    public void luckyCashWithdrawsOnlyWhenItCan() throws Exception {
        MoreActivity activity = host();
        LuckTaskDialog early = new LuckTaskDialog(activity, luckTask());
        shown(early);
        early.findViewById(R.id.task_reward).performClick();
        // Before enough progress, the reward button leaves the popup attached.
        assertTrue(early.isAttachedToWindow());
        early.dismiss();
        // Five lucky videos on each of two days, moving the stub clock one day after each batch.
        for (int day = 0; day < 2; day++) {
            for (int i = 0; i < 5; i++) {
                watched(LUCKY);
            }
            server.advance(DAY);
        }
        LuckTaskDialog dialog = new LuckTaskDialog(activity, luckTask());
        shown(dialog);
        dialog.findViewById(R.id.task_reward).performClick();
        // Now the reward button withdraws: the popup closes, stars drop to 0, one record is added
        // and the next cash entry has lucky_id 2.
        assertNull(dialog.getParent());
        assertTrue(runUntil(() -> "提现成功".equals(lastToast()), 5));
        assertEquals(0, state("stars"));
        assertEquals(1, ((List<?>) server.user(uid).get("records")).size());
        assertEquals(2, (int) luckTask().cash.lucky_id);
    }

    @Test
    public void failedTaskClaimAndReloadsToast() throws Exception {
        watched(SIGN);
        MoreActivity activity = host();
        // Fetched while the server is up and reused after it stops.
        LuckTask lucky = luckTask();
        DailyTaskDialog daily = new DailyTaskDialog(activity, dailyTasks());
        shown(daily);
        RecyclerView list = daily.findViewById(R.id.recyclerView);
        int speeds = state("speeds");
        // The claim goes through; the server is gone before the list reloads.
        clickRow(list, 1, R.id.task_btn);
        // Waits up to 5 s in 10 ms steps for the claim to reach the server, then 300 ms more so
        // its reply arrives before the stop; only the reload fails.
        for (int i = 0; i < 500 && state("speeds") == speeds; i++) Thread.sleep(10);
        Thread.sleep(300);
        server.stop();
        assertTrue(runUntil(() -> FAILED.equals(lastToast()), 5));
        // The row still offers the claim, which fails now (the same toast shows again a second on).
        ShadowToast.reset();
        Thread.sleep(1000);
        clickRow(list, 1, R.id.task_btn);
        assertTrue(runUntil(() -> FAILED.equals(lastToast()), 5));
        daily.dismiss();

        // The lucky popup shows data fetched earlier; the refresh event makes it reload from the
        // stopped server.
        LuckTaskDialog dialog = new LuckTaskDialog(activity, lucky);
        shown(dialog);
        ShadowToast.reset();
        Thread.sleep(1000);
        BusProvider.post(new RefreshTaskEvent("lucky_task_video"));
        assertTrue(runUntil(() -> FAILED.equals(lastToast()), 5));

        ShadowToast.reset();
        Thread.sleep(1000);
        // Opening the check-in page loads from the stopped server, which brings the same toast.
        openFragment(activity, new DakaFragment());
        assertTrue(runUntil(() -> FAILED.equals(lastToast()), 5));
    }

    @Test
    public void checkInThroughAVideo() throws Exception {
        DakaFragment daka = (DakaFragment) openFragment(host(), new DakaFragment());
        // Progress reads 0/3 once loaded; a video through the task button makes it 1/3,
        // signed_today 1 and the day count 1.
        assertTrue(runUntil(() -> "0/3".equals(daka.progress_text.getText().toString()), 5));
        daka.task_btn.performClick();
        assertTrue(runUntil(() -> "1/3".equals(daka.progress_text.getText().toString()), 30));
        assertEquals(1, state("signed_today"));
        assertEquals("1", daka.daka_count_day.getText().toString());
    }

    @Test
    public void signCashAndClockCashWithdraw() throws Exception {
        // Seven sign-ins, one per stub day.
        for (int i = 0; i < 7; i++) {
            watched(SIGN);
            server.advance(DAY);
        }
        DakaFragment daka = (DakaFragment) openFragment(host(), new DakaFragment());
        RecyclerView rows = daka.recyclerQuestionNew;
        BaseQuickAdapter adapter = (BaseQuickAdapter) rows.getAdapter();
        // Three cash rows once the page has loaded.
        assertTrue(runUntil(() -> adapter.getItemCount() == 3, 5));
        // The task button withdraws and adds one record.
        daka.task_btn.performClick();
        assertTrue(runUntil(() -> ((List<?>) server.user(uid).get("records")).size() == 1, 5));
        // Row 0's reward layout withdraws too: the row reaches status 3, a second record exists
        // and the success toast shows.
        clickRow(rows, 0, R.id.reward_layout);
        assertTrue(runUntil(() -> ((DakaRecord.ClockCashList) adapter.getItem(0)).status == 3, 5));
        assertEquals(2, ((List<?>) server.user(uid).get("records")).size());
        assertEquals("提现成功", lastToast());
    }

    @Test
    public void sellRecordsPageUntilTheLast() throws Exception {
        // Twelve records; the first page holds 10, and scrolling to row 9 loads the other 2.
        for (int i = 1; i <= 12; i++) {
            server.addRecord(uid, "售卖商品" + i, 30);
        }
        WithDrawRecordFragment page = (WithDrawRecordFragment) openFragment(host(), WithDrawRecordFragment.newInstance());
        RecyclerView list = page.recyclerQuestionNew;
        assertTrue(runUntil(() -> list.getAdapter().getItemCount() == 10, 5));
        list.scrollToPosition(9);
        assertTrue(runUntil(() -> list.getAdapter().getItemCount() == 12, 5));
        list.scrollToPosition(11);
        // runUntil with a condition that never holds just runs the looper for 2 s, giving any
        // further page request time to land; the count stays 12.
        runUntil(() -> false, 2);
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        assertEquals(12, adapter.getItemCount());
        // Record 1 was added first and sits at position 11, so the list runs newest first.
        assertEquals("售卖商品1", ((WithdrawRecord) adapter.getItem(11)).title);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void sellRecordsKeepTheirRowsWhenALaterPageFails() throws Exception {
        for (int i = 1; i <= 12; i++) {
            server.addRecord(uid, "售卖商品" + i, 30);
        }
        WithDrawRecordFragment page = (WithDrawRecordFragment) openFragment(host(), WithDrawRecordFragment.newInstance());
        RecyclerView list = page.recyclerQuestionNew;
        assertTrue(runUntil(() -> list.getAdapter().getItemCount() == 10, 5));
        server.stop();
        list.scrollToPosition(9);
        // The result is ignored: this only gives the failed page 3 s, and the checks below expect
        // the empty layout to stay hidden and the 10 rows to stay.
        runUntil(() -> page.layout_empty.getVisibility() == View.VISIBLE, 3);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, page.layout_empty.getVisibility());
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void sellRecordsEmptyAndOffline() throws Exception {
        WithDrawRecordFragment empty = (WithDrawRecordFragment) openFragment(host(), WithDrawRecordFragment.newInstance());
        // With no records the empty layout shows and the list is gone.
        assertTrue(runUntil(() -> empty.layout_empty.getVisibility() == View.VISIBLE, 5));
        assertEquals(View.GONE, empty.recyclerQuestionNew.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the page show its no-network layout and keep the empty
        // layout hidden.
        shadowOf(cm).setActiveNetworkInfo(null);
        WithDrawRecordFragment offline = (WithDrawRecordFragment) openFragment(host(), WithDrawRecordFragment.newInstance());
        assertEquals(View.VISIBLE, offline.layoutNetEmpty.getVisibility());
        assertEquals(View.GONE, offline.layout_empty.getVisibility());
    }

    private static AdPosition feed(String channel) {
        // An ad slot with fixed app and position ids for the given channel.
        AdPosition position = new AdPosition();
        position.appId = "stub_app";
        position.positionId = "stub_feed";
        position.channel = channel;
        return position;
    }

    @Test
    public void rewardDialogCountsDownShowsTheAdAndPlaysTheVideo() throws Exception {
        MoreActivity activity = host();
        SubmitResponse response = videoAd("{\"type\":\"box\"}");
        // Score 20 shows as +20金币 and, after the action button, is added to gold.
        response.score = "20";
        response.ad_info.score_type = 1;
        response.ad_info.big_img_ad = feed("topon");
        boolean[] closed = {false};
        AdDialog568 dialog = new AdDialog568(activity, response, ok -> closed[0] = true, null);
        // create() builds the views, so the watcher is attached before show starts the countdown.
        dialog.create();
        TextView count = dialog.findViewById(R.id.count_down_time);
        View close = dialog.findViewById(R.id.iv_close);
        List<String> seen = new ArrayList<>();
        // Records every countdown text; 3, 2 and 1 are expected before the close button shows.
        count.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int before, int n) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int n) {
                seen.add(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        dialog.show();
        assertTrue(runUntil(dialog::isShowing, 2));
        // Up to 8000 ms for the countdown to hide and the close button to appear.
        AppStart.idleUntil(() -> count.getVisibility() == View.GONE && close.getVisibility() == View.VISIBLE, 8000);
        assertEquals(Arrays.asList("3", "2", "1"), seen);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals("+20金币", text(dialog.getWindow().getDecorView(), R.id.reward_score));
        assertTrue(AppStart.texts(dialog.findViewById(R.id.ad_template_layout)).contains("广告标题"));

        int gold = state("gold");
        dialog.findViewById(R.id.action_button).performClick();
        assertTrue(runUntil(() -> state("gold") == gold + 20, 30));
        assertFalse(dialog.isShowing());
        // The action path closes the dialog without calling the close callback.
        assertFalse(closed[0]);
    }

    @Test
    public void failedTopOnAdEndsTheAdFlow() throws Exception {
        AdPosition none = feed("topon");
        // An empty position id makes the load fail, which must still call the finish callback
        // within 2 s.
        none.positionId = "";
        boolean[] finished = {false};
        new AdUnionHelper(host(), none, null, AdUnionHelper.MODE_CALLBACK, ad -> { }, () -> finished[0] = true).load();
        assertTrue(runUntil(() -> finished[0], 2));
    }

    @Test
    public void rewardDialogWithoutAResponseStillPlaysTheVideo() throws Exception {
        // A null response still yields a dialog whose action button handles the click and closes
        // it.
        AdDialog568 dialog = new AdDialog568(host(), null, ok -> { }, null);
        dialog.show();
        assertTrue(runUntil(dialog::isShowing, 2));
        assertTrue(dialog.findViewById(R.id.action_button).performClick());
        assertTrue(runUntil(() -> !dialog.isShowing(), 2));
    }

    @Test
    public void adFreeUserGetsNoAd() throws Exception {
        // With is_noad_mode 1 the dialog shows the no-ad button instead of the action button and
        // no ad views; tapping it passes false to the callback.
        App.getCurrentUser().is_noad_mode = 1;
        MoreActivity activity = host();
        SubmitResponse response = videoAd("{\"type\":\"box\"}");
        response.ad_info.big_img_ad = feed("topon");
        boolean[] result = {true};
        AdDialog568 dialog = new AdDialog568(activity, response, ok -> result[0] = ok, null);
        dialog.show();
        assertTrue(runUntil(dialog::isShowing, 2));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.no_ad_btn).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.action_button).getVisibility());
        assertEquals(0, ((android.view.ViewGroup) dialog.findViewById(R.id.ad_template_layout)).getChildCount());
        dialog.findViewById(R.id.no_ad_btn).performClick();
        assertTrue(runUntil(() -> !dialog.isShowing(), 2));
        assertFalse(result[0]);
    }
}
