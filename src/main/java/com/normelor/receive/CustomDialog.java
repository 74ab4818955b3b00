package com.normelor.receive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.melrelia.R;

/**
 * Holds one static dialog so repeated calls never stack a second copy while one is showing.
 */
public class CustomDialog {
    private static Dialog dialog;

    public static void showDialog(final Activity context) {
        if (dialog != null && dialog.isShowing()) return;
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.view_dialog);
        Button btnConfirm = dialog.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                dialog.dismiss();
                dialog = null;
            }
        });
        // A finishing activity cannot show a window; the dialog is then dropped, not kept with it.
        if (context != null && !context.isFinishing()) dialog.show();
        else dialog = null;
    }

    public static void dismiss()
    {
        // Drops the static reference too, so it holds no activity; the next showDialog builds a
        // new dialog.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
