/*
 * Covers the city picker. Regions load into a sticky-header list whose wrapped ListView is read
 * directly, and the search box filters them by Chinese text or pinyin. Picking a city, or the
 * located one, saves locationName and locationId in locationSave and finishes the screen. A
 * refused region request is reported by toast and still leaves the located-city button working.
 */
package com.garvenor.swanapp.view.main;

import static com.garvenor.swanapp.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.StandInServerRule;
import com.garvenor.swanapp.model.Location;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import server.ServerFaults;

@RunWith(RobolectricTestRunner.class)
public class LocationSwitchActivityTest {

    @Rule
    public StandInServerRule rule = new StandInServerRule();

    private LocationSwitchActivity activity;
    private ListView list;

    private void open() {
        activity = Robolectric.buildActivity(LocationSwitchActivity.class).setup().get();
        // The wrapped list is the plain ListView inside the sticky-header view, which holds the
        // items and takes the clicks.
        list = ((StickyListHeadersListView) activity.findViewById(R.id.locationList)).getWrappedList();
        // Five cities are present once loading is done.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
    }

    private static SharedPreferences saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("locationSave", Context.MODE_PRIVATE);
    }

    private String name(int position) {
        return ((Location) list.getAdapter().getItem(position)).getName();
    }

    @Test
    public void citiesAreGroupedByPinyinAndAPickedOneIsSaved() {
        open();
        // Pinyin order puts 北京 first and 上海 last of the five.
        assertEquals("北京", name(0));
        assertEquals("上海", name(4));
        ((EditText) activity.findViewById(R.id.searchText)).setText("shang");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("上海", name(0));
        // Picking it saves 上海 with id "3" and closes the screen.
        list.performItemClick(null, 0, 3);
        assertEquals("上海", saved().getString("locationName", ""));
        assertEquals("3", saved().getString("locationId", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLocatedCityIsMatchedToItsRegion() {
        open();
        TextView located = (TextView) activity.findViewById(R.id.locationName);
        waitFor(() -> located.getText().toString().equals("长春"));
        ((EditText) activity.findViewById(R.id.searchText)).setText("长");
        waitFor(() -> list.getAdapter().getCount() == 1);
        activity.findViewById(R.id.gpsLocation).performClick();
        assertEquals("长春", saved().getString("locationName", ""));
        assertEquals("1", saved().getString("locationId", ""));
    }

    @Test
    public void aRefusedRegionListIsToldAndTheScreenStaysUsable() {
        // With the region list refused, a busy toast appears and the loading dialog is dismissed.
        ServerFaults.refuse(rule.server, "/app/region/getReginListByLevel2");
        activity = Robolectric.buildActivity(LocationSwitchActivity.class).setup().get();
        waitFor(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) activity.findViewById(R.id.searchText)).setText("长");
        TextView located = (TextView) activity.findViewById(R.id.locationName);
        waitFor(() -> located.getText().toString().equals("长春"));
        // Without a region list the located name is still saved and the screen closes; no id is
        // checked in this case.
        activity.findViewById(R.id.gpsLocation).performClick();
        assertEquals("长春", saved().getString("locationName", ""));
        assertTrue(activity.isFinishing());
    }
}
