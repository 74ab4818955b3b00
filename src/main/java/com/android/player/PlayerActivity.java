/*
 * Declares static native entry points for frame decoding, GL rendering and audio/video recording,
 * plus a static hook that forwards notifications to one registered callback. Most natives take a
 * long decoder handle, and getDecoderAddr is the only one that returns a long.
 */
package com.android.player;

public class PlayerActivity {
    static {
        // The library must be loaded before setJvm runs, because setJvm is itself native and
        // cannot resolve until then.
        System.loadLibrary("QuatetecLive");
        setJvm();
    }

    native static public void  setJvm();
    native static public void  frameDecode(byte[] bytebuffer, int arraySize,long decoderHandle);
    native static public int   setH264Header(byte[] bytebuffer, int arraySize,int pixelsize, long decoderHandle);
    native static public void  initialDecode(int format,long decoderHandle);
    native static public long  getDecoderAddr(int index);
    native static public void  codecDeAlloc2(long decoderHandle);
    native static public void    gldrawFrame(long decoderHandle);
    native static public void    releaseGLES(long decoderHandle);
    native static public void       initGLES(String tag1, String tag2,long decoderHandle);
    native static public void    initGLESBuffer(long decoderHandle);
    native static public int     getTextureId();
    native static public boolean initRecoder(String fileDir,int width,int height, int sr);
    native static public boolean StopRecoder();

    native static public void    recordVideo(byte[] data,int size, int frametype, int flag, long decoderHandle);
    native static public void    recordAudio(byte[] data,int size,long decoderHandle);


    static public final int JNI_NOTIFY_CURRENT_RESOLUTION = 10;
    static public final int JNI_NOTIFY_GL_REQUEST_RENDER = 16;
    static public final int JNI_NOTIFY_DECODE_ERROR = 17;

    /**
     * Static and shared by all callers, so each setNotifyCallback replaces the previous listener.
     */
    static OnNotifyCallback mOnNotifyCallback;

    static public void setNotifyCallback(OnNotifyCallback callback) {
        mOnNotifyCallback = callback;
    }

    static public void onNotify(String msg, int code) {
        // Copying the field to a local means a concurrent setNotifyCallback(null) between the
        // check and the call cannot cause a null dereference.
        OnNotifyCallback callback = mOnNotifyCallback;
        if (callback != null) {
            callback.onNotify(msg, code);
        }
    }

    static public interface OnNotifyCallback {

        public void onNotify(String msg, int code);
    }
}
