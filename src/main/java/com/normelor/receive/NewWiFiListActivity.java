/*
 * Keeps a list of camera Wi-Fi networks in mDeviceWifiList, stores it as a JSON array under
 * SSID_LIST in shared preferences, and shows it through a SimpleAdapter. Tapping a row opens
 * NewMainActivity with that entry's NAME, PWD and ENCRYPED. Long-pressing a row asks whether to
 * remove it. Picking a network in WifiSelectPopWindow sets mSSID and position; confirm then asks
 * Android for that Wi-Fi, using a network specifier on Q and later or a saved configuration below
 * Q. When mNetworkCallback reports the network available, the process is bound to it and
 * NewMainActivity is opened. onStart registers the scan receiver, and onStop unregisters it and
 * saves the list, so the two calls come in pairs.
 */
package com.normelor.receive;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.module.NetworkUtil;
import com.melrelia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewWiFiListActivity extends BaseActivity {


    private View view;
    private TextView tv_selectSSID;
    private Button btn_confirm;
    private WifiSelectPopWindow mWifiSelectPopWindow;
    private NetworkUtil mNetworkUtil;
    /**
     * Name of the network picked in the popup. It stays empty until a pick, and confirm refuses to
     * act while it is empty.
     */
    private String mSSID="";

    /**
     * setNetworkSuggertions clears this before adding, so it holds at most one suggestion, for the
     * last ssid passed in.
     */
    List<WifiNetworkSuggestion> mNetworkSuggestionlist = new ArrayList<>();
    private WifiManager mWifiManager;
    private ListView lv_wifi;
    /**
     * Each map holds a single entry under the key JSONOBJ: the JSON object for one camera. The
     * adapter reads this same list, so every change must be followed by notifyDataSetChanged.
     */
    private List<Map<String, JSONObject>> mDeviceWifiList;
    private SimpleAdapter mSimpleAdapter;
    private LayoutInflater mInflator;
    private JSONArray mDeviceListInSharePreference;
    private SharedPreferences mSharedPreferences;
    /**
     * Row in mDeviceWifiList of the SSID picked in the popup, or -1 if that SSID is not listed; it
     * is 0 until the first pick.
     */
    private int position = 0;
    private String name;
    /**
     * Overwritten only when a tapped entry has an ENCRYPED key; otherwise the value from an
     * earlier tap is sent again.
     */
    private String encrypted = "";
    /**
     * Holds the row views cached on a recycled list item. It also names the Intent extra keys, and
     * POS, PWD, NAME and ENCRYPED share their text with the JSON keys the entries use.
     */
    public static class ViewHolder {
        public static final String POS = "POS";
        public static final String JSONOBJ = "JSONOBJ";
        public static final String PWD = "PWD";
        public static final String NAME = "NAME";
        static final String ENCRYPED = "ENCRYPED";
        ImageView iv_camera_gb, iv_delete;
        TextView tv_camera_name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_list);
        mNetworkUtil = new NetworkUtil(this);
        mWifiSelectPopWindow =new WifiSelectPopWindow(this,listener);
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        mInflator = this.getLayoutInflater();
        mDeviceWifiList = new ArrayList<>();
        // The from/to arrays are passed, but getView is overridden and the maps hold no "image" or
        // "text" keys, so only the name text is filled, straight from the JSON entry.
        mSimpleAdapter = new SimpleAdapter(this, mDeviceWifiList, R.layout.item_wifi_camera,new String []{"image","text"},new int[]{R.id.iv_camera_gb,R.id.tv_camera_name}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ViewHolder viewHolder;
                // General ListView optimization code.
                if (convertView == null) {
                    convertView = mInflator.inflate(R.layout.item_wifi_camera, null);
                    viewHolder = new ViewHolder();
                    viewHolder.tv_camera_name = (TextView) convertView.findViewById(R.id.tv_camera_name);
                    viewHolder.iv_camera_gb = (ImageView) convertView.findViewById(R.id.iv_camera_gb);
                    viewHolder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                try {

                    // If the entry has no NAME, getString throws, the catch logs it, and the
                    // recycled row keeps whatever text it showed before.
                    JSONObject jsonObject = mDeviceWifiList.get(position).get(ViewHolder.JSONOBJ);
                    viewHolder.tv_camera_name.setText(jsonObject.getString("NAME"));


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return convertView;

            }
        };

        lv_wifi = findViewById(R.id.lv_wifi);
        lv_wifi.setAdapter(mSimpleAdapter);
        lv_wifi.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                final String name;
                try {
                    // If NAME is missing, the exception skips the whole dialog, so no removal is
                    // offered for that row.
                    name = mDeviceWifiList.get(position).get(ViewHolder.JSONOBJ).getString("NAME");

                    AlertDialog.Builder alertDialogBuilder2 = getAlertDialogBuilder(NewWiFiListActivity.this);
                    alertDialogBuilder2.setTitle(R.string.remove_device);
                    alertDialogBuilder2.setMessage(name);
                    alertDialogBuilder2.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {

                            // The final position captured from the long press is the index removed
                            // when OK is pressed.
                            JSONObject jsonObject = mDeviceWifiList.get(position).get(ViewHolder.JSONOBJ);
                            try {
                                // getSSID() usually returns the name in quotes, so contains()
                                // still matches, for example "\"Cam1\"" contains Cam1. Only then
                                // is the network registered through NetworkUtil released.
                                if (mNetworkUtil.getWifiManager().getConnectionInfo().getSSID().contains(jsonObject.getString("NAME"))) {
                                    mNetworkUtil.unregisterNetwork();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The removal is in memory only; it reaches shared preferences on the
                            // next saveListToSharePreference, at the latest in onStop.
                            mDeviceWifiList.remove(position);
                            mSimpleAdapter.notifyDataSetChanged();
                         
                        }
                    });
                    alertDialogBuilder2.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    openAlertDialog(alertDialogBuilder2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
        lv_wifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Intent intentFragment = new Intent(NewWiFiListActivity.this, NewMainActivity.class);
                try {
                    // Stored in the field name, not in a local, so the value outlives this click.
                    name = mDeviceWifiList.get(position).get(ViewHolder.JSONOBJ).getString("NAME");
                    // Entries without a PWD key send an empty password.
                    String PWD = "";
                    if (mDeviceWifiList.get(position).get(ViewHolder.JSONOBJ).has("PWD")) {
                        PWD = mDeviceWifiList.get(position).get(ViewHolder.JSONOBJ).getString("PWD");
                    }
                    if (mDeviceWifiList.get(position).get(ViewHolder.JSONOBJ).has("ENCRYPED")) {
                        encrypted = mDeviceWifiList.get(position).get(ViewHolder.JSONOBJ).getString("ENCRYPED");
                    }
                    intentFragment.putExtra(ViewHolder.PWD, PWD);
                    intentFragment.putExtra(ViewHolder.NAME, name);
                    intentFragment.putExtra(ViewHolder.ENCRYPED, encrypted);
                    // POS lets onActivityResult write a changed password back into this same row.
                    intentFragment.putExtra( ViewHolder.POS,position);

                    startActivityForResult(intentFragment, NewMainActivity.ACTIVITY_REQUEST_CODE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        // The footer is not in mDeviceWifiList, so entry indexes match list rows, and taps on it
        // go to its own click listener.
        setupDeviceWifiListFooter();
        mSimpleAdapter.notifyDataSetChanged();

        // This must be set before loadSharePreferenceToList, which reads from it.
        mSharedPreferences = getSharedPreferences("NormeLorSetting", Context.MODE_PRIVATE);
        loadSharePreferenceToList();


         tv_selectSSID = (TextView)findViewById(R.id.tv_selectSSID);
         btn_confirm = (Button)findViewById(R.id.btn_confirm);
         view = findViewById(R.id.view);

        tv_selectSSID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fills the popup with the scan results held at this moment; wifiScanReceiver
                // refreshes them later while the popup is open.
                mWifiSelectPopWindow.updateScanWifiList(mNetworkUtil.getWifiManager().getScanResults());
                showWifiSelect();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.w("mSSID","mSSID:"+mSSID);
                // With no network picked there is no name to match or ask Android for.
                if (mSSID.isEmpty()) {
                    toastMsg(R.string.Please_select_wifi);
                    return;
                }
                bindWifiIntertfaceAndLibInit(mSSID);
            }
        });

    }


//1. 查找自已的ssid 建立安卓连接

    private void bindWifiIntertfaceAndLibInit(String ssid) {

        // Asks for a trusted, unrestricted Wi-Fi network without requiring internet, so a camera
        // access point with no internet still matches.
        final NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
        requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
        requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED);
        requestBuilder.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);


        // If the device is already on this SSID, no suggestion, specifier or configuration is
        // added, and any Wi-Fi network matching the capabilities satisfies the request.
        if (!isNetworkConnected(ssid)) {
            // A suggestion is added only on Q and later, and only while no mobile data network is
            // connected.
            if (!isMobileNetworkConnected() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                setNetworkSuggertions(ssid);
            }
            // On Q and later the specifier ties the request to this SSID; below Q, WifiSupport
            // adds a configuration instead and the request stays unspecific.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                WifiNetworkSpecifier.Builder specifierBuilder = new WifiNetworkSpecifier.Builder();
                specifierBuilder.setSsid(ssid);
                requestBuilder.setNetworkSpecifier(specifierBuilder.build());
            } else {
                enableNetworkConnect(ssid);
            }

        }

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // mNetworkCallback is passed on every confirm press: the request of an earlier press is
        // released first, as Android refuses a callback that is still registered.
        unregisterNetworkCallback();
        connectivityManager.requestNetwork(requestBuilder.build(), mNetworkCallback);
    }

    private void unregisterNetworkCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            connectivityManager.unregisterNetworkCallback(mNetworkCallback);
        } catch (IllegalArgumentException e) {
            // not registered: no confirm press since the last release
        }
    }

