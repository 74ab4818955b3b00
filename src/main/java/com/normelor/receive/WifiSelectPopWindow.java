/*
 * Shows a popup where the user picks a Wi-Fi network from scan results and types an optional
 * password, then passes the choice to the host activity as a JSON object. The constructor inflates
 * the layout, wires the listeners and binds the adapter to mScanList. updateScanWifiList later
 * refills that same list object in place and refreshes the adapter, so the adapter, the row clicks
 * and the refill all index one shared list. Picking a row fills the SSID text, notifies the
 * optional callback and closes the popup. The add button needs a non-empty SSID before it builds
 * the object.
 */
package com.normelor.receive;

import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melrelia.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiSelectPopWindow extends PopupWindow{
	/**this mArrayAdapter is to add the scan wifi to listview**/
	private ArrayAdapter<ScanResult> mArrayAdapter;
	private LayoutInflater mInflator;
	private List<ScanResult> mScanList;
	private View mInfalteView;
	private BaseActivity mActivity;
	private TextView tv_select_ssid;
	private EditText et_pwd_input;
	private Button btn_add_device;
	private ListView lv_scan;
	private ImageView iv_pwd_status_change;
	private ISelectItem IselectItem;
	public WifiSelectPopWindow(BaseActivity con,ISelectItem selectItem) {
		this.IselectItem=selectItem;
		mActivity = con;
		mInfalteView=LayoutInflater.from(mActivity).inflate(R.layout.popwindow_select_wifi, null);
		setContentView(mInfalteView);
		/**
		 * set popupwindow basic paras
		 * **/
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Focusable lets the password field take keyboard input, and outside-touchable lets a tap
		// beyond the popup close it.
		setOutsideTouchable(true);
		 // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable();
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw);
        mInfalteView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                // The list container's top, relative to its parent, marks the edge of the tappable
                // header area, and the touch y is relative to the root view.
                int height = v.findViewById(R.id.rl_wifi_scan).getTop();
                int y=(int)event.getY();
                // a tap above the list area closes the popup
                if(event.getAction()==MotionEvent.ACTION_UP){
                   // If the container's top is 200, releasing at y 150 closes the popup, while
                   // releasing at y 250 leaves it open.
                   if(y<height){
                        dismiss();
                   }
                }
                // Returning true consumes every touch that reaches the root view.
                return true;
			}
		});
       iv_pwd_status_change=(ImageView) mInfalteView.findViewById(R.id.iv_pwd_status_change);
       iv_pwd_status_change.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				 // Any input type other than the visible-password value counts as hidden, so a
				 // click reveals the text, and a click while it is visible hides it again.
				 showPwd(et_pwd_input.getInputType()!= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

			}
		});
		
		et_pwd_input=(EditText) mInfalteView.findViewById(R.id.et_pwd_input);
		mInflator=	mActivity.getLayoutInflater();
		tv_select_ssid=(TextView) mInfalteView.findViewById(R.id.tv_select_ssid);
		btn_add_device=(Button) mInfalteView.findViewById(R.id.btn_add_device);
		btn_add_device.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name=tv_select_ssid.getText().toString();
				// An empty SSID text stops submission and shows a toast.
				if(name.equals("")){
					Toast.makeText(mActivity, R.string.Please_select_wifi,Toast.LENGTH_SHORT).show();
				}else{
					try {
						JSONObject jo=new JSONObject();
						jo.put("NAME", name);
						String pwd=et_pwd_input.getText().toString();
						// A blank password leaves out the PWD key, so the object then holds only
						// NAME.
						if(!pwd.equals("")){
							jo.put("PWD", pwd);
						}
						// The popup closes only after the object is handed over; a JSONException
						// skips both steps.
						mActivity.addDeviceToList(jo);	
						dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	    mScanList = new ArrayList<ScanResult>();
	    lv_scan=(ListView) mInfalteView.findViewById(R.id.lv_scan);
	    lv_scan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mScanList directly, which matches the adapter because both
				// share that list.
				tv_select_ssid.setText(mScanList.get(position).SSID);
				if (IselectItem != null) {
					IselectItem.getSSID(mScanList.get(position).SSID ,position);
        		}
				dismiss();
			}
		});
/**arrayadapter**/
		mArrayAdapter =new ArrayAdapter<ScanResult>(mActivity, R.layout.item_scan_wifi,mScanList){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				 ScanViewHolder holder;
				if (convertView == null) {
					// A new row view gets a holder stored as its tag, so a reused view skips the
					// lookup.
					convertView=mInflator.inflate(R.layout.item_scan_wifi, null);
					holder=new ScanViewHolder();
					holder.tv_scan_wifi_name=(TextView) convertView.findViewById(R.id.tv_scan_wifi_name);
					convertView.setTag(holder);
				}else{
				 holder=(ScanViewHolder) convertView.getTag();
				}
				ScanResult scanResult=mScanList.get(position);
				holder.tv_scan_wifi_name.setText(scanResult.SSID);		
				return convertView;
			}
		};
		mArrayAdapter.notifyDataSetChanged();
		lv_scan.setAdapter(mArrayAdapter);
		// The password field starts masked.
		showPwd(false);
		
	}

	/**
	 * Replaces the list contents in place with only the results whose SSID starts with one of
	 * three prefixes. For example, "MH01" is kept and "Home" is dropped; an empty input leaves the
	 * list empty.
	 */
	public void updateScanWifiList(List<ScanResult> results) {
		Log.w("ailuo", "results:"+results.size());
		mScanList.clear();
		for (int i = 0; i < results.size(); i++) {
			ScanResult result = results.get(i);
			Log.w("ailuo", "results:"+results.size());
			Log.w("ailuo", "result.SSID:"+result.SSID);
			// The prefix check is case-sensitive, so "mh01" is dropped.
			if(result.SSID.startsWith("305WF")||result.SSID.startsWith("MH")||result.SSID.startsWith("SON")){
				mScanList.add(result);
			}
		}

		mArrayAdapter.notifyDataSetChanged();
	}

	private void showPwd(boolean isShow){
		if (isShow){
			iv_pwd_status_change.setBackgroundResource(R.drawable.ic_pwd_show);
			et_pwd_input.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}else{
			iv_pwd_status_change.setBackgroundResource(R.drawable.ic_pwd_hide);
			et_pwd_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}
	
	static class ScanViewHolder
	{
		/**this tv is to show the smart device ssid**/
		TextView tv_scan_wifi_name;
	}
	/**
	 * @功能 自定义popwindow的接口
	 * **/
	public interface ISelectItem {
		/**
		 * The index passed here is the row's position in the filtered list, not in the raw scan
		 * results.
		 */
		public void getSSID(String ssid ,int position);
    }	
}
