/*
 * Shows an image file full screen, taking its path from the "path" intent extra, and lets the user
 * delete it. Tapping the image closes the screen. The delete icon opens a custom dialog: its
 * delete button removes the file and finishes, while cancel only closes the dialog.
 */
package com.normelor.receive;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrelia.R;

import java.io.File;

public class PreviewPhotoActivity extends Activity {
    private ImageView ivPreviewPhoto;
    private ImageView iv_delete;
    private Dialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_photo);
        // Final so that the nested dialog listeners can use it; the same path is loaded through
        // BitmapUtil.
        final String path = getIntent().getStringExtra("path");

        ivPreviewPhoto=(ImageView)findViewById(R.id.iv_preview_photo);
        ivPreviewPhoto.setImageBitmap(BitmapUtil.getBitmapFromSDCard(path));
        ivPreviewPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is built on each tap of the delete icon and stored in deleteDialog,
                // which the buttons dismiss.
                deleteDialog = new Dialog(PreviewPhotoActivity.this, R.style.dialog);
                deleteDialog.setContentView(R.layout.delete_dialog);

                TextView tv_delete = (TextView) deleteDialog.findViewById(R.id.tv_delete);
                TextView tv_cancel = (TextView) deleteDialog.findViewById(R.id.tv_cancel);

                tv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        File f = new File(path);
                        // Only regular files are deleted, and the result of delete is ignored. The
                        // dialog closes and the activity finishes either way, whether or not the
                        // file was removed.
                        if (f.isFile() && f.exists()) {
                            f.delete();
                        }
                        deleteDialog.dismiss();
                        finish();
                    }
                });
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel leaves the file and the activity as they are.
                        deleteDialog.dismiss();
                    }
                });

                if (deleteDialog != null && !deleteDialog.isShowing()) {
                    deleteDialog.show();
                }
            }
        });
    }
}
