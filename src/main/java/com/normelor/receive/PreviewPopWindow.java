/*
 * Builds a settings popup from an inflated layout, with a title bar whose back arrow dismisses it,
 * password, pairing and RF mode buttons, a firmware picker and updater, three spinners and five
 * seek bars. Most button, spinner and drag-end events are forwarded to empty public methods that a
 * subclass can override, while this class keeps the widgets and their value labels in step. A
 * firmware path flows from a listing of FW_PATH into a chooser dialog, into the path field, then
 * through loadFile, RealCam.checkFw and the TX version comparison to RealCam.updateFw.
 * setDeviceSelect and updateSeekBarUI post their widget changes to the UI thread.
 */
package com.normelor.receive;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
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

public class PreviewPopWindow extends PopupWindow {

	private static final String TAG = "PreviewPopWindow";
	Activity mContext;
	private View mInfalteView;
	/**
	 * Index 0 of MirrorFlType and Sensor_Power_freq is a prompt row rather than an option, so real
	 * options start at position 1.
	 */
	private String[] MirrorFlType = { "Please Select...", "NOChange", "MIRROR", "FLIP", "MIRROR_FLIP" };
	private String[] Sensor_Power_freq = { "Please Select...", "50", "60", };
	/**
	 * Cam_Select has four entries, the same count as CMA_ENABLE, because the camera adapter
	 * indexes CMA_ENABLE directly by spinner position.
	 */
	private String[] Cam_Select = { "CAM1", "CAM2", "CAM3", "CAM4" };
	
	// 1 enable 0 disable
	public static byte[] CMA_ENABLE = new byte[4];
	private ArrayAdapter<String> mirrorFlpAdapter, sensorPowerFreq, camselectAdapter;
	private LinearLayout page_title;
	/**
	 * Computed once when the class loads; the Load file button offers every entry of this
	 * directory, unfiltered by name or type, as a firmware candidate.
	 */
	public static final String FW_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
			+ "/iRearCam2/FW";

	private TextView tvTitle;
	private ImageView ivTitleLeft;

	private Button btn_pairing;

	private Button btn_rf_mode;

	private Button btn_load_file;

	private Button btn_update_fw;

	private EditText et_fw_path;

	private TextView tv_brightness;

	private TextView tv_chroma;

	private TextView tv_contract;

	private TextView tv_saturation;

	private TextView tv_device_volume;

	private Spinner sp_mirror_flip;

	private Spinner sp_sensor_power_freq;

	private Spinner sp_cam_select;

	private SeekBar sb_brightness;

	private SeekBar sb_chroma;

	private SeekBar sb_contract;

	private SeekBar sb_saturation;

	private SeekBar sb_device_volume;

	/**
	 * Refilled by the Load file handler and read by position in the chooser dialog, whose adapter
	 * is built over this same list.
	 */
	private List<String> mFwPathList = new ArrayList<String>();

