/*
 * Thin wrappers over android.util.Log: Error logs at error level under the fixed tag "MQTT", and d
 * logs at debug level under the caller's tag.
 */
package com.zaldabex.user.mqtt;

import android.util.Log;

public class Logger {
  private static final String TAG = "MQTT";

  public static void Error(String message) {
    Log.e(TAG, message);
  }

  public static void d(String tag, String message) {
    Log.d(tag, message);
  }
}
