package com.galmetra.control.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * 提供与屏幕相关的尺寸计算
 *
 */
public class DensityUtils {

    private static final float ROUNDING_OFFSET = 0.5f;

    private static DisplayMetrics displayMetrics;

    /**
     * 将dp值转换为px，适用于尺寸。
     *
     * @param context 上下文
     * @param dpValue dp值
     * @return 像素值
     */
    public static int dpToPx(Context context, float dpValue) {
        return (int) (dpValue * getDensity(context) + ROUNDING_OFFSET);
    }

    /**
     * 将px值转换为dp值。
     *
     * @param context 上下文
     * @param pxValue px值
     * @return dp值
     */
    public static int pxToDp(Context context, float pxValue) {
        return (int) (pxValue / getDensity(context) + ROUNDING_OFFSET);
    }

    /**
     * 获取屏幕宽度(px)
     *
     * @param context 上下文
     * @return 屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        refreshMetrics(context);
        return displayMetrics.widthPixels;
    }

    /**
     * 获取屏幕高度(px)
     *
     * @param context 上下文
     * @return 屏幕高度
     */
    public static int getScreenHeight(Context context) {
        refreshMetrics(context);
        return displayMetrics.heightPixels;
    }

    /**
     * 获取屏幕密度。
     *
     * @param context 上下文
     * @return 密度
     */
    public static float getDensity(Context context) {
        refreshMetrics(context);
        return displayMetrics.density;
    }

    /**
     * 获取屏幕密度dpi
     *
     * @param context 上下文
     * @return 密度
     */
    public static int getDensityDpi(Context context) {
        refreshMetrics(context);
        return displayMetrics.densityDpi;
    }

    private synchronized static void refreshMetrics(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    /**
     * 是否处于横屏状态
     *
     * @param context 上下文
     * @return true 处于横屏状态
     */
    public static boolean isLandscape(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 是否处于竖屏状态
     *
     * @param context 上下文
     * @return true 处于竖屏状态
     */
    public static boolean isPortrait(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
