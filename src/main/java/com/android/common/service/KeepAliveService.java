/*
 * Runs as a sticky foreground service and, while alive, registers a ConnectivityReceiver that
 * opens MainActivity on the camera Wi-Fi. The static scheduleAlarm arms a five-minute repeating
 * wakeup alarm that starts the service again, and receivers call isServiceRunning first to skip
 * re-arming. On destroy the service unregisters the receiver and broadcasts the destroy action,
 * which BootReceiver answers by re-arming the alarm. The static launched flag is shared with
 * ConnectivityReceiver.
 */
package com.android.common.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.SystemClock;

import com.alranix.cam.util.Logger;
import com.alranix.cam.ivdriver.MainActivity;
import com.alranix.cam.vcarr.R;

import java.util.List;

public class KeepAliveService extends Service {

	private static String logTag = "cs-srv";
	/**
	 * One object per service instance, so onCreate and onDestroy register and unregister the same
	 * receiver.
	 */
	BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
	/**
	 * True once MainActivity has been opened for the current camera Wi-Fi connection, and reset
	 * when a connectivity change finds the device off it. It is static, so it survives service
	 * restarts within the same process.
	 */
	static boolean launched = false;

	public KeepAliveService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, never bound.
		return null;
	}

	/**
	 * A fixed request code and action give the same PendingIntent on every call, so setRepeating
	 * replaces any earlier alarm instead of adding one. after is a delay in milliseconds on the
	 * elapsed-realtime clock: 0 fires at once, then every 300000 ms (five minutes), waking the
	 * device if it is asleep.
	 */
	public static void scheduleAlarm(Context context, long after) {
		AlarmManager m = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, KeepAliveService.class);
		i.setAction("action.keepalive.event");
		PendingIntent pi = PendingIntent.getService(context, 1, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// repeat every five minutes
		m.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + after,
				300000L, pi);
	}

	/**
	 * Checks up to 0x100 (256) running services for one whose class name is this class and whose
	 * package is the caller's. An empty list returns false straight away.
	 */
	public static boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(0x100);
		if (serviceList.size() == 0) {
			return false;
		}

		for (int i = 0; i < serviceList.size(); i++) {
			ComponentName service = serviceList.get(i).service;
			if (service != null
					&& KeepAliveService.class.getName().equals(
							service.getClassName())
					&& context.getPackageName().equals(service.getPackageName())) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.log(logTag, "onCreate");
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopForeground(true);
		unregisterReceiver(connectivityReceiver);
		// BootReceiver listens for this action and re-arms the alarm if the service is no longer
		// running.
		sendBroadcast(new Intent("com.alranix.cam.ivdriver.destroy"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.log(logTag, "onStartCommand:"
				+ (intent == null ? "" : intent.getAction()));
		// Runs on every start, including each alarm firing, so the notification is re-posted under
		// the same id 273 rather than duplicated.
		showForegroundNotification(this);
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	private void showForegroundNotification(Context context) {
		@SuppressWarnings("deprecation")
		Notification.Builder builder = new Notification.Builder(context)
				.setTicker(getString(R.string.app_name))
				.setSmallIcon(R.drawable.app_logo);

		builder.setContentTitle(getString(R.string.app_name));
		builder.setContentText("keep alive");

		Intent intent = new Intent(this, MainActivity.class);
		// Tapping the notification opens MainActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);

		builder.setContentIntent(contentIntent);
		Notification notification = builder.getNotification();
		startForeground(273, notification);
	}

}
