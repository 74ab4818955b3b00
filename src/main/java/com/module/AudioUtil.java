/*
 * Plays received audio through a streaming AudioTrack. Producers enqueue AudioObject frames
 * through putAudioData into a bounded queue of 500, and one "AudioPlayThread" drains it.
 * WD_TYPE_AUDIO32 frames are decoded one at a time with RealCam.audio32Decode. Other frames are
 * raw bytes joined into writes of exactly mAdoBufZ bytes. setupAudioTrack must run before
 * startPlay, because the thread sizes its write buffer from mAdoBufZ and writes to mAudioTrack.
 * onPause and onResume block and release the thread between iterations through mPauseLock.
 */
package com.module;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.normelor.RealCam;
import com.quatetec.decoder.AudioObject;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class AudioUtil {

    public static final int D_ADO_SAMPLE_RATE_16K = 16000;
    public static final int D_ADO_SAMPLE_RATE_8K = 8000;
    public static final int D_SNCC6X_ADO_SR = 8000;
    public static final int D_SNCC6X_ADO_BIT_DEPTH = 2;
    public static final int D_SNCC6X_ADO_RECORD_BUF_SIZE = 1024;

    public static final int D_SNCC7X_ADO_SR = 16000;
    public static final int D_SNCC7X_ADO_BIT_DEPTH = 2;
    public static final int D_SNCC7X_ADO_RECORD_BUF_SIZE = 4480;

    public static final int WD_TYPE_AUDIO   = 0x50;
    public static final int WD_TYPE_PCM     = 0x51;
    public static final int WD_TYPE_G711    = 0x52;
    public static final int WD_TYPE_MSADPCM = 0x53;
    public static final int WD_TYPE_G722    = 0x54;
    public static final int WD_TYPE_AUDIO32 = 0x55;

    private Thread mThread = null;
    Activity mContext;
    AudioTrack mAudioTrack;
    int mSampleRate = 16000;
    int mChannel = AudioFormat.CHANNEL_OUT_MONO;
    int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    int mAdoBufZ = 0;
    /**
     * Chooses the playback path; each putAudioData overwrites it, and the thread rereads it every
     * iteration, so the latest format applies to everything still queued.
     */
    byte ubAdoDataType = WD_TYPE_AUDIO32;
    private RecordUtil mRecordUtil;
    private boolean mIsPlay;
    private boolean mPaused;
    private final Object mPauseLock;
    /**
     * Guards mAudioTrack itself, which releaseAudioTrack sets to null, so it can't be its own monitor.
     */
    private final Object mTrackLock = new Object();

    /**
     * When 500 frames are pending, put blocks the producer until the play thread takes one.
     */
    private BlockingQueue<AudioObject> audio_Queue = new ArrayBlockingQueue<AudioObject>(500);
    /**
     * Shared scratch space of 16000 bytes: the AUDIO32 path decodes into it, and the raw path
     * keeps its concatenated and carried-over bytes here, so those bytes plus the incoming frame
     * must fit.
     */
    private byte[] mAudioOutBuf = new byte[2 * 8000];

    public static void Audio32DecodeInit()
    {
        RealCam.audio32DecodeInit();
    }
    public AudioUtil(Activity act)
    {
        mContext = act;
        mPauseLock = new Object();
    }
    public int  getQueueSize(){
        return audio_Queue.size();
    }
    public void clearQueue(){
        audio_Queue.clear();
    }

    public void putAudioData(AudioObject object, byte dataFormat)
    {
        try {
            ubAdoDataType = dataFormat;
            if (ubAdoDataType == WD_TYPE_AUDIO32)
                audio_Queue.put(object);
            else
                audio_Queue.put(object);
        }
        catch (InterruptedException e)
        {
            // An interrupt while waiting for queue space means the frame is never enqueued.
            e.printStackTrace();
        }
    }
    public void setupAudioTrack(int sampleRate, int bits)
    {
        setAudioTrack(sampleRate, bits);
    }
    public void setupRecUtil(RecordUtil recordUtil)
    {
        mRecordUtil = recordUtil;
    }

    public void releaseAudioTrack() {

        synchronized (mTrackLock) {
            try {
                if (mAudioTrack != null) {
                    mAudioTrack.stop();
                    mAudioTrack.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mAudioTrack = null;
            }
        }
    }

    /**
     * Takes effect only at the end of the thread's current iteration, so a frame already taken is
     * still written.
     */
    public void onPause() {
        synchronized (mPauseLock) {
            mPaused = true;
        }
    }


    public void onResume() {
        synchronized (mPauseLock) {
            mPaused = false;
            // Wakes the play thread from its wait loop in the pause check so it re-reads mPaused.
            mPauseLock.notifyAll();
        }
    }

    private void writeAudioData(byte[] data)
    {
        // This monitor is shared with releaseAudioTrack and stopPlay, so a write does not overlap
        // stopping and releasing the track; once released, the audio is dropped.
        synchronized (mTrackLock) {
            try {
                if (mAudioTrack != null)
                    mAudioTrack.write(data, 0, data.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void stopPlay() {
        synchronized (this) {
            // The loop checks the flag only once per iteration, so the interrupt below is what
            // wakes a thread blocked in take; the resulting InterruptedException is caught outside
            // the loop and ends the thread.
            mIsPlay = false;
            try {
                synchronized (mTrackLock) {
                    mThread.interrupt();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Clearing the reference lets the next startPlay build a new thread, because a
                // finished Thread cannot be started again.
                mThread = null;
            }
        }
    }

    public void startPlay() {
        synchronized (this) {
            if (mIsPlay) {
                return;
            }
            mIsPlay = true;
        }
        if (mThread == null) {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        // ttSize carries the bytes left in mAudioOutBuf between iterations
                        int ttSize = 0, inCount;
                        long st, et;
                        // Sized once when the thread starts, so a later setupAudioTrack with a
                        // different buffer size does not resize it.
                        byte[] indata = new byte[mAdoBufZ];
                        while (mIsPlay) {
                            if (ubAdoDataType == WD_TYPE_AUDIO32) {
                                // Keeps latency low by discarding all but the newest frame: with 5
                                // queued, 4 are dropped and the fifth is decoded. With none
                                // queued, the take below blocks.
                                while(audio_Queue.size() >= 2) {
                                    Log.d("RVCS",String.format("Drop Audio, queue size: %d", audio_Queue.size()));
                                    AudioObject object = audio_Queue.take();//Drop audio
                                }
                                AudioObject object = audio_Queue.take();
                                // The decoder writes into mAudioOutBuf and returns the number of
                                // bytes produced, and exactly that many are copied out and
                                // written.
                                int outCount = RealCam.audio32Decode(object.mData, mAudioOutBuf, object.mData.length);
                                byte[] pcm = new byte[outCount];
                                System.arraycopy(mAudioOutBuf, 0, pcm, 0, outCount);
                                writeAudioData(pcm);
                            } else {
                                // Works from a snapshot of the count; when the queue is empty, the
                                // iteration does nothing but the pause check.
                                inCount = audio_Queue.size();
                                if (inCount > 0) {
                                    et = System.currentTimeMillis();
                                    // With a backlog of 8 or more, the do-while takes inCount
                                    // minus 4 frames: at 8 it removes 4 and leaves inCount at 4.
                                    // Any partial carry-over is discarded by resetting ttSize.
                                    if(inCount>=8){
                                        Log.d("Jordan", String.format("Ado Drop---[%d]\n", inCount));
                                        do{
                                            AudioObject object = audio_Queue.take();
                                        }while((--inCount) > 4);
                                        ttSize = 0;
                                    }
                                    // inCount is not decremented here, so frames keep being
                                    // appended, and take blocks on an empty queue, until at least
                                    // mAdoBufZ bytes have built up.
                                    while (inCount > 0) {
                                        AudioObject object = audio_Queue.take();
                                        System.arraycopy(object.mData, 0, mAudioOutBuf, ttSize, object.mData.length);
                                        ttSize += object.mData.length;
                                        if (ttSize >= mAdoBufZ) {
                                            break;
                                        }
                                    }
                                    // Writes exactly mAdoBufZ bytes and shifts the rest to the
                                    // front. If mAdoBufZ were 1280 and ttSize 1600, 1280 bytes are
                                    // written, 320 move to offset 0, and ttSize becomes 320.
                                    if (ttSize >= mAdoBufZ) {
                                        System.arraycopy(mAudioOutBuf, 0, indata, 0, mAdoBufZ);
                                        st = System.currentTimeMillis();
                                        writeAudioData(indata);
                                        et = System.currentTimeMillis();
                                        System.arraycopy(mAudioOutBuf, mAdoBufZ, mAudioOutBuf, 0, ttSize - mAdoBufZ);
                                        ttSize -= mAdoBufZ;
                                    }
                                }
                                et = System.currentTimeMillis();
                            }
                            // The pause check runs at the end of every iteration on both paths. An
                            // interrupt while waiting comes from stopPlay and ends the thread.
                            synchronized (mPauseLock) {
                                while (mPaused) {
                                    try {
                                        mPauseLock.wait();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        throw e;
                                    }
                                }
                            }
                        }
                    }
                    catch(InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    Log.d("Jordan","Thread Audio Exit");

                }
            });
            mThread.setName("AudioPlayThread");
        }
        mThread.start();
    }

    private void setAudioTrack(int sampleRate, int audiobit)
    {
        mSampleRate = sampleRate;
        mAudioFormat = audiobit;
        // The minimum buffer size becomes both the track's buffer and the fixed write size of the
        // raw path.
        mAdoBufZ = AudioTrack.getMinBufferSize(mSampleRate, mChannel, mAudioFormat);
        Log.d("Jordan", String.format("setAudioTrack, SR[%d] CH[%d] F[%d] BufZ[%d]\n",mSampleRate,mChannel,mAudioFormat,mAdoBufZ));
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate,
                mChannel,
                mAudioFormat,
                mAdoBufZ,
                AudioTrack.MODE_STREAM);
        // play is posted to the UI thread, so the track may start only after this method has
        // returned.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAudioTrack.play();
            }
        });
    }
}
