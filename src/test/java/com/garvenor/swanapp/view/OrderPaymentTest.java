/*
 * Drives the order and payment flow through Robolectric against the rule's local server. An order
 * screen for product 1 with a discount of 80 is filled in, and its submit starts the payment
 * screen. That screen takes the texted code and charges the member's balance. The submit helper
 * links the two screens, because each payment test builds its PayActivity from the intent the
 * order screen started. Tests that pay call rule.logIn() first, and the balance the server keeps
 * carries over from one payment to the next within a test.
 */
package com.garvenor.swanapp.view;

import static com.garvenor.swanapp.StandInServerRule.PHONE;
import static com.garvenor.swanapp.StandInServerRule.tap;
import static com.garvenor.swanapp.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.StandInServerRule;
import com.garvenor.swanapp.view.main.MainActivity;
import com.garvenor.swanapp.view.main.mine.MyOrderActivity;
import com.garvenor.swanapp.view.main.mine.RechargeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OrderPaymentTest {

    /**
     * Supplies the server, the login, the last code texted to PHONE, and the tap and waitFor
     * helpers used below.
     */
    @Rule
    public StandInServerRule rule = new StandInServerRule();

    /**
     * Reads a TextView's current text as a String, so a screen can be checked by view id.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The order screen as the product page opens it, for product 1 at a 20% discount. */
    private static OrderSubmitActivity submitScreen() {
        // The discount extra acts as a percentage of the unit price times the count. For example,
        // 100 × 1 at 80 gives 80.00, as the first test traces.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderSubmitActivity.class)
                .putExtra("productId", "1").putExtra("productName", "双人火锅套餐").putExtra("productPrice", "128.00").putExtra("discount", 80f);
        return Robolectric.buildActivity(OrderSubmitActivity.class, intent).setup().get();
    }

    /**
     * Sets the unit price and submits, then waits, because the payment start can come later than
     * the click. Peeking leaves the intent queued, so getNextStartedActivity can take it and
     * return it.
     */
    private static Intent submit(OrderSubmitActivity submit, String amount) {
        ((EditText) submit.findViewById(R.id.one_price)).setText(amount);
        submit.findViewById(R.id.order_submit).performClick();
        waitFor(() -> shadowOf(submit).peekNextStartedActivity() != null);
        return shadowOf(submit).getNextStartedActivity();
    }

    /**
     * Advances the main looper's clock by the given seconds, so posts delayed up to then run
     * without real waiting.
     */
    private static void idleSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void theOrderScreenTotalsAndChecksTheAmountThenOpensThePayment() {
        rule.logIn();
        OrderSubmitActivity submit = submitScreen();
        // The checks run in order and each reports by toast: the amount is empty, then the amount
        // is zero, then the count is zero.
        submit.findViewById(R.id.order_submit).performClick();
        assertEquals("请您输入金额！", ShadowToast.getTextOfLatestToast());
        ((EditText) submit.findViewById(R.id.one_price)).setText("0");
        submit.findViewById(R.id.order_submit).performClick();
        assertEquals("金额不可为0！", ShadowToast.getTextOfLatestToast());
        ((EditText) submit.findViewById(R.id.count_value)).setText("0");
        submit.findViewById(R.id.order_submit).performClick();
        assertEquals("数量不可为空！", ShadowToast.getTextOfLatestToast());

        ((EditText) submit.findViewById(R.id.count_value)).setText("1");
        ((EditText) submit.findViewById(R.id.one_price)).setText("100");
        // 100 × 1 × 80% = 80.00, shown with two decimals as the fields change.
        assertEquals("80.00", text(submit, R.id.total));
        View add = submit.findViewById(R.id.add_btn);
        // The plus button is tapped at its centre through the rule's tap helper rather than
        // performClick. The count becomes 2, so 100 × 2 × 0.8 = 160.00.
        tap(add, add.getWidth() / 2f, add.getHeight() / 2f);
        assertEquals("160.00", text(submit, R.id.total));
        ((EditText) submit.findViewById(R.id.one_price)).setText("50");
        // A price change recomputes too: 50 × 2 × 0.8 = 80.00. Minus then brings the count back to
        // 1, giving 40.00.
        assertEquals("80.00", text(submit, R.id.total));
        submit.findViewById(R.id.minus_btn).performClick();
        assertEquals("40.00", text(submit, R.id.total));

        // The payment intent carries the discounted amount, 40.00, and the member's balance from
        // the server, 500.00.
        Intent pay = submit(submit, "50");
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("40.00", pay.getStringExtra("tradingAmount"));
        assertEquals("500.00", pay.getStringExtra("accountRemainMoney"));
    }

    @Test
    public void theTextedCodePaysFromTheBalanceAndAWrongOneIsRefused() {
        rule.logIn();
        // Paying 100 at 80% costs 80.00, so the screen shows 500.00 − 80.00 = ￥420.00 left after
        // payment.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, submit(submitScreen(), "100")).setup().get();
        assertEquals("￥420.00", text(pay, R.id.afterPayRemainMoneyTextView));
        // Opening the payment screen has already texted a code to PHONE. It is kept so a later
        // step can show that a resend makes it useless.
        String first = rule.server.lastCode(PHONE);
        pay.findViewById(R.id.confirmBtn).performClick();
        assertEquals("付款验证码不能为空!", ShadowToast.getTextOfLatestToast());
        // Two seconds pass on the main looper between attempts, before the next code is entered.
        idleSeconds(2);
        ((EditText) pay.findViewById(R.id.verificationEditText)).setText("000000".equals(first) ? "111111" : "000000");
        pay.findViewById(R.id.confirmBtn).performClick();
        waitFor(() -> "付款验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // A resend reports success by toast and leaves the resend button disabled.
        pay.findViewById(R.id.resendVerificationBtn).performClick();
        waitFor(() -> "重新发送成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, pay.findViewById(R.id.resendVerificationBtn).isEnabled());
        idleSeconds(2);
        ((EditText) pay.findViewById(R.id.verificationEditText)).setText(first);
        pay.findViewById(R.id.confirmBtn).performClick();
        waitFor(() -> "付款验证码错误".equals(ShadowToast.getTextOfLatestToast()) && ((EditText) pay.findViewById(R.id.verificationEditText)).getText().length() == 0);

        idleSeconds(2);
        ((EditText) pay.findViewById(R.id.verificationEditText)).setText(rule.server.lastCode(PHONE));
        pay.findViewById(R.id.confirmBtn).performClick();
        waitFor(() -> "付款验证成功!".equals(ShadowToast.getTextOfLatestToast()));
        AlertDialog done = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog click, so the started activity is queued before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent orders = shadowOf(pay).getNextStartedActivity();
        assertEquals(MyOrderActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("0", orders.getStringExtra("flag"));

        // A fresh order and payment screen shows the balance already debited: ￥420.00 remains.
        PayActivity again = Robolectric.buildActivity(PayActivity.class, submit(submitScreen(), "10")).setup().get();
        assertEquals("￥420.00", text(again, R.id.remainMoneyTextView));
    }

    @Test
    public void tooSmallABalanceOffersARecharge() {
        rule.logIn();
        // 800 at 80% is 640.00, more than the 500.00 balance. The confirm button is hidden and
        // recharge is offered instead.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, submit(submitScreen(), "800")).setup().get();
        assertEquals("余额不足", text(pay, R.id.afterPayRemainMoneyTextView));
        assertEquals(View.GONE, pay.findViewById(R.id.confirmBtn).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.rechargeBtn).getVisibility());
        pay.findViewById(R.id.rechargeBtn).performClick();
        assertEquals(RechargeActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        // Pins the recharge screen's return flag constant to 2.
        assertEquals(2, RechargeActivity.PAY_SUCCESS_RETURN_FLAG);
    }

    @Test
    public void theSubmittedPageLeadsHomeOrToTheUnpaidOrders() {
        // No login is needed here. Home starts MainActivity, and the my-orders button passes flag
        // "1".
        SubmitSuccessActivity done = Robolectric.buildActivity(SubmitSuccessActivity.class).setup().get();
        done.findViewById(R.id.toMainBtn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        SubmitSuccessActivity other = Robolectric.buildActivity(SubmitSuccessActivity.class).setup().get();
        other.findViewById(R.id.toMyOrderBtn).performClick();
        assertEquals("1", shadowOf(other).getNextStartedActivity().getStringExtra("flag"));
    }
}
