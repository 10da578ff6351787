/*
 * Shows the signed-in user's avatar and display name and sends taps on its rows to other screens
 * or to an update check. While logged in, the user cache is refreshed on resume. The header is
 * redrawn from that cache each time the fragment becomes visible again through onHiddenChanged;
 * nothing in this class redraws it on resume itself. Login state decides both what updateUserInfo
 * shows and where the user-info row leads.
 */
package com.talvefen.p_10bf_0.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talvefen.app.R;
import com.talvefen.p_10bf_0.ui.activity.AboutActivity_;
import com.talvefen.p_10bf_0.ui.activity.CommonProblemActivity_;
import com.talvefen.p_10bf_0.ui.activity.FeedBackActivity_;
import com.talvefen.p_10bf_0.ui.activity.LoginActivity_;
import com.talvefen.p_10bf_0.ui.activity.MyShareDevicesActivity_;
import com.talvefen.p_10bf_0.ui.activity.UserInfoActivity_;
import com.talvefen.p_10bf_0.ui.widget.CircleNetworkImageView;
import com.talvefen.p_10bf_0.util.UpdateUtils;
import com.talvefen.sdk.api.v2.bean.User;
import com.talvefen.sdk.cache.data.v2.UserInfoCache;
import com.talvefen.sdk.cache.image.ImageLoaderHelper;
import com.talvefen.sdk.config.Configuration;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_mine)
public class MineFragment extends BaseFragment {
    @ViewById(R.id.header_title)
    TextView mHeaderTitle;
    @ViewById(R.id.tv_nickname)
    TextView mTvNickname;
    @ViewById(R.id.iv_header)
    CircleNetworkImageView mIvHeader;

    @Override
    public void initNecessaryData() {
        // Starts with the logged-out avatar so the header is not blank before updateUserInfo first
        // runs.
        mHeaderTitle.setText(R.string.mine);
        mIvHeader.setDefaultImageResId(R.drawable.icon_header_no_login);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a logged-in user has data to refresh; when logged out the refresh call is skipped.
        if (mUserInfoCache.isLogin()) {
            mUserInfoCache.refreshCache();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only showing the fragment triggers a redraw; hiding it leaves the views untouched.
        if (!hidden) {
            updateUserInfo();
        }
    }

    @Click({R.id.rl_user_info, R.id.rl_my_share,
            R.id.rl_problem, R.id.rl_feedback,
            R.id.rl_check_update, R.id.rl_about_me})
    void click(View v) {
        switch (v.getId()) {
            case R.id.rl_user_info:
                // The same row leads to the profile when logged in and to the login screen
                // otherwise.
                if (mUserInfoCache.isLogin()) {
                    UserInfoActivity_.intent(getActivity()).start();
                } else {
                    LoginActivity_.intent(getActivity()).start();
                }

                break;
            case R.id.rl_my_share:
                MyShareDevicesActivity_.intent(getActivity()).start();
                break;
            case R.id.rl_problem:
                CommonProblemActivity_.intent(getActivity()).start();
                break;
            case R.id.rl_feedback:
                FeedBackActivity_.intent(getActivity()).start();
                break;
            case R.id.rl_check_update:
                // The update check runs against the host activity instead of opening a screen from
                // here.
                UpdateUtils.checkAppUpdate(getActivity());
                break;
            case R.id.rl_about_me:
                AboutActivity_.intent(getActivity()).start();
                break;
        }
    }

    /**
     * The avatar falls back to a default picture when no URL is set. The name shows the nickname,
     * else the user name, else an empty string. When logged out, the no-login picture and a login
     * prompt replace both.
     */
    public void updateUserInfo() {
        if (UserInfoCache.getCache(Configuration.getContext()).isLogin()) {

            User userInfo = UserInfoCache.getCache(Configuration.getContext()).getUserInfo();
            if (!TextUtils.isEmpty(userInfo.getAvatar())) {
                mIvHeader.setImageUrl(UserInfoCache.getCache(Configuration.getContext()).getUserInfo().getAvatar(),
                        ImageLoaderHelper.getInstance(getActivity()).getImageLoader());
            } else {
                mIvHeader.setDefaultImageResId(R.drawable.icon_header_def);
            }
            if (!TextUtils.isEmpty(userInfo.getUser_nickname())) {
                mTvNickname.setText(userInfo.getUser_nickname());
            } else {
                if (!TextUtils.isEmpty(userInfo.getUser_name())) {
                    mTvNickname.setText(userInfo.getUser_name());
                } else {
                    mTvNickname.setText("");
                }
            }
        } else {
            mIvHeader.setDefaultImageResId(R.drawable.icon_header_no_login);
            mTvNickname.setText(getString(R.string.login_first));
        }
    }
}
