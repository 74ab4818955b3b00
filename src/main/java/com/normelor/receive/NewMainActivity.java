/*
 * Runs the live-view screen for a device reached over Wi-Fi: it joins the device network, starts
 * the RealCam native library, and handles everything the library reports through mCallback. H.264
 * frames go either to a hardware Decoder drawing on a Surface or to a PreviewUtil queue for
 * software decoding and GL rendering, and while recording they are also queued to RecordUtil.
 * Incoming audio goes to AudioUtil for playback, and push-to-talk capture flows back to the
 * device. Settings, firmware update, pairing and password change are driven from
 * NewPreviewPopWindow through RealCam.sendTWCCmd opcodes, and many replies return through
 * onNotify. onStart binds the network and starts the timers, onStop undoes this in a fixed order,
 * and shared flags such as mIsOnStart, isPPSSPSInit and mStartUpdateFw coordinate callback threads
 * with the lifecycle.
 */
package com.normelor.receive;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.NetworkSpecifier;
import android.net.Uri;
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
import android.provider.Settings;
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
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.BrowserPicActivity;
import com.Hardware.Decoder;
import com.HelpActivity;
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
 * Fields not declared here, such as mDecoder, mSurface, mHwSurface, mPreviewThread, mAudioUtil,
 * mVideoHeader and swDecoder1, come from BaseVideoActivity or its ancestors; this class replaces
 * several of them during its lifecycle and handles the bottom-bar button clicks itself in onClick.
 */
public class NewMainActivity extends BaseVideoActivity implements View.OnClickListener {

    ProgressDialog mProgressDialog;
    private LinearLayout lin_setting, lin_browser, lin_photo, lin_bottom, lin_switchDirection, lin_help;
    private final String TAG = NewMainActivity.class.getSimpleName();

