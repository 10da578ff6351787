/*
 * Receives push broadcasts that carry an ADPushData under the "msg" extra and turns them into
 * system notifications. A registered ADPsuhCallback sees the message first. Image pushes then wait
 * for the image loader to fetch the picture before notifying, while every other push type notifies
 * at once. notification() builds a view intent for the message's link, wraps it in a pending
 * intent and posts it under a time-based id.
 */
package com.talvefen.p_10bf_0.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.plugin.core.PluginLoader;
import com.talvefen.sdk.bean.ADPushData;
import com.talvefen.sdk.cache.image.ImageLoaderHelper;
import com.talvefen.sdk.util.LogUtil;
import com.talvefen.sdk.volley.VolleyError;
import com.talvefen.sdk.volley.toolbox.ImageLoader;

/**
 * 接收广告推送
 */
public class NotifyReceiver extends BroadcastReceiver {
    /**
     * Optional listener that is told about each message before any notification is built; when
     * null, nobody is told.
     */
    ADPsuhCallback callback;
    /** 纯文字推送 * */
    public static final int PUSH_TYPE_TEXT = 2;
    /** 带图片推送 * */
    public static final int PUSH_TYPE_IMAGE = 1;
    /** 点击后进入网页推送 * */
    public static final int PUSH_TYPE_WEB = 4;

    public void setCallback(ADPsuhCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d("receive the push message " + intent.toString());
        // A broadcast without an ADPushData under "msg" is ignored entirely.
        final ADPushData msg = (ADPushData) intent.getSerializableExtra("msg");
        LogUtil.d("receive the push msg " + (msg != null ? msg.getTitle() : null));
        if (msg != null) {
            // Reads the extra a second time only to log the message id.
            LogUtil.d("receive the push message ID "+((ADPushData) intent.getSerializableExtra("msg")).getMsg_id());
            if(callback != null){
                callback.getPushData(msg);
            }
            // Only type 1 waits for an image; types 2 and 4 and any unknown value go straight to
            // notification.
            if (msg.getPush_type() == PUSH_TYPE_IMAGE) {
                // 图片加载完成后再发通知
                ImageLoaderHelper.getInstance(context).getImageLoader().get(msg.getImage_url(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // A response without a bitmap, or one for a URL other than this message's,
                        // posts nothing. The bitmap is only a trigger and is not attached to the
                        // notification.
                        if (response.getBitmap() != null && response.getRequestUrl().equals(msg.getImage_url())) {
                            notification(context, msg);
                        }
                    }

                    // Load errors are dropped, so an image push whose picture never loads never
                    // produces a notification.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            } else {
                notification(context, msg);
            }
        }
    }

    private void notification(Context context, ADPushData msg) {
        try {
            String contentTitle = msg.getTitle();
            Intent intent;
            // Web pushes get a new-task flag and a create_new_tab extra; other types open the same
            // link URL without them.
            if (msg.getPush_type() == PUSH_TYPE_WEB) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(msg.getLink_url()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("create_new_tab", true);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(msg.getLink_url()));
            }
            // With fixed request code 1000 and FLAG_CANCEL_CURRENT, any existing matching pending
            // intent is cancelled before this one is created.
            final PendingIntent pi = PendingIntent.getActivity(context, 1000, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            Notification.Builder builder = new Notification.Builder(context);
            builder.setTicker(contentTitle)
                    .setContentTitle(contentTitle)
                    .setContentText(msg.getPush_describe())
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .setVibrate(new long[]{0, 10, 20, 30})
                    .setSmallIcon(PluginLoader.getApplication().getApplicationInfo().icon)
                    .setContentIntent(pi);
            Notification notification = builder.getNotification();
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;//自动消除
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.audioStreamType = Notification.STREAM_DEFAULT;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The id is the current time in milliseconds truncated to int, so pushes arriving at
            // different moments get separate notifications instead of replacing one another.
            notificationManager.notify((int) System.currentTimeMillis(), notification);
        } catch (Exception e) {
            // Any exception, such as a null link URL reaching Uri.parse, is only printed and the
            // push is dropped.
            e.printStackTrace();
        }
    }

    public interface ADPsuhCallback {
        void getPushData(ADPushData data);
    }

}
