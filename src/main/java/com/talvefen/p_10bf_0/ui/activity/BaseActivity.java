/*
 * Shared base for the app's annotated activities. It sets up the status bar, swipe-back, user
 * agent, request helper and user cache, and offers header, toast, wait-dialog, logout and
 * alarm-notification helpers. Each instance registers for a clear-task broadcast once its views
 * are bound and unregisters in onDestroy, so one clearAllTasks call finishes every live instance.
 * Between onResume and onPause it observes the user cache and opens the login screen when the
 * cache reports a logout. Subclasses hook in through initNecessaryData, initViews,
 * isTransStatusBar and isSwipeBackEnable.
 */
package com.talvefen.p_10bf_0.ui.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.plugin.core.PluginLoader;
import com.talvefen.app.R;
import com.talvefen.p_10bf_0.bean.Alarm103Parse;
import com.talvefen.p_10bf_0.ui.dialog.CustomProgressDialog;
import com.talvefen.p_10bf_0.ui.widget.swipebacklayout.app.SwipeBackActivity;
import com.talvefen.p_10bf_0.util.JsonParseUtils;
import com.talvefen.p_10bf_0.util.statusbar.StatusBarCompat;
import com.talvefen.sdk.api.v2.agent.UserAgent;
import com.talvefen.sdk.api.v2.network.RequestHelper;
import com.talvefen.sdk.cache.data.v2.UserInfoCache;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.util.AndroidUtil;
import com.talvefen.sdk.util.DialogUtils2;
import com.talvefen.sdk.util.LogUtil;
import com.talvefen.sdk.util.ToastUtil;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity
@WindowFeature(Window.FEATURE_NO_TITLE)
public class BaseActivity extends SwipeBackActivity {
    /**
     * Built in initBaseData from the plugin host application rather than from this activity, so it
     * is null before the views are bound.
     */
    RequestHelper mRequestHelper;
    UserAgent mUserAgent;
    @Bean
    JsonParseUtils mJsonParseUtils;

    CustomProgressDialog mWaitingDialog;
    @ViewById(R.id.header_title)
    TextView mHeaderTitleView;
    @ViewById(R.id.header_title2)
    TextView mHeaderTitleView2;
    @ViewById(R.id.header_title3)
    TextView mHeaderTitleView3;
    @ViewById(R.id.left)
    ImageButton mHeaderLeftView;
    @ViewById(R.id.right)
    TextView mHeaderRightView;

    /**
     * Set in baseAfterInject to the runtime class name. It is used in log lines, in the clear-task
     * extra and in the login-screen check.
     */
    String mClassName;

    /**
     * Every instance listens for this action, and clearAllTasks sends it.
     */
    static final String ACTION_CLEAR_TASK = "com.talvefen.activity.clear";
    UserInfoCache mUserInfoCache;

    /**
     * Assigned this activity in initBaseData; goToLoginActivity starts the login screen from it.
     */
    protected Context context;
    //标题点击次数，满5次后清零
    private int mTitleClickCount;


