/*
 * Timer job for MainActivity. When Wi-Fi is enabled but the phone is not on a camera network, or
 * has no current network, it starts a scan. It joins the first result whose SSID contains a camera
 * marker as an open network, then schedules ConnectChecker two seconds later.
 */
package com.alranix.cam.ivdriver;

import android.net.wifi.ScanResult;

import java.util.List;
import java.util.TimerTask;

class WifiScanTask extends TimerTask {
    final MainActivity activity;

    WifiScanTask(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void run() {
        if (!activity.wifiManager.isWifiEnabled()) {
            return;
        }
        if (!App.isCameraWifi(activity) || activity.wifiManager.getConnectionInfo().getNetworkId() == -1) {
            // startScan returns before the scan finishes, so getScanResults holds the results of
            // the latest completed scan, which may come from an earlier run.
            activity.wifiManager.startScan();
            List<ScanResult> wifiList = activity.wifiManager.getScanResults();
            for (ScanResult scanResult : wifiList) {
                String ssid = scanResult.SSID;
                if (ssid != null && (ssid.contains("SENONCAM")
                                     || ssid.contains("V-Car")
                                     || ssid.contains("DEF-")
                                     || ssid.contains("BOYOCAM"))) {
                    WifiHelper helper = new WifiHelper(activity.wifiManager);
                    // Joins with an empty password as an open network. This runs on the timer
                    // thread, but ConnectChecker is posted to MainActivity's handler.
                    helper.connect(ssid, "", WifiCipherType.WIFICIPHER_NOPASS);
                    MainActivity.handler.postDelayed(activity.connectChecker, 2000);
                    // one network at a time
                    break;
                }
            }
        }
    }
}
