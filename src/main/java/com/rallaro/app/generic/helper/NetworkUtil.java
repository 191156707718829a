package com.rallaro.app.generic.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the type of the active network connection.
 */
public class NetworkUtil {
    public static final int TYPE_NOT_CONNECTED = -1;

    /**
     * The ConnectivityManager type of the connected network, or TYPE_NOT_CONNECTED.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network and a network that is not yet connected both give TYPE_NOT_CONNECTED
        // (-1).
        return info != null && info.isConnected() ? info.getType() : TYPE_NOT_CONNECTED;
    }
}
