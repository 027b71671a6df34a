/*
 * Connects to a Wi-Fi network on whatever thread runs it. It turns Wi-Fi on through WifiHelper and
 * polls until the radio leaves the enabling state. It then reuses a saved configuration for the
 * SSID, or builds, adds and enables a new one. The helper's wifiManager is dereferenced directly,
 * so it must be set before run is called.
 */
package com.alranix.cam.ivdriver;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

class WifiConnectTask implements Runnable {
    private String ssid;
    private String password;
    private WifiCipherType cipherType;
    final WifiHelper manager;

    public WifiConnectTask(WifiHelper helper, String ssid, String pass, WifiCipherType type) {
        manager = helper;
        this.ssid = ssid;
        password = pass;
        cipherType = type;
    }

    @Override
    public void run() {
        manager.enableWifi();
        // 等待wifi打开
        while (manager.wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ie) {
                Log.e("WifiAutoConnectManager", ie.toString());
            }
        }
        WifiConfiguration wifi = manager.findConfiguration(ssid);
        // 先查看网络列表中是否已经有存储的网络名
        if (wifi != null) {
            // 如果存在该网络名，直接使用该网络进行连接
            boolean b = manager.wifiManager.enableNetwork(wifi.networkId, true);
            Log.e("WifiAutoConnectManager", " b =" + b);
        } else {
            // 如果不存在该网络名，创建一条配置信息，并进行连接
            WifiConfiguration wifiConfig = manager.createConfiguration(ssid, password, cipherType);
            if (wifiConfig == null) {
                Log.d("WifiAutoConnectManager", "wifiConfig is null!");
            } else {
                // addNetwork returns the id that enableNetwork needs; passing true makes the
                // system try this network in place of the others.
                int netID = manager.wifiManager.addNetwork(wifiConfig);
                boolean enabled = manager.wifiManager.enableNetwork(netID, true);
                Log.d("WifiAutoConnectManager", "enableNetwork status enable=" + enabled);
                boolean connected = manager.wifiManager.reconnect();
                Log.d("WifiAutoConnectManager", "enableNetwork connected=" + connected);
            }
        }
    }
}
