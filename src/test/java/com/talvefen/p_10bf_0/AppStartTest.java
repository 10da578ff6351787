package com.talvefen.p_10bf_0;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.talvefen.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/** The README's start: the stand-ins start, the application is created and the launcher activity opens. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    @SuppressWarnings("unchecked")
    public void startsToTheLoginScreen() throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        String texts = StandIns.visibleTexts(activity);
        System.out.println(texts);
        assertTrue(texts, texts.contains(app.getString(R.string.app_about_version_code) + "1.0.0"));
        for (int id : new int[]{R.id.usernameEdit, R.id.pwEdit, R.id.btn_login_phone_or_email, R.id.btn_new_user, R.id.forgetTV}) {
            assertTrue(activity.getResources().getResourceEntryName(id), activity.findViewById(id).isShown());
        }
    }
}
