// Stand-in for Play Core in-app updates (an app-store service, not served here): answers that no update is
// available; only a test's own call on FakeAppUpdateManager makes one available or downloaded.
package com.google.android.play.core.install.model;

/**
 * Lacks FAILED and CANCELED, unlike Play Core.
 */
public final class InstallStatus {
  public static final int UNKNOWN = 0;
  public static final int PENDING = 1;
  public static final int DOWNLOADING = 2;
  public static final int INSTALLING = 3;
  public static final int INSTALLED = 4;
  public static final int DOWNLOADED = 11;
}
