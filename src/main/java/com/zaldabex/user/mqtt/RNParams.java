/*
 * Reads the MQTT options from a JS map once, filling defaults for absent keys, and keeps them in
 * immutable fields with getters. Being Serializable lets RnMqttModule put the object into the
 * service Intent as an extra. Every field type is itself serializable.
 */
package com.zaldabex.user.mqtt;

import com.facebook.react.bridge.ReadableMap;

import java.io.Serializable;

/** The MQTT options that JavaScript passes to RnMqtt.connect, handed to SocketService as "mqttOptions". */
public class RNParams implements Serializable {
  private final String uri;
  private final String clientId;
  private final String username;
  private final String password;
  private final int keepAlive;
  private final int connectionTimeout;
  private final boolean autoReconnect;
  private final String companyId;
  private final Long userId;
  private final String userType;
  private final String serviceType;
  private final boolean live;

  public RNParams(ReadableMap options) {
    // uri and clientId are read without a hasKey check, unlike every key below.
    uri = options.getString("uri");
    clientId = options.getString("clientId");
    username = options.hasKey("username") ? options.getString("username") : "";
    password = options.hasKey("password") ? options.getString("password") : "";
    // Defaults when absent: keepAlive 60, connectionTimeout 30, and empty strings for the
    // credentials.
    keepAlive = options.hasKey("keepAlive") ? options.getInt("keepAlive") : 60;
    connectionTimeout = options.hasKey("connectionTimeout") ? options.getInt("connectionTimeout") : 30;
    // autoReconnect and live are false unless the key is present and true.
    autoReconnect = options.hasKey("autoReconnect") && options.getBoolean("autoReconnect");
    companyId = options.hasKey("companyId") ? options.getString("companyId") : null;
    // JavaScript numbers arrive as doubles, and the cast truncates them. For example, 42.0 becomes
    // 42L and 42.9 becomes 42L. If the key is absent, the value is null.
    userId = options.hasKey("userId") ? (long) options.getDouble("userId") : null;
    userType = options.hasKey("userType") ? options.getString("userType") : null;
    serviceType = options.hasKey("serviceType") ? options.getString("serviceType") : null;
    live = options.hasKey("live") && options.getBoolean("live");
  }

  public String getUri() {
    return uri;
  }

  public String getClientId() {
    return clientId;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public int getKeepAlive() {
    return keepAlive;
  }

  public int getConnectionTimeout() {
    return connectionTimeout;
  }

  public boolean getAutoReconnect() {
    return autoReconnect;
  }

  public String getCompanyId() {
    return companyId;
  }

  public Long getUserId() {
    return userId;
  }

  public String getUserType() {
    return userType;
  }

  public String getServiceType() {
    return serviceType;
  }

  public boolean getLive() {
    return live;
  }
}
