/*
 * Displays a JPEG snapshot received from a RealCam device. It reads a file name and position from
 * the launching Intent and registers a callback: its video handler decodes JPEG-tagged frames and
 * posts them to the ImageView, and a report that the SD card was unplugged opens an exit dialog.
 * Device file playback is stopped when the activity is destroyed.
 */
package com.normelor.receive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.normelor.RealCam;
import com.melrelia.R;
import com.quatetec.decoder.AudioObject;

public class ImageActivity extends BaseActivity {

	enum INTENT_DATA {
		NAME, POS, TOTAL_FILE_COUNT
	}
	private String mFileName;
	private int mFilePos;
	ImageView iv_photo;
	Bitmap mbMap;
	BitmapFactory.Options options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		options = new BitmapFactory.Options();
		// A sample size of 1 decodes the JPEG at full resolution.
		options.inSampleSize = 1;

		getExtraFromIntent();
		
		RealCam.setCallback(mCallback);
		
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
	}
	
	@Override
	protected void onDestroy() {
		RealCam.stopDeviceFilePlay();
		super.onDestroy();
	}
	
	private void getExtraFromIntent() {
		/* Get the Intent that started this activity and extract the string */
		Intent intent = getIntent();

		// The keys are PlaybackActivity's enum constants turned into strings, such as "NAME" and
		// "POS". A missing position defaults to 0.
		mFileName = intent.getStringExtra(
				String.valueOf(PlaybackActivity.INTENT_DATA.NAME));

		mFilePos = intent.getIntExtra(
				String.valueOf(PlaybackActivity.INTENT_DATA.POS), 0);
		
		Log.d("camdev"," mFilePos file length="+RealCam.getVideoLength(mFilePos));
		Log.d(TAG, "getExtraFromIntent nam=" + mFileName);
	}
	
	RealCam.Callback mCallback = new RealCam.Callback() {
		@Override
		public void onVideo(long timestamp, final byte[] data, byte keyFrameFlag) {

			 if((data[0]&0xFF)==0xAA){

			// Only frames starting with 0xAA reach this check. Once 0xAA is replaced by 0xFF, the
			// bytes FF D8 FF form a JPEG start marker, so the whole array can be decoded as a
			// JPEG.
			if((data[1]&0xFF)==0xD8 && (data[2]&0xFF)==0xFF){
				data[0]=(byte) 0xFF;
			
				Log.d("Camdev","Snapshot-JPEG frame");
				final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
						data.length, options);
				if (bitmap != null) {
					// The bitmap is set through runOnUiThread so that the ImageView is only
					// touched on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
							iv_photo.setImageBitmap(bitmap);
							
						}
					});
				}else if(bitmap == null)
				{
					Log.d("Camdev","Snapshot-bm is null");
				}
			}else{
				// Frames tagged 0xAA that are not JPEG have their first four bytes overwritten
				// with 00 00 00 01 and are not displayed.
				data[0]=(byte) 0x00;
				data[1]=(byte) 0x00;
				data[2]=(byte) 0x00;
				data[3]=(byte) 0x01;
			}
			 }
				Log.d("camdev","ImageActivity onVideo");
		}

		@Override
		public void onAudio(long timestamp, byte[] data, byte keyFrameFlag) {
			 new AudioObject(data,timestamp);
			 
		}

		@Override
		public void onFWInfo(byte[] data) {
		}

		@Override
		public void onNotify(int opCode, byte[] data) {
			
			Log.d("Camdev","opcode ="+opCode);
			switch (opCode) {
			case 38:
				// 0x05: SD card unplugged
				if (data[0] == 0x05) {
					openSDCardUplugAlertDialog();
				}
				break;
			}
		}

		@Override
		public void onUpdateFWPercent(int op, int per) {
			
		}

		@Override
		public void onHeartBeatEvent(int arg0) {
			
		}


	};
	
	public void openSDCardUplugAlertDialog() {
		printLog("openSDCardUplugAlertDialog");
		// No second dialog is opened while one is already showing, so repeated notifications don't
		// stack.
		if (isAlertDialogShowing()) {
			return;
		}

		AlertDialog.Builder alertDialogBuilder = getAlertDialogBuilder(this);
		alertDialogBuilder.setMessage(R.string.SD_card_unplug);
		alertDialogBuilder.setNegativeButton(R.string.Exit_app,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						byte[] dataBuf = new byte[1];

						// Exit closes the activity, sends command 3 with a single zero byte, and
						// records the SD card as unplugged.
						finish();
						RealCam.sendTWCCmd((byte) 3, dataBuf);
						RealCam.setPlyBkSD_Plugged(false);
					}
				});

		openAlertDialog(alertDialogBuilder);

	}
	

}
