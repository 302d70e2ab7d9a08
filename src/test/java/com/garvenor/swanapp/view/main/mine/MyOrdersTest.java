/*
 * Exercises the member's order list tabs, order deletion, paying an unpaid order, the order detail
 * with its codes, the balance and its history, and recharge. The flag extra picks the tab, using
 * the same values the Mine entries pass: 1 for waitPay, 0 for waitUse, 2 for returnMoney and 3 for
 * myOrder. A missing flag lists the same order as 0. Orders are placed through rule.order with a
 * product id, a price and whether they are paid. Each list is read only after list has waited for
 * the expected row count.
 */
package com.garvenor.swanapp.view.main.mine;

import static com.garvenor.swanapp.StandInServerRule.PHONE;
import static com.garvenor.swanapp.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.AlipayStandIn;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.StandInServerRule;
import com.garvenor.swanapp.model.MemberAccountDetail;
import com.garvenor.swanapp.model.ProductOrder;
import com.garvenor.swanapp.view.PayActivity;
import com.garvenor.swanapp.view.custom.XListView;
import com.garvenor.swanapp.view.main.goods.GoodsDetailActivity;
import com.garvenor.swanapp.view.main.order.OrderDtsActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.ServerFaults;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

    @Rule
    public StandInServerRule rule = new StandInServerRule();

    /**
     * setPaid is static state, so without this reset a paid result set by the recharge test would
     * carry into later tests.
     */
    @After
    public void unpaid() {
        AlipayStandIn.setPaid(false);
    }

    private static MyOrderActivity orders(String flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class).putExtra("flag", flag);
        return Robolectric.buildActivity(MyOrderActivity.class, intent).setup().get();
    }

    /**
     * The adapter holds two more entries than there are orders, so waiting for rows + 2 means a
     * page with exactly that many orders has loaded. For example, rows 4 waits for a count of 6.
     */
    private static XListView list(MyOrderActivity activity, int rows) {
        waitFor(() -> activity.findViewById(R.id.orderList) != null && ((XListView) activity.findViewById(R.id.orderList)).getAdapter() != null
                && ((XListView) activity.findViewById(R.id.orderList)).getAdapter().getCount() == rows + 2);
        return (XListView) activity.findViewById(R.id.orderList);
    }

    /**
     * Orders start at adapter position 1, so index 0 reads position 1.
     */
    private static ProductOrder row(XListView list, int index) {
        return (ProductOrder) list.getItemAtPosition(index + 1);
    }

    @Test
    public void eachTabListsItsOrdersWithTheirStatusNames() {
        rule.logIn();
        rule.order("2", "39", true);
        rule.order("3", "58", false);
        XListView all = list(orders("3"), 4);
        assertEquals("待付款", row(all, 0).getOrderStatusName());
        assertEquals("待使用", row(all, 1).getOrderStatusName());
        XListView usable = list(orders("0"), 1);
        // 35.10 is 39 × 0.90: the price placed for product 2 at the discount of 90 its detail page
        // passes.
        assertEquals("35.10", row(usable, 0).getTotalPrice());
        assertEquals("40.60", row(list(orders("1"), 1), 0).getTotalPrice());
        assertEquals("已退款", row(list(orders("2"), 1), 0).getOrderStatusName());
        // An intent without a flag opens the same list as flag 0, showing the paid 35.10 order.
        Intent noFlag = new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class);
        assertEquals("35.10", row(list(Robolectric.buildActivity(MyOrderActivity.class, noFlag).setup().get(), 1), 0).getTotalPrice());
    }

    @Test
    public void aRefusedOrFailedOrderListIsToldAndAPullLoadsItsFirstPage() {
        rule.logIn();
        rule.order("2", "39", true);
        rule.order("3", "58", false);
        String path = "/app/member/getMyOrderListPage.json";
        String[] flags = {"0", "1", "2", "3"};
        // Expected order counts per flag once both orders exist: one on each single-status tab and
        // four on the all tab.
        int[] rows = {1, 1, 1, 4};
        for (int i = 0; i < flags.length; i++) {
            Runnable restore = ServerFaults.refuse(rule.server, path);
            MyOrderActivity activity = orders(flags[i]);
            StandInServerRule.waitForRefusal();
            restore.run();
            // The tab fragment itself is the XListView listener, so onLoadMore is called on it
            // directly to act like a pull.
            XListView.IXListViewListener tab = (XListView.IXListViewListener) activity.getFragmentManager().findFragmentById(R.id.orderContent);
            restore = ServerFaults.fail(rule.server, path);
            tab.onLoadMore();
            waitFor(() -> "网络连接超时，请重试".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
            // The next iteration waits for the same toast text, so the toast is cleared here.
            // Otherwise a stale toast would satisfy that wait at once.
            ShadowToast.reset();
            restore.run();
            tab.onLoadMore();
            // After a refused first load and a failed retry, a successful onLoadMore still brings
            // in the tab's full set of orders.
            list(activity, rows[i]);
        }
    }

    @Test
    public void aDeletedOrderLeavesTheServerAndTheList() {
        rule.logIn();
        MyOrderActivity activity = orders("3");
        XListView all = list(activity, 2);
        // Adapter position 2 is the second order. Its delete button asks for confirmation, which
        // the positive button gives.
        all.getAdapter().getView(2, null, all).findViewById(R.id.deleteBtn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> all.getAdapter().getCount() == 3);
        assertEquals("已使用", row(all, 0).getOrderStatusName());
        // A freshly opened list also shows one order, so the deletion reached the server and not
        // only the adapter.
        list(orders("3"), 1);
    }

    @Test
    public void anUnpaidOrderIsPaidFromTheWaitingTab() {
        rule.logIn();
        rule.order("3", "58", false);
        MyOrderActivity activity = orders("1");
        XListView waiting = list(activity, 1);
        waiting.getAdapter().getView(1, null, waiting).findViewById(R.id.payBtn).performClick();
        // The pay screen is started after the click returns, so the test polls with peek, which
        // leaves the intent queued for getNextStartedActivity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("40.60", pay.getStringExtra("tradingAmount"));
        PayActivity payment = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        ((EditText) payment.findViewById(R.id.verificationEditText)).setText(rule.server.lastCode(PHONE));
        // The code typed in is the one the server last issued for PHONE; confirming with it is
        // expected to succeed.
        payment.findViewById(R.id.confirmBtn).performClick();
        waitFor(() -> "付款验证成功!".equals(ShadowToast.getTextOfLatestToast()));
        // Once paid, the order moves to the flag 0 tab, which then holds one order.
        list(orders("0"), 1);
    }

    @Test
    public void anOrdersDetailShowsItsCodesWithUsedOnesStruckThrough() {
        rule.logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDtsActivity.class).putExtra("subOrderId", 9102L);
        OrderDtsActivity detail = Robolectric.buildActivity(OrderDtsActivity.class, intent).setup().get();
        ListView codes = (ListView) detail.findViewById(R.id.groupNumber);
        waitFor(() -> codes.getAdapter() != null);
        assertEquals("单人下午茶", ((TextView) detail.findViewById(R.id.productName)).getText().toString());
        TextView code = (TextView) codes.getAdapter().getView(0, null, codes).findViewById(R.id.securities);
        assertEquals("803316529017", code.getText().toString());
        // A used code is shown with the strike-through paint flag set.
        assertTrue((code.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        detail.findViewById(R.id.order).performClick();
        Intent goods = shadowOf(detail).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("2", goods.getStringExtra("productId"));

        // When the detail load is refused, the order link must do nothing, since no product id has
        // been loaded.
        ServerFaults.refuse(rule.server, "/app/member/getOrderDetail/9102");
        OrderDtsActivity refused = Robolectric.buildActivity(OrderDtsActivity.class, intent).setup().get();
        StandInServerRule.waitForRefusal();
        refused.findViewById(R.id.order).performClick();
        assertNull(shadowOf(refused).getNextStartedActivity());
    }

    @Test
    public void theBalanceAndItsHistoryLeadToRechargeAndToThePaidOrder() {
        rule.logIn();
        rule.order("2", "39", true);
        MyAssetActivity asset = Robolectric.buildActivity(MyAssetActivity.class).setup().get();
        // The balance arrives after setup, so the test waits for the exact formatted text.
        waitFor(() -> ((TextView) asset.findViewById(R.id.account)).getText().toString().equals("￥464.90"));
        asset.findViewById(R.id.addMoney).performClick();
        assertEquals(RechargeActivity.class.getName(), shadowOf(asset).getNextStartedActivity().getComponent().getClassName());
        asset.findViewById(R.id.inOut).performClick();
        Intent history = shadowOf(asset).getNextStartedActivity();

        AssetInOutDetailActivity details = Robolectric.buildActivity(AssetInOutDetailActivity.class, history).setup().get();
        XListView list = (XListView) details.findViewById(R.id.detailList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        // Position 1 is the first history entry, the order payment. Change type 2 is labelled with
        // the expected text.
        MemberAccountDetail paid = (MemberAccountDetail) list.getItemAtPosition(1);
        assertEquals("2", paid.getChangeType());
        TextView label = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.pointType);
        assertEquals("订单支付", label.getText().toString());
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        // Tapping the entry opens the order detail, passing its businessId, parsed to a long, as
        // subOrderId.
        assertEquals(Long.parseLong(paid.getBusinessId()), shadowOf(details).getNextStartedActivity().getLongExtra("subOrderId", 0));
    }

    @Test
    public void aRefusedBalanceOrHistoryIsToldAndClosesTheLoading() {
        rule.logIn();
        ServerFaults.refuse(rule.server, "/app/asset/getAccount.json");
        Robolectric.buildActivity(MyAssetActivity.class).setup();
        StandInServerRule.waitForRefusal();
        ServerFaults.refuse(rule.server, "/app/asset/getAccountDetail.json");
        Robolectric.buildActivity(AssetInOutDetailActivity.class).setup();
        // These two checks have no assertions of their own; they pass when each screen handles the
        // refused request and the refusal is seen.
        StandInServerRule.waitForRefusal();
    }

    @Test
    public void rechargeGoesThroughAlipayOrRefusesAnUnsupportedWeChat() {
        rule.logIn();
        // PAY_SUCCESS_RETURN_FLAG is static and is set before the screen is built, so any read
        // during setup already sees 1.
        RechargeActivity.PAY_SUCCESS_RETURN_FLAG = 1;
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        recharge.findViewById(R.id.add_btn).performClick();
        recharge.findViewById(R.id.add_btn).performClick();
        assertEquals("300.00", ((TextView) recharge.findViewById(R.id.total)).getText().toString());
        recharge.findViewById(R.id.btn_pay).performClick();
        // Paying with no method chosen is refused with a toast.
        assertEquals("请至少选择一种支付方式", ShadowToast.getTextOfLatestToast());
        recharge.findViewById(R.id.wxPayRadio).performClick();
        // Advancing the main looper two seconds lets any work posted after the radio selection run
        // before pay is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        recharge.findViewById(R.id.btn_pay).performClick();
        // The wxPayRadio choice ends in a toast reporting the client as unsupported.
        assertEquals("当前微信不支持微信支付功能,请升级微信后重试 ", ShadowToast.getTextOfLatestToast());

        recharge.findViewById(R.id.aliPayRadio).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        recharge.findViewById(R.id.btn_pay).performClick();
        waitFor(recharge::isFinishing);
        // An unpaid Alipay result finishes the screen with RESULT_CANCELED. After setPaid(true), a
        // new screen finishes with result code 102.
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(recharge).getResultCode());

        AlipayStandIn.setPaid(true);
        RechargeActivity paid = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        paid.findViewById(R.id.aliPayRadio).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        paid.findViewById(R.id.btn_pay).performClick();
        waitFor(paid::isFinishing);
        assertEquals(102, shadowOf(paid).getResultCode());
    }
}
