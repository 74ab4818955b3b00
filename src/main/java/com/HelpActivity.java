/*
 * Shows the help screen with the app's version name, which getVersion reads from the package
 * manager once in onCreate, and closes when the back view is clicked.
 */
package com;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normelor.receive.BaseActivity;
import com.melrelia.R;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout lin_back;
    private TextView tv_question1;
    private TextView tv_question2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        lin_back = findViewById(R.id.lin_back);
        tv_question1 = findViewById(R.id.tv_question1);
        tv_question2 = findViewById(R.id.tv_question2);
        lin_back.setOnClickListener(this);
        tv_question1.setOnClickListener(this);
        tv_question2.setOnClickListener(this);

        TextView tv_version = findViewById(R.id.tv_version);
        String version = getVersion();
        // The label is the localized Version string, a colon, then the versionName.
        tv_version.setText(getString(R.string.Version) + ":" + version);
    }


    @Override
    public void onClick(View v) {
        // Only the back view has a case, so clicks on the two question views, which share this
        // listener, fall through with no effect.
        switch (v.getId()) {
            case R.id.lin_back:
                finish();
                break;
        }
    }

    /**
     * 获取版本号
     */
    private String getVersion() {
        // Looks up this app's own package with no flags; a NameNotFoundException becomes an
        // unchecked AssertionError, so callers need no try block.
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError();
        }
    }
}
