package com.rallaro.app;

import android.os.Handler;
import android.os.Looper;

/**
 * DoremiApp with the host's part around its start (see Host).
 */
public class TestApp extends DoremiApp {
    @Override
    public void onCreate() {
        Host.beforeCreate(this);
        super.onCreate();
        // Posted: creating the service runs the main looper, which must not happen while
        // Robolectric is still creating the application (the ad SDKs' threads wait for it).
        new Handler(Looper.getMainLooper()).postAtFrontOfQueue(() -> Host.afterCreate(this));
    }
}
