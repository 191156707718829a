package com.rallaro.app.service.helper;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.rallaro.app.service.enums.MediaPlayerStatus;

/**
 * Listener for phone call state changes.
 * Pauses the media player playback while ringing or talking.
 */
public class CallManager extends PhoneStateListener {
    private static CallManager _instance;

    private Context _context;

    private CallManager(Context context) {
        _context = context;
    }

    /**
     * Builds the instance of CallManager with the relating context.
     * @param context The relating context.
     */
    public static void build(Context context) {
        // Keeps the application context rather than the caller's, so the listener does not hold on
        // to an activity.
        _instance = new CallManager(context.getApplicationContext());
    }

    /**
     * Retrieves the instance of CallManager.
     * @return The instance of CallManager.
     */
    public static CallManager getInstance() {
        // Null until build has been called; there is no lazy creation here.
        return _instance;
    }

    /**
     * Returns the relating context.
     * @return The relating context.
     */
    public Context getContext() {
        return _context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        try {
          // Both ringing and an active call pause playback; returning to idle does not resume it.
          if (state == TelephonyManager.CALL_STATE_RINGING
              || state == TelephonyManager.CALL_STATE_OFFHOOK) {
            // The wrapper is null until the service is bound, and again after it disconnects.
            if (MediaServiceConnector.getInstance().getMediaWrapper() != null) {
              if (MediaServiceConnector.getInstance().getMediaWrapper().getStatus()
                      == MediaPlayerStatus.PLAYING
                      || MediaServiceConnector.getInstance().getMediaWrapper().getStatus()
                      == MediaPlayerStatus.STREAMING) {
                // Pausing goes through a broadcast rather than a direct call on the wrapper, so
                // whatever receives that action does the pause.
                getContext().sendBroadcast(new Intent("com.doremi.app.player.pause"));
              }
            }
          }
        } catch (Exception e) {
          // Any failure is swallowed so the telephony callback always reaches the super call
          // below.
          e.printStackTrace();
        }

        super.onCallStateChanged(state, incomingNumber);
    }
}
