/*
 * Holds helpers shared by the screens. Only the ad timing pair keeps state: one timestamp in the
 * default preferences that setLastAdShown writes and showAdEnabled compares with AD_INTERVAL. The
 * duration pair converts between text and milliseconds and agrees on whole seconds, as with
 * "1:02:03" and 3723000.
 */
package com.rallaro.app.generic.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Small helpers shared by the screens: view lookup and inflation, browsing, ad timing and
 * duration text.
 */
public class Utils {

    /**
     * Shortest time between two ads, in milliseconds.
     */
    public static final long AD_INTERVAL = 5 * 60 * 1000;

    /**
     * Preference holding the time, in milliseconds, of the last ad shown.
     */
    private static final String LAST_AD_SHOWN_KEY = "_lastAdShown";

    public static <T> T getView(Activity activity, int id, Class<T> type) {
        // A view of another type throws ClassCastException; a missing id gives null.
        return type.cast(activity.findViewById(id));
    }

    public static <T> T getView(View view, int id, Class<T> type) {
        return type.cast(view.findViewById(id));
    }

    public static View inflate(LayoutInflater inflater, int layout, ViewGroup parent) {
        // With a non-null parent, the inflated view is attached to it and the parent is what is
        // returned.
        return inflater.inflate(layout, parent);
    }

    public static View inflate(Context context, int layout, ViewGroup parent, boolean attach) {
        return LayoutInflater.from(context).inflate(layout, parent, attach);
    }

    public static View inflate(Context context, int layout, ViewGroup parent) {
        return inflate(LayoutInflater.from(context), layout, parent);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void browse(Context context, String url) {
        // NEW_TASK lets this start from a non-activity context such as the application.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * True when no ad has been shown within the last AD_INTERVAL.
     */
    public static boolean showAdEnabled(Context context) {
        // With nothing stored the time is 0, so the first check is true. For example, an ad 4
        // minutes ago gives false, and one 5 minutes ago gives true.
        long last = PreferenceManager.getDefaultSharedPreferences(context).getLong(LAST_AD_SHOWN_KEY, 0);
        return System.currentTimeMillis() - last >= AD_INTERVAL;
    }

    public static void setLastAdShown(Context context, long time) {
        // Written with commit, so the new time is stored when this returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(LAST_AD_SHOWN_KEY, time).commit();
    }

    public static void refreshMediaStore(Context context, String[] paths) {
        // Passes no MIME types and no completion callback.
        MediaScannerConnection.scanFile(context, paths, null, null);
    }

    public static int dp(Context context, int dp) {
        // For example, 16 dp on a screen of density 2.75 gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * "m:ss" or "h:mm:ss" to milliseconds; 0 for a null text.
     */
    public static long parseDuration(String duration) {
        // Each part multiplies the total so far by 60 before adding. For example, "1:02:03" gives
        // (1*60+2)*60+3 = 3723 s, which is 3723000 ms. A part that is not a number throws
        // NumberFormatException.
        long seconds = 0;
        if (duration != null)
            for (String part : duration.split(":"))
                seconds = seconds * 60 + Long.parseLong(part.trim());
        return seconds * 1000;
    }

    /**
     * Milliseconds to "m:ss", or "h:mm:ss" from an hour on.
     */
    public static String getDuration(long milliseconds) {
        // Negative input clamps to 0 and leftover milliseconds are dropped. For example, 65999
        // gives 65 s, shown as "1:05", and 3723000 gives "1:02:03".
        long seconds = Math.max(0, milliseconds / 1000);
        if (seconds >= 3600)
            return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    public static <T> List<T> toList(T[] array) {
        // Copies into an ArrayList so the result can grow, unlike the fixed-size list
        // Arrays.asList returns.
        return new ArrayList<>(Arrays.asList(array));
    }
}
