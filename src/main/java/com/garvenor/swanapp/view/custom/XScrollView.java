/*
 * Wraps a ScrollView around a vertical column: a pull-to-refresh header, a replaceable content
 * frame and a load-more footer. A PullLoadState built over the header and footer holds the pull
 * state. Callers put one view into the frame with setView and register an IXScrollViewListener,
 * which becomes the state's actions; the refresh and load controls are passed on to the state.
 * When the finger is released, onTouchEvent decides whether the gesture starts a refresh or a
 * load-more, and it reports touch and idle scroll states to an optional
 * AbsListView.OnScrollListener.
 */
package com.garvenor.swanapp.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.garvenor.swanapp.R;

/**
 * 下拉刷新、上拉加载更多的 ScrollView：内容由 setView / setContentView 放入（每次替换原有内容）
 */
public class XScrollView extends ScrollView {

    public interface IXScrollViewListener extends PullLoadState.Actions {
        void onRefresh();

        void onLoadMore();
    }

    private final FrameLayout contentLayout;
    private final PullLoadState state;
    private AbsListView.OnScrollListener scrollListener;
    /**
     * Raw screen Y of the last ACTION_DOWN, or -1 when no down has been seen since the last
     * release.
     */
    private float downY = -1;

    public XScrollView(Context context) {
        this(context, null);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated against the column so the layout's params are resolved for a LinearLayout, but
        // not attached yet; the addView calls below fix the order header, content, footer.
        View header = inflater.inflate(R.layout.xlistview_header, layout, false);
        contentLayout = new FrameLayout(context);
        View footer = inflater.inflate(R.layout.xlistview_footer, layout, false);
        state = new PullLoadState(header, footer);
        layout.addView(header);
        layout.addView(contentLayout);
        layout.addView(footer);
        // A ScrollView takes a single child, so the column is that child and getChildAt(0) in
        // onTouchEvent is the column.
        addView(layout);
    }

    public void setIXScrollViewListener(IXScrollViewListener listener) {
        state.actions = listener;
    }

    /**
     * 滑动状态交给列表的滑动监听（如滑动时暂停加载图片）
     */
    public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setView(View content) {
        if (content.getParent() == contentLayout) {
            return;
        }
        // A view may have only one parent and addView throws if it already has one, so the view is
        // detached from its old parent first.
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        contentLayout.removeAllViews();
        contentLayout.addView(content);
    }

    public void setContentView(ViewGroup content) {
        setView(content);
    }

    public void setPullRefreshEnable(boolean enable) {
        state.setPullRefreshEnable(enable);
    }

    public void setPullLoadEnable(boolean enable) {
        state.setPullLoadEnable(enable);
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
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                scrollStateChanged(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A refresh needs a recorded down, a downward drag longer than PULL_DISTANCE in
                // screen pixels, and the view scrolled to the top.
                if (downY >= 0 && ev.getRawY() - downY > PullLoadState.PULL_DISTANCE && getScrollY() == 0) {
                    state.startRefresh();
                } else if (getChildAt(0).getHeight() <= getScrollY() + getHeight()) {
                    state.startLoadMore();
                }
                // Cleared so a later release without its own down cannot reuse this start point.
                downY = -1;
                scrollStateChanged(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                break;
            default:
                break;
        }
        // The base class still handles the event, so normal scrolling and flinging go on.
        return super.onTouchEvent(ev);
    }

    private void scrollStateChanged(int state) {
        if (scrollListener != null) {
            // The listener gets null as its view, and only the TOUCH_SCROLL and IDLE states are
            // sent.
            scrollListener.onScrollStateChanged(null, state);
        }
    }
}
