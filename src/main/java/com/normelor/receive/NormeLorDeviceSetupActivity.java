/*
 * Lets the user edit the Wi-Fi name and password, or the channel, with the fields prefilled from
 * private preferences. Each of the two buttons saves only its own fields, hands them back with
 * RESULT_OK, and closes the screen. The caller tells the two kinds of result apart by the "RESULT"
 * extra.
 */
package com.normelor.receive;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melrelia.R;

/**
 * Setup screen: sets the target SSID and password, or the channel. Both are kept in
 * "NormeLorSetting" and returned to MainActivity as RESULT "PASSWORD" (SSID, PASSWORD) or
 * RESULT "CHANNEL" (CHANNEL).
 */
public class NormeLorDeviceSetupActivity extends BaseActivity {
    private EditText et_setup_ssid;
    private EditText et_setup_password;
    private EditText et_setup_channel;
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setup);
        // The preferences must be opened before the fields are prefilled below, because they
        // supply the saved values.
        mSharedPreferences = getSharedPreferences("NormeLorSetting", Activity.MODE_PRIVATE);

        et_setup_ssid = (EditText) findViewById(R.id.et_setup_ssid);
        et_setup_password = (EditText) findViewById(R.id.et_setup_password);
        et_setup_channel = (EditText) findViewById(R.id.et_setup_channel);
        et_setup_ssid.setText(mSharedPreferences.getString("SSID", ""));
        et_setup_password.setText(mSharedPreferences.getString("PASSWORD", ""));
        // With nothing saved, the name and password start empty and the channel starts at "1".
        et_setup_channel.setText(mSharedPreferences.getString("CHANNEL", "1"));

        Button btn_setup_password = (Button) findViewById(R.id.btn_setup_password);
        btn_setup_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ssid = et_setup_ssid.getText().toString();
                String password = et_setup_password.getText().toString();
                // commit() writes synchronously, so the new values are stored before the screen
                // finishes; its returned success flag is not checked.
                mSharedPreferences.edit().putString("SSID", ssid).putString("PASSWORD", password).commit();
                Log.d(TAG, "Set SSID " + ssid);
                Intent intent = new Intent();
                intent.putExtra("RESULT", "PASSWORD");
                intent.putExtra("SSID", ssid);
                intent.putExtra("PASSWORD", password);
                // setResult has to come before finish() so that the calling activity receives this
                // intent.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        Button btn_setup_channel = (Button) findViewById(R.id.btn_setup_channel);
        btn_setup_channel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The channel is stored and returned as the raw text typed, with no check that it
                // is a number.
                String channel = et_setup_channel.getText().toString();
                mSharedPreferences.edit().putString("CHANNEL", channel).commit();
                Log.d(TAG, "Set channel " + channel);
                Intent intent = new Intent();
                intent.putExtra("RESULT", "CHANNEL");
                intent.putExtra("CHANNEL", channel);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
