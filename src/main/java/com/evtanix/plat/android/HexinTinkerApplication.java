/*
 * Tinker entry object that owns a hand-built HexinApplication, passing it the real Application as
 * its bridge. It forwards each lifecycle call to that object after Tinker's own handling.
 * onBaseContextAttached must arrive first, because that is where the inner application publishes
 * its static instance. onCreate sets up the patch manager before the inner onCreate.
 */
package com.evtanix.plat.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.tencent.tinker.entry.DefaultApplicationLike;

import unnamed.HexinPatchManager;

public class HexinTinkerApplication extends DefaultApplicationLike {

    private HexinApplication mHexinApplication;

    public HexinTinkerApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                  long applicationStartElapsedTime, long applicationStartMillisTime,
                                  Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);

        // Built with the real Application, so its callback registrations reach the object the
        // framework dispatches to.
        mHexinApplication = new HexinApplication(application);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The patch manager is initialised before the inner onCreate starts its subsystems.
        HexinPatchManager.getInstance().init(this);
        mHexinApplication.onCreate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mHexinApplication.onLowMemory();
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        mHexinApplication.onTrimMemory(level);
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        mHexinApplication.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mHexinApplication.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // This is what sets HexinApplication.getHxApplication(), and none of its static helpers
        // work before it.
        mHexinApplication.attachBaseContext(base);
    }
}
