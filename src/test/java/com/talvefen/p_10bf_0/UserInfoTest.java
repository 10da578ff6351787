/*
 * Robolectric tests drive the account screens: avatar, nickname, password, WeChat binding and
 * third-party login, register and bind. Each test calls start(), usually creates and logs in a
 * fresh account through loginAs, then opens screens, taps views by id and plays results back into
 * them. It then asserts on toasts, started intents, the shared UserInfoCache and the token held by
 * Configuration. Every test uses its own mobile number, so no two tests share an account. Steps
 * that wait on the server go through waitFor or waitToast, and checks of purely local rules read
 * the latest toast directly.
 */
package com.talvefen.p_10bf_0;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.talvefen.app.R;
import com.talvefen.app.ui.activity.WeChatLoginActvity;
import com.talvefen.p_10bf_0.ui.activity.*;
import com.talvefen.sdk.cache.data.v2.UserInfoCache;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.*;
import static com.talvefen.p_10bf_0.StandIns.*;
import static org.robolectric.Shadows.shadowOf;

/** User info (avatar, nickname, password, WeChat binding) and third-party login, register and bind. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
    /**
     * The password every new account gets in loginAs and fill, and the old password the
     * password-change cases expect to be accepted.
     */
    private static final String PW = "secret1";
    /**
     * The intent action the user info screen must start after a gallery pick or a camera shot;
     * started intents are compared against it.
     */
    private static final String CROP = "com.android.camera.action.CROP";

    @Test
    public void avatarIsPickedCroppedShownAndUploaded() throws Exception {
        start();
        UserInfoCache cache = loginAs("13940000001");
        UserInfoActivity_ info = open(UserInfoActivity_.class);
        assertEquals("13940000001", text(info, R.id.tet_nickname)); // no nickname yet: the user name
        assertEquals("13940000001", text(info, R.id.tet_phone));
        // Tapping the avatar row opens the chooser sheet, and sheet picks the gallery entry by its
        // visible text.
        click(info, R.id.rl_user_info);
        sheet(str(R.string.icon_gallrey_text));
        // The pick intent is only recorded, not launched, and receiveResult plays the gallery's
        // answer back into the screen's result handling.
        IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // A successful pick must lead straight to a crop request on the same picked URI.
        IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(CROP, crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());

        // The cropped picture comes back as the "data" extra. It is painted red so that the later
        // check can recognise the image reloaded from the server by its pixel colour.
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        ImageView header = info.findViewById(R.id.iv_header);
        // Before the upload finishes, the header already shows exactly the bitmap the crop
        // returned.
        assertTrue(((BitmapDrawable) header.getDrawable()).getBitmap().sameAs(cropped));
        // A successful upload shows up in the cache as an avatar URL under the server's /files/
        // path.
        waitFor(() -> cache.getUserInfo().getAvatar().startsWith(Configuration.getServerUrl() + "/files/"));
        assertTrue(ShadowToast.showedToast(str(R.string.user_upload_avatar_ok)));
        // the screen redraws from the refreshed cache: the served (red) image
        waitFor(() -> {
            Bitmap shown = ((BitmapDrawable) header.getDrawable()).getBitmap();
            // The shown bitmap must be a different object from the crop result, yet its centre
            // pixel at (75, 75) of the 150 by 150 image is still red.
            return shown != cropped && shown.getPixel(75, 75) == Color.RED;
        });
    }

    @Test
    public void nicknameIsCheckedSentAndTheScreenClosesOnTheRefresh() throws Exception {
        start();
        UserInfoCache cache = loginAs("13940000002");
        // A controller rather than open() keeps the user info screen alive, so it can be paused
        // while the nickname screen runs and resumed afterwards.
        ActivityController<UserInfoActivity_> info = Robolectric.buildActivity(UserInfoActivity_.class).setup();
        click(info.get(), R.id.rl_nickname);
        // Pausing stands for leaving the screen; the nickname screen must be the next one started.
        assertEquals(ChangeNickNameActivity_.class.getName(), started(info.pause().get()));
        ActivityController<ChangeNickNameActivity_> nickScreen = Robolectric.buildActivity(ChangeNickNameActivity_.class).setup();
        ChangeNickNameActivity_ nick = nickScreen.get();
        // The empty text and a text of spaces only are rejected with the same toast, so the input
        // is trimmed before the emptiness check.
        for (String blank : new String[]{"", "   "}) {
            type(nick, R.id.et_nickname, blank);
            click(nick, R.id.right);
            assertEquals(str(R.string.nick_name_not_empty), ShadowToast.getTextOfLatestToast());
        }
        // The surrounding spaces are dropped before sending: the cache later holds "Chef Li"
        // without them.
        type(nick, R.id.et_nickname, " Chef Li ");
        click(nick, R.id.right);
        // The screen closes only once the server has answered and the cache has been refreshed,
        // not at the tap.
        waitFor(nick::isFinishing);
        assertEquals("Chef Li", cache.getUserInfo().getUser_nickname());
        // On resume, the user info screen reads the new nickname from the cache.
        assertEquals("Chef Li", text(info.resume().get(), R.id.tet_nickname));
        // The observer count is taken just before destroy, and destroying the nickname screen must
        // remove exactly one observer.
        int observers = cache.countObservers();
        nickScreen.destroy(); // the closed screen no longer listens to the cache
        assertEquals(observers - 1, cache.countObservers());
    }

    @Test
    public void passwordChangeEndsTheLoginAndOnlyTheNewPasswordWorks() throws Exception {
        start();
        UserInfoCache cache = loginAs("13940000003");
        ChangePWActivity_ pw = open(ChangePWActivity_.class);
        // Each row is old password, new password and the expected toast: missing old, missing new,
        // 5 characters (too short), 17 characters (too long), and a wrong old password, which the
        // server rejects with its own message.
        String[][] cases = {{"", "newpass1", str(R.string.old_password_null)}, {PW, "", str(R.string.password_null)},
                {PW, "12345", str(R.string.password_too_short)}, {PW, "12345678901234567", str(R.string.password_too_long)},
                {"wrong1", "newpass1", "密码错误"}};
        for (String[] c : cases) {
            changePassword(pw, c[0], c[1]);
            waitToast(c[2]);
        }
        // None of the rejected attempts closes the screen.
        assertFalse(pw.isFinishing());
        changePassword(pw, PW, "newpass1");
        waitFor(pw::isFinishing);
        assertEquals(str(R.string.change_password_success), ShadowToast.getTextOfLatestToast());
        // A successful change logs the user out completely: the cache is logged out, the token is
        // cleared and the login screen is started.
        assertFalse(cache.isLogin());
        assertNull(Configuration.getToken());
        assertEquals(LoginActivity_.class.getName(), started(pw));

        LoginActivity_ login = open(LoginActivity_.class);
        // The login screen fills in the last user name by itself.
        assertEquals("13940000003", text(login, R.id.usernameEdit));
        // The old password no longer works; only the new one logs in.
        logInOn(login, "13940000003", PW);
        waitToast(str(R.string.username_or_password_error));
        logInOn(login, "13940000003", "newpass1");
        waitFor(cache::isLogin);
    }

    @Test
    public void weChatRowFollowsTheBindingAndUnbindingLogsOut() throws Exception {
        start();
        UserInfoCache cache = loginAs("13940000004");
        UserInfoActivity_ info = open(UserInfoActivity_.class);
        // Before any binding, the WeChat row shows the unbound text and cannot be tapped.
        waitFor(() -> str(R.string.unbind_text).equals(text(info, R.id.tet_unbind_wechat)));
        assertFalse(info.findViewById(R.id.rl_unbind_wechat).isEnabled());
        // the person binds WeChat (type "2") to this account on the bind screen
        RegisterFor3qOrBind_ bind = open(RegisterFor3qOrBind_.intent(app()).mType(1).openId("wx-row").get());
        // Binding sends no SMS code, only the account's mobile number and password.
        fill(bind, "13940000004", "", PW);
        click(bind, R.id.btn_register);
        waitFor(bind::isFinishing);

        // A freshly built screen reads the new binding from the server, so the row turns into an
        // enabled unbind row.
        ActivityController<UserInfoActivity_> screen = Robolectric.buildActivity(UserInfoActivity_.class).setup();
        UserInfoActivity_ bound = screen.get();
        waitFor(() -> str(R.string.unbind).equals(text(bound, R.id.tet_unbind_wechat)));
        assertTrue(bound.findViewById(R.id.rl_unbind_wechat).isEnabled());
        // the nickname screen opened and closed first: the screen still hears the server's answers
        click(bound, R.id.rl_nickname);
        assertEquals(ChangeNickNameActivity_.class.getName(), started(screen.pause().get()));
        // After the pause and resume, the unbind request below must still reach this screen's
        // answer handler, or it would never finish.
        screen.resume();
        click(bound, R.id.rl_unbind_wechat);
        // Unbinding asks for confirmation first, with the sure_unbind_wechat message.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.sure_unbind_wechat), shadowOf(confirm).getMessage().toString());
        // Confirming unbinds and logs out: the screen finishes, the token is cleared, the cache is
        // logged out and the login screen starts.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(bound::isFinishing);
        assertTrue(ShadowToast.showedToast(str(R.string.to_unbind_success_text)));
        assertNull(Configuration.getToken());
        assertFalse(cache.isLogin());
        assertEquals(LoginActivity_.class.getName(), started(bound));
    }

    @Test
    public void weChatIconOpensTheHostAndThirdPartyAccountsBindAndLogIn() throws Exception {
        start();
        Activity login = open(LoginActivity_.class);
        // The WeChat icon starts the host's WeChatLoginActvity, which finishes at once when opened
        // here.
        click(login, R.id.icon_wechat_login);
        Intent host = shadowOf(app()).getNextStartedActivity();
        assertEquals(WeChatLoginActvity.class.getName(), host.getComponent().getClassName());
        assertTrue(open(host).isFinishing());
        // a new WeChat user binds to a new account name, then the same WeChat id logs in
        Activity bind = thirdParty(false, "wx-icon", "wechatcook");
        waitFor(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("wechatcook", PreferenceUtil.getAccount(bind).getUserName());
        assertTrue(PreferenceUtil.getAccount(bind).isLogin());
        // The first login's token is kept so that a second login with the same WeChat id can be
        // shown to issue a new one, which is also stored in the saved account.
        String first = Configuration.getToken();
        Activity again = thirdParty(true, "wx-icon", null);
        waitFor(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertNotEquals(first, Configuration.getToken());
        assertEquals(Configuration.getToken(), PreferenceUtil.getAccount(again).getToken());
    }

    @Test
    public void chooserNeedsAnOpenIdAndRegisterCountsDownAndRegisters() throws Exception {
        start();
        // Opened without an open id, the fast-register button only shows the fail toast; the
        // chooser stays open and starts nothing.
        Register3qorBindChooseActivity_ none = open(Register3qorBindChooseActivity_.class);
        click(none, R.id.btn_register_fast);
        assertEquals(str(R.string.fast_get_token_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(none.isFinishing());
        assertNull(shadowOf(none).getNextStartedActivity());
        Intent next = null;
        // Each row is a button id and the mType it must pass on: fast register gives 0, bind gives
        // 1. Both close the chooser and forward the open id.
        for (int[] c : new int[][]{{R.id.btn_register_fast, 0}, {R.id.btn_bind, 1}}) {
            Activity choose = open(Register3qorBindChooseActivity_
                    .intent(app()).openid("wx-chooser").name("Wei").get());
            assertEquals("Wei", text(choose, R.id.username));
            click(choose, c[0]);
            assertTrue(choose.isFinishing());
            next = shadowOf(choose).getNextStartedActivity();
            assertEquals(RegisterFor3qOrBind_.class.getName(), next.getComponent().getClassName());
            assertEquals(c[1], next.getIntExtra("mType", -1));
            assertEquals("wx-chooser", next.getStringExtra("openId"));
        }

        // The last intent (the bind one) is reused with mType set to 0, so the open id carries
        // over into a register screen.
        Activity reg = open(next.putExtra("mType", 0));
        // The agreement box starts ticked.
        assertTrue(((CheckBox) reg.findViewById(R.id.infoCheckbox)).isChecked());
        fill(reg, "13940000006", "", PW);
        Button sms = reg.findViewById(R.id.btn_validate);
        // Sending the code disables the button and starts a 120-second countdown on it. After 60
        // simulated seconds it reads 60s, and after another 60 it is enabled again with its normal
        // text.
        sms.performClick();
        waitToast(str(R.string.validate_has_been_sent));
        assertFalse(sms.isEnabled());
        assertEquals("120s", sms.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("60s", sms.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(sms.isEnabled());
        assertEquals(str(R.string.get_validate), sms.getText().toString());

        // lastSms supplies the code just sent to this number.
        fill(reg, "13940000006", lastSms("13940000006"), PW);
        // Registering ends logged in as the new mobile number, with the main screen started.
        click(reg, R.id.btn_register);
        waitFor(reg::isFinishing);
        assertEquals(MainActivity_.class.getName(), started(reg));
        assertTrue(PreferenceUtil.getAccount(reg).isLogin());
        assertEquals("13940000006", PreferenceUtil.getAccount(reg).getUserName());
        // The server's third-party list for the new token is raw JSON text, so the open id is
        // checked by substring.
        assertTrue(thirdParties(Configuration.getToken()).contains("\"open_id\":\"wx-chooser\""));
    }

    // ---- the rules and failure paths ----

    @Test
    public void avatarChainBranchesAndUploadFailure() throws Exception {
        start();
        UserInfoCache cache = loginAs("13940000011");
        UserInfoActivity_ info = open(UserInfoActivity_.class);
        // camera: it writes to the avatar file (the system hands it the file's media store URI); the crop reads that file
        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
        click(info, R.id.rl_user_info);
        sheet(str(R.string.icon_takephoto_text));
        IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera gets a content URI for its output, which PhoneMediaStore.call supplies from
        // the file path.
        assertEquals("content", ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_CANCELED, null); // no picture taken: no crop
        IntentForResult none = shadowOf(info).getNextStartedActivityForResult();
        assertTrue(none == null || !CROP.equals(none.intent.getAction()));
        // An OK result with no data still leads to a crop, because the picture is in the file the
        // camera wrote to.
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        // The avatar file sits under the app's external files directory as talvefen/<user id>.png,
        // and the crop reads it through a file URI.
        File file = new File(info.getExternalFilesDir(null), "talvefen/" + cache.getUserInfo().getId() + ".png");
        assertEquals(Uri.fromFile(file), crop.intent.getData());
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent()); // no picture: nothing saved
        assertEquals(0, file.length());
        // a cancelled gallery pick starts no crop
        click(info, R.id.rl_user_info);
        sheet(str(R.string.icon_gallrey_text));
        // A cancelled gallery pick is played back directly, without inspecting the intent.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        IntentForResult after = shadowOf(info).getNextStartedActivityForResult();
        assertTrue(after == null || !CROP.equals(after.intent.getAction()));
        // a lost session: the upload fails and says so
        Configuration.setToken("expired");
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        // The earlier crop request is answered again, this time with a picture, so that an upload
        // is attempted with the expired token.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        waitToast(str(R.string.user_upload_avatar_fail));
        // A failed upload leaves the cached avatar as the empty string it had before.
        assertEquals("", cache.getUserInfo().getAvatar());
    }

    @Test
    public void nicknameFailureIsShownAndUserInfoClosesWithoutLogin() throws Exception {
        start();
        UserInfoCache cache = loginAs("13940000012");
        ChangeNickNameActivity_ nick = open(ChangeNickNameActivity_.class);
        // With the expired token the nickname request fails, the server_not_responding toast is
        // shown and the screen stays open for another try.
        Configuration.setToken("expired");
        type(nick, R.id.et_nickname, "Wang");
        click(nick, R.id.right);
        waitToast(str(R.string.server_not_responding));
        assertFalse(nick.isFinishing());
        // logged out while the user info screen is in the background: it closes on return
        ActivityController<UserInfoActivity_> info = Robolectric.buildActivity(UserInfoActivity_.class).setup().pause();
        // The account is removed while the user info screen is paused; on resume the screen must
        // notice that no one is logged in and finish.
        cache.rmAccountByChangePW();
        assertTrue(info.resume().get().isFinishing());
    }

    @Test
    public void thirdPartyLoginFailsOnAnErrorOrWithoutToken() throws Exception {
        start();
        // An open id that was never bound gets the server's own error toast.
        LoginOrRegister3PActivity_ unknown = thirdParty(true, "wx-unknown", null);
        waitToast("该账号未绑定");
        // The success callback is called directly with a result that has a user name but no token;
        // without a token the login is treated as failed and nothing is stored.
        unknown.OnFetchDataSuccess(3201, 0, "{\"result_data\":{\"user_name\":\"x\"}}");
        assertEquals(str(R.string.p3_login_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(unknown.isFinishing());
        assertFalse(PreferenceUtil.getAccount(unknown).isLogin());
    }

    @Test
    public void thirdPartyRegisterAndBindChecks() throws Exception {
        start();
        Activity reg = open(RegisterFor3qOrBind_.intent(app()).mType(0).openId("wx-checks").get());
        Button register = reg.findViewById(R.id.btn_register);
        // The register button is enabled only once the code field is non-empty as well.
        fill(reg, "13940000014", "", PW);
        assertFalse(register.isEnabled());
        fill(reg, "13940000014", "123456", PW);
        assertTrue(register.isEnabled());
        CheckBox agree = reg.findViewById(R.id.infoCheckbox);
        // With the agreement unticked, that is reported before any field is checked.
        agree.setChecked(false);
        register.performClick();
        assertEquals(str(R.string.agreement_first), ShadowToast.getTextOfLatestToast());
        agree.setChecked(true);
        // A 5-digit mobile number is rejected locally.
        fill(reg, "12345", "123456", PW);
        register.performClick();
        assertEquals(str(R.string.mobile_number_not_correct), ShadowToast.getTextOfLatestToast());
        fill(reg, "13940000014", "123456", PW);
        register.performClick();
        assertEquals(str(R.string.validate_code_is_error), ShadowToast.getTextOfLatestToast()); // no code asked for
        // Each row is a mobile number and the toast from the code button: empty, a 10-digit number
        // starting with 2, and a valid number, which gets a code sent.
        for (String[] c : new String[][]{{"", str(R.string.mobile_number_not_null)},
                {"2394000001", str(R.string.mobile_number_not_correct)}, {"13940000014", str(R.string.validate_has_been_sent)}}) {
            fill(reg, c[0], "", "");
            click(reg, R.id.btn_validate);
            waitToast(c[1]);
        }
        // The code used is one guaranteed to differ from the code really sent.
        String wrong = lastSms("13940000014").equals("000000") ? "111111" : "000000";
        // Even with a wrong code, the password length is checked first (5 and 17 characters are
        // rejected); only with a valid password does the server reject the code.
        for (String[] c : new String[][]{{"12345", str(R.string.password_too_short)},
                {"12345678901234567", str(R.string.password_too_long)}, {PW, "验证码错误"}}) {
            fill(reg, "13940000014", wrong, c[0]);
            register.performClick();
            waitToast(c[1]);
        }
        assertFalse(reg.isFinishing());
        // binding needs no code, but an existing account and its password
        Activity bind = open(RegisterFor3qOrBind_.intent(app()).mType(1).openId("wx-checks").get());
        // The bind screen hides the SMS row.
        assertEquals(View.GONE, bind.findViewById(R.id.smsLayout).getVisibility());
        fill(bind, "13940000014", "", PW);
        click(bind, R.id.btn_register);
        // This number was never registered, since every register attempt above failed, so binding
        // gets the server's missing-user message.
        waitToast("用户不存在");
        assertFalse(bind.isFinishing());
    }

    /** The phone's media store, as far as a camera intent needs it: a file handed to the camera gets a content URI. */
    public static class PhoneMediaStore extends ContentProvider {
        /**
         * Returns a content URI under media/external/images/media with an id derived from the
         * path's hash. The id is masked to 16 bits, so it is never negative, and the same path
         * always maps to the same URI.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + (path.hashCode() & 0xffff)));
            return out;
        }

        /**
         * The remaining provider operations do nothing, because only call is used on the camera
         * path.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    // ---- helpers ----

    /** A new account, logged in on the login screen; the cache refreshed as the Mine tab does. */
    private static UserInfoCache loginAs(String mobile) throws Exception {
        // Creates the account, logs in through the login screen and waits until the cache reports
        // a login.
        newUser(mobile, PW);
        logInOn(open(LoginActivity_.class), mobile, PW);
        UserInfoCache cache = UserInfoCache.getCache(app());
        waitFor(cache::isLogin);
        // The refresh loads the profile; waiting for this mobile number ensures the returned cache
        // describes the new user rather than one left from earlier.
        cache.refreshCache();
        waitFor(() -> cache.getUserInfo() != null && mobile.equals(cache.getUserInfo().getUser_mobile()));
        return cache;
    }

    /**
     * Opens the third-party screen for the given open id, with the access token derived from it,
     * and submits it. The name is typed only when given, and the password is always PW.
     */
    private static LoginOrRegister3PActivity_ thirdParty(boolean registered, String openId, String name) throws Exception {
        LoginOrRegister3PActivity_ screen = open(LoginOrRegister3PActivity_
                .intent(app()).thirdPartyId(3).openId(openId).accessToken("at-" + openId)
                .registered(registered).get());
        // Accounts marked registered hide the user name row, since only the password is needed.
        assertEquals(registered ? View.GONE : View.VISIBLE, screen.findViewById(R.id.userName3pLayout).getVisibility());
        if (name != null) {
            type(screen, R.id.userName3p, name);
        }
        type(screen, R.id.passwd3p, PW);
        click(screen, R.id.ok3p);
        return screen;
    }

    private static String thirdParties(String token) throws Exception {
        // The token goes as a form field; the reply's "data" value is returned as JSON text.
        return JSON.parseObject(http("POST", "/api/user/third_party/list", "token=" + token)).getString("data");
    }

    private static void changePassword(Activity screen, String old, String now) {
        // Fills both password fields and submits; an empty string leaves a field blank.
        type(screen, R.id.oldEdittext, old);
        type(screen, R.id.passwdEdittext, now);
        click(screen, R.id.btn_submit);
    }

    /**
     * Fills the register or bind form; passing "" clears the field, which several checks rely on.
     */
    private static void fill(Activity screen, String mobile, String code, String password) {
        type(screen, R.id.mobileNumberEdit, mobile);
        type(screen, R.id.validateMessageEdit, code);
        type(screen, R.id.registerPWEdit, password);
    }
}
