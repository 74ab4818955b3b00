/*
 * Checks that a GLTextureView in on-demand render mode keeps drawing after onPause. The renderer
 * releases one semaphore permit per frame. The test waits for the first frame, requests another,
 * and waits again.
 */
package com.android.opengl;

import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GLTextureViewTest {

    /** PreviewUi pauses the view right after openGlThread and never resumes it. */
    @Test
    public void requestRenderDrawsAfterOnPause() throws Exception {
        // Starting at zero permits means each tryAcquire succeeds only after onDrawFrame has run.
        final Semaphore drawn = new Semaphore(0);
        GLTextureView view = new GLTextureView(RuntimeEnvironment.getApplication());
        view.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                drawn.release();
            }
        });
        // In WHEN_DIRTY mode only the first frame and explicit requests draw, so the second
        // acquire can only succeed because of requestRender.
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        view.openGlThread(new SurfaceTexture(0), 64, 64);
        view.onPause();
        try {
            // The 5-second limits make a stalled GL thread fail the test instead of hanging it.
            assertTrue("first frame", drawn.tryAcquire(5, TimeUnit.SECONDS));
            view.requestRender();
            assertTrue("requested frame", drawn.tryAcquire(5, TimeUnit.SECONDS));
        } finally {
            // onDestroy runs in finally so the GL thread ends even when an assertion fails.
            view.onDestroy();
        }
    }
}
