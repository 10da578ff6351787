package com.talvefen.p_10bf_0;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.service.PushService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.net.URI;
import java.util.concurrent.Callable;

import stubs.device.DeviceStandIn;
import stubs.server.CloudServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server and device stand-ins once for all tests and waits on the app's main looper. */
public final class StandIns {
    private static CloudServer server;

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
                DeviceStandIn.start(Integer.getInteger("talvefen.device.port", 18266));
            } catch (BindException alreadyStartedByAnotherSandbox) {
                server = null;
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushService.class),
                Robolectric.buildService(PushService.class).create().get().onBind(null));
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
