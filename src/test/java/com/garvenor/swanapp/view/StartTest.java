/*
 * Covers the welcome screen's start-up. With a user name, a password and AUTO_ISCHECK remembered
 * in the userInfo preferences, it logs in before opening MainActivity; otherwise it opens
 * MainActivity with no member. The logged-in member is read from the static Cookie.StoreMember.
 * The main looper's clock is advanced so the delayed start runs.
 */
package com.garvenor.swanapp.view;

import static com.garvenor.swanapp.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garvenor.swanapp.StandInServerRule;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.view.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public StandInServerRule rule = new StandInServerRule();

    @Test
    public void aRememberedMemberIsLoggedInBeforeTheMainScreenOpens() {
        // The password is the rule's PASSWORD_MD5. commit writes the preferences before the
        // activity reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("userName", "13800000000").putString("password", StandInServerRule.PASSWORD_MD5).putBoolean("AUTO_ISCHECK", true).commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Login completes asynchronously and sets Cookie.StoreMember to the profile the server
        // returns.
        waitFor(() -> Cookie.StoreMember != null);
        assertEquals("小天鹅", Cookie.StoreMember.getNickname());
        assertEquals("长春", Cookie.StoreMember.getRegionName());
        // Two seconds on the main looper let the welcome delay pass, so MainActivity is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aFailedAutoLoginOpensTheMainScreenOnceLoggedOut() {
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("userName", "13800000000").putString("password", "changed").putBoolean("AUTO_ISCHECK", true).commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> "自动登录失败，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast and four seconds, exactly one MainActivity start is queued and
        // no member is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertNull(Cookie.StoreMember);
    }

    @Test
    public void withoutARememberedMemberTheMainScreenOpensLoggedOut() {
        // With nothing remembered, MainActivity still opens after two seconds and
        // Cookie.StoreMember stays null.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertNull(Cookie.StoreMember);
    }
}
