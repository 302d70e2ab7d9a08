/*
 * Covers the product detail screen and the screens reached from it: the loaded product, shop and
 * reviews, following and buying (both of which need a member), and behaviour when the server
 * refuses a load or a follow change. It also covers the shop list, map and phone links, and the
 * paged list of all reviews. Requests go to the server held by the rule. open builds a screen for
 * a productId and returns only once both its product text and its review list have loaded.
 */
package com.garvenor.swanapp.view.main.goods;

import static com.garvenor.swanapp.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.StandInServerRule;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.model.GoodsDetail;
import com.garvenor.swanapp.view.LoginActivity;
import com.garvenor.swanapp.view.OrderSubmitActivity;
import com.garvenor.swanapp.view.custom.XListView;
import com.garvenor.swanapp.view.main.MapActivity;
import com.garvenor.swanapp.view.main.shop.ShopDtsActivity;
import com.garvenor.swanapp.view.main.shop.ShopListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ServerFaults;

@RunWith(RobolectricTestRunner.class)
public class GoodsDetailActivityTest {

    @Rule
    public StandInServerRule rule = new StandInServerRule();

    private static Intent product(Class<?> screen, String productId) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("productId", productId);
    }

    /**
     * Setup starts loads that finish later, so the controller is returned only after the review
     * list has an adapter and the product name is non-empty. A test whose detail load is refused
     * cannot use this helper, because that condition would never be met.
     */
    private static ActivityController<GoodsDetailActivity> open(String productId) {
        ActivityController<GoodsDetailActivity> controller = Robolectric.buildActivity(GoodsDetailActivity.class, product(GoodsDetailActivity.class, productId)).setup();
        ListView comments = (ListView) controller.get().findViewById(R.id.commentList);
        waitFor(() -> comments.getAdapter() != null && !((TextView) controller.get().findViewById(R.id.productName)).getText().toString().isEmpty());
        return controller;
    }

    private static String text(GoodsDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads, through the Robolectric shadow, which drawable resource the follow icon was created
     * from. This lets the followed state be compared against ic_action_favorite_off_normal or
     * favorite.
     */
    private static int favoriteIcon(GoodsDetailActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.favorableProduct)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theProductPageShowsTheDealItsShopAndReviews() {
        GoodsDetailActivity activity = open("1").get();
        assertEquals("双人火锅套餐", text(activity, R.id.productName));
        assertEquals("128.00", text(activity, R.id.price));
        assertEquals("天鹅火锅", text(activity, R.id.store_text));
        assertEquals("长春市朝阳区人民大街100号", text(activity, R.id.address));
        assertEquals("共17", text(activity, R.id.commentCount));
        assertEquals("锅底1份，肉6份，菜4份", text(activity, R.id.groupPurcheseDetail).trim());
        assertEquals("需提前1小时预约", text(activity, R.id.buyInformation).trim());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
        ListView comments = (ListView) activity.findViewById(R.id.commentList);
        // The detail page shows two reviews inline even though the count text reports 17; the full
        // set is paged in GoodsMoreInternetCommentsActivity.
        assertEquals(2, comments.getChildCount());
        assertEquals("分量足，推荐", ((GoodsDetail) comments.getAdapter().getItem(0)).getContent());
    }

    @Test
    public void followingAndBuyingNeedAMember() {
        GoodsDetailActivity activity = open("2").get();
        activity.findViewById(R.id.favorableProduct).performClick();
        // Without a member, both the follow icon and the buy button go to the login screen instead
        // of acting.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.buy_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        rule.logIn();
        ActivityController<GoodsDetailActivity> controller = open("2");
        GoodsDetailActivity member = controller.get();
        assertEquals(R.drawable.ic_action_favorite_off_normal, favoriteIcon(member));
        member.findViewById(R.id.favorableProduct).performClick();
        // The icon changes only after the server answers, hence the wait rather than an immediate
        // check.
        waitFor(() -> favoriteIcon(member) == R.drawable.favorite);
        // Pausing and resuming makes the screen reread the followed state, which must still show
        // followed.
        controller.pause().resume();
        waitFor(() -> favoriteIcon(member) == R.drawable.favorite);
        // A second detail screen for the same product unfollows it. Resuming the first screen must
        // then pick up that change from the server instead of keeping its own icon.
        GoodsDetailActivity other = open("2").get();
        other.findViewById(R.id.favorableProduct).performClick();
        waitFor(() -> favoriteIcon(other) == R.drawable.ic_action_favorite_off_normal);
        controller.pause().resume();
        waitFor(() -> favoriteIcon(member) == R.drawable.ic_action_favorite_off_normal);

        member.findViewById(R.id.buy_btn).performClick();
        Intent buy = shadowOf(member).getNextStartedActivity();
        assertEquals(OrderSubmitActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("2", buy.getStringExtra("productId"));
        assertEquals("单人下午茶", buy.getStringExtra("productName"));
        assertEquals("39.00", buy.getStringExtra("productPrice"));
        // The buy intent carries the product's id, name and price, plus a discount of 90, for
        // OrderSubmitActivity.
        assertEquals(90f, buy.getFloatExtra("discount", 0), 0);

        member.findViewById(R.id.favorableProduct).performClick();
        waitFor(() -> favoriteIcon(member) == R.drawable.favorite);
        Cookie.StoreMember = null; // logged out on another screen
        // With no member left, resuming resets the icon to not followed, and the next tap goes to
        // login instead of calling the server.
        controller.pause().resume();
        waitFor(() -> favoriteIcon(member) == R.drawable.ic_action_favorite_off_normal);
        member.findViewById(R.id.favorableProduct).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(member).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnloadedProductOrARefusedFollowNeitherCrashesNorBlocks() {
        rule.logIn();
        Runnable restore = ServerFaults.refuse(rule.server, "/app/getGoodsDetail.json");
        // Built directly rather than through open, because the refused detail load never fills the
        // product name that open waits for. The wait is on the loading dialog closing instead.
        GoodsDetailActivity unloaded = Robolectric.buildActivity(GoodsDetailActivity.class, product(GoodsDetailActivity.class, "2")).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        unloaded.findViewById(R.id.buy_btn).performClick();
        unloaded.findViewById(R.id.phone_image).performClick();
        unloaded.findViewById(R.id.address_position).performClick();
        // With no product loaded, the buy, phone and address taps must all do nothing; null means
        // no activity was started.
        assertNull(shadowOf(unloaded).getNextStartedActivity());
        restore.run();

        GoodsDetailActivity activity = open("2").get();
        restore = ServerFaults.refuse(rule.server, "/app/getFavoriteSellerList/getFavoriteProduct");
        // A refused follow must leave the screen usable: once the path is restored, the next tap
        // follows normally.
        activity.findViewById(R.id.favorableProduct).performClick();
        StandInServerRule.waitForRefusal();
        restore.run();
        activity.findViewById(R.id.favorableProduct).performClick();
        waitFor(() -> favoriteIcon(activity) == R.drawable.favorite);
        ServerFaults.refuse(rule.server, "/app/getFavoriteSellerList/deleteFavorite");
        activity.findViewById(R.id.favorableProduct).performClick();
        StandInServerRule.waitForRefusal();
        // With deleteFavorite refused, the icon must stay on favorite rather than show an unfollow
        // the server never made.
        assertEquals(R.drawable.favorite, favoriteIcon(activity));
    }

    @Test
    public void theShopsThatSellItAreListedAndItsShopIsMapped() {
        GoodsDetailActivity activity = open("1").get();
        activity.findViewById(R.id.getShopList).performClick();
        Intent shops = shadowOf(activity).getNextStartedActivity();
        // The intent from getShopList is fed straight into a new ShopListActivity, so the extras
        // it carries are what that screen loads from.
        ShopListActivity list = Robolectric.buildActivity(ShopListActivity.class, shops).setup().get();
        ListView shopList = (ListView) list.findViewById(R.id.shopList);
        assertEquals(2, shopList.getAdapter().getCount());
        shopList.performItemClick(null, 0, 0);
        Intent shop = shadowOf(list).getNextStartedActivity();
        assertEquals(ShopDtsActivity.class.getName(), shop.getComponent().getClassName());
        // The first of the two listed shops opens its detail page with sellerId 1.
        assertEquals(1L, shop.getLongExtra("sellerId", 0));

        activity.findViewById(R.id.address_position).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("天鹅火锅", map.getStringExtra("sellerName"));
        // These are the same seller name and latitude that MapActivityTest passes in, so the map
        // screen there receives data in this shape.
        assertEquals(43.8868, map.getDoubleExtra("latitude", 0), 1e-9);

        activity.findViewById(R.id.phone_image).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work posted by the dialog's positive button run before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:0431-88886666", shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void allReviewsOfTheProductArePaged() {
        ActivityController<GoodsMoreInternetCommentsActivity> controller = Robolectric.buildActivity(GoodsMoreInternetCommentsActivity.class,
                product(GoodsMoreInternetCommentsActivity.class, "1")).setup();
        GoodsMoreInternetCommentsActivity all = controller.get();
        XListView list = (XListView) all.findViewById(R.id.listView);
        // The adapter holds 17 rows on first load. Position 1 is read as the first review, with
        // its reply and two images.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 17);
        GoodsDetail first = (GoodsDetail) list.getItemAtPosition(1);
        assertEquals("谢谢支持", first.getGoodsCommentReplyList().get(0).getContent());
        assertEquals(2, first.getImageList().size());
        // A failed page request shows the timeout toast and leaves the count unchanged. After the
        // path is restored, the same footer tap loads two more rows, taking the count from 17 to
        // 19.
        Runnable restore = ServerFaults.fail(rule.server, "/app/getGoodsDetail/getComment.json");
        list.findViewById(R.id.xlistview_footer_hint).performClick();
        waitFor(() -> "网络连接超时，请重试".equals(ShadowToast.getTextOfLatestToast()));
        restore.run();
        list.findViewById(R.id.xlistview_footer_hint).performClick();
        waitFor(() -> list.getAdapter().getCount() == 19);
        // Resuming reloads from the first page, which drops the count back to 17.
        controller.pause().resume();
        waitFor(() -> list.getAdapter().getCount() == 17);
    }
}
