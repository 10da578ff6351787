/*
 * Fragment base that binds to the SDK's PushService once its views exist and registers a callback
 * there under the fragment's class name. Each pushed message is parsed into a HardwareCmd on the
 * UI thread and passed to updateUIPush, which subclasses override; messages that do not parse are
 * only logged. onDestroy removes the callback and unbinds, undoing the bind made in initBaseData.
 */
package com.talvefen.p_10bf_0.ui.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.hardware.HardwareCmd;
import com.talvefen.sdk.service.IPushCallback;
import com.talvefen.sdk.service.IPushService;
import com.talvefen.sdk.service.PushService;
import com.talvefen.sdk.util.LogUtil;

import org.androidannotations.annotations.EFragment;

@EFragment
public class BaseControlFragment extends BaseFragment {

    IPushService mPushService;
    /**
     * Binder callback: its methods run on a binder thread, which is why onPush moves its work to
     * the UI thread before any subclass touches views.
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

        @Override
        public void onPush(String msg) throws RemoteException {
            // getActivity() is null once the fragment is detached, so a push arriving then is
            // dropped; the activity is kept for the runnables, which may run after the detach.
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        try {

                            LogUtil.d("onPush---"+msg);
                            // A push without an option code parses to null and is only logged.
                            HardwareCmd hardwareCmd = HardwareCmd.parse(msg);
                            if (hardwareCmd != null) {
                                updateUIPush(hardwareCmd);
                                LogUtil.d("onPush---hardwareCmd--"+msg);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        }
                    });
                }
            });

        }
    };
    ServiceConnection mPushServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The callback is registered under mClassName, which baseAfterInject sets before
            // initBaseData starts the bind.
            mPushService = IPushService.Stub.asInterface(service);
            try {
                mPushService.addCallback(mClassName, mPushCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that onDestroy skips removeCallback once the connection is lost.
            mPushService = null;
        }

    };

    @Override
    public void initBaseData() {
        super.initBaseData();
        // BIND_AUTO_CREATE creates the service if it is not running; the connection then reports
        // through mPushServiceConnection.
        Intent pushService = new Intent(Configuration.getContext(), PushService.class);
        pushService.setAction("com.talvefen.sdk.push.listen");
        getActivity().bindService(pushService, mPushServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Hook for subclasses, called on the UI thread with each parsed push; does nothing here.
     */
    public void updateUIPush(HardwareCmd hardwareCmd) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback is removed only if the connection was made; the unbind is done even when
        // the service has not connected yet or disconnected earlier (mPushService null).
        if (mPushService != null) {
            try {
                mPushService.removeCallback(mClassName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Unbinds through the activity again, so this must run while the fragment is still
        // attached to the activity that made the bind.
        getActivity().unbindService(mPushServiceConnection);
    }


}
