/*
 * Exercises the goods and store search list against the rule's server. Rows arrive ten per page in
 * an XListView whose header takes position 0, and the footer hint loads the next page. The
 * category, sort and filter panels and the keyword box each bring a new first page. open() builds
 * the activity and waits for the first rows. pick() stands for a tap on a panel row and waits for
 * the list's adapter to be replaced, which is how a fresh first page is detected. ServerFaults
 * makes one server path fail or refuse and returns a Runnable that undoes it.
 */
package com.garvenor.swanapp.view;

import static com.garvenor.swanapp.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.StandInServerRule;
import com.garvenor.swanapp.model.Product;
import com.garvenor.swanapp.model.Seller;
import com.garvenor.swanapp.view.custom.XListView;
import com.garvenor.swanapp.view.main.goods.GoodsDetailActivity;
import com.garvenor.swanapp.view.main.shop.ShopDtsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.ServerFaults;

@RunWith(RobolectricTestRunner.class)
public class SearchListActivityTest {

    @Rule
    public StandInServerRule rule = new StandInServerRule();

    /**
     * Kept so a test can drive the activity's lifecycle after setup.
     */
    private ActivityController<SearchListActivity> controller;
    private SearchListActivity activity;
    private XListView list;

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(SearchListActivity.class, intent).setup();
        activity = controller.get();
        list = (XListView) activity.findViewById(R.id.listView);
        // The first page arrives after setup returns, so this waits for an adapter with at least
        // one row.
        waitFor(() -> list.getAdapter() != null && rows() > 0);
    }

    private static Intent search() {
        return new Intent(RuntimeEnvironment.getApplication(), SearchListActivity.class).putExtra("categoryId", "");
    }

    private int rows() {
        ListAdapter adapter = list.getAdapter();
        // Counts data rows only, taking the header and footer views out of the adapter count.
        return adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private List<Product> products() {
        List<Product> products = new ArrayList<Product>();
        for (int i = 0; i < rows(); i++) {
            // Data rows start at list position 1 because position 0 is the header.
            products.add((Product) list.getItemAtPosition(i + 1));
        }
        return products;
    }

    /** Picks a row of one of the activity's panels, as a tap on it does, and waits for the new first page. */
    private void pick(int panel, int listId, int position) {
        // Each panel is a fragment found by its frame id, with its own list inside.
        ListView panelList = (ListView) activity.getFragmentManager().findFragmentById(panel).getView().findViewById(listId);
        // The adapter instance before the click is kept so the wait can see it replaced.
        Object before = list.getAdapter();
        panelList.performItemClick(null, position, panelList.getAdapter().getItemId(position));
        waitFor(() -> list.getAdapter() != before);
    }

    @Test
    public void goodsOfTheCityArePagedAndARowOpensTheProduct() {
        open(search());
        // The first page holds ten goods, and each has a distance.
        assertEquals(10, rows());
        assertTrue(!products().get(0).getDistance().isEmpty());
        // A footer click loads a second page of two more goods, 12 in all. A third click finds
        // nothing more: the hint switches to the complete text and the rows stay at 12.
        list.findViewById(R.id.xlistview_footer_hint).performClick();
        waitFor(() -> rows() == 12);
        list.findViewById(R.id.xlistview_footer_hint).performClick();
        waitFor(() -> activity.getString(R.string.xlistview_footer_hint_complete).equals(
                ((TextView) list.findViewById(R.id.xlistview_footer_hint)).getText().toString()));
        assertEquals(12, rows());

        // List position 3 is the third product (index 2) because of the header. Its id goes in the
        // productId extra.
        list.performItemClick(null, 3, list.getItemIdAtPosition(3));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(products().get(2).getId(), next.getStringExtra("productId"));

        // Sort option 3 reloads the first page with ten rows, the dearest good, 288.00, first.
        pick(R.id.autoSortFrame, R.id.autoSortListView, 3);
        assertEquals(10, rows());
        assertEquals("288.00", products().get(0).getProductPrice());

        list.findViewById(R.id.xlistview_footer_hint).performClick();
        waitFor(() -> rows() == 12);
        ((EditText) activity.findViewById(R.id.searchBox)).setText("咖啡");
        activity.findViewById(R.id.search_btn).performClick();
        waitFor(() -> rows() == 2);
    }

    @Test
    public void aFailedPageIsAskedForAgainAndAReturnReloadsTheFirstPage() {
        open(search());
        // Only the load-more request fails here; running the restore Runnable ends the failure.
        Runnable restore = ServerFaults.fail(rule.server, "/app/search/goods.json");
        list.findViewById(R.id.xlistview_footer_hint).performClick();
        // The failure shows a timeout toast. The next footer click reaches 12 rows, so the failed
        // page is asked for again rather than skipped.
        waitFor(() -> "网络连接超时，请重试".equals(ShadowToast.getTextOfLatestToast()));
        restore.run();
        list.findViewById(R.id.xlistview_footer_hint).performClick();
        waitFor(() -> rows() == 12);

        // Returning through restart reloads the first page, so the list drops back to ten rows.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> rows() == 10);
    }

    @Test
    public void theCategoryRegionSortAndKeywordPanelsFilterTheGoods() {
        open(search());
        // Category option 3 keeps only goods of that category, four of them.
        pick(R.id.category, R.id.categoryList, 3);
        for (Product product : products()) {
            assertEquals("丽人", product.getCategoryName());
        }
        assertEquals(4, rows());

        // Sort option 3 orders by price from high to low: 288.00 first and 58.00 fourth.
        pick(R.id.autoSortFrame, R.id.autoSortListView, 3);
        List<Product> byPrice = products();
        assertEquals("288.00", byPrice.get(0).getProductPrice());
        assertEquals("58.00", byPrice.get(3).getProductPrice());

        // Sort panel option 2, on top of that category, leaves no rows.
        pick(R.id.sort, R.id.sortList, 2);
        assertEquals(0, rows());

        // Category option 0 widens the list again.
        pick(R.id.category, R.id.categoryList, 0);
        assertEquals("烤鸭双人餐", products().get(0).getProductName());

        // The keyword search is combined with sort option 1 and yields two rows.
        pick(R.id.sort, R.id.sortList, 1);
        ((EditText) activity.findViewById(R.id.searchBox)).setText("咖啡");
        Object before = list.getAdapter();
        activity.findViewById(R.id.search_btn).performClick();
        waitFor(() -> list.getAdapter() != before);
        assertEquals(2, rows());
    }

    @Test
    public void storeSearchListsTheShopsAndARowOpensTheShop() {
        // The seller_search extra switches the list to shops. Rows are Seller objects, and a tap
        // passes sellerId as a long.
        open(search().putExtra("seller_search", "商家查询"));
        assertEquals(3, rows());
        Seller first = (Seller) list.getItemAtPosition(1);
        assertEquals("天鹅火锅", first.getSellerName());
        assertEquals("45", first.getStarLevel());
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        assertEquals(1L, shadowOf(activity).getNextStartedActivity().getLongExtra("sellerId", 0));

        // Sort option 3 keeps 天鹅火锅 first, and filter option 0 turns the rows back into goods.
        pick(R.id.autoSortFrame, R.id.autoSortListView, 3);
        assertEquals("天鹅火锅", ((Seller) list.getItemAtPosition(1)).getSellerName());
        pick(R.id.filter, R.id.filerList, 0);
        assertTrue(list.getItemAtPosition(1) instanceof Product);

        // Filter option 1 is picked before the store path is refused, so the refresh that follows
        // requests that path.
        pick(R.id.filter, R.id.filerList, 1);
        ServerFaults.refuse(rule.server, "/app/search/storeSearch.json");
        // onRefresh is called directly, as a pull on the list would call it.
        activity.onRefresh();
        StandInServerRule.waitForRefusal();
    }
}
