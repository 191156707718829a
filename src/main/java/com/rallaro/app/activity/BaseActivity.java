/*
 * Binds MediaService for every started activity through the shared MediaServiceConnector. The
 * player view is attached once the connector reports the binding through onBound. onStop reverses
 * both steps: it unbinds the service, then the player view.
 */
package com.rallaro.app.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.rallaro.app.R;
import com.rallaro.app.generic.helper.Utils;
import com.rallaro.app.service.MediaService;
import com.rallaro.app.service.helper.MediaServiceConnector;
import com.rallaro.app.view.PlayerView;

public class BaseActivity extends AppCompatActivity implements MediaServiceConnector.MediaServiceConnectorEventListener {

    private PlayerView _playerView;

    @Override
    public void onStart() {
        super.onStart();
        Intent playbackIntent = new Intent(this, MediaService.class);
        // BIND_AUTO_CREATE creates the service if it is not running, so binding alone is enough to
        // reach playback.
        bindService(playbackIntent, MediaServiceConnector.getInstance(this), Context.BIND_AUTO_CREATE);

        // The later null checks cover a lookup that yields no player view.
        _playerView = Utils.getView(this, R.id._player, PlayerView.class);
    }

    @Override
    public void onStop() {
        unbindService(MediaServiceConnector.getInstance());
        try {
            if (_playerView != null)
                _playerView.unbind();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onBound() {
        try {
            if (_playerView != null) {
                _playerView.bind();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
