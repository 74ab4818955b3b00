package com.service;

import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes an uncaught exception's stack trace, then the log (LogcatHandler), to a file in the
 * app's Log folder, and hands the exception on to the handler that was there before.
 */
public class VLCCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "VLC/VLCCrashHandler";

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public VLCCrashHandler() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter stackTrace = new StringWriter();
        ex.printStackTrace(new PrintWriter(stackTrace));
        Log.e(TAG, stackTrace.toString());

        // The same folder as MainActivity.LOG_PATH, worked out here so that a crash does not
        // load the player classes (and their native library) just to name it.
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS), "iRearCam2/Log");
        folder.mkdirs();
        File log = new File(folder, "crash_" + DateFormat.format("yyyyMMdd_kkmmss", System.currentTimeMillis()) + ".txt");
        try {
            FileWriter writer = new FileWriter(log);
            try {
                writer.write(stackTrace.toString());
                writer.write("\n");
                writer.write(LogcatHandler.getLogcat());
            } finally {
                // Closing keeps the stack trace even when running logcat fails.
                writer.close();
            }
            Log.d(TAG, "crash log written to " + log.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
