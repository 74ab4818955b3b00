package com.android.VideoCodec;

import android.util.Log;

import com.android.player.PlayerActivity;

/**
 * A software H.264 decoder: a handle from the native library, taken by format (1 live view,
 * 2 playback), that frames are decoded through and that the GL renderer draws from.
 */
public class SWDecoder {
    private static final String TAG = "SWDecoder";

    private int mFormat;
    private long mHandle;

    public SWDecoder(int format) {
        mFormat = format;
    }

    public void init() {
        mHandle = PlayerActivity.getDecoderAddr(mFormat);
        PlayerActivity.initialDecode(mFormat, mHandle);
        Log.d(TAG, "init format=" + mFormat);
    }

    public void decode(byte[] frame, int size) {
        PlayerActivity.frameDecode(frame, size, mHandle);
    }

    public void dealloc() {
        PlayerActivity.codecDeAlloc2(mHandle);
    }

    public void releaseGLES() {
        PlayerActivity.releaseGLES(mHandle);
    }

    public long getHandle() {
        return mHandle;
    }
}
