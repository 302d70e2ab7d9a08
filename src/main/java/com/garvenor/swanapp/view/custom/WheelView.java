/*
 * Vertical scroll picker built from equal-height TextView rows inside one LinearLayout. offset
 * blank rows sit above and below the items, so the first and last item can scroll into the
 * selection slot. Scroll position and selection are tied by scrollY = index * itemHeight: lifting
 * a finger picks the nearest row, and tapping a row selects it. setItems and setOffset rebuild all
 * rows, and highlight colours the selected one.
 */
package com.garvenor.swanapp.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择：上下各留 offset 个空行，停下或点中的一行为选中项
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int ITEM_HEIGHT_DP = 40;

    private final LinearLayout itemLayout;
    private final int itemHeight;
    private final List<String> items = new ArrayList<String>();
    private int offset = 1;
    private int selectedIndex;
    private OnWheelViewListener onWheelViewListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        // Converts 40 dp to pixels; for example, density 3 gives 120 px per row.
        itemHeight = (int) (ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemLayout);
    }

    public void setOffset(int offset) {
        // Rows are rebuilt because the number of blank padding rows changes.
        this.offset = offset;
        fill();
    }

    public void setItems(List<String> list) {
        items.clear();
        // The list is copied, so later changes to the caller's list have no effect until setItems
        // is called again.
        items.addAll(list);
        fill();
    }

    /**
     * Unlike select, this neither checks bounds nor calls the listener. The scroll is posted so
     * that it runs after layout.
     */
    public void setSeletion(int position) {
        selectedIndex = position;
        highlight();
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, selectedIndex * itemHeight);
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        // On release, rounding picks the nearest row. With 120 px rows, scrollY 170 gives 1.42 and
        // so 1, while 190 gives 1.58 and so 2. The index comes from scrollY at release, before any
        // fling settles.
        if (ev.getAction() == MotionEvent.ACTION_UP && itemHeight > 0) {
            select(Math.round((float) getScrollY() / itemHeight));
        }
        return handled;
    }

    private void fill() {
        itemLayout.removeAllViews();
        // With offset 1 and three items, the layout holds five rows, and item i is child offset +
        // i. Blank rows have no click listener.
        for (int i = 0; i < offset; i++) {
            itemLayout.addView(row(""));
        }
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            TextView row = row(items.get(i));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            itemLayout.addView(row);
        }
        for (int i = 0; i < offset; i++) {
            itemLayout.addView(row(""));
        }
        highlight();
    }

    private TextView row(String text) {
        TextView row = new TextView(getContext());
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        row.setGravity(Gravity.CENTER);
        row.setTextSize(18);
        row.setText(text);
        return row;
    }

    private void select(int index) {
        // Indices outside the items, as when rounding lands past the last row, are ignored, and
        // the wheel stays where it stopped.
        if (index < 0 || index >= items.size()) {
            return;
        }
        selectedIndex = index;
        highlight();
        // At scrollY = index * itemHeight, item index is offset rows below the top edge, so it is
        // the (offset+1)-th visible row.
        smoothScrollTo(0, index * itemHeight);
        if (onWheelViewListener != null) {
            onWheelViewListener.onSelected(index, items.get(index));
        }
    }

    private void highlight() {
        // Item i is child offset + i, and the child-count check skips rows not yet built.
        for (int i = 0; i < items.size() && offset + i < itemLayout.getChildCount(); i++) {
            ((TextView) itemLayout.getChildAt(offset + i)).setTextColor(i == selectedIndex ? Color.parseColor("#0288CE") : Color.GRAY);
        }
    }
}
