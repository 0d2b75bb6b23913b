// Stand-in for React Native (the host; its runtime is native code that cannot load here): only what this project calls.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;

/** An array of JavaScript values held in Java; a map inside it is a ReadableMap. */
public class JavaOnlyArray implements ReadableArray {
  private final ArrayList<Object> values;

  public JavaOnlyArray(Object... values) {
    this.values = new ArrayList<>(Arrays.asList(values));
  }

  @Override
  public int size() {
    return values.size();
  }

  @Override
  public ArrayList<Object> toArrayList() {
    ArrayList<Object> list = new ArrayList<>();
    for (Object value : values) {
      list.add(value instanceof ReadableMap ? ((ReadableMap) value).toHashMap() : value);
    }
    return list;
  }
}
