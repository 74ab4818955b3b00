/*
 * The start command (README): starts the camera stand-in serving stubs/live, launches the two
 * launcher screens under Robolectric on a host that Host prepares, opens the camera from the new
 * list, and saves a PNG of each screen (the live one with a frame on it) under target/screens/,
 * printing the text on it. Run with: mvn -B test -Dtest=Start
 */
package stubs.host;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrelia.R;
import com.normelor.receive.LiveCamera;
import com.normelor.receive.NewWiFiListActivity;
import com.normelor.receive.WiFiListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    static final String CAMERA_SSID = "305WF-START";

    @Test
    public void start() throws Exception {
        LiveCamera live = new LiveCamera(new File("stubs/live"));
        live.start(CAMERA_SSID);
        System.out.println("camera stand-in on 127.0.0.1:" + live.camera.getPort() + " serving stubs/live");
        try {
            show(Robolectric.buildActivity(NewWiFiListActivity.class).setup().get(), "NewWiFiListActivity");
            show(Robolectric.buildActivity(WiFiListActivity.class).setup().get(), "WiFiListActivity");
            final Activity activity = live.open(NewWiFiListActivity.class);
            LiveCamera.waitFor(() -> ((ImageView) activity.findViewById(R.id.gl_previewJPG)).getDrawable() != null
                    && ((TextView) activity.findViewById(R.id.common_title_FPS_text)).getText().toString().matches("Fps =[1-9].*"));
            show(activity, "NewMainActivity");
        } finally {
            live.close();
        }
    }

    static void show(Activity activity, String name) throws Exception {
        shadowOf(activity.getMainLooper()).idle();
        File png = Host.screenshot(activity, name);
        System.out.println("=== " + name + " (" + png + ")");
        System.out.println(Host.screenText(activity.getWindow().getDecorView()));
    }
}
