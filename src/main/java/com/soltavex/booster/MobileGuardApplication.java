package com.soltavex.booster;

import android.app.Application;
import android.content.Context;

import app.core.AppContext;

public class MobileGuardApplication extends Application {
    private static MobileGuardApplication instance;

    public static MobileGuardApplication getInstance() {
        return instance;
    }

    public static MobileGuardApplication i() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /** Size of an in-memory cache in bytes: an eighth of the heap. */
    public static int getMemoryCacheSize() {
        return (int) (Runtime.getRuntime().maxMemory() / 8);
    }

    @Override
    public void onCreate() {
        instance = this;
        AppContext.application = this;
        AppContext.initTime = System.currentTimeMillis();
        super.onCreate();
    }
}
