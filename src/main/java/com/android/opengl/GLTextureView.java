package com.android.opengl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

/**
 * A TextureView drawn by a GLSurfaceView.Renderer on its own EGL thread. The owner hands the
 * thread its SurfaceTexture (openGlThread), since the owner keeps the SurfaceTextureListener.
 * onPause stops continuous drawing only: requestRender still draws one frame.
 */
public class GLTextureView extends TextureView {
    private static final String TAG = "GLTextureView";

    private GLSurfaceView.Renderer mRenderer;
    private int mRenderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private volatile GLThread mGLThread;

    public GLTextureView(Context context) {
        super(context);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        mRenderer = renderer;
    }

    public void setRenderMode(int renderMode) {
        mRenderMode = renderMode;
        GLThread thread = mGLThread;
        if (thread != null) {
            thread.setRenderMode(renderMode);
        }
    }

    public void requestRender() {
        GLThread thread = mGLThread;
        if (thread != null) {
            thread.requestRender();
        }
    }

    public void openGlThread(SurfaceTexture surfaceTexture, int width, int height) {
        mGLThread = new GLThread(surfaceTexture, width, height, mRenderMode);
        mGLThread.start();
    }

    public void onPause() {
        GLThread thread = mGLThread;
        if (thread != null) {
            thread.onPause();
        }
    }

    public void updateWidthAndHeight(int width, int height) {
        GLThread thread = mGLThread;
        if (thread != null) {
            thread.setSize(width, height);
        }
    }

    public void onDestroy() {
        GLThread thread = mGLThread;
        mGLThread = null;
        if (thread != null) {
            thread.exit();
        }
    }

    private class GLThread extends Thread {
        private SurfaceTexture mSurfaceTexture;
        private int mWidth;
        private int mHeight;
        private int mMode;
        private boolean mSizeChanged = true;
        // the first frame is drawn as soon as the surface is ready
        private boolean mRequestRender = true;
        private boolean mPaused = false;
        private boolean mExit = false;

        private EGLDisplay mEglDisplay;
        private EGLContext mEglContext;
        private EGLSurface mEglSurface;

        GLThread(SurfaceTexture surfaceTexture, int width, int height, int mode) {
            mSurfaceTexture = surfaceTexture;
            mWidth = width;
            mHeight = height;
            mMode = mode;
            setName("GLThread");
        }

        synchronized void setRenderMode(int mode) {
            mMode = mode;
            notifyAll();
        }

        synchronized void requestRender() {
            mRequestRender = true;
            notifyAll();
        }

        synchronized void onPause() {
            mPaused = true;
        }

        synchronized void setSize(int width, int height) {
            mWidth = width;
            mHeight = height;
            mSizeChanged = true;
            mRequestRender = true;
            notifyAll();
        }

        synchronized void exit() {
            mExit = true;
            notifyAll();
        }

        /**
         * Makes an EGL context current on the SurfaceTexture. On failure the renderer still runs,
         * without a context, and nothing is shown.
         */
        private boolean initEgl() {
            mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            if (mEglDisplay == null || !EGL14.eglInitialize(mEglDisplay, version, 0, version, 1)) {
                return false;
            }
            int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            if (!EGL14.eglChooseConfig(mEglDisplay, attribs, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] == 0) {
                return false;
            }
            mEglContext = EGL14.eglCreateContext(mEglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, configs[0], mSurfaceTexture,
                    new int[]{EGL14.EGL_NONE}, 0);
            return EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
        }

        @Override
        public void run() {
            boolean egl = initEgl();
            Log.d(TAG, "GL thread start, egl=" + egl);
            GLSurfaceView.Renderer created = null;
            while (true) {
                boolean sizeChanged;
                int width;
                int height;
                synchronized (this) {
                    while (!mExit && !mRequestRender
                            && (mPaused || mMode != GLSurfaceView.RENDERMODE_CONTINUOUSLY)) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (mExit) {
                        break;
                    }
                    mRequestRender = false;
                    sizeChanged = mSizeChanged;
                    mSizeChanged = false;
                    width = mWidth;
                    height = mHeight;
                }

                GLSurfaceView.Renderer renderer = mRenderer;
                if (renderer == null) {
                    continue;
                }
                if (renderer != created) {
                    renderer.onSurfaceCreated(null, null);
                    created = renderer;
                    sizeChanged = true;
                }
                if (sizeChanged) {
                    renderer.onSurfaceChanged(null, width, height);
                }
                renderer.onDrawFrame(null);
                if (egl) {
                    EGL14.eglSwapBuffers(mEglDisplay, mEglSurface);
                }
            }

            if (egl) {
                EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
                EGL14.eglDestroyContext(mEglDisplay, mEglContext);
                EGL14.eglTerminate(mEglDisplay);
            }
            Log.d(TAG, "GL thread exit");
        }
    }
}
