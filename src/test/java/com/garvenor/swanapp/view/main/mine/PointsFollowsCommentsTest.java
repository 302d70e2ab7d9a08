/*
 * Covers the member's points pages, the followed shops and goods lists, and the review flow from
 * an order awaiting review through writing, listing and editing the review. Each screen is built
 * with Robolectric and read only after waitFor sees the expected text or row count, since its data
 * arrives after setup. Follows and reviews are made on one screen and then seen on another by
 * pausing and resuming the earlier screen, which reloads from the server, so the order of those
 * steps matters.
 */
package com.garvenor.swanapp.view.main.mine;

import static com.garvenor.swanapp.StandInServerRule.tapStar;
import static com.garvenor.swanapp.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.StandInServerRule;
import com.garvenor.swanapp.model.Comment;
import com.garvenor.swanapp.model.MyComment;
import com.garvenor.swanapp.model.PointChange;
import com.garvenor.swanapp.model.Seller;
import com.garvenor.swanapp.model.WatchGood;
import com.garvenor.swanapp.view.ViewPageActivity;
import com.garvenor.swanapp.view.custom.XListView;
import com.garvenor.swanapp.view.main.GoodsWriteCommentsActivity;
import com.garvenor.swanapp.view.main.MainActivity;
import com.garvenor.swanapp.view.main.goods.GoodsDetailActivity;
import com.garvenor.swanapp.view.main.shop.ShopDtsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import server.ServerFaults;

@RunWith(RobolectricTestRunner.class)
public class PointsFollowsCommentsTest {

    @Rule
    public StandInServerRule rule = new StandInServerRule();

    private static Intent screen(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void thePointsTotalLeadsToTheRulesTheHistoryAndTheShop() {
        rule.logIn();
        MineIntegralActivity points = Robolectric.buildActivity(MineIntegralActivity.class).setup().get();
        // The points total arrives after setup, so the test waits for it to read 120.
        waitFor(() -> text(points, R.id.integralNum).equals("120"));
        points.findViewById(R.id.integralRule).performClick();
        assertEquals(IntegralRuleActivity.class.getName(), shadowOf(points).getNextStartedActivity().getComponent().getClassName());
        points.findViewById(R.id.goShop).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(points).getNextStartedActivity().getComponent().getClassName());
        points.findViewById(R.id.inOut).performClick();
        Intent history = shadowOf(points).getNextStartedActivity();
        // The history screen receives the total as the account extra instead of loading it again.
        assertEquals("120", history.getStringExtra("account"));
        IntegralRuleActivity rules = Robolectric.buildActivity(IntegralRuleActivity.class).setup().get();
        rules.findViewById(R.id.ruleBack).performClick();
        assertTrue(rules.isFinishing());
    }

