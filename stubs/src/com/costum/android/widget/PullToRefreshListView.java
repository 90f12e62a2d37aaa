package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

// Stands in for PullToRefreshListView (com.costum.android.widget): a ListView that asks its
// listener to refresh when the user pulls the list down from its top. One refresh runs at a time,
// until onRefreshComplete. Like the library, it shows its refresh row as the list's header, so the
// adapter's rows start at list position 1.
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int PULL_DP = 80;

    private OnRefreshListener mRefreshListener;
    private boolean mRefreshing;
    private float mDownY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView refreshRow = new TextView(context);
        refreshRow.setText("\u2193");
        refreshRow.setGravity(Gravity.CENTER);
        addHeaderView(refreshRow, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    /** Starts a refresh: what a pull down at the top of the list does. */
    public void refresh() {
        if (!mRefreshing && mRefreshListener != null) {
            mRefreshing = true;
            mRefreshListener.onRefresh();
        }
    }

    public void onRefreshComplete() {
        mRefreshing = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = isAtTop() ? event.getY() : -1;
        } else if (event.getAction() == MotionEvent.ACTION_UP && mDownY >= 0 && isAtTop()
                && event.getY() - mDownY > PULL_DP * getResources().getDisplayMetrics().density) {
            refresh();
        }
        return super.onTouchEvent(event);
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }
}
