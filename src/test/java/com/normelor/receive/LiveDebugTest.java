/*
 * Tests MainActivity's debug panel and how it handles a lost network. setUp serves two JPEG frames
 * through LiveCamera and opens the live screen from WiFiListActivity. It then waits for a frame
 * and taps the preview five times, so the panel is shown before each test. tearDown closes the
 * fixture, and text reads a TextView's text by id.
 */
package com.normelor.receive;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.widget.EditText;
import android.widget.TextView;

import com.melrelia.R;
import com.normelor.RealCam;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old flow's live screen (MainActivity) and its debug panel. */
@RunWith(RobolectricTestRunner.class)
public class LiveDebugTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    LiveCamera live;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        live = new LiveCamera(tmp.newFolder("media"));
        live.jpegs(2);
        live.start("305WF-OLD");
        activity = live.open(WiFiListActivity.class);
        assertTrue(activity instanceof MainActivity);
        // Waits for a 64-pixel-wide frame, so the JPEG preview is up before it is tapped.
        LiveCamera.waitFor(() -> LiveViewTest.showsFrame(activity));
        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.gl_previewJPG).performClick();
        }
        assertTrue(activity.findViewById(R.id.rl_debug).isShown());
    }

    @After
    public void tearDown() throws Exception {
        live.close();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // J16
    @Test
    public void debugPanelShowsFpsBitrateIpAndQueues() throws Exception {
        // number gives 0 until each label is followed by a count, so both FPS and bitrate must
        // have risen above zero.
        LiveCamera.waitFor(() -> LiveViewTest.number(activity, R.id.tv_fps, "Fps =") > 0
                && LiveViewTest.number(activity, R.id.tv_bitrate, "Bitrate =") > 0);
        // The DHCP address is an int, and Formatter.formatIpAddress renders it in dotted form for
        // comparison with tv_ip.
        int ip = ((WifiManager) live.app.getSystemService(Context.WIFI_SERVICE)).getDhcpInfo().ipAddress;
        assertEquals("ip=" + Formatter.formatIpAddress(ip), text(R.id.tv_ip));
        assertTrue(text(R.id.tv_video_queue).matches("Queue :\\d+ decode queue size=\\d+"));
        assertTrue(text(R.id.tv_audio_queue).matches("Audio Queue :\\d+"));
    }

    // J16
    @Test
    public void rawCommandAnswerShowsInLogAndClearEmptiesIt() throws Exception {
        // Opens the raw command area; it is shown through the looper, so the test waits for it.
        activity.findViewById(R.id.btn_cmd_view).performClick();
        LiveCamera.waitFor(() -> activity.findViewById(R.id.Rl_cmd).isShown());
        ((EditText) activity.findViewById(R.id.et_debug_opcode)).setText("33");
        ((EditText) activity.findViewById(R.id.et_debug_cmd_data)).setText("0,5");
        activity.findViewById(R.id.btn_debug_send_cmd).performClick();
        // Opcode 33 is logged as op=0x33 and data 0,5 as 0x5, so the opcode field is read as hex.
        LiveCamera.waitFor(() -> text(R.id.tv_cmd_msg).contains("op=0x33 data= 0x5"));
        // The camera itself now holds 5 for opcode 0x33, so the command was sent and not only
        // logged.
        assertEquals(5, live.camera.getValue(0x33));
        activity.findViewById(R.id.btn_clear).performClick();
        assertEquals("", text(R.id.tv_cmd_msg));
    }

    // J16
    @Test
    public void heartbeatDelayAndPacketSizeAreKeptAndUsed() throws Exception {
        ((EditText) activity.findViewById(R.id.et_sync_delay_time)).setText("300");
        ((EditText) activity.findViewById(R.id.et_sync_packet_size)).setText("3");
        // One tap both stores the two values in NormeLorSetting and applies the delay to RealCam.
        activity.findViewById(R.id.btn_sync_delay_setting).performClick();
        SharedPreferences prefs = activity.getSharedPreferences("NormeLorSetting", Context.MODE_PRIVATE);
        assertEquals(300, prefs.getInt("NORMELOR_HEARTBEAT_DELAY_MS", 0));
        assertEquals(3, prefs.getInt("NORMELOR_HEARTBEAT_PACKET_SIZE", 0));
        assertEquals(300, RealCam.mSyncThreadSleep);
        // Waits until the camera receives a heartbeat equal to the expected nine bytes once packet
        // size 3 is in use.
        LiveCamera.waitFor(() -> new String(live.camera.getHeartBeat()).equals("BEACON\0\0\0"));
    }

    // J16
    @Test
    public void lostNetworkAsksToReconnect() throws Exception {
        // Clears the networks and calls onLost on each registered callback; the retry dialog then
        // comes through the looper.
        live.loseNetwork();
        LiveCamera.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(live.app.getString(R.string.Please_retry_to_reconnect), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
