/*
 * Hosts the four bottom-bar tabs and keeps the link to the push service. Tab changes from
 * BottomBar go through selectFragment, which builds each tab fragment once and adds it under a
 * tag; after that it only hides and shows them, so each tab keeps its state. initNecessaryData
 * starts the push and heartbeat services and binds to PushService. Once bound, mPushCallback is
 * registered, and pushed messages are parsed on the UI thread. onDestroy undoes this setup and
 * then ends the whole process, and the back key needs two presses within two seconds to leave.
 */
package com.talvefen.p_10bf_0.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.talvefen.app.R;
import com.talvefen.p_10bf_0.ui.fragment.DevicesFragment;
import com.talvefen.p_10bf_0.ui.fragment.DevicesFragment_;
import com.talvefen.p_10bf_0.ui.fragment.MessageFragment;
import com.talvefen.p_10bf_0.ui.fragment.MessageFragment_;
import com.talvefen.p_10bf_0.ui.fragment.MineFragment;
import com.talvefen.p_10bf_0.ui.fragment.MineFragment_;
import com.talvefen.p_10bf_0.ui.fragment.ShopFragment;
import com.talvefen.p_10bf_0.ui.fragment.ShopFragment_;
import com.talvefen.p_10bf_0.ui.widget.BottomBar;
import com.talvefen.sdk.util.ToastUtil;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.hardware.HardwareCmd;
import com.talvefen.sdk.service.IPushCallback;
import com.talvefen.sdk.service.IPushService;
import com.talvefen.sdk.service.PushService;
import com.talvefen.sdk.util.AndroidUtil;
import com.talvefen.sdk.util.LogUtil;

