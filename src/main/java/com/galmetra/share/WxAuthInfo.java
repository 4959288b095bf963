package com.galmetra.share;

/**
 * WeChat's access-token and user-info answers (both parsed into this class).
 */
public class WxAuthInfo {
    public String access_token;
    public String openid;
    public String nickname;
    public String headimgurl;
    /** 1 male, 2 female, 0 or null unknown. */
    public Integer sex;
    public String unionid;
    public String country;
    public String province;
    public String city;

    public String getGendar() {
        if (sex == null) {
            return "";
        }
        switch (sex) {
            case 1:
                return "男";
            case 2:
                return "女";
            default:
                return "";
        }
    }
}
