/*
 * Robolectric tests for the mine tab and the screens it leads to, run against the server that
 * start() brings up; every test calls start() first. Each screen is built and shown through a
 * Robolectric controller, driven by clicks and typed text, and checked through visible texts,
 * toasts, dialogs and the intents it starts. waitFor and idle run the main looper so that
 * callbacks posted by network replies land before the assertions. Some tests also read or change
 * server state directly over HTTP, such as stored feedback or the user's avatar, to compare what
 * the app shows with what the server keeps.
 */
package com.talvefen.p_10bf_0;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import static org.junit.Assert.*;
import static com.talvefen.p_10bf_0.StandIns.*;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab, common problems, feedback, update check, about, help, preferences, web page. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /** The main screen with the mine tab shown. */
    private static Activity mineTab(ActivityController<MainActivity_> controller) throws Exception {
        // setup() takes the screen through create, start, resume and visible, so the tab bar
        // exists before the click.
        Activity main = controller.setup().get();
        click(main, R.id.mine);
        // The tab's views appear only after the looper runs, so waitFor keeps idling until the
        // nickname view can be found.
        waitFor(() -> main.findViewById(R.id.tv_nickname) != null);
        return main;
    }

    /**
     * Returns the resource id the header's drawable was made from; a picture decoded from
     * downloaded bytes has no such id, so it differs from any drawable id.
     */
    private static int shownImage(Activity main) {
        ImageView header = main.findViewById(R.id.iv_header);
        return shadowOf(header.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mineTabLoggedOut() throws Exception {
        start();
        Activity main = mineTab(Robolectric.buildActivity(MainActivity_.class));
        assertEquals(main.getString(R.string.login_first), text(main, R.id.tv_nickname));
        assertEquals(R.drawable.icon_header_no_login, shownImage(main));
        // rows and screens are paired by index: tapping rows[i] must start screens[i]. When logged
        // out, the user-info row leads to the login screen.
        int[] rows = {R.id.rl_user_info, R.id.rl_my_share, R.id.rl_problem, R.id.rl_feedback, R.id.rl_about_me};
        Class<?>[] screens = {LoginActivity_.class, MyShareDevicesActivity_.class, CommonProblemActivity_.class,
                FeedBackActivity_.class, AboutActivity_.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // started waits until the main screen has started a new activity and returns its class
            // name; each start is taken off the queue, so every row checks only its own.
            assertEquals(screens[i].getName(), started(main));
        }
    }

    @Test
    public void mineTabLoggedIn() throws Exception {
        start();
        String mobile = "13808000001";
        // logIn registers the account through SMS code and registration, logs in and saves the
        // account, so the main screen built below sees a logged-in user.
        String token = logIn(mobile, "pw123456");
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class);
        Activity main = mineTab(controller);
        TextView nickname = main.findViewById(R.id.tv_nickname);
        // a new account has no nickname and no avatar: its user name and the default header
        waitFor(() -> mobile.equals(nickname.getText().toString()));
        assertEquals(R.drawable.icon_header_def, shownImage(main));
        click(main, R.id.rl_user_info);
        assertEquals(UserInfoActivity_.class.getName(), started(main));

        // a nickname and an avatar, set elsewhere, show when the person comes back to the app
        String server = Configuration.getServerUrl();
        byte[] png;
        // The avatar bytes are a PNG the server itself serves.
        try (InputStream in = new URL(server + "/files/food_101.png").openStream()) {
            png = in.readAllBytes();
        }
        // The nickname rides in the query string and the picture is the request body; the token
        // from logIn authorises the change.
        HttpURLConnection upload = (HttpURLConnection) new URL(server + "/api/user/avatar?user_nickname=MineCook&token=" + token).openConnection();
        upload.setDoOutput(true);
        upload.getOutputStream().write(png);
        assertEquals(200, upload.getResponseCode());
        // A pause and resume makes the tab read the profile again; without it the old nickname and
        // default header would stay.
        controller.pause().resume();
        // Waits for both changes together, because the nickname and the image can arrive at
        // different times.
        waitFor(() -> "MineCook".equals(nickname.getText().toString()) && shownImage(main) != R.drawable.icon_header_def);
        assertTrue(((ImageView) main.findViewById(R.id.iv_header)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void commonProblemsExpandToAnswers() throws Exception {
        start();
        Activity problems = open(CommonProblemActivity_.class);
        ExpandableListView list = problems.findViewById(R.id.list);
        // visibleTexts only collects shown views, so the answers of collapsed groups are absent
        // here.
        String texts = visibleTexts(problems);
        assertTrue(texts, texts.contains(problems.getString(R.string.menu_item_help_text)));
        int[] questions = {R.string.q1, R.string.q2, R.string.q3, R.string.q4};
        int[] answers = {R.string.q1_answer, R.string.q2_answer, R.string.q3_answer, R.string.q4_answer};
        for (int i = 0; i < questions.length; i++) {
            assertTrue(texts, texts.contains(problems.getString(questions[i])));
            assertFalse(texts, texts.contains(problems.getString(answers[i])));
        }
        // Groups are expanded from the last to the first: expanding group i inserts its answer row
        // below it, which moves only the later groups, so getChildAt(i) still finds group i for
        // every smaller i.
        for (int i = questions.length - 1; i >= 0; i--) {
            list.performItemClick(list.getChildAt(i), i, i);
            // A condition that is always true makes waitFor idle the main looper exactly once,
            // letting the expansion be laid out.
            waitFor(() -> true);
            assertTrue(visibleTexts(problems).contains(problems.getString(answers[i])));
        }
    }

    /** Types the feedback and taps submit; the toast shown. */
    private static String submit(Activity feedback, String content, String contact) {
        type(feedback, R.id.feedbackEdit, content);
        type(feedback, R.id.contactEdit, contact);
        // Clearing toasts first makes the result null when submit shows none, which is how a valid
        // entry is recognised.
        ShadowToast.reset();
        click(feedback, R.id.iv_submit);
        return ShadowToast.getTextOfLatestToast();
    }

    private static JSONArray feedbackOnServer() throws Exception {
        // The server's admin listing answers JSON whose data array holds every stored feedback
        // entry in order.
        return JSON.parseObject(http("GET", "/admin/feedback", null)).getJSONArray("data");
    }

    @Test
    public void feedbackIsSent() throws Exception {
        start();
        Activity feedback = open(FeedBackActivity_.class);
        assertTrue(visibleTexts(feedback).contains(feedback.getString(R.string.menu_item_feedback_text)));
        // nanoTime makes the content unique, so the entry read back can only be this test's.
        String content = "菜谱很好用 " + System.nanoTime();
        // A valid entry shows no toast at once; the success toast follows after the reply, once
        // the screen is finishing.
        assertNull(submit(feedback, content, "13808000002"));
        waitFor(() -> feedback.isFinishing());
        assertEquals(feedback.getString(R.string.feedback_content_submit_success), ShadowToast.getTextOfLatestToast());
        // The newest entry is the last element of the list; the list is fetched twice, once for
        // its size and once for the element.
        JSONObject kept = feedbackOnServer().getJSONObject(feedbackOnServer().size() - 1);
        assertEquals(content, kept.getString("content"));
        assertEquals("13808000002", kept.getString("mobile"));
        // A mobile-number contact is stored as mobile and leaves email empty.
        assertNull(kept.getString("email"));
    }

    @Test
    public void feedbackChecks() throws Exception {
        start();
        Activity feedback = open(FeedBackActivity_.class);
        // The entry count before the rejected submissions, to prove below that none of them
        // reached the server.
        int before = feedbackOnServer().size();
        assertEquals(feedback.getString(R.string.feedback_content_can_not_be_null), submit(feedback, "", "a@b.cn"));
        assertEquals(feedback.getString(R.string.feedback_contact_can_not_be_null), submit(feedback, "好", ""));
        // Both contacts are rejected as malformed: "a@b" lacks a domain part with a dot and
        // "1380800000" has ten digits where a valid mobile has eleven.
        for (String contact : new String[]{"a@b", "1380800000"}) {
            assertEquals(contact, feedback.getString(R.string.feedback_contact_is_error), submit(feedback, "好", contact));
        }
        // 141 characters is one past the 140 limit, so the counter reads 141/140 and the submit is
        // refused.
        char[] longText = new char[141];
        Arrays.fill(longText, '长');
        assertEquals(feedback.getString(R.string.feedback_content_too_long), submit(feedback, new String(longText), "a@b.cn"));
        assertEquals("141/140" + feedback.getString(R.string.word), text(feedback, R.id.iv_count));
        // One looper pass gives any stray submission a chance to finish the screen before the
        // checks below.
        waitFor(() -> true);
        assertFalse(feedback.isFinishing());
        assertEquals(before, feedbackOnServer().size());

        // 140 characters and an e-mail contact: sent as e-mail
        String content = new String(longText, 0, 140);
        // 140 characters exactly is accepted, and an e-mail contact is stored under email with
        // mobile left empty.
        assertNull(submit(feedback, content, "cook@example.com"));
        assertEquals("140/140" + feedback.getString(R.string.word), text(feedback, R.id.iv_count));
        waitFor(() -> feedback.isFinishing());
        // The new entry sits at index before, right after the entries that existed when the test
        // began.
        JSONObject kept = feedbackOnServer().getJSONObject(before);
        assertEquals(content, kept.getString("content"));
        assertEquals("cook@example.com", kept.getString("email"));
        assertNull(kept.getString("mobile"));
    }

    /** Sets the installed app's version code, then taps 检查更新 on the mine tab. */
    private static Activity checkUpdate(int installedVersionCode) throws Exception {
        // The installed package's versionCode is rewritten and the package re-registered with the
        // shadow package manager, so the update check compares against the given code.
        PackageInfo info = app().getPackageManager()
                .getPackageInfo(app().getPackageName(), 0);
        info.versionCode = installedVersionCode;
        shadowOf(app().getPackageManager()).installPackage(info);
        Activity main = mineTab(Robolectric.buildActivity(MainActivity_.class));
        ShadowToast.reset();
        click(main, R.id.rl_check_update);
        // Either outcome ends the wait: a toast when nothing newer exists, or a dialog offering
        // the update.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
        return main;
    }

    @Test
    public void checkUpdateOffersNewerVersion() throws Exception {
        start();
        Activity main = checkUpdate(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // shown on the main screen's window: a dialog on the application has none
        Context shownOn = dialog.getContext();
        // Dialog contexts are usually wrappers such as a themed context; unwrapping until an
        // Activity appears, or no wrapper is left, finds the context the dialog really belongs to.
        while (!(shownOn instanceof Activity) && shownOn instanceof ContextWrapper) {
            shownOn = ((ContextWrapper) shownOn).getBaseContext();
        }
        assertSame(main, shownOn);
        String message = shadowOf(dialog).getMessage().toString();
        // The message carries the version name the server advertises.
        assertTrue(message, message.contains("1.1.0"));
        // Confirming opens the download link with ACTION_VIEW; idle lets the click's posted work
        // run before the started intent is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent download = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        String url = download.getDataString();
        assertTrue(url, url.endsWith("/files/app-update.apk"));
    }

    @Test
    public void checkUpdateComparesVersionCodes() throws Exception {
        start();
        // the server's version code is 2: the same installed one is the newest
        checkUpdate(2);
        // Equal codes, here 2 and 2, count as up to date: a toast appears and no dialog is
        // created.
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aboutShowsVersionAndBuildInfo() throws Exception {
        start();
        // A one-element array lets the anonymous callback report success back to the test thread;
        // onFail turns a failed install into a test failure.
        boolean[] installed = new boolean[1];
        PluginManager.getInstance(app()).checkUpdateInstall("com.talvefen.plugin.1076.1",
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
        // The plugin must be installed before the About screen opens, because its build info lists
        // installed plugins.
        waitFor(() -> installed[0]);
        Activity about = open(AboutActivity_.class);
        assertEquals("Talvefen", text(about, R.id.textView_appname));
        TextView version = about.findViewById(R.id.textView_version);
        // The version line is the fixed prefix and version name followed by AppUtil.getBugInfo().
        assertEquals("版本 1.0.0" + AppUtil.getBugInfo(), version.getText().toString());
        // A single tap shows nothing; only the second tap opens the dialog with build details.
        version.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        version.performClick();
        String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(info, info.contains("[s.p]com.talvefen.sdk.util"));
        // Each installed plugin appears as a "[p.i]" line of comma-separated fields ending in a
        // newline.
        assertTrue(info, info.contains("[p.i]com.talvefen.plugin.cooker,1.0.2,Linux,talvefen-ci,2017-06-01 10:00:00\n"));
    }

    @Test
    public void helpAndPreferencesOpen() throws Exception {
        start();
        Activity help = open(UserHelpActivity_.class);
        String texts = visibleTexts(help);
        assertTrue(texts, texts.contains(help.getString(R.string.menu_item_help_text)));
        assertTrue(texts, texts.contains(help.getString(R.string.help_info_text)));
        Activity preference = open(PreferenceActivity_.class);
        texts = visibleTexts(preference);
        assertTrue(texts, texts.contains(preference.getString(R.string.switch_music)));
        assertTrue(texts, texts.contains(preference.getString(R.string.switch_vibration)));
    }

    private static Activity web(String title, String url, boolean share, ADPushData data) throws Exception {
        // Builds the web screen's generated intent with title, URL, share flag and push data, then
        // sets up and shows the screen it names.
        return open(WebDetailActivity_.intent(app()).mTitle(title).mUrl(url).isCanbeShare(share).data(data).get());
    }

    @Test
    public void webPageLoadsAndShares() throws Exception {
        start();
        String url = Configuration.getServerUrl() + "/files/shop.html";
        // The title has 12 characters; the header below shows only the first ten followed by
        // "...".
        Activity page = web("一二三四五六七八九十十一", url, true, null);
        WebView webView = page.findViewById(R.id.webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // the progress bar shows while the page loads
        View progress = page.findViewById(R.id.progressBar);
        // The chrome client is called directly with progress values: at 40 the bar is shown, at
        // 100 it is hidden.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertTrue(progress.isShown());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertFalse(progress.isShown());
        assertEquals("一二三四五六七八九十...", text(page, R.id.header_title));
        TextView share = page.findViewById(R.id.right);
        assertEquals("分享", share.getText().toString());
        share.performClick();
        // Tapping share opens a dialog; tapping its share view starts a system chooser.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ll_share_view).performClick();
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text uses the whole untruncated title, then the message_details string, then
        // the page URL, separated by newlines.
        assertEquals("一二三四五六七八九十十一\n" + page.getString(R.string.message_details) + "\n" + url,
                send.getStringExtra(Intent.EXTRA_TEXT));

        // a short title stays whole and without isCanbeShare there is no share button
        page = web("商城", url, false, null);
        assertEquals("商城", text(page, R.id.header_title));
        assertFalse(page.findViewById(R.id.right).isShown());
    }

    @Test
    public void webPageChecksUrlAndMarksPushRead() throws Exception {
        start();
        // An empty URL and one without a scheme both make the screen show the toast and finish;
        // the same address with https stays open.
        for (String bad : new String[]{"", "127.0.0.1/x"}) {
            ShadowToast.reset();
            Activity page = web("t", bad, false, null);
            assertTrue(bad, page.isFinishing());
            assertEquals("无效链接", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(web("t", "https://127.0.0.1/x", false, null).isFinishing());
        // Push data whose msg_id has a stored boolean set to true before the page opens.
        ADPushData push = JSON.parseObject("{\"msg_id\":\"ad-read-1\",\"title\":\"t\",\"link_url\":\"http://127.0.0.1/\"}", ADPushData.class);
        PreferenceUtil.saveBoolean(app(), "ad-read-1", true);
        Activity page = web("t", push.getLink_url(), false, push);
        assertFalse(page.isFinishing());
        // Opening the page with that push data changes the boolean stored under its msg_id to
        // false.
        assertFalse(PreferenceUtil.getBoolean(app(), "ad-read-1"));
    }
}
