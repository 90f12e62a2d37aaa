package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

// Stands in for PullAndLoadListView (com.costum.android.widget): a pull-to-refresh list that also
// asks its listener for more rows once the user has scrolled to its last row. One load runs at a
// time, until onLoadMoreComplete; onLoadMoreComplete(0) (an empty page: the end of the list) stops
// further loads until the list is refreshed.
public class PullAndLoadListView extends PullToRefreshListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener mLoadMoreListener;
    private boolean mLoadingMore;
    private boolean mAtEnd;

    public PullAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void onLoadMoreComplete(int pageLoaded) {
        mLoadingMore = false;
        mAtEnd = pageLoaded == 0;
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        mAtEnd = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mLoadMoreListener != null && !mLoadingMore && !mAtEnd && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            mLoadingMore = true;
            mLoadMoreListener.onLoadMore();
        }
    }
}
