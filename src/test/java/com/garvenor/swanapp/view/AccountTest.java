/*
 * Drives the login, registration, password-reset, push-setting and system-message screens in
 * Robolectric against the server started by the rule. It asserts on the logged-in member in
 * Cookie, the stored preferences, toasts and the next started activity. Checks a screen makes
 * without a request are asserted right after the click. Server replies arrive later on the main
 * looper and are awaited with waitFor or waitForToast. The rule gives each test a fresh server and
 * a logged-out process, so tests do not depend on one another.
 */
package com.garvenor.swanapp.view;

import static com.garvenor.swanapp.StandInServerRule.PASSWORD;
import static com.garvenor.swanapp.StandInServerRule.PHONE;
import static com.garvenor.swanapp.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.StandInServerRule;
import com.garvenor.swanapp.model.AppSystemMessage;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.view.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Rule
    public StandInServerRule rule = new StandInServerRule();

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Pops the next intent the activity started from its shadow queue, so each call sees a later
     * start; returns null when none is left.
     */
    private static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void waitForToast(String text) {
        // Compares with the latest toast only, so an earlier toast with the same text already
        // satisfies it.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Only fills the fields and clicks; the login reply is not awaited, so callers wait for its
     * effects themselves.
     */
    private LoginActivity logIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.usernameEditText1, phone);
        type(login, R.id.passwordEditText1, password);
        login.findViewById(R.id.loginButton1).performClick();
        return login;
    }

    @Test
    public void logInKeepsTheMemberAndRemembersItForTheNextStart() {
        LoginActivity login = logIn(PHONE, PASSWORD);
        waitFor(() -> Cookie.StoreMember != null);
        assertEquals(PHONE, Cookie.StoreMember.getPhone());
        // The server's session cookie is kept in the shared cookie store for later requests.
        assertTrue(Cookie.cookieStore.getCookies().stream().anyMatch(c -> c.getName().equals("JSESSIONID")));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // The password is remembered as its MD5 in upper-case hex, not as typed, together with the
        // auto-login flag used at the next start.
        assertEquals(StandInServerRule.PASSWORD_MD5, prefs.getString("password", ""));
        assertTrue(prefs.getBoolean("AUTO_ISCHECK", false));
        assertEquals(MainActivity.class.getName(), nextStarted(login));
    }

    @Test
    public void logInRefusesAWrongPasswordAndEmptyFields() {
        logIn(PHONE, "wrong1");
        waitForToast("手机号或密码不正确");
        assertNull(Cookie.StoreMember);

        logIn("", PASSWORD);
        // An empty phone and a blank password are refused before any request, so the toast is
        // there right after the click; a single space counts as empty.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        logIn(PHONE, " ");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(Cookie.StoreMember);
    }

    @Test
    public void registerWithTheTextedCodeLogsTheNewMemberIn() {
        UserAddActivity add = Robolectric.buildActivity(UserAddActivity.class).setup().get();
        type(add, R.id.emailEditText, "19912345678");
        add.findViewById(R.id.registered).performClick();
        // Waits for the server to record the texted code, then for the screen's confirmation,
        // before typing the code in.
        waitFor(() -> rule.server.lastCode("19912345678") != null);
        waitForToast("验证码已发送，请查收");
        type(add, R.id.usernameEditText, rule.server.lastCode("19912345678"));
        type(add, R.id.passwordEditText, "abcdef");
        type(add, R.id.confirmPasswordEditText, "abcdef");
        ((android.widget.CheckBox) add.findViewById(R.id.switches_cb1)).setChecked(true);
        add.findViewById(R.id.loginButton).performClick();
        waitFor(() -> Cookie.StoreMember != null);
        assertEquals("19912345678", Cookie.StoreMember.getPhone());
        assertEquals(MainActivity.class.getName(), nextStarted(add));
    }

    @Test
    public void registerChecksTheCodeAndPasswordsAndRefusesAKnownPhone() {
        UserAddActivity add = Robolectric.buildActivity(UserAddActivity.class).setup().get();
        // Each local check is passed in turn: phone format, a code requested, the code typed
        // right, matching passwords. Only then does the request go out and the server refuse the
        // known phone.
        add.findViewById(R.id.registered).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(add, R.id.emailEditText, PHONE);
        add.findViewById(R.id.loginButton).performClick();
        assertEquals("请获取验证码！", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.registered).performClick();
        waitForToast("验证码已发送，请查收");
        type(add, R.id.usernameEditText, "x");
        add.findViewById(R.id.loginButton).performClick();
        assertEquals("验证码输入错误！", ShadowToast.getTextOfLatestToast());
        type(add, R.id.usernameEditText, rule.server.lastCode(PHONE));
        type(add, R.id.passwordEditText, "abcdef");
        type(add, R.id.confirmPasswordEditText, "abcdeg");
        add.findViewById(R.id.loginButton).performClick();
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(add, R.id.confirmPasswordEditText, "abcdef");
        ((android.widget.CheckBox) add.findViewById(R.id.switches_cb1)).setChecked(true);
        add.findViewById(R.id.loginButton).performClick();
        waitForToast("该手机号已注册");
        assertNull(Cookie.StoreMember);
    }

    @Test
    public void aTextedCodeResetsTheForgottenPassword() {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, R.id.phoneNumberText, PHONE);
        forget.findViewById(R.id.verify).performClick();
        // Also waits until Cookie.cookieStore is set, so the code request has finished before
        // submit.
        waitFor(() -> rule.server.lastCode(PHONE) != null && Cookie.cookieStore != null);
        // Picks a code that surely differs from the texted one: 111111 if the texted code is
        // 000000, otherwise 000000.
        type(forget, R.id.verifyCode, "000000".equals(rule.server.lastCode(PHONE)) ? "111111" : "000000");
        forget.findViewById(R.id.submit).performClick();
        waitForToast(forget.getString(R.string.verify_code_error));

        type(forget, R.id.verifyCode, rule.server.lastCode(PHONE));
        forget.findViewById(R.id.submit).performClick();
        waitFor(() -> shadowOf(forget).peekNextStartedActivity() != null);
        // The started intent carries what the reset screen hands to the confirm screen, so it is
        // used to build that screen.
        Intent confirmIntent = shadowOf(forget).getNextStartedActivity();
        ConfirmPasswordActivity confirm = Robolectric.buildActivity(ConfirmPasswordActivity.class, confirmIntent).setup().get();
        type(confirm, R.id.newPasswordEditText, "654321");
        type(confirm, R.id.confirmNewPasswordEditText, "654322");
        confirm.findViewById(R.id.sure).performClick();
        // Mismatched new passwords are refused at once, before any request.
        assertEquals(confirm.getString(R.string.not_equals), ShadowToast.getTextOfLatestToast());
        type(confirm, R.id.confirmNewPasswordEditText, "654321");
        confirm.findViewById(R.id.sure).performClick();
        waitForToast("密码修改成功，请重新登录");
        assertEquals(LoginActivity.class.getName(), nextStarted(confirm));

        // After the reset the old password is refused and the new one logs in.
        logIn(PHONE, PASSWORD);
        waitForToast("手机号或密码不正确");
        logIn(PHONE, "654321");
        waitFor(() -> Cookie.StoreMember != null);
    }

    @Test
    public void thePushSwitchIsStoredAndOutlivesTheScreen() {
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        ImageView button = (ImageView) settings.findViewById(R.id.activityBtn);
        // getCreatedFromResId tells which drawable resource the switch shows: on when nothing is
        // stored yet.
        assertEquals(R.drawable.turn_on, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertEquals(R.drawable.turn_off, shadowOf(button.getDrawable()).getCreatedFromResId());
        // Turning the switch off also stops push delivery.
        assertTrue(JPushInterface.isPushStopped(settings));
        settings.findViewById(R.id.GoBackButton).performClick();

        SystemSettingActivity again = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        // A new screen instance still shows the switch off, so the choice was stored and not only
        // held by the first screen.
        assertEquals(R.drawable.turn_off, shadowOf(((ImageView) again.findViewById(R.id.activityBtn)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void systemMessagesAreListedNewestFirst() {
        SystemMessageActivity messages = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        ListView list = (ListView) messages.findViewById(R.id.SystemMessageListView);
        // The adapter is awaited rather than read at once because the messages come from the
        // server.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 holding this title is what shows the newest-first order.
        assertEquals("双十二活动", ((AppSystemMessage) list.getAdapter().getItem(0)).getTitle());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
