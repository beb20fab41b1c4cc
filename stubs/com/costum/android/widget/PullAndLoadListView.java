package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * Working replacement for the pull-and-load list widget: a PullToRefreshListView that also calls
 * OnLoadMoreListener.onLoadMore once a scroll shows its last row, and not again until
 * onLoadMoreComplete.
 */
public class PullAndLoadListView extends PullToRefreshListView implements AbsListView.OnScrollListener {

	private OnLoadMoreListener onLoadMoreListener;
	private boolean carregando;

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public PullAndLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	public void onLoadMoreComplete() {
		carregando = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (onLoadMoreListener != null && !carregando && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Loading shows no footer row here, unlike the library widget, which shows a progress
			// footer until onLoadMoreComplete.
			carregando = true;
			onLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
