// Stand-in for the Lambda functions that AwsUtils calls (a server that can't be had here): a small HTTP server
// on loopback. Each answer is computed from the request: great-circle distances, a path through the stops, and
// searches over a small built-in list of places.
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LambdaServer {
  /** id, name, address, latitude, longitude */
  private static final Object[][] PLACES = {
    {"p1", "Central Station", "1 Station Square", 25.2048, 55.2708},
    {"p2", "City Hospital", "12 Health Street", 25.2285, 55.3273},
    {"p3", "Harbour Mall", "5 Marina Walk", 25.0800, 55.1400},
    {"p4", "Airport Terminal 1", "Airport Road", 25.2532, 55.3657},
    {"p5", "Old Market", "3 Souk Lane", 25.2637, 55.2972},
    {"p6", "Central Park", "Park Avenue", 25.2100, 55.2750},
  };

  public static HttpServer start(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", LambdaServer::handle);
    server.start();
    return server;
  }

  private static void handle(HttpExchange exchange) throws IOException {
    Map<?, ?> request = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Map.class);
    Map<String, Object> data = answer(exchange.getRequestURI().getPath().substring(1), request);
    byte[] body = new Gson().toJson(data == null ? Map.of("error", "not found") : Map.of("data", data)).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(data == null ? 404 : 200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private static Map<String, Object> answer(String function, Map<?, ?> request) {
    Map<String, Object> data = new HashMap<>();
    switch (function) {
      case "distance":
      case "osm-distance":
      case "directions":
      case "osm-directions": {
        List<double[]> points = new ArrayList<>();
        points.add(new double[]{number(request, "src_lat"), number(request, "src_lng")});
        if (request.get("stops") != null) {
          for (Object stop : (List<?>) request.get("stops")) {
            points.add(new double[]{number((Map<?, ?>) stop, "latitude"), number((Map<?, ?>) stop, "longitude")});
          }
        }
        points.add(new double[]{number(request, "dest_lat"), number(request, "dest_lng")});
        double distance = 0;
        List<Map<String, Double>> path = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
          path.add(Map.of("latitude", points.get(i)[0], "longitude", points.get(i)[1]));
          if (i > 0) {
            distance += metres(points.get(i - 1)[0], points.get(i - 1)[1], points.get(i)[0], points.get(i)[1]);
          }
        }
        data.put("distance", Math.round(distance));
        data.put("duration", Math.round(distance / speed((String) request.get("mode"))));
        if (function.endsWith("directions")) {
          data.put("path", path);
        }
        return data;
      }
      case "places": {
        String query = String.valueOf(request.get("query")).toLowerCase(Locale.ROOT);
        List<Map<String, Object>> places = new ArrayList<>();
        for (Object[] place : byDistance(number(request, "latitude"), number(request, "longitude"))) {
          if (((String) place[1]).toLowerCase(Locale.ROOT).contains(query)) {
            places.add(Map.of("place_id", place[0], "name", place[1], "address", place[2]));
          }
        }
        data.put("places", places);
        data.put("provider", "stand-in");
        return data;
      }
      case "geocode":
        for (Object[] place : PLACES) {
          if (place[0].equals(request.get("place_id"))) {
            data.put("latitude", place[3]);
            data.put("longitude", place[4]);
            return data;
          }
        }
        return null;
      case "reverse-geocode":
        data.put("address", byDistance(number(request, "latitude"), number(request, "longitude")).get(0)[2]);
        return data;
      default:
        return null;
    }
  }

  private static List<Object[]> byDistance(double lat, double lng) {
    List<Object[]> places = new ArrayList<>(List.of(PLACES));
    places.sort(Comparator.comparingDouble(place -> metres(lat, lng, (Double) place[3], (Double) place[4])));
    return places;
  }

  private static double number(Map<?, ?> map, String key) {
    return ((Number) map.get(key)).doubleValue();
  }

  /** Metres per second for a travel mode. */
  private static double speed(String mode) {
    switch (mode == null ? "" : mode) {
      case "walking":
        return 1.4;
      case "bicycling":
        return 4.5;
      default:
        return 11.0;
    }
  }

  /** Great-circle distance in metres (haversine). */
  private static double metres(double lat1, double lng1, double lat2, double lng2) {
    double dLat = Math.toRadians(lat2 - lat1);
    double dLng = Math.toRadians(lng2 - lng1);
    double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
    return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
  }
}
