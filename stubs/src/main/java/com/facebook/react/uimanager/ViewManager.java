// Stand-in for React Native (the host; its runtime is native code that cannot load here): only what this project calls.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
