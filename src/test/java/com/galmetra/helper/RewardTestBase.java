package com.galmetra.helper;

import android.app.Dialog;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.galmetra.bean.SubmitResponse;
import com.galmetra.bean.UserInfo;
import com.galmetra.control.BusProvider;
import com.galmetra.event.RefreshTaskEvent;
import com.galmetra.event.RefreshUserInfoEvent;
import com.galmetra.event.RefreshWebViewData;
import com.galmetra.listener.LoginHelper;
import com.galmetra.network.ApiClient;
import com.galmetra.preference.PreferencesUtils;
import com.galmetra.start.AppStart;
import com.galmetra.stubserver.GameServer;
import com.galmetra.utils.JsonUtils;
import com.galmetra.warmtown.R;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** A user logged in against the server stand-in; the bus events of a reward are recorded. */
@RunWith(RobolectricTestRunner.class)
public abstract class RewardTestBase {
    protected GameServer server;
    protected String uid;
    protected final List<Object> events = new ArrayList<>();
    private final Object recorder = new Object() {
        @Subscribe
        public void on(RefreshUserInfoEvent e) {
            events.add(e);
        }

        @Subscribe
        public void on(RefreshWebViewData e) {
            events.add(e);
        }

        @Subscribe
        public void on(RefreshTaskEvent e) {
            events.add(e);
        }
    };

    @Before
    public void logIn() {
        server = GameServer.start();
        PreferencesUtils.putString(71, server.baseUrl());
        UserInfo user = JsonUtils.fromJson(server.login("openid_j10"), UserInfo.class);
        LoginHelper.saveUserInfo(user);
        uid = user.uid;
        BusProvider.register(recorder);
    }

    @After
    public void stop() {
        BusProvider.unregister(recorder);
        GameServer.rewardChannel = "topon";
        server.stop();
    }

    /** A value of the user's state on the server. */
    protected int state(String key) {
        Object v = server.user(uid).get(key);
        return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
    }

    /**
     * Runs the main looper, its clock a second a step (ads play on it), while replies arrive. The
     * app times a play on the wall clock too (a close within 5 s counts as failed), so a step
     * takes 0.4 s.
     */
    protected boolean runUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            if (AppStart.idleUntil(done, 400)) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return AppStart.idleUntil(done, 2000);
    }

    /** The video_ad step done by the app's own client: the token and position for a payload. */
    protected SubmitResponse videoAd(String payload) {
        String b64 = new String(Base64.encode(payload.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
        return ApiClient.api.service().submitVideoAd(b64).blockingFirst().items;
    }

    /** A whole rewarded video as the server sees it (video_ad, then video_reward). */
    protected void watched(String payload) {
        String token = videoAd(payload).video_reward_info;
        ApiClient.api.service().submitVideoReward(new String(Base64.encode(token.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP))).blockingFirst();
    }

    protected long count(Class<?> type) {
        return events.stream().filter(type::isInstance).count();
    }

    protected static String lastToast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View view = ShadowToast.getLatestToast().getView();
        TextView text = view == null ? null : view.findViewById(R.id.tv_content);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    protected static boolean showing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
