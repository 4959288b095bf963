/*
 * Settings screen placed under the inherited title bar. It fetches the current user's info once
 * when the activity is created, shows the avatar, nickname and invite code, and sends taps on its
 * rows to an upgrade check, an about page, policy web pages, logout, an invite-code dialog or a
 * clipboard copy. The fetched UserInfo is kept in a field for the copy action, so until the
 * response arrives a copy tap does nothing.
 */
package com.galmetra.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tencent.bugly.beta.Beta;
import com.galmetra.activity.MoreActivity;
import com.galmetra.bean.UserInfo;
import com.galmetra.listener.LoginHelper;
import com.galmetra.network.ApiClient;
import com.galmetra.network.NetWorkConfig;
import com.galmetra.network.RxSchedulers;
import com.galmetra.network.model.BaseResponseModel;
import com.galmetra.ui.dialog.CustomDialog;
import com.galmetra.utils.ClipboardUtil;
import com.galmetra.utils.ImageLoaderHelper;
import com.galmetra.utils.StringUtils;
import com.galmetra.warmtown.R;

import io.reactivex.disposables.Disposable;

public class SettingFragment extends TitleBarFragment {
    @BindView(R.id.img_user_avatar)
    ImageView imgUserAvatar;
    @BindView(R.id.item_customer_service)
    FrameLayout itemCustomerService;
    @BindView(R.id.item_customer_rules)
    FrameLayout itemCustomerRules;
    @BindView(R.id.bind_uid)
    FrameLayout bind_uid;
    @BindView(R.id.app_version)
    TextView app_version;
    @BindView(R.id.tv_logout)
    TextView tvLogout;
    @BindView(R.id.user_uid)
    TextView txtUserId;
    @BindView(R.id.user_name)
    TextView txtUserNickName;
    /**
     * Null until the first response. Each response overwrites it, even when its items are null.
     */
    private UserInfo userInfo;

    @Override
    public View createContentView(Context context, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_personal_settings, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only one fetch is made per activity creation. The result is delivered on the main
        // thread, and the subscription joins the inherited disposables so it ends with the
        // fragment.
        Disposable subscription = ApiClient.api.service().getUserInfo()
                .compose(RxSchedulers.mainThreadTransformer())
                .subscribe(userInfoModel -> onUserInfoLoaded(userInfoModel));
        disposables.add(subscription);
        app_version.setText("v1.0.1");
    }

    private void onUserInfoLoaded(BaseResponseModel model) throws Exception {
        UserInfo userInfo = (UserInfo) model.items;
        // Assigned before the null check, so an empty response clears any earlier value and turns
        // copying off again.
        this.userInfo = userInfo;
        if (userInfo != null) {
            // With an empty avatar URL the launcher icon is shown instead of a remote image.
            if (!TextUtils.isEmpty(userInfo.avatar)) {
                ImageLoaderHelper.getInstance().displayImageOrHide(imgUserAvatar, this.userInfo.avatar);

            } else {
                ImageLoaderHelper.getInstance().displayResourceImage(imgUserAvatar, R.drawable.ic_launcher);
            }
            txtUserNickName.setText(StringUtils.safeText(this.userInfo.nickname));
            txtUserNickName.setText(StringUtils.safeText(this.userInfo.nickname));
            txtUserId.setText(StringUtils.safeText("邀请码： " + this.userInfo.invite_code));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * One handler serves seven ids. The binding class attaches a debouncing listener to each of
     * them.
     */
    @OnClick({R.id.bind_uid, R.id.check_version, R.id.item_about_us, R.id.item_customer_rules, R.id.item_customer_service, R.id.tv_logout, R.id.uid_copy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.check_version:
                Beta.checkUpgrade();
                break;
            case R.id.item_about_us:
                MoreActivity.startFragmentActivity(getActivity(), new AboutUsFragment());
                break;
            // The rules row opens the privacy policy, and the customer service row below opens the
            // user agreement.
            case R.id.item_customer_rules:
                openUrl(getActivity(), NetWorkConfig.privacyPolicyUrl);
                break;
            case R.id.item_customer_service:
                openUrl(getActivity(), NetWorkConfig.userAgreementUrl);
                break;
            case R.id.tv_logout:
                LoginHelper.logout(getActivity());
                break;
            case R.id.bind_uid:
                CustomDialog.create(getContext()).showInviteCode();
                break;
            case R.id.uid_copy:
                // Copies only once a response has set userInfo.
                if(this.userInfo != null)
                    ClipboardUtil.copyTextWithMessage(this.userInfo.invite_code, "复制成功");
                break;
            default:
                break;

        }
    }
}
