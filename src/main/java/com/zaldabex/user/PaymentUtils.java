/*
 * Carries one payment request from JavaScript to PaymentGateway.pay and settles the JS promise
 * with the gateway's answer. The constructor keeps the activity, the request map and the promise,
 * and makePayment hands the gateway the map as a HashMap together with a callback that builds the
 * reply.
 */
package com.zaldabex.user;

import android.app.Activity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.util.Map;

import stubs.PaymentGateway;

/** Hands the payment that JavaScript asked for to the payment gateway and resolves the gateway's answer as a map. */
public class PaymentUtils {
  private final Activity activity;
  private final ReadableMap params;
  private final Promise promise;

  public PaymentUtils(Activity activity, ReactApplicationContext reactContext, ReadableMap params, Promise promise) {
    this.activity = activity;
    this.params = params;
    this.promise = promise;
  }

  public void makePayment() {
    // The promise is resolved only from inside this callback, so it stays pending until the
    // gateway answers.
    PaymentGateway.pay(activity, params.toHashMap(), answer -> {
      WritableMap map = Arguments.createMap();
      // Every entry of the answer is copied as a string; for example {status: "OK"} reaches
      // JavaScript as {status: "OK"}.
      for (Map.Entry<String, String> entry : answer.entrySet()) {
        map.putString(entry.getKey(), entry.getValue());
      }
      promise.resolve(map);
    });
  }
}
