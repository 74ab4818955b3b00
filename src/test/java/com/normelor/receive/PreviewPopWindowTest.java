/*
 * Runs the shared settings-popup tests on MainActivity. The screen is reached from
 * WiFiListActivity, the popup opens from the iv_camera_setting button, and firmware images are
 * written under PreviewPopWindow.FW_PATH. The class adds one check on the camera selector.
 */
package com.normelor.receive;

import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.melrelia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** MainActivity's popup (J22); the steps both popups share are in SettingsPopup. */
@RunWith(RobolectricTestRunner.class)
public class PreviewPopWindowTest extends SettingsPopup {
    public PreviewPopWindowTest() {
        super(WiFiListActivity.class, R.id.iv_camera_setting, PreviewPopWindow.FW_PATH);
    }

    // J22
    @Test
    public void onlyCamerasFwInfoEnablesCanBePicked() throws Exception {
        // With 9 stored at op 0x92, only row 0 of the camera spinner stays enabled. The value at
        // 0x92 must then turn to 1 while row 0 stays selected.
        live.camera.setValue(0x92, 9);
        openSettings();
        Spinner cameras = view(R.id.sp_cam_select);
        ArrayAdapter<?> adapter = (ArrayAdapter<?>) cameras.getAdapter();
        assertTrue(adapter.isEnabled(0));
        assertFalse(adapter.isEnabled(1));
        waitForValue(0x92, 1);
        assertEquals(0, cameras.getSelectedItemPosition());
    }
}
