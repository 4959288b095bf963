/*
 * Maps the nine ids 2001 to 2009 to fixed per-shop data: a price string, a building drawable, an
 * item drawable, a display name and a pair of position offsets. Each lookup is a separate switch
 * over the same ids, so adding a shop means adding a case to all five methods. Any other id
 * matches no case and gets the method's starting value: an empty string, -1 or {0, 0}.
 * WithdrawShopItem.get walks the same range as i + 2001 for i from 0 to 8.
 */
package com.galmetra.bean;

import com.galmetra.warmtown.R;

public class HomeDataConfig {

    /**
     * Prices rise with the id, from "0" for 2001 to "100" for 2009, and come back as strings. An
     * unknown id yields an empty string.
     */
    public static String getShopGold(int id) {
        String string = "";
        switch (id) {
            case 2001:
                string = "0";
                break;
            case 2002:
                string = "5";
                break;
            case 2003:
                string = "10";
                break;
            case 2004:
                string = "20";
                break;
            case 2005:
                string = "30";
                break;
            case 2006:
                string = "40";
                break;
            case 2007:
                string = "50";
                break;
            case 2008:
                string = "80";
                break;
            case 2009:
                string = "100";
                break;
        }
        return string;
    }

    /**
     * Returns -1 for any id outside 2001 to 2009, so a caller must test for -1 before using the
     * result as a drawable resource.
     */
    public static int getJianZhuDrawable(int id) {
        int resourceId = -1;
        switch (id) {
            case 2001:
                resourceId = R.drawable.jianzhu_11;
                break;
            case 2002:
                resourceId = R.drawable.jianzhu_12;
                break;
            case 2003:
                resourceId = R.drawable.jianzhu_13;
                break;
            case 2004:
                resourceId = R.drawable.jianzhu_14;
                break;
            case 2005:
                resourceId = R.drawable.jianzhu_15;
                break;
            case 2006:
                resourceId = R.drawable.jianzhu_16;
                break;
            case 2007:
                resourceId = R.drawable.jianzhu_17;
                break;
            case 2008:
                resourceId = R.drawable.jianzhu_18;
                break;
            case 2009:
                resourceId = R.drawable.jianzhu_19;
                break;
        }
        return resourceId;
    }

    /**
     * Same id range and -1 fallback as getJianZhuDrawable, but picks the wupin images, so a shop's
     * building and item images share the id's last digit.
     */
    public static int getWuPinDrawable(int id) {
        int resourceId = -1;
        switch (id) {
            case 2001:
                resourceId = R.drawable.wupin_01;
                break;
            case 2002:
                resourceId = R.drawable.wupin_02;
                break;
            case 2003:
                resourceId = R.drawable.wupin_03;
                break;
            case 2004:
                resourceId = R.drawable.wupin_04;
                break;
            case 2005:
                resourceId = R.drawable.wupin_05;
                break;
            case 2006:
                resourceId = R.drawable.wupin_06;
                break;
            case 2007:
                resourceId = R.drawable.wupin_07;
                break;
            case 2008:
                resourceId = R.drawable.wupin_08;
                break;
            case 2009:
                resourceId = R.drawable.wupin_09;
                break;
        }
        return resourceId;
    }

    /**
     * An unknown id gives an empty string rather than null, so the result can be shown directly.
     */
    public static String getShopName(int id) {
        String string = "";
        switch (id) {
            case 2001:
                string = "糖果店";
                break;
            case 2002:
                string = "饮料店";
                break;
            case 2003:
                string = "面包店";
                break;
            case 2004:
                string = "蛋糕店";
                break;
            case 2005:
                string = "奶酪店";
                break;
            case 2006:
                string = "零食店";
                break;
            case 2007:
                string = "果酱店";
                break;
            case 2008:
                string = "披萨店";
                break;
            case 2009:
                string = "甜甜圈店";
                break;
        }
        return string;
    }

    /**
     * Returns a new two-element array {x, y} on each call. The ids form three groups of three:
     * 2001–2003, 2004–2006 and 2007–2009. Within a group, y grows by 41 per id and x by 81 to 89,
     * and each group starts 92 further in y than the one before. For example, 2004 gives {42, 192}
     * and 2005 gives {125, 233}.
     */
    public static int[] getMargin(int id) {
        int resultX = 0;
        int resultY = 0;
        switch (id) {
            case 2001:
                resultX = 38;
                resultY = 100;
                break;
            case 2002:
                resultX = 127;
                resultY = 141;
                break;
            case 2003:
                resultX = 210;
                resultY = 182;
                break;
            case 2004:
                resultX = 42;
                resultY = 192;
                break;
            case 2005:
                resultX = 125;
                resultY = 233;
                break;
            case 2006:
                resultX = 208;
                resultY = 274;
                break;
            case 2007:
                resultX = 42;
                resultY = 284;
                break;
            case 2008:
                resultX = 123;
                resultY = 325;
                break;
            case 2009:
                resultX = 206;
                resultY = 366;
                break;
        }
        return new int[]{resultX, resultY};
    }
}
