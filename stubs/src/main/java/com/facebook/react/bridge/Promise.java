// Stand-in for React Native (the host; its runtime is native code that cannot load here): only what this project calls.
package com.facebook.react.bridge;

/** The JavaScript promise that a module method settles once. */
public interface Promise {
  void resolve(Object value);

  void reject(Throwable throwable);

  void reject(String code, String message);
}
