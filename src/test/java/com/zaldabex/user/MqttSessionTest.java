/*
 * Exercises SocketService's MQTT session end to end against a loopback broker. Each test drives
 * JsHost's modules as JavaScript would, lets Robolectric start the requested service, and checks
 * events, DataDog logs and what a second Paho client (the peer) sees. Waits start from the event
 * count taken before each action, so an earlier event of the same name is not matched. A test that
 * destroys the service itself sets the field to null, so tearDown does not destroy it twice.
 */
package com.zaldabex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.zaldabex.user.mqtt.MyMqttClient;
import com.zaldabex.user.socket.SocketService;
import com.zaldabex.user.socket.Utils;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/** The MQTT session against mosquitto on loopback (127.0.0.1:1883), through the modules that SocketPackage gives. */
@RunWith(RobolectricTestRunner.class)
public class MqttSessionTest {
  private static final String BROKER = "tcp://127.0.0.1:1883";
  private JsHost js;
  private ServiceController<SocketService> service;
  /**
   * The peer is an ordinary blocking Paho client. It publishes to the app's topics and subscribes
   * to those the app publishes on.
   */
  private MqttClient peer;
  /** The last message the peer got on each topic it subscribed to. */
  private final Map<String, String> received = new ConcurrentHashMap<>();

  @Before
  public void setUp() throws Exception {
    js = new JsHost();
    // The nanoTime suffix gives each test a client id of its own, so the broker does not drop a
    // previous session with the same id.
    peer = new MqttClient(BROKER, "peer-" + System.nanoTime(), new MemoryPersistence());
    peer.connect();
  }

  @After
  public void tearDown() throws Exception {
    if (service != null) {
      service.destroy();
    }
    peer.disconnect();
    peer.close();
  }

  private void listen(String topic) throws Exception {
    // Subscriptions use QoS 1, and only the latest payload per topic is kept.
    peer.subscribe(topic, 1, (t, message) -> received.put(t, new String(message.getPayload())));
  }

  private void connect(String uri, boolean live, String companyId) {
    // autoReconnect is false, and serviceType is sent as the string "[1,2]". The disconnect body
    // later shows it as "1,2".
    js.mqtt.connect(JavaOnlyMap.of("uri", uri, "clientId", "user-" + System.nanoTime(), "username", "user", "password", "secret",
      "keepAlive", 60, "connectionTimeout", 5, "autoReconnect", false, "companyId", companyId, "userId", 42.0,
      "userType", "customer", "serviceType", "[1,2]", "live", live));
    service = js.startRequestedService();
  }

  /** Connects and waits for the connect event and the subscription to users/7/42. */
  private void connectAndSubscribe(boolean live) {
    // The event count is taken before connecting, so a connect event from an earlier session in
    // the same test is not matched.
    int from = js.events.size();
    connect(BROKER, live, "7");
    js.awaitEvent("connect", from);
    // Waiting for the subscription log ensures the app is subscribed before anything is published.
    // Clearing the log afterwards makes later log checks see only what follows.
    JsHost.until(() -> ShadowLog.getLogsForTag("DataDog").stream().anyMatch(log -> log.msg.startsWith("Subscribed MQTT Topics")));
    ShadowLog.clear();
  }

  @Test
  public void connectSubscribesToTheUsersTopicAndForwardsItsMessages() throws Exception {
    connectAndSubscribe(false);
    // State 2 is the connected value from MyMqttClient.
    assertEquals(2, MyMqttClient.getCurrentConnectionState());
    int from = js.events.size();
    // The other user's message is published first, so a count of exactly one message event shows
    // it was not forwarded.
    peer.publish("users/7/43", "not yours".getBytes(), 1, false);
    peer.publish("users/7/42", "hello".getBytes(), 1, false);
    ReadableMap message = (ReadableMap) js.awaitEvent("message", from);
    assertEquals("users/7/42", message.getString("topic"));
    assertEquals("hello", message.getString("data"));
    assertEquals(1, js.events.subList(from, js.events.size()).stream().filter(event -> event[0].equals("message")).count());

    // The ping loop sends a PINGREQ every 10 s while connected.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    List<String> logs = ShadowLog.getLogsForTag("DataDog").stream().map(log -> log.msg).collect(Collectors.toList());
    assertTrue(logs.stream().anyMatch(log -> log.startsWith("Sending Ping ")));
    assertTrue(logs.stream().noneMatch(log -> log.contains("MQTT_PING_SEND_EXCEPTION")));
  }

  @Test
  public void emitPublishesAndIsSocketConnectedAnswers() throws Exception {
    listen("rides/1");
    listen("rides/2");
    connectAndSubscribe(false);
    // A single argument is published as the string itself, with no JSON array around it.
    js.socket.emit("rides/1", new JavaOnlyArray("{\"ride\":1}"));
    // Two or more arguments are published as one JSON array. The 2.0 in the expected text comes
    // from the map holding a double.
    js.socket.emit("rides/2", new JavaOnlyArray("start", JavaOnlyMap.of("ride", 2.0)));
    JsHost.until(() -> received.size() == 2);
    assertEquals("{\"ride\":1}", received.get("rides/1"));
    assertEquals("[\"start\",{\"ride\":2.0}]", received.get("rides/2"));

    int from = js.events.size();
    js.socket.isSocketConnected();
    // The answer to isSocketConnected is a connect event whose data carries "clent_id" while a
    // session is up.
    assertNotNull(((ReadableMap) js.awaitEvent("connect", from)).getString("clent_id"));
  }

