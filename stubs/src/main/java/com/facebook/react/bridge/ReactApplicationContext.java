// Stand-in for React Native (the host; its runtime is native code that cannot load here): only what this project calls.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's context for native modules. The host's own part: it keeps the current activity,
 * delivers activity results to the listeners, and hands emitted events to the JavaScript side.
 */
public class ReactApplicationContext extends ContextWrapper {
  private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
  private final DeviceEventManagerModule.RCTDeviceEventEmitter javaScript;
  private Activity currentActivity;

  public ReactApplicationContext(Context context, DeviceEventManagerModule.RCTDeviceEventEmitter javaScript) {
    super(context.getApplicationContext());
    this.javaScript = javaScript;
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    activityEventListeners.add(listener);
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : activityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }

  /**
   * Casts the constructor's emitter to any interface asked for, so any other interface throws
   * here; React Native's returns that JavaScript module.
   */
  public <T> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(javaScript);
  }
}
