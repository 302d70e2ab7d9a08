package com.garvenor.swanapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.view.OrderSubmitActivity;
import com.garvenor.swanapp.view.PayActivity;
import com.garvenor.swanapp.view.WelcomeActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Starts a fresh backend stand-in (at the port of R.string.basePath) for each test and clears the
 * process-wide login state, so every test begins logged out against the data file.
 */
public class StandInServerRule extends ExternalResource {

    public static final String PHONE = "13800000000";
    public static final String PASSWORD = "123456";
    /** What the app sends and remembers for PASSWORD: its MD5 in upper-case hex. */
    public static final String PASSWORD_MD5 = "E10ADC3949BA59ABBE56E057F20F883E";

    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        Cookie.cookieStore = null;
        Cookie.payCookeStore = null;
        Cookie.StoreMember = null;
        server = new StandInServer(StandInServer.DEFAULT_PORT);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Logs the data file's member in the way the app does at start: remembered, then auto-login. */
    public void logIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("userName", PHONE).putString("password", PASSWORD_MD5).putBoolean("AUTO_ISCHECK", true).commit();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor(() -> Cookie.StoreMember != null);
        // the welcome screen opens the main screen after 2 s: let it, so that no test takes that start for its own
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** Orders a product for the amount through the order screen (the server applies the product's discount); with pay, pays it with the texted code. */
    public void order(String productId, String amount, boolean pay) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderSubmitActivity.class)
                .putExtra("productId", productId).putExtra("productName", "p").putExtra("productPrice", amount).putExtra("discount", 100f);
        OrderSubmitActivity submit = Robolectric.buildActivity(OrderSubmitActivity.class, intent).setup().get();
        ((EditText) submit.findViewById(R.id.one_price)).setText(amount);
        submit.findViewById(R.id.order_submit).performClick();
        waitFor(() -> shadowOf(submit).peekNextStartedActivity() != null);
        PayActivity payment = Robolectric.buildActivity(PayActivity.class, shadowOf(submit).getNextStartedActivity()).setup().get();
        if (pay) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            ((EditText) payment.findViewById(R.id.verificationEditText)).setText(server.lastCode(PHONE));
            payment.findViewById(R.id.confirmBtn).performClick();
            waitFor(() -> "付款验证成功!".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /** Taps the screen at the point (x, y) of the view, as a finger does: whatever is drawn there gets the touch. */
    public static void tap(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the bar at the middle of its given star, each star being drawn as wide as the bar's star picture. */
    public static void tapStar(RatingBar bar, int star) {
        tap(bar, bar.getPaddingLeft() + (star - 0.5f) * bar.getProgressDrawable().getIntrinsicWidth(), bar.getHeight() / 2f);
    }

    /** Waits until the screen shows the refusal of ServerFaults.refuse and has closed its loading dialog. */
    public static void waitForRefusal() {
        waitFor(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
    }

    /** Runs the main looper until the condition holds (HTTP replies arrive on it), or fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not met in 10 s");
    }
}
