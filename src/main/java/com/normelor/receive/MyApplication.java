/*
 * Installs VLCCrashHandler at application start as the default handler for uncaught exceptions in
 * threads lacking their own.
 */
package com.normelor.receive;

import android.app.Application;

import com.service.VLCCrashHandler;

public class MyApplication extends Application {
    //主要是加入VLCCrash
    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(new VLCCrashHandler());
      
    }

}
