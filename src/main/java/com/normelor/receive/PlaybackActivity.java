/*
 * Plays back a recorded video file from a connected camera device and can save a downloaded copy
 * of it. RealCam delivers data through mCallback. Ordinary video blocks update the seek bar and,
 * while the activity is started, go into the PreviewUtil queue that feeds the software decoder and
 * the GLES renderer. Audio goes to AudioUtil, and blocks whose timestamp carries the download tag
 * are appended to an .mp4 file under DOWNLOAD_PATH while a progress dialog is shown. onStop stops
 * device playback and sets mPlybkStop, onResume restarts it for the same file, and onDestroy tears
 * down the decoder, surfaces and audio track.
 */
package com.normelor.receive;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Hardware.Decoder;
import com.android.opengl.GLESRendererImpl;
import com.android.player.PlayerActivity;
import com.module.AudioUtil;
import com.normelor.RealCam;
import com.normelor.module.PreviewUtil;
import com.melrelia.R;
import com.quatetec.decoder.AudioObject;
import com.quatetec.decoder.VideoObject;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PlaybackActivity extends BaseVideoActivity {
    /**
     * Download folder in the shared Documents directory; processDownloadData creates it when it is
     * missing.
     */
    public static final String DOWNLOAD_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
            + "/iRearCam2/DownloadFiles";
    /**
     * When a timestamp carries this tag, its low byte holds the block index and the next byte
     * holds the running block count.
     */
    private static final int PLYBK_DWNLD_HDR_TAG = 0x534E0000;
    private static final long DOUBLE_CLICK_TIME_DELTA = 300;//milliseconds
    private String mFileName;
    ImageView iv_forward;
    ImageView iv_backword;
    PreviewUi mPreviewUi2;
    RelativeLayout preview1;
    private ImageView play_btn;
    SeekBar seek;
    private TextView total_time;
    private TextView now_time;
    /**
     * True while the device is playing; the play button flips it only after a successful command
     * and picks its icon from it.
     */
    private boolean mIsVideoPlay = true;
    /**
     * Time of the last unpaired tap on each jump button, or 0 when no tap is pending.
     */
    long lastClickTimeFW = 0;
    long lastClickTimeBW = 0;
    /**
     * Speed passed to startDeviceFilePlay when onResume restarts playback; it starts at 0 and
     * becomes 2 once any download block arrives.
     */
    private int mPlybkSpeed;
    /**
     * Count from the intent; findLastVideoIndex searches downward from count - 1.
     */
    private int mTotalFileCount = 0;
    /**
     * Device index of the file being played, taken from the intent and replaced by the index in
     * each non-38 notification.
     */
    private int mFilePos;
    /**
     * Index of the last .MP4 in the device list; reaching the end of this file opens the
     * all-videos-played dialog.
     */
    private int mLastVideoIndex = 0;
    /**
     * True between onStart and onStop; while it is false, video frames are dropped but the seek
     * position still updates.
     */
    private boolean mIsOnStart = false;
    /**
     * Length of the current file in seconds and the seek bar maximum; updateSeekPos ignores
     * positions above it.
     */
    private int mMoveLen = 0;
    private boolean isPPSSPSInit = false;
    private AlertDialog.Builder mBuilder;
    private int mEndCount = 0;
    /**
     * Set to 1 after onStop has stopped device playback, so that onResume restarts it and
     * onDestroy does not stop it a second time.
     */
    private int mPlybkStop = 0;
    /**
     * Output of the download in progress; a new download replaces it, and it is closed after the
     * final block.
     */
    private FileOutputStream mDownloadFileOutputStream;
    private ProgressDialog mPDialog = null;
    /**
     * Last download percentage, read later by the UI runnable that updates the progress dialog.
     */
    private int mDwnld_percet;
    /**
     * Number of blocks expected for the current download. 0 means not yet known; it is fetched on
     * the first block and reset after the last one.
     */
    private int mPlybkDwnldTagtBlkCnt = 0;

    /**
     * Closes the hardware decoder when the decoder reports -100; every other code is ignored.
     */
    Decoder.Notify mNotify = new Decoder.Notify() {

        @Override
        public void onNotify(int what) {
            if (-100 == what) {
                closeHWDecoder();
            }

        }

    };


    /**
     * Receives video, audio and events from the device once onCreate registers it with RealCam;
     * view changes are posted through runOnUiThread.
     */
    RealCam.Callback mCallback = new RealCam.Callback() {

        @Override
        public void onVideo(long ts, byte[] data, byte type) {
            // blocks of a file download carry the tag in the upper 16 bits
            if (((int) ts & 0xffff0000) == PLYBK_DWNLD_HDR_TAG) {
                processDownloadData(ts, data);
                // Remembered so that a later restart in onResume uses speed 2.
                mPlybkSpeed = 2;
                return;
            }

            // Position is big-endian in data[1..2] and read in seconds, the same unit as mMoveLen
            // and the seek bar; both bytes are unsigned.
            int pos1 =  (data[2] & 0xff) + ((data[1] & 0xff) << 8);
            updateSeekPos(pos1);
            // The timestamp is scaled by 10 before it is queued, so 250 becomes 2500.
            ts = ts * 10;
            if (!mIsOnStart) {
                return;
            }

            // The frame is wrapped from offset 0 with the scaled timestamp and queued with its
            // type for PreviewUtil.
            VideoObject vobj = new VideoObject(data, 0, ts);
            mPreviewThread.putVideoFrame(vobj, type);

        }

        @Override
        public void onAudio(long ts, byte[] data, byte type) {
            // Audio keeps its own timestamp unscaled and goes straight to AudioUtil with its type.
            AudioObject obj = new AudioObject(data, ts);
            mAudioUtil.putAudioData(obj, type);
        }

        @Override
        public void onNotify(int type, byte data[]) {
            // Little-endian index from data[0..1], both bytes unsigned.
            int i = ((data[1] & 0xff) << 8) + (data[0] & 0xff);
            Log.d("Morgan", "plybk opcode =" + type + " i=" + i);

            // Any opcode other than 38 names a new current file. Its index sets mFilePos and its
            // length is looked up, then the seek bar maximum and the total time change on the UI
            // thread; for example, a 125 s file shows 00:02:05.
            if (type != 38) {
                mFilePos = i;
                mMoveLen = RealCam.getVideoLength(mFilePos);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        seek.setMax(mMoveLen);
                        total_time.setText(intToDate(mMoveLen));

                    }
                });


            } else {
                // SD card of the device was unplugged
                if (data[0] == 5) {
                    openSDCardUplugAlertDialog();
                }
            }

        }

        // Heartbeat, firmware info and firmware progress events are ignored during playback.
        @Override
        public void onHeartBeatEvent(int type) {
        }

        @Override
        public void onFWInfo(byte[] data) {
        }

        @Override
        public void onUpdateFWPercent(int fw_percent, int total_percent) {
        }

    };

    /**
     * Keeps the surfaces that PreviewUi reports; onDestroy releases them, and render requests are
     * skipped until mSurface is set.
     */
    PreviewUi.Callback mPreviewUiCallback = new PreviewUi.Callback() {

        @Override
        public void onHWSurfaceCreated(Surface hwSurface) {
            mHwSurface = hwSurface;

        }

        @Override
        public void onSWSurfaceCreated(Surface surface) {
            Log.d("Morgan", "onSWSurfaceCreated");
            mSurface = surface;

        }

        @Override
        public void onDebugNotify() {
        }
    };

    /**
     * Handles native player notifications once init registers this callback. A decode error sets a
     * flag on PreviewUtil. A render request redraws the software view, which in
     * RENDERMODE_WHEN_DIRTY draws only when asked.
     */
    PlayerActivity.OnNotifyCallback notifyCallback = new PlayerActivity.OnNotifyCallback() {
        @Override
        public void onNotify(String msg, int mesType) {
            if (PlayerActivity.JNI_NOTIFY_CURRENT_RESOLUTION == mesType) {
                Log.d(TAG, "JNI_NOTIFY_CURRENT_RESOLUTION =" + msg);

            } else if (PlayerActivity.JNI_NOTIFY_DECODE_ERROR == mesType) {
                Log.d(TAG, "JNI_NOTIFY_DECODE_ERROR =" + msg);
                mPreviewThread.setDecodeErrorFlag(true);
            } else if (PlayerActivity.JNI_NOTIFY_GL_REQUEST_RENDER == mesType) {
                if (mSurface == null) {
                    return;
                }

                mPreviewUi2.getSWTextureView().requestRender();


            }


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The all-videos-played dialog is built once here and shown later by updateSeekPos.
        mBuilder = getAlertDialogBuilder(this);
        //Setting message manually and performing action on button click
        mBuilder.setMessage(R.string.All_videos_are_played);
        mBuilder.setNegativeButton(R.string.Exit_app, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                PlaybackActivity.this.finish();
            }
        });

        // AudioUtil is set up before RealCam.setCallback because onAudio writes into it.
        mAudioUtil = new AudioUtil(this);
        mAudioUtil.setupAudioTrack(AudioUtil.D_SNCC7X_ADO_SR, AudioUtil.D_SNCC7X_ADO_BIT_DEPTH);
        mAudioUtil.startPlay();
        RealCam.setCallback(mCallback);
        // Sets mFilePos, mTotalFileCount and mMoveLen, which the seek bar and findLastVideoIndex
        // read below.
        getExtraFromIntent();
        setContentView(R.layout.activity_playback);
        play_btn = (ImageView) findViewById(R.id.play_btn);
        play_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Queued frames are dropped on each press. The same UI_TXPLY_JMPPAUSE command is
                // sent in both states; mIsVideoPlay alone decides the icon and the failure
                // message, and it changes only when the command succeeds.
                mPreviewThread.clearQueue();
                if (mIsVideoPlay) {
                    if (!RealCam.devicePlayControl(RealCam.UI_TXPLY_JMPPAUSE, 0)) {
                        toastMsg(R.string.Pause_fail);
                        return;
                    }
                    play_btn.setBackgroundResource(R.drawable.ic_play);
                } else {
                    if (!RealCam.devicePlayControl(RealCam.UI_TXPLY_JMPPAUSE, 0)) {
                        toastMsg(R.string.Resume_fail);
                        return;
                    }
                    play_btn.setBackgroundResource(R.drawable.ic_stop);
                }
                mIsVideoPlay = !mIsVideoPlay;
            }
        });

        iv_forward = (ImageView) findViewById(R.id.iv_forward);
        iv_forward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                long clickTime = System.currentTimeMillis();
                // Only a second tap within 300 ms jumps. The reset to 0 makes a third quick tap
                // the first of a new pair.
                if (clickTime - lastClickTimeFW < DOUBLE_CLICK_TIME_DELTA) {
                    if (!RealCam.devicePlayControl(RealCam.UI_TXPLY_JMPFW, 0))
                        toastMsg(R.string.Jump_forward_fail);
                    Log.d("morgan", "iv_forward onDoubleClick");
                    lastClickTimeFW = 0;
                } else {
                    lastClickTimeFW = clickTime;
                }

            }
        });

        iv_backword = (ImageView) findViewById(R.id.iv_backword);
        iv_backword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                long clickTime = System.currentTimeMillis();
                // Same double-tap rule as the forward button, with its own timestamp.
                if ((clickTime - lastClickTimeBW) < DOUBLE_CLICK_TIME_DELTA) {
                    if (!RealCam.devicePlayControl(RealCam.UI_TXPLY_JMPBW, 0))
                        toastMsg(R.string.Jump_backward_fail);
                    Log.d("morgan", "iv_backward onDoubleClick");
                    lastClickTimeBW = 0;
                } else {
                    lastClickTimeBW = clickTime;
                }

            }
        });

        now_time = (TextView) findViewById(R.id.now_time);
        total_time = (TextView) findViewById(R.id.total_time);
        // Shows the length fetched in getExtraFromIntent until a notification replaces it.
        total_time.setText(intToDate(mMoveLen));
        seek = (SeekBar) findViewById(R.id.seek);
        Log.d("morgan", "mFilePos ~~" + mFilePos);

        seek.setMax(mMoveLen);
        seek.setEnabled(true);
        // The seek bar only displays the position; its listener methods do nothing.
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean arg2) {
            }
        });
        // init creates the preview view, decoder, renderer and PreviewUtil, which onStart and the
        // callbacks rely on.
        init();
        mLastVideoIndex = findLastVideoIndex();
    }

    @Override
    protected void onStart() {
        mPreviewUi2.setCallback(mPreviewUiCallback);
        // Set first so that onVideo starts queueing frames once the preview runs.
        mIsOnStart = true;
        super.onStart();
        // Hardware decoding is turned off, so frames take the software path that init set up.
        mPreviewUi2.setHardwareDecode(false);
        starPreview();
        // Stale frames are cleared before the queue resumes.
        mPreviewThread.clearQueue();
        mPreviewThread.onResume();
        mPreviewUi2.iniView();
    }

    @Override
    protected void onStop() {
        // Cleared first so that onVideo stops queueing. The device is then told to stop, and
        // mPlybkStop marks the file for a restart in onResume.
        mIsOnStart = false;
        super.onStop();
        Log.d("morgan", "file(idx:" + mFilePos + ") stops plybk");
        RealCam.stopDeviceFilePlay();
        mPlybkStop = 1;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The wake lock is held only between onResume and onPause.
        releaseWakeLock();
        Log.d("PLYBK_DWNLD", "onPause");
        // A download progress dialog that is still showing is dismissed when the activity leaves
        // the foreground.
        if (mPDialog != null && mPDialog.isShowing()) {
            Log.d("PLYBK_DWNLD", "mPDialog is showing, close");
            mPDialog.dismiss();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        acquireWakeLock();
        // Runs only after onStop has stopped the device. The length is fetched again, the seek bar
        // and total time are refreshed, and playback restarts for the same file index at
        // mPlybkSpeed.
        if (mPlybkStop == 1) {
            mMoveLen = RealCam.getVideoLength(mFilePos);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    seek.setMax(mMoveLen);
                    total_time.setText(intToDate(mMoveLen));
                }
            });
            RealCam.startDeviceFilePlay(0, mFilePos, mPlybkSpeed);
            Log.d("morgan", "file(idx:" + mFilePos + ") resumes plybk");
            mPlybkStop = 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips the stop when onStop has already sent it.
        if (mPlybkStop == 0)
            RealCam.stopDeviceFilePlay();
        // The queue is cleared and paused before the surfaces are released; each reference is
        // nulled in finally, even if release throws.
        mPreviewThread.clearQueue();
        mPreviewThread.onPause();

        if (mSurface != null) {
            try {
                mSurface.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mSurface = null;
            }
        }

        if (mHwSurface != null) {
            try {
                mHwSurface.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mHwSurface = null;
            }

        }

        // The view, preview loop, software decoder and audio track are released last.
        mPreviewUi2.uninitView();
        stopPreview();
        swDecodeDealloc();
        mAudioUtil.stopPlay();
        mAudioUtil.releaseAudioTrack();


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refits the 16:9 preview to the new orientation.
        setViewScale(preview1, newConfig.orientation);
    }

    /**
     * Writes one download block to the file and updates progress. For example, ts 0x534E0305 is
     * block index 5 with running count 3. Count 1 starts a file, and a count equal to the target
     * finishes it.
     */
    private void processDownloadData(final long ts, byte data[]) {
        int rcvBlockIdx = (int) (ts & 0xFF);
        int rcvBlockCnt = (int) ((ts >> 8) & 0xFF);

        if (mPlybkDwnldTagtBlkCnt == 0) {
            // Fetched once per download and kept until the final block resets it.
            mPlybkDwnldTagtBlkCnt = RealCam.getVideoDownldTargetCnt(mFilePos);
        }

        Log.d("PLYBK_DWNLD", String.format("ts:0x%x, blkIdx:%d, tgC:%d/%d, sz:%d\n",
                (int) ts, rcvBlockIdx, rcvBlockCnt, mPlybkDwnldTagtBlkCnt, data.length));
        // The first block opens a new timestamped .mp4 file, closing one an unfinished download
        // left open. If opening fails, the stream stays null or points to the closed previous
        // file, and each write goes to the catch below.
        if (rcvBlockCnt == 1) {
            File floder = new File(DOWNLOAD_PATH);
            if (!floder.exists()) {
                floder.mkdirs();
            }
            // File name is the intent name, an underscore, the time from getCurrentTime and .mp4.
            String fileName = floder + "/" + mFileName + "_" + getCurrentTime() + ".mp4";
            try {
                if (mDownloadFileOutputStream != null)
                    mDownloadFileOutputStream.close();
                mDownloadFileOutputStream = new FileOutputStream(fileName);
                Log.d("PLYBK_DWNLD", String.format("open file %s", fileName));
            } catch (Exception e) {
                e.printStackTrace();
                toastMsg(getString(R.string.Save_file_fail));
                Log.d("PLYBK_DWNLD", String.format("open file failed"));
            }

            // The progress dialog is created on the UI thread at 0 of 100.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPDialog = new ProgressDialog(PlaybackActivity.this);
                    mPDialog.setCancelable(true);
                    mPDialog.setMessage(String.format("%s %s", "File downloading", mFileName));
                    mPDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mPDialog.setProgress(0);
                    mPDialog.setMax(100);
                    mPDialog.show();
                }
            });
        }

        try {
            mDownloadFileOutputStream.write(data);
            // When the last block arrives, the file is flushed and closed.
            if (rcvBlockCnt == mPlybkDwnldTagtBlkCnt) {
                Log.d("PLYBK_DWNLD", String.format("rcvBlockIdx == targetRcvBlockCnt:%d\n", rcvBlockIdx));
                mDownloadFileOutputStream.flush();
                mDownloadFileOutputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            toastMsg(getString(R.string.Save_file_fail));
            Log.d("PLYBK_DWNLD", String.format("write file failed, cnt:%d", rcvBlockCnt));
        }

        // Integer percent: with a target of 40, count 10 gives 25 and count 39 gives 97.
        mDwnld_percet = (rcvBlockCnt * 100) / mPlybkDwnldTagtBlkCnt;
        // The UI is updated only when the count or the percent is a multiple of 5; with target 40,
        // count 2 gives 5 and is posted, while count 3 gives 7 and is not.
        if (rcvBlockCnt % 5 == 0 || mDwnld_percet % 5 == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPDialog.setProgress(mDwnld_percet);
                    mPDialog.show();
                }
            });
        }

        // After the last block the finish dialog is offered and the target is cleared, so the next
        // download fetches it again.
        if (rcvBlockCnt == mPlybkDwnldTagtBlkCnt) {
            openDownloadFinishAlertDialog(R.string.File_download_finish);
            mPlybkDwnldTagtBlkCnt = 0;
        }

        if((0== mPlybkDwnldTagtBlkCnt) && (rcvBlockCnt > mPlybkDwnldTagtBlkCnt)) {
            openDownloadFinishAlertDialog( R.string.File_download_error);
        }

    }

    /**
     * Opened when the device reports an unplugged SD card, unless another alert is showing. Exit
     * finishes the activity, sends TWC command 3 with a one-byte zero packet and clears the
     * plugged flag.
     */
    public void openSDCardUplugAlertDialog() {
        printLog("openSDCardUplugAlertDialog");
        if (!isAlertDialogShowing()) {
            AlertDialog.Builder builder = getAlertDialogBuilder(this);
            //Setting message manually and performing action on button click
            builder.setMessage(R.string.SD_card_unplug);
            builder.setNegativeButton(R.string.Exit_app, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    byte packet[] = new byte[1];
                    PlaybackActivity.this.finish();
                    RealCam.sendTWCCmd((byte) 3, packet);
                    RealCam.setPlyBkSD_Plugged(false);
                }
            });

            openAlertDialog(builder);
        }
    }

    /**
     * Offers exit after a download ends or fails, unless another alert is already showing.
     */
    public void openDownloadFinishAlertDialog(int msgId) {
        printLog("openDownloadFinishAlertDialog");
        if (!isAlertDialogShowing()) {
            AlertDialog.Builder builder = getAlertDialogBuilder(this);
            //Setting message manually and performing action on button click
            builder.setMessage(msgId);
            builder.setNegativeButton(R.string.Exit_app, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    PlaybackActivity.this.finish();
                }
            });

            openAlertDialog(builder);
        }
    }

    /**
     * Keys of the intent extras, looked up by their toString names.
     */
    enum INTENT_DATA {
        NAME,
        POS,
        TOTAL_FILE_COUNT

    }

    /**
     * Local timestamp for download file names; a new formatter is built on each call.
     */
    private static String getCurrentTime() {
        Date date = new Date(System.currentTimeMillis());
        final SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return df1.format(date);
    }

    /**
     * Walks down from the last index to 1 and returns the first whose name contains ".MP4"
     * (case-sensitive). Index 0 is never checked and is the fallback, so both no files and no
     * match give 0. For example, 5 files with photos at 3 and 4 and an .MP4 at 2 give 2.
     */
    private int findLastVideoIndex() {
        int index = mTotalFileCount - 1;
        while (index > 0) {
            String fileName = RealCam.getFileNameInIndex(index, 1);
            if (fileName.contains(".MP4")) {
                return index;
            }
            index = index - 1;
        }
        return 0;
    }

    /**
     * Posts a position to the UI thread. Positions beyond the length are dropped; a position
     * exactly equal to the length on the last video opens the end dialog each time it arrives.
     */
    private void updateSeekPos(final int pos) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pos > mMoveLen) {
                    return;
                }

                if (pos >= mMoveLen && mFilePos == mLastVideoIndex) {
                    openAlertDialog(mBuilder);
                    mEndCount++;
                }

                if (seek != null) {
                    seek.setProgress(pos);
                }
                // The trailing slash separates the current time from the total time view.
                now_time.setText(intToDate(pos) + "/");
            }
        });
    }

    /**
     * swDecoder1 must exist before the renderer and PreviewUtil that take it; the software view
     * starts hidden and draws only when notifyCallback asks.
     */
    private void init() {
        preview1 = (RelativeLayout) findViewById(R.id.preview2);
        mPreviewUi2 = new PreviewUi(preview1, 1, this);
        swDecodeInit(2);
        mRender = new GLESRendererImpl(this, swDecoder1);
        mPreviewUi2.getSWTextureView().setRenderer(mRender);
        mPreviewUi2.getSWTextureView().setVisibility(View.GONE);
        mPreviewUi2.getSWTextureView().setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mPreviewThread = new PreviewUtil(swDecoder1);
        mPreviewThread.mIsplayback = true;
        mPreviewThread.setAudioUtil(mAudioUtil);
        PlayerActivity.setNotifyCallback(notifyCallback);
        setViewScale(preview1, Configuration.ORIENTATION_PORTRAIT);
    }


    /**
     * Starts the preview only when it is not already running, so repeated onStart calls do not
     * start it twice.
     */
    private void starPreview() {
        if (!mPreviewThread.isPreview()) {
            mPreviewThread.startPreview();
        }
    }

    /**
     * Resumes the preview, which onDestroy paused, before stopping it.
     */
    private void stopPreview() {
        mPreviewThread.onResume();
        mPreviewThread.stopPreview();
    }


    /**
     * Formats seconds as HH:MM:SS. Whole hours come off first, then whole minutes, and the rest is
     * seconds: 3725 gives 01:02:05 and 59 gives 00:00:59. Hours above 99 print with more digits.
     */
    private String intToDate(int seconds) {
        String h = "00", m = "00", s;
        int i = 0;
        int time = seconds;
        if (time >= 3600) {
            int h1 = time / 3600;
            i = h1 * 3600;
            h = String.format("%02d", h1);
        }
        if (time >= 60 + i) {
            int m1 = (time - i) / 60;
            i = i + m1 * 60;
            m = String.format("%02d", m1);
        }

        int s1 = time - i;
        s = String.format("%02d", s1);
        return h + ":" + m + ":" + s;
    }


    /**
     * cameraMode takes a Configuration orientation constant; the size comes from the current
     * display metrics.
     */
    private void setViewScale(View view, int cameraMode) {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // A 16:9 box is centred on the screen, full width in portrait (1080 gives 1080x607) and
        // full height otherwise (1080 gives 1920x1080).
        if (cameraMode == Configuration.ORIENTATION_PORTRAIT) {

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (width, width * 9 / 16);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            view.setLayoutParams(params);

        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (height * 16 / 9, height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            view.setLayoutParams(params);
        }
    }

    /**
     * Reads the name, file index and file count, with 0 as the default for the numbers, then looks
     * up the file length for the seek bar.
     */
    private void getExtraFromIntent() {
        mFileName = getIntent().getStringExtra(INTENT_DATA.NAME.toString());
        mFilePos = getIntent().getIntExtra(INTENT_DATA.POS.toString(), 0);
        mTotalFileCount = getIntent().getIntExtra(INTENT_DATA.TOTAL_FILE_COUNT.toString(), 0);
        mMoveLen = RealCam.getVideoLength(mFilePos);
        Log.d(TAG, "mTotalFileCount =" + mTotalFileCount);
        Log.d(TAG, "getExtraFromIntent nam=" + mFileName);
    }


}
