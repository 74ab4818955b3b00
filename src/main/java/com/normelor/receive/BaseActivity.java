/*
 * Base activity that the app's screens extend, offering runtime-permission checks, one tracked
 * alert dialog, toasts and logging. Every dialog and toast call is posted through runOnUiThread,
 * so these methods can be called from worker threads. The dialog methods share mAlertDialog:
 * opening is skipped while it is showing, and closeAlertDialog dismisses it and clears the field.
 */
package com.normelor.receive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.melrelia.R;

import org.json.JSONObject;

public class BaseActivity extends Activity {
    /**
     * The one alert dialog this activity tracks; each open method skips while it is showing, so
     * dialogs never stack.
     */
    public AlertDialog mAlertDialog;    
    /**
     * Both permission lists are requested with this code, so a result handler sees 100 whatever
     * the SDK level.
     */
    public static final int 
        PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION = 100;
	
    /**
     * Requested below API 33; API 33 and above use PERMISSION_ARR_33, which adds the three
     * media-read permissions.
     */
    private static final String PERMISSION_ARR_32[] = {
		android.Manifest.permission.ACCESS_COARSE_LOCATION,
		android.Manifest.permission.ACCESS_FINE_LOCATION,
		android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
		android.Manifest.permission.READ_EXTERNAL_STORAGE,
        android.Manifest.permission.RECORD_AUDIO,        
    };
    private static final String PERMISSION_ARR_33[] = {
		android.Manifest.permission.ACCESS_COARSE_LOCATION,
		android.Manifest.permission.ACCESS_FINE_LOCATION,
		android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
		android.Manifest.permission.READ_EXTERNAL_STORAGE,
        android.Manifest.permission.READ_MEDIA_IMAGES,
        android.Manifest.permission.READ_MEDIA_VIDEO,
        android.Manifest.permission.READ_MEDIA_AUDIO,
        android.Manifest.permission.RECORD_AUDIO,        
    };
    public boolean mIsWiFiDisconnectDialog = false;    
	final public String TAG = getClass().getName();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	}

	/**
	 * Stops at the first permission not granted, so it returns true only when every entry of the
	 * list for this SDK level is granted.
	 */
	public boolean hasPermission() {
        int sdk = Build.VERSION.SDK_INT;
        
        
       if(sdk>=Build.VERSION_CODES.TIRAMISU) {
           for(int i=0;i<PERMISSION_ARR_33.length;i++) {
                if(checkSelfPermission(PERMISSION_ARR_33[i])!= PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
           }
       }else {
            for(int i=0;i<PERMISSION_ARR_32.length;i++) {
                if(checkSelfPermission(PERMISSION_ARR_32[i])!= PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
       }
       
       return true;
    }
    public void requestPermission() {
      int sdk = Build.VERSION.SDK_INT;
      if(sdk>=Build.VERSION_CODES.TIRAMISU) {
          requestPermissions(PERMISSION_ARR_33, PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION);
      }else {
          requestPermissions(PERMISSION_ARR_32, PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION);
      }
      
    }
    
    
    public void printLog(String msg)
	{
		Log.d(TAG, msg);
	}

	/**
	 * The lock covers only the posting; the dismiss and the clearing of the field run later on the
	 * UI thread.
	 */
	public synchronized void closeAlertDialog()
	{
        
		runOnUiThread(new Runnable() {
			public void run() {

				if (mAlertDialog!=null && mAlertDialog.isShowing()) {
					mAlertDialog.dismiss();
				}
				mAlertDialog = null;
			}});
	}
	
	public synchronized void openOneButtonAlertDialog(final Object obj, final DialogInterface.OnClickListener listener, final Context context) {
		runOnUiThread(new Runnable() {
			public void run() {
				// A finishing activity cannot host a new window, so nothing is shown then.
				if(isFinishing())
					return;
				if (mAlertDialog!=null && mAlertDialog.isShowing())
					return;
				AlertDialog.Builder build = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog_Alert);
				// obj may be message text or a string resource id; any other type returns without
				// showing, leaving mAlertDialog as it was.
				if (obj instanceof String) {
					build.setMessage((String)obj);
				} else if (obj instanceof Integer) {
					build.setMessage((Integer)obj);
				} else {
					return;
				}
				build.setPositiveButton(R.string.Ok, listener);
				// Back and outside touches do not close it, so only the OK button, which calls
				// listener, ends it.
				build.setCancelable(false);
				mAlertDialog = build.show();
			}
		});
	}

	/**
	 * Uses the same theme as openOneButtonAlertDialog; the caller sets it up and hands it to
	 * openAlertDialog.
	 */
	public AlertDialog.Builder getAlertDialogBuilder(Context context) {
		return new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog_Alert);
	}
	   
	/**
	 * Unlike openOneButtonAlertDialog, this does not check isFinishing before showing.
	 */
	public void openAlertDialog(final AlertDialog.Builder builder) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mAlertDialog!=null && mAlertDialog.isShowing())
					return;
				mAlertDialog = builder.show();
			}
		});
	}

	public boolean isAlertDialogShowing()
	{
		return mAlertDialog!=null && mAlertDialog.isShowing();
	}

	/**
	 * Takes text or a string resource id; any other type shows nothing.
	 */
	public void toastMsg(final Object obj)
	{
		runOnUiThread(new Runnable() {
			public void run() {
				if (obj instanceof String) {
					Toast.makeText(BaseActivity.this, (String)obj, Toast.LENGTH_SHORT).show();

				} else if (obj instanceof Integer) {
					Toast.makeText(BaseActivity.this, (Integer)obj, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

    /** The list screens override this to take the camera that WifiSelectPopWindow adds. */
    public void addDeviceToList(JSONObject jsonObject) {
    }

    public boolean isMIUI(){
        String manufacturer = android.os.Build.MANUFACTURER;
        System.out.println("Build.MANUFACTURER = "+Build.MANUFACTURER);
        // Exact, case-sensitive comparison of Build.MANUFACTURER with a fixed name, which is also
        // printed to standard output first.
        if(manufacturer.equals("Xiaomi")) {
        	return true;
        }
        
        return false;
    }
}
