/*
 * On any broadcast it receives, whatever the action, checks whether KeepAliveService is running
 * and, if not, arms its repeating alarm to fire at once.
 */
package com.android.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.common.service.KeepAliveService;
import com.alranix.cam.util.Logger;

public class NetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("cs-netrcv", "NetworkReceiver intent :" + intent);
		//检查keepalive service是否存活
		if (!KeepAliveService.isServiceRunning(context)) {
			KeepAliveService.scheduleAlarm(context, 0);
		}
	}

}
