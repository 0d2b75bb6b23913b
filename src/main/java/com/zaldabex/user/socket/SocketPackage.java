/*
 * Registers native modules with React Native: createNativeModules supplies one SocketModule and
 * one RnMqttModule, and no view managers are provided.
 */
package com.zaldabex.user.socket;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.zaldabex.user.mqtt.RnMqttModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SocketPackage implements ReactPackage

{
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Each call builds fresh instances, and constructing SocketModule replaces its shared static
    // context.
    return Arrays.<NativeModule>asList(new SocketModule(reactContext), new RnMqttModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
