package com.zaldabex.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.zaldabex.user.mqtt.RnMqttModule;
import com.zaldabex.user.socket.SocketModule;
import com.zaldabex.user.socket.SocketPackage;
import com.zaldabex.user.socket.SocketService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Does React Native's part for the tests: the context, SocketPackage's modules, promises and the events JavaScript gets. */
public class JsHost {
  public final Application app = RuntimeEnvironment.getApplication();
  /** Each event that reached JavaScript: {name, data}. */
  public final List<Object[]> events = new CopyOnWriteArrayList<>();
  /**
   * Events are added from MQTT and main threads while tests read the list, hence the
   * CopyOnWriteArrayList above.
   */
  public final ReactApplicationContext context = new ReactApplicationContext(app, (name, data) -> events.add(new Object[]{name, data}));
  /**
   * Relies on SocketPackage's order: SocketModule first, RnMqttModule second.
   */
  private final List<?> modules = new SocketPackage().createNativeModules(context);
  public final SocketModule socket = (SocketModule) modules.get(0);
  public final RnMqttModule mqtt = (RnMqttModule) modules.get(1);

  /**
   * A rejection is stored as the value, so callers tell it apart with instanceof Throwable. A
   * second settle overwrites the first.
   */
  public static class JsPromise implements Promise {
    public volatile Object value;
    public volatile boolean settled;

    @Override
    public void resolve(Object value) {
      // value is written before settled, and both are volatile, so a reader that sees settled true
      // also sees value.
      this.value = value;
      settled = true;
    }

    @Override
    public void reject(Throwable throwable) {
      resolve(throwable);
    }

    @Override
    public void reject(String code, String message) {
      resolve(new Exception(code + ": " + message));
    }
  }

  /** Runs the main looper until the condition holds, at most 15 s. */
  public static void until(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 15000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
    // The condition is checked once more, so one that turns true right at the deadline still
    // passes.
    assertTrue("timed out", condition.getAsBoolean());
  }

  public static Object await(JsPromise promise) {
    until(() -> promise.settled);
    return promise.value;
  }

  /** The data of the first event of that name from the given index on. */
  public Object awaitEvent(String name, int from) {
    // A one-element array because the lambda can only capture effectively final locals.
    Object[][] found = new Object[1][];
    until(() -> {
      // from must not exceed the current event count. Events before it are ignored so earlier ones
      // don't match.
      for (Object[] event : events.subList(from, events.size())) {
        if (event[0].equals(name)) {
          found[0] = event;
          return true;
        }
      }
      return false;
    });
    return found[0][1];
  }

  /** Android's part: creates and starts the service that the modules asked for. */
  public ServiceController<SocketService> startRequestedService() {
    // Takes the next recorded start request, so each call consumes one.
    Intent intent = shadowOf(app).getNextStartedService();
    // Starts with flags 0 and startId 1.
    return Robolectric.buildService(SocketService.class, intent).create().startCommand(0, 1);
  }
}
