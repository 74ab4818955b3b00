/*
 * Live-preview screen for a Wi-Fi camera device: it binds the process to the device's Wi-Fi
 * network, starts the RealCam native library, and routes the video, audio and notification
 * callbacks that the library delivers. Video goes one of three ways: JPEG frames become bitmaps,
 * H.264-style frames go to a hardware Decoder when mHwDecode is 1, and all other frames are queued
 * to a PreviewUtil software path and, while recording, to RecordUtil. Microphone audio from
 * AudioRecordController goes back to the device through RealCam. onCreate builds the helpers and
 * widgets; onStart reads preferences, installs the callbacks and starts a thread that binds Wi-Fi
 * and then initialises the library; onStop tears down the library, decoders, surfaces and timers
 * in a fixed order. Flags such as mIsOnActivityCreat, mIsOnStart, isPPSSPSInit and mStartUpdateFw
 * are written from callback, timer, executor and UI threads, and they gate what each path does.
 */
package com.normelor.receive;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.net.wifi.WifiNetworkSuggestion;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PatternMatcher;
import android.text.InputType;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Hardware.Decoder;
import com.android.VideoCodec.VideoHeader;
import com.android.opengl.GLESRendererImpl;
import com.android.player.PlayerActivity;
import com.module.AudioRecordController;
import com.module.AudioUtil;
import com.module.NetworkUtil;
import com.module.RecordUtil;
import com.normelor.RealCam;
import com.normelor.module.PreviewUtil;
import com.melrelia.R;
import com.service.LogcatHandler;
import com.quatetec.decoder.AudioObject;
import com.quatetec.decoder.FrameObject;
import com.quatetec.decoder.VideoObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fields such as mDecoder, mSurface, mHwSurface, mPreviewThread, mAudioUtil and mVideoHeader are
 * not declared here, so they are inherited. They are shared with superclass methods such as
 * MediaCodecRun, swDecodeInit and swDecodeDealloc.
 */
public class MainActivity extends BaseVideoActivity {
    private final String TAG = "MainActivity";

    ImageView bkView;
    ImageView jpgView;
    ImageView lineView;
    /**
     * onStop tears down the device file info and the native library only while this is true, and
     * onRestart sets it back to true.
     */
    public static boolean mIsCloseJNILibrary = true;
    PreviewUi mPreviewUi1;
    private ExecutorService mExecutorService;
    public static final int ACTIVITY_REQUEST_CODE = 100;
    public static final int ACTIVITY_REQUEST_CODE_UPDATE_PWD = 101;
    private SharedPreferences mSharedPreferences;
    /**
     * These paths are resolved once, when the class loads, under the public Documents directory.
     * The folders are created only on demand, by checkIsFolderCreate, checkAndBuildFolders,
     * saveSnapshot and writeToFile.
     */
    public static final String LOG_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/iRearCam2/Log";
    public static final String SNAPSHOT_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/iRearCam2/Snapshot";
    public static final String ADO_MELODY_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/iRearCam2/AUDIO";
    public static final String FW_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/iRearCam2/FW";
    /**
     * startSDRecord passes this value to RecordUtil.StartRecord and passes D_APP_RECORDING_FPS as
     * the frame rate to setRecordParameter.
     */
    public static final int D_APP_RECORDING_TIMER = 0x1E;
    public static final int D_APP_RECORDING_FPS = 20;
    public static long FPS_MAX_INTERVAL = 1000000000L;
    private WifiManager.WifiLock mWiFiLock;

    WifiAdmin mWifiAdmin;

    public final int MIN_FPS_FOR_DISPLAY = 1;


    /**
     * These lifecycle codes are declared but never read by the methods of this class.
     */
    public final int STATE_APP_RESUME = 0xB;
    public final int STATE_APP_PAUSE = 0xC;
    public final int STATE_APP_STOP = 0xD;
    public final int STATE_APP_FORCE_QUIT = 0xE;

    /**
     * miAPPState takes three of these values: APP_START_NORMAL at the end of onCreate,
     * APP_BEGIN_SETUP when ShowSetting opens the setup screen, and APP_AFTER_SETUP when
     * onActivityResult gets non-null data back.
     */
    public final int APP_START_NORMAL = 0x00;
    public final int APP_BEGIN_SETUP = 0x01;
    public final int APP_AFTER_SETUP = 0x02;
    public final int APP_STOP_BY_DEVICE = 0x03;
    public final int APP_STOP_BY_MENUAL = 0x04;
    private boolean mIsBindWifi = false;

    public int miAPPState = APP_START_NORMAL;
    public final int MODE_PORTRAIT = 1;
    public final int MODE_LANDSCAPE = 0;
    public final int ACTIVITY_TYPE_SETUP = 1;
    Handler mMsgHandler = null;
    TextView FPSText;
    TextView ConnectText;
    Button btn_test2;
    RelativeLayout preview1;
    ImageView setView;
    private double nowFPS = 0;
    Intent Serviceintent = null;
    double new_h = 0;
    private ImageView iv_snapshot;
    ImageView iv_phone_snapshot;

    LinearLayout buttonLayoutView;
    RelativeLayout titleLayoutView;

    Button btn_cmd_view;
    EditText et_debug_opcode;
    EditText et_debug_cmd_data;
    Button btn_debug_send_cmd;
    TextView tv_cmd_msg;
    EditText et_sync_delay_time;
    EditText et_sync_packet_size;
    Button btn_sync_delay_setting;
    LinearLayout ll_function;
    Button btn_clear;

    TextView tv_fps;
    TextView tv_bitrate;
    TextView tv_ip;
    TextView tv_video_queue;
    TextView tv_audio_queue;
    TextView tv_decode_error;

    RelativeLayout rl_debug;
    RelativeLayout Rl_cmd;


    TextView tv_wifi_connected_time;
    TextView tv_connect_wifi_time;
    TextView tv_receive_first_frame_time;

    TextView common_title_text;


    private ImageView iv_push_talk;
    private ImageView iv_phone_sdrecord;
    private ImageView iv_folder;
    ProgressDialog mProgressDialog;
    private PreviewPopWindow mPreviewPopWindow;
    private FileFolderPopWindow mFileFolderPopWindow;

    /**
     * This holds the SSID of the Wi-Fi network the phone was on when the activity was created. If
     * it is empty, onStart shows an error and opens setup instead of binding. Otherwise the
     * network request uses it as an SSID prefix, and the network callbacks compare the current
     * SSID against it.
     */
    private String mCurrentConnectSsid = "";
    /**
     * getExtraFromIntent resets this field and mCurrentEncrypted to empty strings. Only that
     * method assigns mCurrentEncrypted, so isWiFiHasEncrypted returns false and every connection
     * helper takes its open-network branch.
     */
    private String mCurrentConnectPwd = "";
    private int mCurrentDevicePosition = 0;
    private String mCurrentEncrypted = "";
    /**
     * onStart overwrites these defaults from the SSID, PASSWORD and CHANNEL preferences, and
     * onActivityResult overwrites them again from the setup screen's result.
     */
    String StrTargetSSID = "iNormeLorAP";
    String StrTargetPWD = "iNormeLorAPPWD";
    String StrTargetChannel = "1";
    boolean show_click = true;
    int miCurrOrientation = -1;
    Display display = null;

    boolean mIsSendSyn = false;
    int videoNum = 0;

    /**
     * A value of 1 sends video to the hardware Decoder on mHwSurface. Any other value uses the
     * PreviewUtil software queue and GL view. onStart reloads it from HW_DECODE_SETTING, with a
     * default of 0.
     */
    int mHwDecode = 0;
    /**
     * This is 1 while the debug overlay is shown. onStart loads it from DEBUG_SETTING, and
     * onDebugNotify flips it and persists it there.
     */
    int mDebug = 0;
    int mLineSwitch = 1;
    /**
     * This mirrors whether the phone-side recording started from iv_phone_sdrecord is running.
     * onStop and onDestroy clear it when they stop an active recording.
     */
    private boolean g_IsAppRecord = false;

    /**
     * onStart resets this flag. The first frame whose fifth byte is 103 sets it, after that
     * frame's header has been parsed into gl_SPSpps. The hardware path drops every frame until
     * then.
     */
    private boolean isPPSSPSInit = false;
    /**
     * This is true from onStart to onStop. onVideo updates its liveness flags first and then drops
     * the frame while this is false.
     */
    private boolean mIsOnStart = false;
    /**
     * This is true from onCreate until activityFinish or onDestroy. The network callbacks and
     * onNotify ignore everything once it is false, so late events after finish() do nothing.
     */
    private boolean mIsOnActivityCreat = false;
    private boolean mIsScanDevice = true;
    private boolean mISScan = false;
    /**
     * The first decoded JPEG frame sets this flag. From then on, push-to-talk audio is sent raw
     * instead of through audio32Encode.
     */
    private boolean mIsSNCC6x = false;
    /**
     * This makes the audio reconfiguration in onAudio happen once, on the first packet of type
     * WD_TYPE_PCM.
     */
    private boolean mIsSNCC6xAdo = false;
    /**
     * SaveSnapShotToFile appends this counter to the file name, so two saves within the same
     * second still get different names.
     */
    private int FileCount = 0;

    /**
     * The debug timer stores the frame rate it measured last. The preview-status timer reports
     * that value to the library every 200 ms.
     */
    private int mCurrentFps = 0;
    /**
     * This is true while a firmware update that the device accepted is in progress. It is cleared
     * by the success (21) or failure (22) notification, by cancelling the wait dialog, by the
     * watchdog timeout, or by onStop.
     */
    private boolean mStartUpdateFw = false;
    /**
     * The firmware watchdog thread counts 100 ms ticks here, so its limit of 2400 ticks equals 240
     * seconds.
     */
    private int mCheckFwUpdateSleepCount = 0;
    private boolean mCheckNetworkWhilPerview = false;

    private AudioRecordController mAudioRecordController;
    private RecordUtil mRecordUtil;
    private NetworkUtil mNetworkUtil;


    private Thread mBindWifiThread = null;
    /**
     * This holds the SPS/PPS bytes that VideoHeader extracted from the first header frame. It is
     * static, so it keeps its value across activity instances in the same process. startSDRecord
     * refuses to start while it is null.
     */
    static byte[] gl_SPSpps;

    /**
     * writeToFile reads this once, when it opens the stream. A value of 0 selects the .mp4 name
     * and any other value selects the .avi name.
     */
    static int tmpSwitch = 0;
    /**
     * writeToFile opens this stream lazily on its first call. Later calls append to the same
     * stream.
     */
    static FileOutputStream output;

    ImageView iv_camera_setting;
    /**
     * setNetworkSuggertions rebuilds this list before each registration. The password-change flow
     * removes the same list from WifiManager, so the suggestion objects have to stay here between
     * the two calls.
     */
    List<WifiNetworkSuggestion> mNetworkSuggestionlist = new ArrayList<>();

    /**
     * mCheckPrevieeTimer watches for stalled video once a second. mTimer refreshes the debug
     * figures once a second. mPreviewStatusTimer reports queue and fps to the library every 200
     * ms. The open and close helpers null each timer after cancelling it, so it can be opened
     * again.
     */
    Timer mCheckPrevieeTimer;
    Timer mTimer;
    Timer mPreviewStatusTimer;

