package com.galmetra.bean.ad;

import android.text.TextUtils;

import com.galmetra.utils.JsonUtils;
import com.galmetra.utils.SP2Util;

/** The ad placements per use: {splash{adPosition}, reward_video{adPosition}}. */
public class AdStrategy {

    public Strategy splash;
    public Strategy reward_video;

    public static class Strategy {
        public AdPosition adPosition;
        public AdPosition repairAdPosition;
    }

    /** The strategy last saved under SP2 "AD_STRATEGY", null when none. */
    public static AdStrategy get() {
        String json = SP2Util.getString("AD_STRATEGY");
        return TextUtils.isEmpty(json) ? null : JsonUtils.fromJson(json, AdStrategy.class);
    }
}
