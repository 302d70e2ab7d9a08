/*
 * Tests the shop screens (shop details, more details, all reviews and writing a review) under
 * Robolectric against the server run by the JUnit rule. The sellerId extra picks the shop: shop 1
 * has data and reviews, shop 2 is used for following, and shop 3 starts with no reviews. shop()
 * builds the intent for any of these screens, and open() builds the detail screen and waits for
 * its asynchronous loads. ServerFaults swaps a path's handler to test refused or failed calls.
 * Tests log in through the rule only where the screen needs a member.
 */
package com.garvenor.swanapp.view.main.shop;

import static com.garvenor.swanapp.StandInServerRule.tapStar;
import static com.garvenor.swanapp.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.StandInServerRule;
import com.garvenor.swanapp.model.Product;
import com.garvenor.swanapp.model.SellerCommentApp;
import com.garvenor.swanapp.view.LoginActivity;
import com.garvenor.swanapp.view.ViewPageActivity;
import com.garvenor.swanapp.view.custom.WheelView;
import com.garvenor.swanapp.view.custom.XListView;
import com.garvenor.swanapp.view.main.goods.GoodsDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.ServerFaults;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShopDtsActivityTest {

    /**
     * A new rule and server for each test, since JUnit creates a new instance per test.
     */
    @Rule
    public StandInServerRule rule = new StandInServerRule();

    /**
     * Every shop screen here is opened with only the "sellerId" extra, passed as a long.
     */
    private static Intent shop(Class<?> screen, long sellerId) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("sellerId", sellerId);
    }

    /**
     * Waits until the review list has an adapter and the seller name is filled. Both load
     * asynchronously, and tests read both right away.
     */
    private static ActivityController<ShopDtsActivity> open(long sellerId) {
        ActivityController<ShopDtsActivity> controller = Robolectric.buildActivity(ShopDtsActivity.class, shop(ShopDtsActivity.class, sellerId)).setup();
        ListView comments = (ListView) controller.get().findViewById(R.id.commentList);
        waitFor(() -> comments.getAdapter() != null && !((TextView) controller.get().findViewById(R.id.sellerName)).getText().toString().isEmpty());
        return controller;
    }

    /**
     * Compares icon state by the resource id the drawable was made from, using Robolectric's
     * drawable shadow.
     */
    private static int favoriteIcon(ShopDtsActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.Shop_details_off)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theShopPageShowsTheShopItsDealsAndLatestReviews() throws Exception {
        ShopDtsActivity activity = open(1).get();
        assertEquals("天鹅火锅", ((TextView) activity.findViewById(R.id.sellerName)).getText().toString());
        assertEquals("美食", ((TextView) activity.findViewById(R.id.sellerCategoryName)).getText().toString());
        assertEquals("长春", ((TextView) activity.findViewById(R.id.regionName)).getText().toString());
        assertEquals("长春市朝阳区人民大街100号", ((TextView) activity.findViewById(R.id.detailAddress)).getText().toString());
        ListView deals = (ListView) activity.findViewById(R.id.groupShopperList);
        waitFor(() -> deals.getAdapter() != null);
        // Two deals show at first; moreGroup expands the adapter to four. Idling the looper lets
        // the list lay out, and four child rows show all of them are drawn at once.
        assertEquals(2, deals.getAdapter().getCount());
        activity.findViewById(R.id.moreGroup).performClick();
        assertEquals(4, deals.getAdapter().getCount());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(4, deals.getChildCount());
        // Clicking the second deal opens GoodsDetailActivity, with that product's id as the String
        // extra "productId".
        deals.performItemClick(null, 1, 1);
        Intent goods = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(((Product) deals.getAdapter().getItem(1)).getId(), goods.getStringExtra("productId"));
        ListView comments = (ListView) activity.findViewById(R.id.commentList);
        assertEquals(2, comments.getChildCount());
        assertEquals("环境不错", ((SellerCommentApp) comments.getAdapter().getItem(0)).getContent());

        // a row showing a member's avatar, then reused for a review whose member has none
        SellerCommentApp withAvatar = (SellerCommentApp) comments.getAdapter().getItem(0);
        // memberAvatar is private, so reflection sets a server image URL on the first review to
        // give its row an avatar to load.
        java.lang.reflect.Field avatar = SellerCommentApp.class.getDeclaredField("memberAvatar");
        avatar.setAccessible(true);
        avatar.set(withAvatar, "http://127.0.0.1:" + StandInServer.DEFAULT_PORT + "/images/product1.png");
        // Row 0 is built fresh, then passed as the reusable view when building row 1, just as a
        // ListView reuses rows while scrolling.
        View row = comments.getAdapter().getView(1, comments.getAdapter().getView(0, null, comments), comments);
        // Waits 500 ms of wall time so any image load started for row 0 can finish. The reused row
        // must still show the default head icon, so a late load must not land on it.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(R.mipmap.main_index_my_normal, shadowOf(((ImageView) row.findViewById(R.id.commentsHead)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void callingTheShopDialsThePickedNumber() {
        ShopDtsActivity activity = open(1).get();
        activity.findViewById(R.id.phone).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        WheelView wheel = (WheelView) dialog.findViewById(R.id.phoneWheelView);
        ((ViewGroup) wheel.getChildAt(0)).getChildAt(3).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the posted work, after which the confirm has started an ACTION_DIAL intent
        // with the picked number as a tel: URI.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getData().toString());
    }

    @Test
    public void followingTheShopTogglesAndNeedsAMember() {
        ShopDtsActivity activity = open(2).get();
        activity.findViewById(R.id.Shop_details_off).performClick();
        // Without a member, tapping follow opens the login screen instead.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        rule.logIn();
        // A new screen is opened after logIn, because the first was built with no member.
        ActivityController<ShopDtsActivity> controller = open(2);
        ShopDtsActivity member = controller.get();
        assertEquals(R.drawable.ic_action_favorite_off_normal, favoriteIcon(member));
        member.findViewById(R.id.Shop_details_off).performClick();
        waitFor(() -> "已收藏，请在我的收藏中查看".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.favorite, favoriteIcon(member));
        // Pausing and resuming re-reads the follow state, and the icon must still show followed;
        // the same holds for unfollowed after the second tap.
        controller.pause().resume();
        waitFor(() -> favoriteIcon(member) == R.drawable.favorite);
        member.findViewById(R.id.Shop_details_off).performClick();
        waitFor(() -> "已取消".equals(ShadowToast.getTextOfLatestToast()));
        controller.pause().resume();
        waitFor(() -> favoriteIcon(member) == R.drawable.ic_action_favorite_off_normal);
        // With the favorite list refused, one more tap must reach the refusal handling.
        ServerFaults.refuse(rule.server, "/app/getFavoriteSellerList");
        member.findViewById(R.id.Shop_details_off).performClick();
        StandInServerRule.waitForRefusal();
    }

    @Test
    public void aShopThatDidNotLoadOpensNoMapAndARefusedPageIsTold() {
        ServerFaults.refuse(rule.server, "/app/seller.json");
        ShopDtsActivity activity = Robolectric.buildActivity(ShopDtsActivity.class, shop(ShopDtsActivity.class, 1)).setup().get();
        // Waits 500 ms of wall time for the refused shop load to settle. With no shop loaded,
        // tapping the address starts no activity.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        activity.findViewById(R.id.address).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        ServerFaults.refuse(rule.server, "/app/seller/appSeller/seller.json");
        Robolectric.buildActivity(MoreShopDtsActivity.class, shop(MoreShopDtsActivity.class, 1)).setup();
        StandInServerRule.waitForRefusal();
    }

    @Test
    public void reviewsWrittenAfterAnEmptyListReplaceItsNotice() {
        rule.logIn();
        MoreInternetCommentsActivity all = Robolectric.buildActivity(MoreInternetCommentsActivity.class, shop(MoreInternetCommentsActivity.class, 3)).setup().get();
        // Shop 3 has no reviews, so the empty notice shows.
        waitFor(() -> all.findViewById(R.id.noHaveComments).getVisibility() == View.VISIBLE);
        ShopWriteCommentsActivity writer = Robolectric.buildActivity(ShopWriteCommentsActivity.class,
                shop(ShopWriteCommentsActivity.class, 3)).setup().get();
        // tapStar is the rule's helper for setting four stars on the RatingBar.
        tapStar((RatingBar) writer.findViewById(R.id.ratingBar), 4);
        ((EditText) writer.findViewById(R.id.content)).setText("剪得很好");
        writer.findViewById(R.id.submit).performClick();
        // Submitting finishes the writer once the server accepts the review.
        waitFor(writer::isFinishing);
        // onRefresh is called directly to reload the list. The notice must hide, and the footer
        // hint shows once the list has rows.
        all.onRefresh();
        waitFor(() -> all.findViewById(R.id.noHaveComments).getVisibility() == View.GONE);
        XListView list = (XListView) all.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, list.findViewById(R.id.xlistview_footer_hint).getVisibility());
    }

    @Test
    public void aWrittenReviewIsListedOnTheShopPage() {
        rule.logIn();
        ActivityController<ShopDtsActivity> controller = open(3);
        controller.get().findViewById(R.id.comments).performClick();
        Intent write = shadowOf(controller.get()).getNextStartedActivity();
        ShopWriteCommentsActivity writer = Robolectric.buildActivity(ShopWriteCommentsActivity.class, write).setup().get();
        writer.findViewById(R.id.submit).performClick();
        // Submitting with no stars is refused at once with "请选择星级".
        assertEquals("请选择星级", ShadowToast.getTextOfLatestToast());
        tapStar((RatingBar) writer.findViewById(R.id.ratingBar), 4);
        ((EditText) writer.findViewById(R.id.content)).setText("剪得很好");
        writer.findViewById(R.id.submit).performClick();
        waitFor(writer::isFinishing);

        // Pausing and resuming the shop page reloads its reviews, which now hold the one just
        // written. The star level comes back as the String "4", and the name is the logged-in
        // member's.
        controller.pause().resume();
        ListView comments = (ListView) controller.get().findViewById(R.id.commentList);
        waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
        SellerCommentApp review = (SellerCommentApp) comments.getAdapter().getItem(0);
        assertEquals("剪得很好", review.getContent());
        assertEquals("4", review.getStarLevel());
        assertEquals("小天鹅", review.getMemberName());
        assertEquals(View.GONE, controller.get().findViewById(R.id.noHaveComments).getVisibility());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.MoreComment).getVisibility());
    }

    @Test
    public void moreAboutTheShopOpensItsPhotosFullScreen() {
        MoreShopDtsActivity more = Robolectric.buildActivity(MoreShopDtsActivity.class, shop(MoreShopDtsActivity.class, 1)).setup().get();
        GridView photos = (GridView) more.findViewById(R.id.shopImg);
        // Shop 1 has two photos; activeTime shows its opening hours.
        waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2);
        assertEquals("10:00-22:00", ((TextView) more.findViewById(R.id.activeTime)).getText().toString());
        // Clicking the second photo passes "index" 1, and the viewer opens its ViewPager on that
        // page.
        photos.performItemClick(null, 1, photos.getAdapter().getItemId(1));
        Intent viewer = shadowOf(more).getNextStartedActivity();
        assertEquals(ViewPageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("index", -1));
        ViewPageActivity page = Robolectric.buildActivity(ViewPageActivity.class, viewer).setup().get();
        assertEquals(1, ((android.support.v4.view.ViewPager) page.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void allReviewsArePagedWithRepliesPhotosAndMaskedAnonymousNames() {
        ActivityController<MoreInternetCommentsActivity> controller = Robolectric.buildActivity(MoreInternetCommentsActivity.class,
                shop(MoreInternetCommentsActivity.class, 1)).setup();
        MoreInternetCommentsActivity all = controller.get();
        XListView list = (XListView) all.findViewById(R.id.listView);
        // The first page gives 17 in the list's adapter count. The later loop reads positions 1
        // through 18 of the 20 counted after the next page, leaving out the first and last
        // positions.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 17);
        SellerCommentApp newest = (SellerCommentApp) list.getItemAtPosition(2);
        assertEquals("感谢光临", newest.getSellerCommentReply().get(0).getContent());
        // fail makes the path answer HTTP 500, so loading more shows the timeout toast; restore
        // puts the path's own handler back, and the next tap loads the next page.
        Runnable restore = ServerFaults.fail(rule.server, "/app/seller/getCommentList.json");
        list.findViewById(R.id.xlistview_footer_hint).performClick();
        waitFor(() -> "网络连接超时，请重试".equals(ShadowToast.getTextOfLatestToast()));
        restore.run();
        list.findViewById(R.id.xlistview_footer_hint).performClick();
        waitFor(() -> list.getAdapter().getCount() == 20);

        // A freshly built row shows the seller's reply under the review.
        android.view.View row = list.getAdapter().getView(2, null, list);
        assertEquals("感谢光临", ((TextView) row.findViewById(R.id.returnContent)).getText().toString());
        row.findViewById(R.id.pic1).performClick();
        Intent viewer = shadowOf(all).getNextStartedActivity();
        // Clicking the first photo passes the review's image list in the "imageData" bundle under
        // "imageList".
        List<?> images = (List<?>) viewer.getBundleExtra("imageData").getSerializable("imageList");
        assertTrue(images.get(0).toString().endsWith("/images/product1.png"));
        for (int i = 1; i <= 18; i++) {
            SellerCommentApp comment = (SellerCommentApp) list.getItemAtPosition(i);
            // An anonymous 11-character name shows its first three and last four characters around
            // four stars: "19900000001" becomes "199****0001".
            if (comment.getIsAnonymity().equals("1") && comment.getMemberName().length() == 11) {
                TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.memberName);
                assertEquals(comment.getMemberName().substring(0, 3) + "****" + comment.getMemberName().substring(7), name.getText().toString());
            }
        }
        // Pausing and resuming reloads only the first page, so the count drops back to 17.
        controller.pause().resume();
        waitFor(() -> list.getAdapter().getCount() == 17);
    }
}
