/*
 * Lists image files from the snapshot directory in a three-column grid and opens a preview screen
 * when an item's child view is clicked. getData scans the directory, keeps the files that
 * checkIsImageFile accepts and turns each one into a view model. onCreate wires the adapter and
 * loads it, and onResume reloads it each time the screen returns to the foreground. The back view
 * closes the activity.
 */
package com;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.normelor.receive.BaseActivity;
import com.normelor.receive.BrowserPicAdapter;
import com.normelor.receive.BrowserPicViewModel;
import com.normelor.receive.FileSizeUtils;
import com.normelor.receive.GridSpacingItemDecoration;
import com.normelor.receive.NewMainActivity;
import com.normelor.receive.PreviewPhotoActivity;
import com.melrelia.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BrowserPicActivity extends BaseActivity implements BaseQuickAdapter.OnItemChildClickListener, View.OnClickListener {


    private RecyclerView rc_list;
    private LinearLayout lin_back;
    private BrowserPicAdapter browserPicAdapter;

    /**
     * Parses the part of each file name before the first dot. It is used only from getData, which
     * runs on the main thread, so sharing this non-thread-safe formatter is not an issue here.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser_pic);
        rc_list = findViewById(R.id.rc_list);
        lin_back = findViewById(R.id.lin_back);
        // The three columns here match the span count passed to the spacing decoration below.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        browserPicAdapter = new BrowserPicAdapter(R.layout.item_browser);
        rc_list.setLayoutManager(gridLayoutManager);
        // 15dp goes through dp2px so that the gap scales with screen density.
        rc_list.addItemDecoration(new GridSpacingItemDecoration(3, dp2px(this, 15), false));
        browserPicAdapter.bindToRecyclerView(rc_list);
        browserPicAdapter.replaceData(getData());
        browserPicAdapter.setOnItemChildClickListener(this);
        lin_back.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rescans the directory on every resume, so files that changed while another screen was
        // shown appear on return; on first launch this runs right after the load in onCreate.
        browserPicAdapter.replaceData(getData());
    }

    private List<BrowserPicViewModel> getData() {
        List<BrowserPicViewModel> viewModels = new ArrayList<>();
        String fileDirectory = NewMainActivity.SNAPSHOT_PATH;
        File file = new File(fileDirectory);
        // listFiles also returns null when the path is not a directory or cannot be read.
        File[] files = file.listFiles();
        // The snapshot directory may not exist yet
        if (files == null) {
            return viewModels;
        }
        // Items keep whatever order listFiles returns, with no sorting.
        for (int i = 0; i < files.length; i++) {
            File file1 = files[i];
            if (checkIsImageFile(file1.getPath())) {
                BrowserPicViewModel viewModel = new BrowserPicViewModel();
                // The split is on a literal dot, so split[0] is the name up to the first dot and
                // split[1] is only the text up to the second dot.
                String[] split = file1.getName().split("\\.");
                String fileTime = split[0];
                StringBuffer fileName = new StringBuffer();
                // On success the name becomes the parsed time in epoch milliseconds; a
                // ParseException is swallowed and leaves the buffer empty.
                try {
                    fileName.append(df.parse(fileTime).getTime());
                } catch (ParseException e) {
                }
                // The extension is appended only after a successful parse, so a name that fails to
                // parse gets an empty picName while picDate still holds the raw text.
                if (split.length > 1 && !TextUtils.isEmpty(fileName.toString())) {
                    fileName.append(".").append(split[1]);
                }
                viewModel.setPicName(fileName.toString());
                viewModel.setPicDate(fileTime);
                // The size is formatted by FileSizeUtils in KB and always labelled "kb".
                viewModel.setPicSize(FileSizeUtils.getFileOrFilesSize(file1.getPath(), FileSizeUtils.SIZETYPE_KB) + "kb");
                // onItemChildClick later hands this full path to the preview screen.
                viewModel.setPicPath(file1.getPath());
                viewModels.add(viewModel);
            }
        }
        return viewModels;
    }

    private boolean checkIsImageFile(String fileName) {
        // Takes the text after the last dot of the whole path and lowercases it, so matching
        // ignores case; with no dot, lastIndexOf returns -1 and the whole path is compared.
        String FileEnd = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
        if (FileEnd.equals("jpg") || FileEnd.equals("png") || FileEnd.equals("gif")

                || FileEnd.equals("jpeg") || FileEnd.equals("bmp")) {
            return true;
        } else {
            return false;
        }
    }


    public int dp2px(Context context, float dpVal) {
        // Multiplies by the display density and truncates with the int cast, e.g. 15dp at density
        // 2.0 gives 30 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics());
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The position indexes the adapter's current list, which onResume replaces, so the path is
        // read at click time.
        String picPath = browserPicAdapter.getData().get(position).getPicPath();
        startActivity(new Intent(this, PreviewPhotoActivity.class).putExtra("path", picPath));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the back view has a case here.
        switch (v.getId()) {
            case R.id.lin_back:
                finish();
                break;
        }
    }
}