//    2.创建  wifi 联机 建议列表 if 1)Q 版本 setSSID 是选择wifi的名字
    private void setNetworkSuggertions(String ssid) {
        mNetworkSuggestionlist.clear();
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        WifiNetworkSuggestion.Builder builder = new WifiNetworkSuggestion.Builder();
        builder.setSsid(ssid);

        // Requires the user to confirm in the system UI before Android joins the suggested
        // network.
        builder.setIsUserInteractionRequired(true);
        WifiNetworkSuggestion suggestion = builder.build();
        mNetworkSuggestionlist.add(suggestion);
        wifiManager.addNetworkSuggestions(mNetworkSuggestionlist);

    }

    //  wifi 联机 if Q 版本一下 执行此方法
    private void enableNetworkConnect(String ssid) {
        // Reuses a configuration WifiSupport already finds for this SSID; otherwise it creates an
        // open one with no password (WIFICIPHER_NOPASS).
        WifiConfiguration WifiConfig = WifiSupport.isExsits(ssid, NewWiFiListActivity.this);
        WifiConfiguration wcg = null;
        if (WifiConfig == null) {
            wcg = WifiSupport.createWifiConfig(ssid, null, WifiSupport.WifiCipherType.WIFICIPHER_NOPASS);
        }else {
            wcg = WifiConfig;
        }
        // The current Wi-Fi is dropped before the configuration is handed to
        // WifiSupport.addNetWork.
        mWifiManager.disconnect();
        WifiSupport.addNetWork(wcg, NewWiFiListActivity.this);
    }

