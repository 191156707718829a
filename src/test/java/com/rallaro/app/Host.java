package com.rallaro.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;

import com.rallaro.app.data.repository.ApiRepository;
import com.rallaro.app.data.repository.MediaRepository;
import com.rallaro.app.generic.helper.LruCacheHelper;
import com.rallaro.app.service.MediaService;
import com.rallaro.app.service.binder.MediaServiceBinder;
import com.rallaro.app.service.helper.MediaServiceConnector;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric, shared by the tests and the launcher: what a device (with
 * no Google Play services) does for the app, and the server replacement of stubs/server.
 */
public final class Host {

    /**
     * Binding to these actions fails, as on a device without Google Play services.
     */
    static final String[] PLAY_SERVICES_ACTIONS = {
            "com.google.android.gms.ads.identifier.service.START",
            "com.google.android.gms.ads.service.START",
            "com.google.android.gms.analytics.service.START",
            "com.google.android.gms.common.service.START",
            "com.google.android.gms.clearcut.service.START",
            "com.google.android.gms.playlog.service.START"};

    /**
     * Length of every song the shadow decoder reports: three seconds.
     */
    public static final int SONG_MILLIS = 3000;

    private static Process server;

    private Host() {
    }

    /** Before the app's onCreate: install-time permissions, a new process' statics, the decoder. */
    static void beforeCreate(Application app) {
        // Granted at install time on a device, so they are granted before onCreate.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // As on a device, unbinding does not report the service as disconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        for (String action : PLAY_SERVICES_ACTIONS)
            shadowOf(app).declareActionUnbindable(action);
        // Each test is a new process for the app: its singletons start empty.
        for (Class<?> type : new Class<?>[]{ApiRepository.class, MediaRepository.class, MediaServiceConnector.class, LruCacheHelper.class})
            setStatic(type, "_instance", null);
        // Clears a default handler left in this JVM by an earlier test's app, as a new process
        // would have none.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // The device's decoder: every song of the catalogue lasts three seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_MILLIS, 0));
    }

    /** After the app's onCreate: Robolectric creates no bound service, so the host does. */
    static void afterCreate(Application app) {
        ServiceController<MediaService> service = Robolectric.buildService(MediaService.class);
        // Any bind to MediaService gets a binder for this one service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaService.class), new MediaServiceBinder(service.get()));
        // Created at the first run of the main looper, before any binding connects: creating it
        // runs the looper, which must not happen while Robolectric is still creating the
        // application (the ad SDKs' threads wait for that).
        new Handler(Looper.getMainLooper()).postAtFrontOfQueue(service::create);
    }

    /**
     * Reaches private statics by name, so renaming _instance in those classes makes this throw
     * IllegalStateException.
     */
    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts stubs/server on port 8090 unless it already runs. */
    public static synchronized void startServer() throws Exception {
        if (serverUp())
            return;
        // The server's output goes to target/server.log, which the timeout message points to.
        server = new ProcessBuilder("python3", new File("stubs/server/server.py").getAbsolutePath())
                .redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
        // The server process ends with the JVM.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls every 100 ms for up to 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!serverUp()) {
            if (System.currentTimeMillis() > end)
                throw new IllegalStateException("stubs/server did not start: see target/server.log");
            Thread.sleep(100);
        }
    }

    /**
     * Any exception on connect, not only a refusal, counts as down.
     */
    private static boolean serverUp() {
        try (Socket ignored = new Socket("localhost", 8090)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper, letting answers from other threads arrive, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        // Gives up after 30 s with an AssertionError, so the test fails rather than hangs.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Runs what is already queued before checking, so answers posted by other threads
            // count.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in time");
            try {
                // Real time passes here, so network threads can post their answers.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the main looper's clock run on, e.g. through a song. */
    public static void idleFor(long millis) {
        // Moves the looper's clock on: tasks posted with delays up to millis run now, without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