    ImageView bkView, jpgView, lineView;
    TextView common_title_text, tv_cmd_msg, tv_decode_error, tv_fps;
    EditText et_debug_opcode, et_debug_cmd_data;
    Display display;
    int videoNum;
    private Dialog permissionDialog;
    long ulSysTimeStamp, ulCamTimeStamp;
    /**
     * Attached to jpgView in onCreate; it toggles show_click only while view_mode is 0, the int
     * default.
     */
    private View.OnClickListener SetVisibleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (view_mode == 0) {
                show_click = !show_click;
                if (show_click) {
                    new AlphaAnimation(0.0f, 1.0f).setDuration(700);
                } else {
                    new AlphaAnimation(1.0f, 0.0f).setDuration(700);
                }
            }
        }
    };

    public static final int ACTIVITY_REQUEST_CODE = 100;
    public static final int ACTIVITY_REQUEST_CODE_UPDATE_PWD = 101;
    LinearLayout ll_function;
    private ImageView iv_phone_sdrecord;


    /**
     * startSDRecord passes the first value to setRecordParameter as the frame rate and the second
     * to StartRecord.
     */
    public static final int D_APP_RECORDING_FPS = 20;
    public static final int D_APP_RECORDING_TIMER = 30;

    /**
     * Folders under the public Documents directory: writeLog and writeToFile use LOG_PATH,
     * saveSnapshot uses SNAPSHOT_PATH, and checkAndBuildFolders creates the audio and firmware
     * folders up front in onCreate.
     */
    public static final String LOG_PATH = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOCUMENTS) + "/iRearCam2/Log";
    public static final String SNAPSHOT_PATH = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOCUMENTS) + "/iRearCam2/Snapshot";
    public static final String ADO_MELODY_PATH = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOCUMENTS) + "/iRearCam2/AUDIO";
    public static final String FW_PATH = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOCUMENTS) + "/iRearCam2/FW";

    /**
     * Static, so it is shared by every instance; writeToFile opens it on first use and appends to
     * it on every later call.
     */
    static FileOutputStream output;

    TextView FPSText;
    TextView ConnectText;
    RelativeLayout preview1, layout_preview;
    PreviewUi mPreviewUi1;
    WifiAdmin mWifiAdmin;
    private NewPreviewPopWindow mPreviewPopWindow;
    private FileFolderPopWindow mFileFolderPopWindow;
    private int mFps = 0;
    /**
     * Values for miAPPState; within this class only APP_START_NORMAL (set in onCreate) and
     * APP_AFTER_SETUP (set in onActivityResult) are ever assigned.
     */
    public final int APP_START_NORMAL = 0;
    public final int APP_BEGIN_SETUP = 1;
    public final int APP_AFTER_SETUP = 2;
    public final int APP_STOP_BY_DEVICE = 3;
    public final int APP_STOP_BY_MENUAL = 4;
    /**
     * When true, onStop also shuts down the device file module and the RealCam library; onRestart
     * sets it back to true.
     */
    public static boolean mIsCloseJNILibrary = true;
    /**
     * Set while bindWifiIntertfaceAndLibInit waits on its network request and cleared by onLost,
     * onAvailable and onUnavailable; the lost-video check timer skips its Wi-Fi check while it is
     * set.
     */
    private boolean mIsBindWifi = false;
    public int miAPPState = APP_START_NORMAL;
    /**
     * MODE_PORTRAIT has the same value, 1, as Configuration.ORIENTATION_PORTRAIT, which lets
     * setViewScale take newConfig.orientation directly; a landscape configuration reports 2 and
     * falls into the non-portrait branch.
     */
    public final int MODE_PORTRAIT = 1;
    public final int MODE_LANDSCAPE = 0;
    public final int ACTIVITY_TYPE_SETUP = 1;
    Handler mMsgHandler = null;
    private double nowFPS = 0;
    Intent Serviceintent = null;

    double new_h = 0;

    /**
     * Target network for this screen. getExtraFromIntent fills it from the current Wi-Fi
     * connection, onStart reads it again five seconds later, and closing the settings popup
     * replaces it with the saved SSID; the network callbacks compare the connected SSID against
     * it.
     */
    private String mCurrentConnectSsid = "";
    private String mCurrentConnectPwd = "";
    private int mCurrentDevicePosition = 0;
    private String mCurrentEncrypted = "";

    /**
     * Overwritten from shared preferences in onStart and from the setup result in
     * onActivityResult; connectWifi builds its configuration from these fields.
     */
    String StrTargetSSID = "iNormeLorAP", StrTargetPWD = "iNormeLorAPPWD", StrTargetChannel = "1";
    boolean show_click = true;
    private SharedPreferences mSharedPreferences;
    int miCurrOrientation = -1;


    boolean mIsSendSyn = false;
    /**
     * 1 selects hardware decoding onto mHwSurface, any other value the software path; it is
     * reloaded from preferences in onStart and whenever the settings popup closes.
     */
    int mHwDecode = 0;
    /**
     * Toggled between 0 and 1 by onDebugNotify and persisted under DEBUG_SETTING.
     */
    int mDebug = 0;
    /**
     * 1 shows lineView over the preview; any other value hides it, via showLine.
     */
    int mLineSwitch = 1;
    /**
     * Tracks the local recording started by the record button; onStop and onDestroy reset it when
     * they stop a recording.
     */
    private boolean g_IsAppRecord = false;

    private AlertDialog dialog;
    /**
     * mTimer refreshes the FPS label, mPreviewStatusTimer reports decode status to RealCam, and
     * mCheckPrevieeTimer watches for lost video; each open method creates its timer only when the
     * field is null, and each close method nulls it again so it can be reopened.
     */
    Timer mTimer, mCheckPrevieeTimer, mPreviewStatusTimer;

    int view_mode;
    BitmapFactory.Options options;

    public static long FPS_MAX_INTERVAL = 1000000000;
    /**
     * isPPSSPSInit becomes true at the first frame whose byte 4 is 0x67 and is reset in onStart.
     * gl_SPSpps holds the header bytes taken from that frame, and the record button does nothing
     * while it is null.
     */
    private boolean isPPSSPSInit = false;
    static byte[] gl_SPSpps;

    /**
     * mIsOnStart is true between onStart and onStop; onVideo still marks video as received while
     * it is false, but decodes and draws nothing.
     */
    private boolean mIsOnStart = false;
    /**
     * True from onCreate until activityFinish or onDestroy; onNotify and the network callbacks
     * return at once while it is false.
     */
    private boolean mIsOnActivityCreat = false;

    private boolean mIsScanDevice = true;
    private boolean mISScan = false;
    /**
     * Set the first time a type-97 frame decodes to a bitmap; from then on push-to-talk audio goes
     * to the device unencoded.
     */
    private boolean mIsSNCC6x = false;
    /**
     * Set the first time PCM-type audio arrives, so onAudio switches playback and capture to the
     * alternate format only once.
     */
    private boolean mIsSNCC6xAdo = false;


    private NetworkUtil mNetworkUtil;
    private RecordUtil mRecordUtil;
    private int FileCount = 0;
    private AudioRecordController mAudioRecordController;
    private int mCurrentFps = 0;
    /**
     * mStartUpdateFw is true while a firmware update runs; the progress-dialog cancel, onStop,
     * notifications 21 and 22 and the watchdog thread clear it. mCheckFwUpdateSleepCount counts
     * that watchdog's 100 ms ticks.
     */
    private boolean mStartUpdateFw = false;
    private int mCheckFwUpdateSleepCount = 0;
    private ExecutorService mExecutorService;
    private WifiManager.WifiLock mWiFiLock;
    private boolean mCheckNetworkWhilPerview = false;
    /**
     * Counts join attempts made by enableNetworkConnect and enableNetworkConnect2; onStart and
     * onStop reset it.
     */
    private int mWiFiConnectCount = 0;
    private Thread mBindWifiThread = null;
    private boolean isVideo = false;
    WifiManager mWifiManager;


    /**
     * Sends captured push-to-talk audio to the device. Once mIsSNCC6x is set, the raw bytes are
     * sent with flag false; before that they go through audio32Encode and are sent with flag true,
     * and a null encoder result drops the frame.
     */
    AudioRecordController.AudioFrameCallback mAudioFrameCallback = new AudioRecordController.AudioFrameCallback() {
        @Override
        public void onAudio(byte[] data) {
            if (mIsSNCC6x) {
                RealCam.sendAudioData(data, data.length, false);
            } else {
                byte[] data1 = RealCam.audio32Encode(data, data.length, true);
                if (data1 != null) {
                    printLog("audio enc=" + data1.length);
                    RealCam.sendAudioData(data1, data1.length, true);
                }
            }
        }
    };
    /**
     * Code -100 closes the hardware decoder; because isPPSSPSInit stays true, the next H.264 frame
     * in onVideo creates a new one through MediaCodecRun.
     */
    Decoder.Notify mNotify = new Decoder.Notify() {
        @Override
        public void onNotify(int code) {
            // -100: decoder error
            if (-100 == code) {
                closeHWDecoder();
            }
        }
    };

    /**
     * Callbacks for the request registered in bindWifiIntertfaceAndLibInit: the RealCam library
     * starts when the device network becomes available and is torn down when that network goes
     * away. onLost, onAvailable and onUnavailable each clear mIsBindWifi first and do nothing more
     * once the activity has finished.
     */
    ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onLost(Network network) {
            super.onLost(network);
            mIsBindWifi = false;
            if (false == mIsOnActivityCreat) {
                return;
            }
            // Losing some other network is ignored as long as the target SSID is still connected.
            if (mNetworkUtil.isNetworkConnected(mCurrentConnectSsid)) {
                return;
            }
            // Shows the disconnect notice, clears the video flag and stops the library before
            // dropping the callback and the process binding, so the next onStart can register
            // afresh.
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
            if (false == mIsOnActivityCreat) {
                return;
            }
            Log.d("Allen", "mNetworkCallback onAvailable =" + mNetworkUtil.getSsid() + " mWiFiConnectCount=" + mWiFiConnectCount);
            // Uses contains rather than equals, so a reported SSID that includes the target name
            // still matches; a mismatch shows notice 4 and stops here.
            if (!mNetworkUtil.getSsid().contains(mCurrentConnectSsid)) {
                //当前不是连接目标rxTx的热点
                openWiFiNotifyDialog(4);
                return;
            }
            showConnectingHint(false);
            // A library that is already running is left alone, so repeated availability reports do
            // not restart it.
            if (RealCam.isInit()) {
                return;
            }
            //RX Tx仅仅是当前没有连接目标
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !mNetworkUtil.getSsid().contains(mCurrentConnectSsid)) {
                if (mWiFiConnectCount > 5) {
                    mWiFiConnectCount = 0;
                    AlertDialog.Builder builder = getAlertDialogBuilder(NewMainActivity.this);
                    builder.setMessage(R.string.Please_go_to_wifi_page_to_connct_the_device);
                    builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog1, int i) {
                            dialog1.dismiss();
                            Intent intent = new Intent(
                                    Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intent);
                        }
                    });
                    openAlertDialog(builder);
                } else {
                    enableNetworkConnect();
                }
            } else {
                // Binds the whole process to this network before starting the library, so sockets
                // the process opens use the device network even though the request dropped the
                // internet capability.
                ConnectivityManager manager = (ConnectivityManager) NewMainActivity.this.getSystemService(CONNECTIVITY_SERVICE);
                manager.bindProcessToNetwork(network);
                libInit();
            }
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
            if (false == mIsOnActivityCreat) {
                return;
            }
            // Before Q this callback is ignored; on those releases the join goes through
            // enableNetworkConnect, not a network specifier.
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
    PreviewUi.Callback mPreviewUiCallback = new PreviewUi.Callback() {

        @Override
        public void onHWSurfaceCreated(Surface surface) {
            // Surfaces are stored as they are created; onVideo waits for mHwSurface before it
            // creates the hardware decoder, and onStop releases both.
            mHwSurface = surface;
        }

        @Override
        public void onSWSurfaceCreated(Surface surface) {
            mSurface = surface;
        }

        @Override
        public void onDebugNotify() {
            // use for debug
            if (mDebug == 1) {
                // commit writes the preference synchronously, so the new value is stored before
                // the callback returns; onStart reads it back.
                mDebug = 0;
            } else {
                mDebug = 1;
            }

            mSharedPreferences.edit().putInt(
                    "DEBUG_SETTING", mDebug).commit();
        }
    };

    long preTs = 0;
    boolean mIsGetVieo = false;

    /**
     * Receives everything the RealCam library delivers: video and snapshot frames, audio, command
     * notifications and firmware info. onStart installs it.
     */
    RealCam.Callback mCallback = new RealCam.Callback() {

        @Override
        public void onVideo(long timestamp, byte[] data, byte type) {
            // Set before the mIsOnStart check, so the lost-video check counts any frame as
            // traffic, even while the screen is stopped.
            mIsGetVieo = true;
            mCheckNetworkWhilPerview = true;

            // A frame arriving while the Wi-Fi disconnect dialog is up closes that dialog; other
            // alert dialogs stay open.
            if (isAlertDialogShowing()) {
                if (mIsWiFiDisconnectDialog) {
                    closeAlertDialog();
                }
            }

            if (!mIsOnStart) {
                return;
            }
            preTs = timestamp;
            // Type 97 carries a JPEG image, decoded at full size (inSampleSize 1) and drawn on the
            // UI thread; each decoded image counts one frame toward the FPS label.
            if (type == 97) {
                // snapshot callback
                final Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                if (null != bm) {
                    mFps++;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The first image also turns on mIsSNCC6x, which changes how
                            // mAudioFrameCallback sends push-to-talk audio.
                            if (!mIsSNCC6x) {
                                mIsSNCC6x = true;
                                mPreviewUi1.LiveJPEGview(bm, mIsSNCC6x);

                            } else {
                                mPreviewUi1.LiveJPEGview(bm, mIsSNCC6x);
                            }
                        }
                    });
                } else if (null == bm) {
                    Log.d("Allen", "Snapshot-bm is null");
                }

            } else {
                // h264 callback

                if (mHwDecode == 1) {
                    // hardware decode
                    if (!isPPSSPSInit) {
                        if (data[4] == 0x67) {
                            mVideoHeader.parseHeader(data);
                            gl_SPSpps = mVideoHeader.getSPSPPS();
                            isPPSSPSInit = true;
                        } else {
                            return;
                        }
                    }
                    if (!isPPSSPSInit) {
                        return;
                    }
                    if (null == mDecoder) {
                        if (null == mHwSurface) {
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
                    // software decode
                    if (!isPPSSPSInit && data[4] == 0x67) {
                        ulCamTimeStamp = timestamp;
                        ulSysTimeStamp = System.currentTimeMillis();
                        Log.d("RVCS", String.format("parseHeader SPSPPS header TS[%d %d]", ulCamTimeStamp, ulSysTimeStamp));
                        mVideoHeader.parseHeader(data);
                        gl_SPSpps = mVideoHeader.getSPSPPS();
                        isPPSSPSInit = true;
                    }

                    // Every frame goes to the preview thread with its type. While recording, it is
                    // also queued to RecordUtil, flagged as a key frame when byte 4 is 0x67;
                    // recording is fed only on this software path.
                    VideoObject obj = new VideoObject(data, 0, timestamp);
                    mPreviewThread.putVideoFrame(obj, type);
                    if (mRecordUtil.getRecordStatus()) {
                        // h264 0x67 iframe
                        boolean keyframe = false;
                        if (data[4] == 0x67) {
                            keyframe = true;
                        }
                        FrameObject fObj = new FrameObject(data, timestamp, keyframe);
                        mRecordUtil.putDataInQueue(fObj);


                    }

                }
            }
        }

        // Writes the raw bytes into a per-day folder under Documents, named with the pattern
        // yyyy-MM-dd-HH-mm-ss plus the running FileCount, so two saves in the same second still
        // get distinct names. The folder is created on demand; I/O errors are only printed.
        public void SaveSnapShotToFile(byte[] data) {
            SimpleDateFormat DateFormat = new SimpleDateFormat("yyyyMMdd");//设定照片名字
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            SimpleDateFormat SecondFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");//秒
            String DateString = DateFormat.format(curDate);
            String SecondString = SecondFormat.format(curDate);

            String Dir_name = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/iRearCam2/Picture/" + DateString;
            String path = null;
            FileCount = FileCount + 1;
            path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/iRearCam2/Picture/" + DateString + "/" + SecondString + "_" + FileCount + ".jpg";
            File file1 = new File(Dir_name);
            if (!file1.exists()) {
                file1.mkdirs();
            }
            Log.d("Allen", "SaveSnapShotToFile: L[" + data.length + "] : " + path);
            File file = new File(path);
            try {
                FileOutputStream outStream = new FileOutputStream(file);
                outStream.write(data);
                outStream.flush();
                outStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // Fills the caller's buffer from a fixed JPEG file, and returns early if the picture
        // folder is missing. It makes one read, so at most data.length bytes are copied and the
        // rest of the buffer keeps its old contents.
        public void OpenSnapShotFile(byte[] data) {
            String Dir_name = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/iRearCam2/Picture/";
            String path = null;
            path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/iNormeLor2/Picture/sonixlogo.jpg";

            File file_dir = new File(Dir_name);
            if (true != file_dir.exists()) {
                Log.d("Allen", "OpenSnapShotFile fail, path = " + path);
                return;
            }
            Log.d("Allen", "OpenSnapShotFile: " + path);


            File file = new File(path);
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
            AudioObject obj = new AudioObject(data, timestamp);
            // Type 81 audio switches playback and push-to-talk capture once to 8 kHz 16-bit mono,
            // capture reading 1024 bytes at a time; the player must be released before it is set up
            // again.
            if (type == AudioUtil.WD_TYPE_PCM && !mIsSNCC6xAdo) {
                mIsSNCC6xAdo = true;
                mAudioUtil.stopPlay();
                mAudioUtil.releaseAudioTrack();
                mAudioRecordController.stopRecord();
                mAudioRecordController.updateAudioSettings(AudioUtil.D_SNCC6X_ADO_SR, AudioUtil.D_SNCC6X_ADO_BIT_DEPTH, AudioUtil.D_SNCC6X_ADO_RECORD_BUF_SIZE);
                mAudioUtil.setupAudioTrack(AudioUtil.D_SNCC6X_ADO_SR, AudioUtil.D_SNCC6X_ADO_BIT_DEPTH);
                mAudioUtil.startPlay();
            }

            mAudioUtil.putAudioData(obj, type);
        }

        @Override
        public void onNotify(int opcode, final byte[] data) {
            if (!mIsOnActivityCreat) {
                return;
            }
            switch (opcode) {
                case 0: {
                    if (data[0] == 0) {

                    }
                }
                break;
                // Connection failure: stops the start and sync commands, then shows an error
                // chosen by data[0] (1 and 2 have their own messages, anything else gets the
                // generic one); confirming finishes the activity.
                case 1: {
                    RealCam.stopStartCmd();
                    RealCam.stopSyncCmd();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String errStr = getString(R.string.Connect_error);
                            if (data[0] == 1) {
                                errStr = getString(R.string.No_resource_connect);
                            } else if (data[0] == 2) {
                                errStr = getString(R.string.Certificate_fail);
                            }
                            openOneButtonAlertDialog(errStr, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    activityFinish();
                                }
                            }, NewMainActivity.this);
                        }
                    });

                }
                break;
                case 7:
                    toastMsg(getString(R.string.File_CRC_Check_Ok));
                    break;
                case 11:
                    // nothing to do for this opcode
                    break;
                // Reads data[0] and data[5], so the payload needs at least six bytes. A first byte
                // of 5 means the card was removed and a sixth byte of 1 marks a snapshot or
                // playback failure; both clear the plugged flag.
                case 38: {
                    if (data[0] == 5) {
                        printLog("SD CARD PLUGOUT");
                        RealCam.setPlyBkSD_Plugged(false);
                        toastMsg(R.string.SD_card_unplug);
                    }


                    if (data[5] == 1) {
                        printLog("SNPTSHOT/PLYBK FAILED");
                        RealCam.setPlyBkSD_Plugged(false);
                    }
                }
                break;
                // Opcodes 128 to 131 and 140 report the values that sendTWCCmdgetDeviceStatus asks
                // for and the seek bars set. data[0] & 0xff turns the signed byte into 0 to 255,
                // so a byte of -56 shows as 200.
                case 130: {
                    mPreviewPopWindow.updateSeekBarUI(130, data[0] & 0xff);
                }
                break;
                case 131: {
                    mPreviewPopWindow.updateSeekBarUI(131, data[0] & 0xff);
                }
                break;

                case 129: {
                    mPreviewPopWindow.updateSeekBarUI(129, data[0] & 0xff);
                }
                break;
                case 128: {
                    mPreviewPopWindow.updateSeekBarUI(128, data[0] & 0xff);
                }
                break;
                // Reply to the pairing command from onPairing (-111 as a byte is 0x91, which is
                // 145). Removing all pending handler work cancels that method's one-second
                // fallback finish, so this reply decides the outcome: 1 keeps the screen open with
                // a warning, any other value finishes.
                case 145: {
                    mMsgHandler.removeCallbacksAndMessages(null);
                    closeWaitDialog();
                    //1 fail
                    if (data[0] == 1) {
                        AlertDialog.Builder builder = getAlertDialogBuilder(NewMainActivity.this);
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
                    printLog("onNotify WD_OP_TRX_PAIRING " + data[0]);
                }
                break;
                case 140: {
                    mPreviewPopWindow.updateSeekBarUI(140, data[0] & 0xff);
                }
                break;
                // Firmware update finished. Only data[0] of 0 is handled; clearing mStartUpdateFw
                // there also lets the watchdog thread end.
                case 21: {
                    if (data[0] == 0) {
                        mStartUpdateFw = false;
                        closeWaitDialog();
                        openOneButtonAlertDialog(R.string.Update_FW_Success, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, NewMainActivity.this);
                    }
                }
                break;
                // Firmware update failed: stops the transfer and maps data[0] codes 1 to 12 to
                // specific messages, keeping the generic failure text for any other value;
                // confirming finishes the activity.
                case 22: {
                    mStartUpdateFw = false;
                    RealCam.interruptUpdateFw();
                    closeWaitDialog();
                    int msgId = R.string.Update_FW_Fail;

                    switch (data[0]) {
                        case 1:
                            msgId = R.string.Update_Firmware_fail_CRC_Error;
                            break;

                        case 2:
                            msgId = R.string.Update_Firmware_fail_FS_Error;
                            break;

                        case 3:
                            msgId = R.string.Update_Firmware_fail_IMG_Error;
                            break;

                        case 4:
                            msgId = R.string.Update_Firmware_fail_TAG_Error;
                            break;

                        case 5:
                            msgId = R.string.Update_Firmware_fail_TYPE_Error;
                            break;

                        case 6:
                            msgId = R.string.Update_Firmware_fail_PROFILE_Error;
                            break;

                        case 7:
                            msgId = R.string.Update_Firmware_fail_IQ_Error;
                            break;

                        case 8:
                            msgId = R.string.Update_Firmware_fail_SIZE_IMG_HS_Error;
                            break;

                        case 9:
                            msgId = R.string.Update_Firmware_fail_SIZE_PROFILE_Error;
                            break;

                        case 10:
                            msgId = R.string.Update_Firmware_fail_SIZE_IQ_Error;
                            break;

                        case 11:
                            msgId = R.string.Update_Firmware_fail_TOTAL_SIZE_Error;
                            break;

                        case 12:
                            msgId = R.string.Update_Firmware_fail_WIFI_LOST_Error;
                            break;
                    }


                    openOneButtonAlertDialog(msgId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            activityFinish();
                        }
                    }, NewMainActivity.this);
                }
                break;
                // Sends the start command again with the UDP port as two bytes, the same command
                // libInit sends.
                case 23: {
                    RealCam.sendStartCmd(RealCam.intToByteShort((short) RealCam.getUdpPort()));
                }
                break;
                // Message 901 carries the opcode and payload in a Bundle; handleMessage in
                // CreateMessageHandler formats them into tv_cmd_msg on the handler's thread.
                default:
                    printLog("onNotify opcode=" + opcode);
                    Message msg = new Message();
                    msg.what = 901;    // 消息(一个整型值)
                    Bundle b = new Bundle();// 存放数据
                    b.putByteArray("data", data);
                    b.putInt("op", opcode);
                    msg.setData(b);
                    mMsgHandler.sendMessage(msg);    // 将Message对象发送出去
                    break;
            }
        }

        @Override
        public void onFWInfo(byte[] data) {
            if (data == null || data.length < 1) {
                return;
            }
            int len = data[0];
            // A length byte of 128 or more is negative as a Java byte; like a length running past
            // the end of the array, it makes the method return with nothing changed.
            if (len < 0 || len > data.length - 1) {
                return;
            }
            byte[] fw_info = new byte[len];

            System.arraycopy(data, 1, fw_info, 0, len);

            // This runs whenever the array has at least four bytes, so on a short payload these
            // may be the same bytes as the length or the version text.
            if (data.length >= 4) {
                PreviewPopWindow.CMA_ENABLE[0] = data[data.length - 4];
                PreviewPopWindow.CMA_ENABLE[1] = data[data.length - 3];
                PreviewPopWindow.CMA_ENABLE[2] = data[data.length - 2];
                PreviewPopWindow.CMA_ENABLE[3] = data[data.length - 1];
            }

            // The version needs four dot-separated integers. A shorter or non-numeric string
            // throws inside the try, keeping the entries already set and leaving the rest
            // unchanged.
            try {
                String versionStr = new String(fw_info, "UTF-8");
                versionStr = versionStr.trim();
                String[] versions = versionStr.split("\\.");
                RealCam.DEVICE_FW_TX_VERSION[0] = Integer.valueOf(versions[0]);
                RealCam.DEVICE_FW_TX_VERSION[1] = Integer.valueOf(versions[1]);
                RealCam.DEVICE_FW_TX_VERSION[2] = Integer.valueOf(versions[2]);
                RealCam.DEVICE_FW_TX_VERSION[3] = Integer.valueOf(versions[3]);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpdateFWPercent(int total, int current) {
            Log.d("RVCS", String.format("onUpdateFWPercent %d %d", total, current));
        }

        @Override
        public void onHeartBeatEvent(int event) {
        }
    };


    /**
     * Notifications from the software decode path, installed by init through
     * PlayerActivity.setNotifyCallback.
     */
    PlayerActivity.OnNotifyCallback notifyCallback = new PlayerActivity.OnNotifyCallback() {
        @Override
        public void onNotify(String message, int notifyCode) {
            switch (notifyCode) {
                case PlayerActivity.JNI_NOTIFY_CURRENT_RESOLUTION:
                    Log.d(TAG, "JNI_NOTIFY_CURRENT_RESOLUTION =" + message);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!mCurrentConnectSsid.equals("") && mCurrentConnectSsid.startsWith("305WF")) {
                                common_title_text.setText(mCurrentConnectSsid);
                            }
                        }
                    });
                    break;
                // The GL view renders only when dirty (set in init), so each decoded frame
                // requests a render here and counts one frame for the FPS label; nothing happens
                // until the software surface exists.
                case PlayerActivity.JNI_NOTIFY_GL_REQUEST_RENDER:
                    if (mSurface == null) {
                        return;
                    }
                    mPreviewUi1.getSWTextureView().requestRender();
                    mFps++;
                    Log.d(TAG, "mCurrentConnectSsid =" + mCurrentConnectSsid);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!mCurrentConnectSsid.equals("") && mCurrentConnectSsid.startsWith("305WF")) {
                                common_title_text.setText(mCurrentConnectSsid);
                            }
                        }
                    });
                    break;
                // A decode error is shown on screen and also flagged to the preview thread.
                case PlayerActivity.JNI_NOTIFY_DECODE_ERROR:
                    Log.d(TAG, "JNI_NOTIFY_DECODE_ERROR =" + message);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_decode_error.setText("Decode Error:yes");
                        }
                    });
                    mPreviewThread.setDecodeErrorFlag(true);
                    break;

            }
        }
    };

    /**
     * Drops the network callback and clears the process binding made in onAvailable, so new
     * sockets go back to the default network.
     */
    private void unregisterNetwork() throws Exception {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        connMgr.unregisterNetworkCallback(mNetworkCallback);
        connMgr.bindProcessToNetwork(null);
    }

    /**
     * The status value is only logged; every status shows the same CustomDialog.
     */
    public void openWiFiNotifyDialog(int status) {
        printLog("openWiFiNotifyDialog " + status);
        CustomDialog.showDialog(this);
    }

    /**
     * Sends the stop command and stops the sync and start commands before uninitializing, so the
     * library is shut down last.
     */
    private void uninitLib() {
        RealCam.sendStopCmd();
        RealCam.stopSyncCmd();
        RealCam.stopStartCmd();
        printLog("libuninit");
        RealCam.libUninit();
    }

    /**
     * Clears mIsOnActivityCreat first, so onNotify and the network callbacks ignore anything that
     * arrives while finishing.
     */
    private void activityFinish() {
        mIsOnActivityCreat = false;
        finish();
    }

    /**
     * Takes the target SSID from the current Wi-Fi connection and strips the quotes the system
     * puts around it ("Cam" becomes Cam). Only the device position comes from the intent; password
     * and encryption are set to empty strings.
     */
    private void getExtraFromIntent() {
        Context context = getApplicationContext();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo(); //获取当前连接的wifi热点设置信息
        mCurrentConnectSsid = wifiInfo.getSSID().replace("\"", "");
        mCurrentConnectPwd = "";
        mCurrentEncrypted = "";
        mCurrentDevicePosition = getIntent().getIntExtra("POS", 0);
        printLog("getExtraFromIntent mCurrentConnectPwd=" + mCurrentConnectPwd);
    }

    private void checkIsFolderCreate() {
        File file = new File(LOG_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Dumps logcat into a timestamped text file in LOG_PATH and asks the media scanner to index
     * it, so file browsers can list it; I/O errors are only printed.
     */
    private void writeLog() {
        checkIsFolderCreate();
        String FILE_NAME = "iRealCam2_" + DateFormat.format("yyyyMMdd_kkmmss", System.currentTimeMillis()) + ".txt";

        try {
            LogcatHandler.writeLogcat(LOG_PATH + "/" + FILE_NAME);

            File newfile = new File(LOG_PATH + "/" + FILE_NAME);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newfile)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static int tmpSwitch = 0;

    /**
     * Appends the bytes to the static stream, opening it on the first call: test_record1.mp4 when
     * tmpSwitch is 0, test_record2.avi otherwise. Errors are only printed.
     */
    private static void writeToFile(byte[] image) {
        //判断指定文件夹的路径是否存在
        try {
            if (null == output) {

                File file = new File(LOG_PATH);
                //如果指定文件夹不存在，则创建该文件夹
                if (!file.exists()) {
                    file.mkdirs();
                }

                if (tmpSwitch == 0) {
                    output = new FileOutputStream(LOG_PATH + "/test_record1.mp4");
                } else {
                    output = new FileOutputStream(LOG_PATH + "/test_record2.avi");
                }

            }
            output.write(image);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * onStop tore down the preview UI, decoders and timers, so init rebuilds the preview objects
     * before onStart runs again; mIsCloseJNILibrary is set again, and the connecting hint is
     * hidden if video had been seen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mIsGetVieo) {
            showConnectingHint(false);
        }
        mPreviewUi1.iniView();
        init();
        mIsCloseJNILibrary = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mExecutorService = Executors.newSingleThreadExecutor();
        mIsOnActivityCreat = true;
        getExtraFromIntent();
        Context context = getApplicationContext();
        mWifiAdmin = new WifiAdmin(context);
        mNetworkUtil = new NetworkUtil(this);
        mSharedPreferences = getSharedPreferences("NormeLorSetting",
                Context.MODE_PRIVATE);
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWiFiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "NewMainActivity");
        mRecordUtil = new RecordUtil(this);
        AudioUtil.Audio32DecodeInit();
        RealCam.audio32EncodeInit();
        // Capture and playback start with the default sample rate and bit depth; onAudio may
        // switch both to the alternate settings later.
        mAudioRecordController = new AudioRecordController(AudioUtil.D_SNCC7X_ADO_SR, AudioUtil.D_SNCC7X_ADO_BIT_DEPTH, this);
        mAudioRecordController.setAudioCallback(mAudioFrameCallback);
        mAudioUtil = new AudioUtil(this);
        mAudioUtil.setupAudioTrack(AudioUtil.D_SNCC7X_ADO_SR, AudioUtil.D_SNCC7X_ADO_BIT_DEPTH);
        mAudioUtil.startPlay();
        mAudioUtil.setupRecUtil(mRecordUtil);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.Please_wait));
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Cancelling the wait dialog during a firmware update aborts it: the flag is cleared, the
        // transfer interrupted, and opcode 22 with value 20 sent, the same steps onStop takes.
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
        // Anonymous subclass that turns popup actions into device commands and into dialogs owned
        // by this activity.
        mPreviewPopWindow = new NewPreviewPopWindow(this) {
            @Override
            public int updateFw(String path) {
                NewMainActivity.this.openWaitDialog();
                int result = super.updateFw(path);
                if (result == 1) {
                    mStartUpdateFw = true;
                    mCheckFwUpdateSleepCount = 0;
                    // watch the update and give up after 2400 * 100 ms
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // While the update flag stays set and fewer than 2400 ticks have
                            // passed, it keeps sleeping. If the flag is cleared earlier, for
                            // example by notification 21 or 22, the thread returns. If tick 2400
                            // comes with the update still running, it interrupts the update,
                            // closes the dialog and shows a timeout toast.
                            while (true) {
                                try {
                                    Thread.sleep(100);
                                    mCheckFwUpdateSleepCount++;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (mCheckFwUpdateSleepCount >= 2400) {
                                    if (!mStartUpdateFw) {
                                        continue;
                                    }
                                    mStartUpdateFw = false;
                                    RealCam.interruptUpdateFw();
                                    NewMainActivity.this.closeWaitDialog();
                                    NewMainActivity.this.toastMsg(NewMainActivity.this.getString(R.string.Update_fw_time_out));
                                } else if (mStartUpdateFw) {
                                    continue;
                                }
                                return;
                            }
                        }
                    }).start();
                } else {
                    NewMainActivity.this.closeWaitDialog();
                    AlertDialog.Builder builder = getAlertDialogBuilder(NewMainActivity.this);
                    builder.setTitle(R.string.Update_FW_Fail);
                    builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    switch (result) {
                        case -1:
                            builder.setMessage(R.string.Update_error_the_response_of_the_notification_not_received);
                            break;
                        case -2:
                            builder.setMessage(R.string.Same_FW_Version);
                            break;
                        case -3:
                            builder.setMessage(R.string.File_TAG_Error);
                            break;
                        case -4:
                            builder.setMessage(R.string.Load_file_fail);
                            break;
                    }
                    openAlertDialog(builder);
                }
                return 0;
            }

            @Override
            public void onSensorPowerFreqItemSeletct(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is ignored and other positions are sent as the value. Opcode 48 here
                // and in onMirrorFlipItemSeletct is the same one the switch-direction button
                // sends.
                if (position < 1) {
                    return;
                }
                RealCam.sendTWCCmd((byte) 64, new byte[]{0, (byte) position});
            }

            @Override
            public void onMirrorFlipItemSeletct(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is ignored; position 1 sends 0, and position 4 sends 3.
                if (position < 1) {
                    return;
                }
                RealCam.sendTWCCmd((byte) 48, new byte[]{0, (byte) (position - 1)});
            }

            @Override
            public void onSeekBarStopTracking(SeekBar seekBar) {
                // Maps each seek bar to a signed opcode whose unsigned value matches the
                // notification that reports it: -128 is 0x80 (128) for brightness, -127 is 129,
                // -126 is 130, -125 is 131 and -116 is 140. An unlisted bar sends opcode 0. The
                // progress goes as one byte after a zero, so 200 becomes -56 and onNotify reads it
                // back as 200.
                int opcode = 0;
                switch (seekBar.getId()) {
                    case R.id.sb_brightness:
                        opcode = -128;
                        break;
                    case R.id.sb_device_volume:
                        opcode = -116;
                        break;
                    case R.id.sb_chroma:
                        opcode = -127;
                        break;
                    case R.id.sb_contract:
                        opcode = -126;
                        break;
                    case R.id.sb_saturation:
                        opcode = -125;
                        break;
                }
                byte[] value = {0, (byte) (seekBar.getProgress() & 0xFF)};
                RealCam.sendTWCCmd((byte) opcode, value);
            }

            @Override
            public void onPairing() {
                // Confirming sends opcode -111 (0x91) and schedules a finish one second later. If
                // reply 145 arrives first, onNotify removes that runnable and decides the outcome
                // itself.
                AlertDialog.Builder builder = getAlertDialogBuilder(NewMainActivity.this);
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
                        NewMainActivity.this.openWaitDialog();
                        RealCam.sendTWCCmd((byte) -111, new byte[1], 1);
                        mMsgHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                NewMainActivity.this.closeWaitDialog();
                                NewMainActivity.this.activityFinish();
                            }
                        }, 1000);
                    }
                });
                openAlertDialog(builder);
            }

            @Override
            public void onChangeToRfMode() {
                // Confirming sends opcode -114 with a one-byte payload and extra argument 3, then
                // shows a notice whose button closes the popup and finishes. This dialog opens
                // through builder.show rather than openAlertDialog.
                AlertDialog.Builder builder = getAlertDialogBuilder(NewMainActivity.this);
                builder.setMessage(R.string.Switch_to_RF_mode);
                builder.setPositiveButton(R.string.Switching, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        RealCam.sendTWCCmd((byte) -114, new byte[1], 3);
                        NewMainActivity.this.openOneButtonAlertDialog(R.string.TX_will_change_to_PWiFi_mode, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mPreviewPopWindow.dismiss();
                                NewMainActivity.this.activityFinish();
                            }
                        }, NewMainActivity.this);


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
            public void onPwdBtnClick() {
                AlertDialog.Builder builder = getAlertDialogBuilder(NewMainActivity.this);
                LayoutInflater inflater = LayoutInflater.from(NewMainActivity.this);
                final View pwdView = inflater.inflate(R.layout.alert_dialog_pwd_input, null);
                final EditText et_pwd_input = (EditText) pwdView.findViewById(R.id.et_pwd_input);
                final ImageView iv_pwd_status_change = (ImageView) pwdView.findViewById(R.id.iv_pwd_status_change);
                iv_pwd_status_change.setOnClickListener(new View.OnClickListener() {
                    // The eye icon switches the field between visible text and masked password
                    // input and changes its own icon to match.
                    @Override
                    public void onClick(View v) {
                        if (et_pwd_input.getInputType() != (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                            iv_pwd_status_change.setBackgroundResource(R.drawable.ic_pwd_show);
                            et_pwd_input.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            iv_pwd_status_change.setBackgroundResource(R.drawable.ic_pwd_hide);
                            et_pwd_input.setInputType(InputType.TYPE_CLASS_TEXT |
                                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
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
                        // Accepts exactly eight characters only, and refuses a value equal to
                        // mCurrentConnectPwd. The payload is length-prefixed, so "abcd1234"
                        // becomes nine bytes: 8 followed by the characters' bytes in the default
                        // charset.
                        if (pwd.length() == 8) {
                            if (mCurrentConnectPwd.equals(pwd)) {
                                NewMainActivity.this.toastMsg(R.string.Same_PWD);
                                return;
                            }
                            byte[] inputByte = pwd.getBytes();
                            byte[] value = new byte[inputByte.length + 1];
                            value[0] = (byte) inputByte.length;
                            System.arraycopy(inputByte, 0, value, 1, inputByte.length);
                            RealCam.sendTWCCmd((byte) 0x90, value);
                            // After 400 ms it returns the new password and device position through
                            // setResult, forgets the network (disabling it before Q; after that,
                            // removing the stored suggestions and the network request) and
                            // finishes.
                            mMsgHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    Intent listintent = new Intent(NewMainActivity.this, NewWiFiListActivity.class);
                                    listintent.putExtra("PWD", pwd);
                                    listintent.putExtra("POS", mCurrentDevicePosition);
                                    NewMainActivity.this.setResult(ACTIVITY_REQUEST_CODE_UPDATE_PWD, listintent);
                                    NewMainActivity.this.showPreviewSetting();
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                        mWifiAdmin.disableNework(mCurrentConnectSsid);
                                    } else {
                                        WifiManager wifiManager = (WifiManager) NewMainActivity.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                        wifiManager.removeNetworkSuggestions(mNetworkSuggestionlist);
                                        mNetworkUtil.unregisterNetwork();
                                    }
                                    NewMainActivity.this.activityFinish();
                                }
                            }, 400);
                        } else {
                            NewMainActivity.this.toastMsg(R.string.hint_8_2);
                            return;
                        }
                    }
                });
                builder.setView(pwdView);
                builder.setTitle(R.string.Change_password);
                openAlertDialog(builder);
            }
        };
        // Surfaces start out null; onVideo creates no hardware decoder until onHWSurfaceCreated
        // supplies one.
        mSurface = null;
        mHwSurface = null;
        // Listens for scan results and connectivity changes; onDestroy unregisters it.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        registerReceiver(mWifiReceiver, mFilter);

        setContentView(R.layout.activity_video_new);
        lin_setting = (LinearLayout) findViewById(R.id.lin_setting);
        lin_browser = (LinearLayout) findViewById(R.id.lin_browser);
        lin_help = (LinearLayout) findViewById(R.id.lin_help);
        lin_switchDirection = (LinearLayout) findViewById(R.id.lin_switchDirection);
        lin_photo = (LinearLayout) findViewById(R.id.lin_photo);

        lin_bottom = findViewById(R.id.lin_bottom);
        common_title_text = findViewById(R.id.common_title_text);
        lin_switchDirection.setOnClickListener(this);
        lin_setting.setOnClickListener(this);
        lin_browser.setOnClickListener(this);
        lin_help.setOnClickListener(this);
        lin_photo.setOnClickListener(this);

        iv_phone_sdrecord = findViewById(R.id.iv_phone_sdrecord);
        iv_phone_sdrecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Recording needs the stream header captured in onVideo. startSDRecord returns
                // true on every path, so each accepted click flips g_IsAppRecord.
                if (gl_SPSpps == null) {
                    return;
                }

                if (startSDRecord(!g_IsAppRecord)) {
                    g_IsAppRecord = !g_IsAppRecord;
                }
            }
        });

        common_title_text = findViewById(R.id.common_title_text);
        ll_function = findViewById(R.id.ll_function);
        et_debug_opcode = findViewById(R.id.et_debug_opcode);
        et_debug_cmd_data = findViewById(R.id.et_debug_cmd_data);
        tv_cmd_msg = findViewById(R.id.tv_cmd_msg);
        tv_decode_error = findViewById(R.id.tv_decode_error);
        tv_fps = findViewById(R.id.common_title_FPS_text);

        jpgView = findViewById(R.id.live_video);
        jpgView.setVisibility(View.GONE);
        jpgView.setOnClickListener(SetVisibleClickListener);
        lineView = findViewById(R.id.line);
        bkView = findViewById(R.id.bkView);
        FPSText = findViewById(R.id.common_title_FPS_text);
        ConnectText = findViewById(R.id.ConnectionState);

        init();
        // Snapshot frames in onVideo are decoded with these options at full size.
        options = new BitmapFactory.Options();
        options.inSampleSize = 1;

        CreateMessageHandler();
        miAPPState = APP_START_NORMAL;
        // Closing the settings popup reloads values it may have saved: decode mode, target SSID
        // and the line overlay.
        mPreviewPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mHwDecode = mSharedPreferences.getInt("HW_DECODE_SETTING", 0);
                mCurrentConnectSsid = mSharedPreferences.getString("SSID", "");
                mLineSwitch = mSharedPreferences.getInt("LINE_SWITCH", 1);
                showLine(mLineSwitch == 1);
            }
        });
        // Tapping the placeholder view toggles the bottom bar between visible and invisible.
        findViewById(R.id.view_placeholder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jpgView == null) {
                    return;
                }
                //控制底部显示与否
                isHidenOtherView = !isHidenOtherView;
                Log.w("1", "横竖屏:" + isHidenOtherView);

                if (isHidenOtherView) {
                    lin_bottom.setVisibility(View.INVISIBLE);
                } else {
                    lin_bottom.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    private boolean isHidenOtherView = false;

    /**
     * Kept as a field so onPwdBtnClick can remove the same suggestions that setNetworkSuggertions
     * added.
     */
    List<WifiNetworkSuggestion> mNetworkSuggestionlist = new ArrayList();

    /**
     * Runs on mBindWifiThread, started from onStart, and is synchronized so two binds cannot
     * overlap. The request asks for a trusted, unrestricted Wi-Fi network and drops the internet
     * capability, so a device network without internet still satisfies it.
     */
    private synchronized void bindWifiIntertfaceAndLibInit() {
        mIsBindWifi = true;
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED);
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
        builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // If the target SSID is not already connected: on Q and later the network is named by an
        // SSID prefix pattern, with a suggestion added when mobile data is off and a WPA2
        // passphrase when encrypted; before Q it is joined through enableNetworkConnect. In both
        // cases the request is registered, and onAvailable does the rest.
        if (!mNetworkUtil.isNetworkConnected(mCurrentConnectSsid)) {
            if (!mNetworkUtil.isMobileNetworkConnected() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                setNetworkSuggertions();
            }
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                android.net.wifi.WifiNetworkSpecifier.Builder builderSpecifier =
                        new WifiNetworkSpecifier.Builder();
                builderSpecifier.setSsidPattern(new PatternMatcher(mCurrentConnectSsid, PatternMatcher.PATTERN_PREFIX));
                if (isWiFiHasEncrypted()) {
                    builderSpecifier.setWpa2Passphrase(mCurrentConnectPwd);
                }


                NetworkSpecifier specifier = builderSpecifier.build();

                builder.setNetworkSpecifier(specifier);
            } else {
                enableNetworkConnect();
            }
        }
        showConnectingHint(true);
        mNetworkUtil.registerNetwork(builder.build(), mNetworkCallback);

        // Installs the same bottom-bar toggle that onCreate sets.
        findViewById(R.id.view_placeholder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jpgView == null) {
                    return;
                }
                //控制底部显示与否
                isHidenOtherView = !isHidenOtherView;
                if (isHidenOtherView) {
                    lin_bottom.setVisibility(View.INVISIBLE);
                } else {
                    lin_bottom.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Creates the audio and firmware folders under Documents if missing; mkdirs also builds any
     * missing parent folders.
     */
    private void checkAndBuildFolders() {
        File file = new File(ADO_MELODY_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(FW_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Posts to the UI thread, so network callbacks and worker threads can call it.
     */
    private void showConnectingHint(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConnectText.setVisibility(show ? View.VISIBLE : View.GONE);

            }
        });

    }

    /**
     * Alternative join through WifiAdmin: builds a WPA or open configuration for the target and
     * adds it, counting the attempt.
     */
    private void enableNetworkConnect2() {
        mWiFiConnectCount++;
        int nType = WifiAdmin.TYPE_OPEN;
        if (isWiFiHasEncrypted()) {
            nType = WifiAdmin.TYPE_WPA;
        } else {
            nType = WifiAdmin.TYPE_OPEN;
        }
        WifiConfiguration wifiConfiguration = mWifiAdmin.CreateWifiInfo(mCurrentConnectSsid, mCurrentConnectPwd, nType);
        printLog("Add network 000");
        boolean added = mWifiAdmin.addNetwork(wifiConfiguration);
        showConnectingHint(true);
        printLog("Add network 11=" + added);
    }

    /**
     * Reuses the saved configuration for the target SSID when there is one, otherwise builds one
     * (WPA when encrypted, open otherwise). It disconnects the current Wi-Fi before adding the
     * network and counts the attempt in mWiFiConnectCount.
     */
    private void enableNetworkConnect() {
        mWiFiConnectCount++;
        WifiSupport.WifiCipherType cipher = WifiSupport.WifiCipherType.WIFICIPHER_NOPASS;
        if (isWiFiHasEncrypted()) {
            cipher = WifiSupport.WifiCipherType.WIFICIPHER_WPA;
        }
        WifiConfiguration wifiConfiguration = WifiSupport.isExsits(mCurrentConnectSsid, this);
        if (wifiConfiguration == null) {
            wifiConfiguration = WifiSupport.createWifiConfig(mCurrentConnectSsid, mCurrentConnectPwd, cipher);
        }
        mWifiManager.disconnect();
        WifiSupport.addNetWork(wifiConfiguration,this);
        showConnectingHint(true);
    }

    /**
     * Checks isHeld, so repeated calls never acquire twice or release a lock that is not held.
     */
    private void setWiFiLock(boolean locked) {
        if (locked) {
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

    /**
     * Clears the list first, so exactly one suggestion is sent: the target SSID, a WPA2 passphrase
     * when encrypted, and the user-interaction flag.
     */
    private void setNetworkSuggertions() {
        mNetworkSuggestionlist.clear();
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiNetworkSuggestion.Builder builder = new WifiNetworkSuggestion.Builder();
        builder.setSsid(mCurrentConnectSsid);
        if (isWiFiHasEncrypted()) {
            builder.setWpa2Passphrase(mCurrentConnectPwd);
        }
        builder.setIsUserInteractionRequired(true);

        WifiNetworkSuggestion myWifiNetworkSuggestion = builder.build();

        mNetworkSuggestionlist.add(myWifiNetworkSuggestion);
        wifiManager.addNetworkSuggestions(mNetworkSuggestionlist);
    }

    /**
     * Runs on a new thread. Library and file-module init are each guarded by their own check, so a
     * call after a partial start does only what is missing. setWEP gets a fixed string when
     * isWiFiHasEncrypted is true, otherwise the current password; then the start command with the
     * two-byte UDP port is sent, followed by the sync command.
     */
    private void libInit() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!RealCam.isInit()) {
                    RealCam.libInit(NewMainActivity.this, 3000);
                }
                printLog("deviceFileInit ");
                if (!RealCam.isFileinit()) {
                    RealCam.deviceFileInit();
                }
                byte[] port = RealCam.intToByteShort((short) RealCam.getUdpPort());

                if (isWiFiHasEncrypted()) {
                    String wep = "12345678";
                    RealCam.setWEP(wep.getBytes());
                    printLog("12345678");
                } else {
                    RealCam.setWEP(mCurrentConnectPwd.getBytes());
                    printLog("12345678----");
                }
                RealCam.sendStartCmd(port);
                RealCam.sendSyncCmd();
            }
        }).start();
    }

    /**
     * Toggles the folder popup. Opening needs a started library (otherwise it returns silently), a
     * memory card in the device and a successful switch to its DCIM folder; the last two show a
     * toast when they fail. Each failure closes the wait dialog, and the popup is anchored to a
     * freshly inflated layout view on the UI thread.
     */
    private void showFileFolderSetting() {
        openWaitDialog();
        if (mFileFolderPopWindow.isShowing()) {
            mFileFolderPopWindow.dismiss();
        } else {
            printLog("showFileFolderSetting 0");
            if (!RealCam.isInit()) {
                closeWaitDialog();
                return;
            }
            printLog("showFileFolderSetting 2");
            if (!RealCam.isDeviceSdCardExist()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(NewMainActivity.this, R.string.Device_SD_Card_Not_Exist, Toast.LENGTH_SHORT).show();
                    }
                });
                closeWaitDialog();
                return;
            }
            RealCam.parseVideoFileInfo(true);
            if (!RealCam.switchToDCIMFolder()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(NewMainActivity.this, R.string.Switch_To_Device_folder_error, Toast.LENGTH_SHORT).show();
                    }
                });
                closeWaitDialog();
                return;
            }
            printLog("showFileFolderSetting SDcard exist");
            RealCam.setPlyBkSD_Plugged(true);
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            int width = metric.widthPixels;
            int height = metric.heightPixels;
            mFileFolderPopWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            mFileFolderPopWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            mFileFolderPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            mFileFolderPopWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            mFileFolderPopWindow.setFocusable(true);
            final View v = LayoutInflater.from(this).inflate(R.layout.activity_video, null);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFileFolderPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                    closeWaitDialog();
                }
            });

        }
    }

    /**
     * Before opening, it asks the device for its current values, so onNotify can fill the seek
     * bars while the popup is showing.
     */
    private void showPreviewSetting() {
        if (mPreviewPopWindow.isShowing()) {
            mPreviewPopWindow.dismiss();
        } else {
            sendTWCCmdgetDeviceStatus();

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            mPreviewPopWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            mPreviewPopWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            mPreviewPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            mPreviewPopWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            mPreviewPopWindow.setFocusable(true);

            View v = LayoutInflater.from(this).inflate(R.layout.activity_video, null);
            mPreviewPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Posted to the UI thread and shown only when not already showing, so it can be called from
     * worker threads more than once.
     */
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
                if (mProgressDialog.isShowing()) {
                    // do not dismiss when the owning activity is already finishing or destroyed
                    Context context = ((ContextWrapper) mProgressDialog.getContext()).getBaseContext();
                    if (context instanceof Activity) {
                        if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                            return;
                        }
                    }
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * True only when mCurrentEncrypted contains WPA2; getExtraFromIntent sets it to an empty
     * string, which gives false.
     */
    private boolean isWiFiHasEncrypted() {
        return mCurrentEncrypted.contains("WPA2");
    }

    /**
     * Second-resolution timestamp in the pattern yyyy-MM-dd-HH-mm-ss, used as the snapshot file
     * name.
     */
    private static String getCurrentTime() {
        Date mDate = new Date(System.currentTimeMillis());//获取当前时间
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return mSimpleDateFormat.format(mDate);
    }

    /**
     * Compresses at JPEG quality 100 into SNAPSHOT_PATH under a timestamp name, shows the path and
     * asks the media scanner to index the file. Any failure, including a null bitmap, shows the
     * failure toast.
     */
    private void saveSnapshot(Bitmap mBitmap) {
        String path = SNAPSHOT_PATH;

        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        String fileName = getCurrentTime() + ".jpg";
        File file = new File(folder, fileName);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            toastMsg(getString(R.string.Picture_path) + path + "/" + fileName);

            //通知图库更新
            Intent scannerFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            scannerFileIntent.setData(uri);
            sendBroadcast(scannerFileIntent);
        } catch (Exception e) {
            e.printStackTrace();
            toastMsg(getString(R.string.Take_picture_fail));
        }
    }

    /**
     * Every second, after a 100 ms start, it takes the frame count since the last tick (or the
     * decoder's own FPS in hardware mode), stores it in mCurrentFps and resets mFps. So 25 frames
     * in that second appear as "Fps =25" half a second later on the handler thread.
     */
    private void opendebugTimer() {
        if (mTimer == null) {
            mTimer = new Timer();

            TimerTask mTask = new TimerTask() {
                @Override
                public void run() {
                    int avbps = mFps;
                    if (mHwDecode == 1) {
                        if (null != mDecoder) {
                            avbps = mDecoder.getFPS();
                        }
                    } else {
                        avbps = mFps;
                    }
                    mCurrentFps = avbps;
                    mFps = 0;
                    mMsgHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tv_fps.setText("Fps =" + mCurrentFps);
                        }
                    }, 500);

                }
            };
            mTimer.schedule(mTask, 100, 1000);
        }
    }

    /**
     * Every 200 ms, after a 100 ms start, reports the preview thread's decode-queue length and the
     * last FPS value to the library.
     */
    private void openSetPreviewStaus() {
        if (mPreviewStatusTimer == null) {
            mPreviewStatusTimer = new Timer();

            TimerTask mTask = new TimerTask() {
                @Override
                public void run() {
                    RealCam.setPreviewInfo(mPreviewThread.getDecodeQueueSize(), mCurrentFps);
                }
            };
            mPreviewStatusTimer.schedule(mTask, 100, 200);
        }
    }

    /**
     * cancel stops the timer thread and purge drops cancelled tasks; nulling the field lets
     * openCheckTimer create a new timer.
     */
    private void closeCheckTimer() {
        if (null != mCheckPrevieeTimer) {
            mCheckPrevieeTimer.cancel();
            mCheckPrevieeTimer.purge();
            mCheckPrevieeTimer = null;
        }
    }

    private int mCheckNetCount = 0;
    int connectCount = 0;

    /**
     * Every second, after a 200 ms start: a tick without video adds one to the count, a tick after
     * video resets it to 1. Starting from 1, six silent ticks reach 7, which triggers the Wi-Fi
     * check and notice and resets to 1. So roughly six seconds without frames raise the notice,
     * unless a bind is in progress.
     */
    private void openCheckTimer() {
        if (mCheckPrevieeTimer == null) {
            mCheckPrevieeTimer = new Timer();

            mCheckNetCount = 0;
            connectCount = 0;
            mIsGetVieo = false;
            TimerTask mTask = new TimerTask() {
                @Override
                public void run() {
                    if (!mIsGetVieo) {
                        mCheckNetCount++;
                    } else {
                        mIsGetVieo = false;
                        mCheckNetCount = 1;
                    }
                    printLog("openCheckTimer 000 mCheckNetCount=" + mCheckNetCount);

                    if ((mCheckNetCount % 7) == 0) {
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

            mCheckPrevieeTimer.schedule(mTask, 200, 1000);
        }
    }

    /**
     * Formats the int IPv4 address from WifiInfo as dotted text.
     */
    private String getLocalIpAddress() {
        Context appctx = this.getApplicationContext();
        WifiManager wm = (WifiManager) appctx.getSystemService(Context.WIFI_SERVICE);
        int ipAddress = wm.getConnectionInfo().getIpAddress();
        return Formatter.formatIpAddress(ipAddress);
    }

    /**
     * Same cancel, purge and null sequence as closeCheckTimer, so openSetPreviewStaus can start
     * again.
     */
    private void closePreviewStatusTimer() {
        if (null != mPreviewStatusTimer) {
            mPreviewStatusTimer.cancel();
            mPreviewStatusTimer.purge();
            mPreviewStatusTimer = null;
        }
    }

    /**
     * Same cancel, purge and null sequence, so opendebugTimer can start again.
     */
    private void closeDebugTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * Sends each status request with value 1, only while the library is up. As unsigned bytes the
     * opcodes are 140, 129, 128, 131 and 130, the ones onNotify forwards to updateSeekBarUI.
     */
    private void sendTWCCmdgetDeviceStatus() {
        if (RealCam.isInit()) {
            byte[] data = new byte[1];
            data[0] = 1;

            RealCam.sendTWCCmd((byte) 0x8C, data);
            RealCam.sendTWCCmd((byte) 0x81, data);
            RealCam.sendTWCCmd((byte) 0x80, data);
            RealCam.sendTWCCmd((byte) 0x83, data);
            RealCam.sendTWCCmd((byte) 0x82, data);
        }
    }

    /**
     * Posted to the UI thread, since onStart and the popup dismiss listener call it too.
     */
    private void showLine(final boolean bol) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bol) {
                    lineView.setVisibility(View.VISIBLE);
                    Log.w("gengen", "VISIBLE");

                } else {
                    lineView.setVisibility(View.GONE);
                    Log.w("gengen", "GONE");

                }
            }
        });
    }

    /**
     * Centres the view at 16:9. In portrait, width 1080 gives height 1080*9/16 = 607 after integer
     * division; otherwise height 1080 gives width 1920. Any mode other than 1 counts as landscape.
     * It then reapplies the saved line-overlay setting.
     */
    private void setViewScale(View v, int mode) {
        Log.e("test", "ailuo");
        DisplayMetrics metric = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;  // 屏幕宽度（像素）
        int height = metric.heightPixels;  // 屏幕高度（像素）

        //视频模式为竖屏自动播放是竖屏
        if (mode == MODE_PORTRAIT) {
            width = metric.widthPixels;  // 屏幕宽度（像素）
            height = metric.heightPixels;  // 屏幕高度（像素）
            int new_height = width * 9 / 16;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, new_height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            v.setLayoutParams(params);
        } else {
            int new_width = height * 16 / 9;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new_width, height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            v.setLayoutParams(params);
        }

        mLineSwitch = mSharedPreferences.getInt("LINE_SWITCH", 1);
        showLine(mLineSwitch == 1);

    }

    /**
     * Builds the configuration from StrTargetSSID and StrTargetPWD: an open network when targetPwd
     * is null, otherwise a WEP configuration.
     */
    private synchronized void connectWifi(String targetSsid, String targetPwd) {

        if (targetPwd == null) {
            mWifiAdmin.addNetwork(mWifiAdmin.CreateWifiInfo(StrTargetSSID, null, WifiAdmin.TYPE_OPEN));
        } else {
            mWifiAdmin.addNetwork(mWifiAdmin.CreateWifiInfo(StrTargetSSID, StrTargetPWD, WifiAdmin.TYPE_WEP));
        }
    }

    /**
     * True only when Wi-Fi is connected and its SSID contains MH.
     */
    private boolean isWifiConnect() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        Log.d("Allen", "isWifiConnect =" + wifiNetInfo.isConnected());
        if (!wifiNetInfo.isConnected()) {
            return false;
        }

        WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
        Log.d("Allen", "isWifiConnect mWifiInfo.getSSID() =" + mWifiInfo.getSSID());
        if (mWifiInfo.getSSID().contains("MH")) {
            return true;
        }

        return false;
    }

    /**
     * Builds a new PreviewUi on preview1, a software decoder with its GL renderer, and a new
     * PreviewUtil that feeds swDecoder1 and plays audio through mAudioUtil. The GL view starts
     * hidden and draws only when requestRender is called.
     */
    private void init() {

        preview1 = findViewById(R.id.preview1);
        layout_preview = findViewById(R.id.layout_preview);
        mPreviewUi1 = new PreviewUi(preview1, 1, this);
        swDecodeInit(1);
        mRender = new GLESRendererImpl(this, swDecoder1);
        mPreviewUi1.getSWTextureView().setRenderer(mRender);
        mPreviewUi1.getSWTextureView().setVisibility(View.GONE);
        mPreviewUi1.getSWTextureView().setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        mPreviewThread = new PreviewUtil(swDecoder1);
        mPreviewThread.setAudioUtil(mAudioUtil);
        PlayerActivity.setNotifyCallback(notifyCallback);
        setViewScale(preview1, MODE_PORTRAIT);

    }

    /**
     * Does nothing in hardware mode; otherwise starts the software preview thread unless it is
     * already running.
     */
    private void starPreview() {
        if (mHwDecode == 1) {
            return;
        } else {
            //NDK software decode use
            if (false == mPreviewThread.isPreview()) {
                mPreviewThread.startPreview();
            }
        }
    }

    /**
     * Does nothing in hardware mode or when there is no preview thread; otherwise resumes the
     * thread and then stops it.
     */
    private void stopPreview() {
        if (mHwDecode == 1) {
            return;
        } else {
            if (null == mPreviewThread) {
                return;
            }
            mPreviewThread.onResume();
            mPreviewThread.stopPreview();
        }
    }


    /**
     * Sizes the buffer from available() and reads once; a missing file or an I/O error returns
     * null.
     */
    private byte[] loadFile(String path) {
        byte[] load = null;
        File file = new File(path);
        try {
            FileInputStream fis = new FileInputStream(file);
            int available = fis.available();
            byte[] a = new byte[available];
            fis.read(a);
            fis.close();
            load = a;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return load;
    }

    @Override
    protected void onStart() {
        Log.d("Allen", "LifeCYCle onStart ");
        RealCam.setCallback(mCallback);
        mPreviewUi1.setCallback(mPreviewUiCallback);
        mWiFiConnectCount = 0;
        mCheckNetworkWhilPerview = false;
        mIsScanDevice = false;
        mIsOnStart = true;
        super.onStart();
        mDecoder = null;
        isPPSSPSInit = false;

        mHwDecode = mSharedPreferences.getInt("HW_DECODE_SETTING", 0);
        mLineSwitch = mSharedPreferences.getInt("LINE_SWITCH", 1);
        showLine(mLineSwitch == 1);
        StrTargetSSID = mSharedPreferences.getString("SSID", "");
        StrTargetPWD = mSharedPreferences.getString("PASSWORD", "");
        StrTargetChannel = mSharedPreferences.getString("CHANNEL", "1");
        mDebug = mSharedPreferences.getInt("DEBUG_SETTING", 0);

        if (!hasPermission()) {
            requestPermission();
        }

        // Binding waits on network callbacks, so it runs off the UI thread; if getExtraFromIntent
        // found no SSID, nothing is bound.
        if (!mCurrentConnectSsid.equals("")) {
            mBindWifiThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    bindWifiIntertfaceAndLibInit();
                }
            });
            mBindWifiThread.start();
        }

        if (mWifiAdmin.checkNet()) {
            if (null != mWifiAdmin.getSSID()) {
                if (mWifiAdmin.getSSID().contains("MH")) {
                }
            }
        } else if (StrTargetSSID != null) {
            if (StrTargetSSID.contains("MH")) {
            }
        }

        //设置硬件还是软件draw图像
        if (mHwDecode == 1) {
            //hardware decode
            mPreviewUi1.setHardwareDecode(true);
        } else {
            //	software decode
            mPreviewUi1.setHardwareDecode(false);
            // Software mode: re-creates the decoder, starts the preview thread if needed, and
            // drops any frames queued before the last stop.
            swDecodeInit(1);
            starPreview();

            mPreviewThread.clearQueue();
            mPreviewThread.onResume();
        }

        mPreviewUi1.iniView();
        opendebugTimer();
        openSetPreviewStaus();

        Handler mh = new Handler();

        // Five seconds later the SSID is read again, and shown as the title when it starts with
        // 305WF.
        mh.postDelayed(new Runnable() {
            @Override
            public void run() {
                //获取当前连接的wifi热点设置信息
                WifiInfo wifiInfo = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                mCurrentConnectSsid = wifiInfo.getSSID().replace("\"", "");
                Log.w("test", "ailuo:" + mCurrentConnectSsid);
                if (!mCurrentConnectSsid.equals("") && mCurrentConnectSsid.startsWith("305WF")) {
                    common_title_text.setText(mCurrentConnectSsid);
                }
            }
        }, 5 * 1000);


        mLineSwitch = mSharedPreferences.getInt("LINE_SWITCH", 1);
        showLine(mLineSwitch == 1);

    }

    @Override
    public synchronized void onResume() {
        Log.d("steven", "APP Life Cycle onResume ...");
        super.onResume();
        acquireWakeLock();
        DisplayMetrics metrics = new DisplayMetrics();
        NewMainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (metrics.widthPixels < metrics.heightPixels) {
            miCurrOrientation = MODE_PORTRAIT;
        } else {
            miCurrOrientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        SetLayout(miCurrOrientation);
        layout_preview.invalidate();
        layout_preview.requestLayout();

    }

    @Override
    public synchronized void onPause() {
        Log.d("steven", "APP Life Cycle onPause ...");
        super.onPause();
        releaseWakeLock();

        if (null != mPreviewPopWindow) {
            mPreviewPopWindow.dismiss();
        }

    }

    @Override
    public synchronized void closeHWDecoder() {
        if (null != mDecoder) {
            mDecoder.stopRunning();
            mDecoder = null;
        }
    }

    @Override
    protected void onStop() {
        isVideo = false;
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
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            mNetworkUtil.unregisterNetwork();
        }

        Log.d("RVCS", "APP Life Cycle onStop ...");
        if (mRecordUtil.getRecordStatus()) {
            Log.d("RVCS", "APP Recording, stop and close file!");
            mRecordUtil.StopRecord();
            g_IsAppRecord = false;
        }

        // The device file module is shut down before the library, with a 100 ms pause between
        // them.
        if (mIsCloseJNILibrary) {
            RealCam.parseVideoFileInfo(false);

            if (RealCam.isFileinit()) {
                RealCam.deviceFileUninit();
            }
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
        //close preview
        if (mHwDecode == 0) {
            mPreviewThread.clearQueue();
            mPreviewThread.onPause();
        }

        // Released and nulled in finally, so a failed release still leaves null for the next
        // onSWSurfaceCreated or onHWSurfaceCreated.
        if (null != mSurface) {
            try {
                mSurface.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mSurface = null;
            }
        }

        if (null != mHwSurface) {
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
        mIsOnActivityCreat = false;

        Log.d("RVCS", "APP Life Cycle onDestroy ...");
        unregisterReceiver(mWifiReceiver);
        mExecutorService.shutdownNow();
        if (mRecordUtil.getRecordStatus()) {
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
        setViewScale(preview1, newConfig.orientation);

        if (newConfig.orientation != miCurrOrientation) {
            miCurrOrientation = newConfig.orientation;
            SetLayout(miCurrOrientation);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ACTIVITY_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0) {
                //没有获得授权
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        //提示用户手动开启权限
                        showDialogTipUserGoToAppSettting();
                    } else {
                        //重新申请权限
                        requestPermission();
                    }
                    Toast.makeText(this, "Please allow permission to open", Toast.LENGTH_SHORT).show();
                } else {
                    //用户授权,隐藏AlertDialog
                    if (permissionDialog != null && permissionDialog.isShowing()) {
                        permissionDialog.dismiss();
                    }
                }

            }
        }
    }

    /**
     * 提示用户去手动开启权限
     */
    private void showDialogTipUserGoToAppSettting() {
        // The settings button opens this app's details page; cancel shows a toast and finishes the
        // activity.
        permissionDialog = new Dialog(this, R.style.dialog);
        permissionDialog.setContentView(R.layout.permission_dialog);
        TextView tv_permission_settings = (TextView) permissionDialog.findViewById(R.id.tv_settings);
        TextView tv_permission_cancel = (TextView) permissionDialog.findViewById(R.id.tv_cancel);
        tv_permission_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToAppSetting();
            }
        });


        tv_permission_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(NewMainActivity.this, "Please allow permission to open", Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        if (permissionDialog != null && !permissionDialog.isShowing()) {
            permissionDialog.show();
        }
    }

    /**
     * Opens the system details page for this package, identified by a package: URI.
     */
    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 123);
    }

    /**
     * In portrait the video height is three quarters of the width, and the background covers it
     * plus half the leftover height: width 1080 and height 2340 give 810 and 765 + 810 = 1575. In
     * landscape all three views fill the screen.
     */
    public void SetLayout(int iOrient) {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;  // 屏幕宽度（像素）
        int height = metrics.heightPixels;  // 屏幕高度（像素）
        int h;
        ViewGroup.LayoutParams scLayoutParams;
        if (iOrient == Configuration.ORIENTATION_PORTRAIT) {
            h = width * 480 / 640;
            scLayoutParams = bkView.getLayoutParams();
            scLayoutParams.height = (height - h) / 2 + h;
            bkView.setLayoutParams(scLayoutParams);

            scLayoutParams = jpgView.getLayoutParams();
            scLayoutParams.height = h;
            jpgView.setLayoutParams(scLayoutParams);

            scLayoutParams = lineView.getLayoutParams();
            scLayoutParams.height = h;
            lineView.setLayoutParams(scLayoutParams);
        } else if (iOrient == Configuration.ORIENTATION_LANDSCAPE) {
            h = height;
            scLayoutParams = jpgView.getLayoutParams();
            scLayoutParams.height = h;
            scLayoutParams.width = width;
            jpgView.setLayoutParams(scLayoutParams);

            scLayoutParams = lineView.getLayoutParams();
            scLayoutParams.height = h;
            scLayoutParams.width = width;
            lineView.setLayoutParams(scLayoutParams);

            scLayoutParams = bkView.getLayoutParams();
            scLayoutParams.height = h;
            scLayoutParams.width = width;
            bkView.setLayoutParams(scLayoutParams);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            Log.d("Setup", "Cancel Setup!!!");
            return;
        }

        miAPPState = APP_AFTER_SETUP;

        String Result = data.getStringExtra("RESULT");//data从setup返回

        if (requestCode == ACTIVITY_TYPE_SETUP && Result != null) {
            if (Result.equals("PASSWORD")) {
                StrTargetSSID = data.getStringExtra("SSID");
                StrTargetPWD = data.getStringExtra("PASSWORD");
                Log.d("Setup", "Set Password...");
                ConnectText.setText("Set Password...");
                if (StrTargetPWD.length() < 5)
                    Log.d("Setup", "Set NULL Password...");
                else
                    Log.d("Setup", "Set Password..." + StrTargetPWD.substring(0, 4));
            }

            if (Result.equals("CHANNEL")) {
                StrTargetChannel = data.getStringExtra("CHANNEL");
                ConnectText.setText("Set To Channel " + StrTargetChannel + "...");
                Log.d("Setup", "Set To Channel " + StrTargetChannel + "...");
            }
        }
    }

    /**
     * Scans up to 1000 running services for one whose package equals name; a SecurityException
     * leaves the result false.
     */
    public static boolean isServiceStarted(Context context, String name) {
        boolean started = false;
        try {
            ActivityManager myManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(1000);
            Iterator<ActivityManager.RunningServiceInfo> it = runningService.iterator();
            while (it.hasNext()) {
                ActivityManager.RunningServiceInfo service = it.next();
                if (service.service.getPackageName().compareTo(name) == 0) {
                    started = true;
                    break;
                }
            }

        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return started;
    }

    /**
     * Registered in onCreate; for a connectivity change it only reads the active network info.
     */
    BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            }
        }
    };

    /**
     * Parses comma-separated hex bytes: "1a,ff,3" gives 0x1a, -1 and 3. Null or empty input
     * returns null, and a token that is not hex throws out of the method.
     */
    private byte[] getCmdFromInput(String cmdinput) throws Exception {
        if (null == cmdinput || cmdinput.equals("")) {
            return null;
        }
        String Opcode[] = cmdinput.split(",");
        byte[] cmd = new byte[Opcode.length];

        for (int i = 0; i < Opcode.length; i++) {
            cmd[i] = Integer.decode("0x" + Opcode[i]).byteValue();
        }
        return cmd;
    }

    /**
     * Formats each byte as unsigned hex followed by a space, so [1, -1] gives "0x1 0xff "; null
     * gives an empty string.
     */
    private String byteArrtoString(byte[] buf) {
        String showMsg = "";
        if (null != buf) {
            for (int i = 0; i < buf.length; i++) {
                showMsg += String.format("0x%x ", buf[i]);
            }
        }
        return showMsg;
    }

    /**
     * Opcode -115 (0x8D) gets {0,1} to start and {0,0} to stop, and the capture controller starts
     * or stops with it; onCreate gave that controller mAudioFrameCallback.
     */
    private void startPushTalkRecord(boolean start) {
        printLog("startPushTalkRecord =" + start);
        if (start) {
            RealCam.sendTWCCmd((byte) -115, new byte[]{0, 1});
            mAudioRecordController.startRecord();
        } else {
            RealCam.sendTWCCmd((byte) -115, new byte[]{0, 0});
            mAudioRecordController.stopRecord();
        }
    }

    /**
     * Starting sends opcode 3 with {0,0} and records at 1280 by 720 and D_APP_RECORDING_FPS, using
     * the header and the two timestamps onVideo captured at the first header frame; the record
     * icon then blinks with a 500 ms reversing fade. Stopping closes the recording and ends the
     * blink.
     */
    private boolean startSDRecord(boolean isOpen) {
        byte[] data = new byte[2];
        printLog("startSDRecord O[" + mRecordUtil.getRecordStatus() + "] S[" + isOpen + "]");
        if (isOpen) {
            if (!mRecordUtil.getRecordStatus()) {
                data[0] = 0;
                RealCam.sendTWCCmd((byte) 3, data);
                mRecordUtil.setRecordParameter(1280, 720, D_APP_RECORDING_FPS, gl_SPSpps, 2, ulSysTimeStamp, ulCamTimeStamp);
                mRecordUtil.StartRecord(D_APP_RECORDING_TIMER);

                Animation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(500);
                anim.setRepeatMode(Animation.REVERSE);  //设置反方向执行
                anim.setRepeatCount(Animation.INFINITE);   //设置重复次数
                iv_phone_sdrecord.startAnimation(anim);
                return true;
            }
        } else {
            if (mRecordUtil.getRecordStatus()) {
                mRecordUtil.StopRecord();
                iv_phone_sdrecord.clearAnimation();
            }

            return true;
        }
        return true;

    }

    /**
     * The handler binds to the looper of the thread that creates it; onCreate calls this on the UI
     * thread, so handleMessage and runnables posted to it can touch views.
     */
    public void CreateMessageHandler() {
        mMsgHandler = new Handler() {
            public void handleMessage(Message msg) // 当有消息发送出来的时候就执行Handler的这个方法
            {
                if (msg.what == 901) {
                    Bundle b = msg.getData();// 获得Bundle对象
                    int op = b.getInt("op");
                    byte[] data = b.getByteArray("data");
                    String msgstr = byteArrtoString(data);
                    tv_cmd_msg.append("op=" + String.format("0x%x", ((byte) op)) + " data= " + msgstr + "\n");
                }
            }
        };

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_browser:
                Intent intent = new Intent(this, BrowserPicActivity.class);
                startActivity(intent);
                break;
            case R.id.lin_help:
                Intent intent2 = new Intent(this, HelpActivity.class);
                startActivity(intent2);
                break;
            // Grabs a 1920 by 1080 bitmap from whichever texture view the current decode mode
            // draws to.
            case R.id.lin_photo:
                final Bitmap bitmap;
                if (mHwDecode == 1) {
                    bitmap = mPreviewUi1.getHWTextureView().getBitmap(1920, 1080);
                } else {
                    bitmap = mPreviewUi1.getSWTextureView().getBitmap(1920, 1080);
                }
                saveSnapshot(bitmap);

                break;
            case R.id.lin_setting:
                showPreviewSetting();
                break;
            // Cycles 1 to 4 and sends the value minus one: 1 sends 0, 4 sends 3, then it wraps
            // back to 1.
            case R.id.lin_switchDirection:
                if (switchDirection < 1) {
                    return;
                }
                RealCam.sendTWCCmd((byte) 48, new byte[]{0, (byte) (switchDirection - 1)});
                switchDirection++;
                if (switchDirection > 4) {
                    switchDirection = 1;
                }
            default:
        }
    }

    /**
     * Next value for the switch-direction button, kept in the range 1 to 4.
     */
    private int switchDirection = 1;

    private void createAndSend() {
    }


}
