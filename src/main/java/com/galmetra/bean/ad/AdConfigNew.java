package com.galmetra.bean.ad;

/** The ad configuration kept in pref 50 (App.getAdConfig). */
public class AdConfigNew {
}
