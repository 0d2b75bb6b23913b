/*
 * Looks up the address of one point with Android's Geocoder on a background thread and settles a
 * JS promise on the main thread. doInBackground returns either the result map or the exception,
 * and onPostExecute resolves or rejects the promise to match.
 */
package com.zaldabex.user.socket;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import java.util.List;

/** Asks the Geocoder in the background for the address at a point: {"address": its lines}, "" when there is none. */
public class GetAddressTask extends AsyncTask<Void, Void, Object> {
  private final ReactApplicationContext reactContext;
  private final double lat;
  private final double lng;
  private final Promise promise;

  public GetAddressTask(ReactApplicationContext reactContext, double lat, double lng, Promise promise) {
    this.reactContext = reactContext;
    this.lat = lat;
    this.lng = lng;
    this.promise = promise;
  }

  @Override
  protected Object doInBackground(Void... voids) {
    try {
      // The Geocoder call blocks, so it runs here off the main thread. At most one result is
      // requested.
      List<Address> addresses = new Geocoder(reactContext).getFromLocation(lat, lng, 1);
      StringBuilder address = new StringBuilder();
      if (addresses != null && !addresses.isEmpty()) {
        Address first = addresses.get(0);
        // The bound is inclusive. getMaxAddressLineIndex is -1 when there are no lines, which
        // leaves the string empty. Lines "A" and "B" give "A, B".
        for (int i = 0; i <= first.getMaxAddressLineIndex(); i++) {
          address.append(i > 0 ? ", " : "").append(first.getAddressLine(i));
        }
      }
      WritableMap map = Arguments.createMap();
      map.putString("address", address.toString());
      return map;
    } catch (Exception e) {
      // The exception is returned rather than thrown so that onPostExecute can reject the promise
      // on the main thread.
      return e;
    }
  }

  @Override
  protected void onPostExecute(Object result) {
    if (result instanceof Exception) {
      promise.reject((Exception) result);
    } else {
      promise.resolve(result);
    }
  }
}
