/*
 * Shows a countdown on a TextView, ticking once per second through a main-thread Handler, with
 * optional callbacks at the start and end.
 */
package com.garvenor.swanapp.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * 按钮上的倒计时（如"60s后重新发送"）
 */
public class TextViewTimerUtil {

    public interface CountdownCallback {
        void beginCountdown();

        void endCountdown();
    }

    private final TextView textView;
    /**
     * The Handler is bound to the main looper, so ticks run on the UI thread whichever thread
     * starts the countdown.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CountdownCallback countdownCallback;

    public TextViewTimerUtil(Context context, TextView textView) {
        this.textView = textView;
    }

    public void setCountdownCallback(CountdownCallback countdownCallback) {
        this.countdownCallback = countdownCallback;
    }

    /**
     * Each call starts its own ticker, and nothing here stops an earlier one.
     */
    public void startCountdown(final int seconds, final String prefix, final String suffix) {
        if (countdownCallback != null) {
            countdownCallback.beginCountdown();
        }
        // With seconds 3, it shows prefix+3+suffix, then 2, then 1, a second apart, and
        // endCountdown fires one second after the 1. The last text stays until something else
        // changes it.
        handler.post(new Runnable() {
            private int remaining = seconds;

            @Override
            public void run() {
                if (remaining > 0) {
                    textView.setText(prefix + remaining + suffix);
                    remaining--;
                    handler.postDelayed(this, 1000);
                } else if (countdownCallback != null) {
                    countdownCallback.endCountdown();
                }
            }
        });
    }
}
