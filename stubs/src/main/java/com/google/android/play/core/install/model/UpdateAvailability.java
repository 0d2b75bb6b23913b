// Stand-in for Play Core in-app updates (an app-store service, not served here): answers that no update is
// available; only a test's own call on FakeAppUpdateManager makes one available or downloaded.
package com.google.android.play.core.install.model;

/**
 * Lacks Play Core's DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS.
 */
public final class UpdateAvailability {
  public static final int UNKNOWN = 0;
  public static final int UPDATE_NOT_AVAILABLE = 1;
  public static final int UPDATE_AVAILABLE = 2;
}
