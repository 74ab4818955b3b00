/*
 * Shared Robolectric tests for the live screen's settings popup. Each subclass supplies its own
 * list screen, settings button id and firmware folder. Every test gets a fresh fixture with one
 * JPEG frame under SSID 305WF-SET. It opens the live screen, waits for a frame, taps settings and
 * waits for the popup, then drives the popup's controls and checks the values the test camera
 * holds. The helpers idle the main looper until a value, an alert message or a screen state
 * appears. tearDown closes the screens and the camera after each test.
 */
package com.normelor.receive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.melrelia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.CRC32;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The steps both settings popups share, run once per screen (each screen has its own handlers):
 * NewPreviewPopWindowTest (NewMainActivity) and PreviewPopWindowTest (MainActivity).
 */
public abstract class SettingsPopup {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    LiveCamera live;
    Activity activity;
    PopupWindow popup;
    /**
     * These are set once by the subclass constructor. mFwFolder is where image writes its firmware
     * files.
     */
    final Class<? extends Activity> mListClass;
    final int mSettingsId;
    final String mFwFolder;

    SettingsPopup(Class<? extends Activity> listClass, int settingsId, String fwFolder) {
        mListClass = listClass;
        mSettingsId = settingsId;
        mFwFolder = fwFolder;
    }

    @Before
    public void setUp() throws Exception {
        live = new LiveCamera(tmp.newFolder("media"));
        // A single JPEG frame is enough for showLive's wait to see a drawable in gl_previewJPG.
        live.jpegs(1);
        live.start("305WF-SET");
    }

    @After
    public void tearDown() throws Exception {
        live.close();
    }

    /** Opens the live screen from its list and waits for its first frame. */
    void openLive() throws Exception {
        showLive(live.open(mListClass));
    }

    void showLive(Activity shown) throws Exception {
        activity = shown;
        final ImageView frame = activity.findViewById(R.id.gl_previewJPG);
        LiveCamera.waitFor(() -> frame.isShown() && frame.getDrawable() != null);
    }

    void tapSettings() throws Exception {
        activity.findViewById(mSettingsId).performClick();
        popup = shadowOf(live.app).getLatestPopupWindow();
        // The popup is taken as the latest one the application showed. The wait lets the looper
        // run until it reports showing.
        LiveCamera.waitFor(() -> popup.isShowing());
    }

    void openSettings() throws Exception {
        openLive();
        tapSettings();
    }

    <T extends View> T view(int id) {
        // Looks ids up in the popup's content view, so only views of the popup layout are found
        // here.
        return popup.getContentView().findViewById(id);
    }

    void waitForValue(final int op, final int value) throws InterruptedException {
        LiveCamera.waitFor(() -> live.camera.getValue(op) == value);
    }

