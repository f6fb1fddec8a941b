package com.jalrolix.callback;

/**
 * Simple Callback.
 * 
 */
public interface SimpleCallback {

  /**
   * On finish.
   */
  void onFinished();
}
