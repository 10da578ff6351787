/*
 * Shows the logged-in user's avatar, nickname and phone, and offers avatar change, nickname and
 * password screens, third-party unbinding and logout. Data comes from mUserInfoCache, an
 * Observable whose Boolean true notification triggers updateUserInfo, and from mUserAgent
 * responses routed by API id into OnFetchDataSuccess. An avatar change runs as a chain: action
 * sheet, camera or gallery, crop activity, then setPicToView, which saves the bitmap to avatarFile
 * and uploads it. initData must run first, because avatarFile is built from the user id.
 */
package com.talvefen.p_10bf_0.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvefen.app.R;
import com.talvefen.p_10bf_0.ui.dialog.ActionSheetDialog;
import com.talvefen.p_10bf_0.ui.widget.CircleNetworkImageView;
import com.talvefen.sdk.api.v2.bean.User;
import com.talvefen.sdk.cache.data.v2.UserInfoCache;
import com.talvefen.sdk.cache.image.ImageLoaderHelper;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.interfaces.UploadImageCallback;
import com.talvefen.sdk.ui.widget.MaterialDialog;
import com.talvefen.sdk.util.AndroidUtil;
import com.talvefen.sdk.util.DialogUtils2;
import com.talvefen.sdk.util.ImageTools;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.util.TextUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;

@EActivity(R.layout.activity_change_userinfo)
public class UserInfoActivity extends BaseActivity implements FetchDataCallback {


    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果

    /**
     * A local file holding the camera capture and the cropped avatar. It is created in initData
     * and deleted in onDestroy.
     */
    private File avatarFile;

    @ViewById(R.id.iv_header)
    CircleNetworkImageView mIvHeader;
    @ViewById(R.id.tet_nickname)
    TextView mTetNickname;
    @ViewById(R.id.tet_phone)
    TextView mTetPhone;
    @ViewById
    RelativeLayout rl_unbind_wechat;
    @ViewById(R.id.tet_unbind_wechat)
    TextView mTetUnbindWechat;
    private MaterialDialog unbindDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState,
                         @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @AfterViews
    void initData() {
        // initBaseData runs first, ahead of every use of mUserAgent and mUserInfoCache below.
        initBaseData();
        setBackTitle(getString(R.string.user_manager));

        // Registration comes before checkWechatBind, so the third-party list response reaches
        // OnFetchDataSuccess.
        mUserAgent.registerAPIListener(this);
        mIvHeader.setDefaultImageResId(R.drawable.icon_header_no_login);
        // Observing the cache makes any later cache refresh, such as the one after an upload,
        // redraw the screen.
        mUserInfoCache.addObserver(mUserInfoObserver);
        // The path is the SD directory plus the user id plus ".png". For example, a user with id
        // 42 gets "<sdpath>42.png".
        avatarFile = new File(AndroidUtil.getTalvefenSDPath(this) + mUserInfoCache.getUserInfo().getId() + ".png");
        checkWechatBind();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is redrawn from the cache on every resume, so changes made in the nickname
        // screen show on return.
        updateUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUserInfoCache.deleteObserver(mUserInfoObserver);
        mUserAgent.unRegisterAPIListener(this);
        // The local avatar copy is removed when the screen goes away; the uploaded copy is what
        // the cache later serves.
        if (avatarFile.exists())
            avatarFile.delete();
    }

    @Click({R.id.rl_user_info,
            R.id.rl_nickname,
            R.id.rl_unbind_wechat,
            R.id.rl_change_password,
            R.id.btn_logout})
    void click(View view) {
        switch (view.getId()) {
            case R.id.rl_user_info:
                showAvatarMenuDialog();
                break;
            case R.id.rl_nickname:
                ChangeNickNameActivity_.intent(UserInfoActivity.this).start();
                break;
            case R.id.rl_unbind_wechat:
                showUnbindDialog();
                break;
            case R.id.rl_change_password:
                ChangePWActivity_.intent(this).start();
                break;
            case R.id.btn_logout:
                logout();
                break;
        }
    }

    private void checkWechatBind() {
        mUserAgent.get3PList();
    }

