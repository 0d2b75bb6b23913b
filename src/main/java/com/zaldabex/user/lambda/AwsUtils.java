/*
 * Each public request method names one Lambda function and lists its parameters as alternating key
 * and value. invoke packs these into a HashMap on the caller's thread. A shared cached thread pool
 * then does the blocking HTTP round trip, and this instance's main-thread Handler hands the result
 * to the callback.
 */
package com.zaldabex.user.lambda;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.zaldabex.user.R;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Calls the Lambda functions for addresses, places, distances and directions: each request POSTs its parameters as
 * JSON to the function under the base address of R.string.lambda_base_url. The parsed answer, or null on any
 * failure, reaches onResult on the main thread.
 */
public class AwsUtils {
  /**
   * With Gson's fromJson to Object, a JSON object arrives as a Map, an array as a List, and every
   * number as a Double.
   */
  public interface onLambdaResult {
    void onResult(Object responseJson);
  }

  /**
   * The pool is static, so all instances share it. It makes threads on demand and reuses idle
   * ones, so concurrent requests do not queue behind one another.
   */
  private static final ExecutorService executor = Executors.newCachedThreadPool();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final String baseUrl;

  public AwsUtils(Context context) {
    // The function name is appended with nothing in between, so this resource must end with the
    // path separator. For example, base ".../" with "places" gives ".../places".
    baseUrl = context.getString(R.string.lambda_base_url);
  }

  public void requestReversedGeocodeAWS(double lat, double lng, String language, onLambdaResult callback) {
    invoke("reverse-geocode", callback, "latitude", lat, "longitude", lng, "language", language);
  }

  public void requestDirectionsAWS(Double srcLat, Double srcLng, Double destLat, Double destLng, String mode, ArrayList<Object> stops, onLambdaResult callback) {
    // The stops list is sent as a JSON array under "stops". The same keys go to "osm-directions"
    // below, and only the function name differs.
    invoke("directions", callback, "src_lat", srcLat, "src_lng", srcLng, "dest_lat", destLat, "dest_lng", destLng, "mode", mode, "stops", stops);
  }

  public void requestOsDirectionsAWS(Double srcLat, Double srcLng, Double destLat, Double destLng, String mode, ArrayList<Object> stops, onLambdaResult callback) {
    invoke("osm-directions", callback, "src_lat", srcLat, "src_lng", srcLng, "dest_lat", destLat, "dest_lng", destLng, "mode", mode, "stops", stops);
  }

  public void requestPlacesAWS(double latitude, double longitude, String languageCode, String sessionToken, String query, onLambdaResult callback) {
    invoke("places", callback, "latitude", latitude, "longitude", longitude, "language", languageCode, "session_token", sessionToken, "query", query);
  }

  public void requestDistanceAWS(Double srcLat, Double srcLng, Double destLat, Double destLng, String mode, onLambdaResult callback) {
    invoke("distance", callback, "src_lat", srcLat, "src_lng", srcLng, "dest_lat", destLat, "dest_lng", destLng, "mode", mode);
  }

  public void requestOSDistanceAWS(Double srcLat, Double srcLng, Double destLat, Double destLng, String mode, onLambdaResult callback) {
    invoke("osm-distance", callback, "src_lat", srcLat, "src_lng", srcLng, "dest_lat", destLat, "dest_lng", destLng, "mode", mode);
  }

  public void requestGeocodeAWS(String placeId, String country, String languageCode, String sessionToken, onLambdaResult callback) {
    invoke("geocode", callback, "place_id", placeId, "country", country, "language", languageCode, "session_token", sessionToken);
  }

  private void invoke(String function, onLambdaResult callback, Object... keysAndValues) {
    HashMap<String, Object> params = new HashMap<>();
    // Even positions are keys and odd positions are values. An odd count throws
    // ArrayIndexOutOfBoundsException here, on the caller's thread, before any request starts.
    for (int i = 0; i < keysAndValues.length; i += 2) {
      params.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    executor.execute(() -> {
      Object answer = null;
      try {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + function).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        // The connect timeout is 10 s and the read timeout is 30 s. A timeout throws, and the
        // catch below turns it into a null result.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        connection.setDoOutput(true);
        try (OutputStream body = connection.getOutputStream()) {
          body.write(new Gson().toJson(params).getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 leaves the answer null, the same result as an exception, so
        // the callback cannot tell these cases apart.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
          try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            answer = new Gson().fromJson(reader, Object.class);
          }
        }
        connection.disconnect();
      } catch (Exception e) {
        Log.e("AwsUtils", function + " failed", e);
      }
      // The answer is copied into a final local because the lambda posted below can only capture
      // effectively final variables.
      final Object result = answer;
      // The callback always runs on the main looper, with the parsed answer or with null.
      mainHandler.post(() -> callback.onResult(result));
    });
  }
}
