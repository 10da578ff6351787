package com.talvefen.p_10bf_0;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talvefen.sdk.api.v2.agent.UserAgent;
import com.talvefen.sdk.bean.Account;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.interfaces.LoginCallback;
import com.talvefen.sdk.util.PreferenceUtil;
import com.talvefen.sdk.service.PushService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import stubs.device.DeviceStandIn;
import stubs.server.CloudServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server and device stand-ins once for all tests and waits on the app's main looper. */
public final class StandIns {
    private static CloudServer server;
    private static DeviceStandIn device;

    private StandIns() {
    }

    /**
     * Starts the stand-ins at the addresses the settings give (talvefen.server, talvefen.device.port), once,
     * and, as the system would, hands the push service's binder to whoever binds it.
     */
    public static synchronized void start() throws Exception {
        if (server == null) {
            try {
                server = CloudServer.start(URI.create(Configuration.getServerUrl()).getPort());
                device = DeviceStandIn.start(Integer.getInteger("talvefen.device.port", 18266));
            } catch (BindException alreadyStartedByAnotherSandbox) {
                server = null;
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushService.class),
                Robolectric.buildService(PushService.class).create().get().onBind(null));
    }

    /** The last SMS code the server's gateway sent to the number (the README's /admin/sms/last). */
    public static String lastSms(String mobile) throws Exception {
        return http("GET", "/admin/sms/last?mobile=" + mobile, null);
    }

    /** Makes an account on the server as the app's registration would: SMS code, then register. */
    public static void newUser(String mobile, String password) throws Exception {
        String ticket = JSON.parseObject(http("POST", "/api/sms/send", "type=1&area_code=86&user_mobile=" + mobile))
                .getJSONObject("data").getString("ticket");
        String answer = http("POST", "/api/user/register", "area_code=86&user_mobile=" + mobile + "&ticket=" + ticket
                + "&sms_code=" + lastSms(mobile) + "&password=" + URLEncoder.encode(password, "UTF-8"));
        assertTrue(answer, answer.startsWith("{\"code\":0"));
    }

    /** A new account, logged in through the SDK's UserAgent and saved as the login screen saves it; its token. */
    public static String logIn(final String mobile, final String password) throws Exception {
        newUser(mobile, password);
        final Application app = RuntimeEnvironment.getApplication();
        final String[] token = new String[1];
        new UserAgent(app).login(mobile, "86", password, new LoginCallback() {
            @Override
            public void onSuccess(String openId, String digest, String t) {
                PreferenceUtil.saveAccount(app, new Account(mobile, password, t, openId, digest, "true"));
                Configuration.setToken(t);
                token[0] = t;
            }

            @Override
            public void onFail(String error) {
                throw new AssertionError(error);
            }
        });
        waitFor(() -> token[0] != null);
        return token[0];
    }

    /** One call to the server stand-in (form body or null); the answer text. */
    public static String http(String method, String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(Configuration.getServerUrl() + path).openConnection();
        conn.setRequestMethod(method);
        if (form != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The device stand-in (its id, type and the configurations it received). */
    public static DeviceStandIn device() {
        return device;
    }

    /** A finger pulls the view (e.g. a PullToRefreshView) down (dy > 0) or up (dy < 0) and lets go. */
    public static void pull(View view, int dy) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
                android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + i * 50, actions[i], x, i == 0 ? y : y + dy, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The texts a person sees on the activity's screen, one a line; an empty field shows its hint in []. */
    public static String visibleTexts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                out.append(text.getText()).append('\n');
            } else if (text.getHint() != null) {
                out.append('[').append(text.getHint()).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
