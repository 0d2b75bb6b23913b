/*
 * Keeps an MQTT connection open from a sticky foreground service and bridges it to the React
 * Native side. Start intents carry RNParams options. initMQTT builds or reuses the client held by
 * MyMqttClient, and connectMQTT connects it with TLS and a will; the callback then emits events,
 * subscribes to the user's topic and starts a 10-second ping loop on a main-thread handler. Failed
 * connects, missing network and lost connections lead to one delayed reconnect, guarded by the
 * shared connection state (1 failed, 2 connected, 3 reconnect scheduled, 0 cleared). Emit requests
 * arrive over EventBus and are published; removing the task schedules a restart, and onDestroy
 * tears the client down.
 */
package com.zaldabex.user.socket;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.zaldabex.user.MainActivity;
import com.zaldabex.user.R;
import com.zaldabex.user.awsutils.AWSIotSslUtility;
import com.zaldabex.user.mqtt.Logger;
import com.zaldabex.user.mqtt.MyMqttClient;
import com.zaldabex.user.mqtt.RNParams;
import com.zaldabex.user.mqtt.RnMqttModule;

import io.socket.client.Socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import javax.net.SocketFactory;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketService extends Service {
    private static String ON_SOCKET_EVENT = "on_socket_event";
    private Socket mSocket;
    /**
     * Static, so it outlives a single service instance; it is bound to the main looper, so
     * reconnect, ping and teardown runnables all run on the main thread.
     */
    private static Handler mHandler;
    /**
     * Built once on first use and reused, so that removeCallbacks can cancel a pending reconnect
     * before a new one is posted.
     */
    private Runnable mqttConnectRunnable;
    /**
     * Used both as the ping period and as the cap on the client's own automatic-reconnect delay.
     */
    private final int PING_INTERVAL = 1000 * 10;
    private final int MQTT_RECONNECT_INTERVAL_ON_NO_INTERNET = 1000 * 5;
    /**
     * Used when a reconnect is requested with a time of 0.
     */
    private final int MQTT_RECONNECT_INTERVAL = 1000 * 30;

    public MyMqttClient mqttAndroidClient;
    private String clientId;
    /**
     * Stays empty until subscribeToTopic builds a topic; handleMQTTMessage forwards only messages
     * on this exact topic.
     */
    private String mqttTopic = "";
    /**
     * Counts completed connections, not failed attempts; connectionLost compares it with 5.
     */
    private int reconnectCount = 0;
    /**
     * Set from the start intent and kept across restarts whose intent has no options. Most MQTT
     * methods read it without a null check, so they rely on it being set first.
     */
    RNParams mqttOptions;

    @Override
    public IBinder onBind(Intent intent) {
        // Not a bound service; callers reach it through EventBus and RnMqttModule.pingService
        // instead.
        return null;
    }

    @Override
    public void onCreate() {
        Logger.Error("OnStartOnCreate");
        // A new instance starts with no connect in progress, even if a previous instance left the
        // flag set.
        MyMqttClient.setConnecting(false);
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        } else {
            // The handler survives from a previous instance, so its pending reconnect and ping
            // runnables are dropped here; they would act on the old instance's client.
            mHandler.removeCallbacksAndMessages(null);
        }
        // Must pair with the unregister in onDestroy. The two @Subscribe methods below receive
        // events only while the service is registered.
        EventBus.getDefault().register(this);
    }

    /**
     * JavaScript's emit: one string argument is published as is, other arguments as a JSON array.
     */
    @Subscribe
    public void onEvent(Event event) {
        Object[] args = event.getArgs();
        // For example, args ["hi"] publish the text hi, while args [1, "a"] publish [1,"a"]. An
        // empty array publishes []. Nothing is sent unless the client is connected.
        publishMessage(event.getEventName(), args.length == 1 && args[0] instanceof String ? (String) args[0] : new Gson().toJson(args));
    }

    @Subscribe
    public void onEvent(EventCheckIsSocketConnected event) {
        // Answers a connection-state query by re-emitting the same connect or disconnect event
        // that the MQTT callbacks send.
        if (mqttAndroidClient != null && mqttAndroidClient.isConnected()) {
            WritableMap params = Arguments.createMap();
            params.putString("clent_id",clientId);
            RnMqttModule.emitDeviceEvent("connect", params);
        } else {
            onSocketDisConnected();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.Error("OnStartOn Start command");
        // Exposes this instance to the React Native module, for example for subscribe and
        // publishMessage calls.
        RnMqttModule.pingService = this;
        sendDataDogEvent("MQTT_SERVICE_STARTED", "Service started", 3);
        // Runs on every start, including restarts, so the service is in the foreground before any
        // connect is tried.
        startForegroundNotification();
        RnMqttModule.emitDeviceEvent("onStartCommand", Arguments.createMap());
        // a sticky restart delivers a null intent and the alarm's restart one without options: both
        // keep the options that the service already has
        if (intent != null && intent.hasExtra("mqttOptions"))
        mqttOptions = (RNParams) intent.getSerializableExtra("mqttOptions");
        if(mqttOptions !=null)
        initMQTT();
        // START_STICKY makes the system recreate the service after it is killed. That recreation
        // brings the null intent described above.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // The restart intent carries no extras, so the restarted service keeps its options only if
        // this instance is still alive to receive it.
        Intent restartServiceIntent = new Intent(getApplicationContext(),
                this.getClass());
        restartServiceIntent.setPackage(getPackageName());
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_ONE_SHOT lets the pending intent fire once. FLAG_IMMUTABLE is added only on API
            // levels that define it.
            flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_ONE_SHOT;
        }
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, flags);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot, so the restart fires about 1000 ms later but does not
        // wake a sleeping device.
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);

        super.onTaskRemoved(rootIntent);
    }

    private void disconnectMQTT() {
        try {
            // Removed first. Otherwise the ping runnable, finding the client gone, would schedule
            // a reconnect after this teardown.
            SocketService.mHandler.removeCallbacks(mqttPingRunnable);
            if (mqttAndroidClient == null) return;
            if (mqttAndroidClient.isConnected()) {
                //if mqtt connected publish disconnect and disconnect, then close mqtt
                try {
                    JSONObject body = new JSONObject();
                    String companyId = mqttOptions.getCompanyId();
                    // An empty company id, or the literal text "null", is replaced by the common
                    // id.
                    if (TextUtils.isEmpty(companyId) || "null".equals(companyId)) {
                        companyId = Utils.COMMON_COMPANY_ID;
                    }
                    body.put("user_id", mqttOptions.getUserId());
                    body.put("user_type", mqttOptions.getUserType());
                    body.put("company_id", companyId);
                    String serviceType =mqttOptions.getServiceType() ;
                    // Brackets are stripped from the service type, so "[a,b]" is sent as "a,b".
                    body.put("service_type", !TextUtils.isEmpty(serviceType) ? serviceType.replaceAll("\\[", "").replaceAll("]", "") : "");
                    HashMap<String, String> map = new HashMap<String, String>();
                    Iterator<String> iter = body.keys();

                    while (iter.hasNext()) {
                        String key = iter.next();
                        String value = body.optString(key);
                        map.put(key, value);
                    }
                    // The message goes out before the forced disconnect; publishMessage waits up
                    // to 5 s for it to be sent.
                    publishMessage(mqttOptions.getLive() ? "disconnect" : "local_disconnect", body.toString());
                    // Quiesce time 0, disconnect timeout 5000 ms, and no DISCONNECT packet is sent
                    // to the broker.
                    mqttAndroidClient.disconnectForcibly(0, 5000L, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //Close MQTT to force disconnection
            try {
                // Runs even when the client was not connected. A closed client can't connect
                // again, so initMQTT will build a new one.
                mqttAndroidClient.close(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mqttAndroidClient = null;
            // The shared holder is cleared too, so the next initMQTT can't reuse this closed
            // client.
            MyMqttClient.setMqttAndroidClient(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    synchronized private void clearAllVariablesAndDisconnect() {
        disconnectMQTT();
        // State 0 is set after the disconnect so that no earlier state, such as 3, blocks a later
        // reconnect.
        MyMqttClient.setCurrentConnectionState(0);
        // Drops every pending runnable on the shared handler, including a scheduled reconnect and
        // the ping loop.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        Logger.Error("Service On Destroy");
        super.onDestroy();
        // Unregistered first, so EventBus emits can't reach a client that is being torn down.
        EventBus.getDefault().unregister(this);
        clearAllVariablesAndDisconnect();
        // clientId is not cleared by the teardown, so this event still carries it.
        sendDataDogEvent("MQTT_SERVICE_DESTROYED", "Service destroyed", 3);
        RnMqttModule.emitDeviceEvent("onDestroy", Arguments.createMap());
    }

    private void sendDataDogEvent(String name, String message, int status) {
        sendDataDogEvent(name, message, null, status);
    }

    private void sendDataDogEvent(String name, String message, String driverId, int status) {
        // client_id and label are added only when they are non-empty; the other two fields are
        // always sent.
        HashMap<String, Object> eventData = new HashMap<>();
        eventData.put("event_name", name);
        eventData.put("logger_type", "MQTT");
        if (!TextUtils.isEmpty(clientId)) {
            eventData.put("client_id", clientId);
        }
        if (!TextUtils.isEmpty(driverId)) {
            eventData.put("label", driverId);
        }
        Utils.sendDataDogLog(message, eventData, status);
    }

    /**
     * Reuses the client held by MyMqttClient when its comms are still open. A new client and
     * callback are built when none exists or its comms are missing or closed. Either way it ends
     * in connectMQTT, which calls back here when the comms are null or closed.
     */
    synchronized private void initMQTT() {
        mqttAndroidClient = MyMqttClient.getMqttAndroidClient();
        if (mqttAndroidClient == null || mqttAndroidClient.getClientComms() == null || mqttAndroidClient.getClientComms().isClosed()) {
            try {
                clientId = mqttOptions.getClientId();
                Logger.Error("MQTT : " + clientId);
                // a client whose comms are closed can't connect again, so a new one replaces it
                mqttAndroidClient = new MyMqttClient(mqttOptions.getUri(), clientId, new MemoryPersistence());
                setMQTTCallBack();
            } catch (Exception e) {
                sendDataDogEvent("MQTT_INIT_ERROR", e.getMessage(), 6);
                setHandleForMQTTReconnect(MQTT_RECONNECT_INTERVAL_ON_NO_INTERNET);
                e.printStackTrace();
            }
        }
        if (mqttAndroidClient != null) {
            // A new service instance starts with no clientId. When the shared client is reused,
            // its own id fills the field.
            if (TextUtils.isEmpty(clientId)) {
                clientId = mqttAndroidClient.getClientId();
            }
            connectMQTT();
        }
    }

    private void setMQTTCallBack() {
        // Installed only on a newly built client and only when the holder reports no callback yet,
        // so one callback serves the connection.
        if (mqttAndroidClient != null && MyMqttClient.getMqttCallbackExtended() == null) {
            MqttCallbackExtended mqttCallbackExtended = new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    // 2: connected
                    MyMqttClient.setCurrentConnectionState(2);
                    Logger.Error("MQTT : Success" + clientId);

                    // reconnectCount is raised after logging, so the first connection reports "1
                    // time".
                    sendDataDogEvent("MQTT_CONNECTED", "Connected For " + (reconnectCount + 1) + " time.", 3);
                    Logger.Error("MQTT : Connected For " + (reconnectCount + 1) + " time." + clientId);
                    if (mqttAndroidClient != null) {
                        // Emits connect, subscribes to the user topic and restarts the ping loop.
                        onSocketConnected();
                    }
                    reconnectCount++;
                }

                @Override
                public void connectionLost(Throwable cause) {
                    Logger.Error("MQTT : The Connection was lost.");
                    String causeMessage = convertStackTraceToString(cause);
                    Logger.Error("MQTT : " + causeMessage);
                    // React Native hears disconnect before the reconnect or teardown below is
                    // decided.
                    onSocketDisConnected();
                    if (isConnectedToInternet()) {
                        sendDataDogEvent("MQTT_CONNECTION_LOST", causeMessage, 5);
                    } else {
                        sendDataDogEvent("MQTT_DISCONNECTED", "Disconnected due to Network with message : " + causeMessage, 5);

                    }

                    // After five or more completed connections, a lost connection stops the
                    // service instead of scheduling another reconnect.
                    if (reconnectCount >= 5) {
                        if (MyMqttClient.getCurrentConnectionState() != 3) {
                            // State 3 is set before posting, so a second loss meanwhile doesn't
                            // post the teardown again.
                            MyMqttClient.setCurrentConnectionState(3);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // This sets state 0; stopPingService then stops the service,
                                    // which runs onDestroy.
                                    clearAllVariablesAndDisconnect();
                                    stopPingService();
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    }, MQTT_RECONNECT_INTERVAL);

                                }
                            });
                        }
                    } else {
                        // Under five completed connections, a reconnect runs in 30 s unless one is
                        // already scheduled.
                        setHandleForMQTTReconnect(MQTT_RECONNECT_INTERVAL);
                    }
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    Logger.Error("MQTT : " + topic + "," + message.toString());
                    handleMQTTMessage(topic, message);
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    // Logged only for completed tokens. At QoS 0 this runs once the message has
                    // been sent.
                    if (token.isComplete()) {
                        Logger.Error("MQTT : delivery successfull");
                    }
                }
            };
            mqttAndroidClient.setMqttCallback(mqttCallbackExtended);
        }
    }

    private MqttConnectOptions getMQTTOptions() {
        MqttConnectOptions connectOptions = new MqttConnectOptions();
        connectOptions.setAutomaticReconnect(mqttOptions.getAutoReconnect());
        // A persistent session keeps the broker's subscriptions and queued QoS 1 messages across
        // reconnects.
        connectOptions.setCleanSession(false);
        // Caps the client's automatic-reconnect backoff at 10 s. This only applies when
        // autoReconnect comes from the options as true.
        connectOptions.setMaxReconnectDelay(PING_INTERVAL);
        connectOptions.setKeepAliveInterval(mqttOptions.getKeepAlive());
        connectOptions.setConnectionTimeout(mqttOptions.getConnectionTimeout());
        connectOptions.setHttpsHostnameVerificationEnabled(true);
        connectOptions.setMaxInflight(1000);
        try {
            // The CA, client certificate and key are read from app assets into an SSL socket
            // factory. If any step fails, the exception is only printed and the connect goes ahead
            // without this factory.
            InputStream caInputStream = this.getAssets().open("certs/cacerts.pem");
            InputStream certInputStream = this.getAssets().open("certs/cert.pem");
            InputStream keyInputStream = this.getAssets().open("certs/key.pem");
            SocketFactory socketFactory = AWSIotSslUtility.getSocketFactory(caInputStream, certInputStream, new InputStreamReader(keyInputStream), "KEY_PASSPHRASE");
            connectOptions.setSocketFactory(socketFactory);
        } catch (Exception e) {
            e.printStackTrace();
        }
        connectOptions.setUserName(mqttOptions.getUsername());
        connectOptions.setPassword(mqttOptions.getPassword().toCharArray());
        String willObject = getWillObject().toString();
        sendDataDogEvent("Setting_Will", willObject, 4);
        Logger.Error("MQTT : Will is " + willObject);
        // The broker publishes this body on topic "disconnect" at QoS 1, not retained, if the
        // client drops without a clean disconnect.
        connectOptions.setWill("disconnect", willObject.getBytes(), 1, false);
        connectOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
        return connectOptions;
    }

    private JSONObject getWillObject() {
        // Same fields as the disconnect body in disconnectMQTT. Here, though, the company id is
        // sent as given, without the common-id fallback.
        JSONObject body = new JSONObject();
        try {
            String companyId = mqttOptions.getCompanyId();
            body.put("user_id", mqttOptions.getUserId());
            body.put("user_type", mqttOptions.getUserType());
            body.put("company_id", companyId);
            String serviceType =mqttOptions.getServiceType() ;
            body.put("service_type", !TextUtils.isEmpty(serviceType) ? serviceType.replaceAll("\\[", "").replaceAll("]", "") : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Only one reconnect can be pending at a time. While state is 3, requests are only logged. A
     * time of 0 means 30 s; for example, 5000 posts the runnable after 5000 ms and logs
     * "Reconnecting in 5 Seconds".
     */
    synchronized private void setHandleForMQTTReconnect(int time) {
        if (mqttConnectRunnable == null) {
            mqttConnectRunnable = new Runnable() {
                @Override
                public void run() {
                    connectMQTT();
                }
            };
        }
        // state 3 marks a reconnect as already scheduled
        if (MyMqttClient.getCurrentConnectionState() != 3) {
            // Removing it before posting keeps a single pending reconnect on the handler.
            mHandler.removeCallbacks(mqttConnectRunnable);
            Logger.Error("Reconnecting in " + ((time == 0) ? MQTT_RECONNECT_INTERVAL : time) + " Milli Seconds");
            mHandler.postDelayed(mqttConnectRunnable, (time == 0) ? MQTT_RECONNECT_INTERVAL : time);
            sendDataDogEvent("MQTT_RETRY_SET", "Reconnecting in " + ((time == 0) ? MQTT_RECONNECT_INTERVAL : time) / 1000 + " Seconds", 3);
            // Cleared only when another path sets a new state: connectComplete (2), a failed or
            // networkless connect (1), or teardown (0).
            MyMqttClient.setCurrentConnectionState(3);

        } else {
            sendDataDogEvent("MQTT_RETRY_ALREADY_SET", "Already Retry Set", 5);

        }
    }

    /**
     * Checks run in order: comms open, network present, not already connected, no connect in
     * progress. Only when all pass does it start an asynchronous connect. Closed or missing comms
     * send it back to initMQTT.
     */
    synchronized private void connectMQTT() {
        if (mqttAndroidClient != null && mqttAndroidClient.getClientComms() != null && !mqttAndroidClient.getClientComms().isClosed()) {
            Logger.Error("MQTT trying to connect! ");
            sendDataDogEvent("MQTT_TRYING_CONNECT", "Trying to Connect MQTT", 3);
            Logger.Error("MQTT Client state : " + mqttAndroidClient.isConnected());
            if (isConnectedToInternet()) {
                if (!mqttAndroidClient.isConnected()) {
                    if (!MyMqttClient.isConnecting()) {
                        try {
                            // The options, including the will, are rebuilt from mqttOptions on
                            // each attempt. Success is finished in connectComplete, which sets
                            // state 2.
                            mqttAndroidClient.connect(getMQTTOptions(), null, new IMqttActionListener() {
                                @Override
                                public void onSuccess(IMqttToken iMqttToken) {
                                    Logger.Error("MQTT : Connected On Connect Callback: ");
                                    MyMqttClient.setConnecting(false);
                                }

                                @Override
                                public void onFailure(IMqttToken asyncActionToken, final Throwable e) {
                                    // State 1 is set before scheduling; if state 3 were left from
                                    // a previous reconnect, the new reconnect would be skipped.
                                    MyMqttClient.setCurrentConnectionState(1);
                                    setHandleForMQTTReconnect(MQTT_RECONNECT_INTERVAL);
                                    MyMqttClient.setConnecting(false);

                                    WritableMap params = Arguments.createMap();
                                    params.putString("clent_id",clientId);
                                    params.putString("error",e.getMessage());
                                    RnMqttModule.emitDeviceEvent("error", params);

                                    Logger.Error("MQTT : Failed to connect to: " + e.getMessage());
                                    sendDataDogEvent("MQTT_CONNECT_FAILURE", convertStackTraceToString(e), 6);
                                }
                            });
                        } catch (Exception e) {
                            // A connect that throws synchronously is handled like an asynchronous
                            // failure: flag cleared, state 1, retry in 30 s, error emitted.
                            MyMqttClient.setConnecting(false);
                            MyMqttClient.setCurrentConnectionState(1);
                            setHandleForMQTTReconnect(MQTT_RECONNECT_INTERVAL);
                            sendDataDogEvent("MQTT_CONNECT_EXCEPTION", e.getMessage(), 6);
                            WritableMap params = Arguments.createMap();
                            params.putString("clent_id",clientId);
                            RnMqttModule.emitDeviceEvent("error", params);
                            e.printStackTrace();
                        }
                    } else {
                        sendDataDogEvent("MQTT_CONNECT_IN_PROGRESS", "Connect Already In Progress", 5);

                    }
                } else {
                    sendDataDogEvent("MQTT_ALREADY_CONNECTED", "Tried Connecting Mqtt while already connected", 5);

                }
            } else {
                sendDataDogEvent("MQTT_NO_NETWORK", "MQTT Network is not there on connection", 3);
                // State 1 first for the same reason, and with no network the retry comes sooner,
                // after 5 s.
                MyMqttClient.setCurrentConnectionState(1);
                setHandleForMQTTReconnect(MQTT_RECONNECT_INTERVAL_ON_NO_INTERNET);
            }
        } else {
            initMQTT();
        }
    }

    private void handleMQTTMessage(String topic, MqttMessage message) {
        if (mqttTopic.equals(topic)) {
            // The payload is decoded with the platform default charset and passed to React Native
            // unparsed.
            String messagePayload = new String(message.getPayload());
            WritableMap params = Arguments.createMap();
            params.putString("topic",topic);
            params.putString("data",messagePayload);
            RnMqttModule.emitDeviceEvent("message", params);
        }
    }

    public boolean isConnectedToInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // This reports an active network that is up; it does not show that the broker itself can
        // be reached.
        return activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();
    }

    public void subscribe(String topic, int qos, IMqttActionListener mqttActionListener) {
        try {
            // Only MqttException is caught. The result of the subscribe reaches the caller's
            // listener.
            mqttAndroidClient.subscribe(topic, qos, null, mqttActionListener);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * The topic is "users/<companyId>/<userId>"; for example, company "7" and user 42 give
     * "users/7/42". If either part is empty, the previous topic is reused; while there is none,
     * nothing is subscribed, as the client drops its connection on an empty topic.
     */
    public void subscribeToTopic() {
        String userID = mqttOptions.getUserId().toString();
        String companyId = mqttOptions.getCompanyId();

        if (!TextUtils.isEmpty(userID) && !TextUtils.isEmpty(companyId)) {
            mqttTopic = "users/" + companyId + "/" + userID;
        }
        if (TextUtils.isEmpty(mqttTopic)) {
            return;
        }
        Logger.Error("MQTT : Going to subscribe " + mqttTopic);

        try {
            // QoS 1; the result is only logged and sent to Datadog, nothing is emitted to React
            // Native.
            mqttAndroidClient.subscribe(mqttTopic, 1, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    sendDataDogEvent("SubscribedTopics", "Subscribed MQTT Topics", 3);

                    Logger.Error("MQTT : Subscribed!" + mqttTopic);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    String causeMessage = convertStackTraceToString(exception);
                    Logger.Error("MQTT : Subscribe Failed : " + causeMessage);

                    sendDataDogEvent("SubscribeTopicsFailed", causeMessage, 6);

                }
            });
        } catch (MqttException e) {
            Logger.Error("MQTT : Exception whilst subscribing");
            sendDataDogEvent("SubscribingMQTTError", e.getMessage(), 6);
            e.printStackTrace();
        }
    }

    /**
     * Returns "" for null. Otherwise it returns the full stack trace with the cause chain.
     */
    private String convertStackTraceToString(Throwable throwable) {
        if (throwable != null) {
            try (StringWriter sw = new StringWriter(); PrintWriter pw = new PrintWriter(sw)) {
                throwable.printStackTrace(pw);
                return sw.toString();
            } catch (IOException e) {
                return getMsgFromCause(throwable);
            }
        }
        return "";
    }

    /**
     * Walks at most five causes and joins their messages with " : ". For example, "timeout" caused
     * by "refused" gives "timeout : refused"; a null message is added as the text null.
     */
    private String getMsgFromCause(Throwable e) {
        Throwable cause = e;
        String msg = "";
        int i = 0;
        while (cause != null && i < 5) {
            if (!TextUtils.isEmpty(msg)) {
                msg += " : ";
            }
            msg = msg + cause.getMessage();
            cause.printStackTrace();
            cause = cause.getCause();
            i++;
        }
        Logger.Error("MQTT : " + msg);
        return msg;
    }

    synchronized private void onSocketConnected() {
        WritableMap params = Arguments.createMap();
        params.putString("clent_id",clientId);

        RnMqttModule.emitDeviceEvent("connect", params);
        subscribeToTopic();
        // Removed before posting, so repeated connects never leave two ping loops running.
        mHandler.removeCallbacks(mqttPingRunnable);
        mHandler.postDelayed(mqttPingRunnable, PING_INTERVAL);
    }

    private void onSocketDisConnected() {
        WritableMap params = Arguments.createMap();
        params.putString("clent_id",clientId);
        RnMqttModule.emitDeviceEvent("disconnect", params);
    }

    /**
     * Publishes at QoS 0, not retained, and waits up to 5 s until it is sent: a QoS 0 message still
     * queued is dropped when disconnectMQTT closes the client. It returns true only when the
     * publish was sent by a connected client, and false otherwise or on any exception.
     */
    public boolean publishMessage(String topic, String message) {
        try {
            if (mqttAndroidClient != null && mqttAndroidClient.isConnected()) {
                Logger.d("MQTT", "Message Sending to " + topic);
                // QoS 0 and not retained. waitForCompletion throws MqttException if the 5 s wait
                // runs out, so the method then returns false.
                mqttAndroidClient.publish(topic, message.getBytes(), 0, false).waitForCompletion(5000);
                return true;
            }
        } catch (MqttException mqe) {
            System.err.println("Error Publishing: " + mqe.getMessage());
            mqe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs every 10 s while the client is connected and state is 2, and keeps the connection alive
     * by sending PINGREQ. In any other state it requests a reconnect and does not repost itself;
     * the loop only restarts from onSocketConnected.
     */
    private Runnable mqttPingRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.Error("MQTT : Ping Runnable");
            try {
                if (mqttAndroidClient != null && mqttAndroidClient.getClientComms() != null && !mqttAndroidClient.getClientComms().isClosed() && mqttAndroidClient.isConnected() && (MyMqttClient.getCurrentConnectionState() == 2)) {
                    Logger.Error("MQTT : sending ping");
                    mqttAndroidClient.getClientComms().getClient().getClientId();
                    sendDataDogEvent("MQTT_PING_SEND", "Sending Ping", 3);

                    try {
                        mqttAndroidClient.pingreq();
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendDataDogEvent("MQTT_PING_SEND_EXCEPTION", e.getMessage(), 6);
                    }
                    mHandler.removeCallbacks(mqttPingRunnable);
                    // It reposts itself even when pingreq threw, so one failed ping doesn't end
                    // the loop.
                    mHandler.postDelayed(mqttPingRunnable, PING_INTERVAL);
                } else {
                    sendDataDogEvent("MQTT_NOT_CONNECT_PING", "Client not connected while sending Ping", 5);
                    setHandleForMQTTReconnect(MQTT_RECONNECT_INTERVAL);
                }

            } catch (Exception e) {
                e.printStackTrace();
                sendDataDogEvent("PingGenerateException", e.getMessage(), 6);
                mHandler.removeCallbacks(mqttPingRunnable);
                // It also reposts when the checks themselves throw, so the loop keeps running.
                mHandler.postDelayed(mqttPingRunnable, PING_INTERVAL);
            }
        }
    };
    private void stopPingService() {
        // Removes the notification and stops the service. The system then calls onDestroy, which
        // tears the client down again.
        stopForeground(true);
        stopSelf();
    }
    public Notification getNotification(Context context,String message) {

        final Intent activityIntent = new Intent(context, MainActivity.class);
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent for MainActivity, and
            // FLAG_IMMUTABLE is added where it exists.
            flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT;
        } else {
            flags = PendingIntent.FLAG_CANCEL_CURRENT;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, flags);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "my_channel_01")
                        .setContentTitle(message)
                        .setContentText("Running...")
                        .setSmallIcon(R.mipmap.ic_notification_icon)
                        .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                        .setContentIntent(pendingIntent).setOngoing(true);
        // On API 26 and above a notification needs a channel. The channel is created with the same
        // id the builder already uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel("my_channel_01", "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Objects.requireNonNull(mNotificationManager).createNotificationChannel(channel);
            builder.setChannelId(channel.getId());
        }
        return builder.build();
    }
    private void startForegroundNotification() {
        // define the notification content ...
        String message = getString(R.string.app_name);
        // The same notification id is used on every start command.
        startForeground(1337, getNotification(this.getBaseContext(), message));
    }
}
