/*
 * Carries the result of submitting an answer, plus optional ad and reward settings in ad_info, and
 * turns them into display text and ad positions. Each text getter prefers a non-empty value from
 * ad_info. Otherwise it falls back to a built-in string or to text built from score, so it returns
 * a string even when ad_info is null. The ad getters return an AdPosition only when its positionId
 * is non-empty, and null otherwise. getAdType falls back to the answer_error constant when ad_info
 * or its ad_type is missing.
 */
package com.galmetra.bean;

import android.text.TextUtils;

import com.galmetra.bean.ad.AdPosition;

public class SubmitResponse {

    public static final String answer_error = "answer_error";
    public static final String relive_answer_error = "relive_answer_error";
    public static final String continue_stop_answer_error = "continue_stop_answer_error";
    public static final String answer_right = "answer_right";
    public static final String answer_resubmit = "answer_resubmit";
    public static final String answer_time_limit = "answer_time_limit";

    public static final String first_answer = "first_answer";

    public static final String first_withdraw = "first_withdraw";

    public static final String play_time_limit = "play_time_limit";
    public static final String network_error_limit = "network_error_limit";

    public int is_right;
    public int reward_type;
    public int status;
    public String reward_num;
    public String score;
    public String title;
    public String desc;
    public String video_reward_info;
    public AdRewardInfoBean ad_info;
    public int time;
    public AdPosition video_ad;

    public String getBtnText() {
        if (ad_info == null || ad_info.btn_info == null || TextUtils.isEmpty(ad_info.btn_info.desc)) {
            return "看视频最高翻3-5倍";
        }
        return ad_info.btn_info.desc;
    }

    public String getNextBtnText() {
        if (ad_info == null || ad_info.btn_info == null || TextUtils.isEmpty(ad_info.btn_info.descs)) {
            return "领奖，开始下一首";
        }
        return ad_info.btn_info.descs;
    }

    /**
     * Falls back to a plus sign followed by getHighLightText. With score "100" and score type 1
     * this gives "+100金币".
     */
    public String getRewardDesc() {
        if (ad_info == null || ad_info.desc == null || TextUtils.isEmpty(ad_info.desc)) {
            return "+" + getHighLightText();
        } else {
            return ad_info.desc;
        }
    }

    public String getRewardDesc1() {
        if (ad_info == null || ad_info.desc_1 == null || TextUtils.isEmpty(ad_info.desc_1)) {
            return "+" + getHighLightText();
        } else {
            return ad_info.desc_1;
        }
    }

    /**
     * The top-level desc comes first. Only when it is empty does the ad_info text, or the
     * score-based text from getRewardDesc, apply.
     */
    public String getDesc() {
        if (desc == null || TextUtils.isEmpty(desc)) {
            return getRewardDesc();
        } else {
            return desc;
        }
    }

    public String getRewardTitle() {
        if (ad_info == null || ad_info.title == null || TextUtils.isEmpty(ad_info.title)) {
            return "恭喜您获得" + score;
        } else {
            return ad_info.title;
        }
    }

    /**
     * A top-level video_ad is returned as soon as it is non-null, without the positionId check
     * that the copy in ad_info must pass.
     */
    public AdPosition getRewardVideoAd() {
        if (video_ad != null) {
            return video_ad;
        }
        if (ad_info == null || ad_info.reward_video_ad == null || TextUtils.isEmpty(ad_info.reward_video_ad.positionId)) {
            return null;
        }
        return ad_info.reward_video_ad;
    }

    public AdPosition getBigImageAd() {
        if (ad_info == null || ad_info.big_img_ad == null || TextUtils.isEmpty(ad_info.big_img_ad.positionId)) {
            return null;
        }
        return ad_info.big_img_ad;
    }

    public AdPosition getInterstitialAd() {
        if (ad_info == null || ad_info.interstitial_ad == null || TextUtils.isEmpty(ad_info.interstitial_ad.positionId)) {
            return null;
        }
        return ad_info.interstitial_ad;
    }

    /**
     * Only the exact value 1 forces the video; a null ad_info gives false.
     */
    public boolean forceVideo() {
        if (ad_info != null && ad_info.force_video == 1) {
            return true;
        }

        return false;
    }

    public String getVideoRewardInfo() {
        return video_reward_info;
    }

    /**
     * Returns 1 only when ad_info is null. An ad_info whose score_type was never set holds the int
     * default 0.
     */
    public int getScoreType() {
        if (ad_info != null) {
            return ad_info.score_type;
        }
        return 1;
    }

    /**
     * Type 1 is shown in 金币 and every other type in 元. For example, score "3" with type 0 gives
     * "3元".
     */
    public String getHighLightText() {
        String suffix = getScoreType() == 1 ? "金币" : "元";
        return score + suffix;
    }

    public String getAdType() {
        if (ad_info == null || ad_info.ad_type == null) {
            return SubmitResponse.answer_error;
        }
        return ad_info.ad_type;
    }

    public static class BtnInfo {

        public int status;
        public String desc;
    }


    public static class AdRewardInfoBean {

        public AdPosition reward_video_ad;
        public AdPosition interstitial_ad;
        public AdPosition big_img_ad;
        public String ad_type;
        public BtnInfoBean btn_info;
        public float add_cash_rate;
        public float total_cash_rate;
        public String title;
        public String desc;
        public String desc_1;
        public String desc_2;
        public int score_type;
        public String question_id;
        public String video_desc;
        public int force_video;
        public int show_type = 1;
        public int btn_status = 1;

        public static class BtnInfoBean {

            public String desc;
            public String descs;
        }
    }
}
