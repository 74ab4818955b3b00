package com.Hardware;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * Hardware H.264 decoding with MediaCodec straight onto a Surface. A codec failure is reported
 * to Notify with -100, after which the owner stops this decoder.
 */
public class Decoder {
    private static final String TAG = "Decoder";
    private static final String MIME = "video/avc";
    private static final int CODEC_ERROR = -100;
    private static final long INPUT_TIMEOUT_US = 10000;

    private Surface mSurface;
    private int mChannel;
    private Notify mNotify;
    private MediaCodec mCodec;
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private int mFrameCount = 0;

    public Decoder(Surface surface, int channel, Notify notify) {
        mSurface = surface;
        mChannel = channel;
        mNotify = notify;
    }

    /**
     * sps and pps keep their start codes, as MediaCodec takes them for csd-0 and csd-1. Notify is
     * called outside the lock, as the owner stops this decoder from it.
     */
    public void initial(int width, int height, int frameRate, byte[] sps, byte[] pps) {
        if (!start(width, height, frameRate, sps, pps)) {
            mNotify.onNotify(CODEC_ERROR);
        }
    }

    public void decode(byte[] frame) {
        if (!decodeFrame(frame)) {
            mNotify.onNotify(CODEC_ERROR);
        }
    }

    private synchronized boolean start(int width, int height, int frameRate, byte[] sps, byte[] pps) {
        Log.d(TAG, "initial channel=" + mChannel + " " + width + "x" + height + " fps=" + frameRate);
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
            format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            mCodec = MediaCodec.createDecoderByType(MIME);
            mCodec.configure(format, mSurface, null, 0);
            mCodec.start();
            return true;
        } catch (Exception e) {
            Log.d(TAG, "initial failed: " + e);
            return false;
        }
    }

    private synchronized boolean decodeFrame(byte[] frame) {
        if (mCodec == null) {
            return true;
        }
        try {
            int inIndex = mCodec.dequeueInputBuffer(INPUT_TIMEOUT_US);
            if (inIndex >= 0) {
                ByteBuffer input = mCodec.getInputBuffer(inIndex);
                input.clear();
                input.put(frame);
                mCodec.queueInputBuffer(inIndex, 0, frame.length, System.nanoTime() / 1000, 0);
            }
            int outIndex;
            while ((outIndex = mCodec.dequeueOutputBuffer(mBufferInfo, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (outIndex >= 0) {
                    mCodec.releaseOutputBuffer(outIndex, true);
                    mFrameCount++;
                }
            }
            return true;
        } catch (Exception e) {
            Log.d(TAG, "decode failed: " + e);
            return false;
        }
    }

    /**
     * Frames shown since the last call; the callers ask once a second.
     */
    public synchronized int getFPS() {
        int fps = mFrameCount;
        mFrameCount = 0;
        return fps;
    }

    public synchronized void stopRunning() {
        if (mCodec == null) {
            return;
        }
        try {
            mCodec.stop();
        } catch (Exception e) {
            Log.d(TAG, "stop failed: " + e);
        }
        mCodec.release();
        mCodec = null;
    }

    public interface Notify {
        void onNotify(int code);
    }
}
