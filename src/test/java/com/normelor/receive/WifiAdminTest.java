package com.normelor.receive;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WifiAdminTest {

    /** Types as the main screens pass them: 0 open, 1 WEP, 3 WPA; SSID and key go in quotes. */
    @Test
    public void typeChoosesKeyManagementAndKeyPlace() {
        WifiConfiguration open = WifiAdmin.CreateWifiInfo("CAM-1", null, 0);
        assertEquals("\"CAM-1\"", open.SSID);
        assertEquals("{" + KeyMgmt.NONE + "}", open.allowedKeyManagement.toString());
        assertNull(open.preSharedKey);
        WifiConfiguration wep = WifiAdmin.CreateWifiInfo("CAM-1", "12345678", 1);
        assertEquals("\"12345678\"", wep.wepKeys[0]);
        assertEquals("{" + KeyMgmt.NONE + "}", wep.allowedKeyManagement.toString());
        assertTrue(wep.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED));
        WifiConfiguration wpa = WifiAdmin.CreateWifiInfo("CAM-1", "12345678", 3);
        assertEquals("\"12345678\"", wpa.preSharedKey);
        assertNull(wpa.wepKeys[0]);
        assertEquals("{" + KeyMgmt.WPA_PSK + "}", wpa.allowedKeyManagement.toString());
    }
}
