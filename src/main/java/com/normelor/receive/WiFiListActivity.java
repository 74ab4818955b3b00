/*
 * Keeps a user-editable list of camera Wi-Fi entries, each a JSONObject stored in a one-key map,
 * and persists it as a JSON array string under "SSID_LIST" in the "NormeLorSetting" preferences.
 * onCreate builds the adapter, row click handlers and footer, then loads the stored list; onStop
 * writes it back. Tapping a row starts MainActivity with that entry's fields, and a
 * password-update result writes the new password into the same entry and saves at once. The footer
 * opens a popup of Wi-Fi scan results, refreshed by a broadcast receiver that is registered in
 * onStart and unregistered in onStop. addDeviceToList appends an entry only if no existing entry
 * has the same NAME.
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
import android.graphics.Color;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class WiFiListActivity extends BaseActivity {

    private TextView tvTitle;
    private LinearLayout page_title;
    private JSONArray mDeviceListInSharePreference;
    private NetworkUtil mNetworkUtil;
    private ListView lv_wifi;
    /**
     * Each element is a map whose single key is ViewHolder.JSONOBJ; the adapter, the click
     * handlers and both preference methods all read the entry through that key, so new rows must
     * be built the same way.
     */
    private List<Map<String, JSONObject>> mDeviceWifiList;
    private LayoutInflater mInflator;
    private SimpleAdapter mSimpleAdapter;
    private WifiSelectPopWindow mWifiSelectPopWindow;

    private SharedPreferences mSharedPreferences;
    /**
     * Read from the "SSID" preference key in onCreate.
     */
    private String mSsid = "";

    /**
     * Besides caching a row's views, the static keys serve both as field names inside each stored
     * JSONObject and as Intent extra keys exchanged with MainActivity.
     */
    static class ViewHolder {
        static final String POS = "POS";
        static final String NAME = "NAME";
        static final String PWD = "PWD";
        static final String ENCRYPED = "ENCRYPED";
        static final String JSONOBJ = "JSONOBJ";
        TextView tv_camera_name;
        ImageView iv_delete;
        ImageView iv_camera_gb;
    }

    WifiAdmin mWifiAdmin;
    int add = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wi_fi_list);
        mWifiAdmin = new WifiAdmin(getApplicationContext());
        mNetworkUtil = new NetworkUtil(this);
        mWifiSelectPopWindow = new WifiSelectPopWindow(this, null);

        mInflator = getLayoutInflater();
        mDeviceWifiList = new ArrayList<>();
        // The from/to keys "image" and "text" do not occur in the row maps, so rows are filled
        // only by the getView override below, which reads NAME from the stored JSONObject.
        mSimpleAdapter = new SimpleAdapter(this, mDeviceWifiList, R.layout.item_wifi_camera,
                new String[] { "image", "text" }, new int[] { R.id.iv_camera_gb, R.id.tv_camera_name }) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final ViewHolder viewHolder;
                // General ListView optimization code, plus a small amount of logic
                if (convertView == null) {
                    convertView = mInflator.inflate(R.layout.item_wifi_camera, null);
                    viewHolder = new ViewHolder();
                    viewHolder.tv_camera_name = convertView.findViewById(R.id.tv_camera_name);
                    viewHolder.iv_camera_gb = convertView.findViewById(R.id.iv_camera_gb);
                    viewHolder.iv_delete = convertView.findViewById(R.id.iv_delete);
                    convertView.setTag(viewHolder);
                } else {
                    // A recycled row view already carries its holder from the inflate branch, so
                    // findViewById runs once per row view.
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                try {
                    // getString throws JSONException when NAME is absent; that is only logged and
                    // the row is returned without setting its text.
                    JSONObject jsonObject = mDeviceWifiList.get(position).get(ViewHolder.JSONOBJ);
                    viewHolder.tv_camera_name.setText(jsonObject.getString(ViewHolder.NAME));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return convertView;
            }
        };

        lv_wifi = (ListView) findViewById(R.id.lv_wifi);
        lv_wifi.setAdapter(mSimpleAdapter);
        lv_wifi.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                try {

                    // The name is read before the dialog is built, so an entry without NAME throws
                    // here and no removal dialog opens.
                    String name = mDeviceWifiList.get(position).get(ViewHolder.JSONOBJ).getString(ViewHolder.NAME);
                    AlertDialog.Builder alertDialogBuilder = getAlertDialogBuilder(WiFiListActivity.this);
                    alertDialogBuilder.setTitle(R.string.remove_device);
                    alertDialogBuilder.setMessage(name);
                    alertDialogBuilder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the position captured at long-press time, so the entry removed
                            // is the one the dialog was opened for.
                            JSONObject jsonObject = mDeviceWifiList.get(position).get(ViewHolder.JSONOBJ);
                            try {
                                // getSSID usually returns the name wrapped in double quotes, which
                                // is why contains is used instead of equals; for example
                                // "\"Cam01\"" contains "Cam01", and the device network is then
                                // unregistered before the row is dropped.
                                if (mNetworkUtil.getWifiManager().getConnectionInfo().getSSID().contains(jsonObject.getString(ViewHolder.NAME))) {
                                    mNetworkUtil.unregisterNetwork();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Removal changes only memory; the shortened list reaches preferences
                            // in onStop or the next password update.
                            mDeviceWifiList.remove(position);
                            mSimpleAdapter.notifyDataSetChanged();

                        }
                    });
                    alertDialogBuilder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    openAlertDialog(alertDialogBuilder);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Returning true consumes the long press so the plain item click listener is not
                // also triggered.
                return true;
            }
        });
        lv_wifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Intent intent = new Intent(WiFiListActivity.this, MainActivity.class);
                try {
                    String name = mDeviceWifiList.get(position).get(ViewHolder.JSONOBJ).getString(ViewHolder.NAME);
                    // PWD and ENCRYPED are optional in an entry; a missing field is sent as an
                    // empty string rather than throwing.
                    String pwd = mDeviceWifiList.get(position).get(ViewHolder.JSONOBJ).has(ViewHolder.PWD)
                        ? mDeviceWifiList.get(position).get(ViewHolder.JSONOBJ).getString(ViewHolder.PWD) : "";
                    String encryped = mDeviceWifiList.get(position).get(ViewHolder.JSONOBJ).has(ViewHolder.ENCRYPED)
                        ? mDeviceWifiList.get(position).get(ViewHolder.JSONOBJ).getString(ViewHolder.ENCRYPED) : "";
                    intent.putExtra(ViewHolder.PWD, pwd);
                    intent.putExtra(ViewHolder.NAME, name);
                    intent.putExtra(ViewHolder.ENCRYPED, encryped);
                    // POS is sent so MainActivity can return it and onActivityResult knows which
                    // row to update.
                    intent.putExtra(ViewHolder.POS, position);
                    startActivityForResult(intent, MainActivity.ACTIVITY_REQUEST_CODE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        setupDeviceWifiListFooter();
        mSimpleAdapter.notifyDataSetChanged();

        setUpTitleBar();

        // Preferences must be opened before loadSharePreferenceToList and before any save, since
        // both read or write through mSharedPreferences.
        mSharedPreferences = getSharedPreferences("NormeLorSetting", Context.MODE_PRIVATE);
        mSsid = mSharedPreferences.getString("SSID", "");

        loadSharePreferenceToList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the password-update result code is handled; any other result from MainActivity
        // leaves the list untouched.
        if (requestCode == MainActivity.ACTIVITY_REQUEST_CODE && resultCode == MainActivity.ACTIVITY_REQUEST_CODE_UPDATE_PWD) {
            // The returned position indexes mDeviceWifiList directly, and the stored JSONObject is
            // changed in place so the row map needs no rebuilding.
            int position = data.getIntExtra(ViewHolder.POS, -1);
            String pwd = data.getStringExtra(ViewHolder.PWD);
            JSONObject jsonObject = mDeviceWifiList.get(position).get(ViewHolder.JSONOBJ);
            try {
                jsonObject.put(ViewHolder.PWD, pwd);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mSimpleAdapter.notifyDataSetChanged();
            // Saved right away instead of waiting for onStop, so the new password survives even if
            // the activity is killed.
            saveListToSharePreference();

            // Below Android 10 the user is offered the system Wi-Fi settings page to delete the
            // saved network or enter the new password there.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                AlertDialog.Builder alertDialogBuilder = getAlertDialogBuilder(this);
                alertDialogBuilder.setMessage(R.string.delete_wifi_or_setting_new_pwd);
                alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 开启系统设置的Wifi设置页
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                });
                openAlertDialog(alertDialogBuilder);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Without permission only a request is made and the Wi-Fi/location checks are skipped for
        // this start; the scan receiver is registered in either case.
        if (!hasPermission()) {
            requestPermission();
        } else {
            checkWiFiGPSMobileNetwork();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Registered on every start and paired with unregisterReceiver in onStop, so start/stop
        // cycles keep exactly one registration.
        registerReceiver(wifiScanReceiver, filter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION) {

            int i = 0;
            for (; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) break;
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Order matters: any open dialog is closed, the list is persisted, then the scan receiver
        // is removed to match the registration in onStart.
        closeAlertDialog();
        saveListToSharePreference();
        unregisterReceiver(wifiScanReceiver);
    }

    /**
     * Scan results are pushed into the popup only when the broadcast reports fresh results and the
     * popup is currently visible.
     */
    BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                printLog("SCAN_RESULTS_AVAILABLE_ACTION");
                boolean success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
                if (success) {
                    if (mWifiSelectPopWindow.isShowing()) {
                        mWifiSelectPopWindow.updateScanWifiList(mNetworkUtil.getWifiManager().getScanResults());
                    }
                }
            }
        }
    };

    /**
     * Acts as a toggle: a visible popup is dismissed, otherwise it is sized and shown centred.
     */
    private void showWifiSelect() {
        if (mWifiSelectPopWindow.isShowing()) {
            mWifiSelectPopWindow.dismiss();
        } else {
            printLog("showWifiSelect 00");
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            int screenWidth = metric.widthPixels; // 屏幕宽度（像素）
            int screenHeight = metric.heightPixels; // 屏幕高度（像素）

            // Full screen width with content height; focusable plus INPUT_METHOD_NEEDED lets the
            // popup take keyboard input, and SOFT_INPUT_ADJUST_PAN pans it rather than resizing it
            // when the keyboard opens.
            mWifiSelectPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mWifiSelectPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View itemView = layoutInflater.inflate(R.layout.activity_wi_fi_list, null);
            mWifiSelectPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            mWifiSelectPopWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            mWifiSelectPopWindow.setFocusable(true);
            mWifiSelectPopWindow.showAtLocation(itemView, Gravity.CENTER, 0, 0);

        }
    }

    /**
     * A disabled Wi-Fi radio opens a dialog whose only button finishes the activity, but the
     * location check below still runs, so the location dialog can be requested as well.
     */
    private void checkWiFiGPSMobileNetwork() {
        if (!mNetworkUtil.getWifiManager().isWifiEnabled()) {

            openOneButtonAlertDialog(R.string.Please_Open_Wifi, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    WiFiListActivity.this.finish();
                }
            }, this);
        }

        // isLocationEnabled exists only from Android 9; older versions fall back to checking just
        // the GPS provider, so network-only location counts as off there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if(!mNetworkUtil.getLocationManager().isLocationEnabled()) {
                openGPSAlertDialog();
                return;
            }
        } else if (!mNetworkUtil.getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            openGPSAlertDialog();
            return;
        }
    }

    /**
     * The dialog's single button finishes the activity, so the list cannot be used while location
     * is off.
     */
    private void openGPSAlertDialog() {
        openOneButtonAlertDialog(R.string.Please_Open_GPS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                WiFiListActivity.this.finish();

            }
        }, this);
    }

    /**
     * The footer reuses the row layout with the add-camera icon and the delete icon hidden, and it
     * is not an element of mDeviceWifiList.
     */
    private void setupDeviceWifiListFooter(){
        View footerView = mInflator.inflate(R.layout.item_wifi_camera, null);
        TextView tv_camera_name = footerView.findViewById(R.id.tv_camera_name);
        tv_camera_name.setText(R.string.Press_to_add_camera);

        ImageView iv_camera_gb = footerView.findViewById(R.id.iv_camera_gb);
        iv_camera_gb.setBackground(null);
        iv_camera_gb.setImageResource(R.drawable.ic_add_camera);

        ImageView iv_delete = footerView.findViewById(R.id.iv_delete);
        iv_delete.setVisibility(View.GONE);

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills the popup with the last cached scan results before showing it; newer
                // results arrive later through wifiScanReceiver.
                mWifiSelectPopWindow.updateScanWifiList(mNetworkUtil.getWifiManager().getScanResults());
                showWifiSelect();
            }
        });
        lv_wifi.addFooterView(footerView);
    }

    private void setUpTitleBar(){
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.My_camera);

        page_title = findViewById(R.id.wifi_page_title);
        page_title.setBackgroundColor(Color.rgb(45, 118, 127));
    }

    /**
     * Duplicates are found by comparing NAME values with equals; for example, with "Cam01" already
     * listed, adding another "Cam01" only shows a toast. An object missing NAME makes get throw,
     * which is logged, and nothing is added.
     */
    public void addDeviceToList(JSONObject jsonObject) {
        try {
            boolean deviceExist = false;
            for (int i = 0; i < mDeviceWifiList.size(); i++) {
                if (mDeviceWifiList.get(i).get(ViewHolder.JSONOBJ).get(ViewHolder.NAME).equals(jsonObject.get(ViewHolder.NAME))) {
                    deviceExist = true;
                    break;
                }
            }
            if (!deviceExist) {
                Map<String, JSONObject> map = new HashMap<>();
                map.put(ViewHolder.JSONOBJ, jsonObject);
                mDeviceWifiList.add(map);
                // The new entry is shown at once but written to preferences only on onStop or a
                // password update.
                mSimpleAdapter.notifyDataSetChanged();
            } else {
                toastMsg(R.string.device_already_added);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    ///  Section: tool
    private void saveListToSharePreference() {
        // The stored JSONObjects are placed into the array as they are, so any field changed on an
        // entry, such as PWD, is written out.
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < mDeviceWifiList.size(); i++) {
            jsonArray.put(mDeviceWifiList.get(i).get(ViewHolder.JSONOBJ));
        }
        // commit writes synchronously, which keeps the save done in onStop complete before the
        // activity goes further.
        mSharedPreferences.edit().putString("SSID_LIST", jsonArray.toString()).commit();
    }

    private void loadSharePreferenceToList() {
        try {
            // Clearing first means a repeat call replaces the list rather than appending
            // duplicates.
            mDeviceWifiList.clear();
            String deviceList = mSharedPreferences.getString("SSID_LIST", "");
            // When nothing has been saved yet, the default empty string is not valid JSON, so the
            // constructor throws JSONException; it is logged and the list stays empty.
            mDeviceListInSharePreference = new JSONArray(deviceList);
            if (mDeviceListInSharePreference.length() > 0) {
                for (int i = 0; i < mDeviceListInSharePreference.length(); i++) {
                    // An element that is not a JSON object throws here, ending the load with only
                    // the earlier entries added.
                    JSONObject item = mDeviceListInSharePreference.getJSONObject(i);
                    Map<String, JSONObject> map = new HashMap<>();
                    map.put(ViewHolder.JSONOBJ, item);
                    mDeviceWifiList.add(map);
                }
                mSimpleAdapter.notifyDataSetChanged();
            } else {
                printLog("loadItemToList empty");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
