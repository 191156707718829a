/*
 * Bound service that creates the media player wrapper and hands it out through its binder.
 * Notification buttons send broadcasts carrying this service's action strings, and the receiver
 * registered in onCreate maps each one to a wrapper call. updateNotification rebuilds the
 * notification from the player status and the repeat setting, so its buttons and icons follow the
 * player. onCreate also registers CallManager for call-state changes, and onDestroy removes the
 * listener, the receiver and the notification.
 */
package com.rallaro.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.rallaro.app.R;
import com.rallaro.app.activity.HomeActivity;
import com.rallaro.app.data.model.SongModel;
import com.rallaro.app.data.repository.MediaRepository;
import com.rallaro.app.service.binder.MediaServiceBinder;
import com.rallaro.app.service.enums.MediaPlayerStatus;
import com.rallaro.app.service.helper.CallManager;
import com.rallaro.app.service.helper.MediaPlayerWrapper;

/**
 * Owns the media player, shows the playing song in a notification with its controls, and pauses
 * on the broadcast CallManager sends during a call.
 */
public class MediaService extends Service {

    /**
     * These strings are both the receiver's filter in onCreate and the intents behind the
     * notification buttons, so a new action needs an entry in both places.
     */
    public static final String ACTION_PAUSE = "com.doremi.app.player.pause";
    public static final String ACTION_PLAY_PAUSE = "com.doremi.app.player.playpause";
    public static final String ACTION_PREVIOUS = "com.doremi.app.player.previous";
    public static final String ACTION_NEXT = "com.doremi.app.player.next";
    public static final String ACTION_REPEAT = "com.doremi.app.player.repeat";

    /**
     * One id is shared by notify and cancel, so each update replaces the earlier notification.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "player";

    private MediaServiceBinder _binder;
    private MediaPlayerWrapper _wrapper;

    /**
     * Runs on the main thread; each recognised action calls the wrapper, and anything else is
     * ignored.
     */
    private final BroadcastReceiver _receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_PAUSE.equals(action))
                _wrapper.pause();
            else if (ACTION_PLAY_PAUSE.equals(action)) {
                // Playing and streaming both count as running, so the toggle pauses in either
                // state and plays otherwise.
                if (_wrapper.getStatus() == MediaPlayerStatus.PLAYING || _wrapper.getStatus() == MediaPlayerStatus.STREAMING)
                    _wrapper.pause();
                else
                    _wrapper.play();
            } else if (ACTION_PREVIOUS.equals(action))
                _wrapper.previous();
            else if (ACTION_NEXT.equals(action))
                _wrapper.next();
            else if (ACTION_REPEAT.equals(action))
                _wrapper.repeat();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The wrapper is made before the receiver is registered, so a broadcast never finds it
        // null.
        _wrapper = new MediaPlayerWrapper(this);
        _binder = new MediaServiceBinder(this);

        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{ACTION_PAUSE, ACTION_PLAY_PAUSE, ACTION_PREVIOUS, ACTION_NEXT, ACTION_REPEAT})
            filter.addAction(action);
        registerReceiver(_receiver, filter);

        // On Android O and later a notification needs its channel; low importance keeps it silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));

        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(CallManager.getInstance(), PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder.
        return _binder;
    }

    @Override
    public void onDestroy() {
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(CallManager.getInstance(), PhoneStateListener.LISTEN_NONE);
        // Unregistered here to match the registration in onCreate.
        unregisterReceiver(_receiver);
        // The notification is removed when the service goes away.
        cancelNotification();
        super.onDestroy();
    }

    public MediaPlayerWrapper getMediaPlayerWrapper() {
        return _wrapper;
    }

    public void updateNotification(MediaPlayerStatus status, SongModel song) {
        // Not forced, so a null song leaves any notification showing.
        updateNotification(status, song, false);
    }

    /**
     * Shows the song and its state; with no song there is nothing to show, and a forced update
     * removes the notification.
     */
    public void updateNotification(MediaPlayerStatus status, SongModel song, boolean force) {
        // For example, a null song with force removes the notification, and without force nothing
        // changes.
        if (song == null) {
            if (force)
                cancelNotification();
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Before O the builder without a channel is used, since channels don't exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            builder = new Notification.Builder(this, CHANNEL_ID);
        else
            builder = new Notification.Builder(this);
        boolean playing = status == MediaPlayerStatus.PLAYING || status == MediaPlayerStatus.STREAMING;
        // The small icon shows the current state and the middle action offers the opposite
        // command. The notification is ongoing only while playing, so a paused one can be swiped
        // away.
        builder.setSmallIcon(playing ? R.drawable.ic_action_play : R.drawable.ic_action_pause)
                .setContentTitle(song.title)
                .setContentText(song.channel)
                .setOngoing(playing)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(R.drawable.ic_action_previous, getString(R.string.action_previous), broadcast(ACTION_PREVIOUS))
                .addAction(playing ? R.drawable.ic_action_pause : R.drawable.ic_action_play, getString(playing ? R.string.action_pause : R.string.action_play), broadcast(ACTION_PLAY_PAUSE))
                .addAction(R.drawable.ic_action_next, getString(R.string.action_next), broadcast(ACTION_NEXT))
                .addAction(MediaRepository.getInstance().isRepeating() ? R.drawable.ic_action_repeat_on : R.drawable.ic_action_repeat, getString(R.string.action_repeat), broadcast(ACTION_REPEAT));
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public void cancelNotification() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    private PendingIntent broadcast(String action) {
        // All four buttons use request code 0, yet they stay distinct PendingIntents because their
        // actions differ; setPackage keeps the broadcast inside this app.
        return PendingIntent.getBroadcast(this, 0, new Intent(action).setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
