/*
 * Checks the home and business tabs of MainActivity against the rule's server. Categories, shops
 * and choice goods load for the city the location step reports, and their rows start the search,
 * shop and goods screens with the ids they carry. Setting the system property baidu.location.city
 * changes the located city, and the matched region id is saved as locationId in the locationSave
 * preferences. ServerFaults refusals check that the loading dialog is closed when a request is
 * refused.
 */
package com.garvenor.swanapp.view.main;

import static com.garvenor.swanapp.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.StandInServerRule;
import com.garvenor.swanapp.model.AppHomePage;
import com.garvenor.swanapp.model.Seller;
import com.garvenor.swanapp.view.SearchListActivity;
import com.garvenor.swanapp.view.main.goods.GoodsDetailActivity;
import com.garvenor.swanapp.view.main.shop.ShopDtsActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ServerFaults;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    @Rule
    public StandInServerRule rule = new StandInServerRule();

    @After
    public void locateBackHome() {
        // The property is process-wide, so it is cleared after each test to keep it from reaching
        // later ones.
        System.clearProperty("baidu.location.city");
    }

    private static SharedPreferences location() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("locationSave", Context.MODE_PRIVATE);
    }

    /**
     * Each grid item is an AppHomePage; this reads the name of its category.
     */
    private static String category(GridView grid, int position) {
        return ((AppHomePage) grid.getAdapter().getItem(position)).getCategory().getCategoryName();
    }

    @Test
    public void theHomePageShowsTheLocatedCityAndItsContent() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView categories = (GridView) main.findViewById(R.id.slidingGridView);
        // Without the property the city is 长春市 with region id "1". The home page then shows eight
        // categories with 美食 first, three shops and two choice goods.
        waitFor(() -> category(categories, 0).equals("美食"));
        assertEquals(8, categories.getAdapter().getCount());
        GridView shops = (GridView) main.findViewById(R.id.homeGridView);
        assertEquals(3, shops.getAdapter().getCount());
        ListView choice = (ListView) main.findViewById(R.id.choiceRecommendGoodsList);
        waitFor(() -> choice.getAdapter() != null && choice.getAdapter().getCount() == 2);
        assertEquals("长春市", ((TextView) main.findViewById(R.id.switch_city_text)).getText().toString());
        assertEquals("1", location().getString("locationId", ""));

        // Grid position 2 opens the search with categoryId "3".
        categories.performItemClick(null, 2, 2);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchListActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("3", search.getStringExtra("categoryId"));
        // The id argument 11 is not what gets sent: the shop row's own seller gives sellerId 1.
        shops.performItemClick(null, 0, 11);
        assertEquals(1L, shadowOf(main).getNextStartedActivity().getLongExtra("sellerId", 0));
        main.findViewById(R.id.typeThreeLarge).performClick();
        assertEquals(ShopDtsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        choice.performItemClick(null, 0, 0);
        assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("productId"));
    }

    @Test
    public void aLocatedCityElsewhereLoadsThatCitysHomePage() {
        // Located in 北京市, region "2" is saved and only seller 4 is listed. The large slot shows 4,
        // the first small slot stays blank, and searchList holds the single product 4.
        System.setProperty("baidu.location.city", "北京市");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "2".equals(location().getString("locationId", "")));
        GridView shops = (GridView) main.findViewById(R.id.homeGridView);
        waitFor(() -> shops.getAdapter().getCount() == 1 && ((AppHomePage) shops.getAdapter().getItem(0)).getSeller().getId().equals("4"));
        assertEquals("4", ((TextView) main.findViewById(R.id.typeThreeLargeId)).getText().toString());
        assertEquals("", ((TextView) main.findViewById(R.id.typeThreeSmallOneId)).getText().toString());
        waitFor(() -> main.searchList.size() == 1 && main.searchList.get(0).getId().equals("4"));
    }

    @Test
    public void theSelectTabListsTheChoiceGoodsAndOpensOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // searchList fills from the server, and the select tab's list shows its two goods once it
        // has.
        waitFor(() -> main.searchList.size() == 2);
        main.findViewById(R.id.select).performClick();
        waitFor(() -> main.findViewById(R.id.selectList) != null);
        ListView select = (ListView) main.findViewById(R.id.selectList);
        assertEquals(2, select.getAdapter().getCount());
        // Row 1 opens the goods screen with productId "2".
        select.performItemClick(null, 1, 1);
        Intent goods = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("2", goods.getStringExtra("productId"));

        // A second click on select, followed by home, still leaves a single SelectFragment, so the
        // repeated tab click adds no copy.
        main.findViewById(R.id.select).performClick();
        main.findViewById(R.id.homePage).performClick();
        waitFor(() -> main.getFragmentManager().getFragments().stream().filter(f -> f instanceof SelectFragment).count() == 1);
    }

    @Test
    public void aRefusedChoiceColumnOrHomePageClosesTheLoadingDialog() {
        // The choice-column path is refused first and then the home page path, each on a new
        // activity, and both times the latest dialog must end up dismissed. The first refusal is
        // undone so the second run gets past that request.
        Runnable restore = ServerFaults.refuse(rule.server, "/app/homePage/getChoiceColumn");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        restore.run();
        ServerFaults.refuse(rule.server, "/app/homePage");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theBusinessTabListsTheShopsAndLeadsToTheStoreSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.business).performClick();
        ListView stores = (ListView) main.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BusinessFragmentTemp).findFirst().get().getView().findViewById(R.id.listView);
        // Waits for the store list's adapter to count 5 items; the first shop sits at position 1.
        waitFor(() -> stores.getAdapter().getCount() == 5);
        assertEquals("天鹅火锅", ((Seller) stores.getItemAtPosition(1)).getSellerName());
        // Position 2 gives sellerId 2, and seeMore opens the search in store mode.
        stores.performItemClick(null, 2, stores.getItemIdAtPosition(2));
        assertEquals(2L, shadowOf(main).getNextStartedActivity().getLongExtra("sellerId", 0));
        main.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BusinessFragmentTemp).findFirst().get().getView().findViewById(R.id.seeMore).performClick();
        assertEquals("商家查询", shadowOf(main).getNextStartedActivity().getStringExtra("seller_search"));
    }
}
