// Stand-in for Play Core in-app updates (an app-store service, not served here): answers that no update is
// available; only a test's own call on FakeAppUpdateManager makes one available or downloaded.
package com.google.android.play.core.appupdate;

import android.app.Activity;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/** The store as this app sees it: no update, until a test calls setUpdateAvailable or downloadCompletes. */
public class FakeAppUpdateManager implements AppUpdateManager {
  private static FakeAppUpdateManager store = new FakeAppUpdateManager();
  private int updateAvailability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
  private int installStatus = InstallStatus.UNKNOWN;
  private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();
  private Integer startedUpdateType;
  private boolean updateCompleted;

  /** The one store that AppUpdateManagerFactory hands out. */
  public static FakeAppUpdateManager store() {
    return store;
  }

  /** A test's call: a store with no update again. */
  public static void reset() {
    store = new FakeAppUpdateManager();
  }

  /** A test's call: the store offers an update. */
  public void setUpdateAvailable() {
    updateAvailability = UpdateAvailability.UPDATE_AVAILABLE;
  }

  /** A test's call: the update finished downloading; the registered listeners hear of it. */
  public void downloadCompletes() {
    installStatus = InstallStatus.DOWNLOADED;
    for (InstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
      listener.onStateUpdate(new InstallState(installStatus));
    }
  }

  public Integer getStartedUpdateType() {
    return startedUpdateType;
  }

  public List<InstallStateUpdatedListener> getListeners() {
    return listeners;
  }

  public boolean isUpdateCompleted() {
    return updateCompleted;
  }

  @Override
  public Task<AppUpdateInfo> getAppUpdateInfo() {
    return new Task<>(new AppUpdateInfo(updateAvailability, installStatus), null);
  }

  /**
   * Only records the type; activity and request code are ignored, whereas Play Core's launches the
   * update screen from the activity.
   */
  @Override
  public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode) {
    if (!appUpdateInfo.isUpdateTypeAllowed(appUpdateType)) {
      return false;
    }
    startedUpdateType = appUpdateType;
    return true;
  }

  @Override
  public void registerListener(InstallStateUpdatedListener listener) {
    listeners.add(listener);
  }

  @Override
  public void unregisterListener(InstallStateUpdatedListener listener) {
    listeners.remove(listener);
  }

  @Override
  public Task<Void> completeUpdate() {
    updateCompleted = installStatus == InstallStatus.DOWNLOADED;
    return new Task<>(null, updateCompleted ? null : new IllegalStateException("no downloaded update"));
  }
}
