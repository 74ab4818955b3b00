/*
 * Adds video playback state on top of BaseActivity: a hardware decoder, a software decoder, GL
 * rendering, audio and a screen wake lock. Subclasses must call the init methods first:
 * MediaCodecRun needs mVideoHeader set, and swDecodeDealloc needs swDecodeInit to have run.
 */
package com.normelor.receive;

import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import com.Hardware.Decoder;
import com.android.VideoCodec.SWDecoder;
import com.android.VideoCodec.VideoHeader;
import com.android.opengl.GLESRendererImpl;
import com.module.AudioUtil;
import com.normelor.module.PreviewUtil;

public class BaseVideoActivity extends BaseActivity {
	public PreviewUtil mPreviewThread = null;
	public Decoder mDecoder = null;
	public SWDecoder swDecoder1;

	
	//for HW decoder extension
	public VideoHeader mVideoHeader;
	public AudioUtil mAudioUtil;
	
	public PowerManager.WakeLock mWakeLock = null;
	
	public Surface mSurface = null;
	public Surface mHwSurface = null;
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
	}

	public GLESRendererImpl mRender;
	/**
	 * Builds a new Decoder on surface with a fixed 1920x1080 size; an earlier decoder is replaced
	 * without being stopped.
	 */
	public void MediaCodecRun(Surface surface, int frameRate, Decoder.Notify notify)
	{
		mDecoder  = new Decoder(surface,  1, notify);
		mDecoder.initial(1920,1080 ,frameRate, mVideoHeader.getSPS(),mVideoHeader.getPPS());
	}

	public void swDecodeInit(int format) {
		Log.d(TAG,"swDecodeInit");
		swDecoder1= new SWDecoder(format);
		swDecoder1.init();
	}
	
	public void swDecodeDealloc() {
		// Needs swDecodeInit first; swDecoder1 stays set after release.
		swDecoder1.dealloc();
		swDecoder1.releaseGLES();
	}

	public synchronized void closeHWDecoder()
	{
		if (mDecoder!=null) {
			mDecoder.stopRunning();
			mDecoder= null;
		}
	}
	/**
	 * For a String argument Java picks this overload over BaseActivity.toastMsg(Object).
	 */
	public void toastMsg(final String str)
	{

		runOnUiThread(new Runnable() {
			public void run() {

				Toast.makeText(BaseVideoActivity.this, str, Toast.LENGTH_SHORT).show();
			}
		});
	}
    
    public void releaseWakeLock() {
    	// A lock that is no longer held is kept, so acquireWakeLock will not make a new one.
    	if (mWakeLock!=null && mWakeLock.isHeld()) {
    		mWakeLock.release();
    		mWakeLock = null;
    	}
    }
	
	public void acquireWakeLock() {
		if (mWakeLock==null) {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			// Keeps the screen on at full brightness, tagged with the concrete subclass name.
			mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
					getClass().getCanonicalName()); 
			mWakeLock.acquire();
		} 
	}
	



}
