/*
 * Builds WifiConfiguration objects for a given SSID and cipher type, and starts connection
 * attempts on a background thread through WifiConnectTask. createConfiguration quotes the SSID as
 * the platform expects and picks key handling by type. Open networks get no key management. WEP
 * takes a raw hex key or a quoted ASCII key. WPA uses PSK with TKIP and CCMP. findConfiguration
 * looks up a saved network by the same quoted SSID.
 */
package com.alranix.cam.ivdriver;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.GroupCipher;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.PairwiseCipher;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

public class WifiHelper {
    WifiManager wifiManager;

    public WifiHelper(WifiManager manager) {
        wifiManager = manager;
    }

    /**
     * 查看以前是否也配置过这个网络
     *
     * @param SSID SSID
     * @return config
     */
    final WifiConfiguration findConfiguration(String SSID) {
        WifiConfiguration tempConfig = null;
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        Iterator<WifiConfiguration> iterator = existingConfigs.iterator();

        WifiConfiguration existingConfig;
        // Saved SSIDs are stored in quotes, so the argument is wrapped before comparing. The loop
        // returns the first match, or null when no saved network matches. For example, searching
        // for V-Car matches a saved SSID of "V-Car".
        do {
            if (!iterator.hasNext()) {
                return tempConfig;
            }

            existingConfig = iterator.next();
        } while (!existingConfig.SSID.equals("\"" + SSID + "\""));

        tempConfig = existingConfig;
        return tempConfig;
    }

    /**
     * enable wifi
     *
     * @return enable
     */
    final boolean enableWifi() {
        // Returns true at once if Wi-Fi is already on. Otherwise it returns the result of
        // setWifiEnabled, which only means the request was accepted, not that Wi-Fi is up yet.
        boolean enable = wifiManager.isWifiEnabled();
        if (!enable) {
            enable = wifiManager.setWifiEnabled(true);
        }
        return enable;
    }

    /**
     * 创建一个WifiConfiguration
     *
     * @param SSID 网络名称
     * @param key  秘密
     * @param type 加密方式
     * @return wifiConfig
     */
    final WifiConfiguration createConfiguration(String SSID, String key, WifiCipherType type) {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        // All the allowed sets are cleared so that only the bits set below apply.
        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.allowedGroupCiphers.clear();
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedPairwiseCiphers.clear();
        wifiConfig.allowedProtocols.clear();
        // The platform expects an ASCII SSID wrapped in double quotes.
        wifiConfig.SSID = "\"" + SSID + "\"";

        if (type == WifiCipherType.WIFICIPHER_NOPASS) {
            wifiConfig.allowedKeyManagement.set(KeyMgmt.NONE);
        }
        if (type == WifiCipherType.WIFICIPHER_WEP) {
            // A hex key goes in raw, and anything else is quoted as an ASCII key. For example, a
            // 10-digit hex key stays as it is, while abc12 becomes "abc12". An empty key leaves
            // wepKeys unset. Key 0 is used for transmitting.
            if (!TextUtils.isEmpty(key)) {
                if (isHexKey(key)) {
                    wifiConfig.wepKeys[0] = key;
                } else {
                    wifiConfig.wepKeys[0] = "\"" + key + "\"";
                }
            }
            wifiConfig.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
            wifiConfig.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
            wifiConfig.allowedKeyManagement.set(KeyMgmt.NONE);
            wifiConfig.wepTxKeyIndex = 0;
        }
        if (type == WifiCipherType.WIFICIPHER_WPA) {
            // Both TKIP and CCMP are allowed as group and pairwise ciphers. hiddenSSID makes the
            // platform probe for the network by name.
            wifiConfig.preSharedKey = "\"" + key + "\"";
            wifiConfig.hiddenSSID = true;
            wifiConfig.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
            wifiConfig.allowedGroupCiphers.set(GroupCipher.TKIP);
            wifiConfig.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(GroupCipher.CCMP);
            wifiConfig.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
            wifiConfig.status = WifiConfiguration.Status.ENABLED;
        }
        return wifiConfig;
    }

    /**
     * Whether the WEP key is a hex key of 10, 26 or 58 digits.
     *
     * @param wepKey wepKey
     * @return true for a hex key
     */
    private static boolean isHexKey(String wepKey) {
        int len = wepKey.length();
        // Only lengths 10, 26 and 58 are accepted. A 12-character string fails here at once, even
        // if every character is a hex digit.
        if (len != 10 && len != 26 && len != 58) {
            return false;
        } else {
            return isHexString(wepKey);
        }
    }

    /**
     * Whether every character is a hex digit.
     *
     * @param s str
     * @return true for a hex string
     */
    private static boolean isHexString(String s) {
        // Scans from the end, and any character that is not a hex digit, in either case, returns
        // false. An empty string would pass, but isHexKey never passes one.
        for (int i = s.length() - 1; i >= 0; --i) {
            char c = s.charAt(i);
            if ((c < '0' || c > '9') && (c < 'A' || c > 'F') && (c < 'a' || c > 'f')) {
                return false;
            }
        }

        return true;
    }


    public void connect(String ssid, String pwd, WifiCipherType cipherType) {
        // Each call starts a new thread that runs WifiConnectTask away from the caller's thread.
        // Nothing here waits for the thread or tracks earlier ones.
        Thread thread = new Thread(new WifiConnectTask(this, ssid, pwd, cipherType));
        thread.start();
    }
}
