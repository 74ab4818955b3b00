/*
 * Captures mono microphone audio on a maximum-priority thread and passes each chunk read, as its
 * own array, to an optional AudioFrameCallback. startRecord builds and starts an AudioRecord, then
 * spawns the loop that reads while mIsRecord is true. stopRecord clears the flag, then interrupts,
 * stops and releases under the recorder's monitor, which the read loop also holds while reading.
 * Values passed to updateAudioSettings apply only at the next startRecord, since the recorder is
 * built there.
 */
package com.module;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

public class AudioRecordController {

    public interface AudioFrameCallback {
        void onAudio(byte[] data);
    }

    private Activity mActivity;

    private AudioRecord mAudioRecord = null;
    /**
     * Reused by every read, so each read may request at most 6144 bytes, which the default
     * mAudioRecBufSZ of 4480 stays within.
     */
    private byte[] mRecordBuffer = new byte[6144];
    private int mSampleRate;
    private int mAudioFormat;
    private boolean mIsRecord = false;
    private Handler mHandler;
    private Thread mAudioThread;
    /**
     * Serves both as the AudioRecord's internal buffer size and as the length requested by each
     * read.
     */
    private int mAudioRecBufSZ = AudioUtil.D_SNCC7X_ADO_RECORD_BUF_SIZE;
    AudioFrameCallback mAudioFrameCallback;

    public AudioRecordController(int samplerate, int audioFormat, Activity activity) {
        mIsRecord = false;
        mActivity = activity;
        mSampleRate = samplerate;
        mAudioFormat = audioFormat;
        mAudioThread = null;
        mHandler = new Handler();
    }

    public void updateAudioSettings(int samplerate, int audioFormat, int audioBufSize) {
        mSampleRate = samplerate;
        mAudioFormat = audioFormat;
        mAudioRecBufSZ = audioBufSize;
    }

    public boolean startRecord() {
        synchronized (this) {
            if (mIsRecord) {
                return false;
            }
            mIsRecord = true;
            // The flag is set before creation and reset if creation fails, so a failed start
            // leaves the controller idle and a later startRecord can try again.
            mAudioRecord = createAudioRecorder(mSampleRate, mAudioFormat);
            if (mAudioRecord == null) {
                mIsRecord = false;
                return false;
            }
            mAudioRecord.startRecording();
            mAudioThread = new Thread(recordRunnable);
            mAudioThread.setPriority(Thread.MAX_PRIORITY);
            mAudioThread.start();
            return true;
        }
    }

    public void setAudioCallback(AudioFrameCallback callback) {
        mAudioFrameCallback=callback;
    }

    public void stopRecord() {
        synchronized (this) {
            mIsRecord = false;
            if (mAudioRecord != null) {
                synchronized (mAudioRecord) {
                    mAudioThread.interrupt();
                    mAudioThread = null;
                    try {
                        mAudioRecord.stop();
                        mAudioRecord.release();
                    } catch (Exception e) {
                    } finally {
                        mAudioRecord = null;
                    }
                }
            }
        }
    }

    public boolean isRecord() {
        return mIsRecord;
    }

    private AudioRecord createAudioRecorder(int sampleRate, int aFormat) {
        // Returns null when the recorder does not reach STATE_INITIALIZED, for example with an
        // unsupported sample rate or format, and startRecord then reports false.
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, aFormat, mAudioRecBufSZ);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return null;
        }
        return record;
    }

    Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            // The thread keeps the recorder it was started for: stopRecord nulls the field, and a
            // read after the release returns an error code until the loop sees the cleared flag.
            AudioRecord record = mAudioRecord;
            while (mIsRecord) {
                int size = 0;
                long ts = System.currentTimeMillis();
                // Holding the recorder's monitor during read keeps stopRecord, which takes the
                // same monitor, from stopping and releasing it mid-read.
                synchronized (record) {
                    size = record.read(mRecordBuffer, 0, mAudioRecBufSZ);
                }
                // Reads that return zero or a negative error code are skipped, and the loop just
                // reads again.
                if (size > 0) {
                    // The copy is needed because mRecordBuffer is overwritten by the next read; a
                    // read of 4480 bytes hands the callback a new 4480-byte array.
                    byte[] data = new byte[size];
                    System.arraycopy(mRecordBuffer, 0, data, 0, size);
                    if (mAudioFrameCallback != null) {
                        mAudioFrameCallback.onAudio(data);
                    }
                }
            }
        }
    };
}
