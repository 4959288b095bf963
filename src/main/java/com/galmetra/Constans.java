/*
 * Shared constants: integer codes for share targets, Intent and Bundle keys for web view pages,
 * string tags for reward-video kinds, jump actions and tracking types, plus two static methods
 * that return fixed strings for the app type and the user token file name.
 */
package com.galmetra;

public interface Constans {


    int WX = 2;
    int QQ = 5;
    int WX_PIC = 6;
    int WXF = 1;
    int WXF_PIC = 8;
    int SINA = 3;
    int QQ_ZONE = 4;
    double exchange_rate = 100000.0;//提现兑换比例
    String NEED_PARAM = "need_param";// 跳转到webview是否需要请求接口后去参数请求参数
    String  toutiao_app_id="TOUTIAO_APP_ID";
    /**
     * Same value as JumpTo.PLAY_REWARD_VIDEO, so a string compared with either constant gives the
     * same result.
     */
    String PLAY_REWARD_VIDEO = "play_reward_video";
    String TASK_ID = "task_id";
    interface RewardVideoType{
        String FLOAT_BOX = "float_box";//漂流瓶
        String FLOAT_SHIP = "float_ship";//漂流船
        String DAKA_SIGN = "daka_sign";//打卡签到
        String FREE_QUICKEN = "free_quicken";//免费加速
        String DAILY_TASK_VIDEO="daily_task_video";//每日任务
        String LUCKY_TASK_VIDEO="lucky_task_video";//幸运任务


    }
    interface JumpTo{
        String PLAY_REWARD_VIDEO="play_reward_video";//看激励视频
        String GOTO_SIGN_PAGE="goto_sign_page";//跳转签到页面
    }
    interface TrackType {

        String CASH = "cash";//提现
        String RED = "red";//红包
        String BREAK_RED = "break_red";//加速破解
        String DAILY_DIVIDEND = "daily_dividend";//每日分红
        String QY_CASH = "qy_cash";
        String CG_TASK_WIN = "cg_task_win";
        String DAY_SIGN = "day_sign";

    }

    /**
     * Keys under which MoreActivity puts the page URL, title, task id and other web view arguments
     * into its Bundle.
     */
    String WEBVIEW_URL = "url";
    String WEBVIEW_html_data = "html_data";
    String WEBVIEW_TITLE = "title";
    String IS_SHOW_TIME_RECORD = "is_show_time_record";
    String baidu_appid = "baidu_appid";
    String ENABLE_SWIPE_BACK = "enable_swipe_back";


    static String getAppType() {
        return "guess_song";
    }

    static String getUserToken() {
        return "guess_song.dat";
    }


    String WAKE_APP="WAKE_APP";

    String URL_TYPE = "url_type";
     String topon = "topon";
     String topon_app_id = "TOPON_APP_ID";
}
