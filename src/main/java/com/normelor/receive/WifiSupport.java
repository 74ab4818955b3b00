/*
 * A static front for WifiAdmin: the calls that need system services build a fresh WifiAdmin from
 * the given context, and creating a configuration maps the enum to WifiAdmin's type codes.
 */
package com.normelor.receive;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

/** Static Wi-Fi helpers for the list and main screens; the work is WifiAdmin's. */
public class WifiSupport {

    /**
     * Only open and WPA are listed, so a WEP configuration cannot be made through this class.
     */
    public enum WifiCipherType {
        WIFICIPHER_NOPASS(WifiAdmin.TYPE_OPEN),
        WIFICIPHER_WPA(WifiAdmin.TYPE_WPA);

        final int mType;

        WifiCipherType(int type) {
            mType = type;
        }
    }

    public static WifiConfiguration isExsits(String SSID, Context context) {
        return new WifiAdmin(context).isExsits(SSID);
    }

    public static WifiConfiguration createWifiConfig(String SSID, String password, WifiCipherType type) {
        return WifiAdmin.CreateWifiInfo(SSID, password, type.mType);
    }

    /**
     * WifiAdmin adds the configuration only when its networkId is -1, then enables it and returns
     * whether enabling succeeded.
     */
    public static boolean addNetWork(WifiConfiguration config, Context context) {
        return new WifiAdmin(context).addNetwork(config);
    }
}
