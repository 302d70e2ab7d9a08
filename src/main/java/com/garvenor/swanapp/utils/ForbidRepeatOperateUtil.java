/*
 * Rejects a second press of the same operation within one second, using static state shared by
 * every caller in the process.
 */
package com.garvenor.swanapp.utils;

import android.os.SystemClock;

/**
 * 防止重复点击：同一操作在间隔内再次按下算作重复
 */
public class ForbidRepeatOperateUtil {

    private static final long INTERVAL = 1000;

    private static long lastId;
    private static long lastTime;

    public static void init() {
        lastId = 0;
        lastTime = 0;
    }

    public static boolean isRepeatPress() {
        // Presses without an id all share the id -1, so they count as one operation.
        return isRepeatPress(-1);
    }

    public static boolean isRepeatPress(long id) {
        long now = SystemClock.elapsedRealtime();
        // A press counts as a repeat only when it has the same id as the previous press and comes
        // less than 1000 ms after it. For example, presses at 2000 and 2600 ms give a repeat.
        // Every call is recorded, so tapping every 600 ms keeps being rejected.
        boolean repeat = id == lastId && lastTime != 0 && now - lastTime < INTERVAL;
        lastId = id;
        lastTime = now;
        return repeat;
    }
}
