package com.rallaro.app.service.enums;

/**
 * Playback state kept by MediaPlayerWrapper; STREAMING is set only once async preparation of a
 * remote source has finished.
 */
public enum MediaPlayerStatus {
  /**
   * Media is playing.
   */
  PLAYING,
  /**
   * Media is streaming.
   */
  STREAMING,
  /**
   * Media is stopped.
   */
  STOPPED,
  /**
   * Media is paused.
   */
  PAUSED,
  /**
   * Error at media player.
   */
  ERROR,
}
