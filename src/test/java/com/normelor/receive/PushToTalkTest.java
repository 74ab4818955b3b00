/*
 * Checks that push-to-talk carries microphone sound to the camera. The shadowed microphone yields
 * a 500 Hz tone, and the live screen is opened from WiFiListActivity once H.264 video is in place.
 * Two taps on the talk button start and stop sending. The camera's talk file is then compared
 * sample by sample with the tone. tearDown clears the microphone source before closing the
 * fixture, so no later test reads this tone.
 */
package com.normelor.receive;

import com.melrelia.R;
import com.normelor.RealCam;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;

import static com.normelor.receive.LiveCamera.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushToTalkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    LiveCamera live;

    @Before
    public void setUp() throws Exception {
        live = new LiveCamera(tmp.newFolder("media"));
    }

    @After
    public void tearDown() throws Exception {
        ShadowAudioRecord.clearSource();
        live.close();
    }

    /** The microphone's sample n: a 500 Hz tone at 16 kHz. */
    static short tone(int n) {
        // Amplitude 8000 keeps every sample well inside the short range. For example, n = 8 gives
        // 500·8/16000 = 0.25 of a cycle, so sin(π/2)·8000 = 8000.
        return (short) (8000 * Math.sin(2 * Math.PI * 500 * n / 16000));
    }

    // J21
    @Test
    public void microphoneReachesTheCameraTalkFile() throws Exception {
        Files.write(new File(live.media, "live.h264").toPath(), DeviceCardTest.h264(20));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int mSample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                // Fills size/2 little-endian 16-bit samples, low byte first. mSample carries the
                // tone's position over from one read to the next, so the stream has no gaps.
                for (int i = 0; i < size / 2; i++) {
                    short s = tone(mSample++);
                    data[offset + 2 * i] = (byte) s;
                    data[offset + 2 * i + 1] = (byte) (s >> 8);
                }
                try {
                    Thread.sleep(size / 32); // a microphone's read blocks for the samples' time
                } catch (InterruptedException e) {
                }
                // Rounds an odd size down to the bytes actually filled; for example, 641 returns
                // 640.
                return size / 2 * 2;
            }
        });
        live.start("305WF-TALK");
        MainActivity main = (MainActivity) live.open(WiFiListActivity.class);
        // Video has come on this link, so START is no longer resent (each START resets the camera's decoder).
        waitFor(() -> RealCam.isInit() && RealCam.getBitrate() > 0);
        File talk = live.camera.getTalkFile();
        main.findViewById(R.id.iv_push_talk).performClick();
        // 16000 bytes is 8000 samples, half a second at 16 kHz, which covers the 8000 samples
        // compared below.
        waitFor(() -> talk.length() >= 16000);
        // The camera must hold 1 at op 0x8D while the talk is running.
        assertEquals(1, live.camera.getValue(0x8D));
        main.findViewById(R.id.iv_push_talk).performClick();
        ShortBuffer heard = ByteBuffer.wrap(Files.readAllBytes(talk.toPath())).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        long error = 0;
        for (int n = 0; n < 8000; n++) {
            error += Math.abs(heard.get(n) - tone(n));
        }
        // Close to the tone, but not bit-exact: it came through the lossy audio32 codec.
        assertTrue("mean error " + error / 8000, error > 0 && error / 8000 < 400);
    }
}
