/*
 * Walks the screens under Robolectric, from the Wi-Fi list to the main screen and on to help. It
 * checks that the main screen's help control starts HelpActivity, that the help screen shows the
 * version text, and that its back control finishes it.
 */
package com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.melrelia.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.normelor.receive.NewMainActivity;
import com.normelor.receive.NewWiFiListActivity;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    ActivityController<NewMainActivity> mMain;

    @After
    public void tearDown() {
        // Runs the main activity through pause, stop and destroy so that it does not outlive the
        // test.
        mMain.pause().stop().destroy();
    }

    // J13
    @Test
    public void helpShowsVersionAndBackCloses() throws Exception {
        // The SSID is given in quotes, the form WifiAdmin.getSSID returns for a connected network.
        Host.joinCamera(RuntimeEnvironment.getApplication(), "\"305WF-A\"");
        // The saved list has a single entry, so item 0 of the list view is this camera.
        RuntimeEnvironment.getApplication().getSharedPreferences("NormeLorSetting", Context.MODE_PRIVATE).edit()
                .putString("SSID_LIST", "[{\"NAME\":\"305WF-A\",\"PWD\":\"12345678\"}]").commit();
        Activity list = Robolectric.setupActivity(NewWiFiListActivity.class);
        ((ListView) list.findViewById(R.id.lv_wifi)).performItemClick(null, 0, 0);
        // The main screen is built from the intent the list click started, so it receives whatever
        // extras the list put there.
        mMain = Robolectric.buildActivity(NewMainActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        mMain.get().findViewById(R.id.lin_help).performClick();
        // The help click is expected to have started exactly the intent checked next.
        Intent intent = shadowOf(mMain.get()).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        // HelpActivity is built from that same intent, so it sees the extras the main screen
        // passed.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        assertTrue(Host.screenText(help.getWindow().getDecorView()).contains("Version:18.0.4"));
        help.findViewById(R.id.lin_back).performClick();
        // isFinishing is true once finish() has been called, even before the activity is
        // destroyed.
        assertTrue(help.isFinishing());
    }
}
