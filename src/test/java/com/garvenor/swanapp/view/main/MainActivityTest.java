/*
 * Checks MainActivity's bottom tabs. Each click shows one fragment and hides the rest, and the
 * tapped tab's label takes mainColor. shown() finds the one visible fragment, and the select tab's
 * list is compared with the activity's searchList.
 */
package com.garvenor.swanapp.view.main;

import static com.garvenor.swanapp.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public StandInServerRule rule = new StandInServerRule();

    /**
     * Returns the only fragment not hidden, or null when all are hidden. A second fragment that is
     * not hidden fails the assertEquals.
     */
    private static Fragment shown(MainActivity activity) {
        Fragment visible = null;
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                assertEquals(null, visible);
                visible = fragment;
            }
        }
        return visible;
    }

    @Test
    public void eachTabShowsItsOwnFragmentAndHighlightsItsLabel() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity) instanceof HomePageFragment);
        // searchList must be filled before the select tab is compared with it.
        waitFor(() -> !activity.searchList.isEmpty());

        activity.findViewById(R.id.mine).performClick();
        waitFor(() -> shown(activity) instanceof MineFragment);
        // Only the active tab's label uses mainColor; once mine is chosen, the home label differs.
        int active = activity.getResources().getColor(R.color.mainColor);
        assertEquals(active, ((TextView) activity.findViewById(R.id.mineText)).getCurrentTextColor());
        assertFalse(active == ((TextView) activity.findViewById(R.id.homePageText)).getCurrentTextColor());

        activity.findViewById(R.id.business).performClick();
        waitFor(() -> shown(activity) instanceof BusinessFragmentTemp);

        activity.findViewById(R.id.select).performClick();
        waitFor(() -> shown(activity) instanceof SelectFragment);
        ListView selectList = (ListView) shown(activity).getView().findViewById(R.id.selectList);
        // The select tab shows one row per entry in searchList.
        assertEquals(activity.searchList.size(), selectList.getAdapter().getCount());

        activity.findViewById(R.id.homePage).performClick();
        waitFor(() -> shown(activity) instanceof HomePageFragment);
    }
}
