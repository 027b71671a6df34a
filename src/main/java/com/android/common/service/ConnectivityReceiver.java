/*
 * Listens for connectivity changes on behalf of KeepAliveService and opens MainActivity once each
 * time the device joins the camera's Wi-Fi. It uses the service's static launched flag so that
 * repeated broadcasts during the same connection do not launch it again.
 */
package com.android.common.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.alranix.cam.util.Logger;
import com.alranix.cam.util.NetworkUtils;
import com.alranix.cam.ivdriver.App;
import com.alranix.cam.ivdriver.MainActivity;

class ConnectivityReceiver extends BroadcastReceiver {
	
	final KeepAliveService keepAliveService;
	
	 ConnectivityReceiver(KeepAliveService keepAliveService) {
		this.keepAliveService = keepAliveService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("cs-service", "NetworkReceiver intent :" + intent);
		// Other actions are ignored and leave the launched flag as it is.
		if (intent != null
				&& ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
						.getAction())) {
			if (NetworkUtils.isWifiConnected(context) && App.isCameraWifi(context)) {
				// One-shot per connection: any change off the camera's Wi-Fi re-arms the launch.
				if(!KeepAliveService.launched){
					KeepAliveService.launched = true;
					Intent launchIntent = new Intent(context, MainActivity.class);
					// NEW_TASK is needed because the context passed to a receiver is not an
					// Activity.
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(launchIntent);
				}
			}else{
				KeepAliveService.launched = false;
			}
		}
	}
}
