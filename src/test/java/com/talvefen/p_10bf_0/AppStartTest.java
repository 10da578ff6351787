/*
 * Checks the app's first screen: after start(), the package's launcher intent is opened and has to
 * show the version line and the five login controls. The visible texts are also printed, so a run
 * shows what that screen displays.
 */
package com.talvefen.p_10bf_0;

import android.app.Activity;
import android.content.Intent;

import com.talvefen.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.talvefen.p_10bf_0.StandIns.*;
import static org.junit.Assert.assertTrue;

/** The README's start: the stand-ins start, the application is created and the launcher activity opens. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsToTheLoginScreen() throws Exception {
        start();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity activity = open(launch);

        String texts = visibleTexts(activity);
        System.out.println(texts); // what the README's start command shows
        // The version line is the app_about_version_code text followed by 1.0.0.
        assertTrue(texts, texts.contains(str(R.string.app_about_version_code) + "1.0.0"));
        for (int id : new int[]{R.id.usernameEdit, R.id.pwEdit, R.id.btn_login_phone_or_email, R.id.btn_new_user, R.id.forgetTV}) {
            // isShown is true only if the view and all its parents are visible; the entry name
            // labels a failing control.
            assertTrue(activity.getResources().getResourceEntryName(id), activity.findViewById(id).isShown());
        }
    }
}
