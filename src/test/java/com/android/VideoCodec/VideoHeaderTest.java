/*
 * Checks VideoHeader.parseHeader on joined buffers. When the buffer holds both header units, it
 * returns true and the getters give each unit and their concatenation back, start codes included.
 * When the buffer lacks them, it returns false and all three getters return null.
 */
package com.android.VideoCodec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoHeaderTest {
    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, 0x00, 0x1f, (byte) 0xe9};
    /**
     * This unit uses a 3-byte start code and the one above a 4-byte one, so the parser must accept
     * both forms.
     */
    private static final byte[] PPS = {0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
    private static final byte[] IDR = {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x00, 0x21};

    /**
     * Concatenates the arrays in the order given, so the expected SPS-then-PPS layout is exact.
     */
    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    @Test
    public void parseHeader() {
        VideoHeader header = new VideoHeader();

        assertTrue(header.parseHeader(join(SPS, PPS, IDR)));
        assertArrayEquals(SPS, header.getSPS());
        assertArrayEquals(PPS, header.getPPS());
        assertArrayEquals(join(SPS, PPS), header.getSPSPPS());

        // The same object is parsed again, so the null checks prove that a failed parse clears the
        // earlier results instead of keeping them.
        assertFalse(header.parseHeader(join(IDR, new byte[]{0, 0, 1, 0x41, (byte) 0x9a})));
        assertNull(header.getSPS());
        assertNull(header.getPPS());
        assertNull(header.getSPSPPS());
    }
}
