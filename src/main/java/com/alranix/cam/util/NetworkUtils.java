/*
 * Reads Wi-Fi state through the system services of a given context.
 */
package com.alranix.cam.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkUtils {

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = getConnectivityManager(context);
		// TYPE_WIFI asks only about the Wi-Fi network, so a connection through any other network
		// returns false.
		NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiNetwork.getState() == NetworkInfo.State.CONNECTED;
	}
	
	public static String getWifiSsid(Context context){
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wm.getConnectionInfo();
		String ssid = null;
		if (wifiInfo != null) {
			ssid = wifiInfo.getSSID();
			if(ssid!=null){
				// The platform reports an SSID wrapped in double quotes. Every quote is stripped,
				// so "Home" becomes Home.
				ssid = ssid.replaceAll("\"", "");
			}
		}
		return ssid;
	}

	private static ConnectivityManager getConnectivityManager(Context ctx) {
		return (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
