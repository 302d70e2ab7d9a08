/*
 * Sets a ListView's or GridView's height to the total measured height of all its adapter items, so
 * every row shows without the list scrolling itself. Each item view is created fresh from the
 * adapter and measured unconstrained, and the sum is written to the view's layout params.
 */
package com.garvenor.swanapp.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 嵌在 ScrollView 里的 ListView、GridView 按全部子项设定高度
 */
public class ScorllListViewHeightCalculate {

    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as convertView makes the adapter build a new view for every item.
            totalHeight += measure(adapter.getView(i, null, listView));
        }
        // Dividers sit only between rows. For example, three items of 50 px with a 2 px divider
        // give 150 + 2 * 2 = 154.
        setHeight(listView, totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
    }

    public void setGridViewHeightBasedOnChildren(GridView gridView) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null) {
            return;
        }
        // A column count below 1 is treated as one column.
        int columns = Math.max(1, gridView.getNumColumns());
        int totalHeight = 0;
        // Each row contributes its tallest item. For example, 5 items in 2 columns form rows
        // {0,1}, {2,3} and {4}. No vertical spacing is added.
        for (int row = 0; row * columns < adapter.getCount(); row++) {
            int rowHeight = 0;
            for (int i = row * columns; i < Math.min(adapter.getCount(), (row + 1) * columns); i++) {
                rowHeight = Math.max(rowHeight, measure(adapter.getView(i, null, gridView)));
            }
            totalHeight += rowHeight;
        }
        setHeight(gridView, totalHeight);
    }

    private static int measure(View item) {
        // UNSPECIFIED in both directions lets the item report its natural size, with no width
        // limit on wrapping content.
        item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return item.getMeasuredHeight();
    }

    private static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view without params gets new ones, with the width set to MATCH_PARENT.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        params.height = height;
        view.setLayoutParams(params);
    }
}
