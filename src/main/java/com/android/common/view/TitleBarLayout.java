/*
 * Provides a title bar that inflates a layout holding back and forward image buttons and a title
 * text, and forwards clicks on the two buttons to a single TitleBarListener. Its setters change
 * the icons and the title, and reject zero resource ids, null drawables and empty strings with
 * IllegalArgumentException. The constructor inflates before binding, so the id lookups find the
 * inflated views.
 */
package com.android.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alranix.cam.vcarr.R;

public class TitleBarLayout extends RelativeLayout implements View.OnClickListener{

	//layout
	private RelativeLayout titleContainer;
	//button
	private ImageView backButton;
	private ImageView forwardButton;
	//text
	private TextView titleText;
	//listener
	private TitleBarListener titleBarListener;
	
	public TitleBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
		bindViews();
	}
	
	private void bindViews(){
		backButton = findViewById(R.id.title_back);
		forwardButton = findViewById(R.id.title_forward);
		titleText = findViewById(R.id.title_text);
		backButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
	}
	
	private void inflateLayout(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating without a parent drops the layout root's own layout parameters, so addView
		// gives it default ones.
		titleContainer = (RelativeLayout) inflater.inflate(R.layout.view_title_layout,	null);
		addView(titleContainer);
		setBackgroundResource(R.drawable.tab_bar_bg);
	}

	@Override
	public void onClick(View v) {
		if(titleBarListener == null){
			return;
		}else{
			if(R.id.title_back == v.getId()){
				titleBarListener.onBackClick();
			}else if(R.id.title_forward == v.getId()){
				titleBarListener.onForwardClick();
			}
		}
	}
	
	public void setBackIcon(int iconResId){
		// Zero is rejected instead of being used to clear the icon.
		if(iconResId == 0){
			throw new IllegalArgumentException("can not set res id 0!");
		}
		backButton.setImageResource(iconResId);
	}
	
	public void setBackIcon(Drawable drawable){
		if(drawable == null){
			throw new IllegalArgumentException("can not set drawable null!");
		}
		backButton.setImageDrawable(drawable);
	}
	
	public void setForwardIcon(int iconResId){
		if(iconResId == 0){
			throw new IllegalArgumentException("can not set res id 0!");
		}
		forwardButton.setImageResource(iconResId);
	}
	
	public void setForwardIcon(Drawable drawable){
		if(drawable == null){
			throw new IllegalArgumentException("can not set drawable null!");
		}
		forwardButton.setImageDrawable(drawable);
	}
	
	/**
	 * Passing null removes the listener, after which clicks do nothing.
	 */
	public void setOnTitleBarListener(TitleBarListener titleBarListener){
		this.titleBarListener = titleBarListener;
	}

	public void setTitleText(int textResId){
		// A zero resource id is treated as an empty title and rejected.
		if(textResId == 0){
			throw new IllegalArgumentException("can not set empty title text!");
		}
		titleText.setText(textResId);
	}
	public void setTitleText(String titleStr){
		if(TextUtils.isEmpty(titleStr)){
			throw new IllegalArgumentException("can not set empty title text!");
		}
		titleText.setText(titleStr);
	}
}
