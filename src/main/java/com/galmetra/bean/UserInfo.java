/*
 * Models the logged-in user and can be passed between Android components as a Parcelable. Its
 * nested NoticeInfo holds four counters and is also a Parcelable. Most values are kept as strings:
 * getters such as getGender parse them with BaseDataParse.parseInt, defaulting to 0, while isTest
 * and isBindMobile compare against the exact string "1". Two static helpers format a money string
 * and a score string for display. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order, because a Parcel is read back strictly in write order.
 */
package com.galmetra.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.galmetra.utils.BaseDataParse;
import com.galmetra.utils.StringUtils;

public class UserInfo implements Parcelable {
    public String uid;       // 用户的内部id
    public String invite_code;//邀请码
    public String mobile;     // 手机号码
    public String flag;
    public String gender;     // 性别
    public String phone_status;         // 绑定手机状态 1:已绑定
    public String qq_status;         // qq绑定状态
    public String wx_status;         // 微信绑定状态
    public String nickname;   // 用户昵称
    public String avatar;     // 用户头像
    public String token_sign; // 登录态token
    public String is_register;// 注册状态
    public String score; // 积分
    public NoticeInfo notice_info;
    public String money;
    public String cash_progress;
    public String contact_qq;

    public String userstype;//1：test模式
    /**
     * 免广告模式
     */
    public int is_noad_mode;

    public int user_status;

    /**
     * True only when userstype is exactly "1"; null or any other value means not test mode.
     */
    public boolean isTest() {
        return "1".equals(userstype);
    }

    /**
     * Parses the string with BaseDataParse.parseInt, defaulting to 0; the phone, QQ and WeChat
     * status getters work the same way.
     */
    public int getGender() {
        return BaseDataParse.parseInt(gender, 0);
    }

    public int getPhone_status() {
        return BaseDataParse.parseInt(phone_status, 0);
    }

    public int getQq_status() {
        return BaseDataParse.parseInt(qq_status, 0);
    }

    public int getWx_status() {
        return BaseDataParse.parseInt(wx_status, 0);
    }

    /**
     * Shows the raw money followed by the value scaled by 1e-05. For example, "250000" becomes 2.5
     * before StringUtils.formatNumber formats it and 元 is appended.
     */
    public static CharSequence getUserMoneyString(String money) {
        String roundMoney = "≈" + StringUtils.formatNumber(BaseDataParse.parseInt(money, 0) * 1e-05f) + "元";
        return StringUtils.safeText(money) + roundMoney;
    }

    /**
     * A string that fails to parse counts as 0. Values up to and including 10000 are shown as the
     * plain integer. Larger ones are scaled by 0.0001 and suffixed with 万, so "25000" becomes 2.5,
     * formatted by StringUtils.formatNumber, followed by 万.
     */
    public static String getUserScoreString(String score) {
        int scoreInt = BaseDataParse.parseInt(score, 0);
        String scoreText = String.valueOf(scoreInt);
        if (scoreInt > 10000) {
            float scoreFloat = scoreInt * 0.0001f;
            scoreText = StringUtils.formatNumber(scoreFloat) + "万";
        }
        return scoreText;
    }

    /**
     * The four counters are parceled as ints in declaration order, and the Parcel constructor must
     * read them in that same order.
     */
    public static class NoticeInfo implements Parcelable {

        public int break_red_dlq_count;
        public int cg_task_dlq_count;
        public int daily_task_dlq_count;
        public int lottery_dlq_count;

        public static final Creator<NoticeInfo> CREATOR = new Creator<NoticeInfo>() {
            @Override
            public NoticeInfo createFromParcel(Parcel in) {
                return new NoticeInfo(in);
            }

            @Override
            public NoticeInfo[] newArray(int size) {
                return new NoticeInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(break_red_dlq_count);
            dest.writeInt(cg_task_dlq_count);
            dest.writeInt(daily_task_dlq_count);
            dest.writeInt(lottery_dlq_count);
        }

        public NoticeInfo() {
        }

        protected NoticeInfo(Parcel in) {
            break_red_dlq_count = in.readInt();
            cg_task_dlq_count = in.readInt();
            daily_task_dlq_count = in.readInt();
            lottery_dlq_count = in.readInt();
        }
    }

    /**
     * Parcels its two strings in a fixed order. As a non-static inner class, it can only be
     * created with an enclosing UserInfo instance.
     */
    public class AlipayInfo implements Parcelable {
        public String username;
        public String account;

        public final Creator<AlipayInfo> CREATOR = new Creator<AlipayInfo>() {
            @Override
            public AlipayInfo createFromParcel(Parcel in) {
                return new AlipayInfo(in);
            }

            @Override
            public AlipayInfo[] newArray(int size) {
                return new AlipayInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(username);
            dest.writeString(account);
        }

        public AlipayInfo() {
        }

        protected AlipayInfo(Parcel in) {
            username = in.readString();
            account = in.readString();
        }
    }

    @Override
    public String toString() {
        return "uid:" + uid + " phone:" + mobile + " nickname:" + nickname;
    }

    /**
     * Uses the raw string, so this is true only for exactly "1".
     */
    public boolean isBindMobile() {

        return "1".equals(phone_status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in UserInfo(Parcel). notice_info goes in as a nested
        // Parcelable between is_register and money, so adding a field means adding it at the same
        // position in both places.
        dest.writeString(uid);
        dest.writeString(invite_code);
        dest.writeString(mobile);
        dest.writeString(flag);
        dest.writeString(gender);
        dest.writeString(phone_status);
        dest.writeString(qq_status);
        dest.writeString(wx_status);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(token_sign);
        dest.writeString(is_register);
        dest.writeParcelable(notice_info, flags);
        dest.writeString(money);
        dest.writeString(score);
        dest.writeString(userstype);
    }

    public UserInfo() {
    }

    protected UserInfo(Parcel in) {
        uid = in.readString();
        invite_code = in.readString();
        mobile = in.readString();
        flag = in.readString();
        gender = in.readString();
        phone_status = in.readString();
        qq_status = in.readString();
        wx_status = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        token_sign = in.readString();
        is_register = in.readString();
        // readParcelable needs NoticeInfo's class loader to rebuild the nested object, and it
        // yields null when null was written.
        notice_info = in.readParcelable(NoticeInfo.class.getClassLoader());
        money = in.readString();
        score = in.readString();
        userstype = in.readString();
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
