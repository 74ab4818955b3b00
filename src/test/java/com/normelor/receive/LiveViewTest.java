/*
 * Tests the new flow: NewWiFiListActivity picking a camera network and starting NewMainActivity,
 * then JPEG, H.264 and sound reaching the live screen. It also covers a wrong key, a lost network
 * and taps on the preview. Each test writes its media into a temporary folder, starts LiveCamera
 * on SSID and opens the screens through it, and tearDown closes the fixture. LiveDebugTest reuses
 * the number and showsFrame helpers.
 */
package com.normelor.receive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrelia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    static final String SSID = "305WF-LIVE";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    LiveCamera live;

    @Before
    public void setUp() throws Exception {
        live = new LiveCamera(tmp.newFolder("media"));
    }

    @After
    public void tearDown() throws Exception {
        live.close();
    }

    /**
     * Returns the integer after label, or 0 when the text does not start with it. For example,
     * "Fps =12" with label "Fps =" gives 12, while "Fps = 12" would make parseInt throw.
     */
    static int number(Activity activity, int id, String label) {
        String text = ((TextView) activity.findViewById(id)).getText().toString();
        return text.startsWith(label) ? Integer.parseInt(text.substring(label.length())) : 0;
    }

    static boolean showsFrame(Activity activity) {
        ImageView view = activity.findViewById(R.id.gl_previewJPG);
        // Width 64 matches the 64 by 36 frames that LiveCamera.jpegs writes, so an empty or
        // other-sized drawable does not count as a frame.
        return view.isShown() && view.getDrawable() != null && view.getDrawable().getIntrinsicWidth() == 64;
    }

    // J4
    @Test
    public void rowOpensLiveScreenWithItsExtras() throws Exception {
        live.start(SSID);
        Activity activity = live.open(NewWiFiListActivity.class);
        assertTrue(activity instanceof NewMainActivity);
        // The row's name and the password saved by LiveCamera.start reach the live screen as
        // intent extras.
        assertEquals(SSID, activity.getIntent().getStringExtra(NewWiFiListActivity.ViewHolder.NAME));
        assertEquals("12345678", activity.getIntent().getStringExtra(NewWiFiListActivity.ViewHolder.PWD));
    }

    // J4
    @Test
    public void confirmOpensLiveScreenOnceNetworkIsHandedOver() throws Exception {
        live.jpegs(1);
        live.start(SSID);
        // Puts the picked SSID in the scan list that the popup shows.
        shadowOf((WifiManager) live.app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(CameraListTest.scan(SSID)));
        live.list = Robolectric.buildActivity(NewWiFiListActivity.class).setup();
        Activity list = live.list.get();
        list.findViewById(R.id.tv_selectSSID).performClick();
        ListView scan = shadowOf(live.app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_scan);
        scan.performItemClick(null, 0, 0);
        // Confirm is tapped twice, yet nothing may start until the network is handed over.
        list.findViewById(R.id.btn_confirm).performClick();
        list.findViewById(R.id.btn_confirm).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
        Host.handOverNetwork(list);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(SSID, intent.getStringExtra(NewWiFiListActivity.ViewHolder.NAME));
        // The default of -2 tells a missing POS extra apart from row 0.
        assertEquals(0, intent.getIntExtra(NewWiFiListActivity.ViewHolder.POS, -2));
        // The list screen finishes itself once it has started the live screen.
        assertTrue(list.isFinishing());
        final Activity activity = live.show(intent);
        LiveCamera.waitFor(() -> showsFrame(activity));
        // Destroying the list screen must remove its network callback from ConnectivityManager,
        // which is checked below.
        live.list.pause().stop().destroy();
        live.list = null;
        ConnectivityManager cm = (ConnectivityManager) live.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertFalse(shadowOf(cm).getNetworkCallbacks().contains(((NewWiFiListActivity) list).mNetworkCallback));
    }

    // J4
    @Test
    public void confirmAsksAndroidForThePickedNetworkOnly() throws Exception {
        live.start(SSID);
        // The scan offers an SSID one character shorter than the joined one, so a suggestion for
        // the joined network would fail the final check.
        String shorter = SSID.substring(0, SSID.length() - 1);
        WifiManager wifi = (WifiManager) live.app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(CameraListTest.scan(shorter)));
        live.list = Robolectric.buildActivity(NewWiFiListActivity.class).setup();
        Activity list = live.list.get();
        list.findViewById(R.id.btn_confirm).performClick();
        // Confirming with nothing picked shows the Please_select_wifi toast.
        assertEquals(list.getString(R.string.Please_select_wifi), ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.tv_selectSSID).performClick();
        ListView scan = shadowOf(live.app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_scan);
        scan.performItemClick(null, 0, 0);
        list.findViewById(R.id.btn_confirm).performClick();
        // The first network suggestion must name the SSID picked from the scan.
        assertEquals(shorter, wifi.getNetworkSuggestions().get(0).getSsid());
    }

    // J5
    @Test
    public void jpegFramesShowWithFps() throws Exception {
        live.jpegs(2);
        live.start(SSID);
        final Activity activity = live.open(NewWiFiListActivity.class);
        LiveCamera.waitFor(() -> showsFrame(activity) && number(activity, R.id.common_title_FPS_text, "Fps =") > 0);
        // The live screen has bound the process to the Wi-Fi network that Host handed over.
        assertEquals(Host.WIFI, ((ConnectivityManager) live.app.getSystemService(Context.CONNECTIVITY_SERVICE)).getBoundNetworkForProcess());
    }

    // J5
    @Test
    public void h264FramesReachTheDecoder() throws Exception {
        live.h264(3);
        live.start(SSID);
        final Activity activity = live.open(NewWiFiListActivity.class);
        LiveCamera.waitFor(() -> number(activity, R.id.common_title_FPS_text, "Fps =") > 0);
        // H.264 plays in gl_preview rather than the JPEG image view, and the FPS count shows that
        // frames were taken in.
        assertTrue(activity.findViewById(R.id.gl_preview).isShown());
    }

    // J5
    @Test
    public void audio32SoundIsPlayed() throws Exception {
        // A mutable counter that the listener lambda can add to; it totals the bytes written to
        // any AudioTrack.
        final AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            live.pcm();
            live.start(SSID);
            live.open(NewWiFiListActivity.class);
            // 1600 bytes is a quarter of the 6400-byte tone. At 16 kHz, 16-bit mono, sound runs at
            // 32000 bytes per second, so this is 0.05 s.
            LiveCamera.waitFor(() -> played.get() >= 1600);
        } finally {
            // The listener is registered statically, so it is removed even when the wait fails.
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    // J5
    @Test
    public void wrongKeyShowsCertificateFail() throws Exception {
        live.jpegs(1);
        live.start(SSID);
        // The camera now expects a key other than the one LiveCamera.start saved, so the
        // connection must end in Certificate_fail.
        live.camera.setPassword("87654321");
        live.open(NewWiFiListActivity.class);
        LiveCamera.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(live.app.getString(R.string.Certificate_fail), shadowOf(dialog).getMessage());
    }

    // J5
    @Test
    public void lostNetworkShowsWifiDialog() throws Exception {
        live.jpegs(1);
        live.start(SSID);
        final Activity activity = live.open(NewWiFiListActivity.class);
        LiveCamera.waitFor(() -> showsFrame(activity));
        live.loseNetwork();
        // Read right after loseNetwork without idling the looper, so the Wi-Fi dialog must already
        // be showing when the onLost calls return.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.btn_confirm).isShown());
    }

    // J14
    @Test
    public void previewTapTogglesBottomBarAndFiveTapsToggleDebug() throws Exception {
        live.jpegs(1);
        live.start(SSID);
        final Activity activity = live.open(NewWiFiListActivity.class);
        LiveCamera.waitFor(() -> showsFrame(activity));
        View bar = activity.findViewById(R.id.lin_bottom);
        // Each tap on the placeholder flips the bottom bar between INVISIBLE and VISIBLE.
        activity.findViewById(R.id.view_placeholder).performClick();
        assertEquals(View.INVISIBLE, bar.getVisibility());
        activity.findViewById(R.id.view_placeholder).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Five taps on the JPEG preview store DEBUG_SETTING as 1 in NormeLorSetting.
        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.gl_previewJPG).performClick();
        }
        assertEquals(1, activity.getSharedPreferences("NormeLorSetting", Context.MODE_PRIVATE).getInt("DEBUG_SETTING", 0));
    }
}
