/*
 * Shows on-screen messages through Android Toasts: plain text, custom layouts with a title, icon,
 * coin count or close button, and debug-only variants shown only when App reports debug mode or a
 * test user. Most entry points hop to the UI thread through RunUtils, then build a Toast or reuse
 * one. A shared list of recently shown keys suppresses repeats until a delayed removal clears each
 * key, while three static Toast fields are reused by separate paths. On API 24 and 25, paths that
 * call hookToast wrap the toast's internal handler so exceptions raised while it dispatches
 * messages are logged instead of propagating.
 */
package com.galmetra.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.galmetra.App;
import com.galmetra.network.model.ApiError;
import com.galmetra.warmtown.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * toast
 */
public class ToastUtils {
    /**
     * Last text that showUnique scheduled. It is never cleared, so the same text stays suppressed
     * until a different text replaces it.
     */
    private static String lastMessage;
    private static final String LOG_TAG = "ToastUtil";

    /**
     * Toast built by makeAndShow. showUnique cancels it before deciding whether to show anything
     * new.
     */
    private static Toast currentToast;

    /**
     * 显示DEBUG Toast，仅供DEBUG，TEST版本的测试使用。
     */
    public static void showDebugToast(String message) {
        // Shows only when App.isDebugMode() is true or App.getCurrentUser() reports isTest().
        if (App.isDebugMode() || App.getCurrentUser() != null && App.getCurrentUser().isTest())
            Toast.makeText(App.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * ApiError messages are shown as they are. Any other throwable is logged through Logger and
     * replaced by a fixed generic failure text.
     */
    public static void showError(Throwable error) {
        if (error instanceof ApiError) {
            showToast(error.getMessage());
        } else {
            Logger.e(error, "ToastUtils");
            showToast("操作失败，请稍后重试");
        }
    }

    /**
     * Like showError but without logging. A non-ApiError shows errorMsg, or the fixed failure text
     * when errorMsg is null or empty.
     */
    public static void showErrorOr(Throwable error, String errorMsg) {
        if (error instanceof ApiError) {
            showToast(error.getMessage());
        } else {
            showToast(TextUtils.isEmpty(errorMsg) ? "操作失败，请稍后重试" : errorMsg);
        }
    }

    /**
     * Posts to the UI thread through RunUtils, then calls showToast, which posts once more via
     * showWithIcon.
     */
    public static void postToast(final String toast) {
        RunUtils.runOnUiThread(() -> runToast(toast));
    }

    private static void runToast(String toast) {
        showToast(toast);
    }


    /**
     * Resolves the text with App.getStringFormatted on the calling thread, then shows it through
     * postToast.
     */
    public static void showStringRes(int id ) {
        postToast(App.getStringFormatted(id));
    }

    /**
     * 与上一次展示的内容相同时不再展示
     */
    public static void showUnique(String toastContent) {
        // The earlier unique toast is cancelled even when the new text is a repeat and nothing
        // replaces it.
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }

        // Example: showUnique("A") shows A; a second showUnique("A") cancels it and shows nothing;
        // showUnique("B") shows B, after which "A" is allowed again.
        if (TextUtils.isEmpty(lastMessage) || !lastMessage.equals(toastContent)) {
            RunUtils.runOnUiThread(() -> makeAndShow(toastContent));
            lastMessage = toastContent;
        }
    }


    /**
     * Shows directly on the main thread. On any other thread it first sets up a looper for that
     * thread, so the Toast has a looper to run on.
     */
    private static void makeAndShow(String toastContent) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            currentToast = Toast.makeText(App.getAppContext(), toastContent, Toast.LENGTH_SHORT);
            currentToast.show();
        } else {
            // prepare attaches a looper to this thread. loop then services that looper's messages
            // and does not return until the looper quits.
            Looper.prepare();
            currentToast = Toast.makeText(App.getAppContext(), toastContent, Toast.LENGTH_SHORT);
            currentToast.show();
            Looper.loop();
        }
    }


    /**
     * Keys of toasts shown recently by the prompt, coin, stay, icon and resource paths. Each path
     * adds its key before showing and removes it after a delay, so an equal key arriving in the
     * meantime is dropped.
     */
    private static final ArrayList<String> shownMessages = new ArrayList<>();

    public static void showToast(String content) {
        showWithIcon(content, false);
    }

    /**
     * A tip is a prompt with an empty title.
     */
    public static void showTip(String content) {
        showPromptOnce("", content);
    }

    public static void showPrompt(String title, String content) {
        showPromptOnce(title, content);
    }

    /**
     * Deduplicates by content only, so two prompts with different titles but the same content
     * count as one.
     */
    private static void showPromptOnce(String title, final String content) {
        if (!shownMessages.contains(content)) {
            shownMessages.add(content);
            RunUtils.runOnUiThread(() -> ToastUtils.renderPrompt(content, title));
        }
    }

    private static void renderPrompt(final String content, String title) {
        Context context = App.getAppContext();
        final Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 1, 16);
        View layout = View.inflate(context, R.layout.prompt_item, null);
        ImageView imageView = layout.findViewById(R.id.iv_cold);
        imageView.setVisibility(View.VISIBLE);
        TextView textView = layout.findViewById(R.id.tv_text);
        TextView textView_des = layout.findViewById(R.id.tv_text_des);
        textView.setText(title);
        textView_des.setText(content);
        toast.setView(layout);
        ToastUtils.hookToast(toast);
        toast.show();
        // Frees the key two seconds after showing, so the same content can prompt again.
        textView.postDelayed(() -> shownMessages.remove(content), 2000);
    }

    public static void showCoinToast(String title, final String coinCountDesc) {
        // The key joins the description with the current second. Example: "+5" at 1700000000789 ms
        // gives "+51700000000", so repeats within that second are dropped and a later second
        // produces a new key.
        final String key = coinCountDesc + System.currentTimeMillis() / 1000;
        if (!shownMessages.contains(key)) {
            shownMessages.add(key);
            RunUtils.runOnUiThread(() -> ToastUtils.renderCoinToast(coinCountDesc, title, key));
        }
    }

    private static void renderCoinToast(String coinCountDesc, String title, String key) {
        Context context = App.getAppContext();
        final Toast toast = Toast.makeText(context, coinCountDesc, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 1, 16);
        View layout = View.inflate(context, R.layout.prompt_coin_des_item, null);
        TextView count = layout.findViewById(R.id.coin_count);
        TextView des = layout.findViewById(R.id.toast_des);
        count.setText(StringUtils.safeText(title));
        des.setText(StringUtils.safeText(coinCountDesc));
        try {
            // Reads the toast's internal TN object and its window params by reflection. The
            // assignment replaces TN's flags with keep-screen-on plus not-focusable. A failure
            // here is printed and the toast is still shown without the change.
            Object mTN = readField(toast, "mTN");
            if (mTN != null) {
                Object mParams = readField(mTN, "mParams");
                if (mParams != null && mParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                    params.flags =
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                }
            }
            // Runs only if the reflection above did not throw, because it sits in the same try
            // block.
            ToastUtils.hookToast(toast);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toast.setView(layout);
        toast.show();
        count.postDelayed(() -> shownMessages.remove(key), 2000);
    }


    /**
     * Uses the same debug or test-user gate as showDebugToast.
     */
    public static void showDebugStay(String content) {
        if (App.isDebugMode() || App.getCurrentUser() != null && App.getCurrentUser().isTest())
            showStayToast(content);
    }

    /**
     * 带关闭按钮的长时 Toast
     */
    public static void showStayToast(String content) {
        // Null or empty content is ignored before any key is stored.
        if (TextUtils.isEmpty(content)) return;
        if (!shownMessages.contains(content)) {
            shownMessages.add(content);
            // Unlike the other custom layouts, this toast is built and shown on the calling thread
            // rather than posted through RunUtils.
            Context context = App.getAppContext();
            final Toast toast = Toast.makeText(context, content, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 1, 16);
            View layout = View.inflate(context, R.layout.prompt_stay_toast_item, null);
            TextView tv_content = layout.findViewById(R.id.msg);
            View close = layout.findViewById(R.id.close);

            tv_content.setText(content);
            // The close button cancels this toast before its long duration ends.
            close.setOnClickListener((view) ->
                    dismissToast(toast, view));

            toast.setView(layout);

            try {
                Object mTN = readField(toast, "mTN");
                if (mTN != null) {
                    Object mParams = readField(mTN, "mParams");
                    if (mParams != null && mParams instanceof WindowManager.LayoutParams) {
                        WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                        params.flags =
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            toast.show();
            // The key is held for three seconds, longer than in the other paths.
            layout.postDelayed(() -> shownMessages.remove(content), 3000);
        }
    }

    /**
     * Only the toast is used; the clicked view is ignored.
     */
    private static void dismissToast(Toast toast, View view) {
        toast.cancel();
    }


    /**
     * getDeclaredField looks only at the object's runtime class, so a field declared in a
     * superclass raises NoSuchFieldException, which the callers catch.
     */
    private static Object readField(Object object, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        Field field = object.getClass().getDeclaredField(fieldName);
        if (field != null) {
            field.setAccessible(true);
            return field.get(object);
        }
        return null;
    }


    /**
     * Show a toast message. Will override the current Toast that is being shown if any.
     *
     * @param context  The Context from which to get an Activity.
     * @param text     The text to show. Can be formatted text.
     * @param duration How long to display the message. Either {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}
     */
    public static void showOnContextTimed(Context context, CharSequence text, int duration) {
        ToastRunnable toastRunnable = new ToastRunnable(context, text, duration);
        // A finishing Activity gets no toast at all. Other contexts post to their main looper.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(toastRunnable);
            }
        } else {
            new Handler(context.getMainLooper()).post(toastRunnable);
        }
    }

    public static void showWithIcon(final String tips, final boolean isShowIcon) {
        RunUtils.runOnUiThread(() ->
                renderIconToast(tips, isShowIcon)
        );
    }

    /**
     * One Toast reused by renderIconToast and showCustomRes. Each call swaps in a newly inflated
     * view and shows it again.
     */
    private static Toast customToast;

    private static void renderIconToast(String tips, boolean isShowIcon) {
        // Same second-based key as the coin toast, but freed after one second. Example: "Saved" at
        // 1700000000123 ms gives "Saved1700000000".
        String key = tips + System.currentTimeMillis() / 1000;
        if (!shownMessages.contains(key)) {
            Context context = App.getAppContext();
            if (context == null)
                return;

            shownMessages.add(key);

            if (customToast == null) {
                customToast = new Toast(context);
                customToast.setDuration(Toast.LENGTH_SHORT);
            }
            View contentView = LayoutInflater.from(context).inflate(R.layout.toast_custom, null);

            TextView tv = contentView.findViewById(R.id.tv_content);
            tv.setText(tips);
            if (isShowIcon) {
                // The icon is drawn to the left of the text only when requested.
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_sigh_icon, 0, 0, 0);
            }
            customToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            customToast.setView(contentView);
            hookToast(customToast);
            customToast.show();
            tv.postDelayed(() -> shownMessages.remove(key), 1000);
        }
    }

    public static void showCustomRes(int id) {
        // The id and the time are added as numbers before being converted. Example: id 100 at 4000
        // ms gives 100 + 2 = 102, and the key changes every two seconds.
        String key = String.valueOf(id + System.currentTimeMillis() / 2000);
        if (!shownMessages.contains(key)) {
            Context context = App.getAppContext();
            if (context == null)
                return;

            shownMessages.add(key);

            if (customToast == null) {
                customToast = new Toast(context);
                customToast.setDuration(Toast.LENGTH_SHORT);
            }
            View contentView = LayoutInflater.from(context).inflate(R.layout.toast_custom, null);

            TextView tv = contentView.findViewById(R.id.tv_content);
            tv.setText(context.getString(id));
            customToast.setDuration(Toast.LENGTH_SHORT);
            customToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            customToast.setView(contentView);
            hookToast(customToast);
            customToast.show();

            tv.postDelayed(() -> shownMessages.remove(key), 2000);
        }
    }

    public static void showOnContext(Context context, CharSequence text) {
        showOnContextTimed(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * Toast reused by ToastRunnable. It is created with the first caller's context, and later runs
     * only update its text and duration.
     */
    private static Toast sharedToast;

    private static class ToastRunnable implements Runnable {
        private Context context;
        private CharSequence text;
        private int duration;

        public ToastRunnable(Context context, CharSequence text, int duration) {
            this.context = context;
            this.text = text;
            this.duration = duration;
        }

        /**
         * Will run on UI thread
         */
        @Override
        public void run() {
            // The first run creates the toast. Later runs reuse it, so a new message replaces the
            // one currently showing.
            if (sharedToast == null) {
                sharedToast = Toast.makeText(this.context, text, duration);
            } else {
                sharedToast.setText(text);
                sharedToast.setDuration(duration);
            }

            hookToast(sharedToast);
            sharedToast.show();
        }
    }

    /**
     * Cancels only sharedToast. On the main thread it cancels at once; from any other thread it
     * posts the cancel to the main looper.
     */
    public static void cancelCurrent() {
        final Looper looper = Looper.getMainLooper();
        if (looper.getThread() == Thread.currentThread()) {
            if (sharedToast != null)
                sharedToast.cancel();
            return;
        }
        final Handler handler = new Handler(looper);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (sharedToast != null)
                    sharedToast.cancel();
            }
        });
    }

    private static final String TN_FIELD_NAME = "mTN";
    private static final String HANDLER_FIELD_NAME = "mHandler";

    /**
     * Reflection handles cached after the first successful lookup. hookInstalled becomes true only
     * once both fields have been found, so a failed lookup is tried again on the next call.
     */
    private static Field tnField;
    private static Field handlerField;
    private static boolean hookInstalled = false;

    private static void hookToast(Toast toast) {
        if (toast == null) return;
        // 只有android 7.0/7.1上才需要做这个
        if (!isAffectedSdk()) {
            return;
        }
        try {
            if (!hookInstalled) {
                tnField = Toast.class.getDeclaredField(TN_FIELD_NAME);
                tnField.setAccessible(true);
                handlerField = tnField.getType().getDeclaredField(HANDLER_FIELD_NAME);
                handlerField.setAccessible(true);
                hookInstalled = true;
            }

            final Object tn = tnField.get(toast);
            final Handler originalHandler = (Handler) handlerField.get(tn);
            // Replaces TN's handler with a wrapper that forwards each message to the original
            // handler.
            handlerField.set(tn, new SafelyHandlerWarpper(originalHandler));
        } catch (Exception e) {
            Log.e(LOG_TAG, "Hook toast exception=" + e);
        }
    }

    private static boolean isAffectedSdk() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.N;
    }

    /**
     * Handler whose dispatch catches and logs any Exception. Messages without their own callback
     * reach handleMessage, which passes them to the wrapped handler.
     */
    private static class SafelyHandlerWarpper extends Handler {
        private Handler target;

        public SafelyHandlerWarpper(Handler target) {
            this.target = target;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // The default dispatch runs a message's callback if it has one, and otherwise
                // calls handleMessage below.
                super.dispatchMessage(msg);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Catch system toast exception:" + e);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (target != null)
                target.handleMessage(msg);
        }
    }
}
