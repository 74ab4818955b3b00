/*
 * Gets ConnectivityManager, WifiManager and LocationManager from the given context to answer
 * connectivity questions and to request networks with a callback. registerNetwork stores its
 * callback in a static field, so unregisterNetwork on any instance releases the most recent one,
 * and a second registration replaces the stored callback.
 */
package com.module;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

public class NetworkUtil {

    private Context mActivity;
    private ConnectivityManager mConnectivityManager;
    private WifiManager mWifiManager;
    private LocationManager mLocationManager;
    private static ConnectivityManager.NetworkCallback mNetworkCallback;

    public NetworkUtil(Context context) {
        mActivity = context;
        mConnectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        mWifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mLocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Walks every network and keeps the last Wi-Fi entry. Returns true only if one exists, it is
     * connected and the current SSID contains the given name.
     */
    public boolean isNetworkConnected(String ssid) {
        Network[] allNetworks = mConnectivityManager.getAllNetworks();
        NetworkInfo wifiInfo = null;

        for (Network network : allNetworks) {
            NetworkInfo info = mConnectivityManager.getNetworkInfo(network);
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                wifiInfo = info;
            }
        }
        if(wifiInfo == null)
            return false;
        WifiInfo cwifiInfo = mWifiManager.getConnectionInfo();
        // getSSID usually reports the name in double quotes, and the substring match with contains
        // still succeeds for an unquoted argument.
        return  wifiInfo != null && cwifiInfo.getSSID().contains(ssid) && wifiInfo.isConnected();
    }

    public boolean isMobileNetworkConnected() {
        Network[] allNetworks = mConnectivityManager.getAllNetworks();
        NetworkInfo mobileInfo = null;

        for (Network network : allNetworks) {
            NetworkInfo info = mConnectivityManager.getNetworkInfo(network);
            // The first mobile entry found ends the scan, and the result depends on that entry's
            // connected state alone.
            if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                mobileInfo = info;
                break;
            }
        }
        return mobileInfo != null && mobileInfo.isConnected();
    }

    public boolean isWifiConnect() {
        boolean result = true;
        // Uses the per-type lookup instead of scanning all networks, and reports true only when
        // the Wi-Fi entry is connected.
        NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (!info.isConnected()) {
            return false;
        }
        return result;
    }

    public String getSsid()
    {
        WifiInfo cwifiInfo = mWifiManager.getConnectionInfo();
        // Returned exactly as the platform reports it, so it may include surrounding quotes.
        return cwifiInfo.getSSID();
    }

    public void registerNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback)
    {
        mNetworkCallback = callback;
        // From API 29 the request uses a 10000 ms timeout, after which the callback's
        // onUnavailable fires. Below that, the request stays pending until it is unregistered.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
            mConnectivityManager.requestNetwork(request, callback, 10000);
        }
        else
        {
            mConnectivityManager.requestNetwork(request, callback);
        }
    }

    public void unregisterNetwork() {
        if (mNetworkCallback != null) {
            mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
        }
        // Clearing the field means a repeated call does not unregister the same callback again.
        mNetworkCallback = null;
    }

    public WifiManager getWifiManager() {
        return mWifiManager;
    }

    public ConnectivityManager getConnectivityManager() {
        return mConnectivityManager;
    }

    public LocationManager getLocationManager() {
        return mLocationManager;
    }
}
