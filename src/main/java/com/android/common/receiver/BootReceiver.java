/*
 * Restarts the keep-alive cycle after device boot, or after KeepAliveService broadcasts its own
 * destruction. In either case it arms the repeating alarm with no delay, but only when the service
 * is not already running.
 */
package com.android.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.common.service.KeepAliveService;
import com.alranix.cam.util.Logger;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("cs-bootrcv","BootReceiver onReceive:"
				+ (intent == null ? "" : intent.getAction()));
		// A null intent is logged with an empty action and then ignored.
		if (intent == null) {
			return;
		}
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
				|| "com.alranix.cam.ivdriver.destroy".equals(intent.getAction())) {
			if (!KeepAliveService.isServiceRunning(context)) {
				KeepAliveService.scheduleAlarm(context, 0);
			}
		}
	}

}