    /**
     * onCreate sets inSampleSize to 1, so JPEG frames decode at full size.
     */
    BitmapFactory.Options options;
    /**
     * These are captured together on the first header frame in the software path. They pair the
     * device timestamp with the phone's wall clock and are handed to RecordUtil when a recording
     * starts.
     */
    long ulCamTimeStamp;
    long ulSysTimeStamp;
    /**
     * SetVisibleClickListener toggles the controls only when this is 0.
     */
    int view_mode;
    /**
     * This counts frames: one per decoded JPEG bitmap, or one per render request in the software
     * path. The debug timer reads it and resets it to zero every second, so the value it reads is
     * frames per second.
     */
    private int mFps = 0;
    long preTs = 0;
    /**
     * Each video callback sets this flag. The check timer clears it on every tick, so a tick that
     * finds it false means no frame arrived in the last second. onLost also clears it.
     */
    boolean mIsGetVieo = false;

    /**
     * When the hardware decoder reports -100, the decoder is closed and mDecoder becomes null. The
     * next video frame then builds a new decoder through MediaCodecRun, as long as mHwSurface is
     * set.
     */
    Decoder.Notify mNotify = new Decoder.Notify() {
        @Override
        public void onNotify(int code) {
            if (code == -100) {
                closeHWDecoder();
            }
        }
    };

