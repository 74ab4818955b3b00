/*
 * Drives the old live screen, MainActivity reached from WiFiListActivity, against LiveCamera.
 * LiveCamera's media folder holds a card/ tree that serves as the camera's SD card, with the
 * folders 100MEDIA and 101MEDIA. openMain, openFolder and openFile reach a folder's files and
 * build the viewer activity from the intent the app starts. The live screen is paused before that
 * build and stopped after it. Renaming card/ to pulled takes the card away. The tests cover a
 * snapshot stored on the card, folder navigation, video playback with pause, next and previous
 * file, download and card removal, unsigned index and position bytes, and photo display.
 */
package com.normelor.receive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melrelia.R;
import com.normelor.RealCam;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static com.normelor.receive.LiveCamera.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera's SD card from the old live screen: snapshot, folders, playback, photo. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCardTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    LiveCamera live;
    File folder;
    MainActivity main;
    /**
     * Kept, so tearDown can destroy a viewer that a test left open.
     */
    ActivityController<? extends Activity> viewer;

    @Before
    public void setUp() throws Exception {
        live = new LiveCamera(tmp.newFolder("media"));
        folder = new File(live.media, "card/100MEDIA");
        folder.mkdirs();
        new File(live.media, "card/101MEDIA").mkdirs();
        // Makes live0.jpg, the picture that snapshots and photos are compared with.
        live.jpegs(1);
    }

    @After
    public void tearDown() throws Exception {
        if (viewer != null) {
            viewer.pause().stop().destroy();
        }
        live.close();
        MainActivity.mIsCloseJNILibrary = true; // as MainActivity.onRestart sets it on a phone
    }

    /** A raw H.264 stream: SPS, PPS, then `frames` small slices (the first an IDR). */
    static byte[] h264(int frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An SPS (0x67) and a PPS (0x68), each after a 4-byte start code.
        out.writeBytes(new byte[]{0, 0, 0, 1, 0x67, 0x42, 0x1E, 0, 0, 0, 1, 0x68, 0x38});
        for (int i = 0; i < frames; i++) {
            // Each slice is a start code 00 00 00 01, one NAL header byte, and 35 filler bytes of
            // 0x11.
            byte[] slice = new byte[40];
            Arrays.fill(slice, 5, 40, (byte) 0x11);
            slice[3] = 1;
            // 0x65 marks an IDR slice and 0x41 a non-IDR slice.
            slice[4] = (byte) (i == 0 ? 0x65 : 0x41);
            out.writeBytes(slice);
        }
        return out.toByteArray();
    }

    void openMain() throws Exception {
        live.start("305WF-SD");
        main = (MainActivity) live.open(WiFiListActivity.class);
        // Waits until the folder button is shown before a test taps it.
        waitFor(() -> main.findViewById(R.id.iv_folder).getVisibility() == View.VISIBLE);
    }

    static String names(GridView grid) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each name is followed by a space, so an expected listing such as "A.MP4 B.JPG " ends
            // with a space.
            text.append(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.txt_file_name)).getText()).append(' ');
        }
        return text.toString();
    }

    /** Opens the folder browser from the live screen and then its first folder. */
    PopupWindow openFolder(String files) throws Exception {
        openMain();
        main.findViewById(R.id.iv_folder).performClick();
        waitFor(() -> shadowOf(live.app).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(live.app).getLatestPopupWindow();
        GridView grid = popup.getContentView().findViewById(R.id.gv_file_list);
        // The popup first lists the card's two folders.
        assertEquals("100MEDIA 101MEDIA ", names(grid));
        grid.performItemClick(null, 0, 0);
        waitFor(() -> names(grid).equals(files));
        return popup;
    }

    /** Taps file `position` in the open folder and builds the viewer the app starts. */
    Activity openFile(PopupWindow popup, int position) throws Exception {
        ((GridView) popup.getContentView().findViewById(R.id.gv_file_list)).performItemClick(null, position, 0);
        // A one-element array, because the lambda can only assign through an effectively final
        // variable.
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(main).getNextStartedActivity()) != null);
        // The live screen is paused before the viewer is built and stopped after it, the order
        // Android uses when one activity starts another.
        live.live.pause();
        viewer = Robolectric.buildActivity(Class.forName(intent[0].getComponent().getClassName()).asSubclass(Activity.class), intent[0]).setup();
        live.live.stop();
        return viewer.get();
    }

    static boolean dialogSays(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Compares the latest showing alert's text with the resource's string.
        return dialog != null && dialog.isShowing()
                && dialog.getContext().getString(message).equals(shadowOf(dialog).getMessage().toString());
    }

    // J17
    @Test
    public void deviceSnapshotLandsOnTheCard() throws Exception {
        openMain();
        main.findViewById(R.id.iv_snapshot).performClick();
        waitFor(() -> main.getString(R.string.Device_snapshot_success).equals(ShadowToast.getTextOfLatestToast()));
        // The snapshot is saved in 100MEDIA as SNAP0000.JPG, byte-for-byte the same as the live
        // frame.
        assertArrayEquals(Files.readAllBytes(new File(live.media, "live0.jpg").toPath()), Files.readAllBytes(new File(folder, "SNAP0000.JPG").toPath()));
        // With card/ renamed, the next snapshot must report that there is no SD card.
        new File(live.media, "card").renameTo(new File(live.media, "pulled"));
        main.findViewById(R.id.iv_snapshot).performClick();
        waitFor(() -> main.getString(R.string.Device_SD_Card_Not_Exist).equals(ShadowToast.getTextOfLatestToast()));
    }

    // J18
    @Test
    public void folderBrowserShowsFoldersThenFiles() throws Exception {
        Files.write(new File(folder, "A.MP4").toPath(), h264(20));
        Files.copy(new File(live.media, "live0.jpg").toPath(), new File(folder, "B.JPG").toPath());
        PopupWindow popup = openFolder("A.MP4 B.JPG ");
        GridView grid = popup.getContentView().findViewById(R.id.gv_file_list);
        // The left title button goes back to the folder list.
        popup.getContentView().findViewById(R.id.ivTitleLeft).performClick();
        waitFor(() -> names(grid).equals("100MEDIA 101MEDIA "));
        // The right title button closes the popup.
        popup.getContentView().findViewById(R.id.ivTitleRight).performClick();
        waitFor(() -> !popup.isShowing());
    }

    static void doubleTap(View view) {
        view.performClick();
        view.performClick();
    }

    // J19
    @Test
    public void videoPlaysFromTheCard() throws Exception {
        Files.write(new File(folder, "A.MP4").toPath(), h264(40));
        Files.write(new File(folder, "B.MP4").toPath(), h264(20));
        Activity play = openFile(openFolder("A.MP4 B.MP4 "), 0);
        TextView total = play.findViewById(R.id.total_time), now = play.findViewById(R.id.now_time);
        SeekBar seek = play.findViewById(R.id.seek);
        // The totals fit 20 frames per second: 40 frames show as 00:00:02, 20 as 00:00:01, and
        // 2600 as 00:02:10.
        assertEquals("00:00:02", total.getText().toString());
        waitFor(() -> seek.getProgress() == 1 && now.getText().toString().equals("00:00:01/"));
        View pause = play.findViewById(R.id.play_btn);
        pause.performClick();
        // The button shows the play icon while paused and the stop icon while playing.
        assertEquals(R.drawable.ic_play, shadowOf(pause.getBackground()).getCreatedFromResId());
        pause.performClick();
        assertEquals(R.drawable.ic_stop, shadowOf(pause.getBackground()).getCreatedFromResId());
        // The first tap moves on to B (1 s long), and the second goes past the last file, which
        // gives the all-played dialog.
        doubleTap(play.findViewById(R.id.iv_forward));
        waitFor(() -> total.getText().toString().equals("00:00:01"));
        waitFor(() -> dialogSays(R.string.All_videos_are_played));
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        // The previous button goes back to A, the 2 s file.
        doubleTap(play.findViewById(R.id.iv_backword));
        waitFor(() -> total.getText().toString().equals("00:00:02"));
        // No screen asks for speed 2: the camera's download is started as the app's call makes it.
        assertTrue(RealCam.startDeviceFilePlay(0, 0, 2));
        // The download is complete once the finish dialog shows.
        waitFor(() -> dialogSays(R.string.File_download_finish));
        // A progress dialog reached 100.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && ((ProgressDialog) d).getProgress() == 100));
        assertTrue(PlaybackActivity.DOWNLOAD_PATH.endsWith("Documents/iRearCam2/DownloadFiles"));
        File[] saved = new File(PlaybackActivity.DOWNLOAD_PATH).listFiles();
        // The saved file must hold A's exact bytes.
        assertArrayEquals(h264(40), Files.readAllBytes(saved[0].toPath()));
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        new File(live.media, "card").renameTo(new File(live.media, "pulled"));
        // Removing the card during playback must show the unplug dialog.
        waitFor(() -> dialogSays(R.string.SD_card_unplug));
        // The dialog's negative button closes the player.
        SettingsPopup.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(play.isFinishing());
        viewer.pause().stop().destroy();
        viewer = null;
        // The live screen comes back, and a new frame must replace the earlier drawable.
        live.live.restart().start().resume();
        ImageView preview = main.findViewById(R.id.gl_previewJPG);
        Drawable before = preview.getDrawable();
        waitFor(() -> LiveViewTest.showsFrame(main) && preview.getDrawable() != before);
    }

    // J19: a file index and a position past 127 in the camera's bytes
    @Test
    public void indexAndPositionBytesAreUnsigned() throws Exception {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < 129; i++) {
            // Two-letter names from AA to EY keep alphabetical order equal to index order, for 129
            // files.
            String name = "" + (char) ('A' + i / 26) + (char) ('A' + i % 26) + ".MP4";
            // File 128 has 2600 frames, which gives 130 s, or 00:02:10.
            Files.write(new File(folder, name).toPath(), h264(i == 128 ? 2600 : 1));
            names.append(name).append(' ');
        }
        // Index 128 does not fit in a signed byte.
        PlaybackActivity play = (PlaybackActivity) openFile(openFolder(names.toString()), 128);
        SeekBar seek = play.findViewById(R.id.seek);
        waitFor(() -> seek.getProgress() == 1);
        assertEquals("00:02:10", ((TextView) play.findViewById(R.id.total_time)).getText().toString());
        // Paused first, so the bar's move to 128 comes from the frame sent below.
        play.findViewById(R.id.play_btn).performClick();
        // Byte 2 is 0x80; read unsigned it gives position 128 rather than -128.
        play.mCallback.onVideo(0, new byte[]{(byte) 0xAA, 0, (byte) 0x80, 0, 0x41, 0, 2, 3}, (byte) 0);
        waitFor(() -> seek.getProgress() == 128);
    }

    // J20
    @Test
    public void photoShowsInImageActivity() throws Exception {
        Files.copy(new File(live.media, "live0.jpg").toPath(), new File(folder, "B.JPG").toPath());
        ImageView photo = openFile(openFolder("B.JPG "), 0).findViewById(R.id.iv_photo);
        waitFor(() -> photo.getDrawable() != null);
        // The photo keeps the test JPEG's 64-pixel width.
        assertEquals(64, photo.getDrawable().getIntrinsicWidth());
    }
}
