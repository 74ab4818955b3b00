/*
 * Drives NewMainActivity's settings popup through SettingsPopup. It passes the list screen that
 * opens the live screen, the settings button id and NewPreviewPopWindow.FW_PATH. The single test
 * checks that the direction, VGA and reset values reach the camera, and that the line switch shows
 * and hides the line.
 */
package com.normelor.receive;

import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.melrelia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** NewMainActivity's popup; the steps both popups share are in SettingsPopup. */
@RunWith(RobolectricTestRunner.class)
public class NewPreviewPopWindowTest extends SettingsPopup {
    public NewPreviewPopWindowTest() {
        super(NewWiFiListActivity.class, R.id.lin_setting, NewPreviewPopWindow.FW_PATH);
    }

    // J8
    @Test
    public void directionVgaResetReachCameraLineSwitchHidesLine() throws Exception {
        // Value 48 starts at 9, so the wait after the direction tap proves the screen wrote 0.
        live.camera.setValue(48, 9);
        openLive();
        activity.findViewById(R.id.lin_switchDirection).performClick();
        waitForValue(48, 0);
        tapSettings();
        ((RadioButton) view(R.id.rb_vga)).performClick();
        waitForValue(0x8B, 1);
        view(R.id.tvReset).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming reset sends 65 to both 0x80 and 0x83, and the chroma bar shows 65 as well.
        waitForValue(0x80, 65);
        waitForValue(0x83, 65);
        assertEquals(65, ((SeekBar) view(R.id.sb_chroma)).getProgress());
        final View line = activity.findViewById(R.id.line);
        view(R.id.switchButton).performClick();
        assertEquals(View.VISIBLE, line.getVisibility());
        view(R.id.tv_cancel).performClick();
        // Waits for the line to become GONE after cancel instead of checking at once.
        LiveCamera.waitFor(() -> line.getVisibility() == View.GONE);
    }
}
