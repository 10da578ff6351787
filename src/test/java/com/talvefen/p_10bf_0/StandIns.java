package com.talvefen.p_10bf_0;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talvefen.app.R;
import com.talvefen.sdk.api.v2.agent.UserAgent;
import com.talvefen.sdk.bean.Account;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.interfaces.LoginCallback;
import com.talvefen.sdk.util.PreferenceUtil;
import com.talvefen.sdk.service.PushService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.device.DeviceStandIn;
import stubs.server.CloudServer;

import static org.junit.Assert.assertEquals;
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

    /** The network goes down (every HTTP request goes to a proxy port where nothing listens) or up again. */
    public static void offline(boolean down) throws Exception {
        if (!down) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
            return;
        }
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("http.proxyHost", "127.0.0.1");
    }

    /** The device stand-in (its id, type and the configurations it received). */
    public static DeviceStandIn device() {
        return device;
    }

    /** A finger pulls the view (e.g. a PullToRefreshView) down (dy > 0) or up (dy < 0) and lets go. */
    public static void pull(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], x, i == 0 ? y : y + dy, 0);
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

    /** The screen, set up and shown, from its class or from the intent that names it. */
    public static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static String str(int id) {
        return app().getString(id);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the mobile number and password on the login screen and taps log in. */
    public static void logInOn(Activity login, String mobile, String password) {
        type(login, R.id.usernameEdit, mobile);
        type(login, R.id.pwEdit, password);
        click(login, R.id.btn_login_phone_or_email);
    }

    /** Waits for the next screen the activity starts; its intent. */
    public static Intent next(Activity screen) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the next screen the activity starts; its class name. */
    public static String started(Activity screen) throws Exception {
        return next(screen).getComponent().getClassName();
    }

    /** Waits for the toast; on a time-out, tells which toast was shown instead. */
    public static void waitToast(String expected) throws Exception {
        try {
            waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
        }
    }

    /** The texts of the shown action sheet's items; clicks the one named (none: closes the sheet). */
    public static List<String> sheet(String click) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        LinearLayout items = sheet.findViewById(R.id.lLayout_content);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            texts.add(((TextView) items.getChildAt(i)).getText().toString());
        }
        if (texts.contains(click)) {
            items.getChildAt(texts.indexOf(click)).performClick();
            idle();
        } else {
            sheet.dismiss();
        }
        return texts;
    }

    /** The view or the first view below it of the type; null if none. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = findFirst(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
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
