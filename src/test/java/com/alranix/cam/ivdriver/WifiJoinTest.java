/*
 * Robolectric tests of joining the camera's Wi-Fi network. setUp shadows a scan that finds a WPA2
 * home network and the open network V-Car_7777. joined() starts MainActivity and waits for its
 * scan timer to enable a network. It then checks that exactly one configuration, the camera
 * network's, exists and is the one enabled. The last test calls WifiHelper.createConfiguration
 * directly to check how keys are written.
 */
package com.alranix.cam.ivdriver;

import static com.alranix.cam.ivdriver.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WifiJoinTest {
    final WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        MainActivity.device = null;
        shadowOf(wifi).setScanResults(Arrays.asList(
            ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
            ShadowScanResult.newInstance("V-Car_7777", "00:11:22:33:44:66", "[ESS]", -40, 2437)));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Destroys the activity and clears the static device, so the next test starts without
            // either.
            controller.pause().stop().destroy();
        }
        MainActivity.device = null;
    }

    /** Lets the main screen's scan timer join a network; gives the one configured network. */
    WifiConfiguration joined() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("join", () -> shadowOf(wifi).getLastEnabledNetwork() != null);
        assertEquals(1, wifi.getConfiguredNetworks().size());
        WifiConfiguration config = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"V-Car_7777\"", config.SSID);
        // The last enabled network id must match this configuration's id, which shows the join
        // used it.
        assertEquals(config.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        return config;
    }

    @Test
    public void scanJoinsAnOpenCameraNetwork() throws Exception {
        // An open network gets key management NONE.
        assertTrue(joined().allowedKeyManagement.get(KeyMgmt.NONE));
    }

    @Test
    public void storedConfigurationIsEnabledInsteadOfANewOne() throws Exception {
        WifiConfiguration stored = new WifiConfiguration();
        stored.SSID = "\"V-Car_7777\"";
        // A configuration already stored for the camera network must be enabled rather than a
        // second one added, and joined() also asserts that only one exists.
        int id = wifi.addNetwork(stored);
        assertEquals(id, joined().networkId);
    }

    @Test
    public void helperKeepsHexWepKeysBareAndQuotesOtherKeys() {
        WifiHelper helper = new WifiHelper(wifi);
        // 26 hex digits stay bare in wepKeys[0]. Ten characters with non-hex letters, and 12 hex
        // digits, are quoted as text.
        String hex26 = "0123456789abcdefABCDEF0123";
        assertEquals(hex26, helper.createConfiguration("cam", hex26, WifiCipherType.WIFICIPHER_WEP).wepKeys[0]);
        assertEquals("\"camera1234\"",
            helper.createConfiguration("cam", "camera1234", WifiCipherType.WIFICIPHER_WEP).wepKeys[0]);
        assertEquals("\"0123456789ab\"",
            helper.createConfiguration("cam", "0123456789ab", WifiCipherType.WIFICIPHER_WEP).wepKeys[0]);
        WifiConfiguration wpa = helper.createConfiguration("cam", "secret", WifiCipherType.WIFICIPHER_WPA);
        // A WPA key is quoted as a passphrase and uses WPA_PSK key management.
        assertEquals("\"secret\"", wpa.preSharedKey);
        assertTrue(wpa.allowedKeyManagement.get(KeyMgmt.WPA_PSK));
    }
}