  @Test
  public void stopServicePublishesTheDisconnectBodyAndAStartConnectsAgain() throws Exception {
    listen("local_disconnect");
    listen("disconnect");
    connectAndSubscribe(false);
    // stopService goes through the context, and the shadow records the stop. The test then
    // destroys the service itself, because Robolectric does not do it.
    js.socket.stopService();
    assertEquals(SocketService.class.getName(), shadowOf(js.app).getNextStoppedService().getComponent().getClassName());
    service.destroy();
    JsHost.until(() -> received.containsKey("local_disconnect"));
    JSONObject body = new JSONObject(received.get("local_disconnect"));
    // The user id 42 comes from the 42.0 passed in connect, after RNParams truncates it.
    assertEquals(42, body.getLong("user_id"));
    assertEquals("7", body.getString("company_id"));
    assertEquals("customer", body.getString("user_type"));
    assertEquals("1,2", body.getString("service_type"));

    received.clear();
    connectAndSubscribe(true);
    int from = js.events.size();
    peer.publish("users/7/42", "again".getBytes(), 1, false);
    assertEquals("again", ((ReadableMap) js.awaitEvent("message", from)).getString("data"));
    service.destroy();
    // The field is cleared because the service is destroyed here and tearDown must not destroy it
    // again.
    service = null;
    JsHost.until(() -> received.containsKey("disconnect"));
    assertFalse(received.containsKey("local_disconnect"));
  }

  @Test
  public void aClosedStoredClientIsReplacedAndARestartWithoutOptionsKeepsTheSessionForItsDisconnect() throws Exception {
    listen("local_disconnect");
    new MyMqttClient(BROKER, "closed-" + System.nanoTime(), new MemoryPersistence()).close();
    connect(BROKER, false, "");
    js.awaitEvent("connect", 0);
    // the restart that onTaskRemoved's alarm sends has no options
    service.withIntent(new Intent(js.app, SocketService.class)).startCommand(0, 2);
    service.destroy();
    service = null;
    JsHost.until(() -> received.containsKey("local_disconnect"));
    assertEquals(Utils.COMMON_COMPANY_ID, new JSONObject(received.get("local_disconnect")).getString("company_id"));
  }

  @Test
  public void aBrokerThatDoesNotListenGivesAnErrorAndAReconnect() {
    // The test expects nothing to listen on port 9 of loopback, so the connect fails.
    connect("tcp://127.0.0.1:9", false, "7");
    assertNotNull(((ReadableMap) js.awaitEvent("error", 0)).getString("clent_id"));
    // State 3 means a reconnect was scheduled after the failed connect.
    assertEquals(3, MyMqttClient.getCurrentConnectionState());
    int from = js.events.size();
    // Thirty seconds of looper time let the scheduled reconnect run. Its failure must produce a
    // second error event.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    js.awaitEvent("error", from);
  }

  @Test
  public void startServiceAloneRunsTheForegroundServiceAndTaskRemovalSchedulesARestart() {
    // A start without MQTT options still runs the service in the foreground, but opens no session.
    js.socket.startService("https://socket.example");
    service = js.startRequestedService();
    Notification notification = shadowOf(service.get()).getLastForegroundNotification();
    // The test expects notification id 1337, titled with the app name and showing "Running...".
    assertEquals(1337, shadowOf(service.get()).getLastForegroundNotificationId());
    assertEquals(js.app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Running...", notification.extras.getString(Notification.EXTRA_TEXT));
    js.awaitEvent("onStartCommand", 0);

    js.socket.isSocketConnected();
    // With no session running, isSocketConnected answers with a disconnect event.
    js.awaitEvent("disconnect", 0);

    service.get().onTaskRemoved(null);
    ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) js.app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
    // The restart alarm uses elapsed time, about one second ahead, within a tolerance of 100 ms.
    // Its PendingIntent must start a service.
    assertEquals(SystemClock.elapsedRealtime() + 1000, alarm.getTriggerAtMs(), 100);
    assertTrue(shadowOf(alarm.operation).isServiceIntent());
  }

  @Test
  public void dataDogLogWritesTheMessageWithItsAndTheDefaultAttributes() {
    js.socket.setDefaultAttribute("app_version", "1.2");
    js.socket.dataDogLog("trip booked", JavaOnlyMap.of("trip", "9"), Log.WARN);
    ShadowLog.LogItem item = ShadowLog.getLogsForTag("DataDog").get(0);
    assertEquals(Log.WARN, item.type);
    assertTrue(item.msg.startsWith("trip booked "));
    // The attributes are printed with HashMap's toString, so each pair appears as key=value after
    // the message and a space, with default and call attributes merged.
    assertTrue(item.msg.contains("trip=9") && item.msg.contains("app_version=1.2"));
  }
}
