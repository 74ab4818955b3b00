/*
 * Points RealCam at a loopback socket that plays the camera. Each test swaps the static
 * CAMERA_PORT before libInit, with a 300 ms request time-out, and restores it after libUninit. The
 * tests cover a camera that answers one request late, the one-second bitrate window, and checkFw's
 * header checks.
 */
package com.normelor;

import android.app.Application;

import com.normelor.receive.LiveCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.host.Host;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** RealCam's rules: request time-outs, the bitrate window, checkFw. */
@RunWith(RobolectricTestRunner.class)
public class RealCamRulesTest {
    /**
     * Captured per instance, because JUnit builds a new instance for each test, so tearDown can
     * put the port back.
     */
    private final int mSavedPort = RealCam.CAMERA_PORT;
    private DatagramSocket mCamera;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.joinCamera(app, "\"305WF-A\"");
        // Port 0 lets the system choose a free port on the loopback address.
        mCamera = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // Set before libInit, so the library starts with this port in place.
        RealCam.CAMERA_PORT = mCamera.getLocalPort();
        RealCam.libInit(app, 300);
    }

    @After
    public void tearDown() {
        RealCam.libUninit();
        RealCam.CAMERA_PORT = mSavedPort;
        mCamera.close();
    }

    /** A camera that answers each REQ only with a REPLY [1] to the REQ before it. */
    @Test
    public void unansweredRequestGivesFalseAfterTimeoutAndLateReplyIsIgnored() throws Exception {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sequence byte of the previous REQ; -1 means there was none, so the first REQ
                // gets no reply at all.
                int last = -1;
                DatagramPacket packet = new DatagramPacket(new byte[1536], 1536);
                try {
                    while (true) {
                        mCamera.receive(packet);
                        // First byte 0x06 marks a REQ, and byte 1 is its sequence number.
                        if (packet.getData()[0] == 0x06) {
                            if (last >= 0) {
                                // The reply is 0x85, the earlier REQ's sequence number, then 1.
                                mCamera.send(new DatagramPacket(new byte[]{(byte) 0x85, (byte) last, 1}, 3, packet.getSocketAddress()));
                            }
                            // Masked to 0..255, so a sequence above 127 is never negative and
                            // cannot collide with the -1 start value.
                            last = packet.getData()[1] & 0xFF;
                        }
                    }
                } catch (IOException e) {
                    // closed in tearDown
                }
            }
        }).start();
        long start = System.currentTimeMillis();
        // The first request gets no reply, so false must come only after the full 300 ms.
        assertFalse(RealCam.isDeviceSdCardExist());
        assertTrue(System.currentTimeMillis() - start >= 300);
        // This request does get a reply, but one carrying the previous sequence number, which must
        // not count as its answer.
        assertFalse(RealCam.isDeviceSdCardExist());
        assertFalse(RealCam.switchToDCIMFolder());
        // updateFw reports its failed request as 0.
        assertEquals(0, RealCam.updateFw(0, 10, 0, new byte[10], "version78"));
    }

    @Test
    public void bitrateCountsOnlyTheLastSecond() throws Exception {
        byte[] video = new byte[110];
        video[0] = (byte) 0x81;
        // A single-part VIDEO datagram: the 100 bytes after the 10-byte header make 800 bits,
        // hence the wait for at least 800.
        video[9] = 1;
        mCamera.send(new DatagramPacket(video, video.length, InetAddress.getLoopbackAddress(), RealCam.getUdpPort()));
        LiveCamera.waitFor(() -> RealCam.getBitrate() >= 800);
        long seen = System.currentTimeMillis();
        LiveCamera.waitFor(() -> RealCam.getBitrate() == 0);
        // Only the last second is counted, so the rate must fall to 0 well within 1.5 s of being
        // seen.
        assertTrue(System.currentTimeMillis() - seen < 1500);
    }

    /** Byte 28 is the length of the version text at 29, which must lie inside the image; callers read false as -3. */
    @Test
    public void checkFwWantsVersionTextInsideImage() {
        // "SNFW" at offset 0 and the length at 28; 29 + 7 = 36 fits exactly, 8 runs one byte past
        // the end, and 0x80 is rejected too.
        byte[] image = new byte[36];
        System.arraycopy("SNFW".getBytes(), 0, image, 0, 4);
        image[28] = 7;
        assertTrue(RealCam.checkFw(image));
        image[28] = 8;
        assertFalse(RealCam.checkFw(image));
        image[28] = (byte) 0x80;
        assertFalse(RealCam.checkFw(image));
    }
}
