/*
 * Callbacks that TitleBarLayout invokes when its back or forward button is clicked.
 */
package com.android.common.view;

public interface TitleBarListener {

	public void onBackClick();
	
	public void onForwardClick();
}