import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity implements BottomBar.OnBottomBarListener {

    /**
     * The tab now shown; selectFragment hides it before showing the next one.
     */
    private Fragment currentFragment;
    /**
     * Each tab fragment stays null until its tab is first selected, so code that uses one must
     * check it for null first.
     */
    private DevicesFragment mDevicesFragment;
    private MessageFragment mMessageFragment;
    private MineFragment mMineFragment;
    private ShopFragment mShopFragment;

    /**
     * Time in milliseconds of the last tap on the already selected shop tab; it is used to detect
     * a double tap.
     */
    private long lastClick;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so it is non-null only while
     * the binding is live.
     */
    IPushService mPushService;

    @ViewById(R.id.bottom_bar)
    BottomBar bottomBar;


    /**
     * The push service calls these methods over binder. Only onPush acts; the connection-state
     * callbacks are deliberately empty.
     */
    IPushCallback mPushCallback = new IPushCallback.Stub() {
        @Override
        public void onConnected() throws RemoteException {

        }

        @Override
        public void onError() throws RemoteException {

        }

        @Override
        public void onClose() throws RemoteException {

        }

        // This runs on a binder thread, so the work is posted to the UI thread before any
        // notification is shown.
        @Override
        public void onPush(final String msg) throws RemoteException {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        LogUtil.d("onPush---"+msg);
                        HardwareCmd hardwareCmd = HardwareCmd.parse(msg);
                        LogUtil.d("onPush---2222--"+msg);
                        // option code 103 is an alarm push
                        if (hardwareCmd != null && 103 == hardwareCmd.optionCode) {
                            showAlarmNotification(hardwareCmd.data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    ServiceConnection mPushServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPushService = IPushService.Stub.asInterface(service);
            try {
                // The callback is registered under mClassName, and onDestroy later removes it with
                // the same key.
                mPushService.addCallback(mClassName, mPushCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared here so onDestroy skips removeCallback once the service has dropped.
            mPushService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // selectFragment builds and adds every tab itself, so tabs the system would restore after
        // the process died are dropped rather than left on screen beside the new ones.
        if (savedInstanceState != null)
            savedInstanceState.remove("android:support:fragments");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initNecessaryData() {
        super.initNecessaryData();
        // The observer is registered before any tab exists. Its update method therefore checks
        // mMineFragment for null.
        mUserInfoCache.addObserver(mUserInfoObserver);

        // The listener is set before the first selectFragment call, and the home tab is shown
        // directly instead of through a selection event.
        bottomBar.setOnSelectedChangedListener(this);
        selectFragment(R.id.home);

        AndroidUtil.startPushService(Configuration.getContext());

        AndroidUtil.startForgroundHeartbeatService(Configuration.getContext());

        Intent intentBind = new Intent(Configuration.getContext(), PushService.class);
        intentBind.setAction("com.talvefen.sdk.push.listen");
        // BIND_AUTO_CREATE creates PushService if the start call above has not brought it up yet.
        // The connection result arrives later in mPushServiceConnection.
        bindService(intentBind, mPushServiceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onDestroy() {
        AndroidUtil.stopForgroundHeartbeatService(Configuration.getContext());
        mUserInfoCache.deleteObserver(mUserInfoObserver);
        // The callback is removed only while connected; the binding made in initNecessaryData is
        // always released.
        if (mPushService != null) {
            try {
                mPushService.removeCallback(mClassName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        unbindService(mPushServiceConnection);

        super.onDestroy();
        // This ends the app's whole process once the main screen is destroyed, so services running
        // in the same process stop with it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    Observer mUserInfoObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // The mine tab is refreshed only when it exists and is resumed; a hidden or
            // not-yet-built tab is skipped.
            if (mUserInfoCache.isLogin() && mMineFragment != null && mMineFragment.isResumed()) {
                mMineFragment.updateUserInfo();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on only to the devices tab, and only once it has been built.
        if (mDevicesFragment != null)
            mDevicesFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isSwipeBackEnable() {
        // Turns off the swipe-back behaviour that BaseActivity otherwise allows.
        return false;
    }

    @Override
    public void onSelectedChanged(ViewGroup parent, @IdRes int selectId, int index) {
        selectFragment(selectId);
    }

    @Override
    public void onClickChild(View v, boolean isSameView) {
        if (isSameView) {
            switch (v.getId()) {
                // Example: a tap at t=0 stores lastClick=0, and a tap at t=600 reloads because 600
                // is below 1000. A reload does not reset lastClick, so another tap at t=900 also
                // reloads.
                case R.id.moudle:
                    // double tap on the shop tab reloads the shop page
                    if (System.currentTimeMillis() - lastClick < 1000) {
                        if (mShopFragment != null)
                            mShopFragment.reload();
                    } else {
                        lastClick = System.currentTimeMillis();
                    }
                    break;
            }
        }
    }

    public void selectFragment(@IdRes int selectId) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Hiding instead of removing keeps the old tab's fragment and its view state.
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        switch (selectId) {
            case R.id.home:
                if (mMessageFragment == null) {
                    mMessageFragment = MessageFragment_.builder().build();
                }

                // The tag lookup keeps the same fragment from being added twice when its tab is
                // selected again.
                if (getSupportFragmentManager().findFragmentByTag("mMessageFragment") == null) {
                    transaction.add(R.id.content, mMessageFragment, "mMessageFragment");
                }

                currentFragment = mMessageFragment;
                break;

            case R.id.devices:
                if (mDevicesFragment == null) {
                    mDevicesFragment = DevicesFragment_.builder().build();
                }

                if (getSupportFragmentManager().findFragmentByTag("mDevicesFragment") == null) {
                    transaction.add(R.id.content, mDevicesFragment, "mDevicesFragment");
                }
                currentFragment = mDevicesFragment;
                break;

            case R.id.moudle:
                if (mShopFragment == null) {
                    mShopFragment = ShopFragment_.builder().build();
                }
                if (getSupportFragmentManager().findFragmentByTag("mShopFragment") == null) {
                    transaction.add(R.id.content, mShopFragment, "mShopFragment");
                }
                currentFragment = mShopFragment;
                break;

            case R.id.mine:
                if (mMineFragment == null) {
                    mMineFragment = MineFragment_.builder().build();
                }

                if (getSupportFragmentManager().findFragmentByTag("mMineFragment") == null) {
                    transaction.add(R.id.content, mMineFragment, "mMineFragment");
                }

                currentFragment = mMineFragment;
                break;
        }
        transaction.show(currentFragment);
        // Allowing state loss lets a tab switch be committed even after the activity's state has
        // been saved.
        transaction.commitAllowingStateLoss();
    }


    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at t=5000 shows the hint, and a second press at t=6500 is within
            // 2000, so all tasks are cleared. Returning true stops the default back handling
            // either way.
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastUtil.showMessage(getApplicationContext(), getString(R.string.twice_click_to_exit));
                exitTime = System.currentTimeMillis();
            } else {
                clearAllTasks();
            }
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }
}
