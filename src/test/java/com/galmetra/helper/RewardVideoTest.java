package com.galmetra.helper;

import android.app.Dialog;

import com.galmetra.activity.MoreActivity;
import com.galmetra.bean.SubmitResponse;
import com.galmetra.bean.ad.AdPosition;
import com.galmetra.event.RefreshTaskEvent;
import com.galmetra.event.RefreshUserInfoEvent;
import com.galmetra.event.RefreshWebViewData;
import com.galmetra.start.AppStart;
import com.galmetra.stubserver.GameServer;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RewardVideoTest extends RewardTestBase {
    /**
     * Payload of a lucky task video. videoAd(LUCKY) sends it base64-encoded to the server's
     * video_ad step.
     */
    private static final String LUCKY = "{\"type\":\"lucky_task_video\",\"task_id\":1}";
    private final RewardVideoAdManager manager = RewardVideoAdManager.getInstance();

    /**
     * A fresh MoreActivity taken through setup(), serving only as the activity the manager plays
     * in.
     */
    private MoreActivity host() {
        return Robolectric.buildActivity(MoreActivity.class).setup().get();
    }

    @Test
    public void videoPlaysOnTheServersChannelThenTheServerGrants() throws Exception {
        MoreActivity activity = host();
        // The same user plays once per channel, so stars grow by one each pass: after the third
        // pass (i = 2) the server holds 3. That is why events are cleared each pass while stars
        // are compared with i + 1.
        String[] channels = {"topon", "QQ", "TOUTIAO"};
        for (int i = 0; i < channels.length; i++) {
            GameServer.rewardChannel = channels[i];
            events.clear();
            boolean[] then = {false};
            manager.setPendingTaskId("lucky_task_video");
            manager.playRewardVideoThen(activity, LUCKY, "观看完整视频可获得幸运星哦~", () -> then[0] = true);
            // The task refresh is the event waited for; the 30-step budget covers the ad's play
            // time on the looper clock.
            assertTrue(channels[i], runUntil(() -> count(RefreshTaskEvent.class) == 1, 30));
            assertTrue(then[0]);
            assertEquals(i + 1, state("stars"));
            assertEquals(1, count(RefreshUserInfoEvent.class));
            assertEquals(1, count(RefreshWebViewData.class));
            // The task event is taken from the end of the list, so it must arrive after the
            // user-info and web-view refreshes, or the cast fails.
            RefreshTaskEvent event = (RefreshTaskEvent) events.get(events.size() - 1);
            assertEquals("lucky_task_video", event.type);
            assertEquals(3, event.items.reward_type);
        }
    }

    @Test
    public void closeBeforeTheRewardGivesNothing() throws Exception {
        MoreActivity activity = host();
        GameServer.rewardChannel = "QQ";
        // The ad from before the play is kept, so the wait below succeeds only once the manager
        // holds a new QQ ad that has shown.
        RewardVideoAD before = manager.qqRewardVideoAd;
        manager.playRewardVideoThen(activity, LUCKY, "", () -> { });
        assertTrue(runUntil(() -> manager.qqRewardVideoAd != before && manager.qqRewardVideoAd.hasShown(), 5));
        // Two more looper steps pass before the close, well short of a full play.
        runUntil(() -> false, 2);
        // the user closes the video two seconds in
        Field listener = RewardVideoAD.class.getDeclaredField("listener");
        // The SDK keeps its listener in a private field, so it is read by reflection and its
        // onADClose is called as the SDK would call it.
        listener.setAccessible(true);
        ((RewardVideoADListener) listener.get(manager.qqRewardVideoAd)).onADClose();
        AppStart.idleUntil(() -> false, 1000);
        // After an early close, neither stars nor today's video count change, and no task refresh
        // is posted.
        assertEquals(0, state("stars"));
        assertEquals(0, state("videos_today"));
        assertEquals(0, count(RefreshTaskEvent.class));
    }

    @Test
    public void failedLoadEndsTheLoadingDialogAndTheFlow() throws Exception {
        MoreActivity activity = host();
        // Each channel gets a position with an empty id, a load expected to fail, while the
        // video_ad token is still a real one from the server.
        for (String channel : new String[]{"topon", "QQ", "TOUTIAO"}) {
            AdPosition none = new AdPosition();
            none.channel = channel;
            none.positionId = "";
            int[] finished = {0};
            manager.setOnFinishCallback(() -> finished[0]++);
            manager.playRewardVideo(activity, videoAd(LUCKY).video_reward_info, none, null);
            // The loading dialog must be up right after the call, before the looper runs, and gone
            // once the finish callback has run once.
            Dialog loading = latestDialog();
            assertTrue(channel, showing(loading));
            assertTrue(channel, runUntil(() -> finished[0] == 1, 20));
            assertFalse(channel, loading.isShowing());
        }
        // Three video_ad calls with no reward step leave today's video count at 0.
        assertEquals(0, state("videos_today"));
    }

    @Test
    public void refusedRewardStillEndsTheFlow() throws Exception {
        MoreActivity activity = host();
        // The token is taken before the full sign video is watched, so when it is played the sign
        // reward is already used. The flow must still end with one finish call.
        SubmitResponse earlier = videoAd("{\"type\":\"sign\"}");
        watched("{\"type\":\"sign\"}");
        int[] finished = {0};
        manager.setOnFinishCallback(() -> finished[0]++);
        manager.playRewardVideoNoCallback(activity, earlier.video_reward_info, earlier.getRewardVideoAd());
        assertTrue(runUntil(() -> finished[0] == 1, 30));
        // Only the earlier watched video counts.
        assertEquals(1, state("videos_today"));
    }

    @Test
    public void refusedPayloadPlaysNothing() throws Exception {
        MoreActivity activity = host();
        // Signing is used up first, so this request is refused: the toast appears, no dialog is
        // ever shown and the then-callback never runs.
        watched("{\"type\":\"sign\"}");
        boolean[] then = {false};
        manager.playRewardVideoThen(activity, "{\"type\":\"sign\"}", "观看完整视频，可完成一次签到", () -> then[0] = true);
        assertTrue(runUntil(() -> "今日已签到".equals(lastToast()), 3));
        assertFalse(then[0]);
        assertNull(latestDialog());
        assertEquals(1, state("videos_today"));
    }
}
