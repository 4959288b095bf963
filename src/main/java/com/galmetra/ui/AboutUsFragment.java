/*
 * Sets up an about screen that shows the app name, version, channel and an agreement line with two
 * tappable links. createContentView inflates the layout and binds the view fields.
 * onActivityCreated then fills them, so it depends on that binding having run first. The two
 * keywords in the agreement text are coloured and given separate click handlers that open web
 * pages. Repeated taps on the app name are counted, and for test users they open a debug list.
 */
package com.galmetra.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmetra.App;
import com.galmetra.activity.MoreActivity;
import com.galmetra.network.NetWorkConfig;
import com.galmetra.ui.debug.DebugListFragment;
import com.galmetra.utils.NClick;
import com.galmetra.utils.TextFontUtils;
import com.galmetra.warmtown.R;

public class AboutUsFragment extends TitleBarFragment {

    @BindView(R.id.tv_app_name)
    TextView tvAppName;
    @BindView(R.id.tv_app_version)
    TextView tvAppVersion;
    @BindView(R.id.layout_content)
    LinearLayout layoutContent;
    @BindView(R.id.setting_channel)
    TextView settingChannel;
    @BindView(R.id.abount_app_1)
    TextView abountApp1;
    @BindView(R.id.abount_app_2)
    TextView abountApp2;
    @BindView(R.id.tv_agreement)
    TextView tvAgreement;
    @BindView(R.id.layout_bottom)
    LinearLayout layoutBottom;

    @Override
    public View createContentView(Context context, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        // Fills every @BindView field from the inflated view; onActivityCreated reads these
        // fields, so binding must happen here, before any of them is used.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("关于我们");
        // The version text is a fixed literal, not read from the installed package, so it has to
        // be edited by hand on each release.
        tvAppVersion.setText("v1.0.1");
        // channel_value is a format string, and App.getChannel() supplies its argument.
        settingChannel.setText(App.getStringFormatted(R.string.channel_value, App.getChannel()));

        int color = App.getResColor(R.color.color_F62C28);
        // The same agreementKeyword and privacyKeyword strings go to both the colouring call and the
        // clickable-span calls, so any change to the wording must be made once here and not per
        // call.
        String agreementKeyword = "「" + App.getStringFormatted(R.string.app_name) + "用户协议」";
        String privacyKeyword = "「隐私政策」";
        // One call colours both keywords, then each keyword gets its own clickable span, so taps
        // on the agreement and privacy text reach different handlers.
        TextFontUtils.highlightKeywords(tvAgreement, color, agreementKeyword, privacyKeyword);
        TextFontUtils.setKeywordsClickable(tvAgreement, this::openUserAgreement, color, agreementKeyword);
        TextFontUtils.setKeywordsClickable(tvAgreement, this::openPrivacyPolicy, color, privacyKeyword);
        // A transparent highlight colour stops the TextView tinting the pressed span's background
        // when a link is tapped.
        tvAgreement.setHighlightColor(getResources().getColor(android.R.color.transparent));

        // Five taps within a second on the app name open the debug list for test users
        NClick nClick = new NClick(5, 1000L) {
            @Override
            protected void onReached(Object... params) {
                // getCurrentUser can be null when nobody is signed in, so it is checked before
                // isTest; for other users the taps reach this point and do nothing.
                if (App.getCurrentUser() != null
                        && App.getCurrentUser().isTest()) {
                    MoreActivity.startFragment(AboutUsFragment.this.getActivity(), DebugListFragment.class, null);
                }
            }
        };
        // Each tap feeds NClick, which fires onReached only after 5 taps within 1000 ms.
        tvAppName.setOnClickListener(v -> nClick.click());
    }

    /**
     * Takes a View only so that it can be passed as the click callback to setKeywordsClickable.
     */
    private void openUserAgreement(View view) {
        WebViewFragment.openUrl(getActivity(), NetWorkConfig.userAgreementUrl);
    }

    /**
     * Same callback shape as openUserAgreement, but it opens the privacy policy URL.
     */
    private void openPrivacyPolicy(View view){
        WebViewFragment.openUrl(getActivity(), NetWorkConfig.privacyPolicyUrl);
    }
}
