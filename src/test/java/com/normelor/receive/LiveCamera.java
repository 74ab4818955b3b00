package com.normelor.receive;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrelia.R;
import com.normelor.RealCam;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubs.camera.CameraStandIn;
import stubs.host.Host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test fixture: the camera stand-in on a loopback port serving `media`, the phone on its Wi-Fi,
 * and a live screen opened from a list screen the way the user does; waitFor idles the main looper.
 */
public class LiveCamera {
    public final Application app = RuntimeEnvironment.getApplication();
    public final File media;
    public CameraStandIn camera;
    public ActivityController<? extends Activity> list;
    public ActivityController<? extends Activity> live;

    /** media: an empty folder for the stand-in's live feed and card (its header says the layout). */
    public LiveCamera(File media) {
        this.media = media;
    }

    /** Writes count small solid-colour JPEG frames into media as live video. */
    public void jpegs(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 36; y++) {
                    image.setRGB(x, y, x < 32 ? 0xCC2200 + i * 40 : 0x0044CC);
                }
            }
            ImageIO.write(image, "jpg", new File(media, "live" + i + ".jpg"));
        }
    }

    /** Writes count H.264 frames (SPS, PPS, IDR slice each) into media/live.h264 as live video. */
    public void h264(int count) throws Exception {
        byte[] frame = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1E, (byte) 0x95, (byte) 0xA0, 0, 0, 0, 1, 0x68, (byte) 0xCE, 0x3C, (byte) 0x80,
                0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x21, (byte) 0xA0};
        FileOutputStream out = new FileOutputStream(new File(media, "live.h264"));
        for (int i = 0; i < count; i++) {
            out.write(frame);
        }
        out.close();
    }

    /** Writes a 0.2 s 440 Hz tone into media/live.pcm (16 kHz 16-bit mono) as live sound. */
    public void pcm() throws Exception {
        byte[] pcm = new byte[6400];
        for (int i = 0; i < pcm.length / 2; i++) {
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000));
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        Files.write(new File(media, "live.pcm").toPath(), pcm);
    }

    /** Starts the stand-in (media must be in place) and joins the phone to the camera's Wi-Fi. */
    public void start(String ssid) throws Exception {
        camera = new CameraStandIn(0, media);
        camera.start();
        RealCam.CAMERA_PORT = camera.getPort();
        Host.joinCamera(app, "\"" + ssid + "\"");
        app.getSharedPreferences("NormeLorSetting", Context.MODE_PRIVATE).edit()
                .putString("SSID_LIST", "[{\"NAME\":\"" + ssid + "\",\"PWD\":\"12345678\"}]").commit();
    }

    public Activity open(Class<? extends Activity> listClass) throws Exception {
        return open(listClass, 0);
    }

    /** Opens the list screen (NewWiFiListActivity or WiFiListActivity), taps the row, opens the live screen. */
    public Activity open(Class<? extends Activity> listClass, int row) throws Exception {
        list = Robolectric.buildActivity(listClass).setup();
        ListView rows = list.get().findViewById(R.id.lv_wifi);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, 0);
        return show(shadowOf(list.get()).getNextStartedActivity());
    }

    /** Builds the live screen from the intent a list screen started, and hands it the network. */
    @SuppressWarnings("unchecked")
    public Activity show(Intent intent) throws Exception {
        final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        final int before = shadowOf(cm).getNetworkCallbacks().size();
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        live = Robolectric.buildActivity(main, intent).setup();
        giveSurfaces(live.get().getWindow().getDecorView());
        waitFor(() -> shadowOf(cm).getNetworkCallbacks().size() > before);
        Host.handOverNetwork(live.get());
        return live.get();
    }

    /** Android's first draw hands each shown TextureView its SurfaceTexture (Robolectric draws none). */
    static void giveSurfaces(View view) {
        if (view instanceof TextureView && view.isShown() && ((TextureView) view).getSurfaceTextureListener() != null) {
            SurfaceTexture surface = new SurfaceTexture(0);
            ((TextureView) view).setSurfaceTexture(surface);
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                giveSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The phone leaves the camera's Wi-Fi: Android reports the network lost to every callback. */
    public void loseNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<ConnectivityManager.NetworkCallback>(shadowOf(cm).getNetworkCallbacks())) {
            callback.onLost(Host.WIFI);
        }
    }

    /** Idles the main looper, its clock following real time, until condition holds (20 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long start = System.currentTimeMillis(), idled = start;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in 20 s", System.currentTimeMillis() - start < 20000);
            Thread.sleep(10);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - idled));
            idled = now;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ends the screens through their controllers, resets RealCam and the Wi-Fi dialog, stops the stand-in. */
    public void close() throws Exception {
        if (live != null) {
            live.pause().stop().destroy();
        }
        if (list != null) {
            list.pause().stop().destroy();
        }
        RealCam.libUninit();
        RealCam.setHeartBeatSleep(1000, RealCam.BEACON_DATA);
        CustomDialog.dismiss();
        if (camera != null) {
            camera.close();
        }
    }
}
