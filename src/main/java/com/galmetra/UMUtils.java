/*
 * Sends analytics calls through the agent. Named events go out only when the id is non-empty. Ad
 * events are sent as "ad_event" with the placement's channel, its position id and an action word.
 * Pause and resume are passed straight through.
 */
package com.galmetra;

import android.app.Activity;
import android.text.TextUtils;

import com.galmetra.bean.ad.AdPosition;
import com.galmetra.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Umeng statistics: custom events, ad events and the activity session.
 */
public class UMUtils {
    private static final String[] AD_ACTIONS = {"request", "show", "click"};

    public static void onEvent(String eventId) {
        if (!TextUtils.isEmpty(eventId)) {
            MobclickAgent.onEvent(App.getAppContext(), eventId);
        }
    }

    /**
     * @param action 0 request, 1 shown, 2 clicked
     */
    public static void onAdEvent(AdPosition position, int action) {
        // An action outside 0..2 would index past AD_ACTIONS, so the call is dropped; for example,
        // action 1 is sent as "show" and action 3 is ignored.
        if (position == null || action < 0 || action >= AD_ACTIONS.length) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("channel", StringUtils.safeText(position.channel));
        map.put("position_id", StringUtils.safeText(position.positionId));
        map.put("action", AD_ACTIONS[action]);
        MobclickAgent.onEvent(App.getAppContext(), "ad_event", map);
    }

    public static void onPause(Activity activity) {
        MobclickAgent.onPause(activity);
    }

    public static void onResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }
}
