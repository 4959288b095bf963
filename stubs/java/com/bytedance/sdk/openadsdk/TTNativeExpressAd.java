// Stand-in for the Pangle ad SDK (not served): an express ad; render() answers on the main looper
// with a plain placeholder view (render success, then shown). Dislike settings are ignored.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class TTNativeExpressAd {
    private final Context context;
    private ExpressAdInteractionListener listener;

    public TTNativeExpressAd(Context context) {
        this.context = context;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The dislike callback here and the dialog below are ignored; the Pangle SDK shows and reports
     * dislike choices through them.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    public List<FilterWord> getFilterWords() {
        return Collections.singletonList(new FilterWord("不感兴趣"));
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
    }

    public void render() {
        final ExpressAdInteractionListener renderListener = listener;
        if (renderListener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            TextView view = new TextView(context);
            view.setText("广告标题");
            view.setBackgroundColor(0xFFCCCCCC);
            // Rendering never fails here and always reports a fixed 600 by 300 size instead of the
            // measured size the Pangle SDK gives.
            renderListener.onRenderSuccess(view, 600, 300);
            renderListener.onAdShow(view, 0);
        });
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
