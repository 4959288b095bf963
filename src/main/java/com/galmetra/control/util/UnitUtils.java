package com.galmetra.control.util;

import android.content.Context;
import android.util.TypedValue;

public class UnitUtils {

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, float dpValue) {
        if (context != null) {
            // The cast truncates toward zero. For example, 3dp at density 1.5 gives 4.5, which
            // becomes 4px.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    dpValue, context.getResources().getDisplayMetrics());
        }
        // Callers cannot tell -1 from a real result when dpValue itself is negative.
        return -1;
    }

    /**
     * px 转成 dp
     *
     * @param px px
     * @return dp
     */
    public static int pxToDp(Context context, float px) {
        // Adding 0.5 rounds to the nearest value: 100px at density 3 gives 33.8, which becomes
        // 34dp. There is no null check here, unlike dpToPx.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }


    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    public static int spToPx(Context context, float spValue) {

        if (context != null) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    spValue, context.getResources().getDisplayMetrics());
        }
        return -1;
    }

    /**
     * px 转成 sp
     *
     * @param pxValue px
     * @return sp
     */
    public static float pxToSp(Context context, float pxValue) {

        return pxValue / context.getResources().getDisplayMetrics().scaledDensity;
    }


}