    /**
     * bindWifiIntertfaceAndLibInit registers this callback, and unregisterNetwork removes it.
     * Every callback clears mIsBindWifi, so the check timer resumes its stall checks once the
     * request has been answered.
     */
    ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onLost(Network network) {
            super.onLost(network);
            mIsBindWifi = false;
            if (!mIsOnActivityCreat) {
                return;
            }
            // If the phone is still on the device SSID, the lost network was some other one, and
            // the preview continues.
            if (mNetworkUtil.isNetworkConnected(mCurrentConnectSsid)) {
                return;
            }
            // The retry dialog is shown before teardown. Its Retry button calls uninitLib again
            // and re-registers a fresh network request.
            openWiFiNotifyDialog(0);
            mIsGetVieo = false;
            Log.d("Allen", "mNetworkCallback onLost =");
            uninitLib();
            try {
                unregisterNetwork();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAvailable(Network network) {
            mIsBindWifi = false;
            if (!mIsOnActivityCreat) {
                return;
            }
            Log.d("Allen", "mNetworkCallback onAvailable =" + mNetworkUtil.getSsid() + " mWiFiConnectCount=" + mWiFiConnectCount);
            // If the available network's SSID does not contain the device SSID, the retry dialog
            // opens with code 4 and nothing is bound.
            if (!mNetworkUtil.getSsid().contains(mCurrentConnectSsid)) {
                openWiFiNotifyDialog(4);
                return;
            }
            showConnectingHint(false);
            // If the library is already running, the callback returns here. A repeated onAvailable
            // therefore does not start a second libInit thread.
            if (RealCam.isInit()) {
                return;
            }
            // Before Android 10, a mismatched SSID triggers a legacy reconnect through
            // enableNetworkConnect. After more than five attempts, the counter resets and the user
            // is sent to the system Wi-Fi settings instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !mNetworkUtil.getSsid().contains(mCurrentConnectSsid)) {
                if (mWiFiConnectCount > 5) {
                    mWiFiConnectCount = 0;
                    AlertDialog.Builder builder = getAlertDialogBuilder(MainActivity.this);
                    builder.setMessage(R.string.Please_go_to_wifi_page_to_connct_the_device);
                    builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                            startActivity(intent);
                        }
                    });
                    openAlertDialog(builder);
                    return;
                }
                enableNetworkConnect();
                return;
            }
            // The request drops the internet capability, so the system would not route traffic
            // over this network by default. Binding the whole process to it makes the library's
            // sockets reach the device; libInit then starts the library on its own thread.
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            connMgr.bindProcessToNetwork(network);
            libInit();
        }

        @Override
        public void onBlockedStatusChanged(Network network, boolean blocked) {
            super.onBlockedStatusChanged(network, blocked);
            Log.d("Allen", "mNetworkCallback onBlockedStatusChanged =" + mNetworkUtil.getSsid());
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            mIsBindWifi = false;
            if (!mIsOnActivityCreat) {
                return;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return;
            }
            Log.d("Allen", "mNetworkCallback onUnavailable =" + mNetworkUtil.getSsid());
            if (!mNetworkUtil.getSsid().equals(mCurrentConnectSsid)) {
                openWiFiNotifyDialog(1);
                uninitLib();
                try {
                    unregisterNetwork();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * PreviewUi hands over its surfaces through this callback. The hardware surface is needed
     * before the first decoder can be created in onVideo. mSurface must be non-null before render
     * notifications call requestRender.
     */
    PreviewUi.Callback mPreviewUiCallback = new PreviewUi.Callback() {
        @Override
        public void onHWSurfaceCreated(Surface surface) {
            mHwSurface = surface;
        }

        @Override
        public void onSWSurfaceCreated(Surface surface) {
            mSurface = surface;
        }

        @Override
        public void onDebugNotify() {
            if (mDebug == 1) {
                mDebug = 0;
            } else {
                mDebug = 1;
            }
            showDebug(mDebug == 1);
            // commit() writes synchronously, so the new debug setting is on disk before onStart
            // reads DEBUG_SETTING again.
            mSharedPreferences.edit().putInt("DEBUG_SETTING", mDebug).commit();
        }
    };

    /**
     * onStart installs this callback on RealCam. Its methods run on whatever thread the library
     * uses, so all UI work inside them is posted through runOnUiThread or mMsgHandler.
     */
    RealCam.Callback mCallback = new RealCam.Callback() {
        @Override
        public void onVideo(long timestamp, byte[] data, byte type) {
            // These liveness flags are set even when onStart has not run. The check timer and the
            // disconnect dialog therefore see the stream as alive whether or not frames are shown.
            mIsGetVieo = true;
            mCheckNetworkWhilPerview = true;
            // If the Wi-Fi-disconnect dialog is open and video arrives again, the dialog is closed
            // automatically.
            if (isAlertDialogShowing() && mIsWiFiDisconnectDialog) {
                closeAlertDialog();
            }
            if (!mIsOnStart) {
                return;
            }
            preTs = timestamp;
            if (type == 97) {
                // JPEG frame
                final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                if (bitmap != null) {
                    mFps++;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is set before the first call, so LiveJPEGview receives true
                            // in both branches.
                            if (!mIsSNCC6x) {
                                mIsSNCC6x = true;
                                mPreviewUi1.LiveJPEGview(bitmap, mIsSNCC6x);
                            } else {
                                mPreviewUi1.LiveJPEGview(bitmap, mIsSNCC6x);
                            }
                        }
                    });
                } else {
                    Log.d("Allen", "Snapshot-bm is null");
                }
            } else if (mHwDecode == 1) {
                if (!isPPSSPSInit) {
                    // Until a frame whose fifth byte is 103 arrives, hardware-path frames are
                    // dropped. That frame is parsed once and its header is kept in gl_SPSpps.
                    if (data[4] != 103) {
                        return;
                    }
                    mVideoHeader.parseHeader(data);
                    gl_SPSpps = mVideoHeader.getSPSPPS();
                    isPPSSPSInit = true;
                }
                if (!isPPSSPSInit) {
                    return;
                }
                // The decoder is created lazily on the first frame after the header, and only once
                // mHwSurface exists. Frames that arrive before the surface exists are dropped.
                if (mDecoder == null) {
                    if (mHwSurface == null) {
                        return;
                    }
                    MediaCodecRun(mHwSurface, 15, mNotify);
                }
                // A local copy, as closeHWDecoder and onStop may set mDecoder to null meanwhile.
                Decoder decoder = mDecoder;
                if (decoder != null) {
                    decoder.decode(data);
                }
            } else {
                // The software path queues frames even before the header frame arrives. Only the
                // first header frame is parsed, and it also records the camera and system
                // timestamps that recording later uses for alignment.
                if (!isPPSSPSInit && data[4] == 103) {
                    ulCamTimeStamp = timestamp;
                    ulSysTimeStamp = System.currentTimeMillis();
                    Log.d("RVCS", String.format("parseHeader SPSPPS header TS[%d %d]", ulCamTimeStamp, ulSysTimeStamp));
                    mVideoHeader.parseHeader(data);
                    gl_SPSpps = mVideoHeader.getSPSPPS();
                    isPPSSPSInit = true;
                }
                VideoObject videoObject = new VideoObject(data, 0, timestamp);
                mPreviewThread.putVideoFrame(videoObject, type);
                // While a recording runs, each frame is also given to the recorder. It is flagged
                // as a key frame by the same fifth-byte test used for the header.
                if (mRecordUtil.getRecordStatus()) {
                    boolean isKeyFrame = data[4] == 103;
                    FrameObject frameObject = new FrameObject(data, timestamp, isKeyFrame);
                    mRecordUtil.putDataInQueue(frameObject);
                }
            }
        }

        // Saves the bytes as a JPEG under Picture/<yyyyMMdd>/<yyyy-MM-dd-HH-mm-ss>_<count>.jpg.
        // The day folder is created if needed. The counter makes the second save in the same
        // second end in _2.jpg. Write errors are only logged.
        public void SaveSnapShotToFile(byte[] data) {
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String day = dayFormat.format(date);
            String time = timeFormat.format(date);
            String folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/iRearCam2/Picture/" + day;
            FileCount++;
            String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/iRearCam2/Picture/" + day + "/" + time + "_" + FileCount + ".jpg";
            File folderPath = new File(folder);
            if (!folderPath.exists()) {
                folderPath.mkdirs();
            }
            Log.d("Allen", "SaveSnapShotToFile: L[" + data.length + "] : " + filePath);
            File file = new File(filePath);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(data);
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Fills the caller's buffer from a fixed file path, and returns early with a log when the
        // Picture folder is absent. A single read call is made, so at most data.length bytes are
        // filled and the rest of the buffer keeps its old contents.
        public void OpenSnapShotFile(byte[] data) {
            String folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/iRearCam2/Picture/";
            String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/iNormeLor2/Picture/sonixlogo.jpg";
            if (!new File(folder).exists()) {
                Log.d("Allen", "OpenSnapShotFile fail, path = " + filePath);
                return;
            }
            Log.d("Allen", "OpenSnapShotFile: " + filePath);
            File file = new File(filePath);
            try {
                FileInputStream fis = new FileInputStream(file);
                fis.read(data);
                fis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAudio(long timestamp, byte[] data, byte type) {
            AudioObject audioObject = new AudioObject(data, timestamp);
            // The first PCM packet switches playback and microphone capture to the D_SNCC6X rate
            // and bit depth. Playback is stopped and its track released before the new track is
            // set up. The recorder is only stopped and reconfigured here; it runs again on the
            // next push-to-talk start.
            if (type == AudioUtil.WD_TYPE_PCM && !mIsSNCC6xAdo) {
                // switch audio playback and recording to 8 kHz
                mIsSNCC6xAdo = true;
                mAudioUtil.stopPlay();
                mAudioUtil.releaseAudioTrack();
                mAudioRecordController.stopRecord();
                mAudioRecordController.updateAudioSettings(AudioUtil.D_SNCC6X_ADO_SR, AudioUtil.D_SNCC6X_ADO_BIT_DEPTH, AudioUtil.D_SNCC6X_ADO_RECORD_BUF_SIZE);
                mAudioUtil.setupAudioTrack(AudioUtil.D_SNCC6X_ADO_SR, AudioUtil.D_SNCC6X_ADO_BIT_DEPTH);
                mAudioUtil.startPlay();
            }
            // Every packet, including the one that triggered the switch, is passed on to AudioUtil
            // together with its type.
            mAudioUtil.putAudioData(audioObject, type);
        }

        @Override
        public void onNotify(int opcode, byte[] data) {
            if (!mIsOnActivityCreat) {
                return;
            }
            // Opcodes that are not handled explicitly fall through to the default case and appear
            // in the debug command log.
            switch (opcode) {
                case 0:
                    // Only bit 0 of the first byte matters. For example, 3 reveals the device
                    // snapshot and folder buttons, while 2 leaves them as they are.
                    if ((data[0] & 1) == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                iv_snapshot.setVisibility(View.VISIBLE);
                                iv_folder.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    break;
                case 1:
                    // The periodic start and sync commands are stopped first, so the library stops
                    // contacting the device. The message is then chosen from data[0]: 1 means no
                    // resource, 2 means the certificate failed, and any other value shows a
                    // generic error. Pressing OK finishes the activity.
                    RealCam.stopStartCmd();
                    RealCam.stopSyncCmd();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String msg;
                            if (data[0] == 1) {
                                msg = getString(R.string.No_resource_connect);
                            } else if (data[0] == 2) {
                                msg = getString(R.string.Certificate_fail);
                            } else {
                                msg = getString(R.string.Connect_error);
                            }
                            openOneButtonAlertDialog(msg, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    activityFinish();
                                }
                            }, MainActivity.this);
                        }
                    });
                    break;
                case 7:
                    toastMsg(getString(R.string.File_CRC_Check_Ok));
                    break;
                case 11:
                    break;
                case 38:
                    // data[0] equal to 5 reports the SD card removed, and data[5] equal to 1
                    // reports a snapshot or playback failure. Both clear the plugged flag that the
                    // iv_snapshot handler checks after capturing. This case reads index 5, so it
                    // expects at least six bytes.
                    if (data[0] == 5) {
                        printLog("SD CARD PLUGOUT");
                        RealCam.setPlyBkSD_Plugged(false);
                        toastMsg(R.string.SD_card_unplug);
                    }
                    if (data[5] == 1) {
                        printLog("SNPTSHOT/PLYBK FAILED");
                        RealCam.setPlyBkSD_Plugged(false);
                    }
                    break;
                case 140:
                    // The slider value is read as unsigned, so a byte of -1 becomes 255.
                    mPreviewPopWindow.updateSeekBarUI(140, data[0] & 0xff);
                    break;
                case 145:
                    // This is the pairing reply. Removing all pending callbacks cancels the
                    // one-second delayed finish that onPairing posted. A value of 1 means the
                    // device is already bound and the screen stays open; any other value finishes
                    // the activity.
                    mMsgHandler.removeCallbacksAndMessages(null);
                    closeWaitDialog();
                    if (data[0] == 1) {
                        AlertDialog.Builder builder = getAlertDialogBuilder(MainActivity.this);
                        builder.setMessage(R.string.Device_has_been_bound_please_do_not_bind_repeatedly);
                        builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        openAlertDialog(builder);
                    } else {
                        activityFinish();
                    }
                    printLog("onNotify WD_OP_TRX_PAIRING " + (int) data[0]);
                    break;
                case 21:
                    // Only a first byte of 0 counts as success. Any other value leaves the wait
                    // dialog and mStartUpdateFw unchanged.
                    if (data[0] == 0) {
                        mStartUpdateFw = false;
                        closeWaitDialog();
                        openOneButtonAlertDialog(R.string.Update_FW_Success, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, MainActivity.this);
                    }
                    break;
                case 22: {
                    // On a failure report, the update is interrupted and the error code is mapped
                    // to a message. For example, 12 maps to the Wi-Fi-lost message, and 0 or
                    // anything above 12 maps to the generic failure message. Pressing OK finishes
                    // the activity.
                    mStartUpdateFw = false;
                    RealCam.interruptUpdateFw();
                    closeWaitDialog();
                    int messageId;
                    switch (data[0]) {
                        case 1:
                            messageId = R.string.Update_Firmware_fail_CRC_Error;
                            break;
                        case 2:
                            messageId = R.string.Update_Firmware_fail_FS_Error;
                            break;
                        case 3:
                            messageId = R.string.Update_Firmware_fail_IMG_Error;
                            break;
                        case 4:
                            messageId = R.string.Update_Firmware_fail_TAG_Error;
                            break;
                        case 5:
                            messageId = R.string.Update_Firmware_fail_TYPE_Error;
                            break;
                        case 6:
                            messageId = R.string.Update_Firmware_fail_PROFILE_Error;
                            break;
                        case 7:
                            messageId = R.string.Update_Firmware_fail_IQ_Error;
                            break;
                        case 8:
                            messageId = R.string.Update_Firmware_fail_SIZE_IMG_HS_Error;
                            break;
                        case 9:
                            messageId = R.string.Update_Firmware_fail_SIZE_PROFILE_Error;
                            break;
                        case 10:
                            messageId = R.string.Update_Firmware_fail_SIZE_IQ_Error;
                            break;
                        case 11:
                            messageId = R.string.Update_Firmware_fail_TOTAL_SIZE_Error;
                            break;
                        case 12:
                            messageId = R.string.Update_Firmware_fail_WIFI_LOST_Error;
                            break;
                        default:
                            messageId = R.string.Update_FW_Fail;
                            break;
                    }
                    openOneButtonAlertDialog(messageId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            activityFinish();
                        }
                    }, MainActivity.this);
                    break;
                }
                case 23:
                    // The device asked for the start command again, so it is re-sent with the UDP
                    // port packed as a short.
                    RealCam.sendStartCmd(RealCam.intToByteShort((short) RealCam.getUdpPort()));
                    break;
                case 128:
                case 129:
                case 130:
                case 131:
                    // These opcodes answer the status queries that sendTWCCmdgetDeviceStatus
                    // sends. Each one updates the matching slider in the preview settings window.
                    mPreviewPopWindow.updateSeekBarUI(opcode, data[0] & 0xff);
                    break;
                default: {
                    // Unknown opcodes are packed into message 901, which the handler on the main
                    // thread appends to tv_cmd_msg as hex.
                    printLog("onNotify opcode=" + opcode);
                    Message msg = new Message();
                    msg.what = 901;
                    Bundle bundle = new Bundle();
                    bundle.putByteArray("data", data);
                    bundle.putInt("op", opcode);
                    msg.setData(bundle);
                    mMsgHandler.sendMessage(msg);
                    break;
                }
            }
        }

        @Override
        public void onFWInfo(byte[] data) {
            if (data == null || data.length < 4) {
                return;
            }
            byte versionLen = data[0];
            if (versionLen < 0 || versionLen > data.length - 1) {
                return;
            }
            byte[] version = new byte[versionLen];
            System.arraycopy(data, 1, version, 0, versionLen);
            PreviewPopWindow.CMA_ENABLE[0] = data[data.length - 4];
            PreviewPopWindow.CMA_ENABLE[1] = data[data.length - 3];
            PreviewPopWindow.CMA_ENABLE[2] = data[data.length - 2];
            PreviewPopWindow.CMA_ENABLE[3] = data[data.length - 1];
            try {
                // The text is split on dots into four numbers. Fewer than four parts or
                // non-numeric text throws; the exception is only logged, and whatever version
                // entries were assigned before it keep their new values.
                String[] parts = new String(version, "UTF-8").trim().split("\\.");
                RealCam.DEVICE_FW_TX_VERSION[0] = Integer.valueOf(parts[0]);
                RealCam.DEVICE_FW_TX_VERSION[1] = Integer.valueOf(parts[1]);
                RealCam.DEVICE_FW_TX_VERSION[2] = Integer.valueOf(parts[2]);
                RealCam.DEVICE_FW_TX_VERSION[3] = Integer.valueOf(parts[3]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpdateFWPercent(int current, int total) {
            Log.d("RVCS", String.format("onUpdateFWPercent %d %d", current, total));
        }

        @Override
        public void onHeartBeatEvent(int event) {
        }
    };

    PlayerActivity.OnNotifyCallback notifyCallback = new PlayerActivity.OnNotifyCallback() {
        @Override
        public void onNotify(String msg, int type) {
            // The player reports through this callback. Render requests redraw the software GL
            // view and count one frame. Decode errors set the on-screen label and tell the preview
            // thread through setDecodeErrorFlag.
            if (type == PlayerActivity.JNI_NOTIFY_CURRENT_RESOLUTION) {
                Log.d("MainActivity", "JNI_NOTIFY_CURRENT_RESOLUTION =" + msg);
            } else if (type == PlayerActivity.JNI_NOTIFY_GL_REQUEST_RENDER) {
                // Render requests that arrive before the software surface exists are ignored and
                // not counted.
                if (mSurface == null) {
                    return;
                }
                mPreviewUi1.getSWTextureView().requestRender();
                mFps++;
            } else if (type == PlayerActivity.JNI_NOTIFY_DECODE_ERROR) {
                Log.d("MainActivity", "JNI_NOTIFY_DECODE_ERROR =" + msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_decode_error.setText("Decode Error:yes");
                    }
                });
                mPreviewThread.setDecodeErrorFlag(true);
            }
        }
    };

    private View.OnClickListener SetVisibleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (view_mode == 0) {
                // The XOR flips show_click on each tap. Showing sets the views visible and then
                // fades them in over 700 ms. Hiding starts a 700 ms fade-out and then marks the
                // views invisible.
                show_click ^= true;
                if (show_click) {
                    buttonLayoutView.setVisibility(View.VISIBLE);
                    titleLayoutView.setVisibility(View.VISIBLE);
                    AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                    animation.setDuration(700);
                    buttonLayoutView.startAnimation(animation);
                    titleLayoutView.startAnimation(animation);
                } else {
                    AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setDuration(700);
                    buttonLayoutView.startAnimation(animation);
                    titleLayoutView.startAnimation(animation);
                    buttonLayoutView.setVisibility(View.INVISIBLE);
                    titleLayoutView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    private View.OnClickListener SetSSIDClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShowSetting();
        }
    };

    /**
     * The type argument is only logged. Nothing happens if any alert dialog is already showing, so
     * at most one such prompt is open at a time. mIsWiFiDisconnectDialog marks the prompt so that
     * the next video frame closes it.
     */
    public void openWiFiNotifyDialog(int type) {
        printLog("openWiFiNotifyDialog " + type);
        if (!isAlertDialogShowing()) {
            AlertDialog.Builder alertDialogBuilder = getAlertDialogBuilder(this);
            alertDialogBuilder.setMessage(R.string.Please_retry_to_reconnect);
            alertDialogBuilder.setNegativeButton(R.string.Exit_app, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activityFinish();
                    mIsWiFiDisconnectDialog = false;
                }
            });
            alertDialogBuilder.setPositiveButton(R.string.Retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retry tears the library down before binding again, because onAvailable skips
                    // libInit while RealCam.isInit() is true.
                    uninitLib();
                    bindWifiIntertfaceAndLibInit();
                    mIsWiFiDisconnectDialog = false;
                }
            });
            openAlertDialog(alertDialogBuilder);
            mIsWiFiDisconnectDialog = true;
        }
    }

    /**
     * The stop command is sent, and the periodic sync and start commands are halted, before
     * libUninit. The library is therefore quiet when it is released.
     */
    private void uninitLib() {
        RealCam.sendStopCmd();
        RealCam.stopSyncCmd();
        RealCam.stopStartCmd();
        printLog("libuninit");
        RealCam.libUninit();
    }

    private void activityFinish() {
        // The flag is cleared before finish(), so network and notify callbacks that arrive later
        // return at once.
        mIsOnActivityCreat = false;
        finish();
    }

    private void getExtraFromIntent() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The SSID comes from the phone's current connection with its surrounding quotes removed;
        // for example, "Cam" in quotes becomes Cam. The password and encryption fields always
        // start empty.
        mCurrentConnectSsid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
        mCurrentConnectPwd = "";
        mCurrentEncrypted = "";
        mCurrentDevicePosition = getIntent().getIntExtra("POS", 0);
        printLog("getExtraFromIntent mCurrentConnectPwd=" + mCurrentConnectPwd);
    }

    private void checkIsFolderCreate() {
        File folderPath = new File(LOG_PATH);
        if (!folderPath.exists()) {
            folderPath.mkdirs();
        }
    }


    /**
     * Dumps logcat into a timestamped text file under LOG_PATH, using a kk hour from 01 to 24. It
     * then broadcasts a media-scan intent for that file. Write failures are only logged.
     */
    private void writeLog() {
        checkIsFolderCreate();
        CharSequence time = DateFormat.format("yyyyMMdd_kkmmss", System.currentTimeMillis());
        String logName = "iRealCam2_" + time + ".txt";

        try {
            LogcatHandler.writeLogcat(LOG_PATH + "/" + logName);
            File log = new File(LOG_PATH + "/" + logName);
            // let the media scanner pick up the new log file
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(log));
            sendBroadcast(scanFileIntent);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * On its first call this creates LOG_PATH if needed and opens one static stream; tmpSwitch at
     * that moment picks the file name. Every later call appends to the same stream, and errors are
     * only logged.
     */
    static private void writeToFile(byte[] data) {
        try {
            if (output == null) {
                File folderPath = new File(LOG_PATH);
                if (!folderPath.exists()) {
                    folderPath.mkdirs();
                }
                if (tmpSwitch == 0) {
                    String filePath = LOG_PATH + "/test_record1.mp4";
                    output = new FileOutputStream(filePath);
                } else {
                    String filePath = LOG_PATH + "/test_record2.avi";
                    output = new FileOutputStream(filePath);
                }
            }
            output.write(data);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        // Coming back from stopped, the preview UI and decoders are rebuilt, because onStop
        // released the surfaces and deallocated the software decoder. The connecting hint is
        // hidden only if video had already been seen.
        super.onRestart();
        if (mIsGetVieo)
            showConnectingHint(false);

        mPreviewUi1.iniView();
        init();
        mIsCloseJNILibrary = true;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This single-thread executor runs device-side folder and snapshot requests one at a time,
        // off the UI thread. onDestroy shuts it down.
        mExecutorService = Executors.newSingleThreadExecutor();
        mIsOnActivityCreat = true;
        getExtraFromIntent();
        mWifiAdmin = new WifiAdmin(getApplicationContext());
        mNetworkUtil = new NetworkUtil(this);

        mSharedPreferences = getSharedPreferences("NormeLorSetting",
                Activity.MODE_PRIVATE);

        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // This creates a high-performance Wi-Fi lock. setWiFiLock acquires and releases it.
        mWiFiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "MainActivity");

        mRecordUtil = new RecordUtil(this);
        // The audio codecs are initialised before the recorder and player are built. Both start
        // with the D_SNCC7X rate and bit depth until the first PCM packet switches them in
        // onAudio.
        AudioUtil.Audio32DecodeInit();
        RealCam.audio32EncodeInit();
        mAudioRecordController = new AudioRecordController(AudioUtil.D_SNCC7X_ADO_SR, AudioUtil.D_SNCC7X_ADO_BIT_DEPTH, this);
        mAudioRecordController.setAudioCallback(mAudioFrameCallback);
        mAudioUtil = new AudioUtil(this);
        mAudioUtil.setupAudioTrack(AudioUtil.D_SNCC7X_ADO_SR, AudioUtil.D_SNCC7X_ADO_BIT_DEPTH);
        mAudioUtil.startPlay();
        mAudioUtil.setupRecUtil(mRecordUtil);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.Please_wait));
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Cancelling the wait dialog during a firmware update interrupts the update and sends
        // opcode 22 with payload 20 to the device. Outside an update, cancelling does nothing
        // more.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mStartUpdateFw) {
                    closeWaitDialog();
                    mStartUpdateFw = false;
                    RealCam.interruptUpdateFw();
                    RealCam.sendTWCCmd((byte) 22, new byte[]{20});
                }
            }
        });
        mVideoHeader = new VideoHeader();
        mFileFolderPopWindow = new FileFolderPopWindow(this);
        mFileFolderPopWindow.setExcuator(mExecutorService);
        checkAndBuildFolders();


        // This anonymous subclass connects the settings window's controls to device commands sent
        // through RealCam.sendTWCCmd.
        mPreviewPopWindow = new PreviewPopWindow(this) {
            @Override
            public int updateFw(String filePath) {
                openWaitDialog();
                int ret = super.updateFw(filePath);
                if (ret == 1) {
                    mStartUpdateFw = true;
                    mCheckFwUpdateSleepCount = 0;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The loop ticks every 100 ms and ends as soon as mStartUpdateFw is
                            // cleared. If the flag is still set after 2400 ticks (240 s), the
                            // thread interrupts the update, closes the dialog and shows a time-out
                            // toast.
                            while (true) {
                                try {
                                    Thread.sleep(100);
                                    mCheckFwUpdateSleepCount++;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (mCheckFwUpdateSleepCount >= 2400) {
                                    if (mStartUpdateFw) {
                                        mStartUpdateFw = false;
                                        RealCam.interruptUpdateFw();
                                        closeWaitDialog();
                                        toastMsg(getString(R.string.Update_fw_time_out));
                                        break;
                                    } else {
                                        continue;
                                    }
                                } else {
                                    if (mStartUpdateFw) {

                                    } else {
                                        break;
                                    }
                                }
                            }
                        }
                    }).start();
                } else {
                    closeWaitDialog();
                    AlertDialog.Builder alertDialogBuilder = getAlertDialogBuilder(MainActivity.this);
                    alertDialogBuilder.setTitle(R.string.Update_FW_Fail);
                    alertDialogBuilder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    switch (ret) {
                        case -1:
                            alertDialogBuilder.setMessage(R.string.Update_error_the_response_of_the_notification_not_received);
                            break;
                        case -2:
                            alertDialogBuilder.setMessage(R.string.Same_FW_Version);
                            break;
                        case -3:
                            alertDialogBuilder.setMessage(R.string.File_TAG_Error);
                            break;
                        case -4:
                            alertDialogBuilder.setMessage(R.string.Load_file_fail);
                            break;
                    }
                    openAlertDialog(alertDialogBuilder);
                }
                return 0;
            }

            @Override
            public void onSensorPowerFreqItemSeletct(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is ignored, and any other position is sent as-is in the second
                // payload byte.
                if (position < 1) return;
                RealCam.sendTWCCmd((byte) 64, new byte[]{(byte) 0, (byte) (position)});
            }

            @Override
            public void onMirrorFlipItemSeletct(AdapterView<?> parent, View view, int position, long id) {
                // The mirror/flip choice is sent as position minus one. For example, list position
                // 1 is sent as 0.
                if (position < 1) return;
                RealCam.sendTWCCmd((byte) 48, new byte[]{(byte) 0, (byte) (position - 1)});
            }

            @Override
            public void onSeekBarStopTracking(SeekBar seekBar) {
                // Each slider maps to a negative opcode byte, which is the same value
                // sendTWCCmdgetDeviceStatus queries. An unknown id leaves opcode 0. The progress
                // is masked to one byte, so 300 would be sent as 44.
                int opcode = 0;
                switch (seekBar.getId()) {
                    case R.id.sb_contract:
                        opcode = -126;
                        break;
                    case R.id.sb_saturation:
                        opcode = -125;
                        break;
                    case R.id.sb_chroma:
                        opcode = -127;
                        break;
                    case R.id.sb_brightness:
                        opcode = -128;
                        break;
                    case R.id.sb_device_volume:
                        opcode = -116;
                        break;
                }
                byte[] value = new byte[]{(byte) 0, (byte) (seekBar.getProgress() & 0xff)};
                RealCam.sendTWCCmd((byte) opcode, value);
            }

            @Override
            public void onPairing() {
                AlertDialog.Builder builder = getAlertDialogBuilder(MainActivity.this);
                builder.setMessage(R.string.Please_confirm_the_RX_is_getting_into_the_pairing_mode);
                builder.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPreviewPopWindow.dismiss();
                        dialog.dismiss();
                        openWaitDialog();
                        RealCam.sendTWCCmd((byte) -111, new byte[1], 1);
                        mMsgHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeWaitDialog();
                                activityFinish();
                            }
                        }, 1000);
                    }
                });
                openAlertDialog(builder);
            }

            @Override
            public void onChangeToRfMode() {
                AlertDialog.Builder builder = getAlertDialogBuilder(MainActivity.this);
                builder.setMessage(R.string.Switch_to_RF_mode);
                builder.setPositiveButton(R.string.Switching, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        RealCam.sendTWCCmd((byte) -114, new byte[1], 3);
                        openOneButtonAlertDialog(R.string.TX_will_change_to_PWiFi_mode, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mPreviewPopWindow.dismiss();
                                activityFinish();
                            }
                        }, MainActivity.this);

                    }
                });
                builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }

            @Override
            public void onCamSelect(int index) {
                // The index is zero-based and is sent as index + 1 in the second byte. For
                // example, index 2 gives the payload {0, 3}.
                byte[] value = new byte[2];
                value[1] = (byte) (index + 1);
                RealCam.sendTWCCmd((byte) -110, value, 1);
            }

            @Override
            public void onPwdBtnClick() {
                AlertDialog.Builder builder = getAlertDialogBuilder(MainActivity.this);
                View inflate = LayoutInflater.from(MainActivity.this).inflate(R.layout.alert_dialog_pwd_input, null);
                EditText et_pwd_input = (EditText) inflate.findViewById(R.id.et_pwd_input);
                ImageView iv_pwd_status_change = (ImageView) inflate.findViewById(R.id.iv_pwd_status_change);
                iv_pwd_status_change.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The eye icon switches between visible-password and masked input, based
                        // on the field's current input type.
                        if (et_pwd_input.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                            iv_pwd_status_change.setBackgroundResource(R.drawable.ic_pwd_show);
                            et_pwd_input.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            iv_pwd_status_change.setBackgroundResource(R.drawable.ic_pwd_hide);
                            et_pwd_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                    }
                });
                et_pwd_input.setText(mCurrentConnectPwd);
                builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.Change, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String pwd = et_pwd_input.getText().toString();

                        // The new password must have exactly eight characters and must differ from
                        // the current one.
                        if (pwd.length() != 8) {
                            toastMsg(R.string.hint_8_2);
                            return;
                        }
                        if (mCurrentConnectPwd.equals(pwd)) {
                            toastMsg(R.string.Same_PWD);
                            return;
                        }

                        // The payload is a length byte followed by the password bytes. For
                        // example, an eight-character ASCII password gives nine bytes, starting
                        // with 8. getBytes uses the platform charset, so a non-ASCII character
                        // makes the byte count larger than the character count.
                        byte[] chars = pwd.getBytes();
                        byte pwdLen = (byte) chars.length;
                        byte[] data = new byte[pwdLen + 1];
                        data[0] = pwdLen;
                        System.arraycopy(chars, 0, data, 1, pwdLen);
                        RealCam.sendTWCCmd((byte) -112, data);
                        // After 400 ms, the new password and device position are returned as the
                        // activity result. The phone then forgets the device network: before
                        // Android 10 by disabling the saved configuration, and from Android 10 on
                        // by removing the suggestions and unregistering. Finally the activity
                        // finishes, so the caller can reconnect with the new password.
                        mMsgHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(MainActivity.this, NewWiFiListActivity.class);
                                intent.putExtra("PWD", pwd);
                                intent.putExtra("POS", mCurrentDevicePosition);
                                setResult(ACTIVITY_REQUEST_CODE_UPDATE_PWD, intent);
                                showPreviewSetting();
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                    mWifiAdmin.disableNework(mCurrentConnectSsid);
                                } else {
                                    WifiManager wifiManager_temp = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                                    wifiManager_temp.removeNetworkSuggestions(mNetworkSuggestionlist);
                                    mNetworkUtil.unregisterNetwork();
                                }
                                activityFinish();
                            }
                        }, 400);

                    }
                });
                builder.setView(inflate);
                builder.setTitle(R.string.Change_password);
                openAlertDialog(builder);
            }
        };

        // Both surfaces stay null until PreviewUi reports that they have been created. onVideo and
        // the render callback check them before use.
        mSurface = null;
        mHwSurface = null;
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // onDestroy unregisters this receiver.
        registerReceiver(mWifiReceiver, mIntentFilter);
        setContentView(R.layout.activity_video);

        iv_phone_sdrecord = findViewById(R.id.iv_phone_sdrecord);
        iv_phone_sdrecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isStart = !g_IsAppRecord;
                // startSDRecord returns false only for a start before the first SPS frame, so every
                // other tap flips the flag.
                if (startSDRecord(isStart)) {
                    g_IsAppRecord = !g_IsAppRecord;
                }
            }
        });

        iv_folder = findViewById(R.id.iv_folder);
        iv_folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The folder listing talks to the device and can block, so it runs on the executor
                // instead of the UI thread.
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        showFileFolderSetting();
                    }
                });

            }
        });


        common_title_text = findViewById(R.id.common_title_text);
        common_title_text.setText(mCurrentConnectSsid);

        iv_push_talk = findViewById(R.id.iv_push_talk);
        iv_push_talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isStart = !mAudioRecordController.isRecord();
                startPushTalkRecord(isStart);
            }
        });

        et_sync_delay_time = findViewById(R.id.et_sync_delay_time);
        et_sync_packet_size = findViewById(R.id.et_sync_packet_size);

        // This applies the saved heartbeat delay and packet size to the library at startup, before
        // any network binding.
        showHbDebugSetting();

        btn_sync_delay_setting = findViewById(R.id.btn_sync_delay_setting);
        btn_sync_delay_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Non-numeric input throws inside the helpers and is only logged. When parsing
                    // succeeds, the values are stored in preferences before they are applied.
                    int delayTime = getSyncDelayTime();
                    byte[] packet = getHeartBeatPacket();
                    if (packet != null) {
                        RealCam.setHeartBeatSleep(delayTime, packet);
                    } else {
                        toastMsg("Please in put packet size");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ll_function = findViewById(R.id.ll_function);

        et_debug_opcode = findViewById(R.id.et_debug_opcode);
        et_debug_cmd_data = findViewById(R.id.et_debug_cmd_data);
        tv_cmd_msg = findViewById(R.id.tv_cmd_msg);
        btn_clear = findViewById(R.id.btn_clear);
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_cmd_msg.setText("");
            }
        });
        btn_debug_send_cmd = findViewById(R.id.btn_debug_send_cmd);
        btn_debug_send_cmd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Both fields take comma-separated bare hex bytes. Only the first opcode byte
                    // is used, and an empty data field sends null.
                    byte[] op = getCmdFromInput(et_debug_opcode.getText().toString());
                    byte[] data = getCmdFromInput(et_debug_cmd_data.getText().toString());
                    RealCam.sendTWCCmd(op[0], data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        rl_debug = findViewById(R.id.rl_debug);

        tv_decode_error = findViewById(R.id.tv_decode_error);
        tv_fps = findViewById(R.id.tv_fps);
        tv_bitrate = findViewById(R.id.tv_bitrate);
        tv_ip = findViewById(R.id.tv_ip);
        tv_audio_queue = findViewById(R.id.tv_audio_queue);
        tv_video_queue = findViewById(R.id.tv_video_queue);

        Rl_cmd = findViewById(R.id.Rl_cmd);
        btn_cmd_view = findViewById(R.id.btn_cmd_view);
        btn_cmd_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSendCmdView((Rl_cmd.getVisibility() != View.VISIBLE));
            }
        });

        btn_test2 = findViewById(R.id.btn_test2);
        btn_test2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeLog();
            }
        });
        findViewById(R.id.btn_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        iv_phone_snapshot = findViewById(R.id.iv_phone_snapshot);
        iv_phone_snapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap;
                // The frame is copied from whichever texture view is active, at 1920x1080.
                if (mHwDecode == 1) {
                    bitmap = mPreviewUi1.getHWTextureView().getBitmap(1920, 1080);
                } else {
                    bitmap = mPreviewUi1.getSWTextureView().getBitmap(1920, 1080);
                }
                saveSnapshot(bitmap);
            }
        });

        iv_camera_setting = findViewById(R.id.iv_camera_setting);
        iv_camera_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviewSetting();
            }
        });

        jpgView = (ImageView) findViewById(R.id.live_video);
        jpgView.setVisibility(View.GONE);
        jpgView.setOnClickListener(SetVisibleClickListener);
        lineView = (ImageView) findViewById(R.id.line);
        bkView = (ImageView) findViewById(R.id.bkView);

        FPSText = (TextView) findViewById(R.id.common_title_FPS_text);
        ConnectText = (TextView) findViewById(R.id.ConnectionState);

        setView = (ImageView) findViewById(R.id.live_text_resolution);
        setView.setOnClickListener(SetSSIDClickListener);

        buttonLayoutView = (LinearLayout) findViewById(R.id.layout_live_func);
        titleLayoutView = (RelativeLayout) findViewById(R.id.live_fake_action_bar);
        iv_snapshot = findViewById(R.id.iv_snapshot);
        iv_snapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The plugged flag is set before the capture. If an SD-unplug notification
                        // arrives during the capture, it clears the flag, and the unplug toast
                        // then takes priority over the success or failure result.
                        RealCam.setPlyBkSD_Plugged(true);
                        openWaitDialog();
                        if (!RealCam.isDeviceSdCardExist()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MainActivity.this, R.string.Device_SD_Card_Not_Exist, Toast.LENGTH_SHORT).show();
                                }
                            });
                            closeWaitDialog();
                            return;
                        }
                        boolean snapRet = RealCam.devicePlayControl(RealCam.UI_TXPLY_PHOTOCAPTURE, 0);
                        if (!RealCam.getPlyBkSD_Plugged()) {
                            toastMsg(R.string.SD_card_unplug);
                        } else if (!snapRet) {
                            toastMsg(R.string.Device_snapshot_fail);
                        } else {
                            toastMsg(R.string.Device_snapshot_success);
                        }
                        closeWaitDialog();
                    }
                });
            }
        });

        init();
        // inSampleSize 1 keeps JPEG frames at full resolution. The handler is created here on the
        // UI thread, so messages that onNotify sends from the library thread are handled on the
        // main looper.
        options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        CreateMessageHandler();
        miAPPState = APP_START_NORMAL;
    }

    /**
     * The request asks for a Wi-Fi transport and removes the internet capability, so a camera
     * access point without internet still matches. From Android 10 on, a specifier pins the SSID;
     * before that, the legacy configuration is added. The callback registered last does the
     * library start in onAvailable.
     */
    private synchronized void bindWifiIntertfaceAndLibInit() {
        // While this is true, the check timer skips its disconnect prompt. Each network callback
        // clears it.
        mIsBindWifi = true;
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED);
        builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (!mNetworkUtil.isNetworkConnected(mCurrentConnectSsid)) {
            if (!mNetworkUtil.isMobileNetworkConnected()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    setNetworkSuggertions();
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                WifiNetworkSpecifier.Builder WifiNetworkSpecifierBuilder = new WifiNetworkSpecifier.Builder();
                // The SSID is matched as a prefix. For example, Cam matches both Cam and Cam_2.
                WifiNetworkSpecifierBuilder.setSsidPattern(new PatternMatcher(mCurrentConnectSsid, PatternMatcher.PATTERN_PREFIX));
                if (isWiFiHasEncrypted()) {
                    WifiNetworkSpecifierBuilder.setWpa2Passphrase(mCurrentConnectPwd);
                }
                WifiNetworkSpecifier specifier = WifiNetworkSpecifierBuilder.build();
                builder.setNetworkSpecifier(specifier);
            } else {
                enableNetworkConnect();

            }
        }
        showConnectingHint(true);

        mNetworkUtil.registerNetwork(builder.build(), mNetworkCallback);
    }

    private void checkAndBuildFolders() {
        File folderPath = new File(ADO_MELODY_PATH);
        if (!folderPath.exists()) {
            folderPath.mkdirs();
        }
        folderPath = new File(FW_PATH);
        if (!folderPath.exists()) {
            folderPath.mkdirs();
        }
    }

    private void showConnectingHint(boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConnectText.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
    }

    private int mWiFiConnectCount = 0;

    private void enableNetworkConnect2() {
        // Each call counts an attempt. onAvailable compares the same counter to decide when to
        // send the user to the system settings.
        mWiFiConnectCount++;
        int type = WifiAdmin.TYPE_OPEN;
        if (isWiFiHasEncrypted()) {
            type = WifiAdmin.TYPE_WPA;
        }
        WifiConfiguration config = mWifiAdmin.CreateWifiInfo(mCurrentConnectSsid, mCurrentConnectPwd, type);
        printLog("Add network 000");
        boolean bool = mWifiAdmin.addNetwork(config);
        showConnectingHint(true);
        printLog("Add network 11=" + bool);
    }

    /**
     * An existing saved configuration for the SSID is reused; otherwise a new one is built. The
     * current connection is dropped before the configuration is added, so the phone can switch to
     * the device network.
     */
    private void enableNetworkConnect() {
        mWiFiConnectCount++;
        WifiSupport.WifiCipherType type = WifiSupport.WifiCipherType.WIFICIPHER_NOPASS;
        if (isWiFiHasEncrypted()) {
            type = WifiSupport.WifiCipherType.WIFICIPHER_WPA;
        }
        WifiConfiguration exist = WifiSupport.isExsits(mCurrentConnectSsid, this);
        WifiConfiguration wifiConfiguration = exist != null ? exist : WifiSupport.createWifiConfig(mCurrentConnectSsid, mCurrentConnectPwd, type);
        mWifiManager.disconnect();
        WifiSupport.addNetWork(wifiConfiguration, this);
        showConnectingHint(true);
    }

    /**
     * The isHeld checks make repeated acquire or release calls do nothing.
     */
    private void setWiFiLock(boolean isLock) {
        if (isLock) {
            if (!mWiFiLock.isHeld()) {
                Log.d("ALlen", "Wifi rquire");
                mWiFiLock.acquire();
            }
        } else {
            if (mWiFiLock.isHeld()) {
                mWiFiLock.release();
                Log.d("ALlen", "Wifi release");
            }
        }
    }

    private void setNetworkSuggertions() {
        // The list is cleared first, so only one suggestion for the current SSID is registered.
        mNetworkSuggestionlist.clear();
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiNetworkSuggestion.Builder builder = new WifiNetworkSuggestion.Builder();
        builder.setSsid(mCurrentConnectSsid);
        if (isWiFiHasEncrypted()) {
            builder.setWpa2Passphrase(mCurrentConnectPwd);
        }
        builder.setIsUserInteractionRequired(true);
        WifiNetworkSuggestion suggestion = builder.build();
        mNetworkSuggestionlist.add(suggestion);
        wifiManager.addNetworkSuggestions(mNetworkSuggestionlist);
    }

    /**
     * Runs on a new thread because library start-up blocks. The library and the device file layer
     * are each initialised only if they are not already. A fixed key is used when the network is
     * encrypted; otherwise the current password string is used. The start command carrying the UDP
     * port and the sync command follow.
     */
    private void libInit() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!RealCam.isInit())
                    RealCam.libInit(MainActivity.this, 3000);
                printLog("deviceFileInit ");
                if (!RealCam.isFileinit()) {
                    RealCam.deviceFileInit();
                }
                byte[] packet = RealCam.intToByteShort((short) RealCam.getUdpPort());

                if (isWiFiHasEncrypted()) {
                    RealCam.setWEP("12345678".getBytes());
                    printLog("12345678");
                } else {
                    RealCam.setWEP(mCurrentConnectPwd.getBytes());
                    printLog("12345678" + "----");
                }
                RealCam.sendStartCmd(packet);
                RealCam.sendSyncCmd();
            }
        }).start();
    }


    private void showFileFolderSetting() {
        // This method runs on the executor thread; UI changes are posted with runOnUiThread. Every
        // early return closes the wait dialog it opened.
        openWaitDialog();
        if (mFileFolderPopWindow.isShowing()) {
            mFileFolderPopWindow.dismiss();
        } else {
            printLog("showFileFolderSetting 0");
            View view = null;
            if (!RealCam.isInit()) {
                closeWaitDialog();
                return;
            }
            printLog("showFileFolderSetting 2");
            if (!RealCam.isDeviceSdCardExist()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, R.string.Device_SD_Card_Not_Exist, Toast.LENGTH_SHORT).show();
                    }
                });
                closeWaitDialog();
                return;
            }
            // The SD card must exist and the switch to the DCIM folder must succeed before the
            // window is shown.
            RealCam.parseVideoFileInfo(true);
            if (!RealCam.switchToDCIMFolder()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, R.string.Switch_To_Device_folder_error, Toast.LENGTH_SHORT).show();
                    }
                });
                closeWaitDialog();
                return;
            }
            printLog("showFileFolderSetting SDcard exist");
            RealCam.setPlyBkSD_Plugged(true);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int mScreenWidth = metrics.widthPixels;
            int mScreenHeight = metrics.heightPixels;
            mFileFolderPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mFileFolderPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mFileFolderPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            mFileFolderPopWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            mFileFolderPopWindow.setFocusable(true);
            // A fresh layout is inflated only to serve as the anchor for showAtLocation.
            view = LayoutInflater.from(this).inflate(R.layout.activity_video, null);
            View finalView = view;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFileFolderPopWindow.showAtLocation(finalView, Gravity.CENTER, 0, 0);
                    closeWaitDialog();
                }
            });
        }
    }

    private void showPreviewSetting() {
        if (!mPreviewPopWindow.isShowing()) {
            // The status queries go out before the window opens, so replies with opcodes 128 to
            // 131 and 140 fill in the sliders.
            sendTWCCmdgetDeviceStatus();
            View view = null;
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int mScreenWidth = metrics.widthPixels;
            int mScreenHeight = metrics.heightPixels;
            mPreviewPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mPreviewPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPreviewPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            mPreviewPopWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            mPreviewPopWindow.setFocusable(true);
            view = LayoutInflater.from(this).inflate(R.layout.activity_video, null);
            mPreviewPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            // The first camera whose enable flag is 1 is preselected. For example, flags {0, 1, 1,
            // 0} select index 1.
            for (int i = 0; i < PreviewPopWindow.CMA_ENABLE.length; i++) {
                if (PreviewPopWindow.CMA_ENABLE[i] == 1) {
                    mPreviewPopWindow.setDeviceSelect(i);
                    break;
                }
            }
        } else {
            mPreviewPopWindow.dismiss();
        }
    }

    private void openWaitDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        });
    }

    private void closeWaitDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed only while its activity is neither finishing nor
                // destroyed, so late calls after finish() leave it alone.
                if (mProgressDialog.isShowing()) {
                    Context context = ((ContextWrapper) mProgressDialog.getContext()).getBaseContext();
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            mProgressDialog.dismiss();
                        }
                    } else {
                        mProgressDialog.dismiss();
                    }
                }
            }
        });

    }

    private void showHbDebugSetting() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Saved values are used first, falling back to the library defaults. They are
                // written into the fields and then applied through getHeartBeatPacket.
                int delay = mSharedPreferences.getInt("NORMELOR_HEARTBEAT_DELAY_MS", RealCam.mSyncThreadSleep);
                et_sync_delay_time.setText(String.valueOf(delay));
                int packetSize = mSharedPreferences.getInt("NORMELOR_HEARTBEAT_PACKET_SIZE", RealCam.packetSize);
                et_sync_packet_size.setText(String.valueOf(packetSize));
                try {
                    byte[] packet = getHeartBeatPacket();
                    if (packet != null) {
                        RealCam.setHeartBeatSleep(delay, packet);
                    } else {
                        toastMsg("set sync packet fail");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private int getSyncDelayTime() throws Exception {
        String delayStr = et_sync_delay_time.getText().toString();
        // Non-numeric input throws NumberFormatException to the caller. A parsed value is saved
        // before it is returned.
        int delay = Integer.valueOf(delayStr);
        mSharedPreferences.edit().putInt("NORMELOR_HEARTBEAT_DELAY_MS", delay).commit();
        return delay;
    }

    private byte[] getHeartBeatPacket() throws Exception {
        String packetSizeStr = et_sync_packet_size.getText().toString();
        int packetSize = Integer.valueOf(packetSizeStr);

        byte[] packet;
        // A size up to the length of BEACON_DATA2 gives BEACON_DATA1 followed by the first
        // packetSize bytes of BEACON_DATA2. A larger size gives BEACON_DATA followed by packetSize
        // - 13 zero bytes. A negative size throws when the array is allocated.
        if (packetSize <= RealCam.BEACON_DATA2.length) {
            packet = new byte[RealCam.BEACON_DATA1.length + packetSize];
            System.arraycopy(RealCam.BEACON_DATA1, 0, packet, 0, RealCam.BEACON_DATA1.length);
            System.arraycopy(RealCam.BEACON_DATA2, 0, packet, RealCam.BEACON_DATA1.length, packetSize);
            mSharedPreferences.edit().putInt("NORMELOR_HEARTBEAT_PACKET_SIZE", packetSize).commit();
        } else {
            packet = new byte[RealCam.BEACON_DATA.length + (packetSize - 13)];
            System.arraycopy(RealCam.BEACON_DATA, 0, packet, 0, RealCam.BEACON_DATA.length);
            mSharedPreferences.edit().putInt("NORMELOR_HEARTBEAT_PACKET_SIZE", packetSize).commit();
        }
        return packet;
    }

    private void showSendCmdView(boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Rl_cmd.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
    }

    private boolean isWiFiHasEncrypted() {
        // This is a substring test, so any value containing WPA2 counts as encrypted.
        return mCurrentEncrypted.contains("WPA2");
    }

    /**
     * Used as the snapshot file name. Two snapshots taken in the same second get the same name.
     */
    private static String getCurrentTime() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return simpleDateFormat.format(date);
    }

    private void saveSnapshot(Bitmap bitmap) {
        File file = new File(SNAPSHOT_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileName = getCurrentTime() + ".jpg";
        File snapshotFile = new File(file, fileName);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(snapshotFile);
            // The bitmap is compressed at full JPEG quality. Any failure, including a null bitmap,
            // is caught and shown as a failure toast.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            toastMsg(getString(R.string.Picture_path) + SNAPSHOT_PATH + "/" + fileName);
        } catch (Exception e) {
            e.printStackTrace();
            toastMsg(getString(R.string.Take_picture_fail));
        }
    }

    private synchronized void getWifiCheck() {
        List<ScanResult> scanlist = mWifiAdmin.getmWifiManager().getScanResults();
        for (ScanResult _scanResult : scanlist) {
            // A scan result qualifies only when its SSID contains one of the three markers and
            // also contains StrTargetSSID. The phone connects only when it is not already on that
            // SSID and is not mid-connection.
            if ((_scanResult.SSID.contains("MH") || _scanResult.SSID.contains("QuateTec_") || _scanResult.SSID.contains("DUR"))) {
                if (_scanResult.SSID.contains(StrTargetSSID)) {
                    Log.d("MainActivity", "check time getWifiCheck ok mWifiAdmin.getSSID()=" + mWifiAdmin.getSSID() + " ");
                    if (!mWifiAdmin.getSSID().contains(StrTargetSSID)) {
                        if (mWifiAdmin.getNetworkInfo().getDetailedState() != NetworkInfo.DetailedState.CONNECTING) {
                            connectWifi(StrTargetSSID, StrTargetPWD);
                            RealCam.sendStartCmd(RealCam.intToByteShort((short) RealCam.getUdpPort()));
                        }
                    }
                }
            }
        }
    }


    private void showDebug(boolean isShow) {
        if (isShow) {
            rl_debug.setVisibility(View.VISIBLE);
            btn_test2.setVisibility(View.VISIBLE);
            btn_cmd_view.setVisibility(View.VISIBLE);
            // The debug switch also turns the native library's logging on or off.
            RealCam.setLibraryLogEnable(true);
        } else {
            Rl_cmd.setVisibility(View.GONE);
            rl_debug.setVisibility(View.GONE);
            btn_test2.setVisibility(View.GONE);
            btn_cmd_view.setVisibility(View.GONE);
            RealCam.setLibraryLogEnable(false);
        }
    }

    private void opendebugTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // In hardware mode the decoder's own FPS is used when a decoder exists.
                    // Otherwise the frames counted over the last second are used. The counter is
                    // reset to zero each run, so every value covers one second.
                    int fps = mFps;
                    if (mHwDecode == 1) {
                        if (mDecoder != null) {
                            fps = mDecoder.getFPS();
                        }
                    } else {
                        fps = mFps;
                    }
                    mCurrentFps = fps;
                    mFps = 0;
                    String ip = getLocalIpAddress();
                    int queueSize = mPreviewThread.getQueueSize();
                    int bitrate = RealCam.getBitrate();
                    int decodeQueueSize = mPreviewThread.getDecodeQueueSize();
                    int audioQueueSize = mAudioUtil.getQueueSize();
                    updataDebug(fps, bitrate, ip, queueSize, decodeQueueSize, audioQueueSize);
                }
            };
            // The first run is after 100 ms, then once per second until closeDebugTimer.
            mTimer.schedule(task, 100, 1000);
        }
    }

    private void openSetPreviewStaus() {
        if (mPreviewStatusTimer == null) {
            mPreviewStatusTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Every 200 ms the library receives the decode queue length and the last
                    // measured fps.
                    RealCam.setPreviewInfo(mPreviewThread.getDecodeQueueSize(), mCurrentFps);
                }
            };
            mPreviewStatusTimer.schedule(task, 100, 200);
        }
    }

    private void closeCheckTimer() {
        if (mCheckPrevieeTimer != null) {
            mCheckPrevieeTimer.cancel();
            mCheckPrevieeTimer.purge();
            mCheckPrevieeTimer = null;
        }
    }

    int connectCount = 0;

    private void openCheckTimer() {
        if (mCheckPrevieeTimer == null) {
            mCheckPrevieeTimer = new Timer();
            mCheckNetCount = 0;
            connectCount = 0;
            mIsGetVieo = false;
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // The counter rises once per silent second and resets to 1 whenever a frame
                    // was seen. Starting from 1, six silent seconds bring it to 7. The modulo test
                    // then fires, resets it to 1, and opens the retry dialog with code 2, unless a
                    // network bind is in progress.
                    if (!mIsGetVieo) {
                        mCheckNetCount++;
                    } else {
                        mIsGetVieo = false;
                        mCheckNetCount = 1;
                    }
                    printLog("openCheckTimer 000 mCheckNetCount=" + mCheckNetCount);
                    if (mCheckNetCount % 7 == 0) {
                        printLog("openCheckTimer 111 mCheckNetCount=" + mCheckNetCount);
                        mCheckNetCount = 1;
                        if (mIsBindWifi) {
                            return;
                        }
                        printLog("openCheckTimer 2222 mCheckNetCount=" + mCheckNetCount);
                        mWifiAdmin.checkNet();
                        mWifiAdmin.getSSID().contains(mCurrentConnectSsid);
                        printLog("openCheckTimer 3333 mCheckNetCount=" + mCheckNetCount);
                        openWiFiNotifyDialog(2);
                    }
                }
            };
            mCheckPrevieeTimer.schedule(task, 200, 1000);
        }
    }

    private String getLocalIpAddress() {
        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The IPv4 address is stored as an int in WifiInfo, and formatIpAddress turns it into
        // dotted form.
        return Formatter.formatIpAddress(wifiInfo.getIpAddress());
    }

    private void closePreviewStatusTimer() {
        if (mPreviewStatusTimer != null) {
            mPreviewStatusTimer.cancel();
            mPreviewStatusTimer.purge();
            mPreviewStatusTimer = null;
        }
    }

    private void closeDebugTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }

    }

    private void updataDebug(int fps, int bitrate, String ip, int queueSize, int decodeQueueSize, int audioQueueSize) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_fps.setText("Fps =" + fps);
                tv_bitrate.setText("Bitrate =" + bitrate);
                tv_ip.setText("ip=" + ip);
                tv_video_queue.setText("Queue :" + queueSize + " decode queue size=" + decodeQueueSize);
                tv_audio_queue.setText("Audio Queue :" + audioQueueSize);
            }
        });
    }

    private void sendTWCCmdgetDeviceStatus() {
        if (!RealCam.isInit()) {
            return;
        }
        // Each query sends payload {1} with one of the slider opcodes. The device replies through
        // onNotify. Nothing is sent before the library is initialised.
        byte[] value = new byte[1];
        value[0] = 1;
        RealCam.sendTWCCmd((byte) -116, value);
        RealCam.sendTWCCmd((byte) -127, value);
        RealCam.sendTWCCmd((byte) -128, value);
        RealCam.sendTWCCmd((byte) -125, value);
        RealCam.sendTWCCmd((byte) -126, value);
    }


    private void showLine(boolean b) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (b) lineView.setVisibility(View.VISIBLE);
                else lineView.setVisibility(View.GONE);
            }
        });
    }


    private void setViewScale(View target, int orien) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mScreenWidth = metrics.widthPixels;
        int mScreenHeight = metrics.heightPixels;
        if (orien == Configuration.ORIENTATION_PORTRAIT) {
            // The view is kept at 16:9 and centred. In portrait a 1080-pixel width gives height
            // 1080 * 9 / 16 = 607. In landscape a 1080-pixel height gives width 1080 * 16 / 9 =
            // 1920.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mScreenWidth, mScreenWidth * 9 / 16);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            target.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mScreenHeight * 16 / 9, mScreenHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            target.setLayoutParams(params);
        }
    }


    private synchronized void connectWifi(String ssid, String pwd) {
        // A null password builds an open configuration; any other value builds a WEP one. Both use
        // StrTargetSSID and StrTargetPWD, not the arguments.
        if (pwd == null) {
            mWifiAdmin.addNetwork(mWifiAdmin.CreateWifiInfo(StrTargetSSID, null, WifiAdmin.TYPE_OPEN));
        } else {
            mWifiAdmin.addNetwork(mWifiAdmin.CreateWifiInfo(StrTargetSSID, StrTargetPWD, WifiAdmin.TYPE_WEP));
        }

    }

    private boolean isWifiConnect() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        Log.d("Allen", "isWifiConnect =" + wifiInfo.isConnected());
        if (!wifiInfo.isConnected()) {
            return false;
        }
        WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
        Log.d("Allen", "isWifiConnect mWifiInfo.getSSID() =" + mWifiInfo.getSSID());
        // The method returns true only when Wi-Fi is connected and the SSID contains MH.
        if (mWifiInfo.getSSID().contains("MH")) {
            return true;
        }
        return false;
    }

    WifiManager mWifiManager;

    private void init() {

        preview1 = (RelativeLayout) findViewById(R.id.preview1);

        // This builds the preview UI, the software decoder and its GL renderer, and the
        // PreviewUtil thread that feeds that decoder. The software view starts hidden. It renders
        // only when dirty, so it draws only when notifyCallback calls requestRender.
        mPreviewUi1 = new PreviewUi(preview1, 1, this);
        swDecodeInit(1);
        mRender = new GLESRendererImpl(this, swDecoder1);

        mPreviewUi1.getSWTextureView().setRenderer(mRender);
        mPreviewUi1.getSWTextureView().setVisibility(View.GONE);
        mPreviewUi1.getSWTextureView().setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mPreviewThread = new PreviewUtil(swDecoder1);
        mPreviewThread.setAudioUtil(mAudioUtil);
        PlayerActivity.setNotifyCallback(notifyCallback);
        setViewScale(preview1, Configuration.ORIENTATION_PORTRAIT);
    }

    private void starPreview() {
        if (mHwDecode == 1) {

        } else {
            // Hardware mode needs no preview thread; the Decoder is created lazily in onVideo.
            if (!mPreviewThread.isPreview()) {
                mPreviewThread.startPreview();
            }
        }
    }

    private void stopPreview() {
        if (mHwDecode == 1) {

        } else {
            // stopPreview calls the preview thread's onResume just before stopPreview.
            mPreviewThread.onResume();
            mPreviewThread.stopPreview();
        }
    }

    private byte[] loadFile(String filepath) {
        File file = new File(filepath);
        try {
            FileInputStream fis = new FileInputStream(file);
            // The buffer is sized from available() and filled with one read. Errors return null.
            byte[] buf = new byte[fis.available()];
            fis.read(buf);
            fis.close();
            return buf;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onStart() {
        Log.d("Allen", "LifeCYCle onStart ");
        // The callbacks are installed before super.onStart, so frames arriving during start-up
        // reach this activity.
        RealCam.setCallback(mCallback);
        mPreviewUi1.setCallback(mPreviewUiCallback);
        mWiFiConnectCount = 0;
        mCheckNetworkWhilPerview = false;
        mIsScanDevice = false;
        mIsOnStart = true;
        super.onStart();

        // Clearing the decoder and the header flag makes the next stream wait for a fresh header
        // frame.
        mDecoder = null;
        isPPSSPSInit = false;

        mHwDecode = mSharedPreferences.getInt("HW_DECODE_SETTING",
                0);
        mLineSwitch = mSharedPreferences.getInt("LINE_SWITCH",
                1);
        showLine(mLineSwitch == 1);
        StrTargetSSID = mSharedPreferences.getString("SSID", "");
        StrTargetPWD = mSharedPreferences.getString("PASSWORD", "");
        StrTargetChannel = mSharedPreferences.getString("CHANNEL", "1");
        mDebug = mSharedPreferences.getInt("DEBUG_SETTING", 0);

        showDebug(mDebug == 1);
        if (!hasPermission()) {
            requestPermission();
        }

        // Without a device SSID, the screen shows an error that finishes it and also opens the
        // setup screen. Otherwise binding runs on its own thread, because the synchronized bind
        // method may block.
        if (mCurrentConnectSsid.equals("")) {
            openOneButtonAlertDialog(R.string.Error_device, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    activityFinish();
                }
            }, this);
            Intent intent = new Intent(this, NormeLorDeviceSetupActivity.class);
            startActivityForResult(intent, ACTIVITY_TYPE_SETUP);
        } else {
            mBindWifiThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    bindWifiIntertfaceAndLibInit();
                }
            });
            mBindWifiThread.start();
        }


        if (mWifiAdmin.checkNet() && mWifiAdmin.getSSID() != null && mWifiAdmin.getSSID().contains("MH")) {
        } else {
            if (StrTargetSSID != null && StrTargetSSID.contains("MH")) {
            }
        }


        // Hardware mode only switches the view. Software mode rebuilds the decoder, starts the
        // preview thread, and drops frames left over from before the stop.
        if (mHwDecode == 1) {
            mPreviewUi1.setHardwareDecode(true);
        } else {
            mPreviewUi1.setHardwareDecode(false);
            swDecodeInit(1);
            starPreview();
            mPreviewThread.clearQueue();
            mPreviewThread.onResume();
        }
        mPreviewUi1.iniView();
        opendebugTimer();
        openSetPreviewStaus();
    }

    public static boolean checkNet(Context context) {
        // This is true only when an active network exists and reports CONNECTED. Any exception
        // gives false.
        boolean netstate = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        netstate = true;
                    }
                }
            }
        } catch (Exception ignored) {

        }
        return netstate;
    }


    @Override
    public synchronized void onResume() {
        Log.d("steven", "APP Life Cycle onResume ...");

        super.onResume();

        acquireWakeLock();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int mScreenWidth = displaymetrics.widthPixels;
        int mScreenHeight = displaymetrics.heightPixels;
        // Orientation is derived from whichever screen dimension is larger, and the preview layout
        // is resized to match.
        if (mScreenWidth < mScreenHeight)
            miCurrOrientation = Configuration.ORIENTATION_PORTRAIT;

        else
            miCurrOrientation = Configuration.ORIENTATION_LANDSCAPE;
        SetLayout(miCurrOrientation);

    }

    @Override
    public synchronized void onPause() {
        Log.d("steven", "APP Life Cycle onPause ...");
        super.onPause();
        releaseWakeLock();
    }


    @Override
    public synchronized void closeHWDecoder() {
        // Synchronized, and it nulls the field after stopping. onVideo keeps a local copy, so a
        // concurrent close does not make it use a null decoder.
        if (mDecoder != null) {
            mDecoder.stopRunning();
            mDecoder = null;
        }
    }

    private void unregisterNetwork() throws Exception {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE
        );
        // Unbinding the process after unregistering puts socket traffic back on the default
        // network.
        connMgr.unregisterNetworkCallback(mNetworkCallback);
        connMgr.bindProcessToNetwork(null);
    }

    @Override
    protected void onStop() {
        mWiFiConnectCount = 0;
        closeAlertDialog();
        mIsOnStart = false;
        if (mAudioRecordController.isRecord()) {
            startPushTalkRecord(false);
        }
        mCheckNetworkWhilPerview = false;
        if (mStartUpdateFw) {
            mStartUpdateFw = false;
            RealCam.interruptUpdateFw();
            RealCam.sendTWCCmd((byte) 22, new byte[]{20});
        }
        // Before Android 10 the network registration is dropped here. From Android 10 on it stays
        // until onLost, onUnavailable or the password flow removes it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            mNetworkUtil.unregisterNetwork();
        }

        Log.d("RVCS", "APP Life Cycle onStop ...");
        if (mRecordUtil.getRecordStatus()) {
            Log.d("RVCS", "APP Recording, stop and close file!");
            iv_phone_sdrecord.setImageResource(R.drawable.ic_phone_no_sdrecord);
            mRecordUtil.StopRecord();
            g_IsAppRecord = false;
        }

        if (mIsCloseJNILibrary) {
            RealCam.parseVideoFileInfo(false);
            if (RealCam.isFileinit())
                RealCam.deviceFileUninit();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            uninitLib();
        }
        closeHWDecoder();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mHwDecode == 0) {
            mPreviewThread.clearQueue();
            mPreviewThread.onPause();
        }

        // Each surface is set to null in finally, even if release throws. PreviewUi provides new
        // ones after onRestart.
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

        mPreviewUi1.uninitView();
        stopPreview();
        closeDebugTimer();
        closeCheckTimer();
        closePreviewStatusTimer();
        swDecodeDealloc();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The flag is cleared first, so callbacks still in flight during teardown return early.
        mIsOnActivityCreat = false;
        Log.d("RVCS", "APP Life Cycle onDestroy ...");
        unregisterReceiver(mWifiReceiver);
        mExecutorService.shutdownNow();
        if (mRecordUtil.getRecordStatus()) {
            iv_phone_sdrecord.setImageResource(R.drawable.ic_phone_no_sdrecord);
            mRecordUtil.StopRecord();
            g_IsAppRecord = false;
        }
        mAudioUtil.stopPlay();
        mAudioUtil.releaseAudioTrack();

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The preview is rescaled on every change. The other layouts are redone only when the
        // orientation actually changed.
        setViewScale(preview1, newConfig.orientation);
        if (newConfig.orientation != miCurrOrientation) {
            miCurrOrientation = newConfig.orientation;
            SetLayout(miCurrOrientation);
        }
    }

    public void SetLayout(int iOrient) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int mScreenWidth = displaymetrics.widthPixels;
        int mScreenHeight = displaymetrics.heightPixels;
        if (iOrient == Configuration.ORIENTATION_PORTRAIT) {
            // 4:3 image height for the full screen width
            int imageHeight = mScreenWidth * 480 / 640;
            ViewGroup.LayoutParams params = bkView.getLayoutParams();
            params.height = (mScreenHeight - imageHeight) / 2 + imageHeight;
            bkView.setLayoutParams(params);

            ViewGroup.LayoutParams params2 = jpgView.getLayoutParams();
            params2.height = imageHeight;
            jpgView.setLayoutParams(params2);

            ViewGroup.LayoutParams params3 = lineView.getLayoutParams();
            params3.height = imageHeight;
            lineView.setLayoutParams(params3);


        } else if (iOrient == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams params2 = jpgView.getLayoutParams();
            params2.height = mScreenHeight;
            params2.width = mScreenWidth;
            jpgView.setLayoutParams(params2);

            ViewGroup.LayoutParams params3 = lineView.getLayoutParams();
            params3.height = mScreenHeight;
            params3.width = mScreenWidth;
            lineView.setLayoutParams(params3);

            ViewGroup.LayoutParams params4 = bkView.getLayoutParams();
            params4.height = mScreenHeight;
            params4.width = mScreenWidth;
            bkView.setLayoutParams(params4);
        }
    }

    public void ShowSetting() {
        Intent intent;
        intent = new Intent(getApplicationContext(), NormeLorDeviceSetupActivity.class);
        // update current app state
        miAPPState = APP_BEGIN_SETUP;
        startActivityForResult(intent, ACTIVITY_TYPE_SETUP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result means setup was cancelled, and miAPPState stays as it was.
        if (data == null) {
            Log.d("Setup", "Cancel Setup!!!");
            return;
        }
        miAPPState = APP_AFTER_SETUP;
        String result = data.getStringExtra("RESULT");
        if (requestCode == ACTIVITY_TYPE_SETUP) {
            if (result != null) {
                if (result.equals("PASSWORD")) {
                    StrTargetSSID = data.getStringExtra("SSID");
                    StrTargetPWD = data.getStringExtra("PASSWORD");
                    Log.d("Setup", "Set Password...");
                    ConnectText.setText("Set Password...");

                    // Only the first four characters are logged, and only when the password has at
                    // least five.
                    if (StrTargetPWD.length() >= 5)
                        Log.d("Setup", "Set Password..." + StrTargetPWD.substring(0, 4));
                    else
                        Log.d("Setup", "Set NULL Password...");
                }

                if (result.equals("CHANNEL")) {
                    StrTargetChannel = data.getStringExtra("CHANNEL");
                    ConnectText.setText("Set To Channel " + StrTargetChannel + "...");
                    Log.d("Setup", "Set To Channel " + StrTargetChannel + "...");
                }
            }
        }

    }

    BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Both branches only read the action. The active network info is fetched but not used.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                ConnectivityManager cmanager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cmanager.getActiveNetworkInfo();
            } else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

            }
        }
    };

    private int mCheckNetCount = 0;

    public static boolean isServiceStarted(Context context, String packageName) {
        boolean isStarted = false;
        ActivityManager am = null;
        try {
            am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // At most 1000 running services are checked. The result is true as soon as one belongs
            // to the package. A SecurityException is logged and gives false.
            List<ActivityManager.RunningServiceInfo> infos = am.getRunningServices(1000);
            for (Iterator<ActivityManager.RunningServiceInfo> iterator = infos.iterator(); iterator.hasNext(); ) {
                ActivityManager.RunningServiceInfo info = iterator.next();
                if (info.service.getPackageName().compareTo(packageName) == 0) {
                    isStarted = true;
                    break;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return isStarted;
    }

    private byte[] getCmdFromInput(String input) throws Exception {
        // Each comma-separated token is read as bare hex with 0x prepended and cut to one byte.
        // For example, 1a,ff gives {0x1a, -1}. An empty or null input returns null, and bad tokens
        // throw NumberFormatException.
        if (input == null || input.equals("")) {
            return null;
        } else {
            String[] tokens = input.split(",");
            byte[] result = new byte[tokens.length];
            for (int i = 0; i < tokens.length; i++) {
                result[i] = Integer.decode("0x" + tokens[i]).byteValue();
            }
            return result;
        }
    }


    private String byteArrtoString(byte[] arr) {
        // Each byte is followed by a space, so the returned string ends with a trailing space. A
        // null array gives an empty string.
        String result = "";
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                // Each byte prints as at most two hex digits, so -1 shows as 0xff.
                result += String.format("0x%x ", arr[i]);
            }
        }
        return result;
    }


    AudioRecordController.AudioFrameCallback mAudioFrameCallback = new AudioRecordController.AudioFrameCallback() {
        @Override
        public void onAudio(byte[] data) {
            // After the first JPEG frame, microphone PCM is sent unencoded. Otherwise it is
            // encoded first, and an encoder result of null is dropped.
            if (mIsSNCC6x == true) {
                RealCam.sendAudioData(data, data.length, false);
            } else {
                byte[] out = RealCam.audio32Encode(data, data.length, true);
                if (out != null) {
                    printLog("audio enc=" + out.length);
                    RealCam.sendAudioData(out, out.length, true);
                }
            }
        }
    };

    private void startPushTalkRecord(boolean isStart) {
        printLog("startPushTalkRecord =" + isStart);
        // The device is told to start or stop its speaker path (payload {0, 1} or {0, 0}) before
        // the phone's recorder starts or stops. The icon changes first.
        if (isStart) {
            iv_push_talk.setImageResource(R.drawable.ic_pushtalk);
            RealCam.sendTWCCmd((byte) -115, new byte[]{(byte) 0, (byte) 1});
            mAudioRecordController.startRecord();
        } else {
            iv_push_talk.setImageResource(R.drawable.ic_not_pushtalk);
            RealCam.sendTWCCmd((byte) -115, new byte[]{(byte) 0, (byte) 0});
            mAudioRecordController.stopRecord();
        }
    }

    private boolean startSDRecord(boolean isStart) {
        byte[] value = new byte[2];
        printLog("startSDRecord O[" + mRecordUtil.getRecordStatus() + "] S[" + isStart + "]");
        if (isStart) {
            // Recording needs the SPS/PPS header, so a start does nothing until the first SPS
            // frame has arrived.
            if (gl_SPSpps == null) {
                return false;
            }
            // Starting sends opcode 3 with {0, 0} and sets a fixed 1280x720 recording at
            // D_APP_RECORDING_FPS, using the saved header and timestamp pair. A start while
            // already recording, or a stop while idle, changes nothing and still returns true.
            if (!mRecordUtil.getRecordStatus()) {
                iv_phone_sdrecord.setImageResource(R.drawable.ic_phone_sdrecord);
                value[0] = (byte) 0;
                RealCam.sendTWCCmd((byte) 3, value);
                // gl_SPSpps holds the header parsed in onVideo from the first SPS frame.
                Log.d("RVCS", String.format("StartRerord SpsPps L[%d] D[%x %x %x %x]", gl_SPSpps.length, gl_SPSpps[3], gl_SPSpps[4], gl_SPSpps[5], gl_SPSpps[6]));
                mRecordUtil.setRecordParameter(1280, 720, D_APP_RECORDING_FPS, gl_SPSpps, 2, ulSysTimeStamp, ulCamTimeStamp);
                mRecordUtil.StartRecord(D_APP_RECORDING_TIMER);
            }
        } else {
            if (mRecordUtil.getRecordStatus()) {
                iv_phone_sdrecord.setImageResource(R.drawable.ic_phone_no_sdrecord);
                mRecordUtil.StopRecord();
            }
        }

        return true;
    }

    public void CreateMessageHandler() {
        // The no-argument Handler binds to the looper of the thread that creates it. onCreate
        // calls this on the UI thread, so tv_cmd_msg is updated there.
        mMsgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 901) {
                    Bundle bundle = msg.getData();
                    int op = bundle.getInt("op");
                    byte[] data = bundle.getByteArray("data");
                    String str = byteArrtoString(data);
                    // Casting op to byte prints an opcode above 127 as its low byte, so 200
                    // appears as 0xc8.
                    tv_cmd_msg.append("op=" + String.format("0x%x", (byte) op) + " data= " + str + "\n");
                }
            }
        };
    }

    private void createAndSend() {
    }
}
