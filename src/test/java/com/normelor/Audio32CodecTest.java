/*
 * Encodes a 440 Hz sine, sampled at 16000 Hz, as 16-bit little-endian PCM. It checks that the
 * output is a quarter of the input length and that re-initialising the encoder reproduces the same
 * bytes. It then decodes and bounds the RMS error between input and output.
 */
package com.normelor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** audio32 is 4-bit IMA ADPCM: PCM encoded then decoded comes back close to itself. */
@RunWith(RobolectricTestRunner.class)
public class Audio32CodecTest {

    @Test
    public void sineSurvivesEncodeAndDecode() {
        // 4480 bytes of PCM hold 2240 samples; at 4 bits per 16-bit sample the encoded form should
        // be 1120 bytes.
        int samples = 4480 / 2;
        byte[] pcm = new byte[2 * samples];
        for (int i = 0; i < samples; i++) {
            short s = (short) (10000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
            // Low byte first, so the samples are little-endian.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }

        RealCam.audio32EncodeInit();
        byte[] encoded = RealCam.audio32Encode(pcm, pcm.length, true);
        assertEquals(pcm.length / 4, encoded.length);
        RealCam.audio32EncodeInit();
        assertArrayEquals("init resets the encoder", encoded, RealCam.audio32Encode(pcm, pcm.length, true));

        RealCam.audio32DecodeInit();
        byte[] decoded = new byte[pcm.length];
        assertEquals(pcm.length, RealCam.audio32Decode(encoded, decoded, encoded.length));

        double error = 0;
        // The first 200 samples are left out of the error sum, while the adaptive step size is
        // still settling from its initial value.
        for (int i = 200; i < samples; i++) {
            // The low byte is masked to unsigned and the high byte is kept signed, so the shift
            // restores the sample's sign.
            int in = (pcm[2 * i] & 0xFF) | pcm[2 * i + 1] << 8;
            int out = (decoded[2 * i] & 0xFF) | decoded[2 * i + 1] << 8;
            error += (double) (in - out) * (in - out);
        }
        double rms = Math.sqrt(error / (samples - 200));
        // The bound of 500 is against a peak amplitude of 10000.
        assertTrue("rms error " + rms, rms < 500);
    }
}
