/*
 * Wraps a MediaService in a local Binder, so a bound client can cast the IBinder it receives and
 * call getMediaService on it.
 */
package com.rallaro.app.service.binder;

import android.os.Binder;

import com.rallaro.app.service.MediaService;

public class MediaServiceBinder extends Binder {
  private final MediaService mediaService;

  public MediaServiceBinder(MediaService mediaService) {
    this.mediaService = mediaService;
  }

  public MediaService getMediaService() {
    return mediaService;
  }
}
