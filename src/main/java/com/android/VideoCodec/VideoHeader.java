package com.android.VideoCodec;

import java.util.Arrays;

/**
 * Finds the SPS (NAL type 7) and PPS (NAL type 8) of an H.264 Annex-B frame. Both are kept with
 * their start codes, as the decoder and the recorder take them.
 */
public class VideoHeader {
    private byte[] mSPS;
    private byte[] mPPS;

    /**
     * Returns true when the frame holds both an SPS and a PPS; a frame without them clears the
     * previous ones.
     */
    public boolean parseHeader(byte[] frame) {
        mSPS = null;
        mPPS = null;
        int start = -1;
        int type = 0;
        for (int i = 0; i + 2 < frame.length && (mSPS == null || mPPS == null); i++) {
            if (frame[i] == 0 && frame[i + 1] == 0 && frame[i + 2] == 1) {
                // a zero before 00 00 01 belongs to a 4-byte start code
                int codeStart = (i > 0 && frame[i - 1] == 0) ? i - 1 : i;
                keepNal(frame, start, codeStart, type);
                start = codeStart;
                type = (i + 3 < frame.length) ? (frame[i + 3] & 0x1f) : 0;
                i += 2;
            }
        }
        keepNal(frame, start, frame.length, type);
        return mSPS != null && mPPS != null;
    }

    private void keepNal(byte[] frame, int from, int to, int type) {
        if (from < 0) {
            return;
        }
        if (type == 7 && mSPS == null) {
            mSPS = Arrays.copyOfRange(frame, from, to);
        } else if (type == 8 && mPPS == null) {
            mPPS = Arrays.copyOfRange(frame, from, to);
        }
    }

    /**
     * SPS followed by PPS, each with its start code; null until both are found.
     */
    public byte[] getSPSPPS() {
        if (mSPS == null || mPPS == null) {
            return null;
        }
        byte[] header = Arrays.copyOf(mSPS, mSPS.length + mPPS.length);
        System.arraycopy(mPPS, 0, header, mSPS.length, mPPS.length);
        return header;
    }

    public byte[] getSPS() {
        return mSPS;
    }

    public byte[] getPPS() {
        return mPPS;
    }
}
