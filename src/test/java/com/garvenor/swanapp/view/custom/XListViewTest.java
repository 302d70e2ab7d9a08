/*
 * Checks XListView's own behaviour without a server. A header sits at position 0 ahead of the
 * adapter rows and a footer follows them. The footer hint calls the listener's onLoadMore until
 * loadComplete stops it.
 */
package com.garvenor.swanapp.view.custom;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garvenor.swanapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

    /**
     * Counts the onLoadMore calls made on the anonymous listener.
     */
    private int loads;

    @Test
    public void rowsSitBelowTheHeaderAndLoadCompleteStopsLoadingMore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XListView list = new XListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        // Rows a and b sit at positions 1 and 2, so positions 0 and 3 are the header and footer,
        // and both ids read -1.
        assertEquals(-1, list.getItemIdAtPosition(0));
        assertEquals("a", list.getItemAtPosition(1));
        assertEquals(-1, list.getItemIdAtPosition(3));

        list.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() {
            }

            public void onLoadMore() {
                loads++;
            }
        });
        TextView footer = (TextView) list.findViewById(R.id.xlistview_footer_hint);
        // One click gives one load. After loadComplete a click loads nothing, and the hint stays
        // visible with the complete text.
        footer.performClick();
        assertEquals(1, loads);
        list.loadComplete();
        footer.performClick();
        assertEquals(1, loads);
        assertEquals(activity.getString(R.string.xlistview_footer_hint_complete), footer.getText().toString());
        assertEquals(View.VISIBLE, footer.getVisibility());
    }
}
