/*
 * Installs itself as the process-wide uncaught exception handler. Each crash's thread name and
 * stack trace are appended to one preferences string, then the crash goes to the handler that was
 * installed before. sendErrors, called at a later start, sends that string to the tracker as a
 * single fatal exception hit and deletes it. Both methods use whichever context was last set.
 */
package com.rallaro.app.generic.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Keeps an uncaught crash in the preferences before the process dies, and sends the kept crash
 * to the tracker at the next start.
 */
public class GeneralExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String ERRORS_KEY = "_uncaughtErrors";

    /**
     * Set by build; getInstance returns null until build has run.
     */
    private static GeneralExceptionHandler _instance;

    private final GoogleAnalytics _analytics;
    private final Tracker _tracker;
    /**
     * Captured when the instance is made, so build must run after any other handler that should
     * still see crashes.
     */
    private final Thread.UncaughtExceptionHandler _defaultHandler;
    private Context _context;

    private GeneralExceptionHandler(Context context, GoogleAnalytics analytics, Tracker tracker) {
        _context = context;
        _analytics = analytics;
        _tracker = tracker;
        _defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static GeneralExceptionHandler build(Context context, GoogleAnalytics analytics, Tracker tracker) {
        // Each call makes a new instance and installs it, replacing the one getInstance returns.
        _instance = new GeneralExceptionHandler(context, analytics, tracker);
        Thread.setDefaultUncaughtExceptionHandler(_instance);
        return _instance;
    }

    public static GeneralExceptionHandler getInstance() {
        return _instance;
    }

    public void setContext(Context context) {
        _context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // One crash's entry is the thread name, ": ", the full stack trace and a newline, appended
        // after any entries not yet sent.
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
        // commit, not apply: the process is about to die.
        preferences.edit().putString(ERRORS_KEY, preferences.getString(ERRORS_KEY, "") + thread.getName() + ": " + trace + "\n").commit();
        // Passing the crash on keeps the earlier handler's crash handling; with no earlier handler
        // that step is left out.
        if (_defaultHandler != null)
            _defaultHandler.uncaughtException(thread, throwable);
    }

    /**
     * Sends the crashes kept since the last start, then forgets them.
     */
    public void sendErrors() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
        String errors = preferences.getString(ERRORS_KEY, "");
        if (errors.isEmpty())
            return;
        // All kept crashes go out as one fatal hit whose description is the whole stored text.
        _tracker.send(new HitBuilders.ExceptionBuilder().setDescription(errors).setFatal(true).build());
        // Asks the library to send queued hits now rather than at its next dispatch.
        _analytics.dispatchLocalHits();
        // Removed after the send call, so the same text is not sent again at the next start.
        preferences.edit().remove(ERRORS_KEY).commit();
    }
}
