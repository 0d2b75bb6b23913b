package com.zaldabex.user.socket;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Utils {
  /** The company id that a session without one sends in its disconnect message. */
  public static final String COMMON_COMPANY_ID = "0";
  /**
   * Concurrent because attributes may be set and logged from different threads. Setting a key
   * again replaces its value.
   */
  private static final Map<String, Object> defaultAttributes = new ConcurrentHashMap<>();

  /** Sets an attribute that every later log carries. */
  public static void setDefaultAttribute(String key, String value) {
    defaultAttributes.put(key, value);
  }

  /** Writes the message and its attributes to the log at priority status (Log.DEBUG 3 to Log.ERROR 6). */
  public static void sendDataDogLog(String message, HashMap<String, Object> attributes, int status) {
    HashMap<String, Object> all = new HashMap<>(defaultAttributes);
    if (attributes != null) {
      // Per-call attributes override defaults with the same key.
      all.putAll(attributes);
    }
    // status is the Log priority. HashMap order is unspecified, e.g. "trip booked {trip=9,
    // app_version=1.2}".
    Log.println(status, "DataDog", message + " " + all);
  }
}
