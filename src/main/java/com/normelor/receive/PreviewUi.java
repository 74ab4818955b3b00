/*
 * Manages a camera preview area of two GL texture views, one for hardware-decoded and one for
 * software-decoded video, plus a JPEG image view and a divider line, all found in a
 * caller-supplied view. setHardwareDecode shows one texture view and hides the JPEG view, while
 * LiveJPEGview shows still frames. When a texture's surface becomes available, a Surface is
 * wrapped around it and handed to the Callback. uninitView and iniView detach and reattach the
 * views to one shared parent, and rapid taps on any of them raise a debug notification.
 */
package com.normelor.receive;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.opengl.GLTextureView;
import com.melrelia.R;

public class PreviewUi {

    private Callback mCallback;

    private ImageView line;
    
    private GLTextureView sv_hw_preview;
    private GLTextureView gl_preview;
    private ImageView gl_viewJPEG;
    private ViewGroup mParentView;

    private boolean mIsMediacodec = false;
    /**
     * Starts true because the views begin attached from the layout; iniView re-adds them only
     * after uninitView clears it.
     */
    private boolean mIsAddView = true;
	BitmapFactory.Options options;
	public long mWakeupCmdTime = 0;
    private long preTime = 0;
    private int debugCount = 0;
    private Activity mActivity;
    private Surface mSurface;

    /**
     * Both texture views start GONE and the JPEG view VISIBLE with no bitmap, so nothing shows
     * until setHardwareDecode or LiveJPEGview is called.
     */
    public PreviewUi(View view, int width, Activity mActivity) {

        this.mActivity = mActivity;

        sv_hw_preview = (GLTextureView) view.findViewById(R.id.sv_hw_preview);
        line = (ImageView) view.findViewById(R.id.line);
        sv_hw_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                debugswitch();
            }
        });
        sv_hw_preview.setVisibility(View.GONE);
        // render only on request
        sv_hw_preview.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        sv_hw_preview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            	
            }
            
            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int w, int h) {
            	
            }
            
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            	return false;
            }
            
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int w, int h) {
            	

                // Called without a null check, so setCallback must run before this surface becomes
                // available.
                mCallback.onHWSurfaceCreated(new Surface(surface));
            }
        });


        gl_preview = (GLTextureView) view.findViewById(R.id.gl_preview);
        gl_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                debugswitch();
            }
        });
        mParentView = (ViewGroup) gl_preview.getParent();
        gl_preview.setVisibility(View.GONE);
        // render only on request
        gl_preview.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        gl_preview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
            
            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int w, int h) {
            	// Replaces mSurface with a new wrapper over the same texture and passes the new
            	// size to the renderer.
            	mSurface = new Surface(surfaceTexture);
            	gl_preview.updateWidthAndHeight(w, h);
            }
            
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            	// Returning false leaves releasing the SurfaceTexture to the app instead of the
            	// TextureView.
            	gl_preview.onDestroy();
                return false;
            }
            
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int w, int h) {
            	Log.d("Allen", "surface onSurfaceTextureAvailable ");
            	mSurface = new Surface(surface);

            	// the GL thread is only used for software decoding
            	if(mIsMediacodec == false){
            		gl_preview.openGlThread(surface, w, h);
            		gl_preview.onPause();
            	}
	

                if(mCallback != null){
    				mCallback.onSWSurfaceCreated(mSurface);
                }
            }
        });

        gl_viewJPEG = (ImageView) view.findViewById(R.id.gl_previewJPG);
        gl_viewJPEG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                debugswitch();
            }
        });
        gl_viewJPEG.setVisibility(View.VISIBLE);
        gl_viewJPEG.setImageBitmap(null);
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Counts taps under 1000 ms apart, and a slower tap resets the count to 0. The first tap
     * leaves it at 0, so the fifth quick tap brings it to 4, fires onDebugNotify and resets.
     * mCallback must be set before this runs.
     */
    public void debugswitch() {
    	long time = System.currentTimeMillis();
    	if(time - preTime < 1000){
    		debugCount++;
    	}else{
    		debugCount = 0;
    	}
    	preTime = time;
    	if(debugCount == 4){
    		mCallback.onDebugNotify();
    		debugCount = 0;
    	}
    }
    
    public void iniView(){
    	if(!mIsAddView){
    		mParentView.addView(gl_preview);
    		mParentView.addView(sv_hw_preview);
    		mParentView.addView(gl_viewJPEG);
            mParentView.addView(line);
            mIsAddView = true;
            // options is created only here, so it stays null until the first reattach;
            // inSampleSize 1 means decoding at full size.
            options = new BitmapFactory.Options();
            options.inSampleSize = 1;
    	}
    }
    
    public void uninitView(){
        // Clearing the flag first lets the next iniView re-add all four views.
        mIsAddView = false;
        mParentView.removeView(gl_preview);
    	mParentView.removeView(sv_hw_preview);
        mParentView.removeView(gl_viewJPEG);
    	mParentView.removeView(line);
    }

    public void setHardwareDecode(boolean isHardwareDecode) {
        this.mIsMediacodec = isHardwareDecode;
        // The two texture views are made mutually exclusive, and the JPEG view is hidden either
        // way.
        if (isHardwareDecode) {
            gl_preview.setVisibility(View.GONE);
            sv_hw_preview.setVisibility(View.VISIBLE);
        } else {
            sv_hw_preview.setVisibility(View.GONE);
            gl_preview.setVisibility(View.VISIBLE);
        }

        gl_viewJPEG.setVisibility(View.GONE);
    }

    public void LiveJPEGview(final Bitmap jpegImg, boolean isFirstFlag){
        // Only a first frame makes the JPEG view visible; later calls just swap the bitmap, so it
        // stays hidden if setHardwareDecode ran in between.
        if(isFirstFlag)
        	gl_viewJPEG.setVisibility(View.VISIBLE);
    	gl_viewJPEG.setImageBitmap(jpegImg);
    }

    /**
     * Holds the latest wrapper from the software texture view only, and is null until that surface
     * first appears.
     */
    public Surface getSurface() {
        return mSurface;
    }

    public GLTextureView getSWTextureView() {

        return gl_preview;
    }

    public GLTextureView getHWTextureView() {
        return sv_hw_preview;
    }

    public interface Callback {
        void onHWSurfaceCreated(Surface surface);

        void onSWSurfaceCreated(Surface surface);

        void onDebugNotify();
    }
}
