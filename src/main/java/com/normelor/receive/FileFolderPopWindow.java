/*
 * Popup grid that browses device files in two levels through RealCam's static calls: a folder
 * list, then the files inside one folder. The adapter asks RealCam for the count and names of the
 * current mFolderType, so changing the level and calling notifyDataSetChanged redraws the grid.
 * Item clicks and the back button run RealCam calls on the executor given to setExcuator, under a
 * progress dialog, and post view changes back with runOnUiThread. Opening a file starts device
 * playback before the player or image screen launches, and every dismiss leaves device file mode
 * first.
 */
package com.normelor.receive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.normelor.RealCam;
import com.melrelia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class FileFolderPopWindow extends PopupWindow {
    private static final String TAG = "FileFolderPopWindow";
    // folder list level
    private static final int FILE_FOLDER_ROOT = 0;
    // file list inside a folder
    private static final int FILE_FOLDER_SDCARD = 1;
    /**
     * The activity used for inflating, dialogs, toasts and posting work to the UI thread.
     */
    Activity mContext;
    private View mInfalteView;
    private GridView gv_file_list;
    private LinearLayout page_title;
    private TextView tvTitle;
    private ImageView ivTitleLeft, ivTitleRight;
    private SimpleAdapter simpleAdapter_grid;
    /**
     * Backing list handed to SimpleAdapter; the overridden getCount and getView read RealCam, so
     * the grid's rows come from the device, not from this list.
     */
    private List<Map<String, JSONObject>> mfilesList;
    final String JSONOBJ = "JSONOBJ";
    /**
     * Level that the adapter and click handlers read; worker threads change it after a successful
     * folder switch, and showAtLocation and the close button reset it to root.
     */
    private int mFolderType = FILE_FOLDER_ROOT;
    private ProgressDialog mProgressDialog;
    /**
     * Must be set through setExcuator before the user taps an item or back, since both call
     * execute on it.
     */
    private ExecutorService mExecutorService;

    /**
     * NAME's toString, "NAME", is the key used for file names in loadFileListTest.
     */
    public enum FileOpt {
        IMAGE,
        NAME,
        POSITION
    }

    public FileFolderPopWindow(Activity context) {
        this.mContext = context;
        mInfalteView = LayoutInflater.from(context).inflate(R.layout.popwindow_folder, null);
        setContentView(mInfalteView);

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(mContext.getString(R.string.Please_wait));
        mProgressDialog.setCanceledOnTouchOutside(false);

        mfilesList = new ArrayList<Map<String, JSONObject>>();
        simpleAdapter_grid = new SimpleAdapter(mContext, mfilesList, R.layout.item_file, new String[]{"image", "text"},
                new int[]{R.id.img_phone_file, R.id.txt_file_name}) {
            @Override
            public int getCount() {
                Log.d("Marlo","showFileFolderSetting enter getCount()");
                // Asked on every layout pass, so after a switch into a folder the grid shows that
                // folder's count.
                int count = RealCam.getFileItemCount(mFolderType);
                Log.d("Marlo",String.format("showFileFolderSetting count = %d", count));
                return count;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A recycled row keeps its FolderViewHolder in the tag, so findViewById runs only
                // when a row is first inflated.
                FolderViewHolder holder = null;
                if (view == null) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_file, null);
                    holder = new FolderViewHolder();
                    holder.txt_file_name = (TextView) view.findViewById(R.id.txt_file_name);
                    holder.img_phone_file = (ImageView) view.findViewById(R.id.img_phone_file);
                    view.setTag(holder);
                }
                else
                {
                    holder = (FolderViewHolder) view.getTag();
                }

                String fileName = RealCam.getFileNameInIndex(position, mFolderType);
                // Case-sensitive substring test: "CLIP1.MP4" gets the video icon, "IMG1.JPG" the
                // photo icon, and "DCIM" or "a.mp4" the folder icon.
                if (fileName.contains(".MP4")) {
                    holder.img_phone_file.setBackgroundResource(R.drawable.def_video_img);
                } else if (fileName.contains(".JPG")) {
                    holder.img_phone_file.setBackgroundResource(R.drawable.def_photo_img);
                } else
                    holder.img_phone_file.setBackgroundResource(R.drawable.ic_menu_folder_w);
                holder.txt_file_name.setText(fileName);
                return view;
            }
        };

        gv_file_list = (GridView) mInfalteView.findViewById(R.id.gv_file_list);
        Log.d("Marlo","showFileFolderSetting setAdapter");
        gv_file_list.setAdapter(simpleAdapter_grid);
        gv_file_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Checked before any device call; without the card the popup shows a toast and
                // closes instead of opening anything.
                if (!RealCam.getPlyBkSD_Plugged()) {
                    Log.d("Tobin","sd not plugged. dismiss window");
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toastMsg(R.string.reopen_SD_card);
                            dismiss();
                        }
                    });
                    return;
                }
                // At root the tapped position selects a folder; the level changes only if the
                // switch succeeds, otherwise a toast appears and the list stays.
                if (mFolderType == FILE_FOLDER_ROOT) {
                    mExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            openWaitDialog();
                            if (RealCam.switchToFileFolder(position)) {
                                // Set before the refresh is posted, so getCount and getView
                                // already read the new level when the grid redraws.
                                mFolderType = FILE_FOLDER_SDCARD;
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        simpleAdapter_grid.notifyDataSetChanged();
                                    }
                                });
                            } else
                                toastMsg(R.string.Switch_file_folder_fail);
                            closeWaitDialog();
                        }
                    });

                } else if (mFolderType == FILE_FOLDER_SDCARD) {
                    mExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            openWaitDialog();
                            // The name is read again on the worker; only names ending in ".MP4" or
                            // ".JPG" open, and any other entry just closes the wait dialog.
                            String fileName = RealCam.getFileNameInIndex(position, mFolderType);
                            Intent intent = null;
                            if (fileName.endsWith(".MP4"))
                                intent = new Intent(mContext, PlaybackActivity.class);
                            else if (fileName.endsWith(".JPG"))
                                intent = new Intent(mContext, ImageActivity.class);
                            else {
                                closeWaitDialog();
                                return;
                            }
                            // Both target screens take the same extras, keyed by the
                            // ImageActivity.INTENT_DATA names: file name, position, and the
                            // current folder's total count.
                            intent.putExtra(String.valueOf(ImageActivity.INTENT_DATA.NAME), fileName);
                            intent.putExtra(String.valueOf(ImageActivity.INTENT_DATA.POS), position);
                            intent.putExtra(String.valueOf(ImageActivity.INTENT_DATA.TOTAL_FILE_COUNT), RealCam.getFileItemCount(mFolderType));
                            // Playback starts before the screen opens; on failure a toast appears
                            // and no screen opens.
                            boolean isStartPlay = RealCam.startDeviceFilePlay(0, position, 0);
                            closeWaitDialog();
                            if (!isStartPlay) {
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, R.string.Start_play_device_false, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                // Set only on the success path, just before the new screen starts.
                                MainActivity.mIsCloseJNILibrary = false;
                                mContext.startActivity(intent);
                            }
                        }
                    });
                }
            }
        });

        page_title = (LinearLayout) mInfalteView.findViewById(R.id.page_title);
        page_title.setBackgroundColor(Color.rgb(40, 151, 148));
        tvTitle = (TextView) mInfalteView.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.File);
        ivTitleLeft = (ImageView) mInfalteView.findViewById(R.id.ivTitleLeft);
        ivTitleRight = (ImageView) mInfalteView.findViewById(R.id.ivTitleRight);
        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleLeft.setVisibility(View.VISIBLE);
        ivTitleRight.setImageResource(R.drawable.cancel_btn);
        ivTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	Log.d("Marlo", "showFileFolderSetting ivTitleRight click");
            	// Resets the level at once, so the next showing starts at root; the dismiss
            	// override then leaves device file mode.
            	mFolderType = FILE_FOLDER_ROOT;
            	mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        });
        ivTitleLeft.setImageResource(R.drawable.ic_back2);
        ivTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // At root, back leaves device file mode and closes; inside a folder it
                        // first checks the card, then tries to return to root.
                        if (mFolderType == FILE_FOLDER_ROOT) {
                            RealCam.exitDeviceFile();
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                }
                            });
                        } else if (mFolderType == FILE_FOLDER_SDCARD) {
                            if (!RealCam.getPlyBkSD_Plugged()) {
                                Log.d("Tobin","sd not plugged. dismiss window");
                                mContext.runOnUiThread(new Runnable() {
                                      @Override
                                      public void run() {
                                          toastMsg(R.string.reopen_SD_card);
                                          dismiss();
                                      }
                                  });
                                return;
                            }
                            openWaitDialog();
                            // Here switchToFileFolder(0) returns to the folder list; the level
                            // goes back to root only if it succeeds.
                            if (RealCam.switchToFileFolder(0)) {
                                mFolderType = FILE_FOLDER_ROOT;
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        simpleAdapter_grid.notifyDataSetChanged();
                                    }
                                });
                            } else
                                toastMsg(R.string.Switch_file_folder_fail);
                            closeWaitDialog();
                        }
                    }
                });
            }
        });

        loadFileListTest();
    }

    /**
     * Posted to the UI thread, and shown only if hidden, so workers may call it repeatedly without
     * stacking dialogs.
     */
    private void openWaitDialog()
    {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mProgressDialog.isShowing()) mProgressDialog.show();
            }

        });
    }

    private void closeWaitDialog()
    {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog.isShowing())
                {
                    // Unwraps the dialog's context to reach the base context; when that is an
                    // activity, the dialog is dismissed only while it is neither finishing nor
                    // destroyed, so no dismiss is attempted on a dead window.
                    Context context = ((ContextWrapper)mProgressDialog.getContext()).getBaseContext();

                    if (context instanceof Activity)
                    {
                        Activity activity = (Activity)context;
                        if (!activity.isFinishing() && !activity.isDestroyed())
                            mProgressDialog.dismiss();
                    }
                    else
                        mProgressDialog.dismiss();
                }
            }
        });
    }

    public void setExcuator(ExecutorService executorService) {
        mExecutorService = executorService;
    }

    /**
     * Fills mfilesList with 20 maps, "ABC0" to "ABC19", each holding under JSONOBJ a JSONObject
     * whose "NAME" key holds the name.
     */
    private void loadFileListTest() {
        for (int i = 0; i < 20; i++) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(FileFolderPopWindow.FileOpt.NAME.toString(),"ABC"+i);
                Map<String, JSONObject> mFileObjMap = new HashMap<>();
                mFileObjMap.put(JSONOBJ, jsonObject);
                mfilesList.add(mFileObjMap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callable from worker threads because it posts; types other than String and Integer show
     * nothing.
     */
    private void toastMsg(final Object obj) {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                if (obj instanceof String) {
                    Toast.makeText(mContext, (String) obj, Toast.LENGTH_SHORT).show();

                } else if (obj instanceof Integer) {
                    Toast.makeText(mContext, (Integer) obj, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Each showing starts at the folder list, and setting the adapter again makes the grid
        // re-query RealCam before it appears.
        mFolderType = FILE_FOLDER_ROOT;
        gv_file_list.setAdapter(simpleAdapter_grid);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        // Every close path runs this, so device file mode and video-info parsing are switched off
        // before the window goes.
        RealCam.exitDeviceFile();
        RealCam.parseVideoFileInfo(false);
        super.dismiss();
    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
    }

    class FolderViewHolder{
        ImageView img_phone_file;
        TextView txt_file_name;
    }
}