//    3. 判断自已的wifi 是否连接 和 系统的网络是否连接

    public boolean isMobileNetworkConnected() {
        // 调用系统服务获取联通与系统网络服务通信类
        ConnectivityManager conn = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = null;
        // Walks every network ConnectivityManager knows, looking for the first one of mobile type.
        Network[] cworks = conn.getAllNetworks();
        // 检测网络
        for (Network network : cworks) {
            // getNetworkInfo returns null for a network that goes away during the loop.
            NetworkInfo netWorkInfo = conn.getNetworkInfo(network);
            // 判断获取的信息是否是移动网络的信息
            if (netWorkInfo != null && netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // 获取移动网络的状态信息
                mobNetInfo = netWorkInfo;
                break;
            }
        }
        // The result is true only if that first mobile network is connected; a device with no
        // mobile network gives false.
        if (mobNetInfo != null && mobNetInfo.isConnected()) {
            return true;
        }
        return false;
    }
    public boolean isNetworkConnected(String ssid) {
        // 调用系统服务获取联通与系统网络服务通信类

        ConnectivityManager conn = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The loop has no break, so the last Wi-Fi entry seen is the one checked for a connection.
        NetworkInfo mWiFiNetInfo = null;
        Network[] cworks = conn.getAllNetworks();
        // 检测网络
        for (Network network : cworks) {
            NetworkInfo netWorkInfo = conn.getNetworkInfo(network);
            // 判断获取的信息是否是WiFi网络的信息
            if (netWorkInfo != null && netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // 获取WiFi网络的状态信息
                mWiFiNetInfo = netWorkInfo;

            }
        }
        // getSSID() usually reports the name in quotes; the name without them must equal ssid.
        if (mWifiManager.getConnectionInfo().getSSID().replace("\"", "").equals(ssid) && mWiFiNetInfo != null && mWiFiNetInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * One shared instance is passed to every requestNetwork call, so it must be unregistered
     * before it is reused and again in onDestroy.
     */
    ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {

        @Override
        public void onLost(Network network) {
            Log.d("Allen", "onLost");
        }
//        4. wifi 连接成功 绑定网络并打开主界面
        @Override
        public void onAvailable(Network network) {
            Log.d("Allen", "onAvailable");
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Q and later the request carries the SSID specifier, so the network granted is
                // the one picked and is bound without a check.
                cm.bindProcessToNetwork(network);
            } else {
                // Below Q the request carries no network specifier, so any Wi-Fi without the
                // internet capability can satisfy it; the SSID check stops the process from being
                // bound to the wrong network. getSSID() usually returns the name in quotes, which
                // are removed before the names are compared.
                if (mWifiManager.getConnectionInfo().getSSID().replace("\"", "").equals(mSSID)) {
                    cm.bindProcessToNetwork(network);
                } else {
                    return;
                }
            }

                // The name is the network picked in the popup, whose encryption is not known here;
                // PWD is always empty here; position is that camera's row in the list, if any.
                Intent intentFragment = new Intent(NewWiFiListActivity.this, NewMainActivity.class);
                intentFragment.putExtra(ViewHolder.PWD, "");
                intentFragment.putExtra(ViewHolder.NAME, mSSID);
                intentFragment.putExtra(ViewHolder.ENCRYPED, "");
                // Sends -1 when the picked network is not in the list; getSSID in the listener
                // sets this.
                intentFragment.putExtra( ViewHolder.POS,position);

                startActivityForResult(intentFragment, NewMainActivity.ACTIVITY_REQUEST_CODE);
                // This screen closes right after NewMainActivity starts, and onDestroy then
                // releases the request.
                finish();

        }

        @Override
        public void onBlockedStatusChanged(Network network, boolean blocked) {
            super.onBlockedStatusChanged(network, blocked);

        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
        }

    };

    /**
     * The popup calls this when a scanned network is chosen. It records the name for confirm and
     * looks the name up in the camera list.
     */
    private WifiSelectPopWindow.ISelectItem listener = new WifiSelectPopWindow.ISelectItem(){

        @Override
        public void getSSID(String ssid, int pos){
            // pos indexes the scan list; POS, sent from onAvailable, is the row of this camera in
            // mDeviceWifiList, or -1 when it is not listed.
            tv_selectSSID.setText(ssid);
            mSSID = ssid;
            position = -1;
            // The loop has no break, so if NAME appears twice the last matching row wins.
            for (int i = 0; i < mDeviceWifiList.size(); i++) {
                // optString returns an empty string for an entry without NAME, so such entries
                // never match a real SSID.
                if (ssid.equals(mDeviceWifiList.get(i).get(ViewHolder.JSONOBJ).optString(ViewHolder.NAME))) {
                    position = i;
                }
            }

        }
    };


    BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == WifiManager.SCAN_RESULTS_AVAILABLE_ACTION){
                printLog("SCAN_RESULTS_AVAILABLE_ACTION");
                // EXTRA_RESULTS_UPDATED is false when the scan did not produce new results, and
                // then the popup is left unchanged.
                boolean updateSuccess = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
                if (updateSuccess){
                    // scan success
                    if (mWifiSelectPopWindow.isShowing()) {
                        mWifiSelectPopWindow.updateScanWifiList(mNetworkUtil.getWifiManager().getScanResults());
                        // A new scan starts each time results arrive, so the list keeps refreshing
                        // only while the popup is showing.
                        mWifiManager.startScan();
                    }
                }
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reacts only to NewMainActivity's password-update result; every other result is ignored.
        if (requestCode == NewMainActivity.ACTIVITY_REQUEST_CODE && resultCode == NewMainActivity.ACTIVITY_REQUEST_CODE_UPDATE_PWD) {
            // POS is the row index sent when NewMainActivity was opened, and it indexes
            // mDeviceWifiList.
            int POSNUMBER = data.getIntExtra(ViewHolder.POS, -1);
            String pwd = data.getStringExtra(ViewHolder.PWD);

            JSONObject jsonObject = mDeviceWifiList.get(POSNUMBER).get(ViewHolder.JSONOBJ);
            try {
                jsonObject.put(ViewHolder.PWD, pwd);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mSimpleAdapter.notifyDataSetChanged();
            // Saved at once, so the new password survives even if onStop is never reached.
            saveListToSharePreference();
        }
    }



    @Override
    protected void onStart() {
        super.onStart();

        // The Wi-Fi and location checks run only once permission is held; otherwise permission is
        // requested instead.
        if(hasPermission()){
            checkWiFiGPSMobileNetwork();
        }

        else{
            requestPermission();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Registered on each start and unregistered in onStop, keeping the two calls balanced.
        registerReceiver(wifiScanReceiver,intentFilter);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode==PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION){
            boolean hasAllPermission = true;
            for(int permission:grantResults){
                if(permission != PackageManager.PERMISSION_GRANTED){
                    hasAllPermission = false;
                    break;
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        closeAlertDialog();
        // Persists removals and additions made since the last save.
        saveListToSharePreference();
        unregisterReceiver(wifiScanReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The request made by a confirm press ends with this screen; the live screen makes its own.
        unregisterNetworkCallback();
    }

    private void showWifiSelect() {
         // Works as a toggle: a second call while the popup is open closes it.
         if(mWifiSelectPopWindow.isShowing()){
             mWifiSelectPopWindow.dismiss();
        }else{
            printLog("showWifiSelect 00");
//             calculate location
            DisplayMetrics dm= new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            mWifiSelectPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mWifiSelectPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
//        local inflater
            LayoutInflater inflater = LayoutInflater.from(this);
//        inflate layout of popupWindow
            View layout = inflater.inflate(R.layout.activity_wi_fi_list, null);
            mWifiSelectPopWindow.setSoftInputMode(WindowManager.LayoutParams
                    .SOFT_INPUT_ADJUST_PAN);
            mWifiSelectPopWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            // Focusable, so a touch outside the popup dismisses it.
            mWifiSelectPopWindow.setFocusable(true);   // lost focus touching outside
//        show below view
            mWifiSelectPopWindow.showAsDropDown(view);
        }

    }

    private void checkWiFiGPSMobileNetwork(){
        
        // With Wi-Fi off, the dialog's only button closes this screen.
        if (!mNetworkUtil.getWifiManager().isWifiEnabled()) { 
            
//            open wifi
            openOneButtonAlertDialog(R.string.Please_Open_Wifi, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    finish();
                }
            }, this);


        }

        // On P and later any location mode counts; below P only the GPS provider is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!mNetworkUtil.getLocationManager().isLocationEnabled()) {
                openGPSAlertDialog();
            }
        } else {
            if (!mNetworkUtil.getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER)) {        
                openGPSAlertDialog();
            }
        }
        
    }
    private void openGPSAlertDialog() {
       
        openOneButtonAlertDialog(R.string.Please_Open_GPS, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Opens the system location settings; the result code 0 is not handled in
                // onActivityResult.
                startActivityForResult(intent, 0);
            }
        }, this);
    }
