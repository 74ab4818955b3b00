/*
 * Records a live video stream into a series of files through PlayerActivity's recorder. Producers
 * push frames with putDataInQueue into a bounded queue. StartRecord launches one writer thread
 * that drains the queue through recordFrame, and closes and reopens a file when the file reaches
 * its frame or time limit. setRecordParameter must run before frames arrive, since it supplies the
 * size, frame rate and header bytes used when each file opens and at each file's first I-frame.
 * StopRecord clears the shared isRecording flag and waits for the writer to close its last file.
 */
package com.module;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.android.player.PlayerActivity;
import com.normelor.RealCam;
import com.quatetec.decoder.FrameObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class RecordUtil
{
	Thread mRecordThread;
	private Context mContext;
	public static final String TAG = "RecordUtil";
	/**
	 * Volatile because the threads calling StartRecord and StopRecord write it while the writer
	 * thread reads it on each loop pass; the writer also clears it itself when a file cannot be
	 * created.
	 */
	private volatile boolean isRecording = false;
	private boolean isForceIFrm = false;	
	private int mRecordFileLenMinute = 30;
	/**
	 * Time limit per file in milliseconds, measured from the file's first I-frame; StartRecord and
	 * setRecordLength set it.
	 */
	private int mRecordFilemSec = 30;
	public static final int DEFAULT_RECORD_LENGTH = 30;

	public static final int DEFAULT_RECORD_FRAME_RATE = 20;
	private int mFrameRate = DEFAULT_RECORD_FRAME_RATE;
	private int mWidth = 0;
	private int mHeight = 0;
	private int mPoc = 0;
	private int mPic = 0;
	private int mCount = 0;
	private int mRecFrmCount = 0;
	/**
	 * Frame limit per file, frame rate times the requested seconds; e.g. 20 fps for 30 s gives
	 * 600.
	 */
	private int mMaxRecFrmCount = 0;
	/**
	 * Wall-clock time of the current file's first I-frame; 0 means the file has not started, and
	 * recordFrame drops frames until an I-frame arrives.
	 */
	private long mInitRecTs = 0;
	private double mRecordTimerLen = 0.0;
	private double mSum = 0.0;
	private byte[] mSPSPPS;
	private String mRecordPath = "";
	private String mThumbnailPath = "";
	private int mRecordMinimumCount = 0;
	public int mRecordType = 0; //0: none, 1 : avi, 2: mp4
	/**
	 * Both timestamps are only stored by setRecordParameter and read back through the getters;
	 * they stay 0 until it runs.
	 */
	public long mSysTimestamp = 0;
	public long mCamTimestamp = 0;
	BlockingQueue<FrameObject> mVideoRecord_Queue;
	FrameObject gl_TampFrameObj;

	public long GetRecSysTimestamp()
	{
		return mSysTimestamp;
	}
	public long GetRecCamTimestamp()
	{
		return mCamTimestamp;
	}
		
	public RecordUtil(Context context)
	{
		isRecording=false;
		// Capacity 1000: once full, putDataInQueue blocks the producer until the writer takes a
		// frame.
		mVideoRecord_Queue = new ArrayBlockingQueue<FrameObject>(1000);
		mVideoRecord_Queue.clear();
		mContext = context;
		mRecordType = 2;
		mThumbnailPath = "";
		// Both output folders are created up front because createFile only builds paths into them.
		File p = new File(RealCam.PHONE_RECORD_PATH);
		if (!p.exists()) {
			p.mkdirs();
		}
		File tp = new File(RealCam.PHONE_RECORD_THUMBNAIL_PATH);
		if (!tp.exists()) {
			tp.mkdirs();
		}
	}
	public boolean getRecordStatus(){
		return isRecording;
	}

	/**
	 * Must run before the first I-frame is recorded, because recordFrame reads mSPSPPS.length;
	 * StartRecord also reads the frame rate set here for its frame limit. The minimum count
	 * becomes two seconds of video, 40 at 20 fps, until recordMinimumFrameCount overrides it.
	 */
	public void setRecordParameter(final int width, final int height,final int frameRate, final byte[] spspps, final int RecordType, long SysTimestamp, long CamTimestamp) {
		mFrameRate = frameRate;
		mWidth = width;
		mHeight = height;
		mRecordMinimumCount = (frameRate * 2);
		mSPSPPS = spspps;
		mRecordType = RecordType;
		mSysTimestamp = SysTimestamp;
		mCamTimestamp = CamTimestamp;
		Log.d("RVCS", String.format("setRecordParameter TS[%d %d]", mSysTimestamp, mCamTimestamp));

		PlayerActivity.setH264Header(mSPSPPS, mSPSPPS.length, mRecordType , System.currentTimeMillis());
	}
	
	/**
	 * Changes only the time limit; the frame limit stays as the last StartRecord set it.
	 */
	public void setRecordLength(int RecordingSecond) {
		mRecordFilemSec = (RecordingSecond*1000 + 500); // 500 ms margin on top of the requested length
	}

	public void putDataInQueue(final FrameObject frame) {
		try {
			// put blocks while the queue is full; an interrupt drops this frame.
			mVideoRecord_Queue.put(frame);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void recordAudio(byte[] data, int type, long timestamp) {
		PlayerActivity.recordAudio(data, type, timestamp);
	}
	/**
	 * The queue is cleared before the isRecording check, so a call during a recording drops queued
	 * frames and returns false. At the default 20 fps, StartRecord(30) closes each file after 600
	 * frames or 30500 ms, whichever comes first.
	 */
	public boolean StartRecord(int RecordingSecond){

		if (mVideoRecord_Queue != null) {
			mVideoRecord_Queue.clear();
		}
		if (isRecording) {
			return false;
		}
		isRecording = true;		
		mRecordFilemSec = (RecordingSecond*1000 + 500);  // 500 ms margin on top of the requested length
		mMaxRecFrmCount = mFrameRate * RecordingSecond;
		mRecordThread = new Thread(mRecordRunnable);
		mRecordThread.start();	
		return true;
	}
	
	public void recordMinimumFrameCount(int count)
	{
		mRecordMinimumCount = count;
	}
	
	/**
	 * Frames still queued are discarded, not written.
	 */
	public boolean StopRecord(){
		if (mVideoRecord_Queue != null) {
			mVideoRecord_Queue.clear();
		}
		if (!isRecording) {
			return false;
		}
		isRecording = false;
		// The writer thread gets about 40 ms to notice the cleared flag. After that StopRecord
		// waits for it to finish its frame and end, as Android does not support Thread.stop.
		WaitForThreadStop(mRecordThread);
		mRecordThread = null;
		printLiog("thread stop ok");
		return true;
	}
	
	Runnable mRecordRunnable = new Runnable() {
		@Override
		public void run() {
			long now_time = 0;		
			// Two-byte payload sent with the command after each file is closed.
			byte[] data_Frame = new byte[2];
			// These counters are reset on the writer thread at each start; createFile resets the
			// per-file ones again for every new file.
			mPoc = 0;
			mPic = 0;
			mCount = 0;
			mRecFrmCount = 0;
			mRecordTimerLen = 0;
			mSum = 0;
			isForceIFrm = true;					
			if (!createFile()) {
				isRecording = false;
				return;
			}	
			while (isRecording) {
				FrameObject mCurrentLoopFrame = null;
				// take runs only when the queue is non-empty, so the writer keeps rechecking
				// isRecording. If StopRecord clears the queue between the check and take, take
				// blocks until WaitForThreadStop interrupts it; the exception is logged and the
				// loop then sees the flag cleared.
				if (!mVideoRecord_Queue.isEmpty()) {
					try {
						mCurrentLoopFrame = mVideoRecord_Queue.take();
					} catch (Exception e) {
						printLog(LOG_ERROR, "take queue exception ="
								+ e.toString());
					}
				}
				if (mCurrentLoopFrame != null) {
					now_time = System.currentTimeMillis();
					// recordFrame returns false for frames before the file's first I-frame; those
					// frames are dropped and never count toward either limit.
					if (recordFrame(mCurrentLoopFrame, now_time)) {

						// keep writing to the current file until the frame limit or the time limit is reached
						if (mRecFrmCount < mMaxRecFrmCount && now_time - mInitRecTs < mRecordFilemSec) {
							continue;
						}

						Log.d("RVCS", String.format("timer --> closeVideoRecorder[%d], reopen file.", mRecFrmCount));

						// Closes the finished file before createFile opens the next one, which
						// again waits for an I-frame because createFile resets mInitRecTs.
						PlayerActivity.StopRecoder();
						data_Frame[0] = 0;
						RealCam.sendTWCCmd((byte) 0x03,data_Frame);

						if (!createFile()) {
							Log.d("RVCS", String.format("Recording func, fail to create file !"));
							isRecording = false;
							return;
						}
					}
				}
			}
		Log.d("RVCS",String.format("Recording STOP OK"));
		// Closes the open file when the loop ends through StopRecord; the failure paths return
		// earlier without reaching this call.
		PlayerActivity.StopRecoder();
		}
	};

	/**
	 * Resets the per-file state, checks free space, opens the recorder and announces the thumbnail
	 * path. It returns false only when 200 MB or less is free; callers then end the recording
	 * thread and clear isRecording, so a later StartRecord can start again.
	 */
	private boolean createFile() {
		gl_TampFrameObj = null;
		mRecFrmCount = 0;
		mCount = 0;
		mInitRecTs = 0;
		mSum = 0;
		
		// Names follow yyyyMMdd-HHmmss plus .avi for type 1 or .mp4 for type 2; any other type
		// leaves the name empty.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
		String name = "";
		if(mRecordType == 1){
			name = dateFormat.format(date) + ".avi";
		}else if(mRecordType == 2){
			name = dateFormat.format(date) + ".mp4";
		}		
		long freeSize = getSDCardFreeSize();
		// getSDCardFreeSize counts megabytes and returns 0 when external storage is not mounted,
		// so an unmounted card also ends up here.
		if (freeSize <= 200) {
			Intent intent = new Intent(LOCAL_SPACE_IS_NOT_ENOUGHT);
			mContext.sendBroadcast(intent);	
			return false;
		}
		// mThumbnailPath holds the video path; the broadcast below carries the same file name,
		// extension unchanged, under the thumbnail folder.
		mThumbnailPath = RealCam.PHONE_RECORD_PATH + "/" + name;
		
		PlayerActivity.initRecoder(RealCam.PHONE_RECORD_PATH + "/" + name, mWidth, mHeight, mFrameRate);
		Intent intent = new Intent(RECORD_THUMBNAIL);
		intent.putExtra("ThumbnailPath",RealCam.PHONE_RECORD_THUMBNAIL_PATH + "/" + name);
		mContext.sendBroadcast(intent);
		
		return true;
	}

	public static final String RECORD_THUMBNAIL = "RECORD_THUMBNAIL";
	public static final String RECORD_FILE_FAIL = "RECORD_FILE_FAIL";
	private void SaveThumbnail(String path){
		if(mRecFrmCount < mRecordMinimumCount)
		{
			File file = new File(path);
			if(file.exists()) file.delete();
			
			String thumbName = "";	
			String []a = path.split("/");
			
			if(mRecordType == 1){
				thumbName = a[a.length - 1].replace("avi", "jpg");
			}else if(mRecordType == 2){		
				thumbName = a[a.length - 1].replace("mp4", "jpg");
			}		
			
			file = new File(RealCam.PHONE_RECORD_THUMBNAIL_PATH, thumbName);
			if(file.exists()) file.delete();
			
			Intent intent = new Intent(RECORD_FILE_FAIL);
			mContext.sendBroadcast(intent);
		}		
	}
	public static final String LOCAL_SPACE_IS_NOT_ENOUGHT = "LOCAL_SPACE_IS_NOT_ENOUGHT";
	/**
	 * Returns available space in whole megabytes, rounded down; e.g. 51200 available blocks of
	 * 4096 bytes is 209715200 bytes, 200 MB, which createFile still rejects.
	 */
	public long getSDCardFreeSize() {
		long size = 0;
		// 判斷 sdcard 上的空間
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalSize = stat.getBlockCount();
			long availableSize = stat.getAvailableBlocks();
			long freeSize = stat.getFreeBlocks();
			totalSize = (totalSize * blockSize / 1024 / 1024);
			availableSize = (availableSize * blockSize / 1024 / 1024);
			
			size = availableSize;
		}
		return size;
	}

	public final static int LOG_DEBUG = 0;
	public final static int LOG_WARING = 1;
	public final static int LOG_ERROR = 2;
	public final static byte[] FHD_Skip = new byte[] { 0x00, 0x00, 0x00, 0x01, 0x01, (byte) 0x9a, 0x04,0x0b, (byte) 0xaf,
							0x00, 0x00, 0x03, 0x00, 0x00, 0x03, 0x00, 0x00, 0x03, 0x00, 0x00, 0x03, 0x00, 0x00, 0x03,
							0x00, 0x00, 0x03, 0x00, 0x00, 0x03, 0x00, 0x00, 0x03, 0x00, 0x01, 0x03, };
	/**
	 * Returns true once the frame has gone to the recorder. A file's first I-frame records the
	 * start time, re-sends the header with that time and is written with 1 and 1. Later frames
	 * pass their own I-frame tag and mCount, which starts at 0, so a file's second frame gets 0.
	 */
	private boolean recordFrame(FrameObject p_frame, long recordTimestamp) {

		if(mInitRecTs == 0 && p_frame.getIframeTag()){

			mInitRecTs = recordTimestamp;
			mRecordTimerLen = System.currentTimeMillis();
			gl_TampFrameObj = p_frame;
			PlayerActivity.setH264Header(mSPSPPS, mSPSPPS.length, mRecordType ,mInitRecTs);
			Log.d("RVCS", String.format("recordFrame, First I frame"));
			PlayerActivity.recordVideo(p_frame.getData(), p_frame.getData().length, 1, 1, recordTimestamp);
			mRecFrmCount = 1;
			return true;
		}
		else if(mInitRecTs != 0){			

			int keyFrame = 0;
			if(p_frame.getIframeTag())
			{
				keyFrame = 1;
			}
			PlayerActivity.recordVideo(p_frame.getData(), p_frame.getData().length, keyFrame, mCount, recordTimestamp);
			mCount++;
			mRecFrmCount++;
			
			return true;
		}
		
		return false;
	}

	private boolean isSmallP(FrameObject frame) {
		boolean is_small_packet = false;
		if (frame.getData()[4] == 0x01) {
			is_small_packet = true;
		}
		return is_small_packet;
	}
	/**
	 * Interrupts the thread, polls twice at 20 ms, then waits for it to end. It returns true once
	 * the thread is gone, false if the wait is interrupted.
	 */
	private boolean WaitForThreadStop(Thread mThread)
	{
		if(mThread==null) return true;
		mThread.interrupt();
		for(int i=0;i<2;i++)
		{
			if(!mThread.isAlive()) return true;
			else
			{
				try{Thread.sleep(20);} catch (InterruptedException e){e.printStackTrace();}
			}
		}
		if(mThread.isAlive())
		{
			try
			{
				// join has no timeout, so StopRecord blocks until the writer leaves its loop and
				// closes its file.
				mThread.join();
				return true;
			}
			catch(Exception e){return false;}
		}
		return true;
	}
	
		private void printLiog(String msg) {
			printLog(LOG_DEBUG, msg);
		}
		/**
		 * Modes other than the three LOG_ constants log nothing.
		 */
		private void printLog(int mode, String msg) {
			switch (mode) {
			case LOG_DEBUG:
				Log.d(TAG, msg);
				break;
			case LOG_WARING:
				Log.w(TAG, msg);
				break;
			case LOG_ERROR:
				Log.e(TAG, msg);
				break;
			default:
				break;
			}
		}
}
