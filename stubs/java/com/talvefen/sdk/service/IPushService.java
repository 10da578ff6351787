// Stand-in for the vendor SDK's IPushService binder interface (hand-written as AIDL would make it; PushService runs in the app's process).
package com.talvefen.sdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPushService extends IInterface {
    void addCallback(String name, IPushCallback callback) throws RemoteException;

    void removeCallback(String name) throws RemoteException;

    abstract class Stub extends Binder implements IPushService {
        public Stub() {
            attachInterface(this, IPushService.class.getName());
        }

        /** The service's own binder; null for null. The service shares the caller's process, so no proxy exists. */
        public static IPushService asInterface(IBinder binder) {
            return binder == null ? null : (IPushService) binder.queryLocalInterface(IPushService.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
