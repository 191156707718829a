/*
 * Sets up process-wide state when the application starts. The repository and call singletons are
 * built first. Then a Google Analytics tracker is configured and handed to the global exception
 * handler. Other classes read the resulting static fields. On terminate it asks the bound media
 * service to drop its notification.
 */
package com.rallaro.app;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.rallaro.app.data.repository.ApiRepository;
import com.rallaro.app.data.repository.MediaRepository;
import com.rallaro.app.data.repository.PlaylistRepository;
import com.rallaro.app.generic.helper.GeneralExceptionHandler;
import com.rallaro.app.service.helper.CallManager;
import com.rallaro.app.service.helper.MediaServiceConnector;

public class DoremiApp extends Application {

    /**
     * Both are assigned in onCreate, so they are null until it has run; activities send analytics
     * events through tracker.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();

        // Build singletons
        ApiRepository.build(this);
        MediaRepository.build(this);
        PlaylistRepository.build(this);
        CallManager.build(this);

        // Set default analytics configuration
        analytics = GoogleAnalytics.getInstance(this);
        // Analytics hits are dispatched every second instead of being batched for longer.
        analytics.setLocalDispatchPeriod(1);
        analytics.setDryRun(false);
        tracker = analytics.newTracker("YOUR_ANALYTICS_TRACKING_ID");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
        GeneralExceptionHandler.build(getApplicationContext(), analytics, tracker);

    }

    @Override
    public void onTerminate() {
        try {
            // Any exception from the connector or the service is printed, so super.onTerminate
            // still runs.
            MediaServiceConnector.getInstance().getService().cancelNotification();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onTerminate();
    }

}