    @Test
    public void thePointsHistoryLabelsGainsAndSpends() {
        rule.logIn();
        rule.order("2", "39", true);
        // The account extra is passed as 155 and the screen shows that same value, so it displays
        // what it was given.
        IntegralDealingsActivity history = Robolectric.buildActivity(IntegralDealingsActivity.class,
                screen(IntegralDealingsActivity.class).putExtra("account", "155")).setup().get();
        ListView list = (ListView) history.findViewById(R.id.integralInOutList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // Item 0 carries 35 points and is coloured green. Item 1 has a different type text and is
        // coloured red, so the colour follows the change type.
        PointChange newest = (PointChange) list.getAdapter().getItem(0);
        assertEquals("消费", newest.getPointType());
        assertEquals("35", newest.getPoint());
        assertEquals(Color.GREEN, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.integralNumber)).getCurrentTextColor());
        PointChange spent = (PointChange) list.getAdapter().getItem(1);
        assertEquals("兑换", spent.getPointType());
        assertEquals(Color.RED, ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.integralNumber)).getCurrentTextColor());
        assertEquals("155", text(history, R.id.integralInOutNumber));
    }

    @Test
    public void aFailedOrRefusedPointsPageClosesItsLoading() {
        rule.logIn();
        // A failed points request must still close the loading dialog. Each fault is restored
        // before the next screen is built, so only one request is broken at a time.
        Runnable restore = ServerFaults.fail(rule.server, "/app/pointChange/getPointChangeListPage.json");
        Robolectric.buildActivity(MineIntegralActivity.class).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        restore.run();
        Intent history = screen(IntegralDealingsActivity.class).putExtra("account", "120");
        restore = ServerFaults.fail(rule.server, "/app/pointChange/getPointChangeListDts.json");
        Robolectric.buildActivity(IntegralDealingsActivity.class, history).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        restore.run();
        ServerFaults.refuse(rule.server, "/app/pointChange/getPointChangeListDts.json");
        Robolectric.buildActivity(IntegralDealingsActivity.class, history).setup();
        // A refused history request must also be handled, which waitForRefusal observes.
        StandInServerRule.waitForRefusal();
    }

    @Test
    public void aRefusedReviewListIsToldAndClosesItsLoading() {
        rule.logIn();
        // Both review lists are opened with their request refused; passing means each screen
        // handled the refusal.
        ServerFaults.refuse(rule.server, "/app/myComment");
        Robolectric.buildActivity(MyCommentsActivity.class).setup();
        StandInServerRule.waitForRefusal();
        ServerFaults.refuse(rule.server, "/app/waitComment/getMyComment.json");
        Robolectric.buildActivity(WaitCommentsActivity.class).setup();
        StandInServerRule.waitForRefusal();
    }

    @Test
    public void followedShopsAndGoodsAreListedAndOpenTheirPages() {
        rule.logIn();
        ActivityController<MyWatchActivity> watch = Robolectric.buildActivity(MyWatchActivity.class).setup();
        // Before anything is followed, the shop list is empty and the empty marker is visible.
        waitFor(() -> watch.get().findViewById(R.id.noMoreCommentsShop) != null
                && watch.get().findViewById(R.id.noMoreCommentsShop).getVisibility() == View.VISIBLE);

        ShopDtsActivity shop = Robolectric.buildActivity(ShopDtsActivity.class, screen(ShopDtsActivity.class).putExtra("sellerId", 2L)).setup().get();
        waitFor(() -> !text(shop, R.id.sellerName).isEmpty());
        // Follow shop 2 from its page and product 4 from its page, waiting each time for the
        // server's answer to show.
        shop.findViewById(R.id.Shop_details_off).performClick();
        waitFor(() -> "已收藏，请在我的收藏中查看".equals(ShadowToast.getTextOfLatestToast()));
        GoodsDetailActivity goods = Robolectric.buildActivity(GoodsDetailActivity.class, screen(GoodsDetailActivity.class).putExtra("productId", "4")).setup().get();
        waitFor(() -> !text(goods, R.id.productName).isEmpty());
        goods.findViewById(R.id.favorableProduct).performClick();
        waitFor(() -> shadowOf(((ImageView) goods.findViewById(R.id.favorableProduct)).getDrawable()).getCreatedFromResId() == R.drawable.favorite);

        // Resuming makes the watch screen reload; it now finds the one followed shop and hides the
        // empty marker.
        watch.pause().resume();
        ListView shops = (ListView) watch.get().findViewById(R.id.watch_shop_listview);
        waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getCount() == 1);
        assertEquals(View.GONE, watch.get().findViewById(R.id.noMoreCommentsShop).getVisibility());
        assertEquals("湖畔咖啡", ((Seller) shops.getAdapter().getItem(0)).getSellerName());
        shops.performItemClick(null, 0, 0);
        // A shop row opens the shop page with its sellerId.
        assertEquals(2L, shadowOf(watch.get()).getNextStartedActivity().getLongExtra("sellerId", 0));

        // goods_btn switches to the goods list, whose view is looked up inside the wait because it
        // may not exist until the switch.
        watch.get().findViewById(R.id.goods_btn).performClick();
        waitFor(() -> watch.get().findViewById(R.id.watch_good_listview) != null
                && ((ListView) watch.get().findViewById(R.id.watch_good_listview)).getAdapter() != null
                && ((ListView) watch.get().findViewById(R.id.watch_good_listview)).getAdapter().getCount() == 1);
        ListView goodsList = (ListView) watch.get().findViewById(R.id.watch_good_listview);
        assertEquals("烤鸭双人餐", ((WatchGood) goodsList.getAdapter().getItem(0)).getGoodsName());
        goodsList.performItemClick(null, 0, 1);
        // A goods row opens the product page with its productId as a string.
        assertEquals("4", shadowOf(watch.get()).getNextStartedActivity().getStringExtra("productId"));

    }

    @Test
    public void aWrittenReviewWithAPhotoLeavesTheWaitListAndAnEditReplacesIt() throws Exception {
        rule.logIn();
        rule.order("2", "39", true);
        ActivityController<WaitCommentsActivity> waitController = Robolectric.buildActivity(WaitCommentsActivity.class).setup();
        XListView waiting = (XListView) waitController.get().findViewById(R.id.listView);
        // The paid order adds an entry awaiting review. Position 1 is the first waiting entry.
        waitFor(() -> waiting.getAdapter() != null && waiting.getAdapter().getCount() == 4);
        MyComment item = (MyComment) waiting.getItemAtPosition(1);
        waiting.getAdapter().getView(1, null, waiting).findViewById(R.id.commentBtn).performClick();
        Intent write = shadowOf(waitController.get()).getNextStartedActivity();
        assertEquals(GoodsWriteCommentsActivity.class.getName(), write.getComponent().getClassName());
        // The write screen is keyed by the waiting item's orderProductId.
        assertEquals(item.getOrderProductId(), write.getStringExtra("orderProductId"));

        GoodsWriteCommentsActivity writer = Robolectric.buildActivity(GoodsWriteCommentsActivity.class, write).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        writer.findViewById(R.id.user_add).performClick();
        // Submitting with no stars chosen is refused with a toast.
        assertEquals("请选择星级", ShadowToast.getTextOfLatestToast());
        // A seven-byte file in the cache directory is used as the photo; its length is checked
        // again after upload.
        File photo = new File(writer.getCacheDir(), "dish.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 9, 8, 7};
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(bytes);
        }
        writer.findViewById(R.id.LocalPhoto).performClick();
        // The photo button starts an activity for result. Handing that same intent back with
        // RESULT_OK and the file's URI plays the user's pick.
        shadowOf(writer).receiveResult(shadowOf(writer).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        tapStar((RatingBar) writer.findViewById(R.id.ratingBar1), 4);
        ((EditText) writer.findViewById(R.id.content)).setText("好喝");
        writer.findViewById(R.id.user_add).performClick();
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));

        waitController.pause().resume();
        // Once reviewed, the entry drops out of the waiting list, taking the count from four to
        // three.
        waitFor(() -> waiting.getAdapter().getCount() == 3);

        ActivityController<MyCommentsActivity> mine = Robolectric.buildActivity(MyCommentsActivity.class).setup();
        XListView comments = (XListView) mine.get().findViewById(R.id.MyCommentsListView);
        waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 3);
        Comment written = (Comment) comments.getItemAtPosition(1);
        assertEquals("好喝", written.getContent());
        assertEquals("4", written.getStarLevel());
        try (InputStream in = new URL(written.getArrayImageURL()).openStream()) {
            // The uploaded image URL must serve back exactly as many bytes as were written.
            assertEquals(bytes.length, in.readAllBytes().length);
        }
        View row = comments.getAdapter().getView(1, null, comments);
        // The picture opens ViewPageActivity, and the edit button opens the editor with the
        // review's data.
        row.findViewById(R.id.My_comments_picture).performClick();
        assertEquals(ViewPageActivity.class.getName(), shadowOf(mine.get()).getNextStartedActivity().getComponent().getClassName());
        row.findViewById(R.id.editBtn).performClick();
        Intent edit = shadowOf(mine.get()).getNextStartedActivity();

        GoodsEditCommentsActivity editor = Robolectric.buildActivity(GoodsEditCommentsActivity.class, edit).setup().get();
        // The editor loads the existing review, so the test waits for its text before changing the
        // stars and content.
        waitFor(() -> ((EditText) editor.findViewById(R.id.content)).getText().toString().equals("好喝"));
        ((RatingBar) editor.findViewById(R.id.ratingBar1)).setRating(2);
        ((EditText) editor.findViewById(R.id.content)).setText("有点凉");
        editor.findViewById(R.id.user_add).performClick();
        waitFor(editor::isFinishing);

        mine.pause().resume();
        // Editing replaces the review in place: the count stays at 3, the content and stars
        // change, and the image URL is kept.
        waitFor(() -> comments.getAdapter().getCount() == 3 && ((Comment) comments.getItemAtPosition(1)).getContent().equals("有点凉"));
        assertEquals("2", ((Comment) comments.getItemAtPosition(1)).getStarLevel());
        assertEquals(written.getArrayImageURL(), ((Comment) comments.getItemAtPosition(1)).getArrayImageURL());
    }
}
