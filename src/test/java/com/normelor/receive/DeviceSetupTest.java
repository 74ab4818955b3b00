/*
 * Checks that the old live screen, MainActivity, starts NormeLorDeviceSetupActivity for a result
 * and applies what comes back. openMain joins the phone to a Wi-Fi network through Host and builds
 * the live screen. runSetup then takes the intent the live screen started and builds the setup
 * screen from it. It fills that screen's fields, taps a button and feeds the setup screen's result
 * code and intent back. Each test must call openMain first, since tearDown ends the controller it
 * stores.
 */
package com.normelor.receive;

import android.content.Intent;
import android.widget.EditText;

import com.melrelia.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceSetupTest {
    ActivityController<MainActivity> mMain;

    @After
    public void tearDown() {
        mMain.pause().stop().destroy();
    }

    /** The old live screen, on the Wi-Fi network ssid (no camera is needed for setup). */
    MainActivity openMain(String ssid) throws Exception {
        Host.joinCamera(RuntimeEnvironment.getApplication(), ssid);
        mMain = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        return mMain.get();
    }

    /** Fills the setup screen the live screen started, taps button and hands its result back. */
    static void runSetup(MainActivity main, int button, int[] fields, String... texts) {
        // Takes the most recent startActivityForResult intent, so the live screen must already
        // have started the setup screen when this is called.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        NormeLorDeviceSetupActivity setup = Robolectric.buildActivity(NormeLorDeviceSetupActivity.class, intent).setup().get();
        // fields and texts pair by index: texts[i] goes into the field whose id is fields[i].
        for (int i = 0; i < fields.length; i++) {
            ((EditText) setup.findViewById(fields[i])).setText(texts[i]);
        }
        setup.findViewById(button).performClick();
        // The tapped button must finish the setup screen, or there would be no result to hand
        // back.
        assertTrue(setup.isFinishing());
        shadowOf(main).receiveResult(intent, shadowOf(setup).getResultCode(), shadowOf(setup).getResultIntent());
    }

    // J24
    @Test
    public void noSsidAtStartOpensSetupAndPasswordComesBack() throws Exception {
        // The SSID is two quotes with nothing between them; the live screen answers with the
        // Error_device dialog and then starts setup.
        MainActivity main = openMain("\"\"");
        assertEquals(main.getString(R.string.Error_device), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        runSetup(main, R.id.btn_setup_password, new int[] {R.id.et_setup_ssid, R.id.et_setup_password}, "305WF-NEW", "abcd1234");
        assertTrue(Host.screenText(main.getWindow().getDecorView()).contains("Set Password..."));
        assertEquals("305WF-NEW", main.StrTargetSSID);
        assertEquals("abcd1234", main.StrTargetPWD);
    }

    // J24
    @Test
    public void resolutionIconOpensSetupAndChannelComesBack() throws Exception {
        MainActivity main = openMain("\"305WF-A\"");
        main.findViewById(R.id.live_text_resolution).performClick();
        // Only the channel field is filled, and the live screen reports that channel in its status
        // text.
        runSetup(main, R.id.btn_setup_channel, new int[] {R.id.et_setup_channel}, "6");
        assertTrue(Host.screenText(main.getWindow().getDecorView()).contains("Set To Channel 6..."));
    }
}