    /** A finger put on the bar's thumb, moved to the given share of its width, lifted. */
    static void drag(SeekBar bar, float share) {
        // The drag starts at the thumb's centre and ends at the given share of the track between
        // the paddings. For example, left padding 10, right padding 10, width 220 and share 0.75
        // give 10 + 0.75·200 = 160.
        float from = bar.getPaddingLeft() + bar.getThumb().getBounds().centerX();
        float to = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN, a MOVE at the midpoint, a MOVE at the target, then UP, each 50 ms apart on the
        // event clock.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, to, y, 0));
    }

    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper lets the button's handler, and anything it posts, run before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null when there is no alert or the latest one is dismissed, so a wait cannot match
        // a message that is already gone.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    void waitForAlert(int message) throws InterruptedException {
        final String text = live.app.getString(message);
        LiveCamera.waitFor(() -> text.equals(alertMessage()));
    }

    void changePassword(String pwd) throws InterruptedException {
        view(R.id.btn_pwd_setting).performClick();
        // The password dialog has to be showing before its input field is looked up and filled.
        LiveCamera.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_pwd_input)).setText(pwd);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    void pair() throws InterruptedException {
        view(R.id.btn_pairing).performClick();
        LiveCamera.waitFor(() -> alertMessage() != null);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** A firmware image as the camera takes it: tag, CRC-32 of bytes 8.., TX version at 28. */
    File image(String name, String tag, String version, int crcSlip) throws Exception {
        // Layout: the tag goes in bytes 0–3, the CRC in bytes 4–7, the version length in byte 28
        // and the version text from byte 29 on. The version must fit in the 35 bytes left.
        byte[] image = new byte[64];
        System.arraycopy(tag.getBytes(), 0, image, 0, 4);
        image[28] = (byte) version.length();
        System.arraycopy(version.getBytes(), 0, image, 29, version.length());
        CRC32 crc = new CRC32();
        // The CRC covers bytes 8 to 63, so neither the tag nor the CRC field itself feeds into it.
        crc.update(image, 8, image.length - 8);
        // A nonzero crcSlip stores a checksum that does not match the bytes; 0 stores the true
        // one.
        long value = crc.getValue() + crcSlip;
        for (int i = 0; i < 4; i++) {
            // Stored little-endian: byte 4 gets the lowest 8 bits of the value.
            image[4 + i] = (byte) (value >> (8 * i));
        }
        File file = new File(mFwFolder, name);
        // The firmware folder may not exist yet in a fresh test.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), image);
        return file;
    }

    /** Update with the path typed in; waits for the message it ends in. */
    void update(String path, int message) throws InterruptedException {
        ((EditText) view(R.id.et_fw_path)).setText(path);
        view(R.id.btn_update_fw).performClick();
        waitForAlert(message);
    }

    // J8, J22
    @Test
    public void openingShowsCameraValuesControlsSetThem() throws Exception {
        // Values set on the camera before opening must show up on the brightness, chroma and
        // volume controls.
        live.camera.setValue(0x80, 40);
        live.camera.setValue(0x81, 50);
        live.camera.setValue(0x8C, 3);
        openSettings();
        final SeekBar brightness = view(R.id.sb_brightness);
        LiveCamera.waitFor(() -> brightness.getProgress() == 40 && ((SeekBar) view(R.id.sb_chroma)).getProgress() == 50
                && ((SeekBar) view(R.id.sb_device_volume)).getProgress() == 3);
        assertEquals(live.app.getString(R.string.Brightness) + ": 40", ((TextView) view(R.id.tv_brightness)).getText().toString());
        drag(brightness, 0.75f);
        // A 75% drag must carry the bar well past the 40 it started at. The camera must then
        // receive that same progress at op 0x80.
        assertTrue(brightness.getProgress() > 150);
        waitForValue(0x80, brightness.getProgress());
        ((Spinner) view(R.id.sp_mirror_flip)).setSelection(3);
        waitForValue(48, 2);
        ((Spinner) view(R.id.sp_sensor_power_freq)).setSelection(2);
        waitForValue(64, 2);
    }

    // J9, J22 (Same_PWD cannot show: the screens compare with the empty password getExtraFromIntent sets)
    @Test
    public void eightCharPasswordGoesToCameraOtherLengthsToast() throws Exception {
        SharedPreferences prefs = live.app.getSharedPreferences("NormeLorSetting", Context.MODE_PRIVATE);
        // Two networks are saved, so the camera's row is 1. Only that entry's password may change.
        prefs.edit().putString("SSID_LIST", "[{\"NAME\":\"305WF-A\",\"PWD\":\"11111111\"},"
                + "{\"NAME\":\"305WF-SET\",\"PWD\":\"12345678\"}]").commit();
        showLive(live.open(mListClass, 1));
        tapSettings();
        // "abc" is not 8 characters, so it gives only the hint toast. "abcd1234" reaches the
        // camera and finishes the screen with result 101 and a PWD extra.
        changePassword("abc");
        LiveCamera.waitFor(() -> live.app.getString(R.string.hint_8_2).equals(ShadowToast.getTextOfLatestToast()));
        changePassword("abcd1234");
        LiveCamera.waitFor(() -> activity.isFinishing());
        assertEquals("abcd1234", live.camera.getPassword());
        assertEquals(101, shadowOf(activity).getResultCode());
        assertEquals("abcd1234", shadowOf(activity).getResultIntent().getStringExtra("PWD"));
        // The result is handed to the list screen by hand; the list's result handler is what
        // rewrites SSID_LIST.
        shadowOf(live.list.get()).receiveResult(activity.getIntent(), 101, shadowOf(activity).getResultIntent());
        assertEquals("[{\"NAME\":\"305WF-A\",\"PWD\":\"11111111\"},{\"NAME\":\"305WF-SET\",\"PWD\":\"abcd1234\"}]",
                prefs.getString("SSID_LIST", ""));
    }

    // J10, J22
    @Test
    public void pairingClosesScreenSecondPairingShowsBound() throws Exception {
        openSettings();
        // The first pairing must finish the screen and leave 1 at op 0x91.
        pair();
        LiveCamera.waitFor(() -> activity.isFinishing());
        assertEquals(1, live.camera.getValue(0x91));
        // The finished screen is ended before the row is tapped again and a new live screen is
        // built.
        live.live.pause().stop().destroy();
        ListView rows = live.list.get().findViewById(R.id.lv_wifi);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        showLive(live.show(shadowOf(live.list.get()).getNextStartedActivity()));
        tapSettings();
        pair();
        // A second pairing only shows the already-bound alert, and the screen stays open.
        waitForAlert(R.string.Device_has_been_bound_please_do_not_bind_repeatedly);
        assertFalse(activity.isFinishing());
    }

    // J10, J22
    @Test
    public void rfModeSendsCommandAndCloses() throws Exception {
        // Starting op 0x8E at 9 lets the wait see the command change it to 0.
        live.camera.setValue(0x8E, 9);
        openSettings();
        view(R.id.btn_rf_mode).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitForValue(0x8E, 0);
        // After the camera takes the command, the mode alert must appear. Confirming it finishes
        // the screen.
        waitForAlert(R.string.TX_will_change_to_PWiFi_mode);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    // J11, J22
    @Test
    public void loadFileListsFolderGoodImageUpdatesCamera() throws Exception {
        File good = image("good.bin", "SNFW", "2.0.0.1", 0);
        openSettings();
        view(R.id.btn_load_file).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lv_fw_path);
        int row = 0;
        // Searches the chooser's rows for the file's path; the file must be listed, or the index
        // runs past the end.
        while (!good.getPath().equals(list.getAdapter().getItem(row))) {
            row++;
        }
        // Picking a row must close the chooser. The update button then uses the chosen path.
        list.performItemClick(null, row, 0);
        assertFalse(dialog.isShowing());
        view(R.id.btn_update_fw).performClick();
        waitForAlert(R.string.Update_FW_Success);
        assertEquals("2.0.0.1", live.camera.getFwVersion());
    }

    // J11, J22
    @Test
    public void badImagesEndInTheirMessages() throws Exception {
        File tag = image("tag.bin", "XXFW", "2.0.0.1", 0);
        File same = image("same.bin", "SNFW", "1.0.0.0", 0);
        File crc = image("crc.bin", "SNFW", "2.0.0.1", 1);
        openSettings();
        update(tag.getPath(), R.string.File_TAG_Error);
        // Each failure alert is dismissed first, so the next wait matches only the new message.
        press(DialogInterface.BUTTON_POSITIVE);
        update(same.getPath(), R.string.Same_FW_Version);
        press(DialogInterface.BUTTON_POSITIVE);
        ((EditText) view(R.id.et_fw_path)).setText("");
        view(R.id.btn_update_fw).performClick();
        assertEquals(live.app.getString(R.string.Load_file_fail), ShadowToast.getTextOfLatestToast());
        update(crc.getPath(), R.string.Update_Firmware_fail_CRC_Error);
        // None of the failed updates may change the camera's firmware version.
        assertEquals("1.0.0.0", live.camera.getFwVersion());
    }
}
