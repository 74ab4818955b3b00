package com.service;

import android.os.Environment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    static Thread.UncaughtExceptionHandler sBefore;
    static String sLogWhenHandedOn;

    /** Set before the application is created, where a phone has the runtime's handler that ends the app. */
    @BeforeClass
    public static void setUpRuntimeHandler() {
        sBefore = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                StringBuilder text = new StringBuilder();
                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "iRearCam2/Log");
                try {
                    for (File file : folder.listFiles()) {
                        text.append(new String(Files.readAllBytes(file.toPath())));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sLogWhenHandedOn = text.toString();
            }
        });
    }

    @AfterClass
    public static void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(sBefore);
    }

    // J25
    @Test
    public void crashWritesStackTraceToLogFolderThenHandsOn() throws Exception {
        RuntimeEnvironment.getApplication();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof VLCCrashHandler);
        Thread crashing = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("deliberate crash");
            }
        });
        crashing.start();
        crashing.join();
        assertTrue(sLogWhenHandedOn.contains("java.lang.IllegalStateException: deliberate crash\n\tat com.service.CrashHandlerTest"));
        assertTrue(sLogWhenHandedOn.contains("E/VLC/VLCCrashHandler"));
    }
}
