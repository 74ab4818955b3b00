/*
 * Drives PreviewUtil with a decoder that records what it receives. start() finds the new thread
 * named VideoPlayThread and waits until it blocks, and put() wraps raw bytes in a VideoObject. The
 * tests check how playback frames with the 0xAA header are rewritten, that stopping while paused
 * ends the decode thread, and that queuing audio never blocks the caller.
 */
package com.normelor.module;

import com.android.VideoCodec.SWDecoder;
import com.quatetec.decoder.AudioObject;
import com.quatetec.decoder.VideoObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.normelor.receive.LiveCamera.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The decode thread between the camera's frames and the decoder: frame rules, pause and stop. */
@RunWith(RobolectricTestRunner.class)
public class PreviewUtilTest {
    /** A decoder that keeps the frames PreviewUtil hands it. */
    static class Frames extends SWDecoder {
        /**
         * A copy-on-write list, because decode runs on the decode thread while the test thread
         * reads the list.
         */
        final List<byte[]> frames = new CopyOnWriteArrayList<>();

        Frames() {
            super(2);
        }

        @Override
        public void decode(byte[] frame, int size) {
            // Cloned, so later writes to the passed array cannot change the recorded frame.
            frames.add(frame.clone());
        }
    }

    static void put(PreviewUtil preview, int... bytes) {
        byte[] frame = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            frame[i] = (byte) bytes[i];
        }
        preview.putVideoFrame(new VideoObject(frame, 0, 0), (byte) 0);
    }

    /** The live thread called name that is not in before. */
    public static Thread newThread(String name, Set<Thread> before) {
        // getAllStackTraces gives a snapshot of the live threads at the time of the call.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(name) && thread.isAlive() && !before.contains(thread)) {
                return thread;
            }
        }
        throw new AssertionError("no new " + name);
    }

    /** Starts the decode thread and waits until it has cleared its queue and waits for frames. */
    static Thread start(PreviewUtil preview) throws InterruptedException {
        // Threads that exist before startPreview are excluded, so a VideoPlayThread left over from
        // another test is not picked.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        preview.startPreview();
        Thread thread = newThread("VideoPlayThread", before);
        // WAITING means the thread has emptied its queue and is blocked until a frame arrives.
        waitFor(() -> thread.getState() == Thread.State.WAITING);
        return thread;
    }

    // J19: the card's frames carry the 0xAA header
    @Test
    public void playbackKeepsJpegMarkerAndCountsFramesWithoutPoc() throws Exception {
        Frames decoder = new Frames();
        PreviewUtil preview = new PreviewUtil(decoder);
        preview.mIsplayback = true;
        start(preview);
        // The decoder should receive this frame with the 0xAA header byte turned into 0xFF, which
        // restores the JPEG start marker FF D8.
        put(preview, 0xAA, 0xD8, 0xFF, 0xE0, 0, 0x10, 0, 0);
        // 0x67 after three header bytes is an SPS NAL unit.
        put(preview, 0xAA, 0, 0, 0, 0x67, 0x42, 0, 0);
        // Byte 4 is a 0x41 slice; by the comment below, bytes 6 and 7 hold the picture number and
        // POC, here 2 and 3.
        put(preview, 0xAA, 0, 1, 0, 0x41, 0x9A, 2, 3);
        // one frame (pic 4, POC 5) went without POC before this one (pic 6, POC 7)
        put(preview, 0xAA, 0, 2, 1, 0x41, 0x9A, 6, 7);
        waitFor(() -> decoder.frames.size() == 4);
        assertEquals(0xFF, decoder.frames.get(0)[0] & 0xFF);
        // The fourth frame's byte 3 must be 1, the one frame that the comment above counts as
        // missing its POC.
        assertEquals(1, decoder.frames.get(3)[3]);
        preview.stopPreview();
    }

    @Test
    public void stopWhilePausedEndsTheDecodeThread() throws Exception {
        Frames decoder = new Frames();
        PreviewUtil preview = new PreviewUtil(decoder);
        Thread thread = start(preview);
        // Paused before the frame is put; the frame still reaches the decoder, and the thread then
        // goes back to waiting.
        preview.onPause();
        // 0x65 is an IDR slice.
        put(preview, 0, 0, 0, 1, 0x65, 0x88, 0, 0);
        waitFor(() -> decoder.frames.size() == 1 && thread.getState() == Thread.State.WAITING);
        // Stop, start and resume follow quickly one after another; the thread that was waiting
        // while paused must still end within the 5 s join.
        preview.stopPreview();
        preview.startPreview();
        preview.onResume();
        thread.join(5000);
        assertFalse(thread.isAlive());
        preview.stopPreview();
    }

    @Test
    public void audioFramesNeverBlockTheCaller() throws Exception {
        final PreviewUtil preview = new PreviewUtil(new Frames());
        Thread caller = new Thread(() -> {
            // 1001 frames go in with nothing consuming audio; if any put blocked, the caller would
            // still be alive after the join.
            for (int i = 0; i < 1001; i++) {
                preview.putAudioFrame(new AudioObject(new byte[1], i));
            }
        });
        // A daemon, so a caller stuck in putAudioFrame cannot keep the JVM running.
        caller.setDaemon(true);
        caller.start();
        caller.join(5000);
        assertFalse(caller.isAlive());
    }
}
