// Stand-in for the vendor SDK's keep-alive receiver: answers the app's "com.talvefen.sdk.push.keepalive" broadcast by starting PushService.
package com.talvefen.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvefen.sdk.util.AndroidUtil;

public class KeepAliveReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AndroidUtil.startPushService(context);
    }
}
