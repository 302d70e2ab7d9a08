/*
 * Checks that a three-second TextViewTimerUtil countdown calls beginCountdown at once, writes the
 * remaining seconds with the given suffix into the TextView, and calls endCountdown only when it
 * runs out.
 */
package com.garvenor.swanapp.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TextViewTimerUtilTest {

    /**
     * Records callbacks in call order, so one string compare checks both which fired and in what
     * sequence.
     */
    private String events = "";

    @Test
    public void countsDownBetweenItsBeginAndEndCallbacks() {
        TextView button = new TextView(RuntimeEnvironment.getApplication());
        TextViewTimerUtil timer = new TextViewTimerUtil(RuntimeEnvironment.getApplication(), button);
        timer.setCountdownCallback(new TextViewTimerUtil.CountdownCallback() {
            public void beginCountdown() {
                events += "begin;";
            }

            public void endCountdown() {
                events += "end;";
            }
        });
        timer.startCountdown(3, "", "s后重新发送");
        assertEquals("begin;", events);
        // idle runs the tasks already due on the main looper; idleFor advances its clock, so the
        // later ticks fire only then.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3s后重新发送", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("1s后重新发送", button.getText().toString());
        assertEquals("begin;", events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("begin;end;", events);
    }
}
