package com.normelor.receive;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

/**
 * Wraps WifiManager for the main screens: builds, adds and disables saved networks and reports
 * the current Wi-Fi connection. WifiSupport's static helpers use the same code.
 */
public class WifiAdmin {
    private static final String TAG = "WifiAdmin";

    static final int TYPE_OPEN = 0;
    static final int TYPE_WEP = 1;
    static final int TYPE_WPA = 3;

    private WifiManager mWifiManager;
    private ConnectivityManager mConnectivityManager;

    public WifiAdmin(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public WifiManager getmWifiManager() {
        return mWifiManager;
    }

    /** Type is TYPE_OPEN, TYPE_WEP or TYPE_WPA; the password is unused for an open network. */
    public static WifiConfiguration CreateWifiInfo(String SSID, String Password, int Type) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + SSID + "\"";
        if (Type == TYPE_WEP) {
            config.wepKeys[0] = "\"" + Password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (Type == TYPE_WPA) {
            config.preSharedKey = "\"" + Password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    /** Adds the network unless it is already saved, then connects to it. */
    public boolean addNetwork(WifiConfiguration wcg) {
        int netId = wcg.networkId;
        if (netId == -1) {
            netId = mWifiManager.addNetwork(wcg);
        }
        boolean enabled = mWifiManager.enableNetwork(netId, true);
        Log.d(TAG, "addNetwork " + wcg.SSID + " netId=" + netId + " enabled=" + enabled);
        return enabled;
    }

    /** The saved configuration of this SSID, or null. */
    WifiConfiguration isExsits(String SSID) {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (("\"" + SSID + "\"").equals(config.SSID)) {
                    return config;
                }
            }
        }
        return null;
    }

    public void disableNework(String SSID) {
        WifiConfiguration config = isExsits(SSID);
        if (config != null) {
            mWifiManager.disableNetwork(config.networkId);
            Log.d(TAG, "disableNework " + SSID + " netId=" + config.networkId);
        }
    }

    public NetworkInfo getNetworkInfo() {
        return mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }

    /** True while Wi-Fi is connected. */
    public boolean checkNet() {
        NetworkInfo info = getNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The connected network's SSID as WifiInfo gives it, in quotes. */
    public String getSSID() {
        return mWifiManager.getConnectionInfo().getSSID();
    }
}
