/*
 * Marker interface with no methods, accepted by LineMenuView.setOnClickActionListener.
 */
package com.android.common.view;

public interface OnMenuClickListener {
}
