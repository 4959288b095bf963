package com.galmetra.share;

import android.graphics.Bitmap;

import com.galmetra.bean.MiniProgram;

import java.util.List;

/**
 * What a page asks to share (parsed from the JS bridge's JSON).
 */
public class ShareInfo {
    public String id;
    public String from;
    /** 1: share to the timeline natively (one key); otherwise through the SDK. */
    public int share_way_wechat_timeline;
    /** 1: share to a friend natively (one key); 2: as a mini program; otherwise through the SDK. */
    public int share_way_wechat;
    public MiniProgram miniProgram;
    public String thumb;
    public List<String> thumbs;
    public String url;
    public String share_friend_url;
    public String title;
    public String description;
    /** Set in code only, never parsed. */
    public transient Bitmap bitmap;
}
