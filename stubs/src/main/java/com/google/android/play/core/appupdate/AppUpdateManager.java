// Stand-in for Play Core in-app updates (an app-store service, not served here): answers that no update is
// available; only a test's own call on FakeAppUpdateManager makes one available or downloaded.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;

public interface AppUpdateManager {
  Task<AppUpdateInfo> getAppUpdateInfo();

  boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode)
    throws IntentSender.SendIntentException;

  void registerListener(InstallStateUpdatedListener listener);

  void unregisterListener(InstallStateUpdatedListener listener);

  Task<Void> completeUpdate();
}
