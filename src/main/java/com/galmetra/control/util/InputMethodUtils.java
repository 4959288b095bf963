/*
 * Helpers that show and hide the soft keyboard through InputMethodManager. setSoftInputVisible
 * posts the show step to the view and keeps that Runnable in a static field, so a later hide call
 * can cancel a show that has not run yet. The delayed show first tries InputMethodManager's
 * showSoftInputUnchecked by reflection and falls back to showSoftInput. The remaining methods are
 * direct one-call wrappers.
 */
package com.galmetra.control.util;

import android.app.Activity;
import android.content.Context;
import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galmetra.control.Logcat;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

public class InputMethodUtils {
    public static void setSoftInputVisible(final View view, boolean visible) {
        if (view == null) return;
        if (visible) {
            // The task is stored statically; a second show call replaces it, so only the most
            // recent pending show can be removed by a hide.
            InputMethodUtils.showKeyboardTask = () -> InputMethodUtils.showKeyboard(view);
        }
        if (visible) {
            view.post(InputMethodUtils.showKeyboardTask);
        } else {
            // Cancels a show still waiting in the view's queue, then hides 500 ms later on the
            // main thread.
            view.removeCallbacks(InputMethodUtils.showKeyboardTask);
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                Observable.timer(500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                  .subscribe(tick -> InputMethodUtils.hideKeyboardAfterDelay(view, imm, tick));
            }
        }
    }

    private static Runnable showKeyboardTask;

    private static void showKeyboard(final View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            InputMethodUtils.showKeyboardReflect(view, imm, 0);
        }
    }

    private static void hideKeyboardAfterDelay(final View view, final InputMethodManager imm, Long tick) throws Exception {
        view.clearFocus();
        // Clears focus first. HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with
        // SHOW_FORCED, and the returned flag is logged.
        boolean hide = imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        Logcat.log("setImeVisibility %b", hide);
    }

    private static void showKeyboardReflect(View view, InputMethodManager imm, int flag) {
        try {
            // If the method is missing or the call throws, showSoftInput on the view is used
            // instead with the same flag.
            Method method = imm.getClass().getMethod("showSoftInputUnchecked", Integer.TYPE, ResultReceiver.class);
            method.setAccessible(true);
            method.invoke(imm, flag, null);
        } catch (Exception e) {
            imm.showSoftInput(view, flag);
        }
    }

    //关闭键盘
    public static void hideSoftInput(Context context, View focusView) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        //强制隐藏键盘
        inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
    }

    //弹出和收起软键盘
    public static void toggleSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            // Shows the keyboard with no show flags, or hides it with HIDE_NOT_ALWAYS, depending
            // on its current state.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 隐藏虚拟键盘
     */
    public static void hideKeyboardInActivity(Activity activity) {
        // Does nothing when no view in the activity has focus, since the window token comes from
        // that view.
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity
              .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
              InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示软键盘
     */
    public static void showSoftInput(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputMethodManager) {
            // SHOW_IMPLICIT marks the request as not explicitly asked for by the user.
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
