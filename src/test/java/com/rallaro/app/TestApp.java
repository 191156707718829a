package com.rallaro.app;

/**
 * DoremiApp with the host's part around its start (see Host).
 */
public class TestApp extends DoremiApp {
    @Override
    public void onCreate() {
        Host.beforeCreate(this);
        super.onCreate();
        Host.afterCreate(this);
    }
}
