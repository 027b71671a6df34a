/*
 * Draws an extra header view over the top of the list, pinned in place while rows scroll beneath
 * it. The adapter must also implement PinnedHeaderAdapter, which decides for the first visible
 * position whether the header is gone, visible or being pushed up, and fills in its content and
 * alpha. The header is measured and laid out with the list, repositioned in configureHeaderView,
 * and drawn after the rows in dispatchDraw.
 */
package com.android.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {

	private boolean pinnedHeaderVisible;
	private View pinnedHeaderView;
	private PinnedHeaderAdapter adapter;

	private int pinnedWidth;
	private int pinnedHeight;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The cast throws ClassCastException for an adapter that does not implement
		// PinnedHeaderAdapter.
		this.adapter = (PinnedHeaderAdapter) adapter;
	}

	public void setPinnedHeaderView(View pinnedHeaderView) {
		this.pinnedHeaderView = pinnedHeaderView;

		if (this.pinnedHeaderView != null) {
			// Edge fading is turned off once a header is set, and is not restored if the header is
			// later cleared.
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (pinnedHeaderView != null) {
			// The header is not a child of the list, so it has to be measured here explicitly.
			measureChild(pinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
			pinnedWidth = pinnedHeaderView.getMeasuredWidth();
			pinnedHeight = pinnedHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (pinnedHeaderView != null) {
			pinnedHeaderView.layout(0, 0, pinnedWidth, pinnedHeight);
			// The header state is re-evaluated for the current first visible row after every
			// layout pass.
			configureHeaderView(getFirstVisiblePosition());
		}
	}
	
	/**
	 * Requires setAdapter to have been called if a header is set, because adapter is dereferenced
	 * here.
	 */
	public void configureHeaderView(int position) {
		if (pinnedHeaderView == null) {
			return;
		}

		int state = adapter.getPinnedHeaderState(position);
		switch (state) {
		case PinnedHeaderAdapter.PINNED_HEADER_GONE:
			pinnedHeaderVisible = false;
			break;

		case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
			adapter.configurePinnedHeader(pinnedHeaderView, position, 255);
			// Re-lays the header out only if an earlier pushed-up state left it shifted.
			if (pinnedHeaderView.getTop() != 0) {
				pinnedHeaderView.layout(0, 0, pinnedWidth, pinnedHeight);
			}
			pinnedHeaderVisible = true;
			break;

		case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			// Assumes at least one row is visible.
			View firstView = getChildAt(0);
			int bottom = firstView.getBottom();
			int itemHeight = firstView.getHeight();
			int headerHeight = pinnedHeaderView.getHeight();
			int y = 0;
			int alpha;
			// fade the header out while the next section pushes it up
			if (bottom < headerHeight) {
				y = (bottom - headerHeight);
				alpha = 255 * (headerHeight + y) / headerHeight;
			} else {
				alpha = 255;
			}
			adapter.configurePinnedHeader(pinnedHeaderView, position, alpha);
			if (pinnedHeaderView.getTop() != y) {
				pinnedHeaderView.layout(0, y, pinnedWidth, pinnedHeight + y);
			}
			pinnedHeaderVisible = true;
			break;
		}
	}

    @Override
    protected void dispatchDraw(Canvas canvas) { 
        super.dispatchDraw(canvas); 
        if (pinnedHeaderVisible) { 
            // Drawn after the rows so that the header covers them.
            drawChild(canvas, pinnedHeaderView, getDrawingTime()); 
        } 
    } 
	
}
