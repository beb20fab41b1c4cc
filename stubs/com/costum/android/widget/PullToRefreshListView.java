/*
 * No header row, arrow or progress indicator is drawn, unlike the library widget, which shows one
 * at the top of the list during the pull and until onRefreshComplete.
 */
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * Working replacement for the pull-to-refresh list widget: a ListView that calls
 * OnRefreshListener.onRefresh when it is pulled down at its top and released, and not again until
 * onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

	/** How far, in dp, a pull must go before its release refreshes. */
	private static final int DISTANCIA_PUXAR = 60;
	private OnRefreshListener onRefreshListener;
	private boolean atualizando;
	private float inicioY = -1;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void onRefreshComplete() {
		atualizando = false;
	}

	/**
	 * Watches every touch, since the rows' own views may take the press before the list does.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			inicioY = noTopo() ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			float puxado = (event.getY() - inicioY) / getResources().getDisplayMetrics().density;
			if (inicioY >= 0 && noTopo() && puxado >= DISTANCIA_PUXAR && !atualizando && onRefreshListener != null) {
				atualizando = true;
				onRefreshListener.onRefresh();
			}
			inicioY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			inicioY = -1;
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	private boolean noTopo() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}
}
