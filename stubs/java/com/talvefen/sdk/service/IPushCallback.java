// Stand-in for the vendor SDK's IPushCallback binder interface (hand-written as AIDL would make it; in-process only).
package com.talvefen.sdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPushCallback extends IInterface {
    void onConnected() throws RemoteException;

    void onError() throws RemoteException;

    void onClose() throws RemoteException;

    /** msg: a device push as JSON {"option_code","data","device_id"}. */
    void onPush(String msg) throws RemoteException;

    abstract class Stub extends Binder implements IPushCallback {
        public Stub() {
            attachInterface(this, IPushCallback.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
