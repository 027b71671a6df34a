package com.android.common.view;

import android.view.View;

public interface PinnedHeaderAdapter {

	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	/**
	 * Computes the desired state of the pinned header for the given position of
	 * the first visible list item. Allowed return values are
	 * {@link #PINNED_HEADER_GONE}, {@link #PINNED_HEADER_VISIBLE} or
	 * {@link #PINNED_HEADER_PUSHED_UP}.
	 */
	int getPinnedHeaderState(int position);

	/**
	 * alpha runs 0 to 255: 255 when fully shown, lower while being pushed up.
	 */
	void configurePinnedHeader(View header, int position, int alpha);
}
