/*
 * Drives KeepAliveService and its broadcast receivers through Robolectric shadows: the scheduled
 * alarm, Wi-Fi connectivity changes, the activity manager's list of running services, and the
 * activities and broadcasts the app sends. One test follows the service from its alarm through its
 * foreground notification and its launches on Wi-Fi connection to its destroy broadcast. The other
 * checks which broadcasts schedule the alarm. Every broadcast is followed by idling the main
 * looper, so receivers have run before anything is asserted.
 */
package com.android.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alranix.cam.ivdriver.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest {
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * Sets both the SSID and the Wi-Fi network state, then broadcasts CONNECTIVITY_ACTION; idling
     * the main looper delivers it before returning.
     */
    void wifi(boolean connected, String ssid) {
        android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
            ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0,
                true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmStartsServiceThatNotifiesAndOpensTheAppOncePerCameraConnection() {
        // An alarm is expected to be pending already when the test starts; its PendingIntent's
        // saved intent then starts the service.
        Intent alarm = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        ServiceController<KeepAliveService> controller =
            Robolectric.buildService(KeepAliveService.class, alarm).create().startCommand(0, 1);
        assertEquals(273, shadowOf(controller.get()).getLastForegroundNotificationId());
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("ivdriver", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("keep alive", notification.extras.getString(Notification.EXTRA_TEXT));

        // launched is static and so outlives any one service instance; it is cleared before
        // launches are counted.
        KeepAliveService.launched = false;
        wifi(true, "V-Car_0042");
        // getNextStartedActivity removes the intent it returns, so each check sees only activities
        // started since the previous check.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A second connected broadcast for the same network starts nothing; only after a
        // disconnect does the next connection start an activity again.
        wifi(true, "V-Car_0042");
        assertNull(shadowOf(app).getNextStartedActivity());
        wifi(false, "V-Car_0042");
        wifi(true, "V-Car_0042");
        assertNotNull(shadowOf(app).getNextStartedActivity());

        // Destroying the service is expected to broadcast the same destroy action that the second
        // test sends to the receivers.
        controller.destroy();
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
            .anyMatch(i -> "com.alranix.cam.ivdriver.destroy".equals(i.getAction())));
    }

    boolean alarmSetBy(String action) {
        // getNextScheduledAlarm removes the alarm it returns, so the empty loop drains every
        // alarm, and the peek afterwards sees only what this broadcast set.
        while (alarms.getNextScheduledAlarm() != null) {
            // clears the alarms set so far
        }
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        return alarms.peekNextScheduledAlarm() != null;
    }

    @Test
    public void receiversSetTheAlarmOnlyWhenTheServiceIsNotRunning() {
        // While no running service is listed, the boot, destroy and connectivity broadcasts each
        // schedule the alarm.
        assertTrue(alarmSetBy(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(alarmSetBy("com.alranix.cam.ivdriver.destroy"));
        assertTrue(alarmSetBy(ConnectivityManager.CONNECTIVITY_ACTION));
        // Once KeepAliveService is listed as running, none of the three broadcasts schedules the
        // alarm.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, KeepAliveService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
            .setServices(Collections.singletonList(running));
        assertTrue(!alarmSetBy(Intent.ACTION_BOOT_COMPLETED) && !alarmSetBy("com.alranix.cam.ivdriver.destroy")
            && !alarmSetBy(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
