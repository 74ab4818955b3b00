/*
 * Starts the library on a joined camera network and installs a callback that records the first
 * video frame. It then sends a 4000-byte random frame to RealCam's UDP port as three datagrams in
 * the wrong order. Finally it checks that the joined bytes, the timestamp and the type all match.
 * The latch lets the test thread wait for the callback, which runs on the receiving thread.
 */
package com.normelor;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.host.Host;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A frame sent in several VIDEO datagrams reaches Callback.onVideo once, whole. */
@RunWith(RobolectricTestRunner.class)
public class RealCamFrameJoinTest {
    /**
     * Counted down once by onVideo; the frame fields are written on the receiving thread and read
     * only after await returns.
     */
    private final CountDownLatch mGot = new CountDownLatch(1);
    private byte[] mFrame;
    private long mTimestamp;
    private byte mType;

    @After
    public void tearDown() {
        // Shuts the library down after each test, so the next libInit starts without a running
        // instance.
        RealCam.libUninit();
    }

    @Test
    public void partsAreJoinedIntoOneFrame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The SSID is quoted, as Android reports a connected network's name.
        Host.joinCamera(app, "\"305WF-A\"");
        // The second argument is the request time-out in milliseconds; RealCamRulesTest checks its
        // 300 ms form.
        RealCam.libInit(app, 3000);
        RealCam.setCallback(new RealCam.Callback() {
            @Override
            public void onVideo(long timestamp, byte[] data, byte type) {
                mFrame = data;
                mTimestamp = timestamp;
                mType = type;
                mGot.countDown();
            }

            @Override
            public void onAudio(long timestamp, byte[] data, byte type) {
            }

            @Override
            public void onNotify(int opcode, byte[] data) {
            }

            @Override
            public void onFWInfo(byte[] data) {
            }

            @Override
            public void onUpdateFWPercent(int current, int total) {
            }

            @Override
            public void onHeartBeatEvent(int event) {
            }
        });

        byte[] frame = new byte[4000];
        new Random(1).nextBytes(frame);
        // Each row is {part index, start offset, end offset} in the frame, sent last part first,
        // so arrival order must not matter.
        int[][] parts = {{2, 2980, 4000}, {0, 0, 1490}, {1, 1490, 2980}};
        DatagramSocket socket = new DatagramSocket();
        for (int[] part : parts) {
            // A 10-byte header comes before the slice; for example, 1490 payload bytes make a
            // 1500-byte datagram.
            byte[] packet = new byte[10 + part[2] - part[1]];
            packet[0] = (byte) 0x81;
            // Byte 1 is the frame type that onVideo must report.
            packet[1] = 97;
            // Bytes 2 to 5 hold the timestamp low byte first, so EF CD AB 89 reads back as
            // 0x89ABCDEF.
            packet[2] = (byte) 0xEF;
            packet[3] = (byte) 0xCD;
            packet[4] = (byte) 0xAB;
            packet[5] = (byte) 0x89;
            packet[6] = 7;
            // Byte 8 is this part's index and byte 9 is the number of parts, 3.
            packet[8] = (byte) part[0];
            packet[9] = 3;
            System.arraycopy(frame, part[1], packet, 10, part[2] - part[1]);
            socket.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), RealCam.getUdpPort()));
        }
        socket.close();

        assertTrue("no frame reached onVideo", mGot.await(5, TimeUnit.SECONDS));
        // The whole 4000 bytes must arrive in order, in a single callback.
        assertArrayEquals(frame, mFrame);
        assertEquals(0x89ABCDEFL, mTimestamp);
        assertEquals(97, mType);
    }
}