//  點擊以添加相機
    private void setupDeviceWifiListFooter() {
        // Reuses the camera row layout: a plus icon replaces the camera image and the delete icon
        // is hidden.
        View footerMain = mInflator.inflate(R.layout.item_wifi_camera, null);
        TextView tvCameraName = (TextView) footerMain.findViewById(R.id.tv_camera_name);
        tvCameraName.setText(R.string.Press_to_add_camera);
        final ImageView iv_camera_gb = (ImageView) footerMain.findViewById(R.id.iv_camera_gb);
        iv_camera_gb.setBackground(null);
        iv_camera_gb.setImageResource(R.drawable.ic_add_camera);
        ImageView iv_delete = (ImageView) footerMain.findViewById(R.id.iv_delete);
        iv_delete.setVisibility(View.GONE);
        footerMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWifiSelectPopWindow.updateScanWifiList(mNetworkUtil.getWifiManager().getScanResults());
                showWifiSelect();

            }
        });
        lv_wifi.addFooterView(footerMain);
    }




    /**
     * Adds the object unless an entry with an equal NAME exists; a duplicate shows a toast and the
     * list stays unchanged.
     */
    public void addDeviceToList(JSONObject jsonObject) {
        try {
            boolean isExisted = false;
            for (int i = 0; i < mDeviceWifiList.size(); i++) {
                // get() throws if either object lacks NAME; the catch then logs it and nothing is
                // added.
                if (mDeviceWifiList.get(i).get(ViewHolder.JSONOBJ).get(ViewHolder.NAME).equals(jsonObject.get(ViewHolder.NAME))) {
                    isExisted = true;
                    break;
                }
            }
            if (!isExisted) {
                Map<String, JSONObject> item = new HashMap<String, JSONObject>();
                item.put(ViewHolder.JSONOBJ, jsonObject);
                mDeviceWifiList.add(item);
                mSimpleAdapter.notifyDataSetChanged();
            } else {
                toastMsg(R.string.device_already_added);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void saveListToSharePreference() {
        JSONArray jArray = new JSONArray();

        for (int i = 0; i < mDeviceWifiList.size(); i++) {
            jArray.put(mDeviceWifiList.get(i).get(ViewHolder.JSONOBJ));
        }
        // commit() writes synchronously, so the data is on disk when onStop returns.
        mSharedPreferences.edit().putString("SSID_LIST", jArray.toString()).commit();
    }

    private void loadSharePreferenceToList() {
       
        synchronized (this)
        {
            try {
                // Cleared first so a reload replaces the list rather than appending to it.
                mDeviceWifiList.clear();
                // When nothing has been saved, parsing the default throws JSONException, the catch
                // logs it, and the list stays empty.
                mDeviceListInSharePreference = new JSONArray(mSharedPreferences.getString("SSID_LIST", ""));
                if (mDeviceListInSharePreference.length()>0) {

                    for (int i = 0; i < mDeviceListInSharePreference.length(); i++) {
                        // Each stored element becomes one map under JSONOBJ, the shape every other
                        // method reads.
                        JSONObject jsonObject = mDeviceListInSharePreference.getJSONObject(i);
                        Map<String, JSONObject> item = new HashMap<String, JSONObject>();
                        item.put(ViewHolder.JSONOBJ, jsonObject);

                        mDeviceWifiList.add(item);
                    }
                    mSimpleAdapter.notifyDataSetChanged();
                }
                else {
                    printLog("loadItemToList empty");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
   }
