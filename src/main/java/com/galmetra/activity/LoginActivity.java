/*
 * Login screen that holds WeChat login behind a user-agreement checkbox. onCreate binds views,
 * registers on the event bus and fills the agreement text with two clickable phrases that open web
 * pages. A login click with agreement given registers a LoginListener on LoginSingleton that opens
 * MainActivity on success, then calls WeixinLoginHelper.login(). onDestroy undoes the bus
 * registration and clears both the WeChat auth listener and the singleton's login listener.
 */
package com.galmetra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmetra.App;
import com.galmetra.control.BusProvider;
import com.galmetra.control.anim.AnimationUtils;
import com.galmetra.helper.WeixinLoginHelper;
import com.galmetra.listener.LoginListener;
import com.galmetra.listener.LoginSingleton;
import com.galmetra.network.NetWorkConfig;
import com.galmetra.share.AuthorizeManager;
import com.galmetra.share.impl.WeixinImpl;
import com.galmetra.ui.WebViewFragment;
import com.galmetra.utils.TextFontUtils;
import com.galmetra.utils.ToastUtils;
import com.galmetra.warmtown.R;

public class LoginActivity extends MyActivity{

    /**
     * Not changed in this class, so the checkbox stays visible and the login click always checks
     * agreed.
     */
    private boolean agreementRequired = true;
    private boolean agreed;
    /**
     * When true, onBackPressed drops the back key instead of closing the screen.
     */
    private boolean backBlocked;
    private int retryCount;
    @BindView(R.id.tv_agreement)
    TextView tvAgreement;
    @BindView(R.id.agreementView)
    View agreementView;

    @BindView(R.id.agreementCheckView)
    CheckBox agreementCheckView;
    private WeixinLoginHelper weixinLoginHelper;

    /**
     * A null activity is ignored; launching for a result lets the caller see how this screen
     * ended.
     */
    public static void start(Activity activity, int requestCode) {
        if (activity != null) {
            Intent toLogin = new Intent(activity, LoginActivity.class);
            activity.startActivityForResult(toLogin, requestCode);
        }
    }

    @Override
    public void onBackPressed() {
        //阻止返回键
        if (!backBlocked) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_dialog);
        ButterKnife.bind(this);
        BusProvider.register(this);
        initImmersionBar();
        // agreed starts true and the checkbox is set before its listener is attached, so this
        // initial setChecked fires no callback.
        agreed = true;
        agreementCheckView.setChecked(agreed);
        agreementCheckView.setOnCheckedChangeListener((buttonView, isChecked) -> setAgreed(buttonView, isChecked));
        agreementCheckView.setVisibility(agreementRequired ? View.VISIBLE : View.GONE);
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the text flips agreed, and setChecked then triggers the checkbox
                // listener, which stores the same value again.
                agreed = !agreed;
                agreementCheckView.setChecked(agreed);
            }
        });
        initAgreementText();
    }

    private void setAgreed(CompoundButton buttonView, boolean isChecked) {
        this.agreed = isChecked;
    }


    /**
     * Inserts the app name into the agreement string, paints the two bracketed phrases white and
     * makes each open its web page; the phrases are found by matching these exact strings in the
     * text.
     */
    private void initAgreementText() {
        Intent intent = getIntent();

        tvAgreement.setText(App.getStringFormatted(R.string.tv_agreement_string, App.getStringFormatted(R.string.app_name)));
        TextFontUtils.highlightKeywords(tvAgreement,
                App.getResColor(R.color.white),
                "「" + App.getStringFormatted(R.string.app_name) + "用户协议」", "「隐私政策」");
        //添加超链接
        TextFontUtils.setKeywordsClickable(tvAgreement, this::openUserAgreement,
                App.getResColor(R.color.white),
                "「" + App.getStringFormatted(R.string.app_name) + "用户协议」");
        TextFontUtils.setKeywordsClickable(tvAgreement, this::openPrivacyPolicy,
                App.getResColor(R.color.white),
                "「隐私政策」");
        //去除链接的颜色
        tvAgreement.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    //打开用户协议页面
    private void openUserAgreement(View view) {
        WebViewFragment.openUrl(this, NetWorkConfig.userAgreementUrl);
    }

    //打开隐私政策页面
    private void openPrivacyPolicy(View view) {
        WebViewFragment.openUrl(this, NetWorkConfig.privacyPolicyUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is handled: RESULT_OK or RESULT_FIRST_USER closes this screen, any
        // other result leaves it open.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_FIRST_USER) {
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any dialog the helper showed is dismissed when this screen returns to the foreground.
        if (weixinLoginHelper != null) {
            weixinLoginHelper.dismissDialog();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        BusProvider.unregister(this);
        // Passing null removes the WeChat auth listener, and clearing the singleton drops the
        // anonymous LoginListener, which holds a reference to this activity.
        AuthorizeManager.get().setAuthListener(WeixinImpl.class, "YOUR_WECHAT_APP_ID", null);
        LoginSingleton.getInstance().clearLoginListener();
        super.onDestroy();
    }


    @OnClick({R.id.login_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.login_btn:
                // 点击登录。判断是否勾选用户隐私条款

                if (agreementRequired && !agreed) {
                    // Without agreement the click stops here after a toast and a shake of the
                    // agreement row.
                    ToastUtils.showToast("请先勾选用户协议");
                    AnimationUtils.shakeView(this, agreementView);
                    return;
                }
                // The helper is created on the first click and reused for later ones.
                if (weixinLoginHelper == null) {
                    weixinLoginHelper = new WeixinLoginHelper(this);
                }
                // Registered before login() so a success callback finds it; success starts
                // MainActivity but does not finish this screen.
                LoginSingleton.getInstance().setLoginListener(new LoginListener() {
                    @Override
                    public void onSuccess(boolean isLogin) {
                        Intent main = new Intent(App.getAppContext(), MainActivity.class);
                        startActivity(main);
                    }
                });
                weixinLoginHelper.login();
                break;
            default:
                break;
        }
    }
}