	/**
	 * Seek bar ranges and start values are set before the shared listener is attached, so those
	 * first setProgress calls do not reach it and the labels keep their layout text until the
	 * first change. A Spinner also reports its initial selection after layout, so the spinner
	 * methods can be called once with position 0 without a user touch.
	 */
	public PreviewPopWindow(Activity mContext) {
		this.mContext = mContext;
		mInfalteView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_preview_setting, null);
		setContentView(mInfalteView);
		page_title = (LinearLayout) mInfalteView.findViewById(R.id.page_title);
		page_title.setBackgroundColor(Color.rgb(40, 151, 148));
		tvTitle = (TextView) mInfalteView.findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.Setting);
		ivTitleLeft = (ImageView) mInfalteView.findViewById(R.id.ivTitleLeft);
		ivTitleLeft.setVisibility(View.VISIBLE);
		ivTitleLeft.setImageResource(R.drawable.ic_back2);
		ivTitleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();

			}
		});

		mInfalteView.findViewById(R.id.btn_pwd_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPwdBtnClick();
			}
		});

		btn_pairing = (Button) mInfalteView.findViewById(R.id.btn_pairing);
		btn_pairing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				onPairing();
			}
		});
		btn_rf_mode = (Button) mInfalteView.findViewById(R.id.btn_rf_mode);
		btn_load_file = (Button) mInfalteView.findViewById(R.id.btn_load_file);
		btn_update_fw = (Button) mInfalteView.findViewById(R.id.btn_update_fw);
		et_fw_path = (EditText) mInfalteView.findViewById(R.id.et_fw_path);
		btn_rf_mode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				onChangeToRfMode();
			}
		});
		btn_load_file.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				File fwDir = new File(FW_PATH);
				// A missing directory ends the click silently, with no dialog and no message.
				if (fwDir.exists()) {
					File[] files = fwDir.listFiles();

					// Cleared before refilling so paths from an earlier listing do not carry over.
					mFwPathList.clear();
					// listFiles() returns null when FW_PATH is not a readable directory
					if (files != null) {
						for (int i = 0; i < files.length; i++) {
							mFwPathList.add(files[i].getPath());
						}
					}

					// Reached even when the listing failed, in which case the dialog opens with an
					// empty list.
					showFwPathDialog();
				}
			}
		});
		btn_update_fw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// An empty path field stops here with a toast instead of reaching updateFw.
				if (et_fw_path.getText().toString().equals("")) {
					Toast.makeText(mContext, R.string.Load_file_fail, Toast.LENGTH_SHORT).show();

					return;
				}

				updateFw(et_fw_path.getText().toString());
			}
		});

		tv_brightness = (TextView) mInfalteView.findViewById(R.id.tv_brightness);
		tv_chroma = (TextView) mInfalteView.findViewById(R.id.tv_chroma);
		tv_contract = (TextView) mInfalteView.findViewById(R.id.tv_contract);
		tv_saturation = (TextView) mInfalteView.findViewById(R.id.tv_saturation);
		tv_device_volume = (TextView) mInfalteView.findViewById(R.id.tv_device_volume);
		sp_mirror_flip = (Spinner) mInfalteView.findViewById(R.id.sp_mirror_flip);
		sp_sensor_power_freq = (Spinner) mInfalteView.findViewById(R.id.sp_sensor_power_freq);
		sp_cam_select = (Spinner) mInfalteView.findViewById(R.id.sp_cam_select);
		sb_brightness = (SeekBar) mInfalteView.findViewById(R.id.sb_brightness);
		sb_chroma = (SeekBar) mInfalteView.findViewById(R.id.sb_chroma);
		sb_contract = (SeekBar) mInfalteView.findViewById(R.id.sb_contract);
		sb_saturation = (SeekBar) mInfalteView.findViewById(R.id.sb_saturation);
		sb_device_volume = (SeekBar) mInfalteView.findViewById(R.id.sb_device_volume);

		// Volume runs 0..6 and starts at 4; the four picture controls run 0..255 and start at the
		// midpoint 128.
		sb_device_volume.setMax(6);
		sb_device_volume.setProgress(4);
		sb_brightness.setMax(255);
		sb_brightness.setProgress(128);
		sb_chroma.setMax(255);
		sb_chroma.setProgress(128);
		sb_contract.setMax(255);
		sb_contract.setProgress(128);
		sb_saturation.setMax(255);
		sb_saturation.setProgress(128);

		sb_device_volume.setOnSeekBarChangeListener(mSeekBarChangeListener);
		sb_brightness.setOnSeekBarChangeListener(mSeekBarChangeListener);
		sb_chroma.setOnSeekBarChangeListener(mSeekBarChangeListener);
		sb_contract.setOnSeekBarChangeListener(mSeekBarChangeListener);
		sb_saturation.setOnSeekBarChangeListener(mSeekBarChangeListener);

		// Spiiner camSelect
		camselectAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, Cam_Select) {

			// Draws a row grey when its CMA_ENABLE slot is 0 and black for any other value.
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View mView = super.getDropDownView(position, convertView, parent);
				TextView tv = (TextView) mView.findViewById(android.R.id.text1);
				if (CMA_ENABLE[position] == 0) {
					tv.setTextColor(Color.GRAY);
				} else {
					tv.setTextColor(Color.BLACK);
				}
				return mView;
			}

			// Only a slot exactly equal to 1 makes its dropdown row selectable.
			@Override
			public boolean isEnabled(int position) {
				return CMA_ENABLE[position] == 1;
			}
		};
		camselectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_cam_select.setAdapter(camselectAdapter);
		sp_cam_select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
				onCamSelect(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// sensor power freq
		sensorPowerFreq = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, Sensor_Power_freq);
		sensorPowerFreq.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_sensor_power_freq.setAdapter(sensorPowerFreq);
		sp_sensor_power_freq.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
				onSensorPowerFreqItemSeletct(parent, selectedView, position, id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		//mirrorFlip
		mirrorFlpAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, MirrorFlType);
		mirrorFlpAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_mirror_flip.setAdapter(mirrorFlpAdapter);
		sp_mirror_flip.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
				onMirrorFlipItemSeletct(parent, selectedView, position, id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Empty; overriding it gives the password button its action.
	 */
	public void onPwdBtnClick() {

	}

	/**
	 * Position counts the prompt row, so 1 is NOChange and 4 is MIRROR_FLIP.
	 */
	public void onMirrorFlipItemSeletct(AdapterView<?> parent, View selectedView, int position, long id) {

	}

	/**
	 * Position 1 is 50 and 2 is 60; 0 is the prompt row.
	 */
	public void onSensorPowerFreqItemSeletct(AdapterView<?> parent, View selectedView, int position, long id) {

	}

	/**
	 * Positions 0..3 map to CAM1..CAM4; only rows whose CMA_ENABLE slot is 1 can be picked from
	 * the dropdown, but setDeviceSelect can set any index.
	 */
	public void onCamSelect(int position) {

	}

	public void onChangeToRfMode() {

	}

	public void onPairing() {

	}

	/**
	 * Label is the localized string, a colon and the number, e.g. brightness at 128 gives the
	 * Brightness string followed by ": 128".
	 */
	private void showSeekBarVlue(TextView textview, int strId, int value) {
		textview.setText(mContext.getString(strId) + ": " + value);
	}

	/**
	 * One listener serves all five bars, telling them apart by view id. onProgressChanged fires
	 * for user drags and for programmatic setProgress alike, so labels track every change; the
	 * value is handed on only in onStopTrackingTouch, once when a drag ends rather than on every
	 * step.
	 */
	SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			switch (seekBar.getId()) {
			case R.id.sb_chroma:
				showSeekBarVlue(tv_chroma, R.string.Chroma, progress);
				break;
			case R.id.sb_brightness:
				showSeekBarVlue(tv_brightness, R.string.Brightness, progress);
				break;
			case R.id.sb_contract:
				showSeekBarVlue(tv_contract, R.string.Contract, progress);
				break;
			case R.id.sb_saturation:
				showSeekBarVlue(tv_saturation, R.string.Saturation, progress);
				break;
			case R.id.sb_device_volume:
				showSeekBarVlue(tv_device_volume, R.string.Device_volume, progress);
				break;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			onSeekBarStopTracking(seekBar);
		}
	};

	/**
	 * Receives the bar whose drag just ended; its id and getProgress() identify the setting and
	 * its final value.
	 */
	public void onSeekBarStopTracking(SeekBar sbar) {

	}

	/**
	 * Tapping a row copies that full path into et_fw_path and closes the dialog. The adapter wraps
	 * mFwPathList itself, so the list must not change while the dialog is open or positions would
	 * point at other entries.
	 */
	private void showFwPathDialog() {
		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.custom_dialog);
		ListView lv = (ListView) dialog.findViewById(R.id.lv_fw_path);
		lv.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, mFwPathList));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				et_fw_path.setText(mFwPathList.get(position));
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Sizes the array from available() and fills it with one read; a missing file or read error is
	 * printed and yields null, which updateFw turns into -4.
	 */
	private byte[] loadFile(String filePath) {
		File file = new File(filePath);

		try {
			FileInputStream is = new FileInputStream(file);
			byte b[] = new byte[is.available()];
			is.read(b);
			is.close();
			return b;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Posted to the UI thread so callers on other threads can use it; when the index differs from
	 * the current one, the spinner listener then calls onCamSelect.
	 */
	public void setDeviceSelect(final int index) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {// 此处写可能导致UI变化的操作
				sp_cam_select.setSelection(index);
			}
		});

	}

	/**
	 * 
	 * @param fw_path
	 * @return
	 *         	<pre>
	 *                	  -4 fw file is not exist
	 *                	  -3 fw version error
	 *                	  -2 fw version is same
	 *               	  -1 update fail
	 *                	   1 update ok
	 *         </pre>
	 */
	public int updateFw(String fw_path) {
		// Checks run in order: the file must load (-4), RealCam.checkFw must accept its bytes
		// (-3), and a TX version equal to the device's gives -2 without flashing. Only then is the
		// whole array passed to RealCam.updateFw, where a result of 1 maps to 1 and anything else
		// to -1.
		byte[] recevies = loadFile(fw_path);

		if (recevies == null) {
			return -4;
		}

		if (!RealCam.checkFw(recevies)) {
			return -3;
		}

		boolean isUpdate = true;

		if (isDeviceVersionAsSameAsFile(recevies)) {
			mContext.getString(R.string.Same_FW_Version);
			isUpdate = false;
		}

		if (isUpdate) {
			if (1 == RealCam.updateFw(0x00, recevies.length, 0, recevies, "version78")) {
				return 1;

			} else {
				return -1;
			}
		} else {
			return -2;
		}
	}

	/**
	 * check device fw: byte 28 holds the length of the TX version string that follows
	 */
	public boolean isDeviceVersionAsSameAsFile(byte[] recevies) {
		if (recevies == null || recevies.length < 29) {
			return false;
		}
		int txNameLen = recevies[28];
		if (txNameLen < 0 || txNameLen > recevies.length - 29) {
			return false;
		}
		byte[] realTxFwVersion = new byte[txNameLen];
		System.arraycopy(recevies, 29, realTxFwVersion, 0, realTxFwVersion.length);
		try {
			String versionTxString = new String(realTxFwVersion, "UTF-8");
			Log.d(TAG, "tx=" + versionTxString);
			String[] versions = versionTxString.trim().split("\\.");
			for (int i = 0; i < 4; i++) {
				if (RealCam.DEVICE_FW_TX_VERSION[i] != Integer.valueOf(versions[i]).intValue()) {
					return false;
				}
			}
			return true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * The Bluetooth string follows the TX string: byte 29+n is its length m and the text starts at
	 * 30+n. The bound length - 30 on n leaves room for that length byte. Example: n = 7 puts m at
	 * index 36 and the text from 37, compared part by part with RealCam.DEVICE_FW_BT_VERSION.
	 */
	public boolean isBLEVersionASSameAsFile(byte[] recevies) {
		if (recevies == null || recevies.length < 29) {
			return false;
		}
		int txNameLen = recevies[28];
		if (txNameLen < 0 || txNameLen > recevies.length - 30) {
			return false;
		}
		int lenBtFw = recevies[txNameLen + 29];
		if (lenBtFw < 0 || lenBtFw > recevies.length - (txNameLen + 30)) {
			return false;
		}
		byte[] realBtFwVersion = new byte[lenBtFw];
		System.arraycopy(recevies, txNameLen + 30, realBtFwVersion, 0, realBtFwVersion.length);
		try {
			String versionFwString = new String(realBtFwVersion, "UTF-8");
			Log.d(TAG, "bt vsa=" + versionFwString);
			String[] versions = versionFwString.trim().split("\\.");
			for (int i = 0; i < 4; i++) {
				if (RealCam.DEVICE_FW_BT_VERSION[i] != Integer.valueOf(versions[i]).intValue()) {
					return false;
				}
			}
			Log.d("Allen", "isBLEVersionASSameAsFile 11");
			return true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Codes 128..131 and 140 pick the bar and label to change; any other code does nothing. The
	 * label is written first, then setProgress; when the progress actually changes, the shared
	 * listener rewrites the label from the bar's own value.
	 */
	public void updateSeekBarUI(final int type, final int value) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {// 此处写可能导致UI变化的操作
				switch (type) {
				/**
				 * brightness
				 */
				case 128:
					showSeekBarVlue(tv_brightness, R.string.Brightness, value);
					sb_brightness.setProgress(value);
					break;
				/**
				 * chroma
				 */
				case 129:
					showSeekBarVlue(tv_chroma, R.string.Chroma, value);
					sb_chroma.setProgress(value);

					break;
				/**
				 * contract
				 */
				case 130:
					showSeekBarVlue(tv_contract, R.string.Contract, value);
					sb_contract.setProgress(value);
					break;
				/**
				 * saturation
				 */
				case 131:
					showSeekBarVlue(tv_saturation, R.string.Saturation, value);
					sb_saturation.setProgress(value);
					break;

				/**
				 * device volume
				 */
				case 140:
					showSeekBarVlue(tv_device_volume, R.string.Device_volume, value);
					sb_device_volume.setProgress(value);
					break;

				}
			}
		});

	}
}
