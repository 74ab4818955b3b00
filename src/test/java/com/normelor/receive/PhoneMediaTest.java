/*
 * Tests snapshots, H.264 recording and the debug log on both the new screen, opened from
 * NewWiFiListActivity, and the old one, opened from WiFiListActivity. open starts LiveCamera and
 * waits until the FPS label shows a count of at least 1. snapshot and record then tap the screen's
 * buttons and read back the files written. Each test writes its media before calling open, because
 * LiveCamera.start needs it in place.
 */
package com.normelor.receive;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneMediaTest {
    /**
     * SPS and PPS NAL units, types 0x67 and 0x68, each after a 00 00 00 01 start code; a recorded
     * file must begin with exactly these 17 bytes.
     */
    static final byte[] HEADER = {0, 0, 0, 1, 0x67, 0x42, 0x00, 0x1f, (byte) 0xe9, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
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

    Activity open(Class<? extends Activity> listClass) throws Exception {
        live.start("MH-PHONE");
        final Activity activity = live.open(listClass);
        // The old screen shows FPS in tv_fps, and the new one in common_title_FPS_text.
        final TextView fps = activity.findViewById(activity instanceof MainActivity ? R.id.tv_fps : R.id.common_title_FPS_text);
        // The first digit must be 1 to 9, so "Fps =0" keeps the wait going until frames really
        // arrive.
        LiveCamera.waitFor(() -> fps.getText().toString().matches("Fps =[1-9].*"));
        return activity;
    }

    /** Taps the photo button; the toast names the JPEG saved in the Snapshot folder. */
    void snapshot(Class<? extends Activity> listClass, int button) throws Exception {
        live.jpegs(1);
        Activity activity = open(listClass);
        activity.findViewById(button).performClick();
        // Runs posted work so the toast is shown before it is read.
        shadowOf(activity.getMainLooper()).idle();
        String path = activity instanceof MainActivity ? MainActivity.SNAPSHOT_PATH : NewMainActivity.SNAPSHOT_PATH;
        assertTrue(path, path.endsWith("/Documents/iRearCam2/Snapshot"));
        String prefix = activity.getString(R.string.Picture_path) + path + "/";
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith(prefix) && toast.contains(": " + path) && toast.endsWith(".jpg"));
        // Removing the Picture_path label from the toast leaves the path of the saved file.
        byte[] jpeg = Files.readAllBytes(new File(toast.substring(activity.getString(R.string.Picture_path).length())).toPath());
        // A JPEG file starts with the FF D8 start-of-image marker.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));
    }

    // J6
    @Test
    public void photoButtonSavesJpeg() throws Exception {
        snapshot(NewWiFiListActivity.class, R.id.lin_photo);
    }

    // J23
    @Test
    public void oldScreenPhotoButtonSavesJpeg() throws Exception {
        snapshot(WiFiListActivity.class, R.id.iv_phone_snapshot);
    }

    /** Live H.264 whose every frame is SPS+PPS+IDR; taps record, waits for the file, taps again. */
    void record(Class<? extends Activity> listClass) throws Exception {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(HEADER);
        // An IDR slice NAL, type 0x65, follows the header, then 1000 bytes of 0x55 as slice data;
        // one frame is 17 + 5 + 1000 = 1022 bytes.
        frame.write(new byte[]{0, 0, 0, 1, 0x65});
        byte[] slice = new byte[1000];
        Arrays.fill(slice, (byte) 0x55);
        frame.write(slice);
        byte[] one = frame.toByteArray();
        // The stream ends up holding five copies of the frame, 5110 bytes in all.
        for (int i = 0; i < 4; i++) {
            frame.write(one);
        }
        Files.write(new File(live.media, "live.h264").toPath(), frame.toByteArray());
        File dir = new File(RealCam.PHONE_RECORD_PATH);
        dir.mkdirs();
        // Emptying the record folder means the single file listed later is this recording.
        for (File old : dir.listFiles()) {
            old.delete();
        }
        Activity activity = open(listClass);
        View button = activity.findViewById(R.id.iv_phone_sdrecord);
        button.performClick();
        // More than three frames, 3066 bytes, means recording has run across several frames before
        // it is stopped.
        LiveCamera.waitFor(() -> dir.listFiles().length == 1 && dir.listFiles()[0].length() > 3 * one.length);
        button.performClick();
        byte[] file = Files.readAllBytes(dir.listFiles()[0].toPath());
        // The file opens with one header and then holds whole frames. With 17 header bytes and
        // 1022-byte frames, its length minus 17 must be a multiple of 1022.
        assertArrayEquals(HEADER, Arrays.copyOf(file, HEADER.length));
        assertArrayEquals(one, Arrays.copyOfRange(file, HEADER.length, HEADER.length + one.length));
        assertEquals(0, (file.length - HEADER.length) % one.length);
    }

    // J7
    @Test
    public void recordButtonRecordsUntilTappedAgain() throws Exception {
        record(NewWiFiListActivity.class);
        // The new screen clears the button's animation once recording stops.
        assertNull(live.live.get().findViewById(R.id.iv_phone_sdrecord).getAnimation());
    }

    // J23
    @Test
    public void oldScreenRecordButtonRecordsUntilTappedAgain() throws Exception {
        record(WiFiListActivity.class);
        ImageView button = live.live.get().findViewById(R.id.iv_phone_sdrecord);
        // The old screen shows ic_phone_no_sdrecord again after the second tap.
        assertEquals(R.drawable.ic_phone_no_sdrecord, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    // J23
    @Test
    public void oldScreenRecordButtonWaitsForTheFirstSpsFrame() throws Exception {
        live.jpegs(1);
        Activity activity = open(WiFiListActivity.class);
        // Only JPEG frames are served, and the SPS/PPS holder is cleared, so the tap must leave
        // the button in its not-recording drawable.
        MainActivity.gl_SPSpps = null; // no H.264 has come in this run
        ImageView button = activity.findViewById(R.id.iv_phone_sdrecord);
        button.performClick();
        assertEquals(R.drawable.ic_phone_no_sdrecord, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    // J23
    @Test
    public void debugPanelWritesLog() throws Exception {
        live.jpegs(1);
        Activity activity = open(WiFiListActivity.class);
        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.gl_previewJPG).performClick();
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_debug).getVisibility());
        // This tap must write one log file with the prefix checked below under LOG_PATH, holding
        // the line logged by the network callback's onAvailable.
        activity.findViewById(R.id.btn_test2).performClick();
        File[] logs = new File(MainActivity.LOG_PATH).listFiles((d, name) -> name.startsWith("iRealCam2_"));
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("D/Allen: mNetworkCallback onAvailable"));
    }
}
