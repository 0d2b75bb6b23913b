/*
 * Serves the JS module "RnMqtt". connect wraps the options in RNParams and starts SocketService
 * with them. emitDeviceEvent lets native code send named events to JavaScript through the stored
 * React context.
 */
package com.zaldabex.user.mqtt;

import android.content.Intent;
import android.os.Build;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.zaldabex.user.socket.SocketService;

import javax.annotation.Nullable;

/** The JS module "RnMqtt": starts the MQTT session in SocketService and carries its events to JavaScript. */
public class RnMqttModule extends ReactContextBaseJavaModule {
  public static SocketService pingService;
  /**
   * The field is static, so it holds the most recently constructed module's context.
   * emitDeviceEvent fails with a NullPointerException if no module has been constructed yet.
   */
  private static ReactApplicationContext reactContext;

  public RnMqttModule(ReactApplicationContext context) {
    super(context);
    reactContext = context;
  }

  @Override
  public String getName() {
    return "RnMqtt";
  }

  @ReactMethod
  public void connect(ReadableMap options) {
    Intent serviceIntent = new Intent(reactContext, SocketService.class);
    serviceIntent.putExtra("mqttOptions", new RNParams(options));
    // On API 26 and above, a background start must go through startForegroundService. The service
    // must then call startForeground soon after, or the system stops it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      reactContext.startForegroundService(serviceIntent);
    } else {
      reactContext.startService(serviceIntent);
    }
  }

  public static void emitDeviceEvent(String eventName, @Nullable WritableMap eventData) {
    // Listeners registered with DeviceEventEmitter on the JS side receive eventName with
    // eventData, which may be null.
    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, eventData);
  }
}
