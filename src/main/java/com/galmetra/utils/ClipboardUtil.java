/*
 * Copies text to the system clipboard through android.text.ClipboardManager, using the application
 * context, and shows toasts; the copy methods differ only in which toast appears when text is
 * present or empty. Empty or null text is never copied, so the clipboard keeps its earlier
 * contents. shareBySms opens an SMS composer with the text as the body.
 */
package com.galmetra.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.galmetra.App;
import com.galmetra.warmtown.R;

public class ClipboardUtil {

    /**
     * Shows message_info if given, else the default copy message; empty text shows info_copy_empty
     * instead.
     */
    public static void copyTextWithMessage(String text, String message_info) {
        if (!TextUtils.isEmpty(text)) {
            Context context = App.getAppContext();
            ClipboardManager copyManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            copyManager.setText(text);
            if (!TextUtils.isEmpty(message_info)) {
                ToastUtils.postToast(message_info);
            } else {
                ToastUtils.postToast(context.getString(R.string.copy_message_info));
            }
        } else {
            ToastUtils.showStringRes(R.string.info_copy_empty);
        }
    }

    public static void copyText(String text) {
        copyTextOptionalToast(text, true);
    }

    /**
     * With toast false nothing is shown in any case; empty text with toast true shows info_empty.
     */
    public static void copyTextOptionalToast(String text, boolean toast) {
        if (!TextUtils.isEmpty(text)) {
            Context context = App.getAppContext();
            ClipboardManager copyManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            copyManager.setText(text);
            if (toast) {
                ToastUtils.postToast(context.getString(R.string.copy_message_info));
            }
        } else if (toast) {
            ToastUtils.showStringRes(R.string.info_empty);
        }
    }

    /**
     * Shows message_info whether or not text was copied, and has no default message when it is
     * empty.
     */
    public static void copyTextQuietly(String text, String message_info) {
        if (!TextUtils.isEmpty(text)) {
            Context context = App.getAppContext();
            ClipboardManager copyManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            copyManager.setText(text);
            if (!TextUtils.isEmpty(message_info)) {
                ToastUtils.postToast(message_info);
            }
        } else {
            if (!TextUtils.isEmpty(message_info)) {
                ToastUtils.postToast(message_info);
            }
        }
    }

    public static void shareBySms(Activity activity, String text) {
        // smsto: with no number lets the user pick the recipient; the text goes in the sms_body
        // extra.
        Uri smsUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
        sendIntent.putExtra("sms_body", text);
        activity.startActivity(sendIntent);
    }

}
