/*
 * Checks that turning to landscape resizes the picture view to fill the screen height at 16:9.
 * This is tested on the live screen from each list screen in turn, then on the playback screen.
 * Between the two live screens the fixture is closed and restarted under a new SSID, and tearDown
 * closes it once more.
 */
package com.normelor.receive;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.melrelia.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RotationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    LiveCamera live;

    @After
    public void tearDown() throws Exception {
        live.close();
    }

    /** Turns the phone to landscape: the screen's 16:9 picture then fills the height. */
    static void turn(ActivityController<? extends Activity> screen, int picture) {
        // The new qualifier reaches the screen only through configurationChange, and the layout
        // size is read after that.
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        int height = screen.get().getResources().getDisplayMetrics().heightPixels;
        ViewGroup.LayoutParams params = screen.get().findViewById(picture).getLayoutParams();
        assertEquals(height, params.height);
        // Integer arithmetic: a height of 1080 expects a width of 1080 * 16 / 9 = 1920.
        assertEquals(height * 16 / 9, params.width);
        // Portrait is restored so the next screen built in this test starts upright.
        RuntimeEnvironment.setQualifiers("+port");
    }

    // J26
    @Test
    public void turningRelaysOutLiveAndPlaybackScreens() throws Exception {
        live = new LiveCamera(tmp.newFolder("media"));
        live.start("305WF-TURN");
        live.open(NewWiFiListActivity.class);
        turn(live.live, R.id.preview1);
        // Closing ends both screens and the test camera, so start can set up a fresh camera for
        // the second SSID.
        live.close();

        live.start("MH-TURN");
        Activity main = live.open(WiFiListActivity.class);
        turn(live.live, R.id.preview1);
        Intent intent = new Intent(main, PlaybackActivity.class);
        // The NAME extra gives the file the playback screen is asked to show.
        intent.putExtra(String.valueOf(ImageActivity.INTENT_DATA.NAME), "A.MP4");
        ActivityController<PlaybackActivity> playback = Robolectric.buildActivity(PlaybackActivity.class, intent).setup();
        turn(playback, R.id.preview2);
        playback.pause().stop().destroy();
    }
}
