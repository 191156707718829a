package com.rallaro.app.service.helper;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.rallaro.app.service.MediaService;
import com.rallaro.app.service.binder.MediaServiceBinder;

/**
 * Connector to bind the media service.
 */
public class MediaServiceConnector implements ServiceConnection {
  private static MediaServiceConnector _instance;

  private MediaServiceConnectorEventListener _eventListener;

  private MediaServiceBinder _binder;

  private MediaPlayerWrapper _wrapper;

  private MediaServiceConnector() {
  }

  /**
   * Returns the singleton instance of the connector for media services.
   * @return The singleton instance of the connector.
   */
  public static MediaServiceConnector getInstance() {
    // Lazily created and not synchronized; it is expected to be called from the main thread.
    if (_instance == null) {
      _instance = new MediaServiceConnector();
    }

    return _instance;
  }

  /**
   * Returns the singleton instance of the connector with event listener for media services.
   * @param eventListener The relating event listener for media services.
   * @return The singleton instance of the connector.
   */
  public static MediaServiceConnector getInstance(MediaServiceConnectorEventListener eventListener) {
    if (_instance == null) {
      _instance = new MediaServiceConnector();
    }

    // Replaces any earlier listener; only one receives onBound.
    _instance._eventListener = eventListener;

    return _instance;
  }

  @Override
  public void onServiceConnected(ComponentName className, IBinder service) {
    // A binder that is already in place is kept when the service connects again.
    if (_binder == null || _wrapper == null) {
      _binder = (MediaServiceBinder) service;
      _wrapper = _binder.getMediaService().getMediaPlayerWrapper();
    }

    if (_eventListener != null) {
      // Called on every connection, even when the binder was already in place.
      _eventListener.onBound();
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName className) {
    // After a disconnect getService throws until the service connects again.
    _binder = null;
    _wrapper = null;
  }

  /**
   * The fetched media player wrapper of the bound service.
   * @return The fetches media player wrapper.
   */
  public MediaPlayerWrapper getMediaWrapper() {
    return _wrapper;
  }

  /**
   * Sets the given media player wrapper to this connector.
   * @param wrapper The given media player wrapper to set.
   */
  public void setMediaWrapper(MediaPlayerWrapper wrapper) {
    // Lets the wrapper be set without binding; the binder is left unchanged.
    _wrapper = wrapper;
  }

  /**
   * Returns the relating service.
   * @return The relating service.
   */
  public MediaService getService() {
    // Throws NullPointerException if the service is not bound.
    return _binder.getMediaService();
  }

  /**
   * Listener for relating MediaService events.
   */
  public interface MediaServiceConnectorEventListener {
    /**
     * Gets called if the service is bound.
     */
    void onBound();
  }
}
