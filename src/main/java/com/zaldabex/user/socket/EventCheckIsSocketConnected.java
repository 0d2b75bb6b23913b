package com.zaldabex.user.socket;

/** JavaScript asks whether the MQTT session is connected; SocketService answers with a connect or disconnect event. */
public class EventCheckIsSocketConnected {
}
