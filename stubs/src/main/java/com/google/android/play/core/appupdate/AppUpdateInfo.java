// Stand-in for Play Core in-app updates (an app-store service, not served here): answers that no update is
// available; only a test's own call on FakeAppUpdateManager makes one available or downloaded.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateInfo {
  private final int updateAvailability;
  private final int installStatus;

  AppUpdateInfo(int updateAvailability, int installStatus) {
    this.updateAvailability = updateAvailability;
    this.installStatus = installStatus;
  }

  public int updateAvailability() {
    return updateAvailability;
  }

  public int installStatus() {
    return installStatus;
  }

  /** Both flows are allowed for an available update, none otherwise. */
  public boolean isUpdateTypeAllowed(int appUpdateType) {
    return updateAvailability == UpdateAvailability.UPDATE_AVAILABLE
      && (appUpdateType == AppUpdateType.FLEXIBLE || appUpdateType == AppUpdateType.IMMEDIATE);
  }
}
