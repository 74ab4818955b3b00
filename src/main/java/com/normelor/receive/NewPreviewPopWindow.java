/*
 * Shows a full-width settings popup over the main activity for image sliders, a two-choice screen
 * mode, a line switch and a firmware update of a connected device. The constructor inflates the
 * layout, looks up every widget and wires its listeners. User actions go either to RealCam calls
 * (the screen mode command, the firmware check and the update) or to public hook methods that are
 * empty here. Values the device reports come back through updateSeekBarUI, which moves to the UI
 * thread and sets the matching slider or radio button. The line switch state is kept in private
 * shared preferences and read once during construction.
 */
package com.normelor.receive;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.normelor.RealCam;
import com.melrelia.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Popup that is also its own click listener for the reset and cancel labels and the change
 * listener for the line switch.
 */
public class NewPreviewPopWindow extends PopupWindow implements
        OnClickListener, SwitchButton.OnCheckedChangeListener {

    private static final String TAG = "NewPreviewPopWindow";
    public NewMainActivity mContext;
    public AlertDialog mAlertDialog;
    private SharedPreferences mSettings;

    /**
     * Command code used both to send the screen mode in isOpenVGA and to recognise the matching
     * report in updateSeekBarUI.
     */
    private static final int UI_TWC_VDO_SCREEN_CTL = 0x8B;

    /**
     * Spinner entries whose index 0 is a prompt, so the selection handler sees position 0 when
     * nothing real is chosen, including on the first selection a Spinner reports after its adapter
     * is set.
     */
    private final String[] MirrorFlType = { "Please Select...", "NOChange",
            "MIRROR", "FLIP", "MIRROR_FLIP" };

    /**
     * Same prompt-first layout as MirrorFlType; the two real entries are the strings "50" and
     * "60".
     */
    private final String[] Sensor_Power_freq = { "Please Select...", "50", "60" };

    /**
     * Folder scanned by the load button, built once at class load from the external storage root.
     */
    public static final String FW_PATH = Environment
            .getExternalStorageDirectory() + "/iRealCam2/FW";

    /**
     * Full paths of the entries found in FW_PATH on the last load click; the picker dialog's
     * adapter wraps this same list, so a clicked position indexes it directly.
     */
    private final List<String> mFwPathList = new ArrayList<String>();

    private final RadioGroup radioGroup;
    private final RadioButton rb_ordinary;
    private final RadioButton rb_vga;
    private final View mInfalteView;
    private final TextView tv_brightness;
    private final TextView tv_chroma;
    private final TextView tv_contract;
    private final TextView tv_saturation;
    private final TextView tv_device_volume;
    private final TextView tv_cancel;
    private final TextView tvReset;
    private final Button btn_pairing;
    private final Button btn_rf_mode;
    private final Button btn_load_file;
    private final Button btn_update_fw;
    private final EditText et_fw_path;
    private final Spinner sp_sensor_power_freq;
    private final Spinner sp_mirror_flip;
    private final ArrayAdapter<String> mirrorFlpAdapter;
    private final ArrayAdapter<String> sensorPowerFreq;
    private final SeekBar sb_brightness;
    private final SeekBar sb_chroma;
    private final SeekBar sb_contract;
    private final SeekBar sb_saturation;
    private final SeekBar sb_device_volume;
    private final SwitchButton switchButton;

    /**
     * Inflates the layout, binds all widgets and installs their listeners before the popup is
     * shown; lineSwitch must run after switchButton is looked up, since it restores the saved
     * state into it.
     */
    public NewPreviewPopWindow(final NewMainActivity context) {

        this.mContext = context;

        mSettings = mContext.getSharedPreferences("NormeLorSetting", Context.MODE_PRIVATE);
        mInfalteView = LayoutInflater.from(context).inflate(
                R.layout.popwindow_preview_setting_new, null);

        radioGroup = (RadioGroup) mInfalteView.findViewById(R.id.radioGroup);
        rb_ordinary = (RadioButton) mInfalteView.findViewById(R.id.rb_ordinary);
        rb_vga = (RadioButton) mInfalteView.findViewById(R.id.rb_vga);

        // Checking either radio button sends the screen mode command at once; this also fires when
        // code calls setChecked on a button that was not already checked, as updateSeekBarUI does.
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                        case R.id.rb_ordinary:
                            isOpenVGA(false);
                            break;
                        case R.id.rb_vga:
                            isOpenVGA(true);
                            break;
                        }
                    }
                });

        this.setContentView(mInfalteView);
        // / 设置窗口的大小
        this.setWidth(LayoutParams.MATCH_PARENT);
        // Full width, with height wrapping the inflated content.
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // / 设置窗口外是否可点击取消窗口
        this.setFocusable(true);

        this.setOutsideTouchable(true);
        // A background drawable is set so the outside-touch dismissal set just above can take
        // effect on this PopupWindow.
        this.setBackgroundDrawable(new ColorDrawable());
        // Dismisses when a finger lifts above the top edge of pop_layout; y is relative to the
        // inflated root, so a lift at y 40 with a panel top of 300 closes the popup. Returning
        // true consumes every touch that reaches the root view.
        mInfalteView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = v.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        // The password button only forwards to onPwdBtnClick.
        mInfalteView.findViewById(R.id.btn_pwd_setting).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onPwdBtnClick();
                    }
                });

        btn_pairing = (Button) mInfalteView.findViewById(R.id.btn_pairing);
        btn_pairing.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onPairing();
            }
        });

        btn_rf_mode = (Button) mInfalteView.findViewById(R.id.btn_rf_mode);
        btn_load_file = (Button) mInfalteView.findViewById(R.id.btn_load_file);
        btn_update_fw = (Button) mInfalteView.findViewById(R.id.btn_update_fw);
        et_fw_path = (EditText) mInfalteView.findViewById(R.id.et_fw_path);
        switchButton = (SwitchButton) mInfalteView
                .findViewById(R.id.switchButton);

        btn_rf_mode.setOnClickListener(new OnClickListener() {

            @Override
            //切换到rf收发
            public void onClick(View v) {
                onChangeToRfMode();
            }
        });

        btn_load_file.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing when the folder is missing or cannot be listed; otherwise the list
                // is cleared first so repeated clicks do not pile up duplicates, then every entry,
                // directories included, is offered in the picker.
                File fwFolder = new File(FW_PATH);
                if (fwFolder.exists()) {
                    File[] fwFiles = fwFolder.listFiles();
                    if (fwFiles == null) {
                        return;
                    }
                    mFwPathList.clear();
                    for (int i = 0; i < fwFiles.length; i++) {
                        mFwPathList.add(fwFiles[i].getPath());
                    }
                    showFwPathDialog();
                }
            }
        });

        btn_update_fw.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The path field is filled by the picker or typed by hand; an empty field only
                // shows a toast and no file is read.
                if (et_fw_path.getText().toString().equals("")) {
                    // 添加报错
                    Toast.makeText(mContext, R.string.Load_file_fail,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The whole update, including reading the file, runs synchronously inside this
                    // click handler.
                    updateFw(et_fw_path.getText().toString());
                }
            }
        });

        tv_brightness = (TextView) mInfalteView
                .findViewById(R.id.tv_brightness);
        tv_chroma = (TextView) mInfalteView.findViewById(R.id.tv_chroma);
        tv_contract = (TextView) mInfalteView.findViewById(R.id.tv_contract);
        tv_saturation = (TextView) mInfalteView
                .findViewById(R.id.tv_saturation);
        tv_device_volume = (TextView) mInfalteView
                .findViewById(R.id.tv_device_volume);
        tv_cancel = (TextView) mInfalteView.findViewById(R.id.tv_cancel);
        tvReset = (TextView) mInfalteView.findViewById(R.id.tvReset);
        tvReset.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

        sp_mirror_flip = (Spinner) mInfalteView
                .findViewById(R.id.sp_mirror_flip);
        sp_sensor_power_freq = (Spinner) mInfalteView
                .findViewById(R.id.sp_sensor_power_freq);

        sb_brightness = (SeekBar) mInfalteView.findViewById(R.id.sb_brightness);
        sb_chroma = (SeekBar) mInfalteView.findViewById(R.id.sb_chroma);
        sb_contract = (SeekBar) mInfalteView.findViewById(R.id.sb_contract);
        sb_saturation = (SeekBar) mInfalteView.findViewById(R.id.sb_saturation);
        sb_device_volume = (SeekBar) mInfalteView
                .findViewById(R.id.sb_device_volume);

        // Restores the saved line switch state before the switch listener is attached at the end
        // of the constructor.
        lineSwitch();

        // Volume has seven steps, 0 to 6, starting at 0.
        sb_device_volume.setMax(6);
        sb_device_volume.setProgress(0);

        // Each image slider spans 0 to 255 and starts at the midpoint 128.
        sb_brightness.setMax(0xFF);
        sb_brightness.setProgress(0x80);
        sb_chroma.setMax(0xFF);
        sb_chroma.setProgress(0x80);
        sb_contract.setMax(0xFF);
        sb_contract.setProgress(0x80);
        sb_saturation.setMax(0xFF);
        sb_saturation.setProgress(0x80);

        switchButton.setOnCheckedChangeListener(this);
        sb_device_volume.setOnSeekBarChangeListener(mSeekBarChangeListener);
        sb_brightness.setOnSeekBarChangeListener(mSeekBarChangeListener);
        sb_chroma.setOnSeekBarChangeListener(mSeekBarChangeListener);
        sb_contract.setOnSeekBarChangeListener(mSeekBarChangeListener);
        sb_saturation.setOnSeekBarChangeListener(mSeekBarChangeListener);

        sensorPowerFreq = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, Sensor_Power_freq);
        sensorPowerFreq
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_sensor_power_freq.setAdapter(sensorPowerFreq);
        sp_sensor_power_freq
                .setOnItemSelectedListener(new OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                            View view, int position, long id) {
                        onSensorPowerFreqItemSeletct(parent, view, position,
                                id);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // nothing to do
                    }
                });

        mirrorFlpAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, MirrorFlType);
        mirrorFlpAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_mirror_flip.setAdapter(mirrorFlpAdapter);
        sp_mirror_flip.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                onMirrorFlipItemSeletct(parent, view, position, id);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // nothing to do;
            }
        });

    }

    /**
     * Shared by all five sliders: every progress change, whether from the user or from
     * setProgress, rewrites the label, while only the end of a user drag reaches
     * onSeekBarStopTracking.
     */
    OnSeekBarChangeListener mSeekBarChangeListener = new OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            onSeekBarStopTracking(seekBar);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // nothing to do
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            // Dispatches on the view id; a slider with no case here keeps its label unchanged.
            switch (seekBar.getId()) {
            case R.id.sb_device_volume:
                showSeekBarVlue(tv_device_volume,
                        R.string.Device_volume, progress);
                break;
            case R.id.sb_brightness:
                showSeekBarVlue(tv_brightness,
                        R.string.Brightness, progress);
                break;
            case R.id.sb_chroma:
                showSeekBarVlue(tv_chroma, R.string.Chroma,
                        progress);
                break;
            case R.id.sb_contract:
                showSeekBarVlue(tv_contract,
                        R.string.Contract, progress);
                break;
            case R.id.sb_saturation:
                showSeekBarVlue(tv_saturation,
                        R.string.Saturation, progress);
                break;
            }
        }
    };


    /**
     * Label is the localized name, a colon and a space, then the raw number, so brightness at 128
     * reads "Brightness: 128" when the resource text is "Brightness".
     */
    private void showSeekBarVlue(TextView tv, int pvId, int value) {
        String str = mContext.getString(pvId) + ": " + value;
        tv.setText(str);
    }

    /**
     * 双VGA遥控命令
     */
    private void isOpenVGA(boolean tag) {
        // Two-byte payload: the first byte is always 0, the second is 1 for the VGA button and 0
        // for the ordinary one.
        byte[] b = new byte[2];
        b[0] = 0;
        if (tag) {
            b[1] = 1;
        } else {
            b[1] = 0;
        }
        RealCam.sendTWCCmd((byte) UI_TWC_VDO_SCREEN_CTL, b);
    }

    /**
     * Lists mFwPathList in a plain dialog; tapping an entry copies its full path into et_fw_path
     * and closes the dialog without starting an update.
     */
    private void showFwPathDialog() {

        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.custom_dialog);
        ListView lv_fw_path = (ListView) dialog.findViewById(R.id.lv_fw_path);
        lv_fw_path.setAdapter(new ArrayAdapter<String>(mContext,
                android.R.layout.simple_list_item_1, mFwPathList));
        lv_fw_path.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                et_fw_path.setText(mFwPathList.get(position));
                dialog.dismiss();
            }

        });
        dialog.show();
    }

    /**
     * Reads the whole file into one array sized by available(); when the file is missing or
     * reading throws, it prints the stack trace and returns null, which updateFw maps to -4.
     */
    private byte[] loadFile(String filePath) {
        File file = new File(filePath);
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);

            byte[] fiByte = new byte[fis.available()];
            fis.read(fiByte);
            fis.close();
            return fiByte;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 更新固件，返回值说明： -4: 文件读取失败
     * <p>
     * -3：无效固件
     * <p>
     * -2：版本相同
     * <p>
     * -1：升级失败
     * <p>
     * 1: 升级成功
     *
     * @param fwFileName
     *            文件路径
     */
    public int updateFw(String fwFileName) {
        // Checks run in order: the file must load (else -4), RealCam.checkFw must accept the data
        // (else -3), its version must differ from the device's (else -2), then the update call,
        // whose result 1 gives 1 and anything else -1.
        byte[] data = loadFile(fwFileName);

        if (data != null) {
            if (RealCam.checkFw(data)) {
                boolean isUpdate = true;
                if (isDeviceVersionAsSameAsFile(data)) {
                    String ok = mContext.getString(R.string.Same_FW_Version);
                    isUpdate = false;
                }
                if (isUpdate) {
                    // Sends the whole image in one call, from offset 0 with the length of the
                    // loaded array.
                    int ret = RealCam.updateFw(0, data.length, 0, data,
                            "version78");
                    if (ret != 1) {
                        return -1;
                    } else {
                        return 1;
                    }
                } else {
                    return -2;
                }

            } else {
                return -3;
            }
        } else {
            return -4;
        }
    }

    public boolean isDeviceVersionAsSameAsFile(byte[] data) {

        int devVerLen = data[28];
        byte[] deviceVersion = new byte[devVerLen];
        System.arraycopy(data, 29, deviceVersion, 0, devVerLen);
        try {
            String tx = new String(deviceVersion, "UTF-8");

            Log.d(TAG, "tx=" + tx);
            // Surrounding whitespace is trimmed before splitting on literal dots, so padding in
            // the header does not end up inside the numeric parts.
            String[] vers = tx.trim().split("\\.");
            for (int j = 0; j < 4; j++) {
                if (RealCam.DEVICE_FW_TX_VERSION[j] != Integer
                        .valueOf(vers[j])) {
                    return false;
                }
            }
            return true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Entry point for values the device reports, callable from any thread; the work is posted to
     * the UI thread because widgets may only be changed there. Codes 0x80 to 0x83 set brightness,
     * chroma, contract and saturation, 0x8c sets the volume, the screen mode code picks a radio
     * button, and any other code is ignored.
     */
    public void updateSeekBarUI(final int type, final int value) {
        Log.w("gengen", "type:" + type);
        Log.w("gengen", "value:" + value);
        mContext.runOnUiThread(new Runnable() {


            @Override
            public void run() {
                switch (type) {
                    case 0x80:
                        showSeekBarVlue(tv_brightness,
                                R.string.Brightness, value);
                        // setProgress here also triggers onProgressChanged, which writes the same
                        // label again, but never onSeekBarStopTracking, so a reported value is not
                        // passed back through that hook.
                        sb_brightness.setProgress(value);
                        break;
                    case 0x81:
                        showSeekBarVlue(tv_chroma, R.string.Chroma, value);
                        sb_chroma.setProgress(value);
                        break;
                    case 0x82:
                        showSeekBarVlue(tv_contract, R.string.Contract, value);
                        sb_contract.setProgress(value);
                        break;
                    case 0x83:
                        showSeekBarVlue(tv_saturation, R.string.Saturation, value);
                        sb_saturation.setProgress(value);
                        break;
                    case UI_TWC_VDO_SCREEN_CTL:
                        // Only a value of 1 selects VGA; any other value selects the ordinary
                        // mode.
                        if (value == 1) {
                            rb_vga.setChecked(true);
                        } else {
                            rb_ordinary.setChecked(true);
                        }

                        break;
                    case 0x8c:
                        showSeekBarVlue(tv_device_volume, R.string.Device_volume, value);
                        sb_device_volume.setProgress(value);
                        break;
                }
            }
        });
    }

    /**
     * Dismisses the tracked dialog if it is still showing and clears the reference in every case,
     * so the next openAlertDialog can show a new one.
     */
    public synchronized void closeAlertDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = null;
    }

    /**
     * Ignores the request while the tracked dialog is showing; a dialog closed some other way no
     * longer counts, so a new one replaces the stale reference.
     */
    public void openAlertDialog(AlertDialog.Builder builder) {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            return;
        }
        mAlertDialog = builder.show();
    }

    /**
     * Handles the labels registered with this listener in the constructor: reset asks for
     * confirmation first, cancel closes the popup.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.tvReset:
            AlertDialog.Builder alertDialogBuilder = getAlertDialogBuilder(mContext);
            alertDialogBuilder.setMessage(R.string.reset);
            alertDialogBuilder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            closeAlertDialog();
                        }
                    });
            alertDialogBuilder.setPositiveButton(R.string.sure,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // On confirmation the four image labels and sliders go to 65 and the
                            // volume label to 0; the stop-tracking hook is then called by hand for
                            // each image slider, because setProgress alone never reaches it.
                            showSeekBarVlue(tv_brightness,
                                    R.string.Brightness, 65);
                            showSeekBarVlue(tv_chroma, R.string.Chroma, 65);
                            showSeekBarVlue(tv_contract,
                                    R.string.Contract, 65);
                            showSeekBarVlue(tv_saturation,
                                    R.string.Saturation, 65);
                            showSeekBarVlue(tv_device_volume,
                                    R.string.Device_volume, 0);
                            sb_brightness.setProgress(65);
                            sb_chroma.setProgress(65);
                            sb_contract.setProgress(65);
                            sb_saturation.setProgress(65);

                            onSeekBarStopTracking(sb_brightness);
                            onSeekBarStopTracking(sb_chroma);
                            onSeekBarStopTracking(sb_contract);
                            onSeekBarStopTracking(sb_saturation);

                            closeAlertDialog();
                        }
                    });
            openAlertDialog(alertDialogBuilder);
            break;
        case R.id.tv_cancel:
            this.dismiss();
            break;

        default:
            break;
        }
    }

    /**
     * Builder using the platform's device-default alert dialog theme.
     */
    public AlertDialog.Builder getAlertDialogBuilder(Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context, android.R.style.Theme_DeviceDefault_Dialog_Alert);
        return alertDialogBuilder;

    }

    /**
     * Stores LINE_SWITCH as 1 when checked and 0 otherwise, written synchronously with commit.
     */
    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        switch (view.getId()) {
        case R.id.switchButton:
            if (isChecked) {
                mSettings.edit().putInt("LINE_SWITCH", 1).commit();
            } else {
                mSettings.edit().putInt("LINE_SWITCH", 0).commit();
            }
            break;
        }
    }

    /**
     * A missing preference counts as 1, so the switch starts on by default. The listener is
     * removed while setChecked runs so restoring the state does not write it back, then attached
     * again.
     */
    public void lineSwitch() {
        int line = mSettings.getInt("LINE_SWITCH", 1);
        switchButton.setOnCheckedChangeListener(null);

        if (line == 1) {
            switchButton.setChecked(true);
        } else {
            switchButton.setChecked(false);
        }
        switchButton.setOnCheckedChangeListener(this);

    }

    /**
     * This hook and the ones below are empty here; being public and non-final, a subclass can
     * override them, and for the spinners position 0 is the prompt entry.
     */
    public void onMirrorFlipItemSeletct(AdapterView<?> parent, View view,
            int position, long id) {
    };

    public void onSensorPowerFreqItemSeletct(AdapterView<?> parent, View view,
            int position, long id) {
        // nothing to do;
    }

    public void onPwdBtnClick() {
        // nothing to do;
    }

    public void onChangeToRfMode() {
        // nothing to do;
    }

    public void onPairing() {

    }

    /**
     * Called at the end of a user drag and by the reset confirmation for the four image sliders;
     * it does nothing here.
     */
    public void onSeekBarStopTracking(SeekBar seekBar) {
        // nothing to do;
    }
}
