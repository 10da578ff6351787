/*
 * Robolectric tests for the push channel: services starting and stopping as screens come and go,
 * alarm pushes shown as toasts and notifications, ad pushes turned into notifications that open
 * their links, and the parsers behind them. Pushes are sent by posting to the server's /admin/push
 * endpoint and then polling notifications or toasts with waitFor, which keeps running the main
 * looper. login() makes a fresh account and calls start() again so the push service bound
 * afterwards serves that user. The last two parser tests call start() nowhere and need no server.
 */
package com.talvefen.p_10bf_0;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.talvefen.app.R;
import com.talvefen.p_10bf_0.bean.Alarm103Parse;
import com.talvefen.p_10bf_0.ui.activity.LoginActivity_;
import com.talvefen.p_10bf_0.ui.activity.MainActivity_;
import com.talvefen.sdk.cache.image.ImageLoaderHelper;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.hardware.HardwareCmd;
import com.talvefen.sdk.service.HeartbeatService;
import com.talvefen.sdk.service.PushService;
import com.talvefen.sdk.volley.VolleyError;
import com.talvefen.sdk.volley.toolbox.ImageLoader;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.*;
import static com.talvefen.p_10bf_0.StandIns.*;
import static org.robolectric.Shadows.shadowOf;

/** Keep-alive, heartbeat, alarm pushes and ad notifications through the server's push channel. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void startKeepsPushAliveAndMainScreenRunsServices() throws Exception {
        start();
        Application app = app();
        // Idling lets the broadcast sent at application start be delivered before the started
        // services are read.
        idle();
        // AppApplication's keepalive broadcast reached the manifest receiver, which started the push service
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        String mobile = newMobile();
        // the login screen stops the push service
        Robolectric.buildActivity(LoginActivity_.class).setup();
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Opening the main screen logged in starts the push service and then the heartbeat
        // service, in that order, so the two intents are taken off the queue in that order.
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class, login(mobile)).setup();
        Intent push = shadowOf(app).getNextStartedService();
        Intent heartbeat = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), push.getComponent().getClassName());
        assertEquals(HeartbeatService.class.getName(), heartbeat.getComponent().getClassName());
        // the heartbeat service, run as the system would, tells the server the user is in the foreground
        HeartbeatService beat = Robolectric.buildService(HeartbeatService.class, heartbeat).create().startCommand(0, 1).get();
        // heartbeatSeen polls the server until it has recorded a heartbeat for this user.
        waitFor(() -> heartbeatSeen(mobile));
        beat.onDestroy();

        main.destroy();
        // Destroying the main screen stops the heartbeat service.
        assertEquals(HeartbeatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void alarmPushShowsToastAndNotificationAndFragmentBindsToo() throws Exception {
        start();
        Application app = app();
        String mobile = newMobile();
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class, login(mobile)).setup();
        MainActivity_ main = controller.get();
        click(main, R.id.devices); // DevicesFragment (a BaseControlFragment) binds too
        idle();
        // Two connections are bound to the push service: one by the main screen and one by the
        // devices fragment.
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        // Each alarm entry is a two-digit type and a three-digit zone: "01100" shows as 火灾防区100
        // and "02101" as 燃气防区101, joined with ", " and ending in 触发报警.
        post("/admin/push", "mobile", mobile, "option_code", "103", "data", "01100,02101", "device_id", "dev9");
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast is the alarm text, a newline, and a yyyy-MM-dd HH:mm:ss time.
        assertTrue(toast, toast.matches(" 火灾防区100, 燃气防区101触发报警\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        Notification alarm = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("报警信息", shadowOf(alarm).getContentTitle());
        assertEquals(" 火灾防区100, 燃气防区101触发报警", shadowOf(alarm).getContentText());

        // data that does not parse, and another option code, show nothing; the next alarm still shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        // "9" does not parse and option code 104 is not an alarm; neither shows a toast, while
        // "99007" shows as 其它防区007.
        post("/admin/push", "mobile", mobile, "option_code", "103", "data", "9", "device_id", "dev9");
        post("/admin/push", "mobile", mobile, "option_code", "104", "data", "01100", "device_id", "dev9");
        post("/admin/push", "mobile", mobile, "option_code", "103", "data", "99007", "device_id", "dev9");
        // String.valueOf keeps the check working while no toast exists yet, as null becomes the
        // text "null".
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(" 其它防区007触发报警\n"));
        for (Notification n : shadowOf(nm).getAllNotifications()) { // (other tests' screens may still post theirs)
            String text = String.valueOf(shadowOf(n).getContentText());
            // Every alarm-titled notification must carry one of the two valid texts, proving the
            // bad and non-alarm pushes posted none.
            assertTrue(text, !"报警信息".equals(shadowOf(n).getContentTitle())
                    || text.equals(" 火灾防区100, 燃气防区101触发报警") || text.equals(" 其它防区007触发报警"));
        }

        controller.destroy();
        // Destroying the screen unbinds both connections, the fragment's and the screen's.
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void adPushesPostNotificationsThatOpenTheirLinks() throws Exception {
        start();
        Application app = app();
        String mobile = newMobile();
        login(mobile);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // push_type 2 gives a notification whose intent opens the link without
        // FLAG_ACTIVITY_NEW_TASK; push_type 4 below adds that flag.
        Notification text = adPush(nm, mobile, "{\"title\":\"Text\",\"push_describe\":\"d2\",\"push_type\":2,\"link_url\":\"http://127.0.0.1/t\"}", "Text");
        assertEquals("d2", shadowOf(text).getContentText());
        // The shadow of the notification's PendingIntent returns the intent it was built from.
        Intent open = shadowOf(text.contentIntent).getSavedIntent();
        assertEquals("http://127.0.0.1/t", open.getDataString());
        assertEquals(0, open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        Notification web = adPush(nm, mobile, "{\"title\":\"Web\",\"push_describe\":\"d4\",\"push_type\":4,\"link_url\":\"http://127.0.0.1/w\"}", "Web");
        Intent openWeb = shadowOf(web.contentIntent).getSavedIntent();
        assertEquals("http://127.0.0.1/w", openWeb.getDataString());
        assertTrue((openWeb.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // an image push whose picture is missing posts nothing; one whose picture the server serves posts
        String missing = Configuration.getServerUrl() + "/files/no-such-picture.png";
        // The image push with a missing picture is posted without waiting, as no notification is
        // expected; the one with a served picture is awaited by title.
        post("/admin/push", "mobile", mobile, "msg", "{\"title\":\"NoPic\",\"push_type\":1,\"link_url\":\"http://127.0.0.1/n\",\"image_url\":\"" + missing + "\"}");
        adPush(nm, mobile, "{\"title\":\"Pic\",\"push_type\":1,\"link_url\":\"http://127.0.0.1/p\",\"image_url\":\""
                + Configuration.getServerUrl() + "/files/food_101.png\"}", "Pic");
        AtomicBoolean failed = new AtomicBoolean();
        // A request for the missing picture through the app's own image loader must fail before
        // the check below, so the app's load of that picture has had time to fail too.
        ImageLoaderHelper.getInstance(app).getImageLoader().get(missing, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                failed.set(true);
            }
        });
        waitFor(failed::get);
        // a push without msg posts nothing
        app.sendBroadcast(new Intent(PushService.ACTION_AD_PUSH).setPackage(app.getPackageName()));
        idle();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            CharSequence title = shadowOf(n).getContentTitle();
            // Every notification must have a title, and none may be the NoPic one.
            assertTrue(String.valueOf(title), title != null && !title.toString().equals("NoPic"));
        }
    }

    @Test
    public void hardwareCmdParses() throws Exception {
        // option_code is read as a number, data and device_id as strings; missing strings come
        // back null.
        HardwareCmd cmd = HardwareCmd.parse("{\"option_code\":103,\"data\":\"01100\",\"device_id\":\"d1\"}");
        assertEquals(103, cmd.optionCode);
        assertEquals("01100", cmd.data);
        assertEquals("d1", cmd.deviceId);
        cmd = HardwareCmd.parse("{\"option_code\":5}");
        assertEquals(5, cmd.optionCode);
        assertNull(cmd.data);
        assertNull(cmd.deviceId);
        // Without option_code parse returns null rather than a command.
        assertNull(HardwareCmd.parse("{\"data\":\"01100\"}"));
        // Text that is not JSON, and an option_code that is not a number, make parse throw
        // JSONException.
        for (String bad : new String[]{"not json", "{\"option_code\":\"x\"}"}) {
            try {
                HardwareCmd.parse(bad);
                fail(bad);
            } catch (JSONException expected) {
                // the main screen catches this and shows nothing
            }
        }
    }

    @Test
    public void alarmDataParses() {
        // Each type code maps to a zone name, and the entries are joined in the order given.
        Alarm103Parse alarm = new Alarm103Parse();
        alarm.parseData("01100,02101,03001,10002,11003,99004");
        assertFalse(alarm.isError());
        assertEquals(" 火灾防区100, 燃气防区101, 紧急防区001, 门磁防区002, 红外防区003, 其它防区004触发报警", alarm.getAlarmText());
        assertTrue("the text is read once", alarm.isError());

        alarm = new Alarm103Parse();
        alarm.parseData("55001,01100,7,02101");
        // Type 55 has no zone name, so its part reads "null防区001".
        assertEquals("null防区001, 火灾防区100触发报警", alarm.getAlarmText()); // stops at the short entry
        // An empty string, a single digit and a leading comma all leave the parser in the error
        // state.
        for (String bad : new String[]{"", "1", ",01100"}) {
            alarm = new Alarm103Parse();
            alarm.parseData(bad);
            assertTrue(bad, alarm.isError());
        }
    }

    /** Sends an ad push and waits for the notification with that title; returns it. */
    private static Notification adPush(NotificationManager nm, String mobile, String msg, String title) throws Exception {
        post("/admin/push", "mobile", mobile, "msg", msg);
        Notification[] found = new Notification[1];
        waitFor(() -> {
            // The loop keeps the last notification with that title, so the newest one is returned
            // when a title repeats.
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                if (title.equals(shadowOf(n).getContentTitle())) {
                    found[0] = n;
                }
            }
            return found[0] != null;
        });
        // notifications are numbered by the clock: let it move on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        return found[0];
    }

    private static String newMobile() {
        // Gives an 11-digit number from 13909010000 to 13909099999, e.g. nextInt returning 0 gives
        // 13909010000.
        return "139090" + (10000 + new Random().nextInt(90000));
    }

    /** A new user, logged in; a push service made now polls for this user (one made earlier may still wait on the last user's poll). */
    private static Intent login(String mobile) throws Exception {
        logIn(mobile, "pw123456");
        // start() runs again after logging in so that a push service created now serves this user.
        start();
        return new Intent(app(), MainActivity_.class);
    }

    private static void post(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // Arguments are name, value pairs: only values are URL-encoded, e.g. ("a", "1", "b", "x
        // y") gives "a=1&b=x+y".
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        http("POST", path, body.toString());
    }

    private static boolean heartbeatSeen(String mobile) {
        try {
            // A numeric answer means the server has recorded a heartbeat; any failure of the
            // request counts as not yet, so waitFor simply tries again.
            return http("GET", "/admin/heartbeat/last?mobile=" + mobile, null).matches("\\d+");
        } catch (Exception notYet) {
            return false;
        }
    }
}
