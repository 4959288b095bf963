/*
 * Shows AlertDialogs built from string resource ids. Each public entry point with its own null
 * check returns when the context is null; the others hand off to one that checks. The dialog
 * itself is built on the UI thread through RunUtils. Most of the posted builders stop when the
 * context is an Activity that has already been destroyed. Where the caller passes no negative
 * listener, the helpers here supply a Cancel button that only dismisses the dialog.
 */
package com.galmetra.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.galmetra.App;
import com.galmetra.warmtown.R;

/**
 * @description 弹框
 * <p>
 **/

public class PromptUtils {
    public static final String TAG = "PromptManager";

    /**
     * This method takes the positive resource before the listeners and the positive listener
     * before the negative one. showAlertDialogInternal takes them in another order, so the lambda
     * reorders the arguments to keep each listener with its own button.
     */
    public static void showAlertDialog(Context context, int title, int message, int negativeRes, int positiveRes, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {
        if(context != null) {
            RunUtils.runOnUiThread(() -> showAlertDialogInternal(context, title, message, negativeRes, negativeClickListener, positiveRes, positiveClickListener));
        }
    }

    private static void showAlertDialogInternal(Context context, int title, int message, int negativeRes, DialogInterface.OnClickListener negativeClickListener, int positiveRes, DialogInterface.OnClickListener positiveClickListener) {
        // A destroyed Activity can no longer host a window, and showing the dialog would then
        // throw, so the call is dropped. Non-Activity contexts skip this check.
        if(context instanceof Activity){
            if(((Activity) context).isDestroyed()){
                return;
            }
        }

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeRes, negativeClickListener)
                .setPositiveButton(positiveRes, positiveClickListener)
                .create().show();
    }

    /**
     * Builds the same dialog with R.string.empty as the title.
     */
    public static void showDialog(Context context, int message, int negativeRes, int positiveRes, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener){
        showAlertDialog(context, R.string.empty, message, negativeRes, positiveRes, positiveClickListener, negativeClickListener);
    }

    /**
     * The negative button only dismisses the dialog.
     */
    public static void showDialogWithDefaultCancel(Context context, int message, int negativeRes, int positiveRes, DialogInterface.OnClickListener positiveClickListener){
        showDialog(context, message, negativeRes, positiveRes, positiveClickListener, (dialog, which) -> dismissDialog(dialog, which));
    }

    private static void dismissDialog(@NonNull DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Shows an OK/Cancel alert where Cancel only dismisses and OK runs the caller's listener.
     */
    public static void showAppAlertDialog(Context context, int message, @NonNull DialogInterface.OnClickListener positiveClickListener){
        if(context != null) {
            RunUtils.runOnUiThread(() -> showAppAlertDialogNow(context, message, positiveClickListener));
        }
    }

    private static void showAppAlertDialogNow(Context context, int message, @NonNull DialogInterface.OnClickListener positiveClickListener) {
        if(context instanceof Activity){
            if(((Activity) context).isDestroyed()){
                return;
            }
        }

        // The title is R.string.app_alert formatted with the app_name string from R.
        new AlertDialog.Builder(context)
                .setTitle(App.getStringFormatted(R.string.app_alert, App.getStringFormatted(R.string.app_name)))
                .setMessage(message)
                .setNegativeButton(R.string.cancel, (dialog, which) -> dismissAlertDialog(dialog, which))
                .setPositiveButton(R.string.ok, positiveClickListener)
                .create().show();
    }

    private static void dismissAlertDialog(@NonNull DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * @param context 上下文
     * @param message 消息
     * @param okLister 确定按钮点击事件
     */
    public static void showReviewDialog(Context context, int message, @NonNull DialogInterface.OnClickListener okLister){
        // Nothing is shown for a null context; otherwise the dialog is built on the UI thread.
        if(context != null){
            RunUtils.runOnUiThread(() -> showReviewDialogNow(context, message, okLister));
        }
    }

    private static void showReviewDialogNow(Context context, int message, @NonNull DialogInterface.OnClickListener okLister){
        if(context instanceof Activity){
            if(((Activity) context).isDestroyed()){
                return;
            }
        }

        // The review_cancel button only dismisses, and the review_ok button runs okLister.
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_review_alert)
                .setMessage(message)
                .setNegativeButton(R.string.review_cancel, (dialog, which) -> dismissReviewDialog(dialog, which))
                .setPositiveButton(R.string.review_ok, okLister)
                .create().show();
    }

    private static void dismissReviewDialog(@NonNull DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Offers two choices: the settings button opens the general settings screen, and the retry
     * button passes the click to repeatListener.
     */
    public static void showNoNetworkDialog(Context context, DialogInterface.OnClickListener repeatListener){
        if(context == null){
            return ;
        }

        RunUtils.runOnUiThread(() -> buildNoNetworkDialog(context, repeatListener));
    }

    /**
     * Builds and shows the dialog in one step with Builder.show(); the posting lambda discards the
     * returned dialog.
     */
    private static AlertDialog buildNoNetworkDialog(Context context, DialogInterface.OnClickListener repeatListener){
        return new AlertDialog.Builder(context)
                .setMessage(R.string.no_network_info)
                .setPositiveButton(R.string.setting, (dialog, which) -> openNetworkSettings(context, dialog, which))
                .setNegativeButton(R.string.repeat_try, repeatListener)
                .show();
    }

    /**
     * AlertDialog buttons dismiss the dialog on click by default, so this only opens the general
     * settings screen.
     */
    private static void openNetworkSettings(Context context, @NonNull DialogInterface dialog, int which) {
        PackageUtils.openSettings(context);
    }
}
