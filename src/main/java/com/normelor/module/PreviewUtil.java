/*
 * Feeds received video frames to a shared software decoder on its own thread, and drops frames
 * once a gap shows in the picture numbers they carry. Callers push frames with putVideoFrame into
 * a bounded queue. startPreview starts the thread that takes them and hands each to playbackDecode
 * or LiveViewDecode, chosen by mIsplayback; these rewrite headers where needed and call decode
 * while holding the decoder's lock. The inner ContorlThead keeps its own video and audio queues
 * and, once started, moves video frames into the decode queue paced by their timestamps. onPause
 * and onResume gate both threads through their pause locks, and stopPreview ends both by clearing
 * their run flags and interrupting them.
 */
package com.normelor.module;

import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.android.VideoCodec.SWDecoder;
import com.module.AudioUtil;
import com.quatetec.decoder.AudioObject;
import com.quatetec.decoder.VideoObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class PreviewUtil
{
	public static final int MSG_NO_READ_FRAME = -1;
	public static final String BUNDLE_KEY_CHANNEL = "Channel";

	/**
	 * Debug dumps go under the shared Documents directory; writeToFile creates the folder on first
	 * use.
	 */
	public static final String DEBUG_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/iRearCam2/Debug";

	private SWDecoder mdecoder1;
	
	private ContorlThead mContorlThead;
	private Object mPauseLock;

	private static final int RECEIVE_FRAME_TIMEOUT = 5000;

	private Thread mVideoDecodeThread;
	private boolean mPaused;
	private Handler mHandler;

	boolean mDecodeFail = false;
	
	FileOutputStream output = null;
	int record = 0;

	/**
	 * A queue store the received Video frame
	 */
	private BlockingQueue<VideoObject> video_Queue = new ArrayBlockingQueue<VideoObject>(1000);

	private boolean mIsPreview = false;
	private long mRecvTimeout = RECEIVE_FRAME_TIMEOUT;
	private long mPreTime = 0;

	// Expected picture number / POC tracking used to detect lost P frames
	private byte mPic = 2;
	/**
	 * Flips each time mPic reaches 0xfe or above in the wrap handling, so the counter alternates
	 * between odd and even after each wrap.
	 */
	private boolean adjust = true;
	private int mPoc = 3;
	/**
	 * Once set it stays set, so every later frame is dropped until a frame with 0x67 at index 4 or
	 * onResume clears it.
	 */
	private boolean mDrop = false;

	private AudioUtil mAudioUtil = null;

	private long mTotalDelayTime = 0;
	public boolean mIsplayback = false;

	/**
	 * The decoder passed in is shared: every decode call and stopPreview's interrupt synchronize
	 * on it.
	 */
	public PreviewUtil(SWDecoder mdecoder1)
	{
		this.mdecoder1 = mdecoder1;
		mContorlThead = new ContorlThead();
		mPauseLock = new Object();
		mDecodeFail = false;
	}


	public void setAudioUtil(AudioUtil mAudioUtil)
	{
		this.mAudioUtil = mAudioUtil;
	}

	/**
	 * Runs first on each new decode thread, so frames queued before startPreview or left from an
	 * earlier session are discarded, along with the control queues.
	 */
	private void init()
	{
		video_Queue.clear();
		mDecodeFail = false;
		mContorlThead.clearQueue();
	}

	public void onPause()
	{
		synchronized (mPauseLock)
		{
			mPaused = true;
			video_Queue.clear();
		}

		mContorlThead.onPause();
	}

	public void onResume()
	{
		synchronized (mPauseLock)
		{
			// The queue was cleared on pause, so picture numbers will jump; resetting here makes
			// the first P frame after resume expected as 2 and lifts any drop in force.
			mPic = 2;
			mPoc = 3;
			mDrop = false;
			mPaused = false;
			mPauseLock.notifyAll();
			mTotalDelayTime = 0;
			mContorlThead.onResume();
		}
	}

	private void setTimeOut(int timeout)
	{
		mRecvTimeout = timeout;
	}

	private void setHandler(Handler handler)
	{
		mHandler = handler;
	}

	private void interrupt()
	{
		if (mVideoDecodeThread != null)
			mVideoDecodeThread.interrupt();
	}

	public synchronized void startPreview()
	{
		synchronized (Boolean.valueOf(mIsPreview))
		{
			// The flag check stops a second call from starting another decode thread while one
			// runs.
			if (mIsPreview)
				return;
			else
				mIsPreview = true;
		}

		mVideoDecodeThread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				init();
				updatePrevTime(System.currentTimeMillis());
				mTotalDelayTime = 0;
				try
				{
					while (mIsPreview)
					{
						updatePrevTime(System.currentTimeMillis());

						// take blocks while the queue is empty, so the mIsPreview check alone
						// cannot end the thread; stopPreview's interrupt does.
						VideoObject videoOBJ = video_Queue.take();
						byte[] videoData = videoOBJ.getData();

						// Zero-length frames are skipped but still pass through the pause check
						// below.
						if (videoData.length > 0)
						{
							if (mIsplayback)
							{
								playbackDecode(videoData);
							}
							else
							{
								LiveViewDecode(videoData);
							}
						}

						// A pause is honoured only between frames. onPause clears the queue, but
						// the frame already taken is still decoded. An interrupt from stopPreview
						// during the pause ends the thread as it does in take().
						synchronized (mPauseLock)
						{
							while (mPaused)
							{
								try
								{
									mPauseLock.wait();
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
									throw e;
								}
							}
						}
					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
					Log.e("test","恢复");
					// The thread ends here on interrupt, and both queues are emptied so frames
					// left behind are not decoded later.
					clearQueue();
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Log.e("test","Exception恢复");
				}

				Log.d("Allen", "Thread Video decode exit");
			}
		});
		mVideoDecodeThread.setName("VideoPlayThread");
		mVideoDecodeThread.start();
	}

	public void clearQueue()
	{
		video_Queue.clear();
		mContorlThead.clearQueue();
	}

	public void resetTimeStamp()
	{
		// With the base at zero, the control thread takes the next queued frame's timestamp as its
		// new base.
		mContorlThead.mBaseTimeStamp=0;
	}

	public void setDelayTime(int delayTime)
	{
		mContorlThead.setDelay(delayTime);
	}

	public void setDecodeErrorFlag(boolean flag)
	{
		mDecodeFail = flag;
	}
	
	/**
	 * Appends data to the file for the current record value, opening and closing the stream on
	 * each call so each write is complete in the file when the call returns; channel does not
	 * affect the file name.
	 */
	public void writeToFile(int channel, byte[] data)
	{	
		String filename = DEBUG_PATH + "/test_record_" + record + ".h264";
        try
		{
        	File path_folder = new File(DEBUG_PATH);	    		
    		if (!path_folder.exists())
    			path_folder.mkdirs();
			output = new FileOutputStream(filename,true);
			try
			{
				output.write(data);
			}
			finally
			{
				output.close();
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public int getDecodeQueueSize()
	{
		return video_Queue.size();
	}

	/**
	 * Same picture-number check as LiveViewDecode, plus handling of frames that begin with 0xAA,
	 * where byte 3 counts frames without POC and mPic is stepped once for each before the check.
	 * Byte 3 is read before the header rewrite below overwrites it, so the order of the two blocks
	 * matters. The frame buffer is changed in place.
	 */
	private void playbackDecode(byte[] frame)
	{
		if (frame[4] == 0x67)
		{
			mPic = 2;
			mPoc = 3;
			mDrop = false;
			adjust = true;
		}
		else if (frame[4] == 0x41)
		{
			// Picture 2 with POC 3 restarts the count with the values set after a 0x67 frame, but
			// leaves mDrop as it is.
			if (frame[6] == 0x02 && frame[7] == 0x03)
			{
				mPic = 2;
				mPoc = 3;
				Log.d("allen", "reset in p frm (plybk)");
			}
			else
			{
				mPoc = frame[7];
			}

			if ((frame[0] & 0x00ff) == 0xaa)
			{
				// frame[3] holds the number of frames without POC
				byte noPocFrm = (byte) (frame[3] & 0x00ff);

				if (noPocFrm != 0)
				{
					// Example: mPoc 9 and noPocFrm 2 give poc 5, then 7; neither is 1, so mPic
					// just gains 4. With mPoc 3 and noPocFrm 1, poc is 1, so mPic's parity flips
					// before its step of 2.
					int poc = mPoc - (noPocFrm * 2);

					for (int i = 0; i < noPocFrm; i++)
					{
						if ((poc & 0xff) == 0x01)
						{
							if ((mPic % 2) == 0)
							{
								mPic = (byte) ((mPic + 1));
							}
							else
							{
								mPic = (byte) ((mPic - 1));
							}
						}
						// Each frame without POC used a pic number, so each adds 2, like the step
						// at the end of a P frame.
						mPic += 2;

						poc += 2;
					}

				}

				if ((mPoc & 0x00ff) == 0x01)
				{
					if ((mPic % 2) == 0)
					{
						mPic = (byte) (mPic + 1);
					}
					else
					{
						mPic = (byte) (mPic - 1);
					}
				}

				if (mPic != frame[6])
					mDrop = true;

				// In this branch reaching 0xfe only toggles adjust; mPic itself is not moved here,
				// unlike the branch below.
				if ((mPic & 0x00ff) >= 0xfe)
				{
					Log.d("allen", "adjust pic");
					adjust = !adjust;
				}

			}
			else
			{
				if (mPic != frame[6])
					mDrop = true;

				if ((mPic & 0x00ff) >= 0xfe)
				{
					Log.d("allen", "adjust pic");
					if (adjust)
					{
						mPic++;
						adjust = false;
					}
					else
					{
						mPic--;
						adjust = true;
					}
				}
			}

			mPic += 2;
		}

		// Replace the 0xAA header with a start code, or mark a JPEG frame
		if ((frame[0] & 0x00ff) == 0xaa)
		{
			if ((((frame[1] & 0x00ff) == 0xd8) && ((frame[2] & 0x00ff) == 0xff)))
			{
				frame[0] = (byte) 0xff;
				Log.d("Allen", "JPEG frame");
			}
			else
			{
				frame[0] = 0;
				frame[1] = 0;
				frame[2] = 0;
				frame[3] = 1;
			}
		}



		// mPic has already advanced by this point, so the count stays in step with incoming frames
		// while they are being dropped.
		if (mDrop)
		{
			Log.d("Allen", String.format("drop: 0x%x/0x%x, 0x%x", frame[6],
					(mPic & 0x000000ff), (mPoc & 0x000000ff)));
			return;
		}
		else
		{
			synchronized (mdecoder1)
			{
				// The first byte is zeroed again before decoding, except for the 0xff JPEG
				// marker set above, which the decoder needs to tell a JPEG frame.
				if ((frame[0] & 0x00ff) != 0xff)
					frame[0] = 0;

				mdecoder1.decode(frame, frame.length);
			}
		}

	}

	/**
	 * A 0x67 frame resets mPic to 2 and clears mDrop. Each 0x41 frame must carry mPic at index 6,
	 * after which mPic steps by 2. Example at the top of the byte range: with mPic 0xfe and adjust
	 * true, the frame must carry 0xfe, mPic becomes 0xff and the step wraps it to 0x01, so the
	 * next run is odd; at 0xff with adjust false it becomes 0xfe and wraps to 0x00. Frames with
	 * any other byte at index 4 leave the counters alone.
	 */
	private void LiveViewDecode(byte[] frame)
	{
		if (frame[4] == 0x67)
		{
			mPic = 2;
			mPoc = 3;
			mDrop = false;
			adjust = true;
		}
		else if (frame[4] == 0x41)
		{
			if (frame[6] == 0x02 && frame[7] == 0x03)
			{
				mPic = 2;
				mPoc = 3;
			}
			else
			{
				mPoc = frame[7];
			}

			if (mPic != frame[6])
				mDrop = true;

			if ((mPic & 0x00ff) >= 0xfe)
			{
				if (adjust)
				{
					mPic++;
					adjust = false;
				}
				else
				{
					mPic--;
					adjust = true;
				}
			}

			mPic += 2;
		}

		if (mDrop)
		{
			Log.d("Allen", String.format("[decode] drop: 0x%x/0x%x, 0x%x\n",
					frame[6], (mPic & 0x000000ff),
					(mPoc & 0x000000ff)));
			return;
		}
		else
		{
			synchronized (mdecoder1)
			{
				mdecoder1.decode(frame, frame.length);
			}
		}
	}

	/**
	 * Needs at least five bytes; true only for a 00 00 00 01 start code followed by 0x67.
	 */
	private boolean isIFrame(byte[] data)
	{
		if (data[0] == 0x00 && data[1] == 0x00 && data[2] == 0x00
				&& data[3] == 0x01 && data[4] == 0x67)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isPreview()
	{
		return mIsPreview;
	}

	/**
	 * Reports the control queue's size, not the decode queue's; getDecodeQueueSize gives the
	 * latter.
	 */
	public int getQueueSize()
	{
		return mContorlThead.video_Queue_control.size();
	}

	/**
	 * Blocks while 1000 frames are waiting for decoding; if interrupted while blocked, the frame
	 * is not queued.
	 */
	public void putVideoFrame(VideoObject videoOBJ, byte channel)
	{
		try
		{
			video_Queue.put(videoOBJ);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	public void putAudioFrame(AudioObject audioOBJ)
	{
		mContorlThead.putAudioFrame(audioOBJ);
	}

	private void updatePrevTime(long current)
	{
		mPreTime = current;
	}

	/**
	 * The interrupt is sent while holding the decoder lock, which the decode thread holds around
	 * each decode call, so it arrives between decode calls and ends the thread at its next loop
	 * check, take or pause wait.
	 */
	public void stopPreview()
	{
		synchronized (Boolean.valueOf(mIsPreview))
		{
			mIsPreview = false;
		}

		try
		{
			synchronized (mdecoder1)
			{
				mVideoDecodeThread.interrupt();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			mVideoDecodeThread = null;
		}

		mContorlThead.stop();
	}

	/**
	 * Paces video frames from its own queue into the decode queue in mDelyaInmiliSecond steps of
	 * their timestamps, and holds a separate audio queue. Its run flag, pause flag and pause lock
	 * are separate from the outer fields of the same names.
	 */
	class ContorlThead
	{
		public long mBaseTimeStamp = 0;
		/**
		 * Milliseconds slept before the first frame is moved, whenever the queue is found empty,
		 * and after each wake from a pause.
		 */
		int bufferingDelayTime = 0;
		private Thread mControlThread;
		private BlockingQueue<VideoObject> video_Queue_control = new ArrayBlockingQueue<VideoObject>(1000);
		private BlockingQueue<AudioObject> audio_Queue_control = new ArrayBlockingQueue<AudioObject>(1000);

		/**
		 * Serves both as the pacing interval in wall-clock milliseconds and as the step added to
		 * mBaseTimeStamp per tick, so pacing keeps real time only if frame timestamps are in
		 * milliseconds.
		 */
		private int mDelyaInmiliSecond = 10;
		private boolean mPaused;
		private Object mPauseLock = new Object();

		private boolean mIsPreview = false;
		private boolean mVideoFlag = false;
		private boolean mAudioFlag = false;
		private AudioObject mTempAudioObject = null;
		
		public void setDelay(int delay)
		{
			this.bufferingDelayTime = delay;
		}

		public void clearQueue()
		{
			video_Queue_control.clear();
			audio_Queue_control.clear();
			if (mAudioUtil != null)
				mAudioUtil.clearQueue();
		}

		public void putVideoFrame(VideoObject videoOBJ)
		{
			try
			{
				video_Queue_control.put(videoOBJ);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		public void putAudioFrame(AudioObject audioFrame)
		{
			// Nothing takes from this queue but clearQueue and onPause, so a full queue drops the
			// frame rather than block the caller.
			audio_Queue_control.offer(audioFrame);
		}

		/**
		 * The run flag is cleared before the interrupt. An interrupt that wakes the thread from a
		 * sleep outside a pause has its exception swallowed, and the loop check that follows then
		 * ends the thread.
		 */
		private void stop()
		{
			synchronized (Boolean.valueOf(mIsPreview))
			{
				mIsPreview = false;
			}

			try
			{
				if (mControlThread != null)
					mControlThread.interrupt();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				mControlThread = null;
			}
		}

		public void onPause()
		{
			synchronized (mPauseLock)
			{
				mPaused = true;
				video_Queue_control.clear();
				audio_Queue_control.clear();
				if (mAudioUtil != null)
					mAudioUtil.clearQueue();
			}
		}

		public void onResume()
		{
			synchronized (mPauseLock)
			{
				mPaused = false;
				mPauseLock.notifyAll();
			}
		}

		public void start()
		{
			synchronized (Boolean.valueOf(mIsPreview))
			{
				if (mIsPreview)
					return;
				else
					mIsPreview = true;
			}

			mControlThread = new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					try
					{
						// The initial delay lets the control queue fill before pacing starts.
						Thread.sleep(bufferingDelayTime);
					}
					catch (InterruptedException e1)
					{
						e1.printStackTrace();
					}

					while (mIsPreview)
					{
						if (!video_Queue_control.isEmpty())
						{
							try
							{
								// The first frame after a reset sets the base and is forwarded at
								// once.
								if (mBaseTimeStamp == 0)
								{
									VideoObject videoOBJ = video_Queue_control.take();
									mBaseTimeStamp = videoOBJ.getTimeStamp();
									video_Queue.put(videoOBJ);
								}
								
								long timeLimit=System.currentTimeMillis();

								mVideoFlag = true;
								// Example: with base 1000 and queued frames at 995 and 1005, 995
								// is forwarded and the loop goes on; 1005 is forwarded and meets
								// the base, so the base moves to 1010 and the tick ends. A frame
								// at 2500 is more than 1000 past the base, so the base jumps to
								// 2500 and then 2510 rather than climbing in steps of 10.
								while (mVideoFlag)
								{
									if (!video_Queue_control.isEmpty())
									{
										VideoObject videoOBJ = video_Queue_control.take();
										video_Queue.put(videoOBJ);

										if (videoOBJ.getTimeStamp() > mBaseTimeStamp+1000)
										{
											Log.d("Allen", "ts- rebase");
											mBaseTimeStamp = videoOBJ.getTimeStamp();
										}
										
										if (videoOBJ.getTimeStamp() >= mBaseTimeStamp)
										{
											mBaseTimeStamp += mDelyaInmiliSecond;
											mVideoFlag = false;
											break;
										}
									}
									else
									{
										mVideoFlag = false;
										break;
									}
								}
								mAudioFlag = true;

								// Wait for the rest of the frame interval
								long elapsed = System.currentTimeMillis() - timeLimit;
								long remaining = mDelyaInmiliSecond - elapsed;
								// If moving frames took longer than the interval, there is no
								// sleep and the next tick starts at once.
								if (remaining > 0)
									Thread.sleep(remaining);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
						else
						{
							try
							{
								Thread.sleep(bufferingDelayTime);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}

							// The base still advances one step per pass through an empty queue, as
							// if a tick had passed.
							if (mBaseTimeStamp != 0)
								mBaseTimeStamp += mDelyaInmiliSecond;
						}

						synchronized (mPauseLock)
						{
							while (mPaused)
							{
								try
								{
									mPauseLock.wait();

								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}	
								
								try
								{
									// After each wake the thread sleeps bufferingDelayTime again
									// so frames can queue up before pacing resumes.
									Thread.sleep(bufferingDelayTime);
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}
							}

						}

					}
					Log.d("Allen", "Thread control exit");
				}
			});

			mControlThread.setName("ControlThread");
			mControlThread.start();
		}
	}

}
