/*
 * Sets itself up as a horizontal, vertically centred LinearLayout with wrap-content size and a
 * translucent background when inflated from XML. It stores a layout inflater, and an
 * OnMenuClickListener supplied through setOnClickActionListener.
 */
package com.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.alranix.cam.vcarr.R;

public class LineMenuView extends LinearLayout {

	private OnMenuClickListener clickListener;
	private LayoutInflater inflater;

	public LineMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Gravity and orientation are set in code, so they apply whatever the XML attributes say.
		setGravity(Gravity.CENTER_VERTICAL);
		setOrientation(LinearLayout.HORIZONTAL);
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setBackgroundResource(R.color.translucent);
	}

	public void setOnClickActionListener(OnMenuClickListener listener) {
		this.clickListener = listener;
	}
}