    @AfterViews
    public void initBaseData() {
        // The shared objects are built before initNecessaryData and initViews so that subclass
        // hooks can use them. The receiver is registered last.
        initStatusBar(isTransStatusBar());
        setSwipeBackEnable(isSwipeBackEnable());
        mUserAgent = new UserAgent(PluginLoader.getApplication());
        mRequestHelper = RequestHelper.getInstance(PluginLoader.getApplication());
        mUserInfoCache = UserInfoCache.getCache(PluginLoader.getApplication());
        context = this;
        initNecessaryData();
        initViews();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CLEAR_TASK);
        // Pairs with the unregister call in onDestroy, which assumes this registration happened.
        registerReceiver(mTaskClearReceiver, intentFilter);
    }

    /** 通知所有页面关闭 */
    void clearAllTasks() {
        Intent intent = new Intent(ACTION_CLEAR_TASK);
        // The sender's class name travels with the broadcast, but the receiver only logs it, so
        // the sender finishes as well.
        intent.putExtra("c_class", mClassName);
        sendBroadcast(intent);
    }

    /**
     * Shows the back button and sets the main header title.
     */
    public void setBackTitle(Object object) {
        mHeaderLeftView.setVisibility(View.VISIBLE);
        setTitle(object);
    }
    public void setBackTitle2(Object object){
        mHeaderLeftView.setVisibility(View.VISIBLE);
        // Variants 2 and 3 hide the main title and show an alternative title view instead.
        mHeaderTitleView.setVisibility(View.GONE);
        setTitle2(object);
    }
    public void setBackTitle3(Object object){
        mHeaderLeftView.setVisibility(View.VISIBLE);
        mHeaderTitleView.setVisibility(View.GONE);
        setTitle3(object);
    }

    /**
     * A CharSequence is shown as text and an Integer is treated as a string resource id. Any other
     * type, including null, leaves the title unchanged. For example, setTitle("Home") sets the
     * text, while setTitle(R.string.x) loads that resource.
     */
    public void setTitle(Object object) {
        if (object instanceof CharSequence) {
            mHeaderTitleView.setText(String.valueOf(object));
        } else if (object instanceof Integer) {
            mHeaderTitleView.setText((Integer) object);
        }
    }
    public void setTitle2(Object object){
        mHeaderTitleView2.setVisibility(View.VISIBLE);
        if (object instanceof CharSequence) {
            mHeaderTitleView2.setText(String.valueOf(object));
        } else if (object instanceof Integer) {
            mHeaderTitleView2.setText((Integer) object);
        }
    }
    public void setTitle3(Object object){
        mHeaderTitleView3.setVisibility(View.VISIBLE);
        if (object instanceof CharSequence) {
            mHeaderTitleView3.setText(String.valueOf(object));
        } else if (object instanceof Integer) {
            mHeaderTitleView3.setText((Integer) object);
        }
    }

    @AfterInject
    public void baseAfterInject() {
        // AfterInject runs before the views are bound, so mClassName is ready for the log lines in
        // the AfterViews methods.
        mClassName = this.getClass().getName();
        LogUtil.i(mClassName + " after inject");
    }

    void showToast(String text){
        ToastUtil.showMessage(this, text);
    }

    void showToast(int id){
        ToastUtil.showMessage(this, id);
    }

    @AfterViews
    public void baseAfterViews() {
        LogUtil.i(mClassName + " after views");
    }

    @AfterExtras
    public void baseAfterExtras() {
        LogUtil.i(mClassName + " after extras");
    }

    @Click(R.id.left)
    public void onLeftBtnClick() {
        LogUtil.i(mClassName + " left button was clicked");
        onBackPressed();
    }

    @Click(R.id.header_title)
    public void onTitleClick() {
        mTitleClickCount++;
        if(mTitleClickCount>=5){
            mTitleClickCount = 0;
        }
    }

    @Click(R.id.right)
    public void onRightBtnClick(View view) {
        LogUtil.i(mClassName + " right button was clicked");
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // If the cache is still null, the exception is swallowed and the observer stays
            // unregistered.
            mUserInfoCache.addObserver(mAccountRemovable);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Adding in onResume and removing in onPause means only the resumed activity reacts to
            // logout.
            mUserInfoCache.deleteObserver(mAccountRemovable);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this relies on initBaseData having run.
        unregisterReceiver(mTaskClearReceiver);
    }

    @Override
    public void onBackPressed() {
        LogUtil.i(mClassName + " back pressed");
        // With exactly one fragment on the back stack, the activity finishes instead of popping
        // that last entry. Otherwise the default back handling applies.
        if (this.getFragmentManager().getBackStackEntryCount() == 1) {
            this.finish();
        } else {
            super.onBackPressed();
        }
    }

    BroadcastReceiver mTaskClearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String curClassName = intent.getStringExtra("c_class");
            LogUtil.i("receive action is " + action + ", cur class is " + curClassName + ", my class is " + mClassName);
            // Finishes regardless of c_class, including in the activity that sent the broadcast.
            finish();
        }
    };

    Observer mAccountRemovable = new Observer() {
        @Override
        public void update(Observable observable, Object data) {

            // Acts only when the cache reports logged out, this activity is not finishing and the
            // notification carries no data; a non-null argument is ignored.
            if (mUserInfoCache.isLogin() == false && isFinishing() == false && data == null) {
                //当前已是登录界面时不再跳转到登录界面
                if (mClassName.equals(LoginActivity_.class.getName())) {
                    return;
                }
                showToast("登出成功");
                LogUtil.d("=========logut out go2 login activity");
                goToLoginActivity();
            }
        }
    };

    protected void initNecessaryData(){

    }
    protected void initViews(){

    }
    /**
     * Created lazily once per activity. The content from the first call is kept, and later calls
     * only show the same dialog again.
     */
    public void showWaitDialog(String content) {
        if (mWaitingDialog == null) {
            mWaitingDialog = new CustomProgressDialog(this, content, R.anim.frame);
        }
        mWaitingDialog.show();
    }

    public void dismissWaitDialog() {
        // Dismiss failures are swallowed, so calling this at any time is allowed.
        try {
            if (mWaitingDialog != null) {
                mWaitingDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }


    public void goToLoginActivity() {
        LoginActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
    }

    /**
     * 状态栏是否使用颜色填充
     * @return
     */
    public boolean isTransStatusBar() {
        // Default true fills the bar with main_color; a subclass returns false to get a
        // translucent bar.
        return true;
    }

    public boolean isSwipeBackEnable() {
        // Read once in initBaseData, so overriding it after the views are bound has no effect.
        return true;
    }

    /**
     * 初始化状态栏，颜色填充或透明
     */
    protected void initStatusBar(boolean isTrans) {
        if (isTrans) {
            //颜色填充
            StatusBarCompat.setStatusBarColor(this,
                    getResources().getColor(R.color.main_color));
        } else {
            StatusBarCompat.translucentStatusBar(this);
        }
    }

    protected void logout() {
        DialogUtils2.getConfirmDialog(this, getString(R.string.user_logout), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button (BUTTON1) removes the account from the cache; any other
                // button does nothing here.
                if (which == DialogInterface.BUTTON1) {
                    mUserInfoCache.removeAccount();
                }
            }
        }).show();
    }

    public String getLocaleLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public void showAlarmNotification(String alarmDataStr){
        try {
            // The time is taken when the alarm is shown, not from the alarm data.
            String alarmTime = AndroidUtil.getGMT8String(System.currentTimeMillis());
            Alarm103Parse alarmData = new Alarm103Parse();
            alarmData.parseData(alarmDataStr);
            // Data that fails to parse produces neither a toast nor a notification.
            if(!alarmData.isError()){
                String alarmDescribe = alarmData.getAlarmText();

                ToastUtil.showMessage(BaseActivity.this, alarmDescribe + "\n" + alarmTime);


                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                Notification.Builder mBuilder = new Notification.Builder(this);
                mBuilder.setTicker("报警信息");

                // Both the small and the large icon use the icon of the application from
                // Configuration.
                mBuilder.setSmallIcon(Configuration.getContext().getApplicationInfo().icon);
                mBuilder.setContentTitle("报警信息");
                mBuilder.setContentText(alarmDescribe);
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), Configuration.getContext().getApplicationInfo().icon));
                mBuilder.setWhen(System.currentTimeMillis());
                mBuilder.setVibrate(new long[]{1000, 2000, 1000});
                mBuilder.setOngoing(false);
                Notification notification = mBuilder.build();
                // A time-based id truncated to int keeps successive alarms from replacing one
                // another.
                Long notifyId = System.currentTimeMillis();
                mNotificationManager.notify(notifyId.intValue(), notification);
            }
        } catch (Exception e) {
            // Any exception is printed and no notification appears; a failure after the toast
            // leaves only the toast.
            e.printStackTrace();
        }
    }

}