    void showAvatarMenuDialog() {
        new ActionSheetDialog(context)
                .builder()
                .setCancelable(true)
                .addSheetItem(getString(R.string.icon_takephoto_text),
                        ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        startCamearPicCut();
                    }
                }).addSheetItem(getString(R.string.icon_gallrey_text),
                ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {

            @Override
            public void onClick(int which) {
                startImageCaptrue();
            }
        }).show();
    }

    void uploadICON(File file) {
        showWaitDialog(getString(R.string.uploading));
        // The trimmed nickname is sent together with the image file. A successful upload refreshes
        // the cache, and the observer then redraws the screen.
        mUserAgent.uploadAvatar(file, mTetNickname.getText().toString().trim(), new UploadImageCallback() {
            @Override
            public void onSuccess() {
                dismissWaitDialog();
                showToast(R.string.user_upload_avatar_ok);
                mUserInfoCache.refreshCache();
            }

            @Override
            public void onFail(String msg) {
                dismissWaitDialog();
                showToast(R.string.user_upload_avatar_fail);
            }
        });
    }

    @Override
    public void OnFetchDataSuccess(int api, int resultCode, String resultData) {
        switch (api) {
            case 2006:
                // The loop stops at the first entry whose third_party_type is "2". If none
                // matches, wechatBound stays false, and the row is disabled so it cannot open the unbind
                // dialog.
                boolean wechatBound = false;
                try {
                    JSONArray jsonArray = new JSONArray(resultData);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        wechatBound = jsonArray.getJSONObject(i).getString("third_party_type").equals("2");
                        if (wechatBound) break;
                    }
                    if (wechatBound) {
                        mTetUnbindWechat.setText(getString(R.string.unbind));
                    } else mTetUnbindWechat.setText(getString(R.string.unbind_text));

                    rl_unbind_wechat.setEnabled(wechatBound);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2105:
                showToast(R.string.user_upload_avatar_ok);
                mUserInfoCache.refreshCache();
                updateUserInfo();
                break;
            // After this response the token and the cached account are cleared, and the user is
            // sent to login. finish() removes this screen from the back stack.
            case 3204:
                showToast(getString(R.string.to_unbind_success_text));
                Configuration.setToken(null);
                UserInfoCache.getCache(Configuration.getContext()).removeAccount();
                LoginActivity_.intent(this).start();
                finish();
                break;
        }
    }

    @Override
    public void OnFetchDataFailed(int api, Throwable error, String resultData) {
        // Any failed call closes the wait dialog and shows the error message parsed from the
        // response body.
        dismissWaitDialog();
        showToast(JsonUtil.parseErrorMsg(resultData));
    }


    Observer mUserInfoObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            if (data instanceof Boolean) {
                // Only a Boolean true notification redraws; false and non-Boolean payloads are
                // ignored.
                if (Boolean.valueOf(data.toString())) {
                    updateUserInfo();
                }
            }
        }
    };

    /**
     * Redraws the screen from the cache, or closes it when no one is logged in.
     */
    private void updateUserInfo() {
        if (mUserInfoCache.isLogin()) {
            User info = mUserInfoCache.getUserInfo();
            info.log();
            // An avatar URL is loaded through the shared image loader. With no URL, the default
            // icon is used instead of the no-login icon set in initData.
            if (!TextUtils.isEmpty(info.getAvatar())) {
                mIvHeader.setImageUrl(mUserInfoCache.getUserInfo().getAvatar(), ImageLoaderHelper.getInstance(this).getImageLoader());
            } else {
                mIvHeader.setDefaultImageResId(R.drawable.icon_header_def);
            }

            // The nickname falls back to the user name and then to empty text, so a stale value is
            // never left showing.
            if (!TextUtils.isEmpty(info.getUser_nickname())) {
                mTetNickname.setText(info.getUser_nickname());
            } else if (!TextUtils.isEmpty(info.getUser_name())) {
                mTetNickname.setText(info.getUser_name());
            } else {
                mTetNickname.setText("");
            }

            // When the mobile value passes TextUtil.isEmail, the phone field is left unchanged.
            if (!TextUtil.isEmail(info.getUser_mobile())) {
                mTetPhone.setText(info.getUser_mobile());
            }
        } else {
            finish();
        }
    }

    void showUnbindDialog() {
        // The listener reads unbindDialog, which is assigned by this same statement before any
        // click can happen. It unbinds type "2", the same value checkWechatBind looks for.
        unbindDialog = DialogUtils2.getConfirmDialog(UserInfoActivity.this, getString(R.string.sure_unbind_wechat), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mUserAgent.unbindThirdParty("2");
                unbindDialog.dismiss();
            }
        }).create();
        unbindDialog.show();
    }

    /**
     * 拍照
     */
    private void startCamearPicCut() {
        // EXTRA_OUTPUT makes the camera write the full image to avatarFile, which is why the
        // result handler crops from that file instead of reading the returned intent.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("camerasensortype", 2); // 调用前置摄像头
        intent.putExtra("autofocus", true); // 自动对焦
        intent.putExtra("fullScreen", false); // 全屏
        intent.putExtra("showActionIcons", false);
        // NO_HISTORY keeps the camera activity out of the back stack once it returns.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(avatarFile));

        startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
    }

    /**
     * 获取图片
     */
    private void startImageCaptrue() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    private void startPhotoZoom(Uri uri, int size) {
        // "return-data" true asks the crop activity to return the bitmap in the "data" extra,
        // which setPicToView reads. The output is size by size pixels, 150 at both call sites.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Does nothing when the result carries no extras. Otherwise the bitmap is saved, shown at once
     * as the header image, then uploaded.
     */
    private void setPicToView(Intent picdata) {
        try {
            Bundle extras = picdata.getExtras();
            if (extras != null) {
                Bitmap photo = extras.getParcelable("data");
                ImageTools.savePhotoToSDCard(photo, avatarFile.getPath());
                mIvHeader.setDefaultImageBitmap(photo);
                uploadICON(avatarFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO:
                // Cropping starts from avatarFile, where the camera wrote its capture; a cancelled
                // camera wrote none.
                if (resultCode == RESULT_OK)
                    startPhotoZoom(Uri.fromFile(avatarFile), 150);
                break;

            case PHOTO_REQUEST_GALLERY:
                // A null intent, as from a cancelled pick, starts no crop; otherwise the picked
                // image URI is cropped.
                if (data != null)
                    startPhotoZoom(data.getData(), 150);
                break;

            case PHOTO_REQUEST_CUT:
                if (data != null)
                    setPicToView(data);
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
