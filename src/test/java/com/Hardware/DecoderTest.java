/*
 * Runs a Decoder under Robolectric on a surface backed by a dummy texture and collects every code
 * sent to its Notify callback, so the test can check that a normal frame reports nothing and a
 * codec failure reports one code.
 */
package com.Hardware;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DecoderTest {

    /** A frame the codec cannot take (larger than its input buffer) reaches Notify as -100. */
    @Test
    public void codecFailureNotifiesMinus100() {
        final List<Integer> codes = new ArrayList<Integer>();
        Decoder decoder = new Decoder(new Surface(new SurfaceTexture(0)), 1, new Decoder.Notify() {
            @Override
            public void onNotify(int code) {
                codes.add(code);
            }
        });
        // initial takes the width, height, frame rate and two header byte arrays before any frame
        // is decoded.
        decoder.initial(640, 480, 15, new byte[]{0, 0, 0, 1, 0x67, 0x42, 0, 0x1E}, new byte[]{0, 0, 0, 1, 0x68, (byte) 0xCE, 0x38, (byte) 0x80});
        decoder.decode(new byte[]{0, 0, 0, 1, 0x65, 1, 2, 3});
        assertTrue(codes.isEmpty());
        // A 1 MiB (1 << 20) zero-filled frame is larger than the codec's input buffer, which
        // should trigger exactly one failure code.
        decoder.decode(new byte[1 << 20]);
        assertEquals(Arrays.asList(-100), codes);
        // This is skipped if an assertion above fails.
        decoder.stopRunning();
    }
}
