// Stand-in for Play Core in-app updates (an app-store service, not served here): answers that no update is
// available; only a test's own call on FakeAppUpdateManager makes one available or downloaded.
package com.google.android.play.core.install.model;

public final class AppUpdateType {
  public static final int FLEXIBLE = 0;
  public static final int IMMEDIATE = 1;
}
