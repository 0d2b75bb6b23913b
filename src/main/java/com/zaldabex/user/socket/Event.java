package com.zaldabex.user.socket;

/** An event that JavaScript emits: SocketService publishes its arguments to the topic named eventName. */
public class Event {
  private final String eventName;
  private final Object[] args;

  public Event(String eventName, Object[] args) {
    this.eventName = eventName;
    // The array is stored as given, so later changes by the caller show through getArgs.
    this.args = args;
  }

  public String getEventName() {
    return eventName;
  }

  public Object[] getArgs() {
    return args;
  }
}
