/*
 * The start command (README): launches the two launcher screens under Robolectric on a host that
 * Host prepares, saves a PNG of each under target/screens/ and prints the text on it.
 * Run with: mvn -B test -Dtest=Start
 */
package stubs.host;

import android.app.Activity;
import android.app.Application;

import com.normelor.receive.NewWiFiListActivity;
import com.normelor.receive.WiFiListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    static final String CAMERA_SSID = "305WF-START";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.joinCamera(app, "\"" + CAMERA_SSID + "\"");
        show(Robolectric.buildActivity(NewWiFiListActivity.class).setup().get(), "NewWiFiListActivity");
        show(Robolectric.buildActivity(WiFiListActivity.class).setup().get(), "WiFiListActivity");
    }

    static void show(Activity activity, String name) throws Exception {
        shadowOf(activity.getMainLooper()).idle();
        File png = Host.screenshot(activity, name);
        System.out.println("=== " + name + " (" + png + ")");
        System.out.println(Host.screenText(activity.getWindow().getDecorView()));
    }
}
