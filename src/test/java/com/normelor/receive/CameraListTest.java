/*
 * Tests the two camera list screens, NewWiFiListActivity and the older WiFiListActivity, on
 * Robolectric shadows. setUp joins network 305WF-A and seeds the SharedPreferences key SSID_LIST
 * with one saved camera as JSON. It also gives the Wi-Fi manager five scan results. Helpers open
 * the add popup through the list's footer row, pick a scan row and press Add, and remove a row by
 * long press and the dialog's positive button. The tests cover the list, prompts for Wi-Fi,
 * location and permissions, adding and refusing duplicates, removal, saving on stop, and a new
 * password coming back from the main screen.
 */
package com.normelor.receive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melrelia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraListTest {
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.joinCamera(app, "\"305WF-A\"");
        // The same settings file the screens read and write; each test checks SSID_LIST here after
        // the screen stops.
        prefs = app.getSharedPreferences("NormeLorSetting", Context.MODE_PRIVATE);
        // commit writes synchronously, so the activity sees the saved camera when it is created.
        prefs.edit().putString("SSID_LIST", "[{\"NAME\":\"305WF-A\",\"PWD\":\"12345678\"}]").commit();
        // Of these five, the popup lists only 305WF-B, MH-C and SON-D, in that order, as the later
        // asserts show.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                scan("305WF-B"), scan("HomeNet"), scan("MH-C"), scan("SON-D"), scan("XMH")));
    }

    static ScanResult scan(String ssid) {
        // The scan has a fixed BSSID, empty capabilities, a -50 dBm level and a 2412 MHz
        // frequency.
        return ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "", -50, 2412);
    }

    static String rowText(ListView list, int position) {
        // The row is built fresh from the adapter, so the text can be read without the list being
        // laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_camera_name))
                .getText().toString();
    }

    /** The scan popup, opened by a tap on "Press to add camera" (the list's footer) if it is closed. */
    static PopupWindow openAddPopup(Activity activity) {
        ListView list = activity.findViewById(R.id.lv_wifi);
        // Idles the looper, so a popup that is still pending is showing before it is checked.
        shadowOf(activity.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            // The last adapter row is the "Press to add camera" footer, and a tap on it opens the
            // popup.
            list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
            popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        }
        // Fails the test if the footer tap opened no popup.
        assertTrue(popup.isShowing());
        return popup;
    }

    /** Picks the scan row `position` in the popup, opens it again and presses Add. */
    static void pickAndAdd(Activity activity, int position) {
        ListView scan = openAddPopup(activity).getContentView().findViewById(R.id.lv_scan);
        // The helper opens the popup again only if this pick closed it.
        scan.performItemClick(null, position, 0);
        openAddPopup(activity).getContentView().findViewById(R.id.btn_add_device).performClick();
    }

    static void removeRow(ListView list, int position) {
        // Calls the long-press listener directly; a null view is enough for it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        shadowOf(list.getContext().getMainLooper()).idle();
        // The positive button confirms the removal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(list.getContext().getMainLooper()).idle();
    }

    // J1
    @Test
    public void savedCamerasAreListedAboveTheAddRow() {
        NewWiFiListActivity activity = Robolectric.setupActivity(NewWiFiListActivity.class);
        ListView list = activity.findViewById(R.id.lv_wifi);
        // One saved camera plus the footer row make 2.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("305WF-A", rowText(list, 0));
        assertEquals(app.getString(R.string.Press_to_add_camera), rowText(list, 1));
    }

    // J1
    @Test
    public void wifiOffAsksToOpenWifi() {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // With Wi-Fi switched off before the screen starts, it must show an alert asking to turn
        // it on.
        Robolectric.setupActivity(NewWiFiListActivity.class);
        assertEquals(app.getString(R.string.Please_Open_Wifi), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    // J1
    @Test
    public void locationOffAsksToOpenGps() {
        // Location services are off, so the screen must ask to turn on GPS.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        Robolectric.setupActivity(NewWiFiListActivity.class);
        assertEquals(app.getString(R.string.Please_Open_GPS), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    // J1
    @Test
    public void missingPermissionsAreRequested() {
        // RECORD_AUDIO is denied, so it must appear among the permissions that the screen
        // requests.
        shadowOf(app).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
        NewWiFiListActivity activity = Robolectric.setupActivity(NewWiFiListActivity.class);
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(android.Manifest.permission.RECORD_AUDIO));
    }

    // J2
    @Test
    public void addCameraFromScanPopupKeepsIt() {
        ActivityController<NewWiFiListActivity> controller = Robolectric.buildActivity(NewWiFiListActivity.class).setup();
        NewWiFiListActivity activity = controller.get();
        ListView scan = openAddPopup(activity).getContentView().findViewById(R.id.lv_scan);
        // Only 3 of the 5 scan results are offered, with SON-D third.
        assertEquals(3, scan.getAdapter().getCount());
        assertEquals("SON-D", ((TextView) scan.getAdapter().getView(2, null, scan).findViewById(R.id.tv_scan_wifi_name)).getText().toString());
        // Row 1 of the popup is MH-C, which is added after the saved 305WF-A.
        pickAndAdd(activity, 1);
        ListView list = activity.findViewById(R.id.lv_wifi);
        assertEquals("MH-C", rowText(list, 1));
        // The list is checked in preferences only after pause and stop, where the screen stores
        // it.
        controller.pause().stop();
        assertTrue(prefs.getString("SSID_LIST", "").contains("MH-C"));
    }

    // J2
    @Test
    public void addWithoutPickOrTwiceToasts() {
        NewWiFiListActivity activity = Robolectric.setupActivity(NewWiFiListActivity.class);
        // Pressing Add before picking a network gives the select-Wi-Fi toast.
        openAddPopup(activity).getContentView().findViewById(R.id.btn_add_device).performClick();
        assertEquals(app.getString(R.string.Please_select_wifi), ShadowToast.getTextOfLatestToast());
        pickAndAdd(activity, 0);
        // The same network is added a second time, which must give the already-added toast.
        pickAndAdd(activity, 0);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(app.getString(R.string.device_already_added), ShadowToast.getTextOfLatestToast());
        // 305WF-A, 305WF-B and the footer make 3, so the duplicate was not added.
        assertEquals(3, ((ListView) activity.findViewById(R.id.lv_wifi)).getAdapter().getCount());
    }

    // J3
    @Test
    public void longPressRemovesCamera() {
        ActivityController<NewWiFiListActivity> controller = Robolectric.buildActivity(NewWiFiListActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.lv_wifi);
        removeRow(list, 0);
        // Only the footer row remains.
        assertEquals(1, list.getAdapter().getCount());
        controller.pause().stop();
        assertFalse(prefs.getString("SSID_LIST", "").contains("305WF-A"));
    }

    // J15
    @Test
    public void oldListListsAddsAndRemoves() {
        ActivityController<WiFiListActivity> controller = Robolectric.buildActivity(WiFiListActivity.class).setup();
        WiFiListActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.lv_wifi);
        assertEquals("305WF-A", rowText(list, 0));
        // The old screen offers the same scan list, so row 0 is 305WF-B.
        pickAndAdd(activity, 0);
        assertEquals("305WF-B", rowText(list, 1));
        removeRow(list, 0);
        assertEquals("305WF-B", rowText(list, 0));
        controller.pause().stop();
        // The old screen saves only NAME, with no PWD, and the exact JSON text is compared.
        assertEquals("[{\"NAME\":\"305WF-B\"}]", prefs.getString("SSID_LIST", ""));
    }

    /** Opens row 0 of the list screen and hands back the main screen's new-password result. */
    void newPasswordComesBack(Class<? extends Activity> listClass, Class<? extends Activity> mainClass) {
        // Seeded again, because the method runs twice in one test and the first run has already
        // changed the password.
        prefs.edit().putString("SSID_LIST", "[{\"NAME\":\"305WF-A\",\"PWD\":\"12345678\"}]").commit();
        Activity activity = Robolectric.setupActivity(listClass);
        ((ListView) activity.findViewById(R.id.lv_wifi)).performItemClick(null, 0, 0);
        // Tapping row 0 starts the main screen for a result.
        Intent main = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(mainClass.getName(), main.getComponent().getClassName());
        Intent data = new Intent(activity, NewWiFiListActivity.class);
        data.putExtra("PWD", "87654321");
        data.putExtra("POS", 0);
        // The result carries request code 101, the new PWD and the row index in POS.
        shadowOf(activity).receiveResult(main, 101, data);
        // Only the PWD of the row at POS changes.
        assertEquals("[{\"NAME\":\"305WF-A\",\"PWD\":\"87654321\"}]", prefs.getString("SSID_LIST", ""));
    }

    // J9
    @Test
    public void newPasswordFromLiveScreenIsStored() {
        newPasswordComesBack(NewWiFiListActivity.class, NewMainActivity.class);
        // Both list screens, each with its own main screen, must store the returned password.
        newPasswordComesBack(WiFiListActivity.class, MainActivity.class);
    }
}
