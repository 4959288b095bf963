/*
 * Wraps a platform Dialog with a message line and a progress bar, and routes show and dismiss
 * through RunUtils.runOnUiThread. The message is stored in a field, so it can be set before
 * creation and is applied once onCreate has bound the view.
 */
package com.galmetra.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmetra.utils.RunUtils;
import com.galmetra.warmtown.R;

public class MyProgressDialog extends Dialog {

    private String message;
    private TextView messageView;
    private ProgressBar progressBar;

    public MyProgressDialog(Context context) {
        // A null message goes to the String constructor and leaves the text empty.
        this(context, null);
    }

    /**
     * Reads the message from a string resource and uses the transparent dialog style; the String
     * constructor keeps the default theme.
     */
    public MyProgressDialog(Context context, int resId) {
        super(context, R.style.dialog_transparent);
        this.message = context.getString(resId);
    }

    public MyProgressDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        // Outside touches do not close it, but the back key still cancels.
        setCanceledOnTouchOutside(false);
        messageView = findViewById(R.id.tv_message);
        progressBar = findViewById(R.id.progressBar);
        messageView.setText(message);
    }


    public void setMessage(String message){
        this.message = message;
        // Before onCreate the view is still null, so the text is only stored and is applied there.
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    /**
     * progressBar is assigned in onCreate, so the dialog must have been created before this is
     * called.
     */
    public void setProgress(int progress){
        progressBar.setProgress(progress);
    }

    private void showNow() {
        super.show();
    }

    @Override
    public void show() {
        // The overridden show is posted through RunUtils, and showNow reaches the Dialog
        // implementation.
        RunUtils.runOnUiThread(()->{
            showNow();
        });
    }

    private void dismissNow() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        RunUtils.runOnUiThread(()->{
            dismissNow();
        });
    }
}
