package com.talvefen.p_10bf_0;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvefen.app.R;
import com.talvefen.p_10bf_0.ui.activity.AboutActivity_;
import com.talvefen.p_10bf_0.ui.activity.CommonProblemActivity_;
import com.talvefen.p_10bf_0.ui.activity.FeedBackActivity_;
import com.talvefen.p_10bf_0.ui.activity.LoginActivity_;
import com.talvefen.p_10bf_0.ui.activity.MainActivity_;
import com.talvefen.p_10bf_0.ui.activity.MyShareDevicesActivity_;
import com.talvefen.p_10bf_0.ui.activity.PreferenceActivity_;
import com.talvefen.p_10bf_0.ui.activity.UserHelpActivity_;
import com.talvefen.p_10bf_0.ui.activity.UserInfoActivity_;
import com.talvefen.p_10bf_0.ui.activity.WebDetailActivity_;
import com.talvefen.p_10bf_0.util.AppUtil;
import com.talvefen.p_10bf_0.util.PluginManager;
import com.talvefen.sdk.bean.ADPushData;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the mine tab, common problems, feedback, update check, about, help, preferences, web page. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /** The main screen with the mine tab shown. */
    private static Activity mineTab(ActivityController<MainActivity_> controller) throws Exception {
        Activity main = controller.setup().get();
        main.findViewById(R.id.mine).performClick();
        StandIns.waitFor(() -> main.findViewById(R.id.tv_nickname) != null);
        return main;
    }

    private static int shownImage(Activity main) {
        ImageView header = main.findViewById(R.id.iv_header);
        return shadowOf(header.getDrawable()).getCreatedFromResId();
    }

    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mineTabLoggedOut() throws Exception {
        StandIns.start();
        Activity main = mineTab(Robolectric.buildActivity(MainActivity_.class));
        assertEquals(main.getString(R.string.login_first), ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals(R.drawable.icon_header_no_login, shownImage(main));
        int[] rows = {R.id.rl_user_info, R.id.rl_my_share, R.id.rl_problem, R.id.rl_feedback, R.id.rl_about_me};
        Class<?>[] screens = {LoginActivity_.class, MyShareDevicesActivity_.class, CommonProblemActivity_.class,
                FeedBackActivity_.class, AboutActivity_.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), started(main));
        }
    }

    @Test
    public void mineTabLoggedIn() throws Exception {
        StandIns.start();
        String mobile = "13808000001";
        String token = StandIns.logIn(mobile, "pw123456");
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class);
        Activity main = mineTab(controller);
        TextView nickname = main.findViewById(R.id.tv_nickname);
        // a new account has no nickname and no avatar: its user name and the default header
        StandIns.waitFor(() -> mobile.equals(nickname.getText().toString()));
        assertEquals(R.drawable.icon_header_def, shownImage(main));
        main.findViewById(R.id.rl_user_info).performClick();
        assertEquals(UserInfoActivity_.class.getName(), started(main));

        // a nickname and an avatar, set elsewhere, show when the person comes back to the app
        String server = Configuration.getServerUrl();
        byte[] png;
        try (InputStream in = new URL(server + "/files/food_101.png").openStream()) {
            png = in.readAllBytes();
        }
        HttpURLConnection upload = (HttpURLConnection) new URL(server + "/api/user/avatar?user_nickname=Mine8&token=" + token).openConnection();
        upload.setDoOutput(true);
        upload.getOutputStream().write(png);
        assertEquals(200, upload.getResponseCode());
        controller.pause().resume();
        StandIns.waitFor(() -> "Mine8".equals(nickname.getText().toString()) && shownImage(main) != R.drawable.icon_header_def);
        assertTrue(((ImageView) main.findViewById(R.id.iv_header)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void commonProblemsExpandToAnswers() throws Exception {
        StandIns.start();
        Activity problems = Robolectric.buildActivity(CommonProblemActivity_.class).setup().get();
        ExpandableListView list = problems.findViewById(R.id.list);
        String texts = StandIns.visibleTexts(problems);
        assertTrue(texts, texts.contains(problems.getString(R.string.menu_item_help_text)));
        int[] questions = {R.string.q1, R.string.q2, R.string.q3, R.string.q4};
        int[] answers = {R.string.q1_answer, R.string.q2_answer, R.string.q3_answer, R.string.q4_answer};
        for (int i = 0; i < questions.length; i++) {
            assertTrue(texts, texts.contains(problems.getString(questions[i])));
            assertFalse(texts, texts.contains(problems.getString(answers[i])));
        }
        for (int i = questions.length - 1; i >= 0; i--) {
            list.performItemClick(list.getChildAt(i), i, i);
            StandIns.waitFor(() -> true);
            assertTrue(StandIns.visibleTexts(problems).contains(problems.getString(answers[i])));
        }
    }

    /** Types the feedback and taps submit; the toast shown. */
    private static String submit(Activity feedback, String content, String contact) {
        ((EditText) feedback.findViewById(R.id.feedbackEdit)).setText(content);
        ((EditText) feedback.findViewById(R.id.contactEdit)).setText(contact);
        ShadowToast.reset();
        feedback.findViewById(R.id.iv_submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static JSONArray feedbackOnServer() throws Exception {
        return JSON.parseObject(StandIns.http("GET", "/admin/feedback", null)).getJSONArray("data");
    }

    @Test
    public void feedbackIsSent() throws Exception {
        StandIns.start();
        Activity feedback = Robolectric.buildActivity(FeedBackActivity_.class).setup().get();
        assertTrue(StandIns.visibleTexts(feedback).contains(feedback.getString(R.string.menu_item_feedback_text)));
        String content = "菜谱很好用 " + System.nanoTime();
        assertNull(submit(feedback, content, "13808000002"));
        StandIns.waitFor(() -> feedback.isFinishing());
        assertEquals(feedback.getString(R.string.feedback_content_submit_success), ShadowToast.getTextOfLatestToast());
        JSONObject kept = feedbackOnServer().getJSONObject(feedbackOnServer().size() - 1);
        assertEquals(content, kept.getString("content"));
        assertEquals("13808000002", kept.getString("mobile"));
        assertNull(kept.getString("email"));
    }

    @Test
    public void feedbackChecks() throws Exception {
        StandIns.start();
        Activity feedback = Robolectric.buildActivity(FeedBackActivity_.class).setup().get();
        int before = feedbackOnServer().size();
        assertEquals(feedback.getString(R.string.feedback_content_can_not_be_null), submit(feedback, "", "a@b.cn"));
        assertEquals(feedback.getString(R.string.feedback_contact_can_not_be_null), submit(feedback, "好", ""));
        for (String contact : new String[]{"12345", "a@b", "1380800000", "2380800000x"}) {
            assertEquals(contact, feedback.getString(R.string.feedback_contact_is_error), submit(feedback, "好", contact));
        }
        char[] longText = new char[141];
        Arrays.fill(longText, '长');
        assertEquals(feedback.getString(R.string.feedback_content_too_long), submit(feedback, new String(longText), "a@b.cn"));
        assertEquals("141/140" + feedback.getString(R.string.word), ((TextView) feedback.findViewById(R.id.iv_count)).getText().toString());
        StandIns.waitFor(() -> true);
        assertFalse(feedback.isFinishing());
        assertEquals(before, feedbackOnServer().size());

        // 140 characters and an e-mail contact: sent as e-mail
        String content = new String(longText, 0, 140);
        assertNull(submit(feedback, content, "mine8@example.com"));
        assertEquals("140/140" + feedback.getString(R.string.word), ((TextView) feedback.findViewById(R.id.iv_count)).getText().toString());
        StandIns.waitFor(() -> feedback.isFinishing());
        JSONObject kept = feedbackOnServer().getJSONObject(before);
        assertEquals(content, kept.getString("content"));
        assertEquals("mine8@example.com", kept.getString("email"));
        assertNull(kept.getString("mobile"));
    }

    /** Sets the installed app's version code, then taps 检查更新 on the mine tab. */
    private static void checkUpdate(int installedVersionCode) throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
        info.versionCode = installedVersionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        Activity main = mineTab(Robolectric.buildActivity(MainActivity_.class));
        ShadowToast.reset();
        main.findViewById(R.id.rl_check_update).performClick();
        StandIns.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void checkUpdateOffersNewerVersion() throws Exception {
        StandIns.start();
        checkUpdate(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.contains("1.1.0"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        String url = download.getDataString();
        assertTrue(url, url.endsWith("/files/app-update.apk"));
        assertTrue(StandIns.http("GET", url.substring(url.indexOf("/files/")), null).startsWith("talvefen app 1.1.0"));
    }

    @Test
    public void checkUpdateComparesVersionCodes() throws Exception {
        StandIns.start();
        // the server's version code is 2: the same or a higher installed one is the newest
        for (int installed : new int[]{2, 3}) {
            checkUpdate(installed);
            assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void aboutShowsVersionAndBuildInfo() throws Exception {
        StandIns.start();
        boolean[] installed = new boolean[1];
        PluginManager.getInstance(RuntimeEnvironment.getApplication()).checkUpdateInstall("com.talvefen.plugin.1076.1",
                new PluginManager.PluginInstallCallback() {
                    @Override
                    public void onSuccess() {
                        installed[0] = true;
                    }

                    @Override
                    public void onFail() {
                        throw new AssertionError("plugin not installed");
                    }
                });
        StandIns.waitFor(() -> installed[0]);
        Activity about = Robolectric.buildActivity(AboutActivity_.class).setup().get();
        assertEquals("Talvefen", ((TextView) about.findViewById(R.id.textView_appname)).getText().toString());
        TextView version = about.findViewById(R.id.textView_version);
        assertEquals("版本 1.0.0" + AppUtil.getBugInfo(), version.getText().toString());
        version.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        version.performClick();
        String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(info, info.contains("[s.p]com.talvefen.sdk.util"));
        assertTrue(info, info.contains("[p.i]com.talvefen.plugin.cooker,1.0.2,Linux,talvefen-ci,2017-06-01 10:00:00\n"));
    }

    @Test
    public void helpAndPreferencesOpen() throws Exception {
        StandIns.start();
        Activity help = Robolectric.buildActivity(UserHelpActivity_.class).setup().get();
        String texts = StandIns.visibleTexts(help);
        assertTrue(texts, texts.contains(help.getString(R.string.menu_item_help_text)));
        assertTrue(texts, texts.contains(help.getString(R.string.help_info_text)));
        Activity preference = Robolectric.buildActivity(PreferenceActivity_.class).setup().get();
        texts = StandIns.visibleTexts(preference);
        assertTrue(texts, texts.contains(preference.getString(R.string.switch_music)));
        assertTrue(texts, texts.contains(preference.getString(R.string.switch_vibration)));
    }

    private static Activity web(String title, String url, boolean share, ADPushData data) {
        Intent intent = WebDetailActivity_.intent(RuntimeEnvironment.getApplication())
                .mTitle(title).mUrl(url).isCanbeShare(share).data(data).get();
        return Robolectric.buildActivity(WebDetailActivity_.class, intent).setup().get();
    }

    @Test
    public void webPageLoadsAndShares() throws Exception {
        StandIns.start();
        String url = Configuration.getServerUrl() + "/files/shop.html";
        Activity page = web("一二三四五六七八九十十一", url, true, null);
        WebView webView = page.findViewById(R.id.webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // the progress bar shows while the page loads
        View progress = page.findViewById(R.id.progressBar);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertTrue(progress.isShown());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertFalse(progress.isShown());
        assertEquals("一二三四五六七八九十...", ((TextView) page.findViewById(R.id.header_title)).getText().toString());
        TextView share = page.findViewById(R.id.right);
        assertEquals("分享", share.getText().toString());
        share.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ll_share_view).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("一二三四五六七八九十十一\n" + page.getString(R.string.message_details) + "\n" + url,
                send.getStringExtra(Intent.EXTRA_TEXT));

        // a short title stays whole and without isCanbeShare there is no share button
        page = web("商城", url, false, null);
        assertEquals("商城", ((TextView) page.findViewById(R.id.header_title)).getText().toString());
        assertFalse(page.findViewById(R.id.right).isShown());
    }

    @Test
    public void webPageChecksUrlAndMarksPushRead() throws Exception {
        StandIns.start();
        for (String bad : new String[]{"", "https://127.0.0.1/x", "127.0.0.1/x"}) {
            ShadowToast.reset();
            Activity page = web("t", bad, false, null);
            assertTrue(bad, page.isFinishing());
            assertEquals("无效链接", ShadowToast.getTextOfLatestToast());
        }
        ADPushData push = JSON.parseObject("{\"msg_id\":\"mine8-1\",\"title\":\"t\",\"link_url\":\"http://127.0.0.1/\"}", ADPushData.class);
        PreferenceUtil.saveBoolean(RuntimeEnvironment.getApplication(), "mine8-1", true);
        Activity page = web("t", push.getLink_url(), false, push);
        assertFalse(page.isFinishing());
        assertFalse(PreferenceUtil.getBoolean(RuntimeEnvironment.getApplication(), "mine8-1"));
    }
}
