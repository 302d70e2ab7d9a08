/*
 * Holds the refresh and load-more flags shared by a list's header and footer views, and keeps
 * their text and visibility in step. The owning view calls startRefresh or startLoadMore when a
 * gesture fires; these set a busy flag, update the views and call the Actions callback. The owner
 * later calls stopRefresh, stopLoadMore or loadComplete to clear the flag. Every state change ends
 * in update, which is the only method that touches the views.
 */
package com.garvenor.swanapp.view.custom;

import android.view.View;
import android.widget.TextView;

import com.garvenor.swanapp.R;

/**
 * XListView 与 XScrollView 共用的表头（下拉刷新）、表尾（加载更多）状态
 */
class PullLoadState {

    /** 下拉超过这个距离（px）松手即刷新 */
    static final int PULL_DISTANCE = 100;

    interface Actions {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView headerText;
    private final TextView headerTime;
    private final TextView footerText;
    /**
     * The owning view sets this directly, and while it is null neither start method does anything.
     */
    Actions actions;

    boolean pullRefreshEnable = true;
    boolean pullLoadEnable = true;
    private boolean refreshing;
    private boolean loading;
    private boolean complete;

    PullLoadState(View header, View footer) {
        headerText = (TextView) header.findViewById(R.id.xlistview_header_hint);
        headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        footerText = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
        // Tapping the footer is a manual load-more, subject to the same checks as an automatic
        // one.
        footerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        update();
    }

    void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        update();
    }

    void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Re-enabling load-more also clears the no-more-data mark.
        complete = false;
        update();
    }

    void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    /** 刷新后的数据可能还有下一页 */
    void stopRefresh() {
        refreshing = false;
        complete = false;
        update();
    }

    void stopLoadMore() {
        loading = false;
        update();
    }

    /** 没有更多数据：不再加载更多 */
    void loadComplete() {
        loading = false;
        complete = true;
        update();
    }

    void startRefresh() {
        // The busy flag blocks a second refresh until stopRefresh. A load in progress does not
        // block a refresh.
        if (pullRefreshEnable && !refreshing && actions != null) {
            refreshing = true;
            update();
            actions.onRefresh();
        }
    }

    void startLoadMore() {
        // Load-more is refused while refreshing or after loadComplete, so a page request cannot
        // overlap a reload or run past the last page.
        if (pullLoadEnable && !loading && !complete && !refreshing && actions != null) {
            loading = true;
            update();
            actions.onLoadMore();
        }
    }

    private void update() {
        // The header text and time show only during a refresh. The footer shows whenever load-more
        // is enabled, and in its text complete takes priority over loading.
        int header = pullRefreshEnable && refreshing ? View.VISIBLE : View.GONE;
        headerText.setVisibility(header);
        headerTime.setVisibility(header);
        footerText.setVisibility(pullLoadEnable ? View.VISIBLE : View.GONE);
        footerText.setText(complete ? R.string.xlistview_footer_hint_complete
                : loading ? R.string.xlistview_footer_hint_loading : R.string.xlistview_footer_hint_normal);
    }
}
