/*
 * Drives the account screens under Robolectric and checks their visible outcomes. Each test gives
 * its accounts their own phone number, so data left by one test cannot affect another. The private
 * helpers turn a click into the toast it causes or the screen it opens, and they wait for network
 * answers before returning. Assertions read toasts, started intents, activity results, the saved
 * account and the configured token.
 */
package com.talvefen.p_10bf_0;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.talvefen.app.R;
import com.talvefen.p_10bf_0.constans.ResultKey;
import com.talvefen.p_10bf_0.ui.activity.ForgetChooseActivity_;
import com.talvefen.p_10bf_0.ui.activity.LoginActivity_;
import com.talvefen.p_10bf_0.ui.activity.MainActivity_;
import com.talvefen.p_10bf_0.ui.activity.RegisterChooseActivity_;
import com.talvefen.p_10bf_0.ui.activity.UserInfoActivity_;
import com.talvefen.sdk.api.v2.network.RequestHelper;
import com.talvefen.sdk.bean.Account;
import com.talvefen.sdk.cache.data.v2.UserInfoCache;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.*;
import static com.talvefen.p_10bf_0.StandIns.*;
import static org.robolectric.Shadows.shadowOf;

/** Log in, show password, register, reset password, log out, exit. Numbers 1330300xxxx. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Clicks the view and returns the next toast, waiting for a network answer if need be. */
    private static String toast(Activity a, int id) throws Exception {
        // Reset first so a toast from an earlier step cannot end the wait. The wait then ends on
        // the first new toast.
        ShadowToast.reset();
        click(a, id);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in on the login screen; returns the screen it opens, or else the toast it shows. */
    private static String logIn(Activity login, String mobile, String password) throws Exception {
        ShadowToast.reset();
        logInOn(login, mobile, password);
        // A one-element array lets the lambda store the intent it finds, because a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // Either outcome ends the wait: a toast means the login was refused, and a started
        // activity means it went through.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                || (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        // A class name is returned on success, so tests compare it with
        // MainActivity_.class.getName(). A refusal returns the toast text instead.
        return next[0] != null ? next[0].getComponent().getClassName() : ShadowToast.getTextOfLatestToast();
    }

    /** Asks for an SMS code on the register or reset screen and types the code the gateway sent. */
    private static void smsCode(Activity a, String mobile) throws Exception {
        type(a, R.id.mobileNumberEdit, mobile);
        // The code request must succeed before lastSms can read the code sent to that number.
        assertEquals(a.getString(R.string.validate_has_been_sent), toast(a, R.id.btn_validate));
        type(a, R.id.validateMessageEdit, lastSms(mobile));
    }

    private static void pressBack(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void logInSavesTheAccountOpensMainAndFillsTheNextStart() throws Exception {
        start();
        newUser("13303000001", "secret1");
        Activity login = open(LoginActivity_.class);
        // The empty username is reported before the password: with both fields empty the username
        // message shows, and after typing the number the password message shows.
        assertEquals(login.getString(R.string.username_null), toast(login, R.id.btn_login_phone_or_email));
        type(login, R.id.usernameEdit, "13303000001");
        assertEquals(login.getString(R.string.password_null), toast(login, R.id.btn_login_phone_or_email));
        assertEquals(MainActivity_.class.getName(), logIn(login, "13303000001", "secret1"));
        // The saved account must be marked logged in and carry the same token the configuration
        // now holds.
        Account saved = PreferenceUtil.getAccount(login);
        assertTrue(saved.isLogin());
        assertEquals(saved.getToken(), Configuration.getToken());
        // A new login screen is filled from the saved account, both number and password.
        Activity again = open(LoginActivity_.class);
        assertEquals("13303000001", text(again, R.id.usernameEdit));
        assertEquals("secret1", text(again, R.id.pwEdit));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void loginErrorsShowTheirMessages() throws Exception {
        start();
        newUser("13303000002", "secret2");
        Activity login = open(LoginActivity_.class);
        // Number 13303000092 has no account, and 13303000002 with a wrong password gets a
        // different message.
        assertEquals(login.getString(R.string.user_does_not_exist), logIn(login, "13303000092", "secret2"));
        assertEquals(login.getString(R.string.username_or_password_error), logIn(login, "13303000002", "secret3"));

        // The server does not answer: nothing listens on port 1.
        Field field = RequestHelper.class.getDeclaredField("urlMap");
        // urlMap is a static map from API number to URL. Replacing the entry for 2101, the login
        // API, by reflection sends the request to an address nobody answers.
        field.setAccessible(true);
        Map<Integer, String> urls = (Map<Integer, String>) field.get(null);
        // put returns the previous URL, which the finally block restores so later logins reach the
        // server again.
        String url = urls.put(2101, "http://127.0.0.1:1/api/user/login");
        try {
            assertEquals(login.getString(R.string.network_error), logIn(login, "13303000002", "secret2"));
        } finally {
            urls.put(2101, url);
        }
        // None of the three failed logins may open a screen or mark the account as logged in.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(PreferenceUtil.getAccount(login).isLogin());
    }

    @Test
    public void showPasswordByCheckBoxAndEye() {
        // The check box and the eye icon both switch the same field between hidden and shown. A
        // second click of either hides it again.
        Activity login = open(LoginActivity_.class);
        EditText pw = login.findViewById(R.id.pwEdit);
        assertTrue(pw.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, R.id.is_show_password);
        assertTrue(pw.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(login, R.id.is_show_password);
        assertTrue(pw.getTransformationMethod() instanceof PasswordTransformationMethod);

        View eye = login.findViewById(R.id.iv_see_password);
        eye.performClick();
        assertTrue(eye.isSelected());
        assertTrue(pw.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        eye.performClick();
        assertFalse(eye.isSelected());
        assertTrue(pw.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void newUserRegistersAndFillsTheLoginForm() throws Exception {
        start();
        Activity login = open(LoginActivity_.class);
        click(login, R.id.btn_new_user);
        // Register must be started for a result so that the login screen receives the new number
        // and password.
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(ResultKey.REQUEST_CODE_REGISTER, asked.requestCode);
        // Cleared so the getNextStartedActivity calls in logIn see only the screen opened by
        // logging in.
        shadowOf(login).clearNextStartedActivities();

        Activity register = open(asked.intent);
        smsCode(register, "13303000003");
        type(register, R.id.registerPWEdit, "secret3");
        assertEquals(register.getString(R.string.register_success), toast(register, R.id.btn_register));
        assertTrue(register.isFinishing());

        // Passes the register screen's result code and intent to the login screen's result
        // handling.
        shadowOf(login).receiveResult(asked.intent, shadowOf(register).getResultCode(),
                shadowOf(register).getResultIntent());
        assertEquals("13303000003", text(login, R.id.usernameEdit));
        assertEquals("secret3", text(login, R.id.pwEdit));
        assertEquals(MainActivity_.class.getName(), logIn(login, "13303000003", "secret3"));
    }

    @Test
    public void registrationChecksItsFieldsAndShowsTheServersRefusals() throws Exception {
        start();
        newUser("13303000004", "secret4");
        Activity reg = open(RegisterChooseActivity_.class);
        // The checks come in this order: empty number, malformed number, an already registered
        // number, missing code, wrong code, missing password, then a password that is too short or
        // too long.
        assertEquals(reg.getString(R.string.mobile_number_not_null), toast(reg, R.id.btn_validate));
        assertEquals(reg.getString(R.string.enter_mobile_number_first), toast(reg, R.id.btn_register));
        // Seven digits is too short for a mobile number and fails on both buttons.
        type(reg, R.id.mobileNumberEdit, "1330300");
        assertEquals(reg.getString(R.string.mobile_number_not_correct), toast(reg, R.id.btn_validate));
        assertEquals(reg.getString(R.string.mobile_number_not_correct), toast(reg, R.id.btn_register));
        // a number that has an account gets no code
        type(reg, R.id.mobileNumberEdit, "13303000004");
        // 13303000004 was registered above, so the code request is refused with the server's
        // literal message.
        assertEquals("该手机号已注册", toast(reg, R.id.btn_validate));

        type(reg, R.id.mobileNumberEdit, "13303000014");
        assertEquals(reg.getString(R.string.please_enter_validate), toast(reg, R.id.btn_register));
        // A code typed before any was sent gets the resource message validate_code_is_error.
        type(reg, R.id.validateMessageEdit, "123456");
        assertEquals(reg.getString(R.string.validate_code_is_error), toast(reg, R.id.btn_register));
        smsCode(reg, "13303000014");
        assertEquals(reg.getString(R.string.password_null), toast(reg, R.id.btn_register));
        // Five and seventeen characters are both refused; the six-character 123456 used later
        // passes this check.
        type(reg, R.id.registerPWEdit, "12345");
        assertEquals(reg.getString(R.string.password_too_short), toast(reg, R.id.btn_register));
        type(reg, R.id.registerPWEdit, "12345678901234567");
        assertEquals(reg.getString(R.string.password_too_long), toast(reg, R.id.btn_register));

        String code = lastSms("13303000014");
        // Picks a six-digit code that is sure to differ from the one sent. The literal refusal is
        // expected, and the screen must stay open.
        type(reg, R.id.validateMessageEdit, code.equals("000000") ? "000001" : "000000");
        type(reg, R.id.registerPWEdit, "123456");
        assertEquals("验证码错误", toast(reg, R.id.btn_register));
        assertFalse(reg.isFinishing());
    }

    @Test
    public void forgotPasswordSetsANewOne() throws Exception {
        start();
        newUser("13303000005", "oldpass5");
        Activity login = open(LoginActivity_.class);
        click(login, R.id.forgetTV);
        Intent forget = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetChooseActivity_.class.getName(), forget.getComponent().getClassName());

        Activity reset = open(forget);
        smsCode(reset, "13303000005");
        type(reset, R.id.registerPWEdit, "newpass5");
        assertEquals(reset.getString(R.string.find_password_success), toast(reset, R.id.btn_register));
        assertTrue(reset.isFinishing());

        // After the reset, the old password is refused and the new one logs in.
        assertEquals(login.getString(R.string.username_or_password_error), logIn(login, "13303000005", "oldpass5"));
        assertEquals(MainActivity_.class.getName(), logIn(login, "13303000005", "newpass5"));
    }

    @Test
    public void logoutRemovesTheAccountAndEveryScreenGoesToLogin() throws Exception {
        start();
        newUser("13303000006", "secret6");
        Activity login = open(LoginActivity_.class);
        assertEquals(MainActivity_.class.getName(), logIn(login, "13303000006", "secret6"));
        // the mine tab refreshes the user's info before the user info screen opens
        UserInfoCache cache = UserInfoCache.getCache(login);
        cache.refreshCache();
        // The wait ends once the refresh has filled the cached user info.
        waitFor(() -> cache.getUserInfo() != null);
        Activity main = open(MainActivity_.class);
        Activity info = open(UserInfoActivity_.class);

        click(info, R.id.btn_logout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(info.getString(R.string.user_logout), shadowOf(confirm).getMessage().toString());
        // Pressing the confirm dialog's positive button carries out the logout.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(PreferenceUtil.getAccount(login).isLogin());
        assertNull(Configuration.getToken());
        assertEquals("登出成功", ShadowToast.getTextOfLatestToast());
        // The info and main screens must each start login, while the earlier login screen starts
        // nothing.
        assertEquals(LoginActivity_.class.getName(), started(info));
        assertEquals(LoginActivity_.class.getName(), started(main));
        assertNull(shadowOf(login).getNextStartedActivity());
        // The number stays in the login form after logout.
        assertEquals("13303000006", text(open(LoginActivity_.class), R.id.usernameEdit));
    }

    @Test
    public void backTwiceOnLoginOrMainClosesEveryScreen() throws Exception {
        start();
        // In each pass a second screen is opened first, to show that the second back press closes
        // it as well.
        for (Class<? extends Activity> screen : new Class[]{LoginActivity_.class, MainActivity_.class}) {
            Activity other = open(ForgetChooseActivity_.class);
            Activity a = open(screen);
            ShadowToast.reset();
            pressBack(a);
            // The first back press only shows the warning, and no screen finishes.
            assertEquals(a.getString(R.string.twice_click_to_exit), ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing() || other.isFinishing());
            pressBack(a);
            assertTrue(a.isFinishing() && other.isFinishing());
        }
    }
}
