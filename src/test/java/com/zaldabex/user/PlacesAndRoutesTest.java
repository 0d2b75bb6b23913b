/*
 * Runs the socket module's distance, directions, place search, place detail and reverse-lookup
 * calls against a local HTTP server, and its getAddress call against a shadowed Geocoder. setUp
 * starts a new server for each test before any call is made, and tearDown stops it so that the
 * next test can bind the same port again.
 */
package com.zaldabex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.zaldabex.user.JsHost.JsPromise;

import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.LambdaServer;

@RunWith(RobolectricTestRunner.class)
public class PlacesAndRoutesTest {
  private JsHost js;
  private HttpServer lambda;

  @Before
  public void setUp() throws Exception {
    js = new JsHost();
    // Takes the port from the lambda_base_url resource, so that the module's requests land on this
    // local server.
    lambda = LambdaServer.start(URI.create(js.app.getString(R.string.lambda_base_url)).getPort());
  }

  @After
  public void tearDown() {
    // A delay of 0 stops the server at once and frees the port for the next setUp.
    lambda.stop(0);
  }

  /**
   * Keeps the origin and the destination longitude fixed, so only the destination latitude changes
   * the answer; useOsm picks the provider.
   */
  private ReadableMap distance(double destLat, boolean useOsm) {
    JsPromise promise = new JsPromise();
    js.socket.getDistance(25.2048, 55.2708, destLat, 55.2708, "driving", useOsm, promise);
    return (ReadableMap) JsHost.await(promise);
  }

  @Test
  public void getDistanceGrowsWithDistanceOnBothProvidersAndIsEmptyWithoutCoordinates() {
    // A shift of 0.01 degrees of latitude is about 111.2 km × 0.01 ≈ 1112 m, checked within 2 m.
    // The far point, 0.1 degrees away, uses the other provider, so the comparison also spans both
    // providers.
    ReadableMap near = distance(25.2148, false);
    ReadableMap far = distance(25.3048, true);
    assertEquals(1112, near.getDouble("estimated_distance"), 2);
    assertTrue(far.getDouble("estimated_distance") > near.getDouble("estimated_distance"));
    assertTrue(far.getDouble("estimated_time") > near.getDouble("estimated_time"));

    JsPromise empty = new JsPromise();
    // A null origin latitude resolves an empty map rather than rejecting the promise.
    js.socket.getDistance(null, 55.0, 25.0, 55.0, "driving", false, empty);
    assertTrue(((ReadableMap) JsHost.await(empty)).toHashMap().isEmpty());
  }

  @Test
  public void getDirectionsRunsThroughTheStopsInOrder() {
    JsPromise promise = new JsPromise();
    JavaOnlyArray stops = new JavaOnlyArray(JavaOnlyMap.of("latitude", 25.21, "longitude", 55.28), JavaOnlyMap.of("latitude", 25.22, "longitude", 55.29));
    // Each of the three hops moves 0.01 degrees in latitude (≈1112 m) and in longitude (≈1007 m at
    // 25°), about 1.5 km per hop. That gives the roughly 4.5 km checked as more than 4000, and a
    // four-point path: origin, both stops in order, then the destination.
    js.socket.getDirections(25.20, 55.27, 25.23, 55.30, "driving", true, stops, promise);
    ReadableMap answer = (ReadableMap) JsHost.await(promise);
    List<?> path = new Gson().fromJson(answer.getString("path"), List.class);
    assertEquals(4, path.size());
    double[] latitudes = {25.20, 25.21, 25.22, 25.23};
    for (int i = 0; i < 4; i++) {
      assertEquals(latitudes[i], (Double) ((Map<?, ?>) path.get(i)).get("latitude"), 1e-9);
    }
    assertTrue(answer.getDouble("distance") > 4000);
    assertTrue(answer.getDouble("duration") > 0);
  }

  @Test
  public void getPlacesThenGetPlaceDetailAndUnknownPlace() {
    JsPromise places = new JsPromise();
    // The answer carries the results as a JSON string under "places", so Gson decodes it into a
    // list of maps.
    js.socket.getPlaces(25.26, 55.30, "en", "session", "central", places);
    ReadableMap answer = (ReadableMap) JsHost.await(places);
    List<?> found = new Gson().fromJson(answer.getString("places"), List.class);
    assertEquals(2, found.size());
    Map<?, ?> nearest = (Map<?, ?>) found.get(0);
    assertEquals("Central Park", nearest.get("name"));
    assertEquals("stand-in", answer.getString("provider"));

    JsPromise detail = new JsPromise();
    // The place detail call must come after the search, because it is fed the place_id of the
    // first result.
    js.socket.getPlaceDetail((String) nearest.get("place_id"), "AE", "en", "session", detail);
    ReadableMap point = (ReadableMap) JsHost.await(detail);
    assertEquals(25.21, point.getDouble("latitude"), 1e-9);
    assertEquals(55.275, point.getDouble("longitude"), 1e-9);

    JsPromise unknown = new JsPromise();
    // An unknown id resolves the plain string "{}", not a map, so the assertion compares strings.
    js.socket.getPlaceDetail("nowhere", "AE", "en", "session", unknown);
    assertEquals("{}", JsHost.await(unknown));
  }

  @Test
  public void getAddressFromlatlongGivesTheNearestPlace() {
    JsPromise promise = new JsPromise();
    js.socket.getAddressFromlatlong(25.081, 55.141, "en", promise);
    assertEquals("5 Marina Walk", ((ReadableMap) JsHost.await(promise)).getString("address"));
  }

  /** The Geocoder of the device: every Geocoder answers with the addresses given here. */
  @Implements(Geocoder.class)
  public static class GivenGeocoder {
    /**
     * Static because Robolectric creates the shadow itself; each test sets the list before calling
     * getAddress.
     */
    static List<Address> addresses;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
      return addresses;
    }
  }

  /**
   * The shadow applies to this test only; the other tests keep Robolectric's default Geocoder.
   */
  @Test
  @Config(shadows = GivenGeocoder.class)
  public void getAddressGivesTheGeocodersAddressOrNothing() {
    Address address = new Address(Locale.US);
    address.setAddressLine(0, "1 Station Square");
    address.setAddressLine(1, "Dubai");
    GivenGeocoder.addresses = List.of(address);
    JsPromise promise = new JsPromise();
    js.socket.getAddress(25.2048, 55.2708, promise);
    // The address lines are joined with ", " in index order.
    assertEquals("1 Station Square, Dubai", ((ReadableMap) JsHost.await(promise)).getString("address"));

    // An empty result still resolves, with an empty address instead of a rejection.
    GivenGeocoder.addresses = List.of();
    JsPromise none = new JsPromise();
    js.socket.getAddress(25.2048, 55.2708, none);
    assertEquals("", ((ReadableMap) JsHost.await(none)).getString("address"));
    assertFalse(none.value instanceof Throwable);
  }
}
