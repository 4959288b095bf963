/*
 * Connects LoginActivity's agreement text, agreement row, checkbox and login button to views found
 * under a root view, and undoes the links in unbind().
 */
package com.galmetra.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmetra.warmtown.R;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    private View loginBtnView;

    public LoginActivity_ViewBinding(LoginActivity target) {
        // With only the activity given, the window's decor view serves as the search root.
        this(target, target.getWindow().getDecorView());
    }

    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        target.tvAgreement = Utils.findRequiredViewAsType(source, R.id.tv_agreement, "field 'tvAgreement'", TextView.class);
        target.agreementView = Utils.findRequiredView(source, R.id.agreementView, "field 'agreementView'");
        target.agreementCheckView = Utils.findRequiredViewAsType(source, R.id.agreementCheckView, "field 'agreementCheckView'", CheckBox.class);
        // A view missing from the layout makes the lookup throw, with the field or method name in
        // the message.
        view = Utils.findRequiredView(source, R.id.login_btn, "method 'onViewClicked'");
        loginBtnView = view;
        // Debounced so a burst of taps dispatches onViewClicked once rather than several times.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        // A second unbind() throws, since target was already set to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvAgreement = null;
        target.agreementView = null;
        target.agreementCheckView = null;

        loginBtnView.setOnClickListener(null);
        loginBtnView = null;
    }
}
