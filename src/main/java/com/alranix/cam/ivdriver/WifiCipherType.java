/*
 * Lists the cipher kinds a Wi-Fi network configuration can be created for.
 */
package com.alranix.cam.ivdriver;

// Wifi加密相关
public enum WifiCipherType {
    WIFICIPHER_WEP,
    WIFICIPHER_WPA,
    WIFICIPHER_NOPASS,
    WIFICIPHER_INVALID
}
