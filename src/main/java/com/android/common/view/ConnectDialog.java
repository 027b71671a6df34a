/*
 * Shows a dialog with a title and two text buttons, one for Wi-Fi and one for play. It is built
 * only through showConnectDialog, which constructs it, sets the title, attaches both click
 * listeners and shows it. The private constructor inflates the layout, removes the title bar and
 * sizes the window relative to the screen.
 */
package com.android.common.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alranix.cam.vcarr.R;

public class ConnectDialog extends Dialog {

	private TextView titleView;
	private TextView wifiButton;
	private TextView playButton;

	private ConnectDialog(Context context) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.conndlg);
		// Touching outside the window does not dismiss the dialog.
		setCanceledOnTouchOutside(false);
		// set size
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The width is half the screen width and the height is 200/640 of the screen height. For
		// example, a 1920x1080 screen gives 960 by 337 pixels, since 1080*200/640 = 337.5 and
		// integer division truncates it.
		params.width = dm.widthPixels * 480 / 960;
		params.height = dm.heightPixels * 200 / 640;
		getWindow().setAttributes(params);

		titleView = this
				.findViewById(R.id.tv_title_connect_dialog);
		wifiButton = this
				.findViewById(R.id.tv_goto_wifi_dialog);
		playButton = this
				.findViewById(R.id.tv_goto_play_dialog);
	}

	public static ConnectDialog showConnectDialog(Context context, String title,
			View.OnClickListener wifiListener,
			View.OnClickListener playListener) {
		ConnectDialog dlg = new ConnectDialog(context);
		dlg.setTitleText(title);
		// The title and listeners are set before show(), so the first frame already has them.
		dlg.setButtonListeners(wifiListener, playListener);
		dlg.show();
		return dlg;
	}

	/**
	 * Either listener can be replaced later; passing null leaves that button with no click action.
	 */
	public void setButtonListeners(View.OnClickListener wifiListener,
			View.OnClickListener playListener) {
		wifiButton.setOnClickListener(wifiListener);
		playButton.setOnClickListener(playListener);
	}
	
	public void setTitleText(String title){
		titleView.setText(title);
	}

}
