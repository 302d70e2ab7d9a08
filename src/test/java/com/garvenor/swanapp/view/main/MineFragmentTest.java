/*
 * Drives the Mine tab of the main screen and checks where each of its entries leads: once with no
 * member logged in, and once after the rule logs one in. The ENTRIES table pairs each clickable
 * view with the screen it should open and the flag extra it should carry. Both tests walk the same
 * table through mineTab, which brings the tab up, and click, which captures the intent each tap
 * starts.
 */
package com.garvenor.swanapp.view.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.StandInServerRule;
import com.garvenor.swanapp.view.LoginActivity;
import com.garvenor.swanapp.view.SystemMessageActivity;
import com.garvenor.swanapp.view.SystemSettingActivity;
import com.garvenor.swanapp.view.main.mine.MineIntegralActivity;
import com.garvenor.swanapp.view.main.mine.MyAssetActivity;
import com.garvenor.swanapp.view.main.mine.MyCommentsActivity;
import com.garvenor.swanapp.view.main.mine.MyInformationActivity;
import com.garvenor.swanapp.view.main.mine.MyOrderActivity;
import com.garvenor.swanapp.view.main.mine.MyWatchActivity;
import com.garvenor.swanapp.view.main.mine.WaitCommentsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Rule
    public StandInServerRule rule = new StandInServerRule();

    /** Each entry of the Mine tab, the screen it opens and the "flag" extra it gives. */
    private static final Object[][] ENTRIES = {
            {R.id.goMyHead, MyInformationActivity.class, null},
            {R.id.waitPay, MyOrderActivity.class, "1"},
            {R.id.waitUse, MyOrderActivity.class, "0"},
            {R.id.returnMoney, MyOrderActivity.class, "2"},
            {R.id.myOrder, MyOrderActivity.class, "3"},
            {R.id.waitEvaluate, WaitCommentsActivity.class, null},
            {R.id.My_waitComments, WaitCommentsActivity.class, null},
            {R.id.my_watch, MyWatchActivity.class, null},
            {R.id.My_comment, MyCommentsActivity.class, null},
            {R.id.message_logo, SystemMessageActivity.class, null},
            {R.id.myAsset, MyAssetActivity.class, null},
            {R.id.myIntegral, MineIntegralActivity.class, null},
    };

    private MainActivity mineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the mine button puts the Mine tab's views on screen for every lookup that
        // follows.
        main.findViewById(R.id.mine).performClick();
        return main;
    }

    private static Intent click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // getNextStartedActivity also removes the intent from the shadow's queue, so each call
        // sees only the activity started by this click.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void withoutAMemberEveryEntryButSettingsAsksToLogIn() {
        MainActivity main = mineTab();
        assertEquals("点击登录", ((TextView) main.findViewById(R.id.My_loginName)).getText().toString());
        for (Object[] entry : ENTRIES) {
            assertEquals(LoginActivity.class.getName(), click(main, (Integer) entry[0]).getComponent().getClassName());
        }
        // Settings is checked separately because it is the only entry that opens its own screen
        // without a member.
        assertEquals(SystemSettingActivity.class.getName(), click(main, R.id.My_setting).getComponent().getClassName());
    }

    @Test
    public void aMemberSeesTheNicknameAndEachEntryOpensItsScreen() {
        rule.logIn();
        MainActivity main = mineTab();
        assertEquals("小天鹅", ((TextView) main.findViewById(R.id.My_loginName)).getText().toString());
        for (Object[] entry : ENTRIES) {
            Intent intent = click(main, (Integer) entry[0]);
            assertEquals(((Class<?>) entry[1]).getName(), intent.getComponent().getClassName());
            assertEquals(entry[2], intent.getStringExtra("flag"));
            // Each entry click is expected to set the static RETURN_INDEX to 1. Resetting it to 0
            // after each check makes the next iteration prove that its own click set it again.
            assertEquals(1, MainActivity.RETURN_INDEX);
            MainActivity.RETURN_INDEX = 0;
        }
    }
}
