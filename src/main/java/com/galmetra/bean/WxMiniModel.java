package com.galmetra.bean;

/** What a mini program hands back: is_wap 1 opens url in the bridge page, else in the ad page. */
public class WxMiniModel {

    public int is_wap;
    public String url;
}
