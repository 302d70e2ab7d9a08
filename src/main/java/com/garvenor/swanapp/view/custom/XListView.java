/*
 * ListView that adds a refresh header and a load-more footer and drives both through a shared
 * PullLoadState. A downward drag longer than the pull distance, ending while the first row is
 * visible, starts a refresh. With auto-load on, stopping with the last row visible starts
 * load-more, and the footer can also be tapped. The owner registers an IXListViewListener and
 * reports completion with stopRefresh, stopLoadMore or loadComplete.
 */
package com.garvenor.swanapp.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garvenor.swanapp.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 第一行是下拉刷新的表头，最后一行是加载更多的表尾，两者的 id 都是 -1，所以数据行的位置要减 1。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Restates the Actions methods so that callers outside the package can implement the listener.
     */
    public interface IXListViewListener extends PullLoadState.Actions {
        void onRefresh();

        void onLoadMore();
    }

    private final PullLoadState state;
    private OnScrollListener userScrollListener;
    private boolean autoLoadEnable;
    /**
     * -1 marks no gesture in progress. The raw screen Y keeps the reference point fixed while the
     * list scrolls under the finger.
     */
    private float downY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.xlistview_header, this, false);
        View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
        state = new PullLoadState(header, footer);
        // Header and footer are added as non-selectable rows. They count in getCount and in
        // positions, so adapter row i sits at list position i + 1.
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        // The list listens to its own scroll. The overridden setter below stores a caller's
        // listener instead of replacing this one.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        state.actions = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        state.setPullRefreshEnable(enable);
    }

    public void setPullLoadEnable(boolean enable) {
        state.setPullLoadEnable(enable);
    }

    public void setAutoLoadEnable(boolean enable) {
        autoLoadEnable = enable;
    }

    public void setRefreshTime(String time) {
        state.setRefreshTime(time);
    }

    public void stopRefresh() {
        state.stopRefresh();
    }

    public void stopLoadMore() {
        state.stopLoadMore();
    }

    public void loadComplete() {
        state.loadComplete();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // The listener is stored and forwarded from the callbacks below rather than registered
        // with the ListView.
        userScrollListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // For example, a press at y 300 released at 420 is 120 > 100 with the first row
                // visible, so a refresh starts. A cancel is checked the same way.
                if (downY >= 0 && ev.getRawY() - downY > PullLoadState.PULL_DISTANCE && getFirstVisiblePosition() == 0) {
                    state.startRefresh();
                }
                downY = -1;
                break;
            default:
                break;
        }
        // The event always reaches the ListView, so the pull check never blocks normal scrolling.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滑动停在底部时自动加载更多
        if (autoLoadEnable && scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            // getCount includes the footer, so this fires when the footer row is on screen.
            // PullLoadState still refuses while busy, refreshing or complete.
            state.startLoadMore();
        }
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
