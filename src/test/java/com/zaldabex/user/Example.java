/*
 * Drives the native modules end to end under Robolectric and prints what JavaScript would receive.
 * It starts the stub Lambda server on the port from R.string.lambda_base_url, builds the React
 * context and modules, and fires four promise calls. It then idles the main looper so their
 * answers arrive, and after that starts an MQTT session through the service and asks whether it is
 * connected.
 */
package com.zaldabex.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.sun.net.httpserver.HttpServer;
import com.zaldabex.user.mqtt.RnMqttModule;
import com.zaldabex.user.socket.SocketModule;
import com.zaldabex.user.socket.SocketPackage;
import com.zaldabex.user.socket.SocketService;

import java.net.URI;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.LambdaServer;

/**
 * The start (not part of the test suite): does React Native's part under Robolectric, calls the modules as
 * JavaScript would and prints each promise's result and each event. Needs mosquitto on 127.0.0.1:1883.
 * Run: mvn test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
  /**
   * Each call gets its own promise that prints the call's name with its result or its rejection.
   * This replaces the JavaScript side that would receive it.
   */
  private static Promise printing(String call) {
    return new Promise() {
      @Override
      public void resolve(Object value) {
        System.out.println(call + " -> " + value);
      }

      @Override
      public void reject(Throwable throwable) {
        System.out.println(call + " rejected: " + throwable);
      }

      @Override
      public void reject(String code, String message) {
        System.out.println(call + " rejected: " + code + " " + message);
      }
    };
  }

  /** Runs the main looper, as Android does, for a while. */
  private static void run(long millis) throws InterruptedException {
    // The main looper is idled every 20 ms until the time runs out. Work posted to it, such as
    // AwsUtils callbacks and AsyncTask completions, only runs during these idles.
    for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void run() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The server listens on the port of the configured Lambda base address, so AwsUtils requests
    // reach it unchanged.
    HttpServer lambda = LambdaServer.start(URI.create(app.getString(R.string.lambda_base_url)).getPort());
    // Every event the modules emit to JavaScript arrives at this lambda and is printed as "event
    // name: data".
    ReactApplicationContext context = new ReactApplicationContext(app, (name, data) -> System.out.println("event " + name + ": " + data));
    // The casts rely on SocketPackage listing SocketModule first and RnMqttModule second. A
    // different order fails them with ClassCastException.
    List<NativeModule> modules = new SocketPackage().createNativeModules(context);
    SocketModule socket = (SocketModule) modules.get(0);
    RnMqttModule mqtt = (RnMqttModule) modules.get(1);

    socket.getDistance(25.2048, 55.2708, 25.2285, 55.3273, "driving", false, printing("getDistance"));
    socket.getPlaces(25.2048, 55.2708, "en", "session-1", "central", printing("getPlaces"));
    socket.getAddressFromlatlong(25.0801, 55.1401, "en", printing("getAddressFromlatlong"));
    socket.generateSHA512Signature(JavaOnlyMap.of("merchant_transaction_password", "pw", "amount", "25.00",
      "merchant_acc_no", "M100", "transactionId", "T-1", "response_type", "JSON", "return_url", "https://return.example",
      "transaction_type", "SALE", "description", "Ride"), printing("generateSHA512Signature"));
    // The four calls above answer asynchronously, so this one-second run lets their results print
    // before the MQTT part begins.
    run(1000);

    // userId is passed as a double, as a JavaScript number would be, and RNParams truncates it to
    // 42.
    mqtt.connect(JavaOnlyMap.of("uri", "tcp://127.0.0.1:1883", "clientId", "example-user", "username", "user",
      "password", "secret", "keepAlive", 60, "connectionTimeout", 5, "companyId", "7", "userId", 42.0, "live", false));
    // Android's part: it creates and starts the service that the module asked for.
    ServiceController<SocketService> service = Robolectric.buildService(SocketService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    // These two seconds let the service connect to the broker and emit its events before the check
    // below.
    run(2000);
    socket.isSocketConnected();
    // The service is destroyed first so that its session ends while the loopback broker is still
    // there. stop(0) then closes the Lambda server without a delay.
    service.destroy();
    lambda.stop(0);
  }
}
