/*
 * Drives the member screens (profile view, profile editor, password change, phone change and log
 * out) under Robolectric against the server that the JUnit rule runs. Each test logs in through
 * the rule, then works the screens as a user would. Assertions check what the screens show, and
 * also what ends up in the static Cookie.StoreMember and the "userInfo" shared preferences. Server
 * answers arrive asynchronously, so the helpers and tests poll with waitFor before asserting.
 * profile() and editor() build screens and wait for their first load, and editor() depends on
 * profile() to get the intent that opens the editor.
 */
package com.garvenor.swanapp.view.main.mine;

import static com.garvenor.swanapp.StandInServerRule.PASSWORD;
import static com.garvenor.swanapp.StandInServerRule.PHONE;
import static com.garvenor.swanapp.StandInServerRule.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.StandInServerRule;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.view.LoginActivity;
import com.garvenor.swanapp.view.WelcomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import server.ServerFaults;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public StandInServerRule rule = new StandInServerRule();

    /**
     * The cast to TextView also covers EditText fields, since EditText extends TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly with no key events, so validation sees exactly this string.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Runs the activity through create, start and resume, then returns only once the mobile field
     * is filled, so callers can read the member's fields without waiting again.
     */
    private MyInformationActivity profile() {
        MyInformationActivity profile = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
        waitFor(() -> !text(profile, R.id.mobile).isEmpty());
        return profile;
    }

    /**
     * Reaches the editor the way a user does, by clicking editMember on a loaded profile and
     * building the editor from the intent the profile started, so any extras the profile adds are
     * passed on. It returns the controller so tests can drive the editor's lifecycle.
     */
    private ActivityController<ChangMyInformationActivity> editor() {
        MyInformationActivity profile = profile();
        profile.findViewById(R.id.editMember).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        return Robolectric.buildActivity(ChangMyInformationActivity.class, intent).setup();
    }

    @Test
    public void theProfileShowsTheMemberAsTheServerHoldsIt() {
        rule.logIn();
        MyInformationActivity profile = profile();
        // These values come from the member that the rule's server seeds for the logged-in phone.
        assertEquals("小天鹅", text(profile, R.id.nickName));
        assertEquals(PHONE, text(profile, R.id.mobile));
        assertEquals("男", text(profile, R.id.gender));
        assertEquals("长春市朝阳区", text(profile, R.id.regionName));
    }

    @Test
    public void nicknameGenderAndAddressAreSavedAndShownOnReturn() {
        rule.logIn();
        ChangMyInformationActivity editor = editor().get();
        // Waits until the editor has filled in the stored nickname before typing, so a late fill
        // cannot overwrite the typed text.
        waitFor(() -> text(editor, R.id.nicknameEditText).equals("小天鹅"));
        type(editor, R.id.nicknameEditText, "");
        editor.findViewById(R.id.saveMember).performClick();
        // Checked with no wait, so an empty nickname is refused before any request goes out.
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        type(editor, R.id.nicknameEditText, "大天鹅");
        type(editor, R.id.regionNameEditText, "长春市南关区");
        editor.findViewById(R.id.gender).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button confirms the dialog's preselected gender, and the field then reads
        // "男".
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(editor, R.id.gender).equals("男"));
        editor.findViewById(R.id.saveMember).performClick();
        // Saving is asynchronous; the success toast means the answer arrived, and only then is the
        // nickname in Cookie.StoreMember updated.
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("大天鹅", Cookie.StoreMember.getNickname());

        // A fresh profile screen loads from the server, so this shows the edits were stored there
        // and not only in memory.
        MyInformationActivity profile = profile();
        waitFor(() -> text(profile, R.id.nickName).equals("大天鹅"));
        assertEquals("长春市南关区", text(profile, R.id.regionName));
    }

    @Test
    public void aPickedAvatarIsUploadedAndServedBack() throws Exception {
        rule.logIn();
        ActivityController<ChangMyInformationActivity> controller = editor();
        ChangMyInformationActivity editor = controller.get();
        waitFor(() -> text(editor, R.id.nicknameEditText).equals("小天鹅"));
        type(editor, R.id.nicknameEditText, "大天鹅");
        // Choosing an avatar starts two activities for result in turn: a pick with ACTION_PICK,
        // then a crop fed with the picked content URI.
        editor.findViewById(R.id.MyPicture).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
        // the crop app hands the picture back; it cannot write into the app's own folder
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // Takes the editor through pause, stop, restart and resume, as when it returns from the
        // crop screen. Idling the main looper then runs posted work, and the typed nickname must
        // survive instead of being reloaded.
        controller.pause().stop().restart().start().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("大天鹅", text(editor, R.id.nicknameEditText));
        // The upload is asynchronous; the avatar URL in Cookie.StoreMember is set only after the
        // server answers.
        waitFor(() -> !Cookie.StoreMember.getAvatar().isEmpty());
        // The cropped bitmap is written as small.jpg in the app's files folder. Comparing those
        // bytes with what the avatar URL serves shows the same file was uploaded.
        byte[] photo = Files.readAllBytes(new File(editor.getFilesDir(), "small.jpg").toPath());
        assertTrue(photo.length > 0);
        try (InputStream in = new URL(Cookie.StoreMember.getAvatar()).openStream()) {
            assertArrayEquals(photo, in.readAllBytes());
        }
    }

    @Test
    public void theNewPasswordIsStoredAndWrongInputIsRefused() {
        rule.logIn();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.oldPassword, "nope");
        change.findViewById(R.id.changePasswordBtn).performClick();
        // This toast is asserted without waiting, so the old password is checked locally before
        // any request.
        assertEquals("原密码输入不符", ShadowToast.getTextOfLatestToast());
        type(change, R.id.oldPassword, PASSWORD);
        type(change, R.id.newPassword, "abcdefg");
        type(change, R.id.rePassword, "abcdefh");
        change.findViewById(R.id.changePasswordBtn).performClick();
        // The new password and its repeat differ only in the last letter, and that alone must be
        // refused.
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(change, R.id.rePassword, "abcdefg");
        change.findViewById(R.id.changePasswordBtn).performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The member keeps the expected 32-character hex string, not the plain text "abcdefg".
        assertEquals("7A6A3D8447E892CFF5BBCBB7993514B3", Cookie.StoreMember.getPassword());
        // The same value is written to the "userInfo" preferences under "password", where a later
        // start reads it.
        assertEquals(Cookie.StoreMember.getPassword(), RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).getString("password", ""));

        // Clearing the member and opening WelcomeActivity must log in again, which shows the
        // stored value is accepted by the server after the change.
        Cookie.StoreMember = null;
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor(() -> Cookie.StoreMember != null);
    }

    @Test
    public void aTextedCodeAndThePasswordChangeThePhone() {
        rule.logIn();
        ChangePhoneNumActivity change = Robolectric.buildActivity(ChangePhoneNumActivity.class).setup().get();
        type(change, R.id.newPhoneNum, PHONE);
        change.findViewById(R.id.sendBtn).performClick();
        // Asking for a code for the logged-in member's own phone is refused by the server.
        waitFor(() -> "手机号已经被注册".equals(ShadowToast.getTextOfLatestToast()));
        type(change, R.id.newPhoneNum, "19900000001");
        // Advances the main looper's clock two seconds before tapping again; the test does this
        // before each repeated tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        change.findViewById(R.id.sendBtn).performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Takes the code the server recorded for this number, as if it had been read from the text
        // message.
        type(change, R.id.verification, rule.server.lastCode("19900000001"));
        // After 61 simulated seconds the number field is empty, and the code typed earlier stays
        // in its field.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertEquals("", text(change, R.id.newPhoneNum));
        type(change, R.id.newPhoneNum, "19900000002");
        type(change, R.id.loginPassword, PASSWORD);
        change.findViewById(R.id.sendVerification).performClick();
        // A number that no code was sent for is refused at once with "请获取验证码".
        assertEquals("请获取验证码", ShadowToast.getTextOfLatestToast());
        type(change, R.id.newPhoneNum, "19900000001");
        type(change, R.id.loginPassword, "wrong");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        change.findViewById(R.id.sendVerification).performClick();
        // With the number the code was sent to but a wrong password, the server refuses the
        // change.
        waitFor(() -> "密码输入不正确".equals(ShadowToast.getTextOfLatestToast()));
        type(change, R.id.loginPassword, PASSWORD);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        change.findViewById(R.id.sendVerification).performClick();
        // peekNextStartedActivity leaves the intent queued, so the assertion below can still take
        // it with getNextStartedActivity.
        waitFor(() -> shadowOf(change).peekNextStartedActivity() != null);
        assertEquals(MyInformationActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        // A new profile screen reads the changed phone back from the server.
        assertEquals("19900000001", text(profile(), R.id.mobile));
    }

    @Test
    public void aRefusedProfileOrPasswordChangeIsToldAndClosesTheLoading() {
        rule.logIn();
        // The path holds the logged-in member's id, so the refusal must be set after logIn. The
        // restoring Runnable is dropped, so the path stays refused for the rest of this test only.
        ServerFaults.refuse(rule.server, "/app/member/" + Cookie.StoreMember.getId());
        Robolectric.buildActivity(MyInformationActivity.class).setup();
        StandInServerRule.waitForRefusal();
        ServerFaults.refuse(rule.server, "/app/member/updateMemberPassword");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.oldPassword, PASSWORD);
        type(change, R.id.newPassword, "abcdefg");
        type(change, R.id.rePassword, "abcdefg");
        change.findViewById(R.id.changePasswordBtn).performClick();
        StandInServerRule.waitForRefusal();
        // After the refused change, the member still holds the password from login.
        assertEquals(StandInServerRule.PASSWORD_MD5, Cookie.StoreMember.getPassword());
    }

    @Test
    public void logOutForgetsTheMemberAndOpensTheLoginScreen() {
        rule.logIn();
        MyInformationActivity profile = profile();
        profile.findViewById(R.id.logOutBtn).performClick();
        assertNull(Cookie.StoreMember);
        assertNull(Cookie.cookieStore);
        // getBoolean defaults to true here, so the check also fails if AUTO_ISCHECK was never
        // written as false.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getBoolean("AUTO_ISCHECK", true));
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // Besides opening the login screen, logging out finishes the profile screen.
        assertTrue(profile.isFinishing());
    }
}
