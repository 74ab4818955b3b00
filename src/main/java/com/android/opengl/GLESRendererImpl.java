package com.android.opengl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.android.VideoCodec.SWDecoder;
import com.android.player.PlayerActivity;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the software decoder's pictures through the native library's GL calls, on the GL thread
 * of the view it is set on.
 */
public class GLESRendererImpl implements GLSurfaceView.Renderer {
    private static final String TAG = "GLESRendererImpl";

    private SWDecoder mDecoder;

    public GLESRendererImpl(Context context, SWDecoder decoder) {
        mDecoder = decoder;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        PlayerActivity.initGLES(TAG, "initGLES", mDecoder.getHandle());
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        PlayerActivity.initGLESBuffer(mDecoder.getHandle());
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        PlayerActivity.gldrawFrame(mDecoder.getHandle());
    }
}
