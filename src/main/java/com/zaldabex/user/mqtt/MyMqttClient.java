package com.zaldabex.user.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttToken;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;
import org.eclipse.paho.client.mqttv3.internal.wire.MqttPingReq;

/**
 * The app's MQTT client. The latest client, its callback, the connection state (0 cleared, 1 failed,
 * 2 connected, 3 reconnect scheduled) and whether a connect is in flight are kept per process.
 */
public class MyMqttClient extends MqttAsyncClient {
  /**
   * These are static, so they are one per process. Constructing any MyMqttClient replaces the
   * stored client, even if that one is later closed.
   */
  private static MyMqttClient mqttAndroidClient;
  private static MqttCallbackExtended mqttCallbackExtended;
  /**
   * Volatile because Paho's threads and the main thread read and write these without a lock. The
   * two flags are not updated together atomically.
   */
  private static volatile int currentConnectionState;
  private static volatile boolean connecting;

  public MyMqttClient(String serverURI, String clientId, MqttClientPersistence persistence) throws MqttException {
    super(serverURI, clientId, persistence);
    // A new client starts without a callback; SocketService sets its own.
    setMqttAndroidClient(this);
    // The previous client's callback is dropped as well. getMqttCallbackExtended returns null
    // until setMqttCallback runs.
    mqttCallbackExtended = null;
  }

  /**
   * Exposes the comms field that MqttAsyncClient keeps protected.
   */
  public ClientComms getClientComms() {
    return comms;
  }

  /** Sends a PINGREQ to the broker now. */
  public IMqttToken pingreq() throws MqttException {
    // The PINGREQ goes straight through ClientComms.sendNoWait, outside the client's own
    // keep-alive schedule.
    MqttToken token = new MqttToken(getClientId());
    comms.sendNoWait(new MqttPingReq(), token);
    return token;
  }

  public void setMqttCallback(MqttCallbackExtended callback) {
    // Keeps the static copy and Paho's callback in step. Calling setCallback alone would leave
    // getMqttCallbackExtended stale.
    mqttCallbackExtended = callback;
    setCallback(callback);
  }

  /** Marks the connect as in flight; SocketService clears the flag when it ends. */
  @Override
  public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener callback) throws MqttException {
    // The flag is set before super.connect, so if that throws the flag stays true until someone
    // clears it.
    setConnecting(true);
    return super.connect(options, userContext, callback);
  }

  public static MyMqttClient getMqttAndroidClient() {
    return mqttAndroidClient;
  }

  public static void setMqttAndroidClient(MyMqttClient client) {
    mqttAndroidClient = client;
  }

  public static MqttCallbackExtended getMqttCallbackExtended() {
    return mqttCallbackExtended;
  }

  public static int getCurrentConnectionState() {
    return currentConnectionState;
  }

  public static void setCurrentConnectionState(int state) {
    currentConnectionState = state;
  }

  public static boolean isConnecting() {
    return connecting;
  }

  public static void setConnecting(boolean isConnecting) {
    connecting = isConnecting;
  }
}
